package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 航班：查询结果中的一个航段及其产品（舱位运价）；时间为 yyyy-MM-dd HH:mm
 */
public class Flight implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flightNo;
    private String departureTime;
    private String arriveTime;
    private String depAirport;
    private String depTerm;
    private String arrAirport;
    private String arrTerm;
    private boolean hasIntermediateAirport;
    private String intermediateAirport;
    private String originCity;
    private String destinationCity;
    private List<Product> products = new ArrayList<Product>();
    private String lowPrice;

    public String getFlightNo() {
        return flightNo;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getDepAirport() {
        return depAirport;
    }

    public String getDepTerm() {
        return depTerm;
    }

    public String getArrAirport() {
        return arrAirport;
    }

    public String getArrTerm() {
        return arrTerm;
    }

    public boolean getHasIntermediateAirport() {
        return hasIntermediateAirport;
    }

    public String getIntermediateAirport() {
        return intermediateAirport;
    }

    public String getOriginCity() {
        return originCity;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }
}

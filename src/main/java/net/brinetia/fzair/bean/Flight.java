/*
 * Carries one flight segment: its number, times, airports, terminals, cities, stop-over data,
 * product list and lowest price, plus the order-side fields flightId, status and ticketNo. Fields
 * are set and read only through their accessors, and these do not pair up evenly. Terminals,
 * stop-over data, origin and destination city and products have getters but no setters in this
 * class. depCity and arrCity have setters but no getters. lowPrice, flightId, status, ticketNo and
 * flag have both.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 航班：查询结果中的一个航段及其产品（舱位运价）；时间为 yyyy-MM-dd HH:mm
 */
public class Flight implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes.
     */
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
    /**
     * Starts as an empty list, not null. getProducts returns this same list, so callers that add
     * or remove items change this flight itself.
     */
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

    /**
     * depCity and arrCity are written by setters but have no getters in this class.
     */
    private String depCity;
    private String arrCity;
    private long flightId;
    private String status;
    private String ticketNo;
    /**
     * No meaning is stated here; in ContactPassenger and SeatInfo a field of the same name holds
     * the on-screen selection.
     */
    private boolean flag;

    public void setFlightNo(String flightNo) { this.flightNo = flightNo; }
    public void setDepartureTime(String departureTime) { this.departureTime = departureTime; }
    public void setArriveTime(String arriveTime) { this.arriveTime = arriveTime; }
    public void setDepAirport(String depAirport) { this.depAirport = depAirport; }
    public void setArrAirport(String arrAirport) { this.arrAirport = arrAirport; }
    public void setDepCity(String depCity) { this.depCity = depCity; }
    public void setArrCity(String arrCity) { this.arrCity = arrCity; }
    public long getFlightId() { return flightId; }
    public void setFlightId(long flightId) { this.flightId = flightId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTicketNo() { return ticketNo; }
    public void setTicketNo(String ticketNo) { this.ticketNo = ticketNo; }
    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
}

/*
 * Holds the same five string price parts as the adult and child fare classes, here for an infant
 * ticket, with private fields behind plain getters and setters.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 婴儿票价信息
 *
 */
public class InfantFare implements Serializable {
    /**
     * Fixed version id; any change breaks reading InfantFare objects serialized before it.
     */
    private static final long serialVersionUID = 1L;
    // 市场价
    private String marketPrice;
    // 售价
    private String salePrice;
    // 机建
    private String airportTax;
    // 燃油
    private String fuelCharge;
    // 返点
    private String returnPoint;

    /**
     * Creates an empty fare whose getters all return null.
     */
    public InfantFare() {
    }

    /**
     * Assigns the arguments in the order market, sale, airport tax, fuel, return point; values are
     * stored as given, with no parsing or null checks.
     */
    public InfantFare(String marketPrice, String salePrice, String airportTax,
                      String fuelCharge, String returnPoint) {
        super();
        this.marketPrice = marketPrice;
        this.salePrice = salePrice;
        this.airportTax = airportTax;
        this.fuelCharge = fuelCharge;
        this.returnPoint = returnPoint;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getAirportTax() {
        return airportTax;
    }

    public void setAirportTax(String airportTax) {
        this.airportTax = airportTax;
    }

    public String getFuelCharge() {
        return fuelCharge;
    }

    public void setFuelCharge(String fuelCharge) {
        this.fuelCharge = fuelCharge;
    }

    public String getReturnPoint() {
        return returnPoint;
    }

    public void setReturnPoint(String returnPoint) {
        this.returnPoint = returnPoint;
    }
}

/*
 * Serializable record of a followed flight: an int id plus origin, destination, airports, flight
 * number, date, four scheduled and actual times and a status, all private behind accessors. Unlike
 * DynamicFlight it names origin and destination org and dst and adds the id.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 航班关注信息
 *
 */
public class DynamicFocusFlight implements Serializable {

    /**
     * Fixed version id; a different value would stop earlier serialized objects from being read
     * back.
     */
    private static final long serialVersionUID = 1L;
    // 当前数据的ID
    private int id;
    // 出发地
    private String org;
    // 到达地
    private String dst;
    // 航班号
    private String flightNo;
    // 航班日期
    private String flightDate;
    // 状态
    private String status;
    // 起飞机场
    private String orgAirport;
    // 到达机场
    private String dstAirport;
    // 实际到达时间
    private String actualArriveTime;
    // 实际起飞时间
    private String actualDepartureTime;
    // 计划到达时间
    private String scheduledArriveTime;
    // 计划起飞时间
    private String scheduledDepartureTime;
    /**
     * Leaves id at 0 and every string field null.
     */
    public DynamicFocusFlight() {
        super();
    }

    /**
     * The airport fields are not set by the ten-argument constructor, so they read null until
     * their setters run.
     */
    public String getOrgAirport() {
        return orgAirport;
    }

    public void setOrgAirport(String orgAirport) {
        this.orgAirport = orgAirport;
    }

    public String getDstAirport() {
        return dstAirport;
    }

    public void setDstAirport(String dstAirport) {
        this.dstAirport = dstAirport;
    }

    /**
     * These four time accessors store and return strings untouched; no check ties a scheduled time
     * to its actual one.
     */
    public String getScheduledDepartureTime() {
        return scheduledDepartureTime;
    }

    public void setScheduledDepartureTime(String scheduledDepartureTime) {
        this.scheduledDepartureTime = scheduledDepartureTime;
    }

    public String getScheduledArriveTime() {
        return scheduledArriveTime;
    }

    public void setScheduledArriveTime(String scheduledArriveTime) {
        this.scheduledArriveTime = scheduledArriveTime;
    }

    public String getActualDepartureTime() {
        return actualDepartureTime;
    }

    public void setActualDepartureTime(String actualDepartureTime) {
        this.actualDepartureTime = actualDepartureTime;
    }

    public String getActualArriveTime() {
        return actualArriveTime;
    }

    public void setActualArriveTime(String actualArriveTime) {
        this.actualArriveTime = actualArriveTime;
    }

    /**
     * Assigns ten values; the times come in the order scheduled departure, scheduled arrival,
     * actual departure, actual arrival, which differs from the field declaration order, so pass
     * arguments by this signature. orgAirport and dstAirport remain null.
     */
    public DynamicFocusFlight(int id, String org, String dst, String flightNo, String flightDate,
                              String scheduledDepartureTime, String scheduledArriveTime,
                              String actualDepartureTime, String actualArriveTime, String status) {
        super();
        this.id = id;
        this.org = org;
        this.dst = dst;
        this.flightNo = flightNo;
        this.flightDate = flightDate;
        this.scheduledDepartureTime = scheduledDepartureTime;
        this.scheduledArriveTime = scheduledArriveTime;
        this.actualDepartureTime = actualDepartureTime;
        this.actualArriveTime = actualArriveTime;
        this.status = status;
    }

    /**
     * Status is kept exactly as given, with no validation.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The id is a primitive int, so it is 0 rather than null when never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

}

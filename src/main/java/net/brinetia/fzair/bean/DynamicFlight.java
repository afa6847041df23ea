/*
 * Serializable record of one flight's live status: airports, cities, scheduled and actual times,
 * flight number, date and current status, all kept as strings behind getters and setters. The
 * fields are private, so other code reads and writes them only through these accessors.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 航班动态
 *
 */
public class DynamicFlight implements Serializable {

    /**
     * Fixed stream version id; changing it makes older serialized DynamicFlight objects
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    // 出发机场
    private String orgAirport;
    // 到达机场
    private String dstAirport;

    // 起飞城市
    private String orgCity;

    // 到达城市
    private String dstCity;
    // 计划起飞时间
    private String scheduledDepartureTime;

    // 计划到达时间
    private String scheduledArriveTime;

    // 实际起飞时间
    private String actualDepartureTime;

    // 实际到达时间
    private String actualArriveTime;

    // 航班号
    private String flightNo;

    // 航班日期
    private String flightDate;

    // 当前状态
    private String status;

    /**
     * Leaves all eleven fields null.
     */
    public DynamicFlight() {
        super();
    }

    /**
     * Takes nine values in the order cities, scheduled times, actual times, flight number, date,
     * status; orgAirport and dstAirport are not parameters and stay null until their setters run.
     * All arguments are strings, so the compiler cannot catch two swapped times, such as scheduled
     * and actual departure.
     */
    public DynamicFlight(String orgCity, String dstCity,
                         String scheduledDepartureTime, String scheduledArriveTime,
                         String actualDepartureTime, String actualArriveTime,
                         String flightNo, String flightDate, String status) {
        super();
        this.orgCity = orgCity;
        this.dstCity = dstCity;
        this.scheduledDepartureTime = scheduledDepartureTime;
        this.scheduledArriveTime = scheduledArriveTime;
        this.actualDepartureTime = actualDepartureTime;
        this.actualArriveTime = actualArriveTime;
        this.flightNo = flightNo;
        this.flightDate = flightDate;
        this.status = status;
    }

    /**
     * Returns null for objects built with the nine-argument constructor unless setOrgAirport was
     * called.
     */
    public String getOrgAirport() {
        return orgAirport;
    }

    public void setOrgAirport(String orgAirport) {
        this.orgAirport = orgAirport;
    }

    /**
     * Like getOrgAirport, this reads null after the full constructor until setDstAirport runs.
     */
    public String getDstAirport() {
        return dstAirport;
    }

    public void setDstAirport(String dstAirport) {
        this.dstAirport = dstAirport;
    }

    public String getOrgCity() {
        return orgCity;
    }

    public void setOrgCity(String orgCity) {
        this.orgCity = orgCity;
    }

    public String getDstCity() {
        return dstCity;
    }

    public void setDstCity(String dstCity) {
        this.dstCity = dstCity;
    }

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

    /**
     * Kept apart from the scheduled time; an actual time that was never set is just null.
     */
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

    /**
     * The status string is returned as stored; no allowed set of values is enforced in this class.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

/*
 * Plain data holder for a passenger, with private fields and a getter and setter for each. The
 * first group describes the person plus a UI selection flag, and the second carries order details
 * such as flight id, status, ticket and a list of flights. It is Serializable, so it can travel in
 * an Intent or Bundle.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 常用乘机人：字段名即接口 PassengerAction_search 返回的 JSON 键，同时是本地数据库实体（id 为主键）
 */
public class AirPassenger implements Serializable {
    private int id;
    private String name;
    private String passengerType;// ADULT/CHILD/INFANT
    private String certificateType;// NI/PP/JG/HM/ID
    private String certificateNo;
    private String birthday;// yyyy-MM-dd
    private String gender;// M/F
    private String telephoneNo;
    private boolean flag;// 界面选中状态
    // 订单中的乘机人：航段、客票
    private long flightId;
    private String status;
    private String ticketNo;
    private String ticketStatus;
    /**
     * Flights for this passenger in an order; null until set.
     */
    private List<Flight> flight;

    /**
     * A no-argument constructor lets reflection-based parsers create instances before filling
     * fields.
     */
    public AirPassenger() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTelephoneNo() {
        return telephoneNo;
    }

    public void setTelephoneNo(String telephoneNo) {
        this.telephoneNo = telephoneNo;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getFlightId() {
        return flightId;
    }

    public void setFlightId(long flightId) {
        this.flightId = flightId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public List<Flight> getFlight() {
        return flight;
    }

    /**
     * Stores the same field that getFlight returns, under a different method name.
     */
    public void setFlightList(List<Flight> flight) {
        this.flight = flight;
    }

    /**
     * Lists only the personal fields; flag, flight id, status, ticket details and the flight list
     * are left out.
     */
    @Override
    public String toString() {
        return "AirPassenger{id=" + id + ", name=" + name + ", passengerType=" + passengerType
                + ", certificateType=" + certificateType + ", certificateNo=" + certificateNo
                + ", birthday=" + birthday + ", gender=" + gender + ", telephoneNo=" + telephoneNo + "}";
    }
}

/*
 * Carries one passenger's check-in or baggage-service record: ticket, flight, seat, boarding and
 * QR data as strings, plus a nested list of SeatInfo. Fields are public and also have getters and
 * setters, which read and write the same fields directly. It is Serializable, so it travels as a
 * whole, for example as the result of CheckInBean.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 行李托运/网上值机航班信息Bean
 *
 */
public class CheckinFormInfo implements Serializable {

    /**
     * Fixed version id; altering it breaks deserializing instances saved under the old value.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    // 乘客中文姓名
    public String passengerChName;
    // 座位号
    public String seatNo;
    // 电子客票号
    public String tktNumber;
    // 值机日期
    public String checkInDate;
    // 航班号
    public String flightNo;
    // 航班日期
    public String flightDate;
    // 舱位等级
    public String cabin;
    // 登机口号
    public String boardingGateNo;
    // 登机时间
    public String boardingTime;
    // 起飞城市
    public String orgCityCh;
    // 目的地城市
    public String dstCityCh;
    // 登机牌编号
    public String boardingNum;
    // 二维码编码
    public String qrCode;
    // 行李托运状态
    public String status;
    // 预约成功与否的标志
    public String flag;
    /**
     * orgCity and dstCity sit beside the Chinese-name fields orgCityCh and dstCityCh and are not
     * set by the full constructor.
     */
    public String orgCity; // 出发地
    public String dstCity; // 目的地

    // 座位信息
    public ArrayList<ArrayList<SeatInfo>> seatInfos;

    /**
     * Leaves every field null; callers fill it through setters or direct field access.
     */
    public CheckinFormInfo() {
        super();
    }

    /**
     * Sets fifteen fields from id through status; flag, orgCity, dstCity and seatInfos are not
     * parameters and stay null, and seatInfos has no getter or setter at all. Every argument is a
     * string, so two swapped arguments still compile; check the order against this signature.
     */
    public CheckinFormInfo(String id, String passengerChName, String seatNo,
                           String tktNumber, String checkInDate, String flightNo,
                           String flightDate, String cabin, String boardingGateNo,
                           String boardingTime, String orgCityCh, String dstCityCh,
                           String boardingNum, String qrCode, String status) {
        super();
        this.id = id;
        this.passengerChName = passengerChName;
        this.seatNo = seatNo;
        this.tktNumber = tktNumber;
        this.checkInDate = checkInDate;
        this.flightNo = flightNo;
        this.flightDate = flightDate;
        this.cabin = cabin;
        this.boardingGateNo = boardingGateNo;
        this.boardingTime = boardingTime;
        this.orgCityCh = orgCityCh;
        this.dstCityCh = dstCityCh;
        this.boardingNum = boardingNum;
        this.qrCode = qrCode;
        this.status = status;
    }

    /**
     * Getters and setters below only read or write the matching public field, with no validation
     * or copying.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassengerChName() {
        return passengerChName;
    }

    public void setPassengerChName(String passengerChName) {
        this.passengerChName = passengerChName;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    /**
     * Stored as a string, so any leading zeros are kept.
     */
    public String getTktNumber() {
        return tktNumber;
    }

    public void setTktNumber(String tktNumber) {
        this.tktNumber = tktNumber;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    /**
     * The date stays as the string it arrived as; no format is checked or parsed here.
     */
    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getCabin() {
        return cabin;
    }

    public void setCabin(String cabin) {
        this.cabin = cabin;
    }

    public String getBoardingGateNo() {
        return boardingGateNo;
    }

    public void setBoardingGateNo(String boardingGateNo) {
        this.boardingGateNo = boardingGateNo;
    }

    public String getBoardingTime() {
        return boardingTime;
    }

    public void setBoardingTime(String boardingTime) {
        this.boardingTime = boardingTime;
    }

    public String getOrgCityCh() {
        return orgCityCh;
    }

    public void setOrgCityCh(String orgCityCh) {
        this.orgCityCh = orgCityCh;
    }

    public String getDstCityCh() {
        return dstCityCh;
    }

    public void setDstCityCh(String dstCityCh) {
        this.dstCityCh = dstCityCh;
    }

    public String getBoardingNum() {
        return boardingNum;
    }

    public void setBoardingNum(String boardingNum) {
        this.boardingNum = boardingNum;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Status is a raw string; no set of allowed values is enforced here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

/*
 * Holds one order as listed: id, order number, contact mobile, creation time, currency, status,
 * time limit, the isUniOrder flag and its flight segments. contactMobile, currency and timeLimit
 * have setters but no getters in this class, so nothing here reads them back.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表中的一个订单
 */
public class OrderInfo implements Serializable {
    private String id;
    private String orderNo;
    private String contactMobile;
    private String createTime;
    private String currency;
    private String status;
    private String timeLimit;
    private boolean isUniOrder;
    /**
     * Has no initializer, so it stays null until setSegmentSets runs; getSegmentSets returns the
     * stored list itself, not a copy.
     */
    private List<OrderFlightSegment> segmentSets;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public void setContactMobile(String contactMobile) { this.contactMobile = contactMobile; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setTimeLimit(String timeLimit) { this.timeLimit = timeLimit; }
    /**
     * Both accessors keep the is prefix inside their names, getIsUniOrder and setIsUniOrder, so
     * the field reads as isUniOrder.
     */
    public boolean getIsUniOrder() { return isUniOrder; }
    public void setIsUniOrder(boolean isUniOrder) { this.isUniOrder = isUniOrder; }
    public List<OrderFlightSegment> getSegmentSets() { return segmentSets; }
    public void setSegmentSets(List<OrderFlightSegment> segmentSets) { this.segmentSets = segmentSets; }
}

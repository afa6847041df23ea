/*
 * Luggage order detail response: result describes one order with contact, payment and status
 * fields, and reuses FlightInfoBean.SegmentBean for the flight.
 */
package net.brinetia.fzair.bean;

/**
 * 封装行李订单的数据
 */

public class LuggageOrderDetailBean extends BaseBean {

    public LuggageOrderDetail result;

    /**
     * BusinessOrderBean lists this same type.
     */
    public class LuggageOrderDetail {

        /**
         * Money amounts here are floats, so summing or comparing them can carry rounding error.
         */
        public float oderAmount;
        public boolean isFollowOrder;
        public String contactName;
        public String contactMobile;
        public String productType;
        public boolean isPaid;
        public String serviceStatus;
        public String parentOrderId;
        public String orderId;
        public String orderStatus;
        public String idNo;
        public float paidAmount;
        public String submitTime;
        public float payCharge;
        public String orderNo;
        public String source;
        public FlightInfoBean.SegmentBean segment;
        public boolean isUniOrder;
        public String productName;
        public String productId;
    }
}

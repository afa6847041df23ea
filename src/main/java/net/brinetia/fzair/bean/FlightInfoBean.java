/*
 * Response for one booked flight: result holds the segment, product and passenger details, plus a
 * luggage product of type LuggageProductBean.LuggageProduct.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

public class FlightInfoBean extends BaseBean {

    public FlightInfo result;

    /**
     * Declared without static, so each FlightInfo, SegmentBean or Product instance belongs to an
     * enclosing FlightInfoBean instance.
     */
    public class FlightInfo implements Serializable {
        public SegmentBean segment;
        public String passengerName;
        public Product product;
        public String PNR;
        public LuggageProductBean.LuggageProduct luggageProductBean;
        public String ticketNo;
        public String paxName;
        public String paxMobile;
        public String amount;
        public String certType;
        public String certificateNo;
        public String channleFare;
        public String idNo;
        public String mobile;
        public String productFareId;
    }

    /**
     * Segment details as strings; LuggageOrderDetailBean reuses this type for its segment field.
     */
    public class SegmentBean implements Serializable {

        public String flightDate;
        public String arrName;
        public String depAirportName;
        public String arrCode;
        public String depTime;
        public String arrTime;
        public String ticketNo;
        public String arrAirportName;
        public String cabin;
        public String carrier;
        public String orderId;
        public String depCode;
        public String orderNo;
        public String mileage;
        public String depName;
        public String flightNo;
        public String pnrNo;
    }

    /**
     * Product identity as id, code, name and type strings.
     */
    public class Product implements Serializable {

        public String Id;
        public String productCode;
        public String productName;
        public String type;
    }
}

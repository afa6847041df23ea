/*
 * Models the flight-change search response as a tree: each flight holds segments, each segment
 * lists product groups, and each group lists products with adult, child and infant fares. Prices,
 * counts and flags are all strings, so any comparison or sum needs parsing first.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 改签航班列表信息
 */
public class ChangeFlightBean implements Serializable {
    public boolean success;
    public String hintMessage; // 接口返回的提示信息
    public List<ChangFlight> flights;

    public static class ChangFlight {
        /**
         * The segments that make up this one selectable flight.
         */
        public List<ChangeSegment> segments;
    }

    public static class ChangeSegment implements Serializable {
        public boolean hasIntermediateAirport;
        public String carrier; // 航空公司

        public String flightNo; // 航班号

        public String depCity; // 起飞机场
        public String arrCity; // 到达机场

        public String departureTime; // 起飞时间

        public String arriveTime; // 到达时间

        public String aircraftStyle; // 机型
        public String depTerm; // 起飞航站楼
        public String arriTerm; // 到达航站楼

        public String baseFare; // 全价

        public String originCity; // 起飞城市
        public String destinationCity; // 到达城市

        public String originCityCN; // 起飞城市中文名称
        public String destinationCityCN; // 到达城市中文名称

        public String IntermediateAirport; // 经停机场

        public List<ProductInfo> productInfos; // 产品信息

        /**
         * Segment-level minimums, separate from the same-named fields on each ProductInfo; nothing
         * here derives one from the other.
         */
        public String minChangeAmount;

        public String minServiceCharge;


    }

    /**
     * Groups products under a name and code, and carries its own minimum change amount and service
     * charge.
     */
    public static class ProductInfo implements Serializable {
        public String minChangeAmount;

        public String minServiceCharge;

        public List<Product> products;

        public String name;

        public String code;

        /**
         * One fare product; its rule, status, inventory and sign flags all arrive as strings.
         */
        public static class Product implements Serializable {

            public String sequence; // 产品排序

            public String handLuggageSign; // 是否有手提行李

            public String luggageSign; // 是否有托运行李

            public String inventory; // 库存

            public String changeAmount; // 低价改期费用

            public String mealSign; // 餐食标志

            public String cabin; // 实际舱位代码

            public String referenceCabin;

            public String code; // 产品代码

            public String serviceCharge; // 改期费用

            public String name; // 产品名称

            public Fare adultFare; // 成人价格信息

            public Fare childFare; // 儿童价格信息

            public Fare infantFare; // 婴儿价格信息

            public String rule; // 规则

            public String status; // 状态

            /**
             * Shared by adultFare, childFare and infantFare, so all three passenger types expose
             * the same four price strings.
             */
            public static class Fare implements Serializable {

                public String salePrice;

                public String marketPrice;

                public String fuelCharge; // 燃油费

                public String airportTax; // 机建费

            }

        }
    }
}

/*
 * Models an order detail response as a tree. The result holds money totals, contact data, and
 * lists of segments, insurance, refund or change records and passenger points. Each segment lists
 * its passengers, and each passenger lists per-segment ticket data. A change record lists changed
 * segments, which in turn list passengers, so PassengerSet and PassengerSegmentSet serve both the
 * order branch and the change branch. Totals on the result are BigDecimal, while nested amounts
 * are plain strings and must be parsed before doing arithmetic.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailBean implements Serializable
{
	public boolean success;
	public Result result;
	/**
	 * Non-static inner class, so building one directly needs an OrderDetailBean instance (bean.new
	 * IntegralBean()). It is the element type of passengerPoints.
	 */
	public class IntegralBean
	{
		public String name;
		public String point;
	}
	public static class Result
	{
		public String id;//订单ID
		public String orderNo;//订单号
		/**
		 * BigDecimal keeps exact decimal amounts; compare them with compareTo, since equals also
		 * checks scale (1.0 is not equal to 1.00).
		 */
		public BigDecimal orderHasPay;//支付了多少钱
		public BigDecimal orderAllMoney;//支付了多少钱
		public BigDecimal orderAmount;//税费+票面价+机建
		public BigDecimal taxAmount;//税费
		public BigDecimal ticketAmount;//票面价
		public BigDecimal luggageAmount;//行李金额
		public BigDecimal insureAmount;//保险金额

		public String contactMobile;//手机
		public String contactName;//姓名

		public String currency;//币种
		/**
		 * Primitive int, so an absent count reads as 0 rather than null.
		 */
		public int luggageNum;
		public String status;//状态
		public String createTime;//日期时间
		public List<SegmentSet> segmentSets;//航段集合
		public List<InsureProductSet> insureProductSets;//保险集合
		
		public List<FltChangeSets> fltChangeSets;//退票集合

		public List<IntegralBean> passengerPoints;//累计积分

		public String timeLimit;
	}

	/**
	 * 保险集合
	 */
	public static class InsureProductSet
	{
		public String insureTName;//保险名称
		public String amount;//保险金额
		public String num;//保险份数
		public String insureTCode;//保险代码
	}

	/**
	 * 航段集合
	 */
	public static class SegmentSet
	{
		public String originCityCN;
		public String destinationCityCN;
		public String carrier;//航空公司
		public String originCity;
		public String destinationCity;
		public String departureTime;//出发时间
		public String arriveTime;//到达时间
		public String flightNo;
		public String rule;
		public String baseFare;//票面价
		public String depCityCN;
		public String arrCityCN;
		public String aircraftStyle;
		public String segmentId;
		/**
		 * Passengers on this segment; each one again carries its own per-segment list.
		 */
		public List<PassengerSet> passengerSets;//乘机人集合
	}
	/**
	 * 退票集合
	 */
	public static class FltChangeSets implements Serializable
	{
		public String fltChangeId;
		public String orderId;
		public String orderAllMoney;//退票金额
		public String status;//状态
		public String changeNo;//单号
		public String userName;//申请人
		public String createTime;//申请时间
		public List<ChangeSegmentSet> newSegmentList;
	}
	
	
	public static class ChangeSegmentSet implements Serializable
	{
		public String segmentId;
		public String flightNo;
		public String cabinClass;//舱
		public String arrTime;//到达时间
		public String depTime;//出发时间
		public String arrName;//到达机场
		public String depName;//起飞机场
		public String depCityCN;
		public String arrCityCN;
		public List<PassengerSet> fltChangePassengers;//乘机人集合
	}
	/**
	 * 乘机人详情集合
	 */
	public static class PassengerSet implements Serializable
	{
		public String changeAmount;//客票总价（退/非自愿改期=退/改手续费总和）
		public String serviceCharge;//机建费
		public String name;//姓名
		public String passengerType;//旅客类型
		public String birthday;//出生年月
		public String mobilePhone;//手机号码
		public String certificateNo;//证件号码
		/**
		 * Primitive int, so it reads 0 when the value is missing.
		 */
		public int segment;//行程数
		public List<PassengerSegmentSet> fltChangePassengerSegments;//乘机人集合
		/**
		 * Starts as an empty list, so a loop over it runs zero times instead of failing on null;
		 * fltChangePassengerSegments above has no such default.
		 */
		public List<PassengerSegmentSet> passengerSegmentSet = new ArrayList<PassengerSegmentSet>();//订单乘机人集合
		//退票时该下标表示退票单详情，0表示正常乘机人，1表示值机人，从1开始表示第一个值机人；在订单详情则全部为0
		public List<PassengerSet> accompanyingPassengerSet = new ArrayList<PassengerSet>(); // 值机人
	}

	/**
	 * 乘机人航段详情
	 */
	public static class PassengerSegmentSet implements Serializable
	{
		public String flightNo;//航班号
		public String cabinClass;//舱位
		public String arrTime;//到达时间
		public String depTime;//出发时间
		public String airportTax;//机建
		public String fuelTax;
		public String marketFare;//市场价
		public String netFare;//净价

		public String depCode;//三字码
		public String arrCode;
		public String ticketNo;//票号
		public String status;//状态
		public String segmentId; //航段
		public String productName; //产品
		public String airlineCode;//航空公司
		public String ticketStatus = "";
		public String planeType;
		
		/**
		 * Primitive long: a missing id reads as 0 and cannot be told apart from a real 0.
		 */
		public long id; //订单乘机人航段ID，兼容多断
	}
}

package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//填写订单界面需要传递给支付界面的信息bean
public class PayInfoDetailBean implements Serializable
{
	/** 乘机人姓名 */
	public String passengerName;
	/** 航班Bean 包含出发地，到达地等 */
	public List<Flight> flightInfo = new ArrayList<Flight>();
	/** 成人 儿童 婴儿数量 */
	public int adultNum;
	/**
	 * Counts are primitives and start at 0.
	 */
	public int childNum;
	public int infNum;
	/** 成人价格 儿童价格 */
	public String adultPrice;
	public String childPrice;

	/** 保险费用 */
	public String insureAmount;
	/**
	 * Holds both the insurance details and the number of copies.
	 */
	public InsuranceInfoBean.insureProduct insureProduct;//包含保险信息+份数

	/** 税费 儿童税费分开 */
	public String taxPrice;
	/**
	 * Child tax and fuel are kept apart from the adult values.
	 */
	public String childTaxPrice;

	/** 燃油 儿童分开 */
	public String fuelPrice;// 燃油
	public String childFuelTaxPrice;

	/** 改期价格 */
	public String changeChargePrice;
	/** 改期服务费价格 */
	public String changeServicePrice;

	/** 行李件数 */
	public int luggageNum;
	/** 行李金额 */
	public String luggageAmount;
	/** 行李重量包括手提 */
	public String luggageWeight;
	public String infPrice;
}

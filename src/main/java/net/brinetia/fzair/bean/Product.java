/*
 * Describes one bookable product offered on a flight. It holds identity and code, cabin, stock,
 * availability status, rule link, fares per passenger type, and meal and luggage flags. Fields are
 * private and used through getter and setter pairs. Values that look numeric, such as inventory,
 * status, sequence and basePrice, are stored as strings, so callers must parse them before
 * comparing or adding. The eleven-argument constructor fills the core fields, and the rest are
 * added later with setters.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 航班对应的产品
 */
public class Product implements Serializable{
	
	/**
	 * Keep this fixed, or earlier serialized products can no longer be read.
	 */
	private static final long serialVersionUID = 1L;
	
	private int productId;//产品ID
	/**
	 * A string, so ordering by it compares text ("10" sorts before "9") unless it is parsed first.
	 */
	private String sequence;//排序
	private String code;//产品编码
	private String name;
	private String cabin;//产品仓位ID
	private String inventory;//产品库存数量
	/**
	 * A string, so test it with equals("1") rather than ==.
	 */
	private String status;//产品状态 0不可用 1可用
	private String rule;//退改签规则连接地址
	/**
	 * Serializing a Product also serializes these fare objects, so their types must be
	 * Serializable or writeObject throws NotSerializableException.
	 */
	private AdultFare adultFare;
	private ChildFare childFare;
	private InfantFare infantFare;
	private String mealSign;
	private String luggageSign;
	private String handLuggageSign;
	private String basePrice;
	private String referenceCabin;//参考仓位 
	private String depTime;//航班起飞时间
	
	
	public Product() {
		super();
	}
	/**
	 * Leaves mealSign, luggageSign, handLuggageSign, basePrice, referenceCabin and depTime null;
	 * set them with their setters.
	 */
	public Product(int productId, String sequence, String code, String name,
			String cabin, String inventory, String status, String rule,
			AdultFare adultFare, ChildFare childFare, InfantFare infantFare) {
		super();
		this.productId = productId;
		this.sequence = sequence;
		this.code = code;
		this.name = name;
		this.cabin = cabin;
		this.inventory = inventory;
		this.status = status;
		this.rule = rule;
		this.adultFare = adultFare;
		this.childFare = childFare;
		this.infantFare = infantFare;
	}
	
	public String getDepTime() {
		return depTime;
	}
	public void setDepTime(String depTime) {
		this.depTime = depTime;
	}
	public String getReferenceCabin() {
		return referenceCabin;
	}
	public void setReferenceCabin(String referenceCabin) {
		this.referenceCabin = referenceCabin;
	}
	public String getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}
	public String getHandLuggageSign() {
		return handLuggageSign;
	}
	public void setHandLuggageSign(String handLuggageSign) {
		this.handLuggageSign = handLuggageSign;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCabin() {
		return cabin;
	}
	public void setCabin(String cabin) {
		this.cabin = cabin;
	}
	public String getInventory() {
		return inventory;
	}
	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public AdultFare getAdultFare() {
		return adultFare;
	}
	public void setAdultFare(AdultFare adultFare) {
		this.adultFare = adultFare;
	}
	public ChildFare getChildFare() {
		return childFare;
	}
	public void setChildFare(ChildFare childFare) {
		this.childFare = childFare;
	}
	public InfantFare getInfantFare() {
		return infantFare;
	}
	public void setInfantFare(InfantFare infantFare) {
		this.infantFare = infantFare;
	}
	public String getMealSign() {
		return mealSign;
	}
	public void setMealSign(String mealSign) {
		this.mealSign = mealSign;
	}
	public String getLuggageSign() {
		return luggageSign;
	}
	public void setLuggageSign(String luggageSign) {
		this.luggageSign = luggageSign;
	}
	
}

/*
 * Collects the inputs to create an order: the two sequence values, a contact, the passengers with
 * their chosen luggage fares, insurance codes and extra luggage products. The constructor sets
 * every field except insures, which stays null until it is assigned directly. deepClone copies the
 * whole object graph by writing it to an in-memory byte stream and reading it back. The copy
 * therefore shares no mutable objects with the original.
 */
package net.brinetia.fzair.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.List;

//创建订单Bean 这里QueryEnum使用其中的编码代替的是枚举的0 1 2 3...
@SuppressWarnings("serial")
public class ReserveParamBean implements Serializable
{
	/**
	 * 订单入参 [插入]
	 */
	// 长轮询生成的随机数
	public String goSequence;
	/**
	 * Stays null when the constructor gets null, as for a trip with no return flight.
	 */
	public String returnSequence;
	// 联系人信息
	public Customer customer;
	// 旅客信息
	public List<Passenger> passengers;
	// 添加的保险
	public List<InsuranceBean> insures;
	/**
	 * 行李产品列表
	 */
	public List<ExtraLuggageProducts> extraProducts;

	/**
	 * 构造方法
	 * 
	 * @param goSequence
	 * @param returnSequence
	 * @param customer
	 * @param passengers
	 * @param extraProducts
	 */
	public ReserveParamBean(String goSequence, String returnSequence,
			Customer customer, List<Passenger> passengers,
			List<ExtraLuggageProducts> extraProducts)
	{
		this.goSequence = goSequence;
		this.returnSequence = returnSequence;
		this.customer = customer;
		this.passengers = passengers;
		this.extraProducts = extraProducts;
	}

	/**
	 * Non-static inner class: each instance holds a hidden reference to its ReserveParamBean and
	 * is created as bean.new Customer().
	 */
	public class Customer implements Serializable
	{
		public String name;
		public String mobileNo;
	}

	public class Passenger implements Serializable
	{
		public String certificateType;
		public String passengerType;
		public String gender;
		public String certificateNo;
		public String birthDay;
		public String name;
		public LuggageProductBean.productFare productFare;
		public String mobile;
	}


	public class InsuranceBean implements Serializable
	{
		public String insureTCode;
	}
	
	/**
	 * 深复制该对象
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws OptionalDataException
	 */
	public Object deepClone () throws IOException,OptionalDataException, ClassNotFoundException {
         //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
         ByteArrayOutputStream bo = new ByteArrayOutputStream();
         ObjectOutputStream oo = new ObjectOutputStream(bo);
         // Writes each object reachable from this bean. If any of them is not Serializable, this
         // throws NotSerializableException, which deepClone passes on as an IOException.
         oo.writeObject(this);     

        //将流序列化成对象
         ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
         ObjectInputStream oi = new ObjectInputStream(bi);
         // Returns a new, independent graph typed as Object, so callers must cast it back to
         // ReserveParamBean.
         return oi.readObject();
   }
}

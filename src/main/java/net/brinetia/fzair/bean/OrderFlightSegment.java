/*
 * Stores one flight segment's details to keep with an order. It holds airline, airport codes and
 * names, city names, times, cabin, flight number and plane type, all as strings. The object is
 * Serializable with a fixed version id, and each field is reached only through its getter and
 * setter pair. It can be built empty and filled by setters, or filled in one step by the
 * twelve-argument constructor.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 需要保存在订单中的航段详情
 */
public class OrderFlightSegment implements Serializable
{

	/**
	 * Fixed version id. Changing it makes previously serialized segments fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String airlineCode;// 航空公司编码
	private String arrCode;// 到达机场编码
	private String arrTime;// 到达时间
	private String arrName;
	private String depName;
	private String cabinClass;// 仓等
	private String depCityCN;
	private String arrCityCN;
	private String depCode;// 出发机场编码
	private String depTime;// 出发时间
	private String flightNo;// 航班号
	private String planeType;

	/**
	 * Leaves every field null until the setters run.
	 */
	public OrderFlightSegment()
	{

	}

	/**
	 * Argument order differs from field order: planeType follows flightNo, and the two city names
	 * come last. All arguments are strings, so a swapped pair still compiles.
	 */
	public OrderFlightSegment(String airlineCode, String arrCode,
			String arrTime, String arrName, String depName, String cabinClass,
			String depCode, String depTime, String flightNo, String planeType,
			String depCityCN, String arrCityCN)
	{
		super();
		this.airlineCode = airlineCode;
		this.arrCode = arrCode;
		this.arrTime = arrTime;
		this.arrName = arrName;
		this.depName = depName;
		this.cabinClass = cabinClass;
		this.depCode = depCode;
		this.depTime = depTime;
		this.flightNo = flightNo;
		this.planeType = planeType;
		this.depCityCN = depCityCN;
		this.arrCityCN = arrCityCN;
	}

	public String getDepCityCN()
	{
		return depCityCN;
	}

	public void setDepCityCN(String depCityCN)
	{
		this.depCityCN = depCityCN;
	}

	public String getArrCityCN()
	{
		return arrCityCN;
	}

	public void setArrCityCN(String arrCityCN)
	{
		this.arrCityCN = arrCityCN;
	}

	public String getArrName()
	{
		return arrName;
	}

	public void setArrName(String arrName)
	{
		this.arrName = arrName;
	}

	public String getDepName()
	{
		return depName;
	}

	public void setDepName(String depName)
	{
		this.depName = depName;
	}

	public String getAirlineCode()
	{
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode)
	{
		this.airlineCode = airlineCode;
	}

	public String getArrCode()
	{
		return arrCode;
	}

	public void setArrCode(String arrCode)
	{
		this.arrCode = arrCode;
	}

	public String getArrTime()
	{
		return arrTime;
	}

	public void setArrTime(String arrTime)
	{
		this.arrTime = arrTime;
	}

	public String getCabinClass()
	{
		return cabinClass;
	}

	public void setCabinClass(String cabinClass)
	{
		this.cabinClass = cabinClass;
	}

	public String getDepCode()
	{
		return depCode;
	}

	public void setDepCode(String depCode)
	{
		this.depCode = depCode;
	}

	public String getDepTime()
	{
		return depTime;
	}

	public void setDepTime(String depTime)
	{
		this.depTime = depTime;
	}

	public String getFlightNo()
	{
		return flightNo;
	}

	public void setFlightNo(String flightNo)
	{
		this.flightNo = flightNo;
	}

	public String getPlaneType()
	{
		return planeType;
	}

	public void setPlaneType(String planeType)
	{
		this.planeType = planeType;
	}

}

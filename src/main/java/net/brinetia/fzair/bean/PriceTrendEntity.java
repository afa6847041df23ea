/*
 * Holds a price trend response with two flight lists, plain and recommended. Each entry gives
 * route, date, integer sale price and base fare, and a discount string.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class PriceTrendEntity implements Serializable
{
	public boolean success;
	public Flights result;

	public class Flights implements Serializable
	{
		public List<FlightBean> flights;
		public List<FlightBean> recomFlights;
	}

	public class FlightBean implements Serializable
	{
		public String originCity;
		public String destinationCity;
		public String flightDate;
		public int salePrice;
		public int baseFare;
		public String discount;
	}
}

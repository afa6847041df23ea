/*
 * Holds a luggage product response: a success flag, an error message and a result whose prompt and
 * explanation come with a list of fares.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class LuggageProductBean implements Serializable
{
	public boolean success;
	public LuggageProduct result;
	public String errorMsg;
	public class LuggageProduct implements Serializable
	{
		public String prompt;
		public String explain;
		public List<productFare> productFareList;
	}
	public static class productFare implements Serializable
	{
		public String productFareId;
		public String marketFare;
		public String channleFare;
		/**
		 * Starts non-null, so a fare made with its constructor always has a product.
		 */
		public productBean product = new productBean();
	}
	public static class productBean implements Serializable
	{
		public String productName;
		public String id;
		public String productCode;
	}

}

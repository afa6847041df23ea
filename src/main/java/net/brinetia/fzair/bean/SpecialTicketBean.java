/*
 * Holds a special ticket response: a success flag and a list of fares. Each fare has origin and
 * destination codes, cabin, discount, preferential price, and beginTime, endTime, tktFrom and
 * tktTo strings.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class SpecialTicketBean implements Serializable
{
	public boolean success;
	public SpecialTicketRet result;

	public static class SpecialTicketRet
	{
		public List<SpecialTikect> airlines;
	}

	public static class SpecialTikect
	{
		public String beginTime;
		public String discount;
		public String orgCode;
		public String endTime;
		public String dstCode;
		public String cabin;
		public String airlinenum;
		public String tktFrom;
		public String tktTo;
		public String preferentialPrice;
	}

}

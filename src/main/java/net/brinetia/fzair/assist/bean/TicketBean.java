/*
 * Holds a ticket-check reply parsed from JSON: a success flag kept as a string, and a result with
 * passenger, price and amount fields plus a list of flight segments, each described only by
 * strings.
 */
package net.brinetia.fzair.assist.bean;

import java.io.Serializable;
import java.util.List;

public class TicketBean implements Serializable {

	public TicketResult result;

	public String success;

	public static class TicketResult implements Serializable {
		public String tickNo;
		public String passengerName;
		public String ticketPrice;
		public String fuelFee;
		public String airportTax;
		public String totalAmount;

		public List<Segment> segment;

	}

	public static class Segment implements Serializable {
		public String flightNo;
		public String cabin;
		public String orgAirport;
		public String depTime;
		public String arrAirport;
		public String airline;
		public String orgCity;
		public String arrCity;
		public String ticketSatus;

	}
}

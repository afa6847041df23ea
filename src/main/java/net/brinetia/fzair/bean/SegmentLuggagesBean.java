/*
 * Holds luggage fares grouped by segment: an explanation, plus one entry per segment with prompt
 * text and that segment's fare list.
 */
package net.brinetia.fzair.bean;

import java.util.List;

public class SegmentLuggagesBean extends BaseBean
{
	public SegmentLuggageBean result;

	public class SegmentLuggageBean
	{
		public String explain;
		public List<segmentProductFare> segmentProductFareList;
	}

	public class segmentProductFare
	{
		public String prompt;
		public List<LuggageProductBean.productFare> productFareList;
	}

}

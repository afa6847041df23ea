/*
 * Carries a payment suffix response: a success flag and a list pairing each payment type with its
 * suffix string.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class PaySuffixBean implements Serializable
{
	public boolean success;
	public Result result;

	public static class Result
	{
		public List<PaySuffix> paySuffixList;
	}

	public static class PaySuffix
	{
		public String payType;
		public String suffix;
	}
}

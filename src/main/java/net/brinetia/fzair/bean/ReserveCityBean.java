package net.brinetia.fzair.bean;

/**
 * 常用出发/到达城市
 */
public class ReserveCityBean  extends BaseBean{
	
	/**
	 * 出发城市/到达城市
	 */
	public String result;
}

/*
 * Holds the list of passengers returned by a passenger list request.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

//获取乘机人信息列表
public class PassengerListBean implements Serializable
{
	public List<AirPassenger> passengers;
}

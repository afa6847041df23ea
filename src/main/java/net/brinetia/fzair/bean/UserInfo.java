/*
 * Holds a user's profile: id, name, identity fields, real-name flag, mobile number, login id and
 * email.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 个人信息
 */
public class UserInfo implements Serializable
{
	/**
	 * Boxed Long, so it can be null.
	 */
	public Long id;
	public String idCard;
	public String name;
	public String idNo;
	public int realNameFlag;
	public String mobileNo;
	public String loginId;//用户登录邮箱
	public String email;
	public String idType;
}

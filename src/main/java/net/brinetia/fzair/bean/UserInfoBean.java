/*
 * Wraps a user profile as the result of a BaseBean response.
 */
package net.brinetia.fzair.bean;

public class UserInfoBean extends BaseBean
{
	/**
	 * 个人信息
	 */
	public UserInfo result;
}

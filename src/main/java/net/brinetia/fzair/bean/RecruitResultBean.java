/*
 * Holds a recruitment application read back: audit status and remark, city, picture and link. It
 * also holds five résumé sections that reuse the form types from RecruitUserInfoBean.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

public class RecruitResultBean implements Serializable
{
	public boolean success;
	public Result result;

	public static class Result
	{
		public int auditStatus;
		public String url;
		public String auditRemark;
		public String cityId;
		public String pic;

		public RecruitUserInfoBean.EduForm eduResum;
		public RecruitUserInfoBean.DetailForm detailResum;
		public RecruitUserInfoBean.EmployForm applyResum;
		public RecruitUserInfoBean.BasicForm basicResum;
		public RecruitUserInfoBean.WorkForm workResum;
	}
}

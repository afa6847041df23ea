/*
 * Builds the request body for submitting a recruitment application. A single Param holds the
 * chosen city, a picture file and five sections: basic, detail, education, work and application
 * data. Each section object is created up front, so a form screen can assign fields at once
 * without null checks. The same section types are reused when an application is read back, where
 * the holder's field names differ (basicResum instead of basicInfo).
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

public class RecruitUserInfoBean implements Serializable
{

	/**
	 * Created eagerly, so the request always has a param object even if the user filled nothing.
	 */
	public Param param = new Param();

	public static class Param implements Serializable
	{
		public String cityId;
		public String picFile;

		/**
		 * Each section is pre-built here; replacing one with null would bring back null checks in
		 * code that fills the forms.
		 */
		public BasicForm basicInfo = new BasicForm();
		public DetailForm detailInfo = new DetailForm();
		public EduForm eduInfo = new EduForm();
		public WorkForm workInfo = new WorkForm();
		public EmployForm applyInfo = new EmployForm();
	}

	public static class BasicForm implements Serializable
	{
		public String name;
		public String birthday;
		public String idNo;
		public String mobileNo;
		public String emergencyNo;
		public String email;

		public String gender;// QueryEnum
		public String idType;// QueryEnum

		/**
		 * Height, weight and age are strings; parse them before any numeric check.
		 */
		public String height; // 身高
		public String weight;// 体重
		public String nativePlace; 
		public String age;
	}

	public static class DetailForm implements Serializable
	{
		public String nation; // 民族
		public String regTime; // 入伍（党）时间
		public String visionLeft;
		public String visionRight;
		public String city;
		public String workCity;

		public String marital;// QueryEnum
		public String political;// QueryEnum
		
	}

	public static class EduForm implements Serializable
	{
		public String endTime;
		public String startTime;
		public String major;
		public String school;
		public String diploma;
		public String languageGrade;
		public String graStatus;
		public String otherLanguageGrade;
		public String speciality;

		public String qualifications;// QueryEnum
		public String languageLvl;// QueryEnum
		public String otherLanguageLvl;// QueryEnum
		public String infoSource;
		
	}

	/**
	 * 工作经历
	 */
	public static class WorkForm implements Serializable
	{
		public String startTime;
		public String company;
		public String duty;
		public String endTime;
		public String witness;

		public String techLvl;// QueryEnum 
		public String jobCondition;// QueryEnum
		public String workTime;//工作性质
	}

	/**
	 * 申请信息（申请地点、时间、时间点）
	 */
	public static class EmployForm implements Serializable
	{
		public String applySite;
		public String applyTime;
		public String trainableTime;
	}

}

/*
 * Holds a recruitment listing response: a success flag and a result with a file name and the
 * recruiting cities. Each city has a title, link, code, time window, status and résumé fields.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class RecruitBean implements Serializable
{
	public boolean success;
	public RecruitRest result;

	public static class RecruitCity
	{
		public String url;
		public String cityName;
		public String title;
		public String id;
		public String startTime;
		public String status;
		public String endTime;
		public String cityCode;
		public String resumEndTime;
		public boolean resumStatus;
	}

	public static class RecruitRest
	{
		public String fileName;
		public List<RecruitCity> resumCitys;
	}

}

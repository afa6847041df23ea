/*
 * Carries a news response: a success flag, an error code and news items with title, content,
 * creation time, link and an optional picture URL.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable
{
	public boolean success;
	public String errorCode;
	public List<News> result;

	public static class News
	{
		public boolean success;
		public String errorCode;
		public String picUrl;// json news有，而home没有
		public String title;
		public String content;
		public String createTime;
		public String url;
	}
}

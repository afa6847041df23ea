/*
 * Describes one side menu row: a type code, a title and a drawable int, set by the constructor.
 */
package net.brinetia.fzair.bean;

/**
 * 侧边栏条目
 */
public class SlideItemBean {

	public int Type;// 默认情况下为 0 若为 -1 则表示当前条目是title 1则表示是子类
	public String Title;// 标题
	public int drawable;

	/**
	 * Type and Title need no "this." because their capitalized names do not clash with the
	 * lowercase parameters.
	 */
	public SlideItemBean(int type, String title, int drawable) {
		super();
		Type = type;
		Title = title;
		this.drawable = drawable;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

}

/*
 * Geometry contract for the chart: four settable insets, the outer origin and content size, the
 * plot rectangle that holds the curve, and inner bounds derived from the insets. The default inset
 * constants are all zero, matching the starting values in AbstractChartLayout.
 */
package com.zennenor.android.custom.mychartView;

/**
 * 绘图参数的接口
 *
 */
public interface ChartLayout {
	static final float defaultTopInset = 0;
	static final float defaultLeftInset= 0;
	static final float defaultBottomInset = 0;
	static final float defaultRightInset = 0;

	public void setTopInset(float topInset);
	public void setLeftInset(float leftInset);
	public void setBottomInset(float bottomInset);
	public void setRightInset(float rightInset);

	public float getContentWidth();
	public float getContentHeight();

	public float getLeft();
	public float getTop();
	public float getPlotLeft();
	public float getPlotTop();
	public float getPlotWidth();
	public float getPlotHeight();
	public float getPlotRight();
	public float getPlotBottom();
	
	public float getTopInset();
	public float getLeftInset();
	public float getBottomInset();
	public float getRightInset();
	public float getRight();
	public float getBottom();
	public float getInnerLeft();
	public float getInnerRight();
	public float getInnerTop();
	public float getInnerBottom();
	public float getInnerWidth();
	public float getInnerHeight();
}

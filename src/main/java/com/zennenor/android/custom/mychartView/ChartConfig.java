/*
 * Chainable setters for the chart's price ceiling and point count.
 */
package com.zennenor.android.custom.mychartView;

public  interface ChartConfig {
	ChartFrameView setMaxPrice(double price);
	ChartFrameView setPointCount(int count);
}

/*
 * Cubic polynomial in u, evaluated by Horner's rule. computeSplines makes one per gap between
 * neighbouring points, with u running from 0 to 1.
 */
package com.zennenor.android.custom.mychartView;

/**
 * 绘制样条曲线
 *
 */
public class CubicSegment {
	float constant;
	float linear;
	float quadratic;
	float cubic;
	
	public CubicSegment(float constant, float linear, float quadratic, float cubic)	{
		this.constant = constant;
		this.linear = linear;
		this.quadratic = quadratic;
		this.cubic = cubic;
	}
	
	public float evaluate(float x) {
		return ((cubic * x + quadratic) * x + linear) * x + constant;
	}
}

/*
 * FragmentTabHost with only the inflation constructor; tabs are set up through the inherited
 * FragmentTabHost methods.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 顶部标签页，setup(Context, FragmentManager, int)后用addTab添加Fragment
 */
public class JFragmentTabHost extends FragmentTabHost {

    public JFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

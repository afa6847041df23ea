/*
 * Vertical LinearLayout that creates one child per adapter item without recycling, so it can sit
 * inside a ScrollView.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 由Adapter逐项生成子View的纵向布局，用于ScrollView中
 */
public class CustomLinearLayout extends LinearLayout {

    private BaseAdapter adapter;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCustomAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // The adapter must be set here before refresh is used, since refresh reads it without a
        // check.
        refresh();
    }

    /**
     * Rebuilds every child from the adapter, so changes to its data show after this call.
     */
    public void refresh() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a new view for each row.
            addView(adapter.getView(i, null, this));
        }
    }

    /**
     * Same as refresh.
     */
    public void refreshViews() {
        refresh();
    }

}

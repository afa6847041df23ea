// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView whose first row is the
// pull-down label (so item positions start at 1) and whose footer shows pull-up loading.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView header, footer;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InternalListView(context, attrs);
        // The list is left without an id, unlike the library's PullToRefreshListView, which gives
        // it android.R.id.list so that a ListActivity or ListFragment can find it.
        list.setId(View.NO_ID);
        header = label(context);
        footer = label(context);
        list.addHeaderView(wrap(header), null, false);
        list.addFooterView(wrap(footer), null, false);
        return list;
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(0, pad, 0, pad);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF888888);
        t.setVisibility(GONE);
        return t;
    }

    private static View wrap(TextView label) {
        FrameLayout frame = new FrameLayout(label.getContext());
        frame.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    protected void showRefreshing(boolean refreshing, boolean fromStart) {
        TextView t = fromStart ? header : footer;
        // The label text here is fixed for every locale, unlike the library, which takes its
        // labels from string resources and lets callers change them through its loading layouts.
        t.setText("正在载入…");
        t.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The empty view goes straight to the inner ListView, unlike the library, which moves it into
     * a frame around the list so a pull still works while it shows.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    private class InternalListView extends ListView {
        private final int slop;
        private float startY;
        private int pull; // 1 pulling down at the top, -1 pulling up at the bottom

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean atTop() {
            return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
        }

        private boolean atBottom() {
            return getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (isRefreshing()) return super.onTouchEvent(e);
            float dy = e.getY() - startY, threshold = 4 * slop;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = e.getY();
                    pull = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pull == 0 && dy > slop && atTop()) pull = 1;
                    else if (pull == 0 && dy < -slop && getMode() == Mode.BOTH && atBottom()) pull = -1;
                    if (pull == 1) {
                        header.setText(dy / 2 > threshold ? "放开以刷新…" : "下拉刷新…");
                        header.setVisibility(VISIBLE);
                        header.setPadding(0, (int) Math.max(0, dy / 2), 0, header.getPaddingBottom());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
                    int was = pull;
                    pull = 0;
                    if (was == 1) {
                        header.setPadding(0, header.getPaddingBottom(), 0, header.getPaddingBottom());
                        header.setVisibility(GONE);
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        if (up && dy / 2 > threshold) startRefresh(true);
                        return true;
                    }
                    if (was == -1 && up && -dy > threshold) startRefresh(false);
                    break;
            }
            return super.onTouchEvent(e);
        }
    }
}

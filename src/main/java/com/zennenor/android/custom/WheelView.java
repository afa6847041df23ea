/*
 * Vertical picker built on ScrollView: a column of fixed-height text rows with offset blank rows
 * at each end, in a viewport exactly 2 * offset + 1 rows tall, so the selected item sits in the
 * middle row. Scrolling updates selectedIndex from scrollY and recolours the rows. After a touch
 * is released, a polling task waits for the scroll to stop and snaps to a whole row. A selection
 * set in code is stored and applied as a scroll at the next layout once items exist; setOffset
 * must come before setItems, which builds the blank rows from it.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;

/**
 * 滚轮选择控件：offset为选中行上下各留的行数，选中行居中
 */
public class WheelView extends ScrollView {

    private LinearLayout itemLayout;
    /**
     * Real items only, without the blank padding rows.
     */
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    /**
     * Index into items; row selectedIndex + offset of itemLayout is the highlighted one.
     */
    private int selectedIndex;
    /**
     * Set by setItems and setSeletion; onLayout consumes it once items exist.
     */
    private boolean selectionPending;
    private int itemHeight;
    /**
     * Last scrollY seen by scrollCheck; two equal readings 50 ms apart mean the scroll has
     * stopped.
     */
    private int lastScrollY;
    private Paint linePaint = new Paint();

    // Runs until the scroll has stopped, then snaps the nearest item into the middle row.
    private Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else {
                // Rounds to the nearest row: with 40 px rows, a stop at 130 px snaps to 120 (row
                // 3) and one at 150 to 160 (row 4).
                smoothScrollTo(0, Math.round(lastScrollY / (float) itemHeight) * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_item_height);
        linePaint.setColor(getResources().getColor(R.color.color_wheel_line));
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.wheel_line_width));
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        // ScrollView holds a single child, so all rows go in this layout.
        addView(itemLayout);
    }

    public void setOffset(int offset) {
        // Also sets the viewport height through onMeasure: offset 1 gives three rows, 2 gives
        // five.
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        // Copied into this view's own list, so later changes to the caller's list have no effect.
        items.addAll(list);
        itemLayout.removeAllViews();
        // Blank rows before and after let the first and last items reach the middle row.
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItemView(""));
        }
        for (String item : items) {
            itemLayout.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItemView(""));
        }
        // selectedIndex keeps its old value and is not reset, so the next layout scrolls to it in
        // the new list.
        selectionPending = true;
        refreshItems();
        requestLayout();
    }

    /**
     * May be called before setItems; the scroll is applied at the next layout.
     */
    public void setSeletion(int index) {
        // Stored as given, without a range check.
        selectedIndex = index;
        selectionPending = true;
        requestLayout();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        // Needs items to be set first: on an empty list, get throws IndexOutOfBoundsException.
        return items.get(selectedIndex);
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        // A fixed row height is what lets scroll positions map to rows by division.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private void refreshItems() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            ((TextView) itemLayout.getChildAt(i)).setTextColor(getResources().getColor(
                    i == selectedIndex + offset ? R.color.color_wheel_selected : R.color.color_wheel_normal));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 2 * offset + 1 rows, whatever the parent's spec: with 40 px rows and
        // offset 1 that is 120 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectionPending && !items.isEmpty()) {
            selectionPending = false;
            // Scrolling down selectedIndex rows puts that item in the middle row, because offset
            // blank rows sit above it.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!items.isEmpty()) {
            // scrollY divided by the row height, rounded and clamped to the list: with 40 px rows,
            // t = 70 gives 1.75, rounded to 2.
            selectedIndex = Math.max(0, Math.min(items.size() - 1, Math.round(t / (float) itemHeight)));
            refreshItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            // Polling starts after the finger lifts; a fling that is still running is waited out
            // by the poll.
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two lines mark the middle row; the canvas is in scrolled coordinates.
        float top = getScrollY() + itemHeight * offset;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

}

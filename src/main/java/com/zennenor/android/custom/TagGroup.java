/*
 * ViewGroup that lays passenger tags out left to right, starts a new line when the next tag would
 * pass the right padding, and stops showing tags after maxLine lines. onMeasure and onLayout run
 * the same wrapping walk over the children. Measuring sums the line heights up to the limit and
 * records in expanded whether tags were cut off. Layout places the tags and gives any beyond the
 * limit an empty frame. Each TagView wraps one AirPassenger, forwards clicks to the group's
 * listener and is restyled only by refresh.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;

/**
 * 乘机人标签组：按行排列，最多显示maxLine行
 */
public class TagGroup extends ViewGroup {

    /**
     * No line limit by default.
     */
    private int maxLine = Integer.MAX_VALUE;
    /**
     * Gap in pixels between tags on a line and between lines.
     */
    private int spacing;
    /**
     * Written only by onMeasure, so it is current only after a measure pass.
     */
    private boolean expanded;
    private OnTagClickListener tagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.tag_spacing);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    /**
     * True when the tags need more than maxLine lines, so some are not shown.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * TagViews are created anew, so each checked state comes again from the passenger's flag and
     * earlier setChecked changes are lost.
     */
    public void setBeanTags(List<AirPassenger> passengers) {
        removeAllViews();
        for (AirPassenger passenger : passengers) {
            addView(new TagView(getContext(), passenger));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for tags inside the horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0, x = 0, height = 0, lineHeight = 0;
        expanded = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST caps a tag at the line width; the height is unconstrained, so each tag takes
            // its natural height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // lines == 0 puts the first child on a new line; a later tag starts one when it does
            // not fit, and x already includes the spacing after the previous tag.
            if (lines == 0 || x + child.getMeasuredWidth() > width) {
                if (lines == maxLine) {
                    expanded = true;
                    break;
                }
                // Adds the finished line's height, plus spacing from the second line on; the last
                // open line is added after the loop.
                height += lineHeight + (lines > 0 ? spacing : 0);
                lines++;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Height is the closed lines plus the open line plus vertical padding, adjusted to the
        // parent's spec; with no children only the padding remains. Width always takes the spec
        // size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge for tags, measured from this view's left, which is the same frame x starts in
        // at the left padding.
        int width = r - l - getPaddingRight();
        int lines = 0, x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (lines == 0 || x + child.getMeasuredWidth() > width) {
                // The first line starts at the top padding; each later line moves down by the
                // previous line's height plus spacing.
                y += lines > 0 ? lineHeight + spacing : 0;
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            // Tags past maxLine get an empty frame and so are not shown.
            if (lines > maxLine) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface OnTagClickListener {
        /**
         * Receives the tapped TagView, whose getAirPassenger gives the passenger.
         */
        void onTagClick(TagView tag);
    }

    /**
     * 单个乘机人标签，checked初值取自乘机人的flag
     */
    public class TagView extends TextView {

        /**
         * Public, and setChecked changes it without restyling; refresh must follow to update the
         * background and text colour.
         */
        public boolean checked;
        private AirPassenger airPassenger;

        public TagView(Context context, AirPassenger passenger) {
            super(context);
            this.airPassenger = passenger;
            // The starting checked state comes from the passenger's flag.
            this.checked = passenger.isFlag();
            setText(passenger.getName());
            setGravity(Gravity.CENTER);
            int padding = getResources().getDimensionPixelSize(R.dimen.tag_padding);
            // Horizontal padding is twice the vertical.
            setPadding(padding * 2, padding, padding * 2, padding);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        // Reads the group's listener at click time, so tags created before
                        // setOnTagClickListener still report.
                        tagClickListener.onTagClick(TagView.this);
                    }
                }
            });
            // Applies the starting style.
            refresh();
        }

        public AirPassenger getAirPassenger() {
            return airPassenger;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void refresh() {
            setBackgroundResource(checked ? R.drawable.bg_tag_checked : R.drawable.bg_tag_normal);
            setTextColor(getResources().getColor(checked ? R.color.color_tag_checked_text : R.color.color_tag_text));
        }
    }

}

// Stand-in for androidWheelView's LoopView (com.weigan.loopview): a wheel of text items; drag or
// fling turns it, it settles on the nearest item and reports that item's index.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int ROWS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private float textSize;
    private int offset; // pixels turned from item 0
    private int selected;
    private boolean loop = true, flinging, snapping;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (flinging || snapping) {
                flinging = snapping = false;
                settle();
            }
        }
    };

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textSize = 16 * getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(tick);
                flinging = snapping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offset = clamp(offset + (int) dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int lo = loop ? Integer.MIN_VALUE / 2 : 0, hi = loop ? Integer.MAX_VALUE / 2 : clamp(Integer.MAX_VALUE);
                scroller.fling(0, offset, 0, (int) -vy, 0, 0, lo, hi);
                flinging = true;
                postOnAnimation(tick);
                return true;
            }
        });
    }

    /** setNotLoop under the name the callers use: the wheel stops at the first and last item. */
    public void b() {
        loop = false;
        offset = clamp(offset);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        setCurrentPosition(Math.min(selected, Math.max(0, items.size() - 1)));
    }

    public void setCurrentPosition(int position) {
        selected = position;
        offset = position * itemHeight();
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size * getResources().getDisplayMetrics().density;
        offset = selected * itemHeight();
        requestLayout();
        invalidate();
    }

    private int itemHeight() {
        return (int) (textSize * 2);
    }

    private int clamp(int value) {
        return loop ? value : Math.max(0, Math.min(value, Math.max(0, items.size() - 1) * itemHeight()));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(itemHeight() * ROWS, heightSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = gestures.onTouchEvent(e);
        int action = e.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) settle();
        return handled || super.onTouchEvent(e);
    }

    private void settle() {
        int h = itemHeight(), index = Math.round(offset / (float) h);
        if (index * h != offset) {
            scroller.startScroll(0, offset, 0, index * h - offset, 200);
            snapping = true;
            postOnAnimation(tick);
            return;
        }
        int n = items.size();
        if (n == 0) return;
        selected = ((index % n) + n) % n;
        if (listener != null) listener.onItemSelected(selected);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size(), h = itemHeight();
        if (n == 0 || h == 0) return;
        float cy = getHeight() / 2f;
        paint.setColor(0xFFD0D0D0);
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, paint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        int first = Math.floorDiv(offset, h);
        for (int k = -ROWS / 2 - 1; k <= ROWS / 2 + 1; k++) {
            int index = first + k;
            if (!loop && (index < 0 || index >= n)) continue;
            float y = cy + index * h - offset;
            float distance = Math.abs(y - cy) / h;
            boolean centre = distance < 0.5f;
            paint.setTextSize(centre ? textSize : textSize * 0.9f);
            paint.setColor(centre ? 0xFF313131 : Color.argb(Math.max(40, (int) (200 - distance * 45)), 0x80, 0x80, 0x80));
            canvas.drawText(items.get(((index % n) + n) % n), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}

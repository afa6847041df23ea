/*
 * Draws a 3-by-3 grid of dots and records the order in which a finger crosses them, as ids 1 to 9
 * counted row by row. onSizeChanged lays out the centers and hit radius, onTouchEvent grows the
 * selected list while the finger is down, and onDraw paints from that shared state. On lift the
 * ids are joined into a string, compared with the answer and reported to the listener, along with
 * a count of failed tries.
 */
package com.zennenor.android.custom.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;

/**
 * 九宫格手势密码，点的编号1..9按行排列，答案为编号依次相连的字符串
 */
public class GestureLockViewGroup extends RelativeLayout {

    /**
     * Touch order, 1-based, no duplicates; onDraw subtracts 1 to index the center arrays.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    private float[] centerX = new float[9];
    private float[] centerY = new float[9];
    private float radius;
    private float fingerX, fingerY;
    private boolean touching;
    private String answer;
    /**
     * Each miss against a set answer lowers this; reset leaves it unchanged.
     */
    private int tryTimes = 5;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this nothing is drawn.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.color_gesture_line));
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.gesture_line_width));
        dotPaint.setStrokeWidth(getResources().getDimension(R.dimen.gesture_line_width));
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Number of unmatched tries allowed before onUnMatchExceedBoundary is called.
     */
    public void setUnMatchExceedBoundary(int boundary) {
        this.tryTimes = boundary;
    }

    public void reset() {
        selectedIds.clear();
        touching = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a square sized by the shorter side and centered along the longer one. For
        // w=900, h=1200: cell=300, radius=90, vertical offset 150, so dot 5 (i=4) is centered at
        // (450, 600).
        float cell = Math.min(w, h) / 3f;
        radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = (w - cell * 3) / 2 + cell * (i % 3 + 0.5f);
            centerY[i] = (h - cell * 3) / 2 + cell * (i / 3 + 0.5f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a down event clears the old pattern and then hit-tests like a move.
                reset();
                touching = true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    float dx = fingerX - centerX[i], dy = fingerY - centerY[i];
                    // A dot counts only strictly inside its radius, and each dot at most once, so
                    // a pattern holds at most nine ids.
                    if (dx * dx + dy * dy < radius * radius && !selectedIds.contains(i + 1)) {
                        selectedIds.add(i + 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!selectedIds.isEmpty() && listener != null) {
                    StringBuilder drawn = new StringBuilder();
                    for (Integer id : selectedIds) {
                        drawn.append(id);
                    }
                    // Selected 1,5,9 gives "159". A null answer never matches and costs no try.
                    boolean matched = drawn.toString().equals(answer);
                    // Only a try against a set answer counts towards the boundary.
                    if (answer != null && !matched) {
                        tryTimes--;
                    }
                    // The listener gets a copy. Once the count is at or below zero, every further
                    // miss also fires the boundary callback, after this one.
                    listener.onGestureEvent(new ArrayList<Integer>(selectedIds), matched);
                    if (answer != null && !matched && tryTimes <= 0) {
                        listener.onUnMatchExceedBoundary();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < selectedIds.size(); i++) {
            int from = selectedIds.get(i - 1) - 1, to = selectedIds.get(i) - 1;
            canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
        }
        // While touching, a line follows the finger from the last selected dot.
        if (touching && !selectedIds.isEmpty()) {
            int last = selectedIds.get(selectedIds.size() - 1) - 1;
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = selectedIds.contains(i + 1);
            // Style is reset for each dot because the fill step leaves the shared paint in FILL.
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setColor(getResources().getColor(selected ? R.color.color_gesture_selected : R.color.color_gesture_normal));
            canvas.drawCircle(centerX[i], centerY[i], radius, dotPaint);
            if (selected) {
                dotPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, dotPaint);
            }
        }
    }

    public interface OnGestureLockViewListener {
        void onUnMatchExceedBoundary();

        void onGestureEvent(List<Integer> selectedIds, boolean matched);
    }

}

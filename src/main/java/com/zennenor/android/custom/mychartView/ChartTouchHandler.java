/*
 * Turns touches into selection changes on a ChartTrendView. A press selects at the touch point. A
 * drag moves the selection only once the finger has travelled horizontally more than one element
 * width from the last accepted position. Lifting the finger clears that anchor and redraws.
 */
package com.zennenor.android.custom.mychartView;

import android.graphics.PointF;
import android.view.MotionEvent;

public class ChartTouchHandler {
    private PointF downPoint;

    public boolean handleTouch(MotionEvent event, ChartTrendView view) {

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(event.getX(), event.getY());
                view.setSelectedPoint(downPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF movePoint = new PointF(event.getX(), event.getY());
                float dist = distance(movePoint, downPoint);
                // For example, with element width 125, a drag from x 300 to 400 is ignored, but
                // reaching 426 moves the selection and becomes the new anchor.
                if (dist > view.getElementWidth()) {
                    downPoint = movePoint;
                    view.updateSelectedPoint(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                downPoint = null;
                view.refresh();
        }
        // Returning true consumes every event, so the view keeps receiving the later move and up
        // events of the gesture.
        return true;
    }

    protected float distance(PointF p1, PointF p2) {
        return Math.abs(p1.x - p2.x);
    }
}

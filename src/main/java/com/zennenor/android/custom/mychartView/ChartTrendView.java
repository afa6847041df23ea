/*
 * Interactive form of the price chart. After the base chart is drawn, each draw adds a vertical
 * selection line, a boxed date label and a dot at the selected price. ChartTouchHandler sets
 * selectedPoint, and each redraw snaps its x to a data column and reports that flight to the
 * PriceSelectListener. Positions and scale come from xPositions, minPrice and maxPrice left by the
 * base draw.
 */
package com.zennenor.android.custom.mychartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.util.AppUtil;

public class ChartTrendView extends ChartFrameView {


    protected PointF selectedPoint;
    private float selectedX;
    private float selectedY;
    private int selectedIndex;
    private PriceSelectListener resultListener;
    private ChartTouchHandler touchHandler = new ChartTouchHandler();


    /**
     * Cleared on the first draw that has data.
     */
    public boolean needsInit = true;


    public ChartTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getListdata() != null && getListdata().size() > 0) {
            // The base chart is drawn only on the first draw; later draws add only the selection,
            // over the ChartFrameView that the price trend screen lays beneath with the same data.
            if (needsInit) {
                needsInit = false;
                // The first selection sits at the horizontal middle of the plot. Its y is
                // recomputed from the price by selectX.
                float initX = layout.getPlotLeft() + (layout.getPlotWidth() / 2);
                selectedPoint = new PointF(initX, 0);
                super.onDraw(canvas);
            }
            drawSelectionLine(canvas);
            drawSelectedPoint(canvas);
        }
    }


    private Paint vertLinePaint = getVertLinePaint();
    private Paint dataTextPaint = getDataTextPaint();

    /**
     * Each call replaces the field with a fresh paint. The stroke style set later for the date box
     * therefore lasts only until the next draw rebuilds it, and the selection line is drawn with
     * the default style.
     */
    private Paint getVertLinePaint() {
        vertLinePaint = new Paint();
        vertLinePaint.setAntiAlias(true);
        vertLinePaint.setDither(true);
        vertLinePaint.setColor(Color.WHITE);
        vertLinePaint.setStrokeWidth(2);
        return vertLinePaint;
    }


    private Paint getDataTextPaint() {
        dataTextPaint = new TextPaint();
        dataTextPaint.setAntiAlias(true);
        dataTextPaint.setDither(true);
        dataTextPaint.setTextSize(35);
        dataTextPaint.setColor(Color.WHITE);
        // Metrics are captured once, when the field initialiser runs, and later size the date box
        // height.
        fontMetrics = dataTextPaint.getFontMetrics();

        return dataTextPaint;
    }

    private Paint.FontMetrics fontMetrics;


    private void drawSelectionLine(Canvas canvas) {
        //绘制选择线
        if (selectedPoint != null) {
            selectX(selectedPoint.x);
            // Skips the line and label when the snapped x falls outside the view's width.
            if (!(selectedX < 0 || selectedX > getMeasuredWidth())) {
                float height = layout.getPlotHeight();
                canvas.drawLine(selectedX, layout.getPlotTop() - 30, selectedX, layout.getPlotTop() + height, getVertLinePaint());
                //绘制日期
                String date = getListdata().get(selectedIndex).flightDate;
                String desDate = AppUtil.parseSegmentCode(date);
                canvas.drawText(desDate, selectedX - dataTextPaint.measureText(desDate) / 2, layout.getPlotTop() - 50, dataTextPaint);
                // The box extends 35 px beyond the centred date text on each side. It runs from
                // one text height plus 60 above plotTop down to 30 above plotTop, where the
                // selection line starts.
                labelRect.left = selectedX - dataTextPaint.measureText(desDate) / 2 - 35;
                labelRect.top = layout.getPlotTop() - (fontMetrics.descent - fontMetrics.ascent) - 60;
                labelRect.right = selectedX - dataTextPaint.measureText(desDate) / 2 + dataTextPaint.measureText(desDate) + 35;
                labelRect.bottom = layout.getPlotTop() - 30;
                vertLinePaint.setStyle(Paint.Style.STROKE);//设置画笔类型为空心画笔
                canvas.drawRect(labelRect, vertLinePaint);
            }
        }
    }

    private RectF labelRect = new RectF();

    private Path labelPath = new Path();


    /**
     * Clamps x to the plot, maps it to a point index, then snaps x to that point's stored
     * position. For example, with plotLeft 70, width 750 and 6 points, x 300 gives index 1 and
     * snaps to 220.
     */
    private void selectX(float x) {
        if (x < layout.getPlotLeft())
            x = layout.getPlotLeft();
        else if (x > layout.getPlotRight())
            x = layout.getPlotRight();
        selectedX = x;
        selectedIndex = indexForX(selectedX);
        if (xPositions.size() != 0) {
            selectedX = xPositions.get(selectedIndex);
        }
        float point = getListdata().get(selectedIndex).salePrice;
        // Called on every draw with a selection, so a listener must be set before the view first
        // draws.
        resultListener.onPriceSelected(selectedIndex, getListdata().get(selectedIndex));
        // Uses the same price-to-y mapping as computePoints, so the dot lands on the curve's
        // point.
        selectedY = (float) ((1.0 - (point - minPrice) / (maxPrice - minPrice)) * layout.getPlotHeight()) + layout.getPlotTop();
    }

    protected void drawSelectedPoint(Canvas canvas) {
        if (selectedPoint != null) {
            if (selectedX < 0)
                return;
            canvas.drawCircle(selectedX, selectedY, 8, circlePaint);
        }

    }

    private int indexForX(Object x) {
        // The index is the fraction of plot width times pointCount, floored. x exactly at
        // plotRight gives pointCount, which the clamp below pulls back to the last index.
        int index = (int) Math.floor(fractionForX(x) * pointCount);
        if (index >= pointCount)
            index = pointCount - 1;
        else if (index < 0)
            index = 0;
        return index;
    }

    /**
     * Callers pass a float, which is autoboxed, so the cast to Float succeeds.
     */
    private float fractionForX(Object x) {
        return ((Float) x - layout.getPlotLeft()) / layout.getPlotWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches above the layout top or below its bottom go to default View handling. All others
        // drive the selection.
        if (ev.getY() < layout.getTop() || ev.getY() > layout.getBottom())
            return super.onTouchEvent(ev);
        else
            return touchHandler.handleTouch(ev, this);
    }

    /**
     * postInvalidate schedules a redraw and may be called from any thread.
     */
    public void setSelectedPoint(PointF selectedPoint) {
        this.selectedPoint = selectedPoint;
        this.postInvalidate();
    }


    public void updateSelectedPoint(PointF selectedPoint) {
        this.selectedPoint = selectedPoint;
        this.postInvalidate();

    }

    public void refresh() {
        this.postInvalidate();

    }


    public void setResultListener(PriceSelectListener listener) {
        this.resultListener = listener;
    }
}

/*
 * Custom Android view that draws a price trend chart. It paints a gradient background, then a
 * framed plot with price-labelled grid lines, the first and last dates beneath it, and a spline
 * curve through each flight's sale price with a fading fill below. Callers must supply the flight
 * list, the point count and the price ceiling before the view draws. Each onDraw rebuilds paints
 * and buffers, then runs the drawing steps in a fixed order. Plot geometry comes from an anonymous
 * ChartLayout bound to the measured size. computePoints fills points and xPositions, which
 * drawCurve and subclasses read afterwards.
 */
package com.zennenor.android.custom.mychartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.util.AppUtil;

public class ChartFrameView extends View implements ChartConfig {
    // 每段样条曲线的插值步数
    private static final int INTERPOLATION_STEPS = 8;

    private Paint textPaint;
    private Paint axisPaint;

    /**
     * Holds the value passed to setMaxPrice. onDraw copies it into maxPrice and resets minPrice to
     * 0, so the vertical scale always runs from zero up to this ceiling.
     */
    protected double maxPriceInput;
    protected double maxPrice;
    protected double minPrice;
    private float borderWidth = 0;
    /**
     * computePoints reads flights 0 to pointCount-1, so this must not exceed the flight list size.
     * It must also be at least 2, because the x step divides by pointCount - 1.
     */
    protected int pointCount = 0;
    private int gridLineCount = 3;


    //曲线绝对坐标点
    List<PointF> points;
    //横坐标点集合
    List<Float> xValues;
    //纵坐标点集合
    List<Float> yValues;

    Path curvePath;
    private Path tempPath;
    //画笔
    private Paint trendPaint;
    /**
     * X coordinate of each data point, rebuilt by computePoints. ChartTrendView snaps its
     * selection line to these positions.
     */
    public List<Float> xPositions = new LinkedList<>();
    protected List<PriceTrendEntity.FlightBean> flights = new LinkedList<>();
    private boolean enabled = true;

    private RectF backgroundRect = new RectF();
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Plot rectangle as fractions of the measured size: left = border + 7% of width, top = height
     * / 3.5, width = 75% of width, height = half the height. For a 1000x400 view with border 0
     * this gives left 70, top about 114.3, width 750, height 200, right 820 and bottom about
     * 314.3.
     */
    protected ChartLayout layout = new AbstractChartLayout(this) {

        @Override
        public float getContentWidth() {
            return getMeasuredWidth() - (getBorderWidth() * 2);//宽度
        }

        @Override
        public float getContentHeight() {
            return getMeasuredHeight();//高度
        }

        @Override
        public float getLeft() {
            return getBorderWidth();//图左部距离
        }

        @Override
        public float getTop() {
            return getBorderWidth();//图上部距离
        }

        @Override
        public float getPlotLeft() {
            return getBorderWidth() + (getMeasuredWidth() * 0.07f);//图内容左部距离
        }

        @Override
        public float getPlotTop() {
            return getContentHeight() / 3.5f;//图内容上部距离
        }

        @Override
        public float getPlotWidth() {
            return getMeasuredWidth() * 0.75f;//图内容中的图表宽度
        }

        @Override
        public float getPlotHeight() {
            return getMeasuredHeight() / 2f;//图内容中的图表高度
        }

        @Override
        public float getPlotRight() {
            return getPlotLeft() + getPlotWidth();//图内容右部距离
        }

        @Override
        public float getPlotBottom() {
            return getPlotTop() + getPlotHeight();//图内容底部距离
        }
    };
    private Context context;

    public ChartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The dot paint is built once here. The other paints are recreated on every draw by
        // initBuffers.
        circlePaint = getCirclePaint();
    }


    /**
     * Runs at the start of each onDraw. It gives fresh, empty paths and lists so points from an
     * earlier draw do not accumulate in the curve.
     */
    private void initBuffers() {
        tempPath = new Path();
        trendPaint = getTrendPaint();
        textPaint = getTextPaint();
        axisPaint = getAxisPaint();

        curvePath = new Path();
        points = new LinkedList<>();
        xValues = new LinkedList<>();
        yValues = new LinkedList<>();
    }

    protected Paint circlePaint;

    //圆点画笔
    private Paint getCirclePaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);//设置为实心
        paint.setAntiAlias(true);//消锯齿
        paint.setColor(Color.parseColor("#ffffff"));
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale is reset on every draw, so a new setMaxPrice value takes effect on the next
        // redraw.
        maxPrice = maxPriceInput;
        minPrice = 0;
        initBuffers();

        Paint paint = new Paint();
        // Drawing the whole canvas with CLEAR mode wipes it to transparent before anything else is
        // painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 填充整个Canvas
        canvas.drawPaint(paint);

        // 还原混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        drawBackground(canvas);

        //绘制包含有数据的图体
        if (getListdata() != null && getListdata().size() > 0) {
            // Frame, axes and labels are drawn first. Points are then computed and the curve is
            // painted over them.
            drawDateAxis(canvas);
            drawAxes(canvas);
            drawPriceAxis(canvas);
            computePoints(canvas);
            // Only the frame and labels appear unless there are more than two points.
            if (points.size() > 2) {
                drawCurve(canvas);
            }
        }
    }

    private void computePoints(Canvas canvas) {
        if (getListdata() != null) {
            // Spreads the points evenly so the first sits on plotLeft and the last on plotRight.
            // For example, width 750 with 6 points gives a step of 150, placing x at 70, 220, ...,
            // 820.
            float xIncrement = layout.getPlotWidth() / (pointCount - 1);
            float x = layout.getPlotLeft();
            xPositions.clear();
            for (int i = 0; i < pointCount; i++) {
                // Maps a price linearly so minPrice lands on plotBottom and maxPrice on plotTop.
                // For example, ceiling 1000, price 250, height 200 and top 114.3 give (1 - 0.25) *
                // 200 + 114.3 = 264.3.
                float y = (float) ((1.0 - (flights.get(i).salePrice - minPrice) / (maxPrice - minPrice)) * layout.getPlotHeight()) + layout.getPlotTop();
                //存放对应的数据点的x坐标
                if (xPositions.size() < pointCount) {
                    xPositions.add(x);
                }
                PointF point = new PointF(x, y);
                points.add(point);
                x += xIncrement;
            }
        }
    }

    private void drawPriceAxis(Canvas canvas) {
        // Three lines are drawn, at the plot top and one and two thirds down; drawDateAxis draws
        // the bottom edge. priceIncrement truncates a third of the range, so a ceiling of 1000
        // gives labels ￥0, ￥333 and ￥666 measured upward from the bottom, and the final label
        // shows ￥1000 at the top.
        float yIncrement = layout.getPlotHeight() / gridLineCount;
        int priceIncrement = (int) ((maxPrice - minPrice) / 3);
        for (int i = 0; i < gridLineCount; i++) {
            canvas.drawLine(layout.getPlotLeft(), layout.getPlotTop() + (i * yIncrement), layout.getPlotLeft() + layout.getPlotWidth(), layout.getPlotTop() + (i * yIncrement), axisPaint);

            // The zero label keeps its baseline on the bottom edge so it stays inside the plot.
            // The other labels are shifted down by the font descent so they sit against their
            // line.
            if (i == 0) {
                canvas.drawText("￥" + (i * priceIncrement), layout.getPlotLeft() + layout.getPlotWidth() + 12, layout.getPlotBottom() - (i * yIncrement), textPaint);
            } else {
                canvas.drawText("￥" + (i * priceIncrement), layout.getPlotLeft() + layout.getPlotWidth() + 12, layout.getPlotBottom() - (i * yIncrement) + textPaint.descent(), textPaint);
            }

        }
        // The ceiling label at the top is truncated to a whole number.
        canvas.drawText("￥" + (int) maxPrice, layout.getPlotLeft() + layout.getPlotWidth() + 12, layout.getPlotTop() + textPaint.descent(), textPaint);
    }


    /**
     * Draws the top and bottom plot edges and the first and last flight dates one text line below
     * the plot. The last date is right-aligned using the width of the sample text "00-00", not the
     * width of the real label.
     */
    protected void drawDateAxis(Canvas canvas) {
        canvas.drawLine(layout.getPlotLeft(), layout.getPlotTop(), layout.getPlotLeft() + layout.getPlotWidth(), layout.getPlotTop(), axisPaint);
        canvas.drawLine(layout.getPlotLeft(), layout.getPlotTop() + layout.getPlotHeight(), layout.getPlotLeft() + layout.getPlotWidth(), layout.getPlotTop() + layout.getPlotHeight(), axisPaint);

        int count = getListdata().size();
        canvas.drawText(AppUtil.parseSegmentCode(getListdata().get(0).flightDate), layout.getPlotLeft(), layout.getPlotBottom() + (textPaint.descent() - textPaint.ascent()), textPaint);
        canvas.drawText(AppUtil.parseSegmentCode(getListdata().get(count - 1).flightDate), layout.getPlotRight() - textPaint.measureText("00-00"), layout.getPlotBottom() + (textPaint.descent() - textPaint.ascent()), textPaint);
    }


    /**
     * Vertical plot edges. Together with drawDateAxis they close the plot frame.
     */
    protected void drawAxes(Canvas canvas) {
        canvas.drawLine(layout.getPlotLeft(), layout.getPlotTop(), layout.getPlotLeft(), layout.getPlotTop() + layout.getPlotHeight(), axisPaint);
        canvas.drawLine(layout.getPlotLeft() + layout.getPlotWidth(), layout.getPlotTop(), layout.getPlotLeft() + layout.getPlotWidth(), layout.getPlotBottom(), axisPaint);
    }


    protected void drawBackground(Canvas canvas) {
        backgroundRect.left = layout.getLeft();
        backgroundRect.top = layout.getTop();
        backgroundRect.right = layout.getRight();
        backgroundRect.bottom = layout.getBottom();
        // Colour positions are null, so the three resource colours are spaced evenly from the top
        // to the bottom of the view. CLAMP holds the end colours beyond that range.
        LinearGradient gradient = new LinearGradient(backgroundRect.left, backgroundRect.top, 0, backgroundRect.bottom, new int[]{getResources().getColor(R.color.color_start_pick), getResources().getColor(R.color.color_middle_pick), getResources().getColor(R.color.color_end_pick)}, null, Shader.TileMode.CLAMP);
        backgroundPaint.setShader(gradient);
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(backgroundRect, backgroundPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first, so getMeasuredWidth and getMeasuredHeight inside the helpers
        // return the default measurement.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY takes the spec size. AT_MOST takes the smaller of the spec size and the default
     * measured width. UNSPECIFIED matches neither case and yields 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY: {
                result = specSize;
            }
            break;
            case MeasureSpec.AT_MOST: {
                result = specSize;
                int neededWidth = getMeasuredWidth();
                result = Math.min(neededWidth, result);
            }
            break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                // Under AT_MOST the height is the default measured height divided by 2.5, capped
                // by the spec. For example, 1000 becomes 400.
                int neededHeight = (int) (getMeasuredHeight() / 2.5f);
                result = Math.min(neededHeight, result);
                break;
        }
        return result;
    }

    /**
     * Only stores the value. The view is not invalidated, so the chart changes on its next draw.
     */
    @Override
    public ChartFrameView setMaxPrice(double maxPrice) {
        this.maxPriceInput = maxPrice;
        return this;
    }

    @Override
    public ChartFrameView setPointCount(int pointCount) {
        this.pointCount = pointCount;
        return this;
    }


    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * 趋势曲线画笔
     */
    private Paint getTrendPaint() {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(1);
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * 趋势曲线区域填充画笔
     */
    private Paint getTrendAreaPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        LinearGradient gradient = new LinearGradient(0, layout.getPlotTop(), 0, layout.getPlotBottom(), new int[]{Color.parseColor("#be" + "ffffff"), Color.parseColor("#64" + "ffffff"), Color.parseColor("#00" + "ffffff")}, null, Shader.TileMode.REPEAT);
        paint.setDither(true);
        paint.setShader(gradient);
        return paint;
    }

    /**
     * 坐标轴画笔
     */
    private Paint getAxisPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setDither(true);
        return paint;
    }

    /**
     * 轴上的文字画笔
     */
    private Paint getTextPaint() {
        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);


        brush.setDither(true);
        brush.setAntiAlias(true);
        brush.setTextSize(36);
        brush.setColor(Color.WHITE);
        return brush;

    }

    /**
     * Plot width per point, used by ChartTouchHandler as the drag distance needed to move the
     * selection. For example, 750 / 6 = 125.
     */
    public float getElementWidth() {
        return layout.getPlotWidth() / pointCount;
    }

    public List<PriceTrendEntity.FlightBean> getListdata() {
        return flights;
    }

    /**
     * Keeps the given list itself and does not trigger a redraw. A null or empty list makes onDraw
     * paint only the background.
     */
    public void setListData(List<PriceTrendEntity.FlightBean> flights) {
        this.flights = flights;
    }

    /**
     * Builds a cubic spline for one coordinate, parametrised by point index. It solves the
     * tridiagonal system for the knot derivatives D with a forward sweep (gamma, delta) and then
     * back substitution. It reads index 1, so it needs at least two values. It returns one segment
     * per gap, one fewer than the number of values.
     */
    private List<CubicSegment> computeSplines(List<Float> xValues) {
        int nextLastValueIndex = xValues.size() - 1;
        float[] gamma = new float[nextLastValueIndex + 1];
        float[] delta = new float[nextLastValueIndex + 1];
        float[] D = new float[nextLastValueIndex + 1];
        int i;
        /*
         * We solve the equation [2 1 ] [D[0]] [3(x[1] - x[0]) ] |1 4 1 | |D[1]|
         * |3(x[2] - x[0]) | | 1 4 1 | | . | = | . | | ..... | | . | | 1 4 1| | . | |3(x[n]
         * - x[n-2])| [ 1 2] [D[n]] [3(x[n] - x[n-1])]
         * 
         * by using row operations to convert the matrix to upper triangular and
         * then back sustitution. The D[i] are the derivatives at the knots.
         */
        gamma[0] = 1.0f / 2.0f;
        // Forward elimination: gamma holds the reciprocal of each reduced diagonal, and delta
        // carries the right-hand side through the same row operations.
        for (i = 1; i < nextLastValueIndex; i++) {
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }
        // The last row has 2 on its diagonal, not 4, matching the end condition shown in the
        // matrix.
        gamma[nextLastValueIndex] = 1 / (2 - gamma[nextLastValueIndex - 1]);
        delta[0] = 3 * (xValues.get(1) - xValues.get(0)) * gamma[0];
        for (i = 1; i < nextLastValueIndex; i++) {
            delta[i] = (3 * (xValues.get(i + 1) - xValues.get(i - 1)) - delta[i - 1])
                    * gamma[i];
        }
        delta[nextLastValueIndex] = (3 * (xValues.get(nextLastValueIndex) - xValues.get(nextLastValueIndex - 1)) - delta[nextLastValueIndex - 1])
                * gamma[nextLastValueIndex];
        // Back substitution from the last knot down gives every derivative.
        D[nextLastValueIndex] = delta[nextLastValueIndex];
        for (i = nextLastValueIndex - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }
        /*
         * Values of the polynomials for each interval
         */
        List<CubicSegment> polynomialsList = new LinkedList<>();
        // The coefficients make each segment equal x[i] at u=0 and x[i+1] at u=1, with slopes D[i]
        // and D[i+1]. For evenly spaced 70, 220, 370 every D is 150, so segment 0 becomes 70 +
        // 150u with zero quadratic and cubic terms.
        for (i = 0; i < nextLastValueIndex; i++) {
            CubicSegment poly = new CubicSegment(xValues.get(i), D[i],
                    3 * (xValues.get(i + 1) - xValues.get(i)) - 2 * D[i] - D[i + 1],
                    2 * (xValues.get(i) - xValues.get(i + 1)) + D[i] + D[i + 1]);
            polynomialsList.add(poly);
        }
        return polynomialsList;
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            canvas.drawCircle(p.x, p.y, 5, circlePaint);
        }
    }

    /**
     * Builds one path: up from the plot's bottom-left corner to the first point, along the spline,
     * then down to the bottom-right corner. That path is stroked as the curve line and filled as
     * the shaded area.
     */
    private void drawCurve(Canvas canvas) {
        xValues.clear();
        yValues.clear();
        for (int i = 0; i < points.size(); i++) {
            xValues.add(points.get(i).x);
            yValues.add(points.get(i).y);
        }
        List<CubicSegment> xPolynomials = computeSplines(xValues);
        List<CubicSegment> yPolynomials = computeSplines(yValues);
        curvePath.moveTo(xPolynomials.get(0).evaluate(0), yPolynomials.get(0).evaluate(0));
        for (int i = 0; i < xPolynomials.size(); i++) {
            if (i == 0) {
                curvePath.moveTo(layout.getPlotLeft(), layout.getPlotBottom());
                curvePath.lineTo(layout.getPlotLeft(), yPolynomials.get(0).evaluate(0));
            }
            for (int j = 1; j <= INTERPOLATION_STEPS; j++) {
                // u starts at 1/8, not 0, because each segment's start equals the previous
                // segment's end, which is already on the path.
                float u = j / (float) INTERPOLATION_STEPS;
                curvePath.lineTo(xPolynomials.get(i).evaluate(u), yPolynomials.get(i).evaluate(u));
            }
        }
        curvePath.lineTo(layout.getPlotRight(), layout.getPlotBottom());//最后都加一个固定的结束点，
        canvas.drawPath(curvePath, trendPaint);
        // The fill paint is built here because its gradient spans plotTop to plotBottom, fading
        // the white from partly opaque to fully transparent. Filling closes the open path back to
        // its start.
        canvas.drawPath(curvePath, getTrendAreaPaint());
    }
}

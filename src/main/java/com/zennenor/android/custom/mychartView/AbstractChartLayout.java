/*
 * Stores four insets around a chart area and derives the outer and inner bounds from them. A
 * subclass supplies the origin (getLeft, getTop), the content size and the plot-area getters.
 * Right and bottom are the origin plus the content size, and each inner edge moves inward by its
 * inset. All insets start at zero. The view the layout measures is held so an anonymous subclass
 * can read its measured size.
 */
package com.zennenor.android.custom.mychartView;

public abstract class AbstractChartLayout implements ChartLayout {
    protected float topInset = 0;
    protected float leftInset = 0;
    protected float bottomInset = 0;
    protected float rightInset = 0;


    public AbstractChartLayout(ChartFrameView view) {
        this.view = view;
    }

    protected ChartFrameView view;

    public ChartFrameView getView() {
        return view;
    }

    public void setView(ChartFrameView view) {
        this.view = view;
    }

    @Override
    public float getTopInset() {
        return topInset;
    }

    @Override
    public void setTopInset(float topInset) {
        this.topInset = topInset;
    }

    @Override
    public float getLeftInset() {
        return leftInset;
    }

    @Override
    public void setLeftInset(float leftInset) {
        this.leftInset = leftInset;
    }

    @Override
    public float getBottomInset() {
        return bottomInset;
    }

    @Override
    public void setBottomInset(float bottomInset) {
        this.bottomInset = bottomInset;
    }

    @Override
    public float getRightInset() {
        return rightInset;
    }

    @Override
    public void setRightInset(float rightInset) {
        this.rightInset = rightInset;
    }

    public void setUniformInsets(float inset) {
        this.topInset = inset;
        this.leftInset = inset;
        this.bottomInset = inset;
        this.rightInset = inset;
    }

    /**
     * Sets the insets on the left/right and top/bottom respectively.
     *
     * @param verticalInset   inset on the top and bottom
     * @param horizontalInset inset on the left and right
     */
    public void setSymmetricInsets(float verticalInset, float horizontalInset) {
        this.topInset = verticalInset;
        this.leftInset = horizontalInset;
        this.bottomInset = verticalInset;
        this.rightInset = horizontalInset;
    }

    public void setInsets(float topInset, float leftInset, float bottomInset, float rightInset) {
        this.topInset = topInset;
        this.leftInset = leftInset;
        this.bottomInset = bottomInset;
        this.rightInset = rightInset;
    }

    @Override
    public float getRight() {
        // With left 0 and content width 1080, the right edge is 1080. getBottom works the same way
        // using the top and the content height.
        return getLeft() + getContentWidth();
    }

    @Override
    public float getBottom() {
        return getTop() + getContentHeight();
    }

    @Override
    public float getInnerLeft() {
        // Inner edges are the outer edges pulled inward by the matching inset. For example, left
        // 10 with left inset 20 gives an inner left of 30.
        return getLeft() + leftInset;
    }

    @Override
    public float getInnerRight() {
        return getRight() - rightInset;
    }

    @Override
    public float getInnerTop() {
        return getTop() + topInset;
    }

    @Override
    public float getInnerBottom() {
        return getBottom() - bottomInset;
    }

    @Override
    public float getInnerWidth() {
        // Insets are subtracted without any clamping, so the result goes negative when the two
        // insets sum to more than the content width. For example, 100 - 60 - 60 = -20.
        return getContentWidth() - leftInset - rightInset;
    }

    @Override
    public float getInnerHeight() {
        return getContentHeight() - topInset - bottomInset;
    }
}

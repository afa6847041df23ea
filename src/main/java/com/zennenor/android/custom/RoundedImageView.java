/*
 * ImageView that draws its image clipped to a circle.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class RoundedImageView extends ImageView {

    /**
     * Reused across draws and reset each time, so circles from earlier frames do not build up.
     */
    private Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips the image to the largest circle centred in the view.
        clipPath.reset();
        // For a 100 by 60 view the centre is (50, 30) and the radius is 30.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The clip has to be set before super draws the image, otherwise the corners would be
        // drawn.
        super.onDraw(canvas);
    }

}

/*
 * Vertical index strip that draws the LETTERS entries, two labels followed by A to Z, in equal
 * rows and maps touches to them. While a finger is down it reports each newly entered entry to the
 * listener, highlights the strip and shows the entry in an optional overlay TextView. Lifting or
 * cancelling clears the highlight and hides the overlay. touchedIndex holds the current entry, so
 * moves within one row are not reported again.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 城市列表右侧的字母索引条
 */
public class SideBar extends View {

    // Must match the keys of CityListAdapter's letter index.
    private static final String[] LETTERS = {"历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private TextView letterText;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no entry is touched; it is reset on up or cancel, so the next touch reports even
     * the same entry.
     */
    private int touchedIndex = -1;

    /**
     * Only this one-argument constructor exists, so the view is created in code and not inflated
     * from XML.
     */
    public SideBar(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.color_sidebar_text));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
    }

    public void setTextView(TextView textView) {
        this.letterText = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 28 entries gets an equal share of the height: 560 px gives 20 px rows.
        float rowHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Subtracting half of ascent plus descent centres each glyph vertically in its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * i + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y maps to an entry in proportion: with a 560 px height, y = 250 gives 250 / 560 * 28 =
        // 12.5, truncated to 12, which is K.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            // Colour 0 is fully transparent, so this removes the pressed highlight.
            setBackgroundColor(0);
            if (letterText != null) {
                letterText.setVisibility(View.INVISIBLE);
            }
        } else if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
            // Reports only when the finger enters another letter.
            touchedIndex = index;
            setBackgroundColor(getResources().getColor(R.color.color_sidebar_pressed));
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (letterText != null) {
                letterText.setText(LETTERS[index]);
                letterText.setVisibility(View.VISIBLE);
            }
        }
        // Always consumes the event, so the strip keeps getting moves after ACTION_DOWN.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

}

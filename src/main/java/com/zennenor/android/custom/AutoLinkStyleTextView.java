/*
 * TextView that turns keywords into coloured, non-underlined clickable spans. The keywords come
 * from the link_words attribute, split on commas when the view is inflated. applyLinkStyle must be
 * called after the text is set: it replaces the text with a spannable copy and enables link
 * movement so that taps reach the spans. A tap reports the keyword's position in that list to the
 * callback set with setOnClickCallBack.
 */
package com.zennenor.android.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 文本中的关键字（XML属性link_words，逗号分隔）显示为可点击链接
 */
public class AutoLinkStyleTextView extends TextView {

    /**
     * Stays empty when link_words is not set; applyLinkStyle then adds no spans but still sets a
     * spannable copy of the text.
     */
    private String[] linkWords = new String[0];
    private OnClickCallBack clickCallBack;

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoLinkStyleTextView);
        String words = array.getString(R.styleable.AutoLinkStyleTextView_link_words);
        array.recycle();
        if (!TextUtils.isEmpty(words)) {
            // split keeps surrounding spaces, so "a, b" gives " b" as the second word.
            linkWords = words.split(",");
        }
    }

    /**
     * Marks every occurrence of each keyword in the current text; a click reports the keyword's
     * index in link_words.
     */
    public void applyLinkStyle() {
        String text = getText().toString();
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < linkWords.length; i++) {
            // Copied into a final local so the anonymous span can capture it.
            final int position = i;
            int start = text.indexOf(linkWords[i]);
            while (start >= 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The callback is read at click time, so one set after applyLinkStyle
                        // still receives clicks.
                        if (clickCallBack != null) {
                            clickCallBack.onLinkClick(position);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link colour and drops the underline.
                        ds.setColor(getResources().getColor(R.color.color_link));
                        ds.setUnderlineText(false);
                    }
                }, start, start + linkWords[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Each search resumes just past the last match, so overlapping matches are
                // skipped: in "aaa" the word "aa" marks only 0 to 2, and the next search from 2
                // finds nothing.
                start = text.indexOf(linkWords[i], start + linkWords[i].length());
            }
        }
        setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public interface OnClickCallBack {
        void onLinkClick(int position);
    }

}

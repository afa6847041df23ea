/*
 * A clickable frame holding an inflated layout with an icon and a title, where clicks and the
 * enabled state are passed on to the inner container.
 */
package net.brinetia.fzair.util.checkbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * UI中一个按钮组件
 */
@SuppressLint("NewApi")
public class MenuItemView extends FrameLayout {

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The item layout is inflated into this frame, so the child lookups must follow the inflate;
     * the title text starts white.
     */
    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bottombar_item, this);
        container = (LinearLayout)findViewById(R.id.bottombar_layout);
        icon = (ImageView)findViewById(R.id.bottombar_item_icon);
        title = (TextView)findViewById(R.id.bottombar_item_title);
        title.setTextColor(getResources().getColor(R.color.white));
    }

    private LinearLayout container;

    private ImageView icon;

    private TextView title;

    public void setIcon(int resid) {
        // -1 hides the icon view; any other id sets the image but does not make a hidden icon
        // visible again.
        if (resid == -1) {
            icon.setVisibility(View.GONE);
        }
        else {
            icon.setImageResource(resid);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setTitle(int resid) {
        title.setText(resid);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /**
     * Clicks are handled by the inner container, so a listener set here fires for touches on the
     * container rather than on this frame.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // 点击事件交给container处理
        container.setOnClickListener(listener);
    }

    public View getIconView() {
        return icon;
    }

    /**
     * Disabling passes the state to the container, icon and title and dims the whole item to 30%
     * opacity; enabling restores full opacity.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        container.setEnabled(enabled);
        icon.setEnabled(enabled);
        title.setEnabled(enabled);
        if (enabled) {
            this.setAlpha(1.0f);
        }
        else {
            this.setAlpha(0.3f);
        }
    }

}

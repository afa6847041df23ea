/*
 * Colours the status bar through a small builder. with stores the activity and statusBarColor
 * stores the colour. init applies them only on API 21 or later and only when both are present.
 * titleBar takes a view but changes nothing. destroy drops the activity, after which init does
 * nothing.
 */
package statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏着色：with(activity).statusBarColor(color).titleBar(view).init()，页面销毁时 destroy()
 */
public class SystemBarTint {

    private Activity activity;
    private Integer color;

    private SystemBarTint(Activity activity) {
        this.activity = activity;
    }

    public static SystemBarTint with(Activity activity) {
        return new SystemBarTint(activity);
    }

    public SystemBarTint statusBarColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 标题栏紧贴状态栏下方，内容不进入状态栏区域，因此无需额外留白
     */
    public SystemBarTint titleBar(View view) {
        return this;
    }

    public void init() {
        if (activity != null && color != null && Build.VERSION.SDK_INT >= 21) {
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public void destroy() {
        activity = null;
    }
}

/*
 * Static helpers that start another activity from a given Activity. Each one sets
 * FLAG_ACTIVITY_CLEAR_TOP, so if the target already runs in the task, it is brought forward and
 * the activities above it are cleared. Two of the helpers can also finish the caller afterwards.
 */
package net.brinetia.fzair.util;

import android.app.Activity;
import android.content.Intent;

import com.zennenor.android.custom.MyWebView;

public class IntentUtils {

    public static void startActivityForResult(Activity mActivity, Class<?> clazz, int requestCode) {
        Intent intent = new Intent(mActivity, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity mActivity, Class<?> clazz, Boolean isFinish) {
        Intent intent = new Intent(mActivity, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        // isFinish is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (isFinish) {
            mActivity.finish();
        }
    }

    public static void openWebView(Activity mActivity, String url, String title, Boolean isFinish) {
        Intent intent = new Intent(mActivity, MyWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        if (isFinish) {
            mActivity.finish();
        }
    }

}

package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打客服热线
 */
public class PhoneCallHelper {

    private static final String HOTLINE = "YOUR_HOTLINE";

    /**
     * Opens the dialer with the hotline filled in; the user still taps to call.
     */
    public void call(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOTLINE)));
    }

    public void callPhone(Activity activity) {
        call(activity);
    }

}

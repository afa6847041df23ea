package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.brinetia.fzair.R;

/**
 * 拨打客服热线
 */
public class PhoneCallHelper {

    /**
     * Opens the dialer with the hotline filled in; the user still taps to call.
     */
    public void call(Activity activity) {
        String hotline = activity.getString(R.string.service_hotline);
        // ACTION_DIAL only fills in the number, so no call permission is required.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline)));
    }

    /**
     * Same as call.
     */
    public void callPhone(Activity activity) {
        call(activity);
    }

}

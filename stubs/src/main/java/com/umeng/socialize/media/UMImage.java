// Stand-in for Umeng share's UMImage: the picture (a drawable resource) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Holds nothing, unlike Umeng's UMImage, which keeps the image for the share.
     */
    public UMImage(Context context, int resId) {
    }
}

// Stand-in for the Google Mobile Ads SDK (play-services-ads): the real library is not served by
// Maven Central and its ad service cannot run here. Plain blank ads; only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Banner size in dp: the requested width and a standard 50 dp strip. */
public class AdSize {
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}

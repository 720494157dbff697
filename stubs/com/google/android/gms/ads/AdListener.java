// Stand-in for the Google Mobile Ads SDK (play-services-ads): the real library is not served by
// Maven Central and its ad service cannot run here. Plain blank ads; only the members the app calls.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }
}

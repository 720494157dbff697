// Stand-in for the Google Mobile Ads SDK (play-services-ads): the real library is not served by
// Maven Central and its ad service cannot run here. Plain blank ads; only the members the app calls.
package com.google.android.gms.ads;

/** A request for one ad; it carries nothing here. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

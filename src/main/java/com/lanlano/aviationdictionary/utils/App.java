/*
 * Holds the app's ad state for all activities: one interstitial ad and one banner AdView. onCreate
 * builds a single FullScreenContentCallback and starts the first interstitial load, and each
 * loaded interstitial gets that callback. Once an interstitial is shown, the reference is cleared
 * and the next one starts loading. Activities call loadBanner to place a new adaptive banner in
 * their FrameLayout and may register an OnFullScreenAdDismissedListener to hear when an
 * interstitial closes. A failed banner or interstitial load starts another load right away.
 */
package com.lanlano.aviationdictionary.utils;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lanlano.aviationdictionary.R;

public class App extends Application {

    /**
     * Null until a load succeeds, and set back to null as soon as an ad is shown or a load fails.
     */
    public InterstitialAd mInterstitialAd;

    public AdView mAdView;
    /**
     * Set true and false by the banner listener. While true, loadBanner reuses the last adRequest
     * instead of building a new one.
     */
    public boolean isBannerAdLoaded = false;
    public AdRequest adRequest;

    /**
     * Only one listener is held; setting another replaces it, and null means dismissals go
     * unreported.
     */
    public OnFullScreenAdDismissedListener fullScreenAdDismissedListener;
    public FullScreenContentCallback mFullScreenContentCallback;

    @Override
    public void onCreate() {
        super.onCreate();

        // Built before the first load because onAdLoaded attaches this same object to every
        // interstitial.
        mFullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                if (fullScreenAdDismissedListener != null) {
                    fullScreenAdDismissedListener.OnFullScreenAdDismissed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the reference as the ad appears means the same ad cannot be shown
                // twice, and the next one loads while this one is on screen.
                mInterstitialAd = null;
                loadInterstitialAd();
                Log.d("TAG", "The ad was shown.");
            }
        };

        loadInterstitialAd();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Each call creates a new AdView and replaces whatever the frame held, so mAdView always
     * refers to the latest banner.
     */
    public void loadBanner(AppCompatActivity activity, FrameLayout frameLayout) {

        mAdView = new AdView(App.this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        frameLayout.removeAllViews();
        frameLayout.addView(mAdView);

        final AdSize adSize = getAdSize(activity, frameLayout);
        mAdView.setAdSize(adSize);

        if (!isBannerAdLoaded) {
            adRequest = new AdRequest.Builder().build();
        }

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                isBannerAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                isBannerAdLoaded = false;
                Log.e("Ads", loadAdError.getMessage());
                // The retry reuses the same activity and frame; since isBannerAdLoaded is now
                // false, it also builds a fresh AdRequest.
                loadBanner(activity, frameLayout);
            }
        });
    }

    /**
     * Uses the frame's laid-out width; a frame still at width 0, not yet measured, falls back to
     * the full screen width.
     */
    private AdSize getAdSize(AppCompatActivity activity, FrameLayout frameLayout) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The division below by the display density gives the width in dp. Example: 1080 px at
        // density 2.75 gives 392 dp.
        float density = outMetrics.density;
        float adWidthPixels = frameLayout.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // The SDK picks the banner height for this dp width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitialAd() {
        // Each load builds its own AdRequest, separate from the banner's.
        InterstitialAd.load(App.this, getResources().getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("InterstitialAd", "onAdLoaded");

                // Attaching the shared callback here is what routes each ad's show and dismiss
                // events into the handlers set up in onCreate.
                mInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("InterstitialAd", loadAdError.getMessage());
                mInterstitialAd = null;

                // Retries straight from the failure callback, so loading continues until one
                // succeeds.
                loadInterstitialAd();
            }
        });
    }

    public void setFullScreenAdDismissedListener(OnFullScreenAdDismissedListener listener) {
        fullScreenAdDismissedListener = listener;
    }

    /**
     * Single-method callback an activity implements to react when an interstitial is dismissed.
     */
    public interface OnFullScreenAdDismissedListener {
        void OnFullScreenAdDismissed();
    }
}

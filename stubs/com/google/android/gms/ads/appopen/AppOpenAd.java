/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members that the app calls. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An app-open ad: a load answers with a loaded ad; a show reports shown, then dismissed. */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private FullScreenContentCallback callback;

    /** The load callback. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        // Answers at once and never fails, unlike the SDK's asynchronous load.
        loadCallback.onAdLoaded(new AppOpenAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}

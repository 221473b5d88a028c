/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members that the app calls. */
package com.google.android.gms.ads;

/** Reports a full-screen ad's show, failure to show and dismissal. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members that the app calls. */
package com.google.android.gms.ads;

/** A load error. */
public class LoadAdError extends AdError {
}

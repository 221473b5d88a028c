/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members that the app calls. */
package com.google.android.gms.ads;

/** An ad error. */
public class AdError {
}

/*
 * Application class that, on startup, runs app-wide initialization, sets a default font and shows
 * app-open ads. It listens to each activity's start to remember the current activity and to the
 * process lifecycle to learn when the whole app comes to the foreground. At that point the inner
 * AppOpenAdManager shows a cached ad if one is less than four hours old; otherwise it starts
 * loading one. Once an ad is dismissed or fails to show, the cache is cleared and a new load
 * begins. Callers can also request an ad directly with a callback that runs when the ad is
 * finished or missing.
 */
package izph.build.vpn.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class OpenAds extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager adManager;
    /**
     * The most recently started activity. It is not updated while an ad is showing, so the ad's
     * own screen is not recorded here.
     */
    private Activity currentActivity;

    public interface AdShownCallback {
        void onFinished();
    }

    /**
     * The callback runs at once when no fresh ad is cached, or after the ad closes or fails. It is
     * not called if an ad is already on screen.
     */
    public void showAdIfAvailable(Activity activity, AdShownCallback adShownCallback) {
        this.adManager.showAd(activity, adShownCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!this.adManager.isShowingAd) {
            this.currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appinit.AppInitializer.initialize(this);
        registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not
        // for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.adManager = new AppOpenAdManager();
        fonts.FontOverride.setDefaultFont(getApplicationContext(), "SERIF", "GoogleSans-Regular.ttf");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        this.adManager.showAdIfAvailable(this.currentActivity);
    }

    private class AppOpenAdManager {
        /**
         * Prevents a second load from starting while one is still pending.
         */
        private boolean isLoading = false;
        /**
         * Read by onActivityStarted to stop currentActivity from being replaced while an ad is
         * shown.
         */
        private boolean isShowingAd = false;
        private AppOpenAd loadedAd = null;
        /**
         * Time in milliseconds when loadedAd arrived, used for the freshness check.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private boolean isAdAvailable() {
            // An ad is usable only when it is loaded and fresh. One loaded 3 h 59 min ago passes;
            // at exactly 4 h (14,400,000 ms) it fails, because the test is strict.
            return this.loadedAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void loadAd(Context context) {
            // Does nothing if a load is in progress or a fresh ad is already cached.
            if (!this.isLoading && !isAdAvailable()) {
                this.isLoading = true;
                AppOpenAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is not retried here. The next showAd call with no ad
                        // available starts another one.
                        AppOpenAdManager.this.isLoading = false;
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        AppOpenAdManager.this.loadedAd = appOpenAd;
                        AppOpenAdManager.this.isLoading = false;
                        AppOpenAdManager.this.loadTime = new Date().getTime();
                    }
                });
            }
        }

        private void showAdIfAvailable(Activity activity) {
            showAd(activity, new AdShownCallback() {
                @Override
                public void onFinished() {
                }
            });
        }

        private void showAd(Activity activity, AdShownCallback onFinished) {
            // Returns without calling the callback, so a second caller is not notified.
            if (this.isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                // The caller proceeds right away, and a load starts so that a later request can
                // find an ad.
                onFinished.onFinished();
                loadAd(activity);
                return;
            }
            Log.d("AppOpenAdManager", "Will show ad.");
            // Dismissal and failure end the same way: the used ad is dropped, the showing flag is
            // reset, the caller is notified, and the next ad is preloaded.
            this.loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AppOpenAdManager.this.loadedAd = null;
                    AppOpenAdManager.this.isShowingAd = false;
                    onFinished.onFinished();
                    AppOpenAdManager.this.loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    AppOpenAdManager.this.loadedAd = null;
                    AppOpenAdManager.this.isShowingAd = false;
                    onFinished.onFinished();
                    AppOpenAdManager.this.loadAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Set before show so that the activity the ad opens is not stored as currentActivity.
            this.isShowingAd = true;
            this.loadedAd.show(activity);
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            return new Date().getTime() - this.loadTime < numHours * DateUtils.HOUR_IN_MILLIS;
        }
    }
}

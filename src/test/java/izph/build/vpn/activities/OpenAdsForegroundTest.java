package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** In a JVM of its own (surefire reuseForks=false): ProcessLifecycleOwner attaches to the first Application only. */
@RunWith(RobolectricTestRunner.class)
public class OpenAdsForegroundTest {
    @Test
    public void activityStartLoadsAdThroughProcessLifecycle() {
        // setupActivity starts and resumes the activity, which brings ProcessLifecycleOwner to the
        // foreground and so loads an ad.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((OpenAds) activity.getApplication()).showAdIfAvailable(activity, () -> { });
        assertEquals("an ad was loaded in the foreground", 1, ShadowLog.getLogsForTag("AppOpenAdManager").size());
    }
}

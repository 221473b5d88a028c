/*
 * Runs MainActivity through Robolectric's full lifecycle and checks that the app runs as OpenAds,
 * that the title is app_name, and that each button starts its own activity.
 */
package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import izph.vpn.gtm.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsLabelAndOpensLogsAndSpeedTest() {
        // Robolectric creates the manifest's application class, here OpenAds, and runs its
        // onCreate before any activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OpenAds);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        activity.findViewById(R.id.logs).performClick();
        // getNextStartedActivity removes the intent it returns, so after the second click only
        // that click's intent is read.
        assertEquals(MainLogger.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.speed_test).performClick();
        assertEquals(Speedtest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

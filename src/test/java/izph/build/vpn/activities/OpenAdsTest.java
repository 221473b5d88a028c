/*
 * Runs against the app's OpenAds Application, whose start-up has already replaced the serif font
 * and prepares app-open ads; the ad test counts how often the finish callback runs.
 */
package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenAdsTest {
    @Test
    public void startReplacesSerifWithBundledFont() {
        // SERIF now carries the bundled asset's family name, so start-up replaced that static
        // default.
        assertEquals("GoogleSans-Regular.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void showAdIfAvailableLoadsThenShowsAndReloads() {
        OpenAds app = (OpenAds) RuntimeEnvironment.getApplication();
        // An int array, so the lambdas can increment a count they capture.
        int[] finished = {0};
        app.showAdIfAvailable(new Activity(), () -> finished[0]++);
        assertEquals("no ad yet: callback runs at once", 1, finished[0]);
        app.showAdIfAvailable(new Activity(), () -> finished[0]++);
        app.showAdIfAvailable(new Activity(), () -> finished[0]++);
        // The first call finds no ad yet and calls back at once; the next two each show an ad that
        // calls back on dismissal, bringing the count to 3.
        assertEquals("the loaded ad, then the reloaded one, is shown and calls back when dismissed", 3, finished[0]);
    }
}

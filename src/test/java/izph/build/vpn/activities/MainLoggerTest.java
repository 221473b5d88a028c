/*
 * Checks the log viewer as a user reaches it: LogStore is seeded with two lines, the launcher's
 * logs button supplies the intent, and MainLogger is created and made visible so its RecyclerView
 * lays out rows. The tests then cover tapping a row and the copy, share, clear and up menu items.
 */
package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import izph.vpn.gtm.R;
import logging.LogStore;

@RunWith(RobolectricTestRunner.class)
public class MainLoggerTest {
    private MainLogger logger;
    private RecyclerView list;

    // Activities are created, not started: a started one would leave the process-wide ProcessLifecycleOwner
    // started for the next test's OpenAds.
    @Before
    public void openLogsFromLauncher() {
        // LogStore is static and outlives each test, so it is emptied before seeding, or lines
        // from earlier tests would remain.
        LogStore.lines.clear();
        LogStore.add("first");
        LogStore.add("second");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        launcher.findViewById(R.id.logs).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // visible() attaches the window so the RecyclerView lays out its rows, which getChildCount
        // and getChildAt need.
        logger = Robolectric.buildActivity(MainLogger.class, intent).create().visible().get();
        list = logger.findViewById(R.id.recyclerLog);
    }

    private String clipboard() {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE; the text comes from the first
        // item of the primary clip.
        return ((ClipboardManager) logger.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listShowsLinesAndTapCopiesOne() {
        assertEquals(2, list.getChildCount());
        assertEquals("first", ((TextView) list.getChildAt(0)).getText().toString());
        // Tapping the second row puts just its own text, "second", on the clipboard.
        list.getChildAt(1).performClick();
        assertEquals("second", clipboard());
    }

    @Test
    public void copyAndShareCarryAllLines() {
        ShadowActivity shadow = shadowOf(logger);
        shadow.clickMenuItem(R.id.CopyLogs);
        // Both lines, joined with a newline as LogStore.getLogText joins them.
        assertEquals("first\nsecond", clipboard());
        shadow.clickMenuItem(R.id.Share_Logs);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("first\nsecond", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearEmptiesListAndStore() {
        shadowOf(logger).clickMenuItem(R.id.miLimparLogs);
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing also empties the static store, so getLogText is now empty.
        assertEquals("", LogStore.getLogText());
    }

    @Test
    public void upFinishes() {
        // android.R.id.home is the action bar's up item.
        shadowOf(logger).clickMenuItem(android.R.id.home);
        assertTrue(logger.isFinishing());
    }
}

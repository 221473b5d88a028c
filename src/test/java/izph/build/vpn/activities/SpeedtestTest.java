/*
 * Opens Speedtest from the launcher's button and walks through its WebView: the start URL and
 * JavaScript setting, the progress bar hidden once the page finishes, links kept inside the
 * WebView, and back stepping through page history before finishing the activity.
 */
package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import izph.vpn.gtm.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestTest {
    /** Back pressed and released, handed to the activity as its window hands unconsumed keys. */
    private static void back(Speedtest activity) {
        // One DispatcherState shared by the down and up events lets the pair be tracked as a
        // single back press, as a window would deliver it.
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
    }

    @Test
    public void loadsPageHidesProgressKeepsLinksAndGoesBack() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        launcher.findViewById(R.id.speed_test).performClick();
        Speedtest activity = Robolectric.buildActivity(Speedtest.class, shadowOf(launcher).getNextStartedActivity()).create().get();
        WebView webView = activity.findViewById(R.id.webview01);
        ShadowWebView page = shadowOf(webView);
        // The start URL has no scheme and reaches loadUrl as written.
        assertEquals("speedtest.example", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View progress = activity.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        WebViewClient client = page.getWebViewClient();
        // Calling the client directly plays the engine's page-finished event, which hides the
        // progress bar.
        client.onPageFinished(webView, "speedtest.example");
        assertEquals(View.GONE, progress.getVisibility());

        // true means the app handled the link itself by loading it in the same WebView rather than
        // passing it to another app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://speedtest.example/result"));
        assertEquals("https://speedtest.example/result", page.getLastLoadedUrl());
        page.pushEntryToHistory("speedtest.example"); // the engine records what was loaded
        page.pushEntryToHistory("https://speedtest.example/result");
        // With two pages in history, back goes back once in the WebView and leaves the activity
        // open.
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // On the second press the WebView does not consume back, so the activity finishes.
        back(activity);
        assertTrue(activity.isFinishing());
    }
}

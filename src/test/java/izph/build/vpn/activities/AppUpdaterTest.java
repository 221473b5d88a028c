/*
 * Drives AppUpdater end to end under Robolectric. A loopback HTTP server hands it a version JSON,
 * the test reads the dialog that results, clicks its buttons and sets DownloadManager outcomes to
 * cover the download, install, failure and browser paths. The main looper is idled after each
 * step, so every assertion sees settled state. versionCode 2 brings up a dialog and 1 does not.
 */
package izph.build.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    // FileProvider keeps its roots for the JVM's life, so every test shares one external storage directory.
    private static final File STORAGE = new File("target/external-storage").getAbsoluteFile();
    private static final String LINK = "https://example.org/app.apk";
    private Activity activity;
    private File apk;

    @Before
    public void setUp() {
        // Runs AsyncTask background work on the calling thread, so work started by AppUpdater
        // completes before its constructor returns and the server is stopped.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath()); // Downloads under it, as on a device
        // The file AppUpdater downloads to; deleting it first keeps a file left by an earlier test
        // from sending this test down the already-downloaded path.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GTM VPN_v2.apk");
        apk.delete();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** Serves body as the version JSON on a free loopback port, runs the check and returns the dialog shown, if any. */
    private AlertDialog check(String body) throws Exception {
        // Port 0 lets the system choose a free port; the second 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length sent is body.length(), a count of chars; every body here is ASCII, so it
            // equals the number of bytes written.
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        new AppUpdater(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
        // The fetch has already run inline, so the server can stop at once; idling the main looper
        // then delivers the result to the UI, where the dialog is shown.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog was shown, which the no-update test relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds the version JSON; %1$d reuses versionCode, so version(2, true, LINK) gives the
     * message "v2 is out", force true and versionCode 2.
     */
    private static String version(int versionCode, boolean force, String link) {
        return String.format("{\"title\":\"New version\",\"message\":\"v%d is out\",\"link\":\"%s\",\"force\":%b,"
                + "\"versionCode\":%1$d}", versionCode, link, force);
    }

    /**
     * Idles the main looper after the click, so the click handler and anything it posts have run
     * before the next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the install intent: a content URI under the izph.vpn.gtm.provider authority with the
     * space in the file name encoded as %20, the APK MIME type, a read grant for the receiving
     * app, and the activity finishing once it has handed off.
     */
    private void assertInstalls() {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://izph.vpn.gtm.provider/downloads/GTM%20VPN_v2.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionShowsCancellableDialog() throws Exception {
        AlertDialog dialog = check(version(2, false, LINK));
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("v2 is out", shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        AlertDialog dialog = check(version(2, true, LINK));
        assertTrue(dialog.isShowing());
        // With force set, the negative button is hidden, and because the dialog is not cancelable,
        // back cannot close it either.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameVersionOrNonJsonShowsNoDialog() throws Exception {
        assertNull(check(version(1, false, LINK)));
        // A body that does not parse as JSON also yields no dialog, and no exception reaches the
        // test.
        assertNull(check("<html>not found</html>"));
    }

    @Test
    public void updateDownloadsThenInstallsThroughFileProvider() throws Exception {
        click(check(version(2, false, LINK)), AlertDialog.BUTTON_POSITIVE);
        // Accepting the update shows a ProgressDialog while the download runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(Uri.parse(LINK), shadowOf(request).getUri());
        // The destination is a file URI for the same path apk points to, the file the completion
        // step then installs.
        assertEquals(Uri.parse("file://" + apk.getPath()), shadowOf(request).getDestination());
        // No install starts until the download-complete broadcast arrives.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the download service finishes the file and reports where it is
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The content resolver answers any query with this one-row cursor, whose _data column
        // holds apk's path.
        RoboCursor file = new RoboCursor();
        file.setColumnNames(List.of("_data"));
        file.setResults(new Object[][] {{apk.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(file);
        // The broadcast carries no download id extra; idling the looper lets AppUpdater's
        // completion handling run.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalls();
        // The progress dialog is closed once the install has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadClosesProgressWithoutInstalling() throws Exception {
        click(check(version(2, false, LINK)), AlertDialog.BUTTON_POSITIVE);
        // With the request marked failed, the same broadcast closes the progress dialog and starts
        // no install.
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0))
                .setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void apkAlreadyDownloadedInstallsAtOnce() throws Exception {
        // A file already at the target path skips DownloadManager altogether: no request is made
        // and the install starts at once.
        assertTrue(apk.createNewFile());
        click(check(version(2, false, LINK)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertInstalls();
    }

    @Test
    public void linkRefusedByDownloadManagerOpensBrowser() throws Exception {
        // DownloadManager.Request accepts only http and https URIs, so a market link is opened
        // with a view intent instead.
        click(check(version(2, false, "market://details?id=izph.vpn.gtm")), AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("market://details?id=izph.vpn.gtm", browser.getDataString());
    }
}

/*
 * Checks a remote JSON document for a newer version code and, when one is found, offers to
 * download and install the new APK. Constructing the object is enough to start the flow:
 * fetchUpdateInfo calls httpGet on a background thread, then parseUpdateInfo compares the remote
 * code with the installed one and calls showUpdateDialog. The Update button calls downloadApk,
 * which either installs an already downloaded file or queues a DownloadManager job and registers
 * downloadReceiver. The receiver finds the local path with getFilePath and calls installApk.
 * apkLink and latestVersionCode are written by parseUpdateInfo and read by the Update button,
 * while downloadId links the queued job to the receiver.
 */
package izph.build.vpn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import izph.vpn.gtm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

    private Activity activity;
    private String apkLink = null;
    private int latestVersionCode = 0;
    /**
     * Registered only in downloadApk, after a download is queued.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself before any other step, so one registration handles a single
            // completion broadcast.
            activity.unregisterReceiver(this);
            // DownloadManager returns null here when the download does not exist or did not
            // succeed.
            Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
            // A null path, from either a failed download or an empty lookup, skips the install and
            // only dismisses the progress dialog.
            String filePath = fileUri == null ? null : getFilePath(fileUri);
            if (filePath != null) {
                installApk(filePath);
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Id returned by enqueue and read back in downloadReceiver to find the finished file.
     */
    private long downloadId;
    private String downloadDir;
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private String versionUrl;
    ProgressDialog progressDialog;

    public AppUpdater(Activity activity, String url) {
        this.versionUrl = url;
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Ends with a slash so a file name can be appended directly, giving a path of the form
        // downloads folder plus "/" plus name.
        this.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        // Runs the network check at once, so the dialog may appear any time after construction.
        fetchUpdateInfo();
    }
    private void fetchUpdateInfo() {

        // Network I/O runs off the main thread, and onPostExecute returns to the UI thread where
        // dialogs can be shown. The thread pool executor stops the request from waiting behind
        // other AsyncTasks on the serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return httpGet(versionUrl);
                } catch (Exception e) {
                    // Any failure yields null, which onPostExecute ignores, so no dialog appears.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    parseUpdateInfo(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void downloadApk(String url, String fileName) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("downloading ...");
        // The dialog cannot be cancelled, so it stays up until installApk or downloadReceiver
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            if (!new File(downloadDir).exists()) {
                new File(downloadDir).mkdir();
            }
            File outputFile = new File(downloadDir + fileName);
            // A file already saved under this version's name is installed directly instead of
            // being downloaded again.
            if (!outputFile.exists()) {
                String destination = "file://" + downloadDir + fileName;
                Uri uri = Uri.parse(url);

                request = new DownloadManager.Request(uri);
                request.setDestinationUri(Uri.parse(destination));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadId = downloadManager.enqueue(request);
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                activity.registerReceiver(downloadReceiver, filter);
            } else {
                installApk(outputFile.toString());
            }
        } catch (Exception e) {
            // If any step throws, the link is handed to another app through ACTION_VIEW instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Returns the body decoded as UTF-8 on HTTP 200, an empty string for any other status, and
     * null on an exception. An empty string then fails JSON parsing in parseUpdateInfo, so no
     * dialog is shown.
     */
    private String httpGet(String urlString) {

        String result = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = con.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                input.close();
                result = baos.toString("UTF-8");
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (con != null) con.disconnect();
        }
        return result;
    }
    /**
     * Reads the DATA column of the first row for the URI and returns null if the query gives no
     * cursor or no rows.
     */
    private String getFilePath(Uri uri) {

        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        String file_path = null;
        if (cursor.moveToFirst()) {

            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            file_path = cursor.getString(columnIndex);
        }
        cursor.close();
        return file_path;
    }
    /**
     * All five keys are required. If any is missing or has the wrong type, getString, getBoolean
     * or getInt throws JSONException, which is swallowed, so no dialog is shown.
     */
    private void parseUpdateInfo(String response) {

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                String title = json.getString("title");
                String message = json.getString("message");
                apkLink = json.getString("link");
                boolean forceUpdate = json.getBoolean("force");
                latestVersionCode = json.getInt("versionCode");
                PackageManager manager = activity.getPackageManager();
                // Stays 0 if the package lookup fails, so then any positive remote version code
                // triggers the dialog.
                int buildVersionCode = 0;
                try {
                    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                    buildVersionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The comparison is strict: installed 41 and remote 42 shows the dialog, while 42
                // against 42 does not.
                if (latestVersionCode > buildVersionCode) {

                    showUpdateDialog(title, message, forceUpdate);
                }
            }
        } catch (JSONException e) {

        }
    }

    private void showUpdateDialog(String title, String message, boolean isForceUpdate) {

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A forced update cannot be dismissed by back or an outside tap, and the Cancel button
        // below is also left out, so Update is the only choice.
        dialog.setCancelable(!isForceUpdate);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.erdevs_shape);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The version code is part of the file name, so a file is reused only for that
                // exact version, for example "<app name>_v42.apk".
                downloadApk(apkLink, activity.getString(R.string.app_name) + "_v" + latestVersionCode + ".apk");
            }
        });
        if (!isForceUpdate) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
    private void installApk(String filePath) {
        if(progressDialog!=null)progressDialog.dismiss();
        File file = new File(filePath);

        Uri fileUri = Uri.fromFile(file);
        // file:// URIs cannot be shared with other apps from Android 7.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider registered for this app; otherwise
            // getUriForFile throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        }
        Intent install = new Intent(Intent.ACTION_VIEW, fileUri);
        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // Sets the APK MIME type so the package installer can handle the intent. It also replaces
        // the data URI given to the constructor.
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Lets the installer read the content URI returned by FileProvider.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
        // The calling activity is closed once the installer has been launched.
        activity.finish();
    }
}

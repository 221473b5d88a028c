/*
 * Shows a web page in a WebView with JavaScript enabled. Links are kept inside the view, the
 * progress bar is hidden once a page finishes, and the Back key steps through the WebView history
 * before leaving the screen.
 */
package izph.build.vpn.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import izph.vpn.gtm.R;

public class Speedtest extends AppCompatActivity {
    private ProgressBar progressBar;
    private WebView webView;

    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Only hides the bar. onPageStarted does not show it again, so it stays hidden after
            // the first page finishes loading.
            Speedtest.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loads every clicked link in this same WebView, and returning true stops the default
            // handling.
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        this.webView = findViewById(R.id.webview01);
        this.progressBar = findViewById(R.id.progressBar1);
        this.webView.setWebViewClient(new ProgressWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("speedtest.example");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps back through the page history while there is any. Other keys, or Back with no
        // history left, get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        this.webView.goBack();
        return true;
    }
}

/*
 * Shows one server page inside a WebView, titled and addressed by the TITLE and PAGE intent
 * extras, and ties ad loading to page loads. onCreate configures the WebView and loads
 * AppConfig.SERVER_URL followed by PAGE. It then installs clients that show the progress bar while
 * a page loads and call loadAd when a page finishes or fails. loadAd reads and resets the shared
 * AppConfig.INTERSTITIAL_POSITION counter.
 */
package com.jaldafen.stockmarketpro;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldafen.stockmarketpro.ads.UnityRewardedAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewActivity extends AppCompatActivity {
    WebView                webView;
    String                 TITLE, PAGE;
    ProgressBar            progressBar;
    private DatabaseHandler  databaseHandler;
    private RelativeLayout   bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If reading the extras or setting the title throws, the screen is closed through
        // onBackPressed, though the rest of onCreate still runs.
        try {
            TITLE = getIntent().getStringExtra("TITLE");
            PAGE  = getIntent().getStringExtra("PAGE");
            getSupportActionBar().setTitle(TITLE);
        } catch (Exception e) {
            onBackPressed();
        }

        databaseHandler = new DatabaseHandler(this);

        bannerAdView = findViewById(R.id.bannerAdView);
        bannerAdView.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBarView);
        progressBar.setVisibility(View.GONE);

        webView = findViewById(R.id.webViewView);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.clearCache(true);

        // These settings are applied by reflection, so a setter absent from the running platform
        // throws NoSuchMethodException; it is caught and ignored, and the setters after it are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Method method1 = WebSettings.class.getMethod("setDomStorageEnabled", boolean.class);
                method1.invoke(webView.getSettings(), true);

                Method method2 = WebSettings.class.getMethod("setDatabaseEnabled", boolean.class);
                method2.invoke(webView.getSettings(), true);

                Method method3 = WebSettings.class.getMethod("setDatabasePath", String.class);
                method3.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/databases/");

                Method method4 = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
                // The limit is 1024 * 1024 * 8 bytes, which is 8 MiB.
                method4.invoke(webView.getSettings(), 1024 * 1024 * 8);

                Method method5 = WebSettings.class.getMethod("setAppCachePath", String.class);
                method5.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/cache/");

                Method method6 = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
                method6.invoke(webView.getSettings(), true);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) { }
        }

        // The address is AppConfig.SERVER_URL followed directly by PAGE, with no separator added.
        webView.loadUrl(AppConfig.SERVER_URL + PAGE);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                loadAd();
            }

            // Uses the older four-argument error callback; the bar is hidden and loadAd runs, the
            // same as for a finished page.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                loadAd();
            }

            // Returning true tells the WebView the app handles the navigation, and nothing is
            // loaded, so links tapped inside the page do not navigate.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // The bar follows the 0 to 100 progress value reported by the WebView.
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadAd() {
        // Position 0 triggers a load, and 3 or above resets the counter to 0 without loading;
        // values 1 and 2 leave it unchanged.
        if (AppConfig.INTERSTITIAL_POSITION == 0) {
            UnityRewardedAd.load(this);
        }
        else if (AppConfig.INTERSTITIAL_POSITION >= 3){
            AppConfig.INTERSTITIAL_POSITION = 0;
        }
    }
}

/*
 * Shows the online service, a scanned QR address or the extracted offline content in a WebView,
 * chosen from the launching intent's extras. File access is off by default and is turned on only
 * for the offline case, which loads BASLAT.html from the folder HomeActivity extracts into the
 * app's files directory. Navigating to any URL containing mobile_exit closes the activity, and
 * Back walks the WebView history before leaving.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.ServiceAddresses;

public class WebviewActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Starts as the online address, is replaced by qr_url when one is given, and is overwritten by
     * each navigation the client intercepts.
     */
    String lastUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.activity_main_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                lastUrl = request.getUrl().toString();
                // Returning true after finish() stops the WebView from loading the exit link;
                // false lets it load any other link itself.
                if(lastUrl.contains("mobile_exit")){
                    finish();
                    return true;
                }
                else{
                    return false;
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        setLocalFileAccess(webSettings, false);
        lastUrl = ServiceAddresses.online_service_url;
        Bundle extras = getIntent().getExtras();
        // is_offline takes precedence over qr_url, and an absent or empty qr_url keeps the online
        // address.
        if(extras != null){
            if(extras.getBoolean("is_offline", false)){
                setLocalFileAccess(webSettings, true);
                loadLocalFile();
                return;
            }
            else if (!extras.getString("qr_url","").equals("")){
                lastUrl = extras.getString("qr_url", "");
            }
        }
        loadWeb();
    }

    /**
     * Switches all three file-access settings together; the two file-URL settings exist only from
     * API 16, hence the version check.
     */
    private void setLocalFileAccess(WebSettings webSettings, boolean allowed) {
        webSettings.setAllowFileAccess(allowed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(allowed);
            webSettings.setAllowUniversalAccessFromFileURLs(allowed);
        }
    }

    private void loadLocalFile() {
        // Here file_name names a folder inside the extracted content, without the extension used
        // for the downloaded archive.
        String path = getFilesDir().getAbsolutePath() +  "/atacocuk_offline/" + ServiceAddresses.file_name;
        String finalUrl = "file://" + path+"/BASLAT.html";

        webView.loadUrl(finalUrl);
    }

    private void loadWeb() {
        webView.loadUrl(lastUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }  else {
            super.onBackPressed();
        }

    }

}

/*
 * Shows a static about page, with mission and vision text and a banner image, in a WebView, and a
 * progress bar while a page loads. onCreate builds the HTML and loads it, then loadWeb applies the
 * WebView settings and installs a client that toggles the progress bar. onStart calls loadWeb
 * again each time the activity becomes visible. Back presses step through the WebView history
 * before leaving the screen.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;

public class AboutActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    String lastUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);


        String html ="<head> <meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'/> <style>body{font-family: 'Avenir'; font-size: 17px;}</style> </head>" +
                "<img style='display:block; width:100%;' src='file:///android_res/drawable/atayayincilik.png'/> " +
                "Misyonumuz <br><br>Ata Yayıncılık olarak; " +
                "<ul> " +
                "<li>Örgün eğitim-öğretim kapsamında, yurt genelinde sunulan hizmetlere en üst düzeyde katkı sağlamak ve eğitimde verimliliği arttırmak</li>" +
                "<li>Öğrencilerin; öğretim programlarının amaç ve kazanımlarına erişmelerini sağlayacak, kalıcı şekilde öğrenmelerine destek verecek eğitim-öğretim materyalleri hazırlamak</li>" +
                "<li>Veli ve öğretmenlerin, çocukların öğrenmelerine rehberlik edebilmelerini sağlayacak eğitim-öğretim materyalleri hazırlamak</li>" +
                "<li>Geleceğin vatandaşı, anne-babası ve yöneticisi olacak çocukların eğitiminde üzerimize düşen sorumluluğu yerine getirmek kurumumuzun temel işlevidir</li>" +
                "</ul> " +
                "Vizyonumuz <br><br>Ulu Önder Atatürk'ün gösterdiği 'Ülkemizi Çağdaş Uygarlık Düzeyinin Üzerine Çıkarma' hedefinin gerçekleştirilmesi sürecine katılan tüm eğitim kurumları arasında " +
                "<ul> " +
                "<li>Taşıdığı sorumluluk</li>" +
                "<li>Ürettikleri</li>" +
                "<li>Öğrencilere, öğretmenlere ve velilere sunduğu hizmetler</li>" +
                "<li>Eğitime olan duyarlılığı ile ideal ve ekol olmak kurumumuzun vizyonudur.</li>" +
                "</ul>";

        webView = findViewById(R.id.activity_main_webview_about);
        progressBar = findViewById(R.id.progress_about);

        // Relative references in the HTML resolve against the app's assets folder; the last
        // argument is the history URL.
        webView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","utf-8","");

        loadWeb();

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadWeb();
    }

    /**
     * Applies the settings and a new client on every call. Because it runs from both onCreate and
     * onStart, the first launch repeats the same setup twice.
     */
    private void loadWeb(){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);




        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start and hidden at each finish, so the bar tracks only the
                // current load.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps link navigation inside this WebView instead of handing the
                // URL to another app.
                return false;
            }

        });

    }
    @Override
    public void onBackPressed() {
        // Back first returns to earlier pages opened from links, and the default behaviour closes
        // the activity only when no history is left.
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }
}

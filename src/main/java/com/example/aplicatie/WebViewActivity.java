/*
 * Shows the company site inside a full-screen WebView. The back key walks the page history first
 * and leaves the screen only when there is no earlier page.
 */
package com.example.aplicatie;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Site-ul companiei, deschis din logo-ul de pe splash (aceeași adresă ca în ContactActivity). */
public class WebViewActivity extends AppCompatActivity {

    static final String COMPANY_SITE = "https://www.company.example";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(COMPANY_SITE);
    }

    @Override
    public void onBackPressed() {
        // Going back inside the WebView while history exists means one back press undoes one
        // navigation.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}

package com.ixnera.weatherdaily;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of an ad or column item, the "contenturl" extra, under a title bar whose back
 * button closes the screen.
 */
public class ADContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adcontent);
        WebView webView = findViewById(R.id.adcontent_webview);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("contenturl"));
    }
}

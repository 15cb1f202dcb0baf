/*
 * Shows a WebView as the whole content view, with JavaScript enabled, and loads the address passed
 * in the "url" intent extra.
 */
package com.zendetro.zonghezhifa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//主页面：在 WebView 中打开传入的 url
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        //页面内的链接留在 WebView 中打开
        webView.setWebViewClient(new WebViewClient());
        // If the intent has no "url" extra, getStringExtra returns null and that null is passed to
        // loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

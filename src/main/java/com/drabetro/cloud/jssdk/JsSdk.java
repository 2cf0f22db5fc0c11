package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The bridge that scripts of a detail page reach as window.jssdk.
 */
public class JsSdk {

    public JsSdk(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "jssdk");
    }
}

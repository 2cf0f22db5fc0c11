package com.drabetro.cloud.webview;

import android.content.Context;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabetro.cloud.jssdk.JsSdk;

/**
 * The client of a detail page's WebView, with the page's script bridge and loading bar.
 */
public class BaseWebViewClient extends WebViewClient {
    protected final Context context;
    protected final JsSdk jsSdk;
    protected final ProgressBar progressBar;

    public BaseWebViewClient(Context context, JsSdk jsSdk, ProgressBar progressBar) {
        this.context = context;
        this.jsSdk = jsSdk;
        this.progressBar = progressBar;
    }
}

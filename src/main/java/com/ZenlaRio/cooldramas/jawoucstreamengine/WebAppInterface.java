package com.ZenlaRio.cooldramas.jawoucstreamengine;

import android.content.Context;
import android.webkit.WebView;

// The "android" object that the player's pages see
public class WebAppInterface {

    private final Context mContext;
    private final WebView mWebView;

    public WebAppInterface(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }
}

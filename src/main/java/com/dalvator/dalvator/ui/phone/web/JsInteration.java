/*
 * Holds a Context and WebView for a bridge object whose two @JavascriptInterface methods page
 * scripts can call once the object is added to a WebView.
 */
package com.dalvator.dalvator.ui.phone.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JsInteration {
    private Context mContext;
    private WebView mWebView;

    public JsInteration(Context c, WebView wv) {
        mContext = c;
        mWebView = wv;
    }

    @JavascriptInterface
    public void shareWX(String url) {
    }

    @JavascriptInterface
    public void promoteApp(String title, String message, String url) {
    }
}

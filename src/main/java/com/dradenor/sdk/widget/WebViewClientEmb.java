package com.dradenor.sdk.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that runs a given script in the page once the page has loaded, such as the
 * call that hands the page its data.
 */
public class WebViewClientEmb extends WebViewClient {

    private String script;

    public void setData(WebView webView, String script) {
        this.script = script;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (script != null) {
            view.loadUrl("javascript:" + script);
        }
    }
}

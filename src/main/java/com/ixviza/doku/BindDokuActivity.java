/*
 * Shows a web page inside the ProgressWebView, under a toolbar titled from text_bind_doku_wallet
 * whose back arrow simply finishes the activity. onCreate builds the toolbar, then setupData reads
 * the target URL, the request method and an optional POST body from the launching Intent's extras.
 * setupLayout then finds the WebView and hands off to showWebView, which turns on DOM storage,
 * JavaScript, file access and the app cache before loading the page. The method extra decides
 * between a GET load and a POST of the body, and any exception while configuring or loading is
 * only printed.
 */
package com.ixviza.doku;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;

import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.widget.ProgressWebView;
import com.ixviza.fish.R;

import org.apache.http.util.EncodingUtils;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BindDokuActivity extends AppCompatActivity {
    private ProgressWebView webView;

    private String url;
    private String post_data;
    // Read from the "method_type" extra; only METHOD_POST selects postUrl, and any other value,
    // including a missing extra (defaulting to 1, which is METHOD_GET), loads by GET.
    private int method_type;

    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_doku);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_bind_doku_wallet);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // setupData must run before setupLayout, because showWebView, reached through setupLayout,
        // reads url, method_type and post_data.
        setupData();
        setupLayout();
    }

    private void setupData() {
        url = getIntent().getStringExtra("web_url");
        method_type = getIntent().getIntExtra("method_type", 1);
        post_data = getIntent().getStringExtra("post_data");

        LogUtil.e("url: " + url);
        LogUtil.e("method_type: " + method_type);
        LogUtil.e("post_data: " + post_data);
    }

    private void setupLayout() {
        webView = findViewById(R.id.webview);
        showWebView();
    }

    private void showWebView() {
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            LogUtil.e("recharge url: " + url);

            if(METHOD_POST == method_type) {
                // Sends post_data as the POST body to url; the bytes come from
                // EncodingUtils.getBytes using the charset name given here.
                webView.postUrl(url, EncodingUtils.getBytes(post_data, "BASE64"));
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

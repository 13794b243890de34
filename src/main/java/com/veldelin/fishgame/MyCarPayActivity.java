/*
 * Every exit goes through setAnswer before the page closes, whether it comes from a trapped page
 * address, a missing URL, the back key or any other call to finish. The order id, product, amount
 * and service id in the intent are only logged; the page needs nothing but the trade URL. Callers
 * must match on RESULT_MYCARD rather than on RESULT_OK.
 */
package com.veldelin.fishgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradenor.sdk.utils.LogUtil;

/**
 * MyCard 支付页：在 WebView 中打开 mycardTradeUrl，拦截 http://success / http://fail 跳转，
 * 以结果码 1113 返回（extras: mycarType = success|fail，msg = msg= 之后的原始文本，仍为 URL 编码）
 */
public class MyCarPayActivity extends Activity {

    public static final int RESULT_MYCARD = 1113;

    private WebView mWebView;
    /**
     * This flag is set once the first result is written, and it is what lets finish add its cancel
     * fallback without replacing a success or fail.
     */
    private boolean mAnswered;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String tradeUrl = intent.getStringExtra("mycardTradeUrl");
        LogUtil.e("MyCarPayActivity sdkOrderId: " + intent.getStringExtra("sdkOrderId")
                + ", productId: " + intent.getStringExtra("productId")
                + ", amount: " + (intent.getExtras() == null ? null : intent.getExtras().get("amount"))
                + ", mycardServiceId: " + intent.getStringExtra("mycardServiceId")
                + ", tradeUrl: " + tradeUrl);

        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });
        setContentView(mWebView);

        // An empty or missing URL ends the page at once with a fail result, and its message is
        // form-encoded like one taken from a page address.
        if (TextUtils.isEmpty(tradeUrl)) {
            LogUtil.e("MyCarPayActivity: no mycardTradeUrl");
            answer("fail", "no+trade+url");
            return;
        }
        mWebView.loadUrl(tradeUrl);
    }

    /** http://fail / http://success 结束本页，其他地址在 WebView 中打开 */
    boolean handleUrl(WebView view, String url) {
        LogUtil.e("MyCarPayActivity url: " + url);
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://fail")) {
            answer("fail", msgOf(url));
        } else if (url.startsWith("http://success")) {
            answer("success", msgOf(url));
        } else {
            // Other addresses are loaded by hand and true is returned, so the WebView never
            // follows a link by itself.
            view.loadUrl(url);
        }
        return true;
    }

    /** msg= 之后的原始文本（不解码），没有时为 "" */
    private static String msgOf(String url) {
        int index = url.indexOf("msg=");
        return index == -1 ? "" : url.substring(index + 4);
    }

    /** 记录结果（只记第一次） */
    private void setAnswer(String type, String msg) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        Intent data = new Intent();
        data.putExtra("mycarType", type);
        data.putExtra("msg", msg);
        setResult(RESULT_MYCARD, data);
    }

    private void answer(String type, String msg) {
        // The result is written before finish runs, so finish's own cancel fallback is then
        // skipped because the flag is already set.
        setAnswer(type, msg);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key never reaches the default handling; it ends the page as a cancel, unless a
        // result was already written.
        answer("fail", "cancel");
    }

    @Override
    public void finish() {
        // 未得到支付结果就离开：视为取消
        setAnswer("fail", "cancel");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed and dropped when the activity goes, freeing its page.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}

/*
 * Signs the user in to Facebook through a WebView running the OAuth token flow, then resolves the
 * token to a user id. onCreate inflates the fb layout by name, and _showView builds the dialog URL
 * that onCreate loads. The WebViewClient watches for the login_success redirect, cuts the
 * access_token out of the URL and hands it to post. post queries the Graph "me" endpoint, and the
 * handler returns the id to the caller under extra "token" with result code 10012, then finishes.
 * A loading dialog covers the request and is dismissed when the handler runs or the request fails.
 */
package com.veldelin.fishgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradenor.sdk.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FBActivity extends Activity{
private LayoutInflater _inflater;
private View _currentView;
String url;
private Dialog _loadingView;
/**
 * Looks up a resource id by "type/name" in this package at runtime, so "layout/fb" becomes
 * "<package>:layout/fb"; getIdentifier returns 0 when nothing matches.
 */
public int getRes(String resName) {
    Resources res = getResources();
    return res.getIdentifier(getPackageName() + ":" + resName, null, null);
}

/**
 * Besides setting the content view, this builds url, so onCreate must call it before loadUrl.
 */
private void _showView(int layout) {
    // show the new view
    _currentView = _inflater.inflate(layout, null);
    _currentView.setId(layout);
    setContentView(_currentView);
    LogUtil.e("2");
    String appID="YOUR_FACEBOOK_APP_ID";
    // response_type=token makes the dialog put the access token in the redirect URL itself, where
    // the WebViewClient reads it; the redirect_uri must match the prefix checked there.
    url="https://www.facebook.com/dialog/oauth?client_id="+appID+"&redirect_uri=https://www.facebook.com/connect/login_success.html&scope=email,public_profile&response_type=token";
    

}

/**
 * Relies on _currentView, so it works only after _showView.
 */
private View _findWidget(String name) {
    int widgetId = getRes("id/" + name);
    return _currentView.findViewById(widgetId);
}

@Override
@SuppressLint("NewApi")
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _inflater = getLayoutInflater();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Window features must be requested before _showView calls setContentView, as Android
    // requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    int layout = getRes("layout/fb");
    _showView(layout);
    WebView mWebView=(WebView)_findWidget("webView1");
   
    WebSettings webSettings=mWebView.getSettings();
	webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
    webSettings.setDomStorageEnabled(true);//启用DOM storage
    webSettings.setBuiltInZoomControls(true);
    //如果需要继续拦截其他请求,可以重写shouldInterceptRequest方法
    mWebView.loadUrl(url);
    mWebView.setWebViewClient(new WebViewClient(){   //重写WebViewClinet拦截跳转
    	   @Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Any URL other than the success page is loaded in this same WebView.
    		int index=url.indexOf("https://www.facebook.com/connect/login_success.html");
    		if(index==-1){
    			view.loadUrl(url);
    			return true;
    		}else{
    			index=url.indexOf("access_token=");
    			if(index!=-1){
    				int index2=url.indexOf("&",index);
    				// The token runs from just after "access_token=" (13 characters) to the next
    				// "&" or the end, so "...#access_token=ABC&expires_in=60" yields "ABC".
    				String token=url.substring(index+13,index2==-1?url.length():index2);
    				post(token);
    			}else{
    				view.loadUrl(url);
    				return true;
    			}
    		}
    		// Returning false lets the WebView go on to load the success page once the token has
    		// been taken.
    		return false;
    	}
       });
}



public void post(String accessToken) {
	System.out.println("进入post");
	_showLoading(this,true);
	   AsyncHttpClient client = new AsyncHttpClient();
       // 创建RequestParams
       RequestParams params = new RequestParams();
   
      // Sent as a query parameter of the GET; the JSON reply is expected to hold "id".
      params.put("access_token",accessToken);

       // 发送Get请求
       client.get("https://graph.facebook.com/me", params, new JsonHttpResponseHandler() {
           // 返回Json
           @Override
           public void onSuccess(int statusCode,
                                 Header[] headers, JSONObject response) {
               super.onSuccess(statusCode, headers, response);
               if (response != null) {
                   try {


                       // A missing id is caught and printed, and then no message reaches the
                       // handler.
                       String result = response.getString("id");
                       Message message=new Message();
                       message.obj=result;
                       handler.sendMessage(message);
                   } catch (JSONException e) {
                       e.printStackTrace();

                   }
               }

           }

           @Override
           public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
               _showLoading(FBActivity.this,false);
               finish();
           }

           @Override
           public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
               _showLoading(FBActivity.this,false);
               finish();
           }
       });
}
/**
 * Created with the main thread's looper during activity construction, so it runs on the UI thread;
 * concatenating obj turns a null id into "null".
 */
private Handler handler=new Handler(){
public void handleMessage(android.os.Message msg) {
super.handleMessage(msg);
_showLoading(FBActivity.this,false);
String id=msg.obj+"";
Intent intent=new Intent();
intent.putExtra("token", id);
// The caller receives 10012 as the result code, with the id under the extra named token.
setResult(10012, intent);
finish();
}
};

/**
 * Builds the dialog only when none exists, so repeated show calls don't stack, and hiding clears
 * it so the next show builds a new one. The layout and text view are found by name, and any
 * exception, such as a missing resource, is swallowed.
 */
private void _showLoading(final Activity activity, final boolean show) {
  if (activity != null) {
      try {
          if (show) {
              if (_loadingView == null) {
                  Resources resources = activity.getResources();
                  int layoutRes = resources.getIdentifier(activity.getPackageName() + ":layout/hw_loading_common", null, null);
                  _loadingView = new Dialog(activity);
                  _loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  _loadingView.setContentView(layoutRes);
                  TextView textView = _loadingView.findViewById(resources.getIdentifier(activity.getPackageName() + ":id/hw_tv_content", null, null));
                  textView.setText("loading...");
                  _loadingView.setCancelable(false);
                  _loadingView.setCanceledOnTouchOutside(false);
                  _loadingView.show();
              }
          } else {
              if (_loadingView != null) {
                  _loadingView.dismiss();
                  _loadingView = null;
              }
          }
      } catch (Exception e) {
      }
  }
}
}

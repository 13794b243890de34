/*
 * Runs the SDK's account and payment screens inside one activity. Each screen is an inflated
 * layout holding a WebView that loads an HTML page from internal storage or assets, and the
 * activity is registered as that page's JavaScript object. onCreate picks the first screen from
 * the "viewId" intent extra. The page then calls the bridge methods, which send login,
 * registration, verification-code, password, logout and payment requests through IxvizaSdk and
 * push results back into the page as javascript: URLs. Payment continues in PayTools, in
 * MyCarPayActivity or in an in-activity HTML view, and the results come back through
 * onActivityResult and two handlers. Most successful flows end by posting message 1 to _handler,
 * which finishes the activity.
 */
package com.dradenor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.pay.PayTools;
import com.common.pay.Purchase;
import com.veldelin.fishgame.FBActivity;
import com.veldelin.fishgame.GoogleActivity;
import com.veldelin.fishgame.MyCarPayActivity;
import com.dradenor.sdk.bean.ErrorCode;
import com.dradenor.sdk.bean.IPayObject;
import com.dradenor.sdk.bean.LoginParam;
import com.dradenor.sdk.impl.InternalCallback;
import com.dradenor.sdk.impl.LoginCallback;
import com.dradenor.sdk.impl.RequestCallback;
import com.dradenor.sdk.impl.ThreadPoolManager;
import com.dradenor.sdk.utils.ILoginUtils;
import com.dradenor.sdk.utils.IPayUtils;
import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.utils.ScreenshotUtils;
import com.dradenor.sdk.utils.ToastUtil;
import com.dradenor.sdk.utils.TrackEventUtil;
import com.dradenor.sdk.utils.UUIDS;
import com.dradenor.sdk.widget.HintDialog;
import com.dradenor.sdk.widget.WebViewClientEmb;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks are silenced because setWebView turns on JavaScript and registers this activity as a
 * script interface on each page.
 */
@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
public class IxvizaActivity extends Activity implements ILoginUtils, IPayUtils {
	// Set to this in onCreate, so anonymous listeners and callbacks can reach the activity without
	// qualifying this.
	private Activity _context;
	private LayoutInflater _inflater;
	private WebView _webView;
	private WebViewClientEmb webClientEmb;
	private View _currentView;
	// Each time _pushView replaces a screen, the replaced screen's layout id goes on top of this
	// stack.
	private Stack<Integer> _prevViewIds;
	// Non-null only while the overlay from showLoadingView is attached. dispatchTouchEvent uses it
	// to block input.
	private View _loadingView;
	// _account and _password start from the "loginInfo" preferences and are overwritten by each
	// login, registration and password bridge call. saveUserCache writes whatever they hold at
	// that moment.
	private String _account;
	private String _password;
	// Holds the bound phone found by findPwd or read from the "config" preferences. forgetpsd and
	// the "findpwd" and "changePassword" branches of setPassword read it, so one of those must
	// have filled it first.
	private String _phone;
	private String _verifyCode;
	private String _invitecode;
	// A modal dialog shown by _showLoading while a store purchase starts. It is separate from the
	// _loadingView overlay.
	private Dialog _dialogloadingView;
	// Handed one activity result in onActivityResult and then cleared, so it receives at most one
	// result.
	private IPayObject _payObject;
	// Holds the pay request extras plus "sdkOrderId", saved by goPay. When a purchase result
	// arrives, onActivityResult reads "amount" and "sdkOrderId" from it.
	public Bundle payData;
	// Created while the activity is constructed, so it posts to the main thread. It is given to
	// PayTools. Message 0 means payment is unsupported: it tracks a failure with code "99", shows
	// a toast and finishes. Message 3 clears the stored purchase data, drops payTools and
	// finishes. Message 4 hides the loading dialog. Message 1 and any other value do nothing.
	Handler handlerResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TrackEventUtil.trackPayFail(_context, "99");
				ToastUtil.showShort(IxvizaActivity.this, R.string.text_system_unsupport_payment);
				finish();
				break;
			case 1:
				break;
			case 3:
				sharePurchase.edit().clear().commit();
				payTools = null;
				finish();
				break;
			case 4:
				_showLoading(IxvizaActivity.this, false);
				break;
			default:
				break;
			}
		}
	};
	// Non-null only after goPay gets payWay "99" from the server. Activity results that match no
	// known result code are forwarded to it, and onDestroy disposes it.
	PayTools payTools;
	// The "purchaseinfo" preferences. goPay writes the product, account, order id and amount here
	// before a store purchase starts. They are cleared by handlerResult message 3 or by a
	// successful commitPurchase.
	private SharedPreferences sharePurchase;

	// JavaScript bridge methods run on a WebView worker thread, so any view work they trigger is
	// routed through here onto the UI thread.
	private void mainThread(Runnable run) {
		runOnUiThread(run);
	}

	// Resolves a "type/name" key such as "layout/hw_login_head" within this app's package. It
	// returns 0 when no such resource exists, and onCreate relies on that in its viewId > 0 check.
	public int getRes(String key) {
		Resources resources = getResources();
		return resources.getIdentifier(getPackageName() + ":" + key, null, null);
	}
	private String getHtmlPath(){
		File out = getFilesDir();
		String outpath = out.getAbsolutePath()+"/ixviza";
		File file = new File(outpath);
		if (file.exists() && file.length() != 0) {
            return "file://" + outpath;
        }else{
            return "file:///android_asset";
        }
	}

	// Showing adds the overlay only once: a second show while it is attached does nothing. Hiding
	// detaches it, clears the field and re-enables the current screen.
	public void showLoadingView(boolean value) {
		if (value) {
			if (_loadingView == null) {
				_loadingView = _inflater.inflate(getRes("layout/hw_loading_progressbar"), null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				addContentView(_loadingView, params);
				
				if (_currentView != null) {
					_currentView.setEnabled(false);
				}
			}
		} else {
			if (_loadingView != null) {
				ViewGroup parent = (ViewGroup) _loadingView.getParent();
				parent.removeView(_loadingView);
				_loadingView = null;
				
				if (_currentView != null) {
					_currentView.setEnabled(true);
				}
			}
		}
	}
	
	// While the overlay is attached, every touch is consumed here and never reaches the screen.
	// Otherwise the touch is dispatched normally.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		if (_loadingView != null) {
			return true;
		} else {
			super.dispatchTouchEvent(ev);
			return false;
		}
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		// The keyboard starts hidden, and the window resizes so page input fields stay visible
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A window feature must be requested before any content is set, and _showView below sets
		// content for the first time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_inflater = getLayoutInflater();
		_prevViewIds = new Stack<Integer>();
		sharePurchase = getSharedPreferences("purchaseinfo", Context.MODE_PRIVATE);
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		_account = sp.getString("account", null);
		_password = sp.getString("password", null);
		
		// With extras present, "viewId" names a layout without its prefix. For example,
		// "hw_p_desk" resolves through getRes("layout/hw_p_desk"). An unknown name gives 0, and
		// then no screen is shown.
		int viewId = 0;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		LogUtil.e("oncreate---bundle:"+bundle);
		if (bundle != null) {
			viewId = getRes("layout/"+bundle.getString("viewId"));
			LogUtil.e("onCreate----" + viewId+"---"+bundle.toString());
		} else {
			viewId = getRes("layout/hw_login_head");
			LogUtil.e("onCreate----" + viewId);
		}

		// isBack true makes the first screen replace the content instead of being pushed.
		if (viewId > 0) {
			_showView(viewId, true);
		}
		sharedPreferences = _context.getSharedPreferences("loginInfo", MODE_PRIVATE);
	}

	// Results are sorted by resultCode, not requestCode. A result with null data is ignored
	// entirely.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// A result carrying a non-empty "token" logs in with login type 2. It uses the
			// password saved in "loginInfo", or "123456" when none is stored.
			if(resultCode==10012){
				String token = data.getStringExtra("token");
				if(!TextUtils.isEmpty(token)){
					SharedPreferences shareU=getSharedPreferences("loginInfo",MODE_PRIVATE);
					String password = shareU.getString("password", "123456");
					IxvizaSdk.getInstance().doLogin(this, 2, token, password, new InternalCallback() {
						@Override
						public void onResult(int errorCode, Bundle data) {
							if (errorCode == ErrorCode.SUCCESS) {
								// The cache work runs on a worker thread. returnHistory moves its
								// own page update back onto the main thread, and _handler delivers
								// finish there too.
								ThreadPoolManager.execute(new Runnable() {
									@Override
									public void run() {
										LogUtil.e("\u767b\u5f55\u7f13\u5b58\uff01");
										saveUserCache();
										returnHistory();
										_handler.sendEmptyMessage(1);
									}
								});
							}
						}
					});
				}
			}else if(resultCode == 1112){
				Purchase purchase = (Purchase)data.getSerializableExtra("ser");
				if(purchase!=null){
					Bundle paramsData = new Bundle();
					paramsData.putString("notificationId", "");
					paramsData.putString("orderId", purchase.getOrderId());
					paramsData.putString("productId", purchase.getSku());
					paramsData.putString("purchaseState", purchase.getPurchaseState()+"");
					paramsData.putString("purchaseTime", purchase.getPurchaseTime()+"");
					paramsData.putString("sdkOrderId", payData.getString("sdkOrderId"));
					paramsData.putString("signature", purchase.getSignature());
					paramsData.putString("amount", payData.getString("amount"));
					paramsData.putString("price", payData.getString("amount"));
					IxvizaSdk.getInstance().googlePayCheck(this, paramsData, new InternalCallback() {
						
						@Override
						public void onResult(int errorCode, Bundle data) {
							if (errorCode == ErrorCode.SUCCESS) {
								_handler.sendEmptyMessage(1);
							}
						}
					});
				}
			}
			else if(resultCode==MyCarPayActivity.RESULT_MYCARD){
				String type = data.getStringExtra("mycarType");
				if (TextUtils.equals("fail", type)) {
					String msg = data.getStringExtra("msg");
					msg = URLDecoder.decode(msg);
					ToastUtil.showShort(this, msg);
				} else {
					ToastUtil.showShort(this, R.string.text_transaction_success);
				}
				_handler.sendEmptyMessage(1);
			}
			else if(payTools!=null){
				payTools.getHandleActivityResultData(requestCode, resultCode, data);
			}
			else if (_payObject != null) {
				_payObject.onResult(data.getExtras());
				_payObject = null;
			}
		}
	}
	
	// Maps a layout id to the method that builds that screen. Ids outside these five layouts show
	// nothing. The head screen always replaces the content; the other four follow isBack.
	private void _showView(int viewId, boolean isBack) {
		if (viewId == getRes("layout/hw_login_head")) {
			_showLoginHead();
		} else if (viewId ==  getRes("layout/hw_login_hand")) {
			_showLoginHand(isBack);
		} else if (viewId == getRes("layout/hw_login_automatic")) {
			_showLoginAutomatic(isBack);
		} else if (viewId == getRes("layout/hw_p_desk")) {
			_showPayDesk(isBack);
		} else if (viewId == getRes("layout/hw_personal_center")) {
			_showUserCenter(isBack);
		} 
	}
	
	// Builds the id from a bare layout name, for example "hw_wap_p" becomes "layout/hw_wap_p",
	// then replaces the content.
	private void _showView(String key) {
		LogUtil.e("_showView111");
		final int id = getRes("layout/" + key);
		_showView(id);
	}
	
	// Every call inflates a fresh view tree, including a new WebView. The layout id is stored as
	// the root's view id so _pushView can record which screen was replaced.
	private void _showView(int id) {
		LogUtil.e("_showView222");
		_currentView = _inflater.inflate(id, null);
		_currentView.setId(id);
		setContentView(_currentView);
	}
	
	private void _pushView(String key) {
		LogUtil.e("_pushView111");
		int id = getRes("layout/" + key);
		_pushView(id);
	}
	
	// When no screen is shown yet, nothing is recorded before the new one appears.
	private void _pushView(int id) {
		LogUtil.e("_pushView222");
		if (_currentView != null) {
			_prevViewIds.push(_currentView.getId());
		}
		_showView(id);
	}
	
	// Searches only the current screen, so callers get null when the id is not part of that
	// layout.
	private View _findWidget(String key) {
		int id = getRes("id/" + key);
		return _currentView.findViewById(id);
	}
	
	// This is the default entry page. Its script object is named "LoginUtils".
	private void _showLoginHead() {
		_showView(getRes("layout/hw_login_head"));
		_webView = (WebView)_findWidget("wv_login_head");
		String url = getHtmlPath()+"/dist/index.html";
		webClientEmb = new WebViewClientEmb();
		LogUtil.e("_showLoginHead url : " + url);
		setWebView(_webView, url, webClientEmb,"LoginUtils");
	}
	
	// The server supplies the account name. The password is the first eight characters of
	// UUIDS.getUUID(), and both are then registered through akeyRegist.
	private void getFastRegisterAccount() {
		Bundle data = new Bundle();
		IxvizaSdk.getInstance().post(this, "getFastRegister", data, new RequestCallback() {
			@Override
			public void onResult(int errorCode, org.json.JSONObject result) {
				if (errorCode == ErrorCode.SUCCESS) {
					try {
						_account= result.getString("account");
						// This assumes getUUID returns at least eight characters; a shorter string
						// would throw here.
						_password=UUIDS.getUUID().substring(0, 8);
						LogUtil.e(_account);
						akeyRegist();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShort(IxvizaActivity.this, R.string.text_get_username_failed);
				}
			}
		});
	}

	// On success the finish message is posted first. The cache write and the history push then run
	// on a worker thread.
	private void akeyRegist(){
		IxvizaSdk.getInstance().doRegisterUser(IxvizaActivity.this, _account, _password, null, new InternalCallback() {
			public void onResult(int errorCode, Bundle data) {
				if (errorCode == ErrorCode.SUCCESS) {
					_handler.sendEmptyMessage(1);
					ThreadPoolManager.execute(new Runnable() {
						@Override
						public void run() {
							saveUserCache();
							returnHistory();
						}
					});
				}
			}
		});
	}
	
	// The activity is exposed to page script under className, which is "LoginUtils" or "PayUtils"
	// here. The WebViewClientEmb passed in, which builders may have primed with setData, is
	// attached after loadUrl is called. A background colour of 0 makes the view transparent.
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void setWebView(WebView webView, String url, WebViewClientEmb webViewClient, String className) {
		WebSettings webSettings = webView.getSettings();
		webView.addJavascriptInterface(this, className);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		webView.setBackgroundColor(0);
		webView.setWebViewClient(webViewClient);
		// The view is drawn on a software layer rather than hardware-accelerated.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebChromeClient(new WebChromeClient());
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void _showLoginHand(boolean isBack) {
		LogUtil.e("920/2005");
		if (isBack) {
			_showView("hw_login_hand");
		} else {
			_pushView("hw_login_hand");
		}
		_webView = (WebView) _findWidget("wv_login_hand");
		String url = getHtmlPath()+"/dist/html/login.html";
		webClientEmb = new WebViewClientEmb();
		setWebView(_webView, url, webClientEmb,"LoginUtils");
	}

	// Credentials come from the intent extras, and the phone comes from the "config" preferences
	// keyed by account. The page receives receive({...}) with username, phoneNum and password.
	// phoneNum is a fixed placeholder text when no phone is stored.
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
	private void _showLoginAutomatic(boolean isBack) {
			if (isBack) {
			_showView("hw_login_automatic");
				LogUtil.e("login_auto11");
		} else {
			_pushView("hw_login_automatic");
				LogUtil.e("login_auto22");
		}
		_webView = (WebView) _findWidget("wv_autoLogin");
		String url = getHtmlPath()+"/dist/html/loginEndTime.html";
		webClientEmb = new WebViewClientEmb();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		_account = bundle.getString("account");
		_password = bundle.getString("password");
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		_phone = sp.getString(_account,null);
		LogUtil.e("phone"+_phone);
		JSONObject json = new JSONObject();
		try {
			json.put("username", _account);
			if (_phone == null) {
				json.put("phoneNum", "Belum terhubung");
			} else {
				json.put("phoneNum", _phone);
			}
			json.put("password", _password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webClientEmb.setData(_webView, "receive("+json.toString()+")");
		setWebView(_webView, url, webClientEmb,"LoginUtils");
	}
	
	// Returns true when the package manager knows this package name. A NameNotFoundException
	// leaves packageInfo null, so the result is false.
	private boolean _isInstalledWeixin() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return packageInfo != null;
	}
	
	// Returns true only when some installed activity can handle the VIEW intent for this scheme
	// URI.
	private boolean _isInstalledAlipay() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		ComponentName componentName = intent.resolveActivity(getPackageManager());
		return componentName != null;
	}
	
	// Builds payWay({"subject","account","price"}) from the "subject" and "amount" extras and
	// _account, and registers the page as "PayUtils".
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void _showPayDesk(boolean isBack) {
		TrackEventUtil.trackEventApp(_context, "click_main_payment");
		if (isBack) {
			_showView("hw_p_desk");
		} else {
			_pushView("hw_p_desk");
		}
		_webView = (WebView) _findWidget("wv_pay");
		_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		String url = getHtmlPath()+"/dist/html/payCenter.html";
		webClientEmb = new WebViewClientEmb();
		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		String subject = params.getString("subject");
		String amount = params.getString("amount");

		JSONObject json = new JSONObject();
		try {
			json.put("subject", subject);
			json.put("account", _account);
			json.put("price", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		webClientEmb.setData(_webView, "payWay("+json.toString()+")");
		setWebView(_webView, url, webClientEmb,"PayUtils");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void _showWapPay(final String data, final String payWay, final String account, final String orderNo) {
		LogUtil.e("\u8fdb\u5165showWapPay--data:"+data);
		_showView("hw_wap_p");
		
		final View btnReturn = _findWidget("title_goback");
		if (btnReturn != null) {
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackEventUtil.trackPayClose(_context, payWay);
					_handler.sendEmptyMessage(1);
				}
			});
		}
		
		View btnClose = _findWidget("title_close");
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackEventUtil.trackPayClose(_context, payWay);
					_handler.sendEmptyMessage(1);
				}
			});
		}
		_webView = (WebView) _findWidget("web_view");
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		
		_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isdownLoad = true;
                LogUtil.e("setWebViewClient url: " + url);
                if (url.startsWith("sms")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    _startPayApp(_context, intent);
                } else {
                    if (url != null && url.startsWith("weixin://")) {
                        LogUtil.e("\u5fae\u4fe1url--" + url);
                        payClose();
                        _startPayApp(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (url.startsWith("alipays://")) {
                        payClose();
                        _startPayApp(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (url.startsWith("http://fail")) {
                        TrackEventUtil.trackPayFail(_context, payWay);
                        int index = 0;
                        if (url.indexOf("http://fail") != -1) {
                            index = url.indexOf("msg=");
                            String msg = url.substring(index + 4, url.length());
                            ToastUtil.showShort(_context, "Message: " + URLDecoder.decode(msg));
                        } else {
                            ToastUtil.showShort(_context, R.string.text_payment_failed);
                        }
                        payClose();
                    } else if (url.startsWith("http://success")) {
                        LogUtil.e("url: " + url);
                        ToastUtil.showLong(_context, R.string.text_recharge_succ_1m_leter);
                        TrackEventUtil.trackEventPayment(_context,account, orderNo,payWay);
                        payClose();
                    } else {
                        LogUtil.e("ixviza__showWapPay--" + url);
                        // Any other URL is loaded here by the view itself, and true tells WebView
                        // the load is already handled.
                        view.loadUrl(url);
                        return isdownLoad;
                    }
                    // The sms URL and the handled schemes still return whatever the default client
                    // reports.
                    isdownLoad = super.shouldOverrideUrlLoading(view, url);
                }
                return isdownLoad;
            }
        });

		LogUtil.e("ixvizaActivity---"+data);
		// orderInfo is page markup built by the server, rendered with UTF-8 text encoding.
		_webView.loadData(data, "text/html", "utf-8");	
	}

	// When no installed app can handle the intent, the user sees the unsupported-payment toast and
	// no exception is thrown.
	private void _startPayApp(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShort(_context, R.string.text_system_unsupport_payment);
		}
	}

	// Message 1 finishes the activity. Callers on worker threads post here so that finish runs on
	// the main thread where this handler was created.
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finish();
			}
		}
	};
	
	// Shows the page with userCenterDatas({...}), including method "changePassword". A later
	// setPassword call from this page then takes the password-change branch. The account comes
	// from the intent extras.
	private void _showUserCenter(boolean isBack) {
		if(isBack){
			_showView("hw_personal_center");
		}else{
			_pushView("hw_personal_center");
		}
		_webView = (WebView) _findWidget("wv_personal_center");
		String url = getHtmlPath()+"/dist/html/userCenter.html";
		webClientEmb = new WebViewClientEmb();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String account = bundle.getString("account");
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		_phone = sp.getString(account,null);
		JSONObject json = new JSONObject();
		try {
			json.put("username", account);
			if (_phone == null) {
				json.put("phoneNum", "Belum terhubung");
			} else {
				json.put("phoneNum", _phone);
			}
			json.put("method", "changePassword");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webClientEmb.setData(_webView, "userCenterDatas("+json.toString()+")");
		setWebView(_webView, url, webClientEmb,"LoginUtils");
	}

	// Both fields must be non-empty. On success the finish message is posted first. A worker then
	// saves the cache, pushes history and shows the float button on the UI thread.
	@Override
	@JavascriptInterface
	public void doLogin(String account, String password) {
		_account = account;
		_password = password;
		if (_account.length() == 0 || _password.length() == 0) {
			ToastUtil.showShort(this, R.string.text_username_password_not_null);
		} else {
			IxvizaSdk.getInstance().doLogin(this, IxvizaSdk.LOGIN_TYPE_NORMAL, _account, _password, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						_handler.sendEmptyMessage(1);
						ThreadPoolManager.execute(new Runnable() {
							@Override
							public void run() {
								LogUtil.e("\u767b\u5f55\u7f13\u5b58\uff01");
								saveUserCache();
								returnHistory();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										IxvizaSdk.getInstance().showFloatButton(true);
									}
								});
							}
						});
					}
				}
			});
		}
	}

	// With stored credentials it pushes the manual login page. Without them it asks the server for
	// a fast-register account and registers it.
	@Override
	@JavascriptInterface
	public void doAkeyPlay() {
		if(_account!=null&&_password!=null){
			mainThread(new Runnable() {
				@Override
				public void run() {
					_showView(getRes("layout/hw_login_hand"),false);
				}
			});
		} else {
			mainThread(new Runnable() {
				@Override
				public void run() {
					getFastRegisterAccount();
				}
			});
		}
	}

	// Both third-party logins start an activity with request code 1001. Their result comes back
	// through onActivityResult, where it is matched by result code.
	@Override
	@JavascriptInterface
	public void qqLogin() {
		Intent intent = new Intent(this, FBActivity.class);
		startActivityForResult(intent, 1001);
	}

	@Override
	@JavascriptInterface
	public void weixinLogin() {
		Intent intent = new Intent(this, GoogleActivity.class);
		startActivityForResult(intent, 1001);
	}

	// After a successful registration it saves the account to the cache and opens the confirm
	// dialog. The activity then finishes from the dialog, not directly from here.
	@Override
	@JavascriptInterface
	public void doRegist(String account, String password) {
		_account = account;
		_password = password;
		if (_account.length() == 0 || _password.length() == 0) {
			ToastUtil.showShort(this, R.string.text_username_password_not_null);
		} else {
			IxvizaSdk.getInstance().doRegisterUser(this, _account, _password, null, new InternalCallback() {	
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_register_success);
						ThreadPoolManager.execute(new Runnable() {
							@Override
							public void run() {
								saveUserCache();
							}
						});
						showDialog();
					}
				}
			});
		}
	}
	
	// Cancel only finishes the activity. Confirm asks the page to run cutPic(), then saves a
	// screenshot through ScreenshotUtils on a worker thread before finishing.
	private void showDialog(){
		HintDialog.Builder customBuilder = new HintDialog.Builder(IxvizaActivity.this);
        customBuilder.setNegativeButton(R.string.btn_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				_handler.sendEmptyMessage(1);
			}
		}).setPositiveButton(R.string.btn_dialog_sure, 
        		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mainThread(new Runnable() {
					public void run() {
						_webView.loadUrl("javascript:cutPic()");
					}
				});
                ThreadPoolManager.execute(new Runnable() {
					@Override
					public void run() {
						ScreenshotUtils.getInstance().getAndSaveCurrentImage(IxvizaActivity.this);
						_handler.sendEmptyMessage(1);
					}
				});
			}
		});
        customBuilder.create().show();
	}

	// Checks the code with "mobileCheckActiveNum" and stays silent on failure. On success the page
	// gets callback({"mobile","method":"mobileRegist"}). The page's next setPassword call then
	// registers the phone held in _account.
	@Override
	@JavascriptInterface
	public void doPhoneRegist(String account,String verifyCode) {
		_account = account;
		_verifyCode = verifyCode;
		if (_verifyCode.length() == 0) {
			ToastUtil.showShort(this, R.string.register_phone_input_verifycode);
		} else {
			IxvizaSdk.getInstance().doVerifyCode(this, "mobileCheckActiveNum", _account, _verifyCode,null, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode != ErrorCode.SUCCESS) {
						return;
					}
					mainThread(new Runnable() {
						public void run() {
							JSONObject json = new JSONObject();
							try {
								json.put("mobile", _account);
								json.put("method", "mobileRegist");
								_webView.getSettings().setDomStorageEnabled(true);
								// Allows 8 MB of page cache, stored in the app's cache directory.
								_webView.getSettings().setAppCacheMaxSize(1024*1024*8);
								String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
								_webView.getSettings().setAppCachePath(appCachePath);
								_webView.getSettings().setAllowFileAccess(true);
								_webView.getSettings().setAppCacheEnabled(true);
								_webView.loadUrl("javascript:callback(" + json.toString() + ")");
								LogUtil.e("excited!"+json.toString());
								ToastUtil.showShort(IxvizaActivity.this, R.string.text_skip_page);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	// method "1" starts password recovery for account. "2" sends a registration code to account
	// and starts the page timer time(). "3" first logs in with the stored credentials to get a
	// session, then sends a bind code to account. Any other value does nothing.
	@Override
	@JavascriptInterface
	public void getVerification(String method, String account) {
		LogUtil.e("getVerification");
		if(method.equals("1")){
			findPwd(account);
		}else if(method.equals("2")){
			IxvizaSdk.getInstance().doGetVerifyCode(this, "mobileRegister", account, null, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_send_success);
						mainThread(new Runnable() {
							@Override
							public void run() {
								_webView.loadUrl("javascript:time()");
							}
						});
					} else {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_send_failed);
					}
				}
			});
		}else if(method.equals("3")){
			IxvizaSdk.getInstance().doLoginForVerifyCode(this, IxvizaSdk.LOGIN_TYPE_NORMAL, _account, _password, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						String sessionId=IxvizaSdk.getInstance().getSessionId();
						IxvizaSdk.getInstance().doGetVerifyCode(IxvizaActivity.this, "bindMobile", account, sessionId, new InternalCallback() {
							@Override
							public void onResult(int errorCode, Bundle data) {
								if (errorCode == ErrorCode.SUCCESS) {
									mainThread(new Runnable() {
										public void run() {
											_webView.loadUrl("javascript:time()");
										}
									});
								}
							}
						});
					}
				}
			});
		}
	}

	// Looks up the phone bound to account. If one exists, _phone and _account are stored for
	// forgetpsd and setPassword, and a reset code is sent to that phone. If none exists, a toast
	// says the account is missing or has no phone. An empty account is rejected before any
	// request.
	private void findPwd(String account){
		if (account.length() == 0) {
			ToastUtil.showShort(this, R.string.text_input_username_phone);
		} else {
			IxvizaSdk.getInstance().doGetPhone(this, account, new InternalCallback() {
				public void onResult(int errorCode, Bundle data) {
					String phone = data.getString("phone");
					if (phone != null && phone.length() != 0) {
						_phone = phone;
						_account = account;
						IxvizaSdk.getInstance().doGetVerifyCode(IxvizaActivity.this, "pwdSendActiveNum", phone, null, new InternalCallback() {
							@Override
							public void onResult(int errorCode, Bundle data) {
								if (errorCode == ErrorCode.SUCCESS) {
									mainThread(new Runnable() {
										@Override
										public void run() {
											_webView.loadUrl("javascript:time()");
										}
									});
								} else {
									ToastUtil.showShort(IxvizaActivity.this, R.string.text_send_failed);
								}
							}
						});
					} else {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_account_not_exist_unbind_phone);
					}
				}
			});
		}
	}
	
	// Checks the code with "pwdCheckActiveNum" against _phone, so findPwd must have run first. On
	// success the page gets toSetPassword({"mobile","method":"findpwd"}).
	@Override
	@JavascriptInterface
	public void forgetpsd(String account,String verification) {
		_verifyCode = verification;
		if (_verifyCode.length() == 0) {
			ToastUtil.showShort(this, R.string.text_input_verification_code);
		} else {
			IxvizaSdk.getInstance().doVerifyCode(this, "pwdCheckActiveNum", _phone, _verifyCode,null, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_authentication_success);
						mainThread(new Runnable() {
							public void run() {
								JSONObject json = new JSONObject();
								try {
									json.put("mobile", _phone);
									json.put("method", "findpwd");
									_webView.loadUrl("javascript:toSetPassword(" + json.toString() + ")");
									LogUtil.e(json.toString());
									ToastUtil.showShort(IxvizaActivity.this, R.string.text_skip_page);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
			
		}
	}

	@Override
	@JavascriptInterface
	public void getFastRegister() {
		IxvizaSdk.getInstance().doGetFastRegister(this, new InternalCallback() {
			@Override
			public void onResult(int errorCode, Bundle data) {
				if (errorCode == ErrorCode.SUCCESS) {
					// The name is wrapped in double quotes so it becomes a string literal in the
					// script. For example, abc produces getFastRgt("abc").
					final String account = "\"" + data.getString("defaultAccount") + "\"";
					mainThread(new Runnable() {
						public void run() {
							_webView.loadUrl("javascript:getFastRgt(" + account + ")");
							LogUtil.e("--------"+account);
							ToastUtil.showShort(IxvizaActivity.this, R.string.text_skip_page);
						}
					});
				}
			}
		});
	}

	// Dispatches on the method string the page sends back. "mobileRegist" registers the phone in
	// _account with _invitecode. "findpwd" and "changePassword" both call doFindPassword with
	// _phone and differ only in their toasts and in the auto-login after "findpwd". Any other
	// method does nothing, and an empty password stops with a toast first.
	@Override
	@JavascriptInterface
	public void setPassword(String mobile,final String password,String method) {
		LogUtil.e("mobile: "+mobile+"--method: "+method);
		_password=password;
		if(password.length() == 0) {
			ToastUtil.showShort(this, R.string.text_input_password);
		} else if (method.equals("mobileRegist")) { 
			IxvizaSdk.getInstance().doRegisterPhone(this, _account, password, _invitecode, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_register_success);
						_handler.sendEmptyMessage(1);
						_password = password;
						ThreadPoolManager.execute(new Runnable() {
							@Override
							public void run() {
								saveUserCache();
							}
						});
					}
				}
			});
		} else if (method.equals("findpwd")) {
			final String phone = _phone;
			IxvizaSdk.getInstance().doFindPassword(this, phone, password, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_find_password_success);
						ThreadPoolManager.execute(new Runnable() {
							@Override
							public void run() {
								saveUserCache();
							}
						});
						_handler.sendEmptyMessage(1);
						// After recovery it starts an automatic login. Its callback recreates the
						// float button whatever the result.
						LoginParam param = new LoginParam();
						param.autoLogin = true;
						param.callback = new LoginCallback() {
							@Override
							public void onResult(int errorCode, String msg) {
								IxvizaSdk.getInstance().createFloatButton();
							}
						};
						IxvizaSdk.getInstance().login(param);
					} else {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_find_password_failed);
					}
				}
			});
		} else if(method.equals("changePassword")) {
			final String phone = _phone;
			IxvizaSdk.getInstance().doFindPassword(this, phone, password, new InternalCallback() {
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_set_password_success);
						ThreadPoolManager.execute(new Runnable() {
							@Override
							public void run() {
								saveUserCache();
							}
						});
						_handler.sendEmptyMessage(1);
					} else {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_set_password_failed);
					}
				}
			});
		}
	}
	
	// Pushes the manual login screen. The call comes from a bridge thread, so it runs on the UI
	// thread.
	@Override
	@JavascriptInterface
	public void SwitchAccount() {
		mainThread(new Runnable() {
			@Override
			public void run() {
				_showLoginHand(false);
			}
		});
	}
	
	@Override
	@JavascriptInterface
	public void goPay(String paytype) {
		// The page code maps to itself for every listed case except 2, which becomes 5. Unlisted
		// codes pass through unchanged, so "2" sends 5 and "42" sends 42. Some cases also log a
		// tracking event. Text that is not a number throws NumberFormatException here.
		int pt = Integer.valueOf(paytype);
		int payWay;
		switch(pt){
			case 1:
			{
				payWay=1;
			}
			break;
			case 2:
			{
				payWay=5;
			}
			break;
			case 3:
			{
				payWay=3;
			}
			break;
			case 7:
			{
				payWay=7;
			}
			break;
			case 8:
			{
				payWay=8;
			}
			break;
			case 9:
			{
				payWay = 9;
				LogUtil.e("\u5fae\u4fe1\u652f\u4ed8--");
			}
			break;
			case 10:
			{
				payWay = 10;
			}
			break;
			case 11:
			{
				payWay = 11;
			}
			break;
			case 99:
			{
				payWay = 99;
				LogUtil.e("Google payment");
				TrackEventUtil.trackEventApp(_context,"click_google_payment");
			}
			break;
			case 100:
			{
				payWay=100;
			}
			break;
			case 1001:
			{
				payWay=1001;
			}
			break;
			case 1002:
			{
				payWay=1002;
			}
			break;
			case 1003:
			{
				payWay=1003;
			}
			break;
			case 10001:
			{
				payWay=10001;
				LogUtil.e("Coda payment");
				TrackEventUtil.trackEventApp(_context,"click_coda_payment");
			}
			break;
			case 10002:
			{
				payWay=10002;
				LogUtil.e("Blue payment");
				TrackEventUtil.trackEventApp(_context,"click_blue_payment");
			}
			break;
			case 10003:
			{
				payWay=10003;
				LogUtil.e("Doku payment");
				TrackEventUtil.trackEventApp(_context,"click_doku_payment");
			}
			break;
			default:payWay=pt;
			break;
		}
		LogUtil.e("\u652f\u4ed8\u65b9\u5f0f\uff1a"+payWay);
		Intent intent = getIntent();
		// The pay request is the intent extras with "payWay" added. The same bundle is later
		// stored as payData.
		final Bundle params=intent.getExtras();
		LogUtil.e("gopay\u652f\u4ed8\u53c2\u6570"+params.toString());
		params.putString("payWay", String.valueOf(payWay));
		IxvizaSdk.getInstance().doPay(this, params, new InternalCallback() {
			@Override
			public void onResult(int errorCode, Bundle data) {
				LogUtil.e("errorCode: "+errorCode);
				// The route is chosen by the "payWay" the server returns in data, not by the local
				// value sent.
				if(errorCode == ErrorCode.DOKO_PAYMENT_CLOSE){
					TrackEventUtil.trackEventApp(_context, "click_doku_payment_close");
					payClose();
				}else if (errorCode == ErrorCode.SUCCESS) {
					LogUtil.e("doPay data: "+data);
					LogUtil.e("doPay amount: "+params.get("amount"));
					LogUtil.e("doPay orderNo: "+data.getString("orderNo"));

					final String orderInfo = data.getString("orderInfo");
					final String payWay = data.getString("payWay");
					final String amount = params.get("amount")+"";
					final String orderNo = data.getString("orderNo");
					// For "99" the loading dialog stays up while PayTools starts with the product
					// and order. Each field is also committed to "purchaseinfo" so it persists
					// beyond this activity until a purchase check clears it.
					if (TextUtils.equals(payWay, "99")) {
						_showLoading(IxvizaActivity.this, true);
						params.putString("sdkOrderId", data.getString("orderNo"));
						payData = params;
						String SKU_GAS = params.getString("productId");
						sharePurchase.edit().putString("purchase", SKU_GAS).commit();
						sharePurchase.edit().putString("account", _account).commit();
						sharePurchase.edit().putString("sdkOrderId", data.getString("orderNo")).commit();
						sharePurchase.edit().putString("amount", params.get("amount")+"").commit();
						payTools = new PayTools(IxvizaActivity.this,
								handlerResult,
								SKU_GAS, data.getString("orderNo"),
								data.getString("orderNo"), params.get("amount")+"");
						payTools.init(orderInfo);
					}
					else if(TextUtils.equals(payWay, "1001") ||
							TextUtils.equals(payWay, "1002") ||
							TextUtils.equals(payWay, "1003")){
						params.putString("sdkOrderId",data.getString("orderNo"));
						payData = params;
						Intent intentData = new Intent(IxvizaActivity.this,MyCarPayActivity.class);
						params.putString("orderinfo", orderInfo);
						params.putString("account", _account);
						params.putString("sdkOrderId", data.getString("orderNo"));
						params.putString("mycardServiceId", data.getString("mycardServiceId"));
						params.putString("mycardPublicKey", data.getString("mycardPublicKey"));
						params.putString("mycardTradeUrl", data.getString("mycardTradeUrl"));
						intentData.putExtras(params);
						startActivityForResult(intentData, 1000001);
					}
					else {
						// Every other payment way renders the returned orderInfo HTML in
						// _showWapPay on the main thread.
						LogUtil.e("orderInfo---"+orderInfo);
						
						mainThread(new Runnable() {
							@Override
							public void run() {
								LogUtil.e("goplay\u8fd4\u56de\u6570\u636e\uff1a"+orderInfo);
								_showWapPay(orderInfo, payWay,amount,orderNo);
							}
						});
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// payTools exists only if a store purchase was started in this activity.
		if(payTools!=null){
			payTools.dis();
		}
	}
	
	@SuppressLint("WrongConstant")
	private void _showLoading(Activity context, boolean show) {
		if (context != null) {
			try {
				if (show) {
					if (_dialogloadingView == null) {
						Resources resources = context.getResources();
						int id = resources.getIdentifier(context.getPackageName() + ":layout/hw_loading_common", null, null);
						_dialogloadingView = new Dialog(context);
						_dialogloadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						_dialogloadingView.setContentView(id);
						TextView textView = _dialogloadingView.findViewById(resources.getIdentifier(context.getPackageName() + ":id/hw_tv_content", null, null));
						textView.setText("loading...");
						_dialogloadingView.setCancelable(false);
						_dialogloadingView.setCanceledOnTouchOutside(false);
						_dialogloadingView.show();
					}
				} else {
					if (_dialogloadingView != null) {
						_dialogloadingView.dismiss();
						_dialogloadingView = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	SharedPreferences sharedPreferences;

	// Each JSON value is turned into a string in the check bundle, so
	// {"orderId":"A1","purchaseState":0} becomes "A1" and "0". The stored purchase data is cleared
	// only on success, but the activity finishes either way.
	public void commitPurchase(JSONObject jsonObject){
		try{
			Iterator<String> iterator = jsonObject.keys();
			Bundle paramsData = new Bundle();
			
			while (iterator.hasNext()) {
				String key = iterator.next();
				paramsData.putString(key, jsonObject.get(key)+"");
			}
			IxvizaSdk.getInstance().googlePayCheck(this, paramsData, new InternalCallback() {
				
				@Override
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						sharePurchase.edit().clear().commit();
					}
					_handler.sendEmptyMessage(1);
				}
			});
		}catch(Exception e){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page's history first. The activity handles the key only when the
		// page has nowhere to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && _webView.canGoBack()) {
			_webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	@JavascriptInterface
	public void bindPhone(final String account,final String verifyCode) {
		if (account.length() == 0) {
			ToastUtil.showShort(this, R.string.register_phone_input_verifycode);
		} else {
			String sessionId = IxvizaSdk.getInstance().getSessionId();
			IxvizaSdk.getInstance().doVerifyCode(this, "bindActiveNum", account, verifyCode, sessionId, new InternalCallback() {
				public void onResult(int errorCode, Bundle data) {
					if (errorCode == ErrorCode.SUCCESS) {
						ToastUtil.showShort(IxvizaActivity.this, R.string.text_bind_phone_success);
						_phone = account;
						LogUtil.e("godtzen");
						_showUserCenter(true);
					}
				}
			});
		}
	}

    @Override
    @JavascriptInterface
    public void logout() {
        // The account and session id to log out come from the extras that opened this activity,
        // not from fields.
        Intent intent = getIntent();
        Bundle params = intent.getExtras();
		String account = params.getString("account");
		String sessionId = params.getString("sessionId");
		IxvizaSdk.getInstance().doLogout(this, account, sessionId, new InternalCallback() {
			@Override
			public void onResult(int errorCode, Bundle data) {
				if (errorCode == ErrorCode.SUCCESS) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IxvizaSdk.getInstance().showFloatButton(false);
						}
					});
					_handler.sendEmptyMessage(1);
				}
			}
		});
    }

	@Override
	@JavascriptInterface
	public void closePage() {
		// _webView is cleared so a pending returnHistory skips its page update.
		_webView = null;
		finish();
	}
	@Override
	@JavascriptInterface
	public void payClose() {
		// A close is tracked before finishing. This method is also called internally when the HTML
		// payment view hands off or fails.
		TrackEventUtil.trackEventApp(_context, "click_main_payment_close");
		_webView = null;
		finish();
	}
	@Override
	@JavascriptInterface
	public void returnHistory() {
		LogUtil.e("returnHistory");
		// The cache is read on the calling thread. Only the page injection moves to the main
		// thread, and it is skipped if the page was closed.
		final String history = readUserCache();
		LogUtil.e("\u8fdb\u5165returnHistory");
		mainThread(new Runnable() {
			@Override
			public void run() {
				if(_webView!=null){
					_webView.loadUrl("javascript:returnHistory(" + history+ ")");
				}	
			}
		});
	}

	// Builds a JavaScript object literal, not strict JSON: keys are unquoted and the flags use
	// single quotes. Slots are read from user10 down to user1, skipping empty or unparsable ones.
	// Example with only user1 set:
	// {userMessage:[{userName:"a",password:"p"},],hiddenQQWC:'0',QQ:'1',WC:'1'}.
	public String readUserCache(){
		SharedPreferences userCache = getSharedPreferences("userCache", Context.MODE_PRIVATE);
		StringBuffer users = new StringBuffer();
		users.append("{userMessage:[");
		for(int i=10;i>=1;i--){
			String user = userCache.getString("user"+i, null);
			if(user != null){
				try {
					JSONObject json = new JSONObject(user);
					String username = (String)json.get("username");
					String password = (String)json.get("password");
					
					// Values are quoted so they stay string literals in the page script
					users.append("{userName:"+ JSONObject.quote(username) +",");
					users.append("password:"+ JSONObject.quote(password)+"},");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		users.toString().substring(0, users.toString().length()-1);
		int showWC = 1;
		int showQQ = 1;
		LogUtil.e("\u9690\u85cf\u7b2c\u4e09\u65b9---"+IxvizaSdk.getInstance().getInitParam().showOtherLogin);
		// WC becomes '2' when the package checked by _isInstalledWeixin is present. hiddenQQWC and
		// QQ keep fixed values.
		if(_isInstalledWeixin()){
			showWC = 2;
		}
		int hiddenQQWC = 0;
		users.append("],"+"hiddenQQWC:'"+ hiddenQQWC+"'," +
					"QQ:'"+ showQQ+"',"+
					"WC:'"+ showWC+ "'}");
		LogUtil.e("readusercache");
		return users.toString();
	}
	
	// Keeps up to ten accounts in slots user1 to user10. A slot holding _account gets its password
	// overwritten. Otherwise the first empty slot takes the account if no slot already has it.
	// When all ten are full with other names, user1 is overwritten. Example: slots a,b and saving
	// c fills user3; saving b rewrites user2.
	public void saveUserCache(){
		LogUtil.e(""+_account);
		LogUtil.e("saveUserCache");
		SharedPreferences userCache = _context.getSharedPreferences("userCache", Context.MODE_PRIVATE);
		// When the account is found later in the list, the scan stops at the first empty slot
		// without writing, and then carries on to the parse below.
		for(int i=1;i<=10;i++){
			String user = userCache.getString("user"+i, null);
			boolean isNewAccount = true;
			if(user==null){
				for(int temp=1;temp<=10;temp++){
					String name = userCache.getString("user"+temp, null);
					if(name != null){
						try {
							JSONObject json = new JSONObject(name);
							String username = (String)json.get("username");
							if(username.equals(_account)){
								isNewAccount = false;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if(isNewAccount){
					JSONObject json = new JSONObject();
					try {
						json.put("username", _account);
						json.put("password", _password);
						SharedPreferences.Editor edit = userCache.edit();
						edit.putString("user"+i, json.toString());
						edit.commit();
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				JSONObject jsonobj = new JSONObject(user);
				String username = (String)jsonobj.get("username");
				if(username.equals(_account)){
					LogUtil.e("\u8d26\u53f7\uff1a"+username+"\u9700\u8981\u4fee\u6539\u5bc6\u7801");
					JSONObject json2 = new JSONObject();
					json2.put("username", _account);
					json2.put("password", _password);
					SharedPreferences.Editor edit = userCache.edit();
					edit.putString("user"+i, json2.toString());
					edit.commit();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reaching the last slot while it is occupied means all ten are full with other
			// accounts, so the oldest position is reused.
			if(i==10 && user!=null){
				JSONObject json = new JSONObject();
				try {
					json.put("username", _account);
					json.put("password", _password);
					SharedPreferences.Editor edit = userCache.edit();
					edit.putString("user"+1, json.toString());
					edit.commit();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	@JavascriptInterface
	public void deleteUserCache(String username) {
		// The scan stops at the first empty slot, so it only searches the contiguous run of saved
		// accounts that saveUserCache keeps.
		SharedPreferences userCache = getSharedPreferences("userCache", Context.MODE_PRIVATE);
		for(int i=1;i<=10;i++){
			String user = userCache.getString("user"+i, null);
			if(user == null){
				break;
			}
			try {
				JSONObject json = new JSONObject(user);
				String _username = (String)json.get("username");
				LogUtil.e(_username);
				if(_username.equals(username)){
					// Shift the following entries up by one slot
					for(int temp=i;temp<=10;temp++){
						String current = userCache.getString("user"+temp, null);
						JSONObject json1 = new JSONObject(current);
						String next = userCache.getString("user"+(temp+1), null);
						// The last occupied slot is emptied: putting null removes that key.
						// Example: slots a,b,c and deleting a leaves user1=b, user2=c and removes
						// user3.
						if(next == null){
							try{
								SharedPreferences.Editor edit = userCache.edit();
								edit.putString("user"+(temp), null);
								edit.commit();
								return;
							}catch(Exception e){
								e.printStackTrace();
								return;
							}
						}else{
							try {
								JSONObject jsonobj = new JSONObject(next);
								json1.put("username", jsonobj.get("username"));
								json1.put("password", jsonobj.get("password"));
								SharedPreferences.Editor edit = userCache.edit();
								edit.putString("user"+temp, json1.toString());
								edit.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
					// Only the first matching entry is removed.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	} 
}

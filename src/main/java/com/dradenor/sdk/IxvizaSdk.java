package com.dradenor.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenor.sdk.bean.ErrorCode;
import com.dradenor.sdk.bean.InitParam;
import com.dradenor.sdk.bean.LoginParam;
import com.dradenor.sdk.impl.FloatViewService;
import com.dradenor.sdk.impl.InternalCallback;
import com.dradenor.sdk.impl.LoginCallback;
import com.dradenor.sdk.impl.MsgBinder;
import com.dradenor.sdk.impl.RequestCallback;
import com.dradenor.sdk.impl.ThreadPoolManager;
import com.dradenor.sdk.utils.EnvelopedDataUtil;
import com.dradenor.sdk.utils.LogUtil;
import com.ixviza.doku.ApiConnection;
import com.kochava.android.tracker.Tracker;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's entry point: login screens, the calls to the SDK's server and the float button.
 * Every server call is a form POST to the sdk_server_url setting plus the method name; the answer
 * is {errorCode, msg, data}. Network work runs on ThreadPoolManager, callbacks come back on the
 * main thread.
 */
public class IxvizaSdk {

    public static final int LOGIN_TYPE_NORMAL = 1;

    private static IxvizaSdk sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private InitParam initParam = new InitParam();
    private LoginParam loginParam;
    private String account;
    private String sessionId;
    private Tracker kochavaTracker;
    private ServiceConnection floatConnection;
    private FloatViewService floatService;

    public static synchronized IxvizaSdk getInstance() {
        if (sInstance == null) {
            sInstance = new IxvizaSdk();
        }
        return sInstance;
    }

    /**
     * Keeps the game's activity and parameters and opens the login; a successful login creates
     * the float button.
     */
    public void init(Activity activity, InitParam param, boolean autoLogin) {
        this.activity = activity;
        this.initParam = param;
        LoginParam loginParam = new LoginParam();
        loginParam.autoLogin = autoLogin;
        loginParam.callback = new LoginCallback() {
            @Override
            public void onResult(int err, String msg) {
                if (err == ErrorCode.SUCCESS) {
                    createFloatButton();
                }
            }
        };
        login(loginParam);
    }

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * Opens the auto-login screen for the saved account when asked and one is saved, else the
     * login screen. The param's callback hears the result of the login that follows.
     */
    public void login(LoginParam param) {
        loginParam = param;
        SharedPreferences sp = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String savedAccount = sp.getString("account", null);
        Intent intent = new Intent(activity, IxvizaActivity.class);
        if (param.autoLogin && !TextUtils.isEmpty(savedAccount)) {
            intent.putExtra("viewId", "hw_login_automatic");
            intent.putExtra("account", savedAccount);
            intent.putExtra("password", sp.getString("password", null));
        } else {
            intent.putExtra("viewId", "hw_login_head");
        }
        activity.startActivity(intent);
    }

    public String getSessionId() {
        return sessionId;
    }

    public Tracker getKochavaTracker() {
        if (kochavaTracker == null) {
            kochavaTracker = new Tracker();
        }
        return kochavaTracker;
    }

    public void doLogin(Context context, int type, String account, String password, InternalCallback callback) {
        call(context, "login", loginFields(type, account, password), loggedIn(context, password, callback));
    }

    private static Bundle loginFields(int type, String account, String password) {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(type));
        params.putString("account", account);
        params.putString("password", password);
        return params;
    }

    /**
     * Logs in only to get a session for a verification code; the saved login stays as it is.
     */
    public void doLoginForVerifyCode(Context context, int type, String account, String password, final InternalCallback callback) {
        call(context, "login", loginFields(type, account, password), new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                if (errorCode == ErrorCode.SUCCESS) {
                    sessionId = data.getString("sessionId");
                }
                callback.onResult(errorCode, data);
            }
        });
    }

    public void doRegisterUser(Context context, String account, String password, String inviteCode, InternalCallback callback) {
        register(context, "register", account, password, inviteCode, callback);
    }

    /**
     * Registers the phone whose code was checked; the phone is the account.
     */
    public void doRegisterPhone(Context context, String account, String password, String inviteCode, InternalCallback callback) {
        register(context, "mobileRegist", account, password, inviteCode, callback);
    }

    private void register(Context context, String method, String account, String password, String inviteCode, InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", account);
        params.putString("password", password);
        if (inviteCode != null) {
            params.putString("inviteCode", inviteCode);
        }
        call(context, method, params, loggedIn(context, password, callback));
    }

    /**
     * Checks a code that the server sent; method names the server call.
     */
    public void doVerifyCode(Context context, String method, String account, String code, String sessionId, InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", account);
        params.putString("code", code);
        if (sessionId != null) {
            params.putString("sessionId", sessionId);
        }
        call(context, method, params, callback);
    }

    /**
     * Asks the server to send a code to the phone; method names the server call.
     */
    public void doGetVerifyCode(Context context, String method, String account, String sessionId, InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", account);
        if (sessionId != null) {
            params.putString("sessionId", sessionId);
        }
        call(context, method, params, callback);
    }

    public void doGetPhone(Context context, String account, InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", account);
        call(context, "getPhone", params, callback);
    }

    /**
     * Gives a free account name under "defaultAccount".
     */
    public void doGetFastRegister(Context context, final InternalCallback callback) {
        call(context, "getFastRegister", new Bundle(), new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                data.putString("defaultAccount", data.getString("account"));
                callback.onResult(errorCode, data);
            }
        });
    }

    /**
     * Sets the password of the account bound to the phone, which then becomes the saved login.
     */
    public void doFindPassword(final Context context, String phone, final String password, final InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("password", password);
        call(context, "findPassword", params, new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                if (errorCode == ErrorCode.SUCCESS) {
                    saveLogin(context, data.getString("account"), password);
                }
                callback.onResult(errorCode, data);
            }
        });
    }

    /**
     * Places an order: the answer gives orderNo, payWay and orderInfo, and for MyCard its trade
     * fields.
     */
    public void doPay(Context context, Bundle params, InternalCallback callback) {
        call(context, "pay", params, callback);
    }

    public void googlePayCheck(Context context, Bundle params, InternalCallback callback) {
        call(context, "googlePayCheck", params, callback);
    }

    public void doLogout(Context context, String account, String sessionId, final InternalCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", account);
        params.putString("sessionId", sessionId);
        call(context, "logout", params, new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                if (errorCode == ErrorCode.SUCCESS) {
                    IxvizaSdk.this.sessionId = null;
                }
                callback.onResult(errorCode, data);
            }
        });
    }

    /**
     * A server call whose answer's data reaches the callback as JSON (with the answer's msg).
     * The AppsFlyer fields are added on the main thread, the request runs on the pool.
     */
    public void post(final Context context, final String method, final Bundle params, final RequestCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                final Bundle fields = new Bundle(params);
                if (sessionId != null && !fields.containsKey("sessionId")) {
                    fields.putString("sessionId", sessionId);
                }
                EnvelopedDataUtil.addAppsFlyerParams(context, fields);
                final String url = context.getString(R.string.sdk_server_url) + method;
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject answer = exchange(context, url, fields);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = answer.optJSONObject("data");
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                try {
                                    data.putOpt("msg", answer.optString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                int errorCode = answer.optInt("errorCode", ErrorCode.NETWORK_ERROR);
                                LogUtil.e(method + " -> " + errorCode + " " + answer.optString("msg"));
                                callback.onResult(errorCode, data);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A server call whose answer's data reaches the callback as a Bundle of strings. An answer
     * naming an account and its phone is kept in prefs "config", which the screens read.
     */
    private void call(final Context context, String method, Bundle params, final InternalCallback callback) {
        post(context, method, params, new RequestCallback() {
            @Override
            public void onResult(int errCode, JSONObject result) {
                Bundle data = new Bundle();
                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.putString(key, result.optString(key));
                }
                String phone = data.getString("phone");
                if (errCode == ErrorCode.SUCCESS && !TextUtils.isEmpty(data.getString("account")) && !TextUtils.isEmpty(phone)) {
                    context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                            .putString(data.getString("account"), phone).commit();
                }
                callback.onResult(errCode, data);
            }
        });
    }

    /**
     * After a login or registration: keeps the session, saves the login and tells the pending
     * LoginParam's callback, which is done with once the login succeeded.
     */
    private InternalCallback loggedIn(final Context context, final String password, final InternalCallback callback) {
        return new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                if (errorCode == ErrorCode.SUCCESS) {
                    sessionId = data.getString("sessionId");
                    saveLogin(context, data.getString("account"), password);
                }
                LoginParam param = loginParam;
                if (param != null && param.callback != null) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        loginParam = null;
                    }
                    param.callback.onResult(errorCode, data.getString("msg"));
                }
                callback.onResult(errorCode, data);
            }
        };
    }

    private void saveLogin(Context context, String account, String password) {
        this.account = account;
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", password).commit();
    }

    /**
     * Posts the fields and reads the answer; a failed request answers NETWORK_ERROR.
     */
    private JSONObject exchange(Context context, String url, Bundle fields) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String key : fields.keySet()) {
            if (fields.get(key) != null) {
                pairs.add(new BasicNameValuePair(key, String.valueOf(fields.get(key))));
            }
        }
        try {
            return new JSONObject(ApiConnection.httpsConnection(context, url, pairs));
        } catch (JSONException e) {
            LogUtil.e("request " + url + ": unreadable answer " + e);
            return new JSONObject();
        }
    }

    private void onMain(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /**
     * Opens the user center for the logged-in account.
     */
    public void showUserCenter() {
        Intent intent = new Intent(activity, IxvizaActivity.class);
        intent.putExtra("viewId", "hw_personal_center");
        intent.putExtra("account", account);
        intent.putExtra("sessionId", sessionId);
        activity.startActivity(intent);
    }

    /**
     * Binds the float button's service to the game's activity; once bound it can be shown and
     * hidden.
     */
    public void createFloatButton() {
        if (floatConnection != null) {
            return;
        }
        floatConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                floatService = ((MsgBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                floatService = null;
            }
        };
        activity.bindService(new Intent(activity, FloatViewService.class), floatConnection, Context.BIND_AUTO_CREATE);
    }

    public void showFloatButton(boolean show) {
        if (floatService == null) {
            return;
        }
        if (show) {
            floatService.show();
        } else {
            floatService.hide();
        }
    }

    public void destroy() {
        if (floatConnection != null) {
            activity.unbindService(floatConnection);
            floatConnection = null;
            floatService = null;
        }
    }
}

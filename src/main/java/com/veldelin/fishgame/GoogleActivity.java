/*
 * Signs the user in with a Google account and returns the account email to the caller. onCreate
 * shows the fb layout, builds sign-in options that request the email, creates an auto-managed
 * GoogleApiClient, and starts the sign-in screen at once. onActivityResult turns the returned
 * intent into a GoogleSignInResult. On success the email goes through the handler, which sets
 * result code 10012 with the email under extra "token" and finishes; on failure the activity
 * simply finishes.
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
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.utils.ToastUtil;

public class GoogleActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private LayoutInflater _inflater;
    private View _currentView;
    String url;
    private Dialog _loadingView;
    public GoogleSignInOptions gso;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the sign-in screen; onActivityResult ignores results that carry any other
     * code.
     */
    public int RequestCode=10;
    /**
     * Set in onCreate and used as the context for the status toast.
     */
    private Activity mActivity;

    /**
     * Finds a resource id by "type/name" in this package at runtime, or 0 if it is absent.
     */
    public int getRes(String resName) {
        Resources res = getResources();
        return res.getIdentifier(getPackageName() + ":" + resName, null, null);
    }

    private void _showView(int layout) {
        LogUtil.e("_showView222");
        _currentView = _inflater.inflate(layout, null);
        _currentView.setId(layout);
        setContentView(_currentView);
    }

    /**
     * _currentView must already have been set by _showView.
     */
    private View _findWidget(String name) {
        int widgetId = getRes("id/" + name);
        return _currentView.findViewById(widgetId);
    }

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _inflater = getLayoutInflater();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must come before _showView calls setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the layout named fb; none of its widgets are looked up here.
        int layout = getRes("layout/fb");
        _showView(layout);
        mActivity=this;
        //构建GoogleSignInOptions，请求用户基本信息
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Sign-in starts as soon as the activity is created, with no user action.
        signIn();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RequestCode);
    }


    /**
     * Keeps at most one dialog: show builds it only when none exists, and hide dismisses it and
     * clears the field so the next show builds a new one. Exceptions are swallowed.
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

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged, and the activity stays open.
        LogUtil.e("connectionResult: " + connectionResult.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("resultCode: " + resultCode);
        // Only the sign-in request is handled; results with other request codes pass through
        // untouched.
        if (requestCode == RequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // The toast shows the status text, then "---", then true or false.
        ToastUtil.showShort(mActivity, result.getStatus()+"---"+result.isSuccess());
        if (result.isSuccess()) {
            //如果存在的话，登录用户
            GoogleSignInAccount acct = result.getSignInAccount();
            // The email is present because the options requested it; string concatenation in the
            // handler turns a null email into "null".
            String personEmail = acct.getEmail();
            Message message = new Message();
            message.obj = personEmail;
            // Going through the handler moves setResult and finish to a later turn of the main
            // loop.
            handler.sendMessage(message);
        } else {
            LogUtil.e("Signed out, show unauthenticated UI.");
            finish();
        }
    }

    /**
     * Returns the email under the extra named token, the same key the Facebook screen uses for its
     * id, with result code 10012.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            _showLoading(GoogleActivity.this, false);
            String id = msg.obj + "";
            Intent intent = new Intent();
            intent.putExtra("token", id);
            setResult(10012, intent);
            finish();
        }
    };
}

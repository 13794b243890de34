/*
 * Main game activity built on the cocos2d-x Lua AppActivity, wiring in referral capture, ads, the
 * platform SDK and permission handling. Before super.onCreate it records the launch source in the
 * "REF" preferences. It then starts IronSource rewarded video and SDKApi and requests the
 * phone-state and storage permissions. GameActivity$$PermissionProxy routes the answer to
 * requestPermissionSuccess, which initializes IxvizaSdk, or to requestPermissionFail, which ends
 * the process. Resume and pause toggle a screen wake lock and the SDK floating button, and
 * googlepay resumes a stored purchase through PayTools while handlerResult clears it once message
 * 3 arrives.
 */
package com.ixviza.fish;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import bolts.AppLinks;

import com.common.pay.PayTools;
import com.facebook.appevents.AppEventsLogger;
import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.bean.InitParam;
import com.dradenor.sdk.utils.LogUtil;
import com.ixviza.lib.DeviceInfo;
import com.ironsource.mediationsdk.IronSource;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import org.cocos2dx.lua.AppActivity;

public class GameActivity extends AppActivity {


    /**
     * Name of the preferences file that holds the captured utm_source.
     */
    public static final String REFERRER = "REF";
    private SharedPreferences sharedPreferences;

    public SharedPreferences preferences;
    /**
     * Launch source; when the intent carries both an App Link target URL and data, the data URI's
     * authority overwrites the App Link value.
     */
    private String utm_source = "";

    /**
     * Request code used by requestPermission and checked in onRequestPermissionsResult; the
     * startup request in onCreate uses permission_int instead.
     */
    private static final int REQUEST_PERMISSION = 0;
    static final String TAG = "Test2";

    AppEventsLogger logger;

    /**
     * Null whenever this activity holds no lock; acquireWakeLock tests for null so it does not
     * acquire a second lock.
     */
    private PowerManager.WakeLock wakeLock;

    private String appKey = "YOUR_IRONSOURCE_APP_KEY";
    private String appsecret = "";
    private String appid = "YOUR_APP_ID";

    /**
     * Must match the case values in GameActivity$$PermissionProxy, which routes results by this
     * code.
     */
    private final int permission_int = 10092;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceInfo.init(this);
        releaseWakeLock();
        preferences = getSharedPreferences(REFERRER, MODE_PRIVATE);
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            utm_source = targetUrl.toString();
            // commit writes synchronously, so the value is stored before the rest of startup runs.
            preferences.edit().putString("utm_source", utm_source).commit();
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            utm_source = data.getEncodedAuthority().toString();
            preferences.edit().putString("utm_source", utm_source).commit();
        }

        // The referral steps above run first, so utm_source is already in preferences before the
        // parent's startup begins.
        super.onCreate(savedInstanceState);
        IronSource.init(this, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        // 初始化
        SDKApi.init(this);
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The answer comes back through onRequestPermissionsResult, which passes it to
        // MPermissions and from there to the proxy's grant or denied handling for permission_int.
        MPermissions.requestPermissions(this, permission_int, permissions);

        //Log Debug 开关
        IronSource.setAdaptersDebug(true);

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        this.releaseWakeLock();
        // Hides the SDK floating button while the game is not in the foreground; onResume shows it
        // again.
        IxvizaSdk.getInstance().showFloatButton(false);
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        IxvizaSdk.getInstance().showFloatButton(true);
        // Keeps the screen on while the game is visible; onPause releases the lock.
        this.acquireWakeLock();
        super.onResume();
        IronSource.onResume(this);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the lock here as well, in case it is still held, before IxvizaSdk and the
        // parent are torn down.
        this.releaseWakeLock();
        IxvizaSdk.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }


    private void acquireWakeLock() {
        // Acquires only when no lock exists, so repeated onResume calls do not stack locks.
        if (null == this.wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, with no timeout; it is
            // tagged with the class name.
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            this.wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // The isHeld check ensures release is never called on a lock that is not held, because
        // that call would throw.
        if (null != this.wakeLock && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    @PermissionGrant(permission_int)
    public void requestPermissionSuccess() {
        // Runs once both startup permissions are granted; it initializes the SDK with the
        // parameters returned by SDKApi.getParam.
        InitParam param = SDKApi.getParam();
        IxvizaSdk.getInstance().init(this, param, true);
    }

    private void requestPermission() {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        MPermissions.requestPermissions(this, REQUEST_PERMISSION, permissions);
    }

    @PermissionDenied(permission_int)
    public void requestPermissionFail() {
        // A denial ends the game outright: the activity finishes and System.exit stops the
        // process.
        this.finish();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions sees every result first, so requests made with permission_int reach the
        // proxy; the block below handles only REQUEST_PERMISSION.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Success needs exactly two results that are both granted; anything else only logs a
            // warning and carries on.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            } else {
                LogUtil.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to SDKApi's callback manager, so flows started through
        // SDKApi receive their results.
        SDKApi.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }


    PayTools payTools;
    SharedPreferences sharePurchase;
    // 消耗
    public void googlepay(View v) {
        sharePurchase = getSharedPreferences("purchaseinfo", Context.MODE_PRIVATE);
        // Pending purchase data is kept in "purchaseinfo"; with no stored purchase string, this
        // call does nothing.
        String purchaseStr = sharePurchase.getString("purchase", null);
        if (!TextUtils.isEmpty(purchaseStr)) {
            String account = sharePurchase.getString("account", "");
            String sdkOrderId = sharePurchase.getString("sdkOrderId", "");
            String amount = sharePurchase.getString("amount", "");
            // PayTools receives handlerResult so it can report back, and the query is keyed by the
            // stored SDK order id.
            payTools = new PayTools(this, handlerResult, purchaseStr, account, sdkOrderId, amount);
            payTools.getQuery(sdkOrderId);
        }
    }

    Handler handlerResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 3 is handled: the PayTools reference is dropped and every purchaseinfo
            // entry is cleared, so the next googlepay call finds nothing to resume.
            switch (msg.what) {
                case 3:
                    payTools = null;
                    if (null != sharePurchase) {
                        sharePurchase.edit().clear().commit();
                    }
                    break;
            }
        }
    };

    /**
     * 捕捉返回键，弹出提示对话框
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press opens the dialog, so holding the key does not
        // open more dialogs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Kamu Yakin Ingin Keluar Permainan?")
                    .setNegativeButton("Batal",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("Konfirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Confirming finishes the activity and exits the process,
                                    // while the negative button just closes the dialog.
                                    finish();
                                    System.exit(0);
                                }
                            }).show();
            // Consuming the event keeps the default back handling from running.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

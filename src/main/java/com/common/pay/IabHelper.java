/*
 * Wraps the Play store in-app billing service (API 3) behind listener-based calls. startSetup
 * binds the service; once it connects, it checks inapp and subs support and sets mSetupDone. The
 * other calls read the shared mService, which dispose and a disconnect set to null.
 * queryInventoryAsync and consumeAsync run the blocking service calls on a new thread and post
 * their results to the main thread, dropping them once disposed. launchPurchaseFlow stores the
 * request code, item type and listener; handleActivityResult later matches the returned request
 * code against them, verifies the signature with the constructor's public key and builds the
 * Purchase.
 */
package com.common.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dradenor.sdk.utils.LogUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Play 商店应用内结算服务（API 3）的连接、查询、购买与消耗
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    /**
     * Passed as the first argument of every service call; setup only succeeds when the service
     * reports inapp support for this version.
     */
    private static final int API_VERSION = 3;

    /**
     * These strings are sent to the service as the item type and stored on each Purchase; consume
     * only accepts the inapp one.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Play 商店返回的响应码
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

    // 本类自己的错误码
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These are kept negative so getResponseDesc can tell them apart from the service codes 0 to 8
     * it lists.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_NOT_READY = -1005;

    /**
     * Holds the application context when there is one, so binding and package lookups do not keep
     * the caller's context.
     */
    private final Context mContext;
    /**
     * Decoded again on every verifyPurchase call; when it is empty, every verification fails and
     * no purchase is accepted.
     */
    private final String mSignatureBase64;
    /**
     * Carries results computed on the query and consume threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Volatile because it is read in posted runnables and the service callback; once true, those
     * paths call no listener.
     */
    private volatile boolean mDisposed = false;
    /**
     * Set only after inapp support is confirmed; launchPurchaseFlow requires it, and startSetup
     * refuses to run again while it is true.
     */
    private boolean mSetupDone = false;
    /**
     * Stays false until setup gets an OK for subs; launchPurchaseFlow refuses subs purchases while
     * it is false.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Written by the connection callbacks and dispose, and read from background threads; each
     * reader copies it into a local once, so a concurrent null cannot strike between the check and
     * the call.
     */
    private volatile IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; it is null when binding failed or after dispose, and dispose
     * then skips unbinding.
     */
    private ServiceConnection mServiceConn;

    // 进行中的购买
    private int mRequestCode;
    /**
     * The item type of the purchase in flight, which handleActivityResult passes to the Purchase
     * it builds.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase flow waits for its activity result; handleActivityResult
     * treats null as "nothing pending".
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey 应用的 Base64 X.509 RSA 公钥，用于校验购买签名
     */
    public IabHelper(Context context, String base64PublicKey) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when it yields no application context.
        mContext = app != null ? app : context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * 绑定结算服务并检查是否支持 API 3；结果通过 listener 返回
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Early failures call the listener synchronously on the caller's thread; success arrives
        // later from onServiceConnected.
        if (mDisposed || mSetupDone) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_NOT_READY, "Helper disposed or already set up."));
            return;
        }
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play store app, and queryIntentServices
        // checks that such a service exists before binding.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            LogUtil.e(TAG, "No billing service on this device.");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // called.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service gave no interface."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // Inapp support is required: a non-OK code ends setup with that code, and
                    // mSetupDone stays false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported."));
                        return;
                    }
                    // Subscriptions are optional; any non-OK code only leaves
                    // mSubscriptionsSupported false.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions supported: " + mSubscriptionsSupported);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException during setup."));
                    return;
                }
                // Set before the listener runs, so the listener can start a purchase right away.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped; mSetupDone stays true, so later queries,
                // purchases and consumes see the null service and answer IABHELPER_NOT_READY.
                mService = null;
            }
        };
        // When bindService returns false, no connection callback follows, so the listener is told
        // here and the connection is cleared, which keeps dispose from unbinding it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Could not bind the billing service."));
        }
    }

    public boolean subscriptionsSupported() {
        // Meaningful only after setup succeeded; before that it reads false.
        return mSubscriptionsSupported;
    }

    /**
     * 在后台线程查询拥有的购买及给定商品信息，结果在主线程返回
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> skus) {
        // Each call starts its own thread; the details query runs only if the purchases query
        // returned OK, and the first non-OK code becomes the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                // Only the inapp type is queried; the inventory is handed over even on failure,
                // holding whatever was added before the error.
                int response = queryPurchases(inv, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    response = querySkuDetails(inv, ITEM_TYPE_INAPP, skus);
                }
                final IabResult result = new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Inventory refreshed." : "Error refreshing inventory.");
                final Inventory inventory = inv;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the result is delivered, so a dispose
                        // during the query silences the listener.
                        if (mDisposed) {
                            logDebug("Disposed; inventory result dropped: " + result);
                        } else if (listener != null) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    /**
     * 查询某类型拥有的购买，签名校验通过的放入 inv
     *
     * @return 响应码，0 为成功
     */
    public int queryPurchases(Inventory inv, String itemType) {
        // A single read of mService serves every page of the loop.
        IInAppBillingService service = mService;
        if (service == null) return IABHELPER_NOT_READY;
        String packageName = mContext.getPackageName();
        String continueToken = null;
        try {
            // Pages through owned purchases: a reply carrying INAPP_CONTINUATION_TOKEN triggers
            // another call with that token, until the token is missing or empty; for example, two
            // pages mean two getPurchases calls.
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continueToken);
                if (owned == null) return IABHELPER_BAD_RESPONSE;
                // A reply without RESPONSE_CODE counts as OK, see getResponseCode.
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    logDebug("getPurchases failed: " + getResponseDesc(response));
                    return response;
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures are paired by index, so a shorter signature list fails the
                // whole query; a longer one is accepted.
                if (dataList == null || signatureList == null || signatureList.size() < dataList.size()) {
                    return IABHELPER_BAD_RESPONSE;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    String json = dataList.get(i);
                    String signature = signatureList.get(i);
                    // An unverified purchase is logged and left out without failing the query, so
                    // the inventory holds only verified purchases.
                    if (verifyPurchase(json, signature)) {
                        // The inventory keys purchases by sku, so a sku that appears twice keeps
                        // its last purchase.
                        inv.addPurchase(new Purchase(itemType, json, signature));
                    } else {
                        LogUtil.e(TAG, "Purchase signature not verified, left out: " + json);
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getPurchases: " + e);
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            LogUtil.e(TAG, "Bad purchase JSON: " + e);
            // A purchase JSON that fails to parse aborts the query; purchases added from earlier
            // entries stay in inv.
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** 查询 skus 及已拥有商品的信息，放入 inv */
    private int querySkuDetails(Inventory inv, String itemType, List<String> skus) {
        IInAppBillingService service = mService;
        if (service == null) return IABHELPER_NOT_READY;
        // Starts from the skus already owned in inv, so owned items only get details if
        // queryPurchases ran first; the requested skus are appended without duplicates, e.g. owned
        // [a] plus skus [a, b] gives [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (skus != null) {
            for (String sku : skus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask for, the query succeeds without calling the service.
        if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            if (details == null) return IABHELPER_BAD_RESPONSE;
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) return IABHELPER_BAD_RESPONSE;
            for (String json : list) {
                // A details JSON that fails to parse aborts with BAD_RESPONSE; details added
                // before it stay in inv.
                SkuDetails d = new SkuDetails(itemType, json);
                logDebug("Got sku details: " + d);
                inv.addSkuDetails(d);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getSkuDetails: " + e);
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            LogUtil.e(TAG, "Bad sku details JSON: " + e);
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 打开 Play 商店购买界面；结果经 handleActivityResult 返回给 listener
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        IInAppBillingService service = mService;
        // Every refusal here reports synchronously through finishPurchase, and no purchase state
        // is stored.
        if (mDisposed || !mSetupDone || service == null) {
            finishPurchase(listener, new IabResult(IABHELPER_NOT_READY, "Billing not set up."), null);
            return;
        }
        // Subs purchases also need the support found during setup.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Subscriptions not supported."), null);
            return;
        }
        logDebug("Launching purchase flow for " + sku + " (" + itemType + ")");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, payload);
            // A null bundle is treated as a bad response; a bundle without a code counts as OK.
            int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                finishPurchase(listener, new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent."), null);
                return;
            }
            // The state is stored only once the buy intent exists and before it starts, so
            // handleActivityResult can match the result; a new flow overwrites any earlier pending
            // one.
            mRequestCode = requestCode;
            mPurchasingItemType = itemType;
            mPurchaseListener = listener;
            // The result reaches the activity's onActivityResult, which has to pass it to
            // handleActivityResult for the listener to hear anything; the zeros add no flags to
            // the empty fill-in intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with this request code is not taken for this failed
            // flow.
            mPurchaseListener = null;
            LogUtil.e(TAG, "Could not send buy intent: " + e);
            finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getBuyIntent: " + e);
            finishPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception."), null);
        }
    }

    /**
     * 处理购买界面的返回；不是本次购买的 requestCode 时返回 false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false and changes nothing when no purchase is pending or the code belongs to
        // another request.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so each pending flow reports exactly once.
        mPurchaseListener = null;
        // Reads RESPONSE_CODE from the extras; a null intent or a missing code gives OK.
        int response = getResponseCode(data);
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel without an error code becomes USER_CANCELED, while a cancel that carries a
            // code keeps it; for example, RESULT_CANCELED with no extras gives 0, which becomes 1.
            if (response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            finishPurchase(listener, new IabResult(response, "Purchase cancelled."), null);
            return true;
        }
        // For any other result code or a missing intent, the reported code is the extras' code if
        // it is non-OK, else BAD_RESPONSE; a null intent always ends up as BAD_RESPONSE.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishPurchase(listener, new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response
                    : IABHELPER_BAD_RESPONSE, "Unexpected purchase result " + resultCode), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            finishPurchase(listener, new IabResult(response, "Purchase failed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || signature == null) {
            finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data missing."), null);
            return true;
        }
        // The purchase is reported only after its signature verifies against the constructor's
        // key.
        if (!verifyPurchase(purchaseData, signature)) {
            LogUtil.e(TAG, "Purchase signature not verified: " + purchaseData);
            finishPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature not verified."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Bad purchase JSON: " + e);
            finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    /**
     * 在后台线程消耗一笔 inapp 购买，结果在主线程返回
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Each consume starts its own thread; the listener gets the result on the main thread
        // unless the helper was disposed first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDisposed) {
                            logDebug("Disposed; consume result dropped: " + result);
                        } else if (listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private IabResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        if (service == null) return new IabResult(IABHELPER_NOT_READY, "Billing not set up.");
        // Only inapp purchases are consumed; a subs purchase returns DEVELOPER_ERROR without a
        // service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Only inapp items can be consumed.");
        }
        // Purchase reads a missing purchaseToken as an empty string, so such a purchase stops
        // here.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token: " + purchase.getSku());
        }
        try {
            // The service's code is returned as is, and only 0 is reported as consumed.
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
        } catch (RemoteException e) {
            LogUtil.e(TAG, "consumePurchase: " + e);
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception consuming " + purchase.getSku());
        }
    }

    /** 断开结算服务；之后不再回调任何结果 */
    public void dispose() {
        logDebug("Disposing.");
        // Flags change before unbinding, so posted results and late connections see the helper as
        // disposed; startSetup refuses a disposed helper, so billing needs a new IabHelper
        // afterwards.
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "unbindService: " + e);
            }
            mServiceConn = null;
        }
        mService = null;
        // Dropping the pending listener makes handleActivityResult return false for any purchase
        // still open.
        mPurchaseListener = null;
    }

    /**
     * 用构造时给的公钥以 SHA1withRSA 校验购买 JSON 的签名；公钥或签名为空/无效时不通过
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature fails verification, so with no key configured every
        // purchase is rejected.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtil.e(TAG, "Cannot verify purchase: empty key, data or signature.");
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The data is verified as UTF-8 bytes; Base64 that does not decode throws
            // IllegalArgumentException, which the catch below turns into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            LogUtil.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private void finishPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        // The listener runs on the caller's thread, and a null listener is allowed.
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    /** RESPONSE_CODE of a bundle; absent means OK. */
    private static int getResponseCode(Bundle b) {
        // A null bundle or a missing code counts as OK; any Number type is accepted, and any other
        // type gives BAD_RESPONSE.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        LogUtil.e(TAG, "Unexpected type for RESPONSE_CODE: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private static int getResponseCode(Intent data) {
        return getResponseCode(data == null ? null : data.getExtras());
    }

    private void logDebug(String msg) {
        // Debug messages go out through LogUtil.e, and only while debug logging is enabled.
        if (mDebugLog) LogUtil.e(TAG, msg);
    }

    /** 响应码的文字说明 */
    public static String getResponseDesc(int code) {
        // Codes 0 to 8 come from the service and the negative ones from this class; any other code
        // is reported as unknown, with its number.
        switch (code) {
            case 0: return "OK";
            case 1: return "User cancelled";
            case 2: return "Network down / service unavailable";
            case 3: return "Billing unavailable for this version or type";
            case 4: return "Requested item not available";
            case 5: return "Developer error: bad arguments";
            case 6: return "Fatal error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response from the billing service";
            case IABHELPER_VERIFICATION_FAILED: return "Purchase signature not verified";
            case IABHELPER_SEND_INTENT_FAILED: return "Could not send the buy intent";
            case IABHELPER_NOT_READY: return "Billing not set up or disposed";
            default: return "Unknown response " + code;
        }
    }
}

/*
 * Drives one Google Play in-app purchase of a single SKU and reports progress to the caller
 * through a Handler as small integer what codes. init creates the IabHelper and calls buy, which
 * sets up the billing connection and queries inventory for the SKU. If a copy is already owned it
 * consumes that copy; if none is owned it launches the purchase flow. The finished purchase is
 * checked against the expected payload, consumed, and sent to IxvizaSdk.googlePayCheck for
 * verification, while getQuery instead resubmits stored purchases whose payload matches
 * sdkOrderId. The host activity must forward onActivityResult to getHandleActivityResultData and
 * call dis to release the connection.
 */
package com.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.R;
import com.dradenor.sdk.bean.ErrorCode;
import com.dradenor.sdk.impl.InternalCallback;
import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.utils.ToastUtil;
import com.dradenor.sdk.utils.TrackEventUtil;

import java.util.ArrayList;
import java.util.List;

public class PayTools {
    //充值商品的Id
    public String SKU_GAS = "";
    /**
     * Expected developer payload: it is passed to launchPurchaseFlow and later compared in
     * verifyDeveloperPayload.
     */
    private String payload;
    /**
     * Caller's order id, sent with each verification request; getQuery also matches it against the
     * developer payload of stored purchases.
     */
    private String sdkOrderId;
    /**
     * Sent as both amount and price by commitBuy and used for payment tracking.
     */
    private String amount;
    private String TAG = "PayTools";
    private Activity activity;
    /**
     * Receives status codes: 0 on setup, query, support or payload failure; 4 when inventory
     * returns and again before the purchase screen opens; 3 when the flow ends or verification
     * succeeds; 1 from setMessage, with the Purchase in obj.
     */
    private Handler handlerResult;
    /**
     * Created anew by init or getQuery; dis disposes it and sets it to null, after which
     * getHandleActivityResultData does nothing.
     */
    IabHelper mHelper;
    SkuDetails skuDetails;

    public PayTools(Activity _activity, Handler _reslutHandler, String _SKU_GAS, String _payload, String _sdkOrderId, String _amount) {
        this.activity = _activity;
        this.handlerResult = _reslutHandler;
        this.SKU_GAS = _SKU_GAS;
        this.payload = _payload;
        this.sdkOrderId = _sdkOrderId;
        this.amount = _amount;
        LogUtil.e("SKU_GAS: " + SKU_GAS + ", payload: " + payload + ",sdkOrderId: " + sdkOrderId + ", amount: " + amount);
    }

    /**
     * Passes the billing key to IabHelper, turns debug logging on and starts the purchase sequence
     * at once through buy.
     */
    public void init(String base64EncodedPublicKey) {
        LogUtil.e("base64EncodedPublicKey: " + base64EncodedPublicKey);
        //创建IabHelper
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // 打开log
        mHelper.enableDebugLogging(true);
        buy();
    }

    /**
     * Restores purchases. After setup it reads owned in-app purchases synchronously and sends each
     * one whose developer payload equals sdkOrderId to googlePayCheck, which reports 3 on each
     * successful check.
     */
    public void getQuery(String base64EncodedPublicKey) {
        LogUtil.e("base64EncodedPublicKey： " + base64EncodedPublicKey);
        //创建IabHelper
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // 关闭log
        mHelper.enableDebugLogging(false);
        //建立IAB api连接
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            //IAB 设定完成情况通知
            public void onIabSetupFinished(IabResult result) {
                // 设定失败
                if (!result.isSuccess()) {
                    // When setup fails, 0 is reported and no query runs.
                    handlerResult.sendEmptyMessage(0);
                    return;
                } else {
                    try {
                        Inventory inventory = new Inventory();
                        // Fills inventory with "inapp" purchases and returns a billing response
                        // code. Any code other than 0 ends here with nothing sent to the handler.
                        int response = mHelper.queryPurchases(inventory, "inapp");
                        if (response == 0) {
                            List<Purchase> allPurchases = inventory.getAllPurchases();
                            if (allPurchases != null) {
                                Purchase purchaseStr = null;
                                for (int i = 0; i < inventory.getAllPurchases().size(); i++) {
                                    purchaseStr = inventory.getAllPurchases().get(i);
                                    LogUtil.e("purchaseStr: " + purchaseStr.toString());
                                    // TextUtils.equals treats two nulls as equal, so a null
                                    // sdkOrderId also matches purchases that carry no payload.
                                    if (TextUtils.equals(sdkOrderId, purchaseStr.getDeveloperPayload())) {
                                        Bundle paramsData = new Bundle();
                                        paramsData.putString("notificationId", "");
                                        paramsData.putString("orderId", purchaseStr.getOrderId());
                                        paramsData.putString("productId", purchaseStr.getSku());
                                        paramsData.putString("purchaseState", "" + purchaseStr.getPurchaseState());
                                        paramsData.putString("purchaseTime", "" + purchaseStr.getPurchaseTime());
                                        paramsData.putString("sdkOrderId", purchaseStr.getDeveloperPayload());
                                        paramsData.putString("signature", purchaseStr.getSignature());
                                        // Unlike commitBuy, amount and price are sent empty on
                                        // this path.
                                        paramsData.putString("amount", "");
                                        paramsData.putString("price", "");
                                        paramsData.putString("inappPurchaseData", purchaseStr.getOriginalJson());
                                        IxvizaSdk.getInstance().googlePayCheck(activity, paramsData, new InternalCallback() {
                                            @Override
                                            public void onResult(int errorCode, Bundle data) {
                                                if (errorCode == ErrorCode.SUCCESS) {
                                                    Message message = new Message();
                                                    message.what = 3;
                                                    handlerResult.sendMessage(message);
                                                }

                                            }
                                        });
                                    }

                                }
                            }
                            // Sent once after the loop, whether or not any purchase matched and
                            // before the asynchronous checks above report back; the helper is
                            // disposed right after.
                            handlerResult.sendEmptyMessage(3);
                            mHelper.dispose();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 处理购买界面返回的结果
     *
     * @param requestCode
     * @param responseCode
     * @param data
     */
    public void getHandleActivityResultData(int requestCode, int responseCode, Intent data) {
        // Must be called from the host's onActivityResult so the helper can process the purchase
        // screen result for RC_REQUEST.
        if (mHelper != null) mHelper.handleActivityResult(requestCode, responseCode, data);
    }

    /*****
     * 建立IAB连接并查询商品信息
     *******/
    public void buy() {
        // 建立IAB api连接
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // IAB 启动
            public void onIabSetupFinished(IabResult result) {
                // 设定失败
                if (!result.isSuccess()) {
                    // 设定失败错误提示
                    handlerResult.sendEmptyMessage(0);
                    return;
                } else {
                    //检索有效的产品信息在后台线程
                    ArrayList<String> additionalSkuList = new ArrayList<>();
                    System.out.println("SKU_GAS : " + SKU_GAS);
                    // The inventory query covers just this one SKU, so the listener looks up both
                    // the purchase and the details by SKU_GAS.
                    additionalSkuList.add(SKU_GAS);
                    //开启产品信息查询
                    mHelper.queryInventoryAsync(mGotInventoryListener, additionalSkuList);
                }
            }
        });
    }

    /**
     * Sends the purchase fields plus this session's sdkOrderId and amount to googlePayCheck.
     * Whatever the error code, the callback tracks the payment and shows the recharge toast; only
     * SUCCESS sends 3.
     */
    public void commitBuy(Purchase purchase) {
        LogUtil.e("commitBuy");
        Bundle paramsData = new Bundle();
        paramsData.putString("notificationId", "");
        paramsData.putString("orderId", purchase.getOrderId());
        paramsData.putString("productId", purchase.getSku());
        paramsData.putString("purchaseState", "" + purchase.getPurchaseState());
        paramsData.putString("purchaseTime", "" + purchase.getPurchaseTime());
        paramsData.putString("sdkOrderId", sdkOrderId);
        paramsData.putString("signature", purchase.getSignature());
        paramsData.putString("amount", amount);
        paramsData.putString("price", amount);
        paramsData.putString("inappPurchaseData", purchase.getOriginalJson());
        IxvizaSdk.getInstance().googlePayCheck(activity, paramsData, new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                LogUtil.e("errorCode: " + errorCode);
                if (purchase != null) {
                    // The tracking transaction id joins the two ids, so sdkOrderId "A1" and order
                    // "GPA.9" give "A1--GPA.9".
                    TrackEventUtil.trackEventPayment(activity, amount, sdkOrderId + "--" + purchase.getOrderId(), "99");
                }
                ToastUtil.showLong(activity, R.string.text_recharge_succ_1m_leter);
                if (errorCode == ErrorCode.SUCCESS) {
                    Message message = new Message();
                    message.what = 3;
                    handlerResult.sendMessage(message);
                }
            }
        });
    }

    // 产品信息检索完成监听事件
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // 4 goes out before the result is checked, so the caller receives it on failure too.
            handlerResult.sendEmptyMessage(4);
            if (result.isFailure()) {
                handlerResult.sendEmptyMessage(0);
                return;
            } else {
                // An owned, unconsumed copy of the SKU would block a new purchase, so that copy is
                // consumed first. In that branch no purchase flow starts, and the consume listener
                // only logs.
                Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
                skuDetails = inventory.getSkuDetails(SKU_GAS);
                if (gasPurchase != null) {
                    // 已拥有未消耗的商品，先进行消耗
                    mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
                } else {
                    launchPurchaseFlow(result);
                }
            }
        }
    };

    /**
     * 购买完成监听
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure the caller gets 3, a purchase that came back anyway is still sent to
            // commitBuy, and the close is tracked.
            if (result.isFailure()) {
                handlerResult.sendEmptyMessage(3);
                if (purchase != null) {
                    commitBuy(purchase);
                }
                TrackEventUtil.trackPayClose(activity, "99");
                return;
            }
            // A payload that differs from the one given to launchPurchaseFlow reports 0 and skips
            // both consumption and verification.
            if (!verifyDeveloperPayload(purchase)) {
                LogUtil.e(TAG, "payload验证出错");
                LogUtil.e("there was a problem4: " + result);
                handlerResult.sendEmptyMessage(0);
                return;
            }
            // Consumption runs asynchronously while commitBuy starts right away, so verification
            // does not wait for the consume result; a different SKU is verified without being
            // consumed.
            if (purchase.getSku().equals(SKU_GAS)) {
                // 消耗，消耗结果将在下面的监听器中返回到
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            commitBuy(purchase);
            LogUtil.e(TAG, "消耗结束");
        }
    };
    /**
     * Request code given to launchPurchaseFlow; the host passes the same value back through
     * getHandleActivityResultData.
     */
    final static int RC_REQUEST = 10001;

    /**
     * 消耗商品控制监听
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs; the outcome of the consume is never reported to the handler.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.e("消耗商品: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                LogUtil.e("消耗成功");
            }
            LogUtil.e(TAG, "消耗结束");
        }
    };

    /**
     * Hands a Purchase to the caller as what 1, with the purchase in obj.
     */
    public void setMessage(Purchase purchase) {
        Message message = new Message();
        message.obj = purchase;
        message.what = 1;
        handlerResult.sendMessage(message);
    }

    /**
     * 校验购买信息中的开发者payload
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        System.out.println("payload :" + payload);
        // Both values null counts as a match; only one of them null counts as a mismatch.
        return TextUtils.equals(this.payload, payload);
    }

    /**
     * 购买
     */
    private void launchPurchaseFlow(IabResult result) {
        try {
            if (mHelper != null) {
                // The purchase goes ahead only when the helper reports that subscriptions are
                // supported; otherwise 0 is sent.
                if (!mHelper.subscriptionsSupported()) {
                    handlerResult.sendEmptyMessage(0);

                } else {
                    handlerResult.sendEmptyMessage(4);
                    // Starts an "inapp" purchase tagged with RC_REQUEST and the payload;
                    // mPurchaseFinishedListener gets the outcome once the host forwards the
                    // activity result.
                    mHelper.launchPurchaseFlow(activity, SKU_GAS, "inapp", RC_REQUEST, mPurchaseFinishedListener, payload);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * A second call does nothing because mHelper is set to null.
     */
    public void dis() {
        // 结束IAB连接
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}

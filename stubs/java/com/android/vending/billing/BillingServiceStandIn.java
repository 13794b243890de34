// Plain stand-in for the Play Store in-app billing service; it is NOT the Play Store.
// It supports "inapp" and "subs", describes every asked sku (price unknown), owns no purchases,
// and never takes a payment: its buy intent names a purchase screen that is not rebuilt here;
// the answer of that screen is unpaidResult() (user cancelled). Only a test may mark a purchase
// paid (markPaid); such a purchase carries an empty signature since no signing key exists,
// so the app's signature check refuses it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned "inapp" purchases: purchase token -> purchase JSON. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int counter;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** What the (not rebuilt) purchase screen answers: nothing paid, user cancelled. */
    public static Intent unpaidResult() {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", USER_CANCELED);
        return data;
    }

    /** For tests only: records an owned, unconsumed purchase. Its signature is empty (no key exists). */
    public synchronized void markPaid(String sku, String developerPayload) {
        counter++;
        String token = "standin-token-" + counter;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "STANDIN." + counter);
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", token);
            owned.put(token, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
            return OK;
        }
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("price", "unknown");
                json.put("title", sku);
                json.put("description", "Price unknown: this stand-in knows no store prices.");
                details.add(json.toString());
            }
        } catch (JSONException e) {
            answer.putInt("RESPONSE_CODE", ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent(ACTION_PURCHASE);
        purchase.putExtra(EXTRA_SKU, sku);
        purchase.putExtra(EXTRA_PAYLOAD, developerPayload);
        PendingIntent pending = PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", pending);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String json : owned.values()) {
                try {
                    skus.add(new JSONObject(json).getString("productId"));
                } catch (JSONException e) {
                    continue;
                }
                data.add(json);
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}

/*
 * Parses one DETAILS_LIST entry from getSkuDetails into sku, type, price, title and description,
 * with absent fields reading as empty strings. The JSON's own type wins; itemType is used only
 * when that field is missing.
 */
package com.common.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息（getSkuDetails 返回的 JSON）
 */
public class SkuDetails {

    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mType = o.optString("type", itemType);
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + mType + "): " + mSku + ", " + mTitle + ", " + mPrice + ", " + mDescription;
    }
}

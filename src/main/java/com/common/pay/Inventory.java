/*
 * Holds the result of one inventory query: purchases and sku details, each keyed by sku in
 * insertion order, where a later entry for the same sku replaces the earlier one. IabHelper fills
 * it through the package-private add methods and reads getAllOwnedSkus to decide which details to
 * request.
 */
package com.common.pay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果：拥有的购买及商品信息
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list, so changes to it leave the inventory unchanged.
        return new ArrayList<>(mPurchaseMap.values());
    }

    /** Skus of the owned purchases of one item type. */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (itemType.equals(p.getItemType())) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}

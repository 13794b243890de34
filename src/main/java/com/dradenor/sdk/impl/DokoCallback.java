/*
 * Callback base whose onResult receives a DokuResponse; the default body does nothing, so
 * subclasses override it.
 */
package com.dradenor.sdk.impl;

import com.dradenor.sdk.bean.DokuResponse;

public abstract class DokoCallback {

    /**
     * doko请求结果
     */
    public void onResult(DokuResponse response){

    }
}

/*
 * Callback base that receives a payment error code; onResult is empty until a subclass overrides
 * it.
 */
package com.dradenor.sdk.impl;

public abstract class PayCallback  {

    public void onResult(int err){

    }
}

/*
 * Callback base for share outcomes, with separate success, cancel and error hooks that are each
 * empty by default.
 */
package com.dradenor.sdk.impl;

public abstract class ShareCallback {

    public void onSuccess(){

    }

    public void onCancel(){

    }

    public void onError(String error){

    }


}

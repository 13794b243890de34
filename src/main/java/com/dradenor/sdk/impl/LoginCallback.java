/*
 * Callback base for login results, carrying an error code and a message; the default onResult does
 * nothing.
 */
package com.dradenor.sdk.impl;

public abstract class LoginCallback {

    /**
     *
     * @param msg  登录信息
     */
    public void onResult(int err, String msg){

    }

}

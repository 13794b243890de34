/*
 * Callback base that is told the logged-out account name through onResult, which does nothing
 * unless overridden.
 */
package com.dradenor.sdk.impl;

public abstract class LogoutCallback {

    /**
     * 返回登出账号
     */
    public void onResult(String account){

    }
}

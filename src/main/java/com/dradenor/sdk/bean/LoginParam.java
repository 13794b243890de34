package com.dradenor.sdk.bean;

import com.dradenor.sdk.impl.LoginCallback;

/**
 * What IxvizaSdk.login takes: whether to log in again with the saved account, and who hears the
 * result of the login that follows.
 */
public class LoginParam {

    public boolean autoLogin;

    public LoginCallback callback;
}

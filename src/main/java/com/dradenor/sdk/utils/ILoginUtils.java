/*
 * Declares the calls a login web page makes into native code: password setup, login and
 * registration, verification codes, phone binding, password recovery, account switching, logout,
 * cache removal, social login and page navigation. Each method is marked @JavascriptInterface.
 */
package com.dradenor.sdk.utils;

import android.webkit.JavascriptInterface;

public interface ILoginUtils {

    /**
     * 设置密码
     */
    @JavascriptInterface
    void setPassword(String mobile,String password,String method);

    /**
     * 自动游戏
     */
    @JavascriptInterface
    void doAkeyPlay();

    /*
       切换账号
     */
    @JavascriptInterface
    void SwitchAccount();

    /**
     * 登出
     */
    @JavascriptInterface
    void logout();

    /**
     * 删除账号信息
     */
    @JavascriptInterface
    void deleteUserCache(String username);

    /**
     * The registration, login and verification calls receive form values from the page as plain
     * strings.
     */
    @JavascriptInterface
    void doPhoneRegist(String account,String verifyCode);
    @JavascriptInterface
    void doLogin(String account,String pwd);
    @JavascriptInterface
    void doRegist(String account,String pwd);

    @JavascriptInterface
    void getFastRegister();
    @JavascriptInterface
    void getVerification(String method,String account);
    @JavascriptInterface
    void bindPhone(String account, String verifyCode);
    @JavascriptInterface
    void forgetpsd(String account, String verification);
    @JavascriptInterface
    void returnHistory();

    @JavascriptInterface
    void closePage();

    @JavascriptInterface
    void weixinLogin();

    @JavascriptInterface
    void qqLogin();

}

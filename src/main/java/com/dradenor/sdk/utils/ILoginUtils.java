package com.dradenor.sdk.utils;

import android.webkit.JavascriptInterface;

/**
 * Annotated methods become callable from page scripts once an implementation is added with
 * addJavascriptInterface; names must match the page's calls.
 */
public interface ILoginUtils {

    /**
     * 设置密码
     */
    @JavascriptInterface
    void setPassword(String oldPsd,String newPsd,String rptPsd);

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
    void deleteUserCache(String account_id);

    @JavascriptInterface
    void doPhoneRegist(String phone,String password);
    @JavascriptInterface
    void doLogin(String account,String pwd);
    @JavascriptInterface
    void doRegist(String account,String pwd);

    @JavascriptInterface
    void getFastRegister();
    @JavascriptInterface
    void getVerification(String phone,String type);
    @JavascriptInterface
    void bindPhone(String phone, String imgCode);
    @JavascriptInterface
    void forgetpsd(String pwd, String rptPwd);
    @JavascriptInterface
    void returnHistory();

    @JavascriptInterface
    void closePage();

    @JavascriptInterface
    void weixinLogin();

    @JavascriptInterface
    void qqLogin();

}

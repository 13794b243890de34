/*
 * Holds the event name strings that the tracking helpers pass to AppsFlyer for install, login,
 * registration, level and activation events.
 */
package com.dradenor.sdk.constant;

public  class AfTrackEventConstant {

    public static final  String  AF_INSTALL="af_install";
    public static final  String  AF_LOGIN="af_login";
    public static final  String  AF_COMPLETE_REGISTRATION="af_complete_registration";

    public static final  String  AF_LEVEL_ACHIEVED="af_level_achieved";


    /**
     * 激活事件
     */
    public static final  String  AF_ACTIVE="af_active";

}

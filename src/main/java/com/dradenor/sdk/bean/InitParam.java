package com.dradenor.sdk.bean;

/**
 * What the game hands to IxvizaSdk.init.
 */
public class InitParam {

    /** Whether the login screen offers the Facebook and Google logins. */
    public boolean showOtherLogin = true;
}

/*
 * Payment page hooks: goPay takes a type string and has no @JavascriptInterface mark, while
 * payClose carries one.
 */
package com.dradenor.sdk.utils;

import android.webkit.JavascriptInterface;

public interface IPayUtils {



    void goPay(String type);

    @JavascriptInterface
    void payClose();

}

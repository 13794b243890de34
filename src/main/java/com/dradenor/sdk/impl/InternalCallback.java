/*
 * Callback base that reports an error code with a Bundle of results; the empty default lets
 * subclasses override only what they need.
 */
package com.dradenor.sdk.impl;

import android.os.Bundle;

public abstract class InternalCallback {

    public void onResult(int errorCode, Bundle bundle){

    }

}

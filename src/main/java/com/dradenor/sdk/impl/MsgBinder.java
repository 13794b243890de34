/*
 * Binder returned by FloatViewService.onBind, so a client bound to the service can fetch the
 * service instance and call show or hide.
 */
package com.dradenor.sdk.impl;

import android.os.Binder;

public class MsgBinder extends Binder {
    private FloatViewService _service;

    public MsgBinder(FloatViewService service){
        _service = service;
    }

    public FloatViewService getService(){
        return _service;
    }
}

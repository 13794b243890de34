/*
 * Carries a countdown value from tick, which may run on any thread, to onTick on the looper the
 * Handler was bound to when this object was created; subclasses override onTick.
 */
package com.dradenor.sdk.impl;

import android.os.Handler;
import android.os.Message;

public class TimerCallback {

    private Handler _handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int leftTime = msg.arg1;
            onTick(leftTime);
        }
    };

    public void tick(int leftTime){
        Message msg = new Message();
        msg.arg1 = leftTime;
        _handler.sendMessage(msg);
    }

    public void onTick(int leftTime){

    }
}

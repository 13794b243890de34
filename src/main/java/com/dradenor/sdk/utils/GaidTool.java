/*
 * Looks up the Google advertising id and caches it in a private preferences file. getGaidStr
 * returns the cached value; when none is stored, it starts a background fetch. The fetch result is
 * posted to the static handler, which writes it to the file for later calls. The static context
 * field is shared between getGaidStr and that handler.
 */
package com.dradenor.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 获取 gaid
 */
public class GaidTool {
    private static String gaidFile = "gaid_file";
    private static String gaidKey = "gaid_id";
    // 需要异步创建
    public static void getGaidThread(final Context context, final Handler handler){
        // AdvertisingIdClient blocks and must not run on the main thread, hence the separate
        // thread; failures are only printed, which leaves the cache empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        String id = adInfo.getId();

                        Message msg = new Message();
                        msg.obj = id;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }


    private static Context context;
    public static String getGaidStr(Context context){
        GaidTool.context = context;
        String s = SharedPreferencesUtil.getSPTool().getStringKey(gaidFile,gaidKey,GaidTool.context);
        if (TextUtils.isEmpty(s)){
            getGaidThread(GaidTool.context,handler);
            s = SharedPreferencesUtil.getSPTool().getStringKey(gaidFile,gaidKey,GaidTool.context);
        }
        return s;
    }

    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String gaid = (String) msg.obj;
            // The context saved by the latest getGaidStr call chooses the preferences this writes
            // into.
            SharedPreferencesUtil.getSPTool().saveStringFile(gaidFile,gaidKey,gaid,context);
        }
    };


}

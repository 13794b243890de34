/*
 * Copies AppsFlyer identity fields into a caller's Bundle for logging: the AppsFlyer UID, the
 * developer key, the package name under appleId, and an advertising id.
 */
package com.dradenor.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dradenor.sdk.constant.ZoomeyConstant;

/**
 * 封装需要做日志的参数
 */
public class EnvelopedDataUtil {

    //添加appsFlyer的数据信息
    public static void addAppsFlyerParams(Context context, Bundle bundle){
        String appsflyerIde = AppsFlyerProperties.getInstance().getString("advertiserId");
        // When AppsFlyer has no advertiserId, falls back to the Google advertising id cached by
        // GaidTool, which returns an empty string until a fetched id has been stored.
        if (TextUtils.isEmpty(appsflyerIde)){
            appsflyerIde = GaidTool.getGaidStr(context);
        }
        LogUtil.e("appsflyerIde = " + appsflyerIde );
        bundle.putString("appsflyerUid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        bundle.putString("appsflyerDevKey", ZoomeyConstant.appsflyerDevKey);

        bundle.putString("appleId", context.getPackageName());

        bundle.putString("appsflyerIde",appsflyerIde);

    }

}

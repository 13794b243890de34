/*
 * Static holders for device identifiers, plus the AppsFlyer developer key that EnvelopedDataUtil
 * copies into logging bundles.
 */
package com.dradenor.sdk.constant;

public class ZoomeyConstant {

	public static String imei;
	public static String androidID;
	public static final String appsflyerDevKey = "YOUR_APPSFLYER_DEV_KEY";

}

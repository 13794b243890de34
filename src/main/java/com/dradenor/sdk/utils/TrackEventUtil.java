/*
 * Sends analytics events to AppsFlyer, Facebook's AppEventsLogger and the Kochava tracker held by
 * IxvizaSdk. trackEventPayment posts a purchase to all three and then a success event. The close,
 * fail and success helpers map a payment channel code to a fixed event name before calling the
 * single-argument trackEventApp. These paths need the SDK instance to hold a Kochava tracker.
 */
package com.dradenor.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dradenor.sdk.IxvizaSdk;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class TrackEventUtil {

	private TrackEventUtil() {
		// Throwing keeps even reflective construction from creating an instance; every member is
		// static.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void trackCustomerId(String customId) {
		// Sets the AppsFlyer customer user id that is attached to later events.
		AppsFlyerLib.getInstance().setCustomerUserId(customId);
	}

	/**
	 *  支付事件 进行数据跟踪
	 */

	public static void trackEventPayment(Context context, String revenue,String orderNo,String pay) {
		// A null context, or an empty revenue, order number or channel code, makes the whole call
		// do nothing.
		if (context != null){
			if (!TextUtils.isEmpty(revenue)){
				if (!TextUtils.isEmpty(orderNo)){
					if (!TextUtils.isEmpty(pay)){

						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_revenue", revenue);
						eventValue.put("af_content_type", pay);
						eventValue.put("af_content_id", orderNo);
						eventValue.put("af_currency", "IDR");
						eventValue.put("tag", UUIDS.getUUID());
						AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
						//facebook 数据
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						// revenue must parse as a float, so "15000" gives 15000.0; a non-numeric
						// string throws NumberFormatException after the AppsFlyer event has
						// already been sent.
						logger.logPurchase(BigDecimal.valueOf(Float.parseFloat(revenue)), Currency.getInstance("INR"));

						// kochava 数据记录
						EventParameters eventParameters = new EventParameters(EventType.Purchase);
						eventParameters.name(pay);
						eventParameters.price(Float.parseFloat(revenue));
						// Each payment counts as one item, named by the channel code and keyed by
						// the order number.
						eventParameters.quantity(1.0F);
						eventParameters.orderId(orderNo);
						IxvizaSdk.getInstance().getKochavaTracker().eventStandard(eventParameters);

						// 跟踪事件 成功
						trackPaySucc(context,pay);

					}
				}
			}
		}

	}

	/**
	 * Sends val to AppsFlyer, Facebook and the Kochava tracker; the Map overload sends to
	 * AppsFlyer only.
	 */
	public static void trackEventApp(Context context,String val){
		LogUtil.e("trackEventApp val: "+val);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_success", val);
		AppsFlyerLib.getInstance().trackEvent(context, val, eventValue);

		// FacebooK
		AppEventsLogger facebookLogger = AppEventsLogger.newLogger(context);
		facebookLogger.logEvent(val);

		// Kochava receives the event name as both the name and the data.
		IxvizaSdk.getInstance().getKochavaTracker().event(val, val);
	}

	/**
	 * eventValue must not be null, since its toString is logged first.
	 */
	public static void trackEventApp(Context context,String val,Map<String, Object> eventValue ){
        LogUtil.e("AppsFlyer trackEventApp val: "+val+" eventValue = " + eventValue.toString());
		AppsFlyerLib.getInstance().trackEvent(context, val, eventValue);
	}

	public static void trackPayClose(Context context,String pay){
		if (!TextUtils.isEmpty(pay)){
			// Channel codes map to names: 10001 to coda, 10002 to blue, 10003 and 10009 both to
			// doku, and 99 to google. An unlisted code sends nothing; for example, "10009" sends
			// click_doku_payment_close.
			switch (pay){
				case  "10001":
					//  coda
					trackEventApp(context,"click_coda_payment_close");
					break;
				case  "10002": // 蓝支付
					trackEventApp(context,"click_blue_payment_close");

					break;
				case  "10003": //  doko
					trackEventApp(context,"click_doku_payment_close");
					break;
				case  "99":  // 谷歌支付
					trackEventApp(context,"click_google_payment_close");
					break;
				case  "10009":  // doko -d

					trackEventApp(context,"click_doku_payment_close");
					break;
			}
		}
	}

	public static void trackPayFail(Context context,String pay){
		if (!TextUtils.isEmpty(pay)){
			// Same code-to-name table as trackPayClose, with the _fail suffix.
			switch (pay){
				case  "10001":
					//  coda
					trackEventApp(context,"click_coda_payment_fail");
					break;
				case  "10002": // 蓝支付
					trackEventApp(context,"click_blue_payment_fail");

					break;
				case  "10003": //  doko
					trackEventApp(context,"click_doku_payment_fail");
					break;
				case  "99":  // 谷歌支付
					trackEventApp(context,"click_google_payment_fail");
					break;
				case  "10009":  // doko -d

					trackEventApp(context,"click_doku_payment_fail");
					break;
			}
		}
	}


	public static void trackPaySucc(Context context,String pay){
		if (!TextUtils.isEmpty(pay)){
			// Same table again with the _success suffix; trackEventPayment calls this after
			// sending the purchase events.
			switch (pay){
				case  "10001":
					//  coda
					trackEventApp(context,"click_coda_payment_success");
					break;
				case  "10002": // 蓝支付
					trackEventApp(context,"click_blue_payment_success");

					break;
				case  "10003": //  doko
					trackEventApp(context,"click_doku_payment_success");
					break;
				case  "99":  // 谷歌支付
					trackEventApp(context,"click_google_payment_success");
					break;
				case  "10009":  // doko -d

					trackEventApp(context,"click_doku_payment_success");
					break;
			}
		}
	}
}

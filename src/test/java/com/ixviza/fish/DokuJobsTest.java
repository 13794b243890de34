/*
 * Robolectric tests for the Doku payment screens. BindDokuActivity gets a fixed URL, method type
 * and post data and must load the URL only for method 1, and its toolbar back arrow closes it.
 * VirtualAccountAlfa gets a DokuResponse holding an order with its payment fields, and clicking
 * submit sends it to the test server. A full answer opens VAResultAlfa with the pay code, a
 * missing email cancels with a result intent, and a stopped server leads to the payment-failed
 * toast.
 */
package com.ixviza.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradenor.sdk.bean.DokuResponse;
import com.ixviza.doku.BindDokuActivity;
import com.ixviza.doku.VAResultAlfa;
import com.ixviza.doku.VirtualAccountAlfa;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DokuJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * method_type 1 is expected to load web_url with a GET; 2 posts post_data and leaves
     * getLastLoadedUrl null.
     */
    private BindDokuActivity bind(int method) {
        Intent intent = new Intent(app, BindDokuActivity.class).putExtra("web_url", "http://doku.test/bind")
                .putExtra("method_type", method).putExtra("post_data", "a=1");
        return Robolectric.buildActivity(BindDokuActivity.class, intent).setup().get();
    }

    /** Job 17: GET opens web_url, POST does not GET it; the back arrow closes. */
    @Test
    public void bindDokuLoadsUrlAndBackArrowCloses() {
        assertNull(shadowOf((WebView) bind(2).findViewById(R.id.webview)).getLastLoadedUrl());
        BindDokuActivity get = bind(1);
        assertEquals("http://doku.test/bind", shadowOf((WebView) get.findViewById(R.id.webview)).getLastLoadedUrl());
        Toolbar bar = get.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child with no id of its own, so every
        // ImageButton child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(get.isFinishing());
    }

    /**
     * Only the email varies between calls; the amount 10000.00 and invoice INV1 are checked back
     * in the server's answer.
     */
    private VirtualAccountAlfa submit(String email) throws Exception {
        DokuResponse.OrderInfoBean.AndroidParamBean param = new DokuResponse.OrderInfoBean.AndroidParamBean();
        param.setMOBILEPHONE("08120000");
        param.setEMAIL(email);
        param.setADDRESS("Jl. Test 1");
        param.setAMOUNT("10000.00");
        param.setTRANSIDMERCHANT("INV1");
        DokuResponse.OrderInfoBean order = new DokuResponse.OrderInfoBean();
        // A unique order code per call keeps the three submits in one test from colliding on the
        // server.
        order.setCode("TX" + System.nanoTime());
        order.setMall_id("M1");
        order.setShared_key("K1");
        order.setAndroid_param(param);
        DokuResponse response = new DokuResponse();
        response.setUserId(42);
        response.setOrderInfo(order);
        Intent intent = new Intent(app, VirtualAccountAlfa.class).putExtra("DokuResponse", response);
        VirtualAccountAlfa va = Robolectric.buildActivity(VirtualAccountAlfa.class, intent).setup().get();
        va.findViewById(R.id.btnSubmit).performClick();
        return va;
    }

    /** Job 18: the server's 0000 answer opens VAResultAlfa with the pay code; a missing field cancels; no answer fails. */
    @Test
    public void virtualAccountCodeShownOrCancelled() throws Exception {
        TestSupport.server();
        // The phone-state permission and a device id are set before any submit, and are shared by
        // all three submits.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");

        VirtualAccountAlfa paid = submit("a@b.id");
        // A full order is answered, the screen finishes, and VAResultAlfa is started with the
        // answer as a JSON string in "data".
        TestSupport.waitFor(paid::isFinishing);
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(VAResultAlfa.class.getName(), next.getComponent().getClassName());
        JSONObject data = new JSONObject(next.getStringExtra("data"));
        assertEquals("10000.00", data.getString("res_amount"));
        assertEquals("INV1", data.getString("res_invoice"));
        VAResultAlfa result = Robolectric.buildActivity(VAResultAlfa.class, next).setup().get();
        // The result screen must show exactly the res_pay_code from that data.
        assertEquals(data.getString("res_pay_code"), ((TextView) result.findViewById(R.id.textPayCode)).getText().toString());
        assertTrue(data.getString("res_pay_code").startsWith("8856"));

        // An empty email must finish with RESULT_CANCELED, return a result intent and start
        // nothing.
        VirtualAccountAlfa missing = submit("");
        TestSupport.waitFor(missing::isFinishing);
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
        assertNotNull(shadowOf(missing).getResultIntent());

        // With the server stopped, the submit gets no answer and the failure toast, read from the
        // SDK's resources, is awaited.
        TestSupport.stopServer();
        submit("a@b.id");
        String failed = app.getString(com.dradenor.sdk.R.string.text_payment_failed);
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}

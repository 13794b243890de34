/*
 * Drives IxvizaActivity's pay desk down each payment path and checks what each answer leaves
 * behind: whether the desk is finishing, the latest toast, and the "purchaseinfo" preferences.
 * Each test builds a fresh desk through desk(), after setUp has made sure the SDK server runs and
 * has cleared the SDK singleton. The Google Play tests must call wireBilling() before the desk or
 * game binds billing. Otherwise no service is found for the bind. Work that ends on the main
 * looper is awaited with waitFor, which idles the looper until the condition holds.
 */
package com.ixviza.fish;

import static com.ixviza.fish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dradenor.sdk.IxvizaActivity;
import com.dradenor.sdk.R;
import com.veldelin.fishgame.MyCarPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // server() starts the server only on its first call, so later tests reuse the same one on
        // port 18088.
        TestSupport.server();
        // Clearing sInstance gives each test a new SDK singleton, so no login or order state
        // carries over from an earlier test.
        TestSupport.resetSdk();
    }

    /**
     * Registers a resolve entry for the billing BIND intent and maps that intent to a
     * BillingServiceStandIn binder, so a bind with the same action and package connects
     * in-process. The returned service lets a test mark purchases paid.
     */
    private BillingServiceStandIn wireBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
        return billing;
    }

    private IxvizaActivity desk() {
        // viewId picks the desk screen. Subject and amount come back in the payWay call and the
        // wap page ("amount 10"), and productId "gem1" is what gets stored as the pending
        // purchase.
        Intent intent = new Intent(app, IxvizaActivity.class).putExtra("viewId", "hw_p_desk")
                .putExtra("subject", "Gems").putExtra("amount", "10").putExtra("productId", "gem1");
        return Robolectric.buildActivity(IxvizaActivity.class, intent).setup().get();
    }

    private SharedPreferences purchase() {
        // Mode 0 is MODE_PRIVATE; this is the same preferences file the app keeps its pending
        // purchase in.
        return app.getSharedPreferences("purchaseinfo", 0);
    }

    /** Job 15a: Google Play buy intent launched; the unpaid answer finishes the desk and clears the pending purchase. */
    @Test
    public void googlePlayUnpaidPurchaseClosesDesk() throws Exception {
        wireBilling();
        IxvizaActivity desk = desk();
        WebView page = desk.findViewById(R.id.wv_pay);
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand.
        // That callback makes the desk load the payWay script built from the extras.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:payWay({\"subject\":\"Gems\""));

        desk.goPay("99");
        // The buy intent is sent only after later looper work, so the test polls instead of
        // asserting at once.
        waitFor(() -> shadowOf(desk).getLastIntentSenderRequest() != null);
        assertEquals(10001, shadowOf(desk).getLastIntentSenderRequest().requestCode);
        // The pending sku and an order id are stored before any answer arrives.
        assertEquals("gem1", purchase().getString("purchase", null));
        assertNotNull(purchase().getString("sdkOrderId", null));

        // Result code 0 with unpaidResult's USER_CANCELED response plays the purchase screen's
        // cancel answer.
        shadowOf(desk).callOnActivityResult(10001, 0, BillingServiceStandIn.unpaidResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(desk.isFinishing());
        assertNull(purchase().getString("purchase", null));
    }

    /** Job 15a: no billing service on the device -> unsupported toast, desk closes. */
    @Test
    public void googlePlayWithoutBillingServiceIsUnsupported() throws Exception {
        // wireBilling is not called, so binding billing finds no service.
        IxvizaActivity desk = desk();
        desk.goPay("99");
        waitFor(desk::isFinishing);
        assertEquals(app.getString(R.string.text_system_unsupport_payment), ShadowToast.getTextOfLatestToast());
    }

    /** Job 15b: MyCard page opened for a result; its fail and success answers reach the desk as toasts. */
    @Test
    public void myCardAnswersReachDesk() throws Exception {
        IxvizaActivity desk = desk();
        desk.goPay("1001");
        // Peeking leaves the request in place, so the next line can take that same request.
        waitFor(() -> shadowOf(desk).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(desk).getNextStartedActivityForResult();
        assertEquals(MyCarPayActivity.class.getName(), started.intent.getComponent().getClassName());
        String tradeUrl = started.intent.getStringExtra("mycardTradeUrl");
        assertTrue(tradeUrl.startsWith(app.getString(R.string.sdk_server_url) + "mycard/trade?orderNo=SO"));

        String[][] answers = {{"http://fail?msg=MyCard%20order%20X%20unpaid", "MyCard order X unpaid"},
                {"http://success", app.getString(R.string.text_transaction_success)}};
        // Each answer is replayed through a fresh MyCarPayActivity built from the same started
        // intent. The fail link's msg arrives URL-decoded in the toast ("MyCard%20order" becomes
        // "MyCard order").
        for (String[] answer : answers) {
            MyCarPayActivity myCard = Robolectric.buildActivity(MyCarPayActivity.class, started.intent).setup().get();
            // The WebView has no id here; it is the first child of the content view.
            WebView web = (WebView) ((ViewGroup) myCard.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(tradeUrl, shadowOf(web).getLastLoadedUrl());
            // A true return means the page handled the link itself instead of loading it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer[0]));
            assertTrue(myCard.isFinishing());
            assertEquals(1113, shadowOf(myCard).getResultCode());
            // The page's recorded result code and intent are handed to the desk as its activity
            // result.
            shadowOf(desk).callOnActivityResult(started.requestCode, 1113, shadowOf(myCard).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(desk.isFinishing());
    }

    /** Job 15c: wap pay page shows the server's order; its fail link toasts the message and closes the desk; a
     * wallet app that is not installed is told, not a crash. */
    @Test
    public void wapPayFailLinkClosesDesk() throws Exception {
        IxvizaActivity desk = desk();
        desk.goPay("10001");
        waitFor(() -> desk.findViewById(R.id.web_view) != null);
        WebView web = desk.findViewById(R.id.web_view);
        // The wap page is shown with loadData, so its HTML is read from the last load data rather
        // than a URL.
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html.contains("amount 10, pay way 10001"));
        // Group 1 captures the whole fail link from its href attribute.
        Matcher fail = Pattern.compile("href=\"(http://fail\\?msg=[^\"]+)\"").matcher(html);
        assertTrue(fail.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, fail.group(1));
        assertTrue(desk.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Message: Unpaid order SO\\d+"));
        // With activity checking on, starting an intent that no activity handles throws. The
        // alipays link therefore exercises the missing-wallet case, which ends in the unsupported
        // toast.
        shadowOf(app).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?order=1");
        assertEquals(app.getString(R.string.text_system_unsupport_payment), ShadowToast.getTextOfLatestToast());
    }

    /** Job 4: a pending purchase is cleared once the billing query answers, kept while billing is unavailable. */
    @Test
    public void googlePayRestoreClearsPendingPurchaseOnlyWhenQueried() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        purchase().edit().putString("purchase", "gem1").putString("account", "u1")
                .putString("sdkOrderId", "SO1").putString("amount", "10").commit();
        // Billing is not wired yet, so the pending gem1 purchase must survive this call.
        game.googlepay(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gem1", purchase().getString("purchase", null));

        // The service now reports an owned gem1 purchase whose payload SO1 equals the stored
        // sdkOrderId. The pending entry is then expected to be removed once the query answers.
        wireBilling().markPaid("gem1", "SO1");
        game.googlepay(null);
        waitFor(() -> purchase().getString("purchase", null) == null);
    }
}

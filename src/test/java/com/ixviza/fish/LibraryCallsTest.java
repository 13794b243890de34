/*
 * Robolectric tests for the SDK's utility wrappers. They check tracking calls through the event
 * lists that AppsFlyerLib and the Kochava tracker return, and GAID caching with the AppsFlyer
 * bundle parameters. They also cover typed shared-preference storage, the thread pool's shutdown,
 * and TimerCallback delivering ticks on the main looper. afSeen marks how many AppsFlyer events
 * existed before the test, so val and names read only events the test produced.
 */
package com.ixviza.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.constant.ZoomeyConstant;
import com.dradenor.sdk.impl.ThreadPoolManager;
import com.dradenor.sdk.impl.TimerCallback;
import com.dradenor.sdk.utils.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();
    /**
     * Index into the AppsFlyer event list; setUp sets it to the list size and names() advances it,
     * so each names() call reports only events since the last call.
     */
    private int afSeen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        afSeen = af.getEvents().size();
    }

    /**
     * i counts from afSeen: val(0) is the first event recorded since setUp or the last names()
     * call.
     */
    private Map<String, Object> val(int i) {
        return af.getEvents().get(afSeen + i).values;
    }

    private String names() {
        List<String> n = new ArrayList<>();
        List<AppsFlyerLib.Event> all = af.getEvents();
        for (AppsFlyerLib.Event e : all.subList(afSeen, all.size())) n.add(e.name);
        afSeen = all.size();
        return n.toString();
    }

    private String kochava() {
        return IxvizaSdk.getInstance().getKochavaTracker().getEvents().toString();
    }

    @Test
    public void paymentReachesTrackersUnlessArgumentEmpty() {
        // Arguments are revenue, order id and content type; one call must give an af_purchase with
        // those values plus a click_google_payment_success event, and the matching Kochava
        // Purchase.
        TrackEventUtil.trackEventPayment(ctx, "1000", "ORD1", "99");
        Map<String, Object> v = val(0);
        assertEquals("1000 ORD1 99", v.get("af_revenue") + " " + v.get("af_content_id") + " " + v.get("af_content_type"));
        assertEquals("[af_purchase, click_google_payment_success]", names());
        String k = "[Purchase name=99 price=1000.0 quantity=1.0 orderId=ORD1, click_google_payment_success=click_google_payment_success]";
        assertEquals(k, kochava());

        // An empty revenue, order id or content type, or a null context, must send nothing to
        // either tracker.
        TrackEventUtil.trackEventPayment(ctx, "", "ORD1", "99");
        TrackEventUtil.trackEventPayment(ctx, "1000", "", "99");
        TrackEventUtil.trackEventPayment(ctx, "1000", "ORD1", "");
        TrackEventUtil.trackEventPayment(null, "1000", "ORD1", "99");
        assertEquals("[]", names());
        assertEquals(k, kochava());

        TrackEventUtil.trackCustomerId("cust7");
        assertEquals("cust7", AppsFlyerProperties.getInstance().getString("customerUserId"));
    }

    @Test
    public void payCloseFailSuccMapChannelCodes() {
        // Codes map to channels: 10001 close gives the coda close event, 10003 fail and 10009
        // success give doku events, while the unknown 12345 and the empty code send nothing.
        TrackEventUtil.trackPayClose(ctx, "10001");
        TrackEventUtil.trackPayFail(ctx, "10003");
        TrackEventUtil.trackPaySucc(ctx, "10009");
        TrackEventUtil.trackPayClose(ctx, "12345");
        TrackEventUtil.trackPayFail(ctx, "");
        assertEquals("[click_coda_payment_close, click_doku_payment_fail, click_doku_payment_success]", names());
    }

    @Test
    public void afEventsCarryValuesAndTag() {
        AFTrackEventUtil.sendInstallEventByAf(ctx);
        AFTrackEventUtil.sendActiveEvent(ctx);
        AFTrackEventUtil.sendRegisterEvent(ctx, 7L);
        AFTrackEventUtil.sendLogin(ctx, 5);
        AFTrackEventUtil.sendLevelEvent(ctx, 3);
        // Each of the five events must carry a non-empty tag value.
        for (int i = 0; i < 5; i++) assertFalse(((String) val(i).get("tag")).isEmpty());
        assertEquals("af_install", val(0).get("af_success"));
        assertEquals(7L, val(2).get("userId"));
        assertEquals(5, val(3).get("userId"));
        assertEquals(3, val(4).get("af_level"));
        assertEquals("[af_install, af_active, af_complete_registration, af_login, af_level_achieved]", names());
    }

    @Test
    public void gaidCachedElseFetchedAndAppsFlyerParams() throws Exception {
        // A GAID already cached in gaid_file is returned without fetching.
        SharedPreferencesUtil.getSPTool().saveStringFile("gaid_file", "gaid_id", "g1", ctx);
        assertEquals("g1", GaidTool.getGaidStr(ctx));
        Bundle b = new Bundle();
        EnvelopedDataUtil.addAppsFlyerParams(ctx, b);
        assertEquals(af.getAppsFlyerUID(ctx), b.getString("appsflyerUid"));
        assertEquals(ZoomeyConstant.appsflyerDevKey, b.getString("appsflyerDevKey"));
        assertEquals(ctx.getPackageName(), b.getString("appleId"));
        assertEquals("g1", b.getString("appsflyerIde"));

        // With the cache cleared, getGaidStr returns "" at once and fetches in the background,
        // where the missing Play Services error is printed to System.err.
        ctx.getSharedPreferences("gaid_file", 0).edit().clear().commit();
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so the test can wait for that error, and restored in
        // finally so later tests print normally.
        System.setErr(new PrintStream(buf, true));
        try {
            assertEquals("", GaidTool.getGaidStr(ctx));
            TestSupport.waitFor(() -> buf.toString().contains("GooglePlayServicesNotAvailableException"));
        } finally {
            System.setErr(err);
        }
        // The failed fetch must leave the cached value empty.
        assertEquals("", SharedPreferencesUtil.getSPTool().getStringKey("gaid_file", "gaid_id", ctx));
    }

    @Test
    public void sharedPreferencesByTypeClearAndNamedFiles() {
        // Rows are key, value and a default of the same type; getData picks the type from the
        // default, so each row must read back its own value.
        Object[][] kv = {{"b", true, false}, {"i", 5, 0}, {"f", 1.5f, 0f}, {"l", 7L, 0L}, {"s", "x", ""}};
        for (Object[] e : kv) SharedPreferencesUtil.saveData((String) e[0], e[1]);
        for (Object[] e : kv) assertEquals(e[1], SharedPreferencesUtil.getData((String) e[0], e[2]));
        // A double is not a stored type here, so reading "d" must give back the default.
        SharedPreferencesUtil.saveData("d", 2.5);
        assertEquals("none", SharedPreferencesUtil.getData("d", "none"));
        SharedPreferencesUtil.getSPTool().clear();
        assertEquals("none", SharedPreferencesUtil.getData("s", "none"));

        SharedPreferencesUtil.getSPTool().saveStringFile("f1", "k", "v", ctx);
        assertEquals("v", SharedPreferencesUtil.getSPTool().getStringKey("f1", "k", ctx));
        assertEquals("v", ctx.getSharedPreferences("f1", 0).getString("k", null));
    }

    /**
     * The pool is shut down inside try so the finally can always reset it.
     */
    @Test
    public void poolRunsUntilShutdownAndTimerTicksOnMainLooper() throws Exception {
        try {
            CountDownLatch ran = new CountDownLatch(1);
            ThreadPoolManager.execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            ThreadPoolManager.shutdown();
            assertThrows(RejectedExecutionException.class, () -> ThreadPoolManager.execute(() -> { }));
        } finally {
            // Clears the static threadPoolProxy by reflection so later tests in the JVM get a new
            // pool instead of the shut-down one.
            Field f = ThreadPoolManager.class.getDeclaredField("threadPoolProxy");
            f.setAccessible(true);
            f.set(null, null);
        }

        Object[] got = new Object[2];
        TimerCallback timer = new TimerCallback() {
            @Override
            public void onTick(int left) {
                got[0] = left;
                got[1] = Thread.currentThread();
            }
        };
        // tick(3) is called from a worker thread; onTick must not run there but be posted to the
        // main looper.
        Thread t = new Thread(() -> timer.tick(3));
        t.start();
        t.join();
        // Nothing has run yet because the main looper has not been idled.
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got[0]);
        // After idling, onTick has run with 3 on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), got[1]);
    }
}

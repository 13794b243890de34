/*
 * Robolectric tests for the game's account features: the floating button's lifecycle and touch
 * handling, the user center page, and Facebook and Google sign-in feeding their answers back to
 * the login screen. Before every test, setUp resets the SDK, starts the test server, builds a
 * resumed GameActivity and initialises the SDK on it. Tests then drive the SDK and assert on
 * visibility, started intents, toasts, preferences and the URLs pushed into page WebViews.
 * userCenter opens the center from the intent the game starts, assertLogsIn hands a sign-in answer
 * back, and touch replays gesture triples.
 */
package com.ixviza.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dradenor.sdk.IxvizaActivity;
import com.dradenor.sdk.IxvizaSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ironsource.mediationsdk.IronSource;
import com.veldelin.fishgame.FBActivity;
import com.veldelin.fishgame.GoogleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Kept so the tests can step the game through pause, resume, stop and destroy themselves.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private IxvizaSdk sdk;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the server, the activity and the SDK init start from a reset SDK
        // singleton rather than whatever the previous test left.
        TestSupport.resetSdk();
        TestSupport.server();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        sdk = IxvizaSdk.getInstance();
        sdk.init(game, SDKApi.getParam(), false);
        // Runs after init, so the float service is prepared before any test calls
        // createFloatButton.
        TestSupport.floatServiceForBinding();
    }

    /** Job 3. */
    @Test
    public void pauseHidesFloatButtonResumeShowsItDestroyUnbinds() {
        sdk.createFloatButton();
        // Idling the main looper runs the posted creation work, so floatBall() exists before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertEquals(View.INVISIBLE, TestSupport.floatBall().getVisibility());
        assertTrue(IronSource.isPaused());
        controller.resume();
        assertEquals(View.VISIBLE, TestSupport.floatBall().getVisibility());
        assertFalse(IronSource.isPaused());
        // The full teardown to destroy is expected to unbind exactly one service connection, the
        // float service's.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
    }

    /** Job 16: show/hide, a drag follows the finger and opens nothing, a tap opens the user center. */
    @Test
    public void floatButtonHidesShowsDragsAndTapOpensUserCenter() {
        sdk.createFloatButton();
        shadowOf(Looper.getMainLooper()).idle();
        View ball = TestSupport.floatBall();
        sdk.showFloatButton(false);
        assertEquals(View.INVISIBLE, ball.getVisibility());
        sdk.showFloatButton(true);
        assertEquals(View.VISIBLE, ball.getVisibility());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The window position before the gesture; the drag assertions are relative to it.
        int x = lp.x, y = lp.y;
        // Cleared so the null check after the drag only sees activities started by the gesture
        // itself.
        shadowOf(game).clearNextStartedActivities();
        View button = ball.findViewById(R.id.float_id);
        // Down at (100,100), move to (180,180), up there: a drag of +80 on both axes, expected to
        // give lp.x = x + 80 and lp.y = y - 80 and to start no activity.
        touch(button, MotionEvent.ACTION_DOWN, 100, 100, MotionEvent.ACTION_MOVE, 180, 180, MotionEvent.ACTION_UP, 180, 180);
        lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(x + 80, lp.x);
        assertEquals(y - 80, lp.y);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Down and up at one point with no move in between counts as a tap, which must open
        // IxvizaActivity on the personal-center view.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50, MotionEvent.ACTION_UP, 50, 50);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName(game, IxvizaActivity.class), opened.getComponent());
        assertEquals("hw_personal_center", opened.getStringExtra("viewId"));
    }

    /** Job 14: page data, bind phone, change password, switch account (from the page's bridge thread), logout. */
    @Test
    public void userCenterBindsPhoneChangesPasswordAndLogsOut() throws Exception {
        // nanoTime makes the account and phone unique on each run, so the shared test server never
        // sees a duplicate registration.
        String acct = "u" + System.nanoTime(), phone = "08" + System.nanoTime();
        assertEquals(0, TestSupport.await(cb -> sdk.doRegisterUser(game, acct, "pw1", null, cb)));
        IxvizaActivity center = userCenter();
        WebView page = center.findViewById(R.id.wv_personal_center);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the client
        // then pushes userCenterDatas with the username, the unbound-phone text and method
        // changePassword.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:userCenterDatas({\"username\":\"" + acct
                + "\",\"phoneNum\":\"Belum terhubung\",\"method\":\"changePassword\"})", shadowOf(page).getLastLoadedUrl());

        // Requests a code of type "3" for the phone; the test polls the server until it has
        // recorded that code.
        center.getVerification("3", phone);
        TestSupport.waitFor(() -> TestSupport.server().lastCode(phone) != null);
        center.bindPhone(phone, TestSupport.server().lastCode(phone));
        waitForToast(R.string.text_bind_phone_success);
        // A successful bind stores the phone in the "config" preferences under the account name as
        // key.
        assertEquals(phone, game.getSharedPreferences("config", 0).getString(acct, null));

        // After the change the center must toast success and finish, and the server must then
        // accept the new password pw2 with result 0.
        center.setPassword(acct, "pw2", "changePassword");
        waitForToast(R.string.text_set_password_success);
        TestSupport.waitFor(center::isFinishing);
        assertEquals(0, TestSupport.await(cb -> sdk.doLogin(game, 1, acct, "pw2", cb)));

        center = userCenter();
        // SwitchAccount runs on its own thread, as a call from the page's bridge would; after
        // join, idling the main looper runs the work it posted, which loads login.html.
        Thread bridge = new Thread(center::SwitchAccount);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/dist/html/login.html",
                shadowOf((WebView) center.findViewById(R.id.wv_login_hand)).getLastLoadedUrl());
        // Read before logout, because logout clears the SDK's session id.
        String session = center.getIntent().getStringExtra("sessionId");
        center.logout();
        TestSupport.waitFor(center::isFinishing);
        assertNull(sdk.getSessionId());
        assertEquals(View.INVISIBLE, TestSupport.floatBall().getVisibility());
        // A repeat logout with the old session is expected to return 1 instead of 0, showing the
        // center's logout already ended it on the server.
        assertEquals(1, TestSupport.await(cb -> sdk.doLogout(game, acct, session, cb)));
    }

    /** Job 11 (the graph.facebook.com request cannot be reached here: the failed request closes the
     * sign-in; its answer is handed back). */
    @Test
    public void facebookSignInLogsInWithGraphId() throws Exception {
        // setUp's init started the login screen, so it is built from the game's next started
        // intent.
        IxvizaActivity login = Robolectric.buildActivity(IxvizaActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // qqLogin is expected to start FBActivity for a result; its request intent is reused to
        // build that activity.
        login.qqLogin();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        FBActivity fb = Robolectric.buildActivity(FBActivity.class, request).setup().get();
        WebView web = fb.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/dialog/oauth"));
        // The success redirect carrying access_token is not overridden; it shows a loading dialog,
        // and the failing graph request then closes the sign-in and hides the dialog.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.facebook.com/connect/login_success.html#expires_in=3600&access_token=TOKEN"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor(fb::isFinishing);
        assertFalse(loading.isShowing());
        // Since the graph id cannot be fetched here, the answer is built by hand with a unique
        // token.
        assertLogsIn(login, request, new Intent().putExtra("token", "" + System.nanoTime()));
    }

    /** Job 12; a cancelled sign-in closes. */
    @Test
    public void googleSignInLogsInWithEmail() throws Exception {
        IxvizaActivity login = Robolectric.buildActivity(IxvizaActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        login.weixinLogin();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, request).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
        // GoogleActivity is expected to start the Play Services sign-in hub with request code 10.
        assertEquals(10, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        String mail = "g" + System.nanoTime() + "@example.com";
        // Builds a signed-in account from JSON through the Play Services parser, with a unique
        // email.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + mail
                + "\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(google.isFinishing());
        // On success the activity finishes with result code 10012 and the account email as the
        // token extra.
        assertEquals(10012, shadowOf(google).getResultCode());
        assertEquals(mail, shadowOf(google).getResultIntent().getStringExtra("token"));
        assertLogsIn(login, request, shadowOf(google).getResultIntent());

        GoogleActivity cancelled = Robolectric.buildActivity(GoogleActivity.class, request).setup().get();
        // Status 12501 is the Google Sign-In cancelled code; with it the second GoogleActivity
        // must simply finish.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertTrue(cancelled.isFinishing());
    }

    private void assertLogsIn(IxvizaActivity login, Intent request, Intent answer) throws Exception {
        // Delivers the answer to the login screen under the original request with result code
        // 10012, as both sign-in activities reply.
        shadowOf(login).receiveResult(request, 10012, answer);
        TestSupport.waitFor(login::isFinishing);
        assertNotNull(sdk.getSessionId());
        // The token from the answer is what gets saved as the account in the "loginInfo"
        // preferences.
        assertEquals(answer.getStringExtra("token"), login.getSharedPreferences("loginInfo", 0).getString("account", null));
    }

    private IxvizaActivity userCenter() {
        // Cleared so the next started activity is the center opened by showUserCenter, not the
        // login screen from setUp.
        shadowOf(game).clearNextStartedActivities();
        sdk.showUserCenter();
        return Robolectric.buildActivity(IxvizaActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * events holds (action, x, y) triples, so its length must be a multiple of three; each triple
     * becomes one MotionEvent with down time, event time and meta state 0.
     */
    private static void touch(View v, int... events) {
        for (int i = 0; i < events.length; i += 3) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, events[i], events[i + 1], events[i + 2], 0));
        }
    }

    private void waitForToast(int text) throws Exception {
        // Polls until the latest toast shows the given string resource, since the server answer
        // arrives off the main thread.
        TestSupport.waitFor(() -> game.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }
}

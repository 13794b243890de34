/*
 * Robolectric tests for the SDK's login screens against the test server: IxvizaActivity opened
 * with the viewIds hw_login_head, hw_login_hand and hw_login_automatic. They cover saved-account
 * history, account login, registering, one-key play, phone registration and password recovery,
 * auto login, and how login() picks a screen. A screen answers its page by loading javascript:
 * URLs into a WebView, so url() reading the last loaded URL is how the tests see those answers.
 * game() builds a plain activity and inits the SDK on it, and register() creates name/pw1 on the
 * server, then wipes the SDK and loginInfo so the app keeps no trace of it.
 */
package com.ixviza.fish;

import static com.ixviza.fish.TestSupport.server;
import static com.ixviza.fish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.dradenor.sdk.IxvizaActivity;
import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.R;
import com.dradenor.sdk.bean.InitParam;
import com.dradenor.sdk.bean.LoginParam;
import com.dradenor.sdk.impl.FloatViewService;
import com.dradenor.sdk.impl.LoginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test gets its own unique account name.
     */
    private final String name = "u" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        server();
        TestSupport.resetSdk();
    }

    private SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, 0);
    }

    private static IxvizaSdk sdk() {
        return IxvizaSdk.getInstance();
    }

    private static Intent intent(String viewId) {
        return new Intent(RuntimeEnvironment.getApplication(), IxvizaActivity.class).putExtra("viewId", viewId);
    }

    private static IxvizaActivity screen(Intent intent) {
        return Robolectric.buildActivity(IxvizaActivity.class, intent).setup().get();
    }

    private static String url(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    private static Activity game() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk().init(game, new InitParam(), false);
        return game;
    }

    /** Registers name/pw1 on the server; the app keeps no trace of it. */
    private void register() throws Exception {
        assertEquals(0, TestSupport.await(cb -> sdk().doRegisterUser(app, name, "pw1", null, cb)));
        // Resetting the SDK and clearing loginInfo leaves the account known only to the server.
        TestSupport.resetSdk();
        prefs("loginInfo").edit().clear().commit();
    }

    /** Job 5; pages placed in shared storage are not loaded. */
    @Test
    public void loginHeadShowsSavedAccountsAndDeletesOne() {
        // A dist folder in external storage must not replace the packaged asset page.
        new File(Environment.getExternalStorageDirectory(), "ixviza/dist").mkdirs();
        SharedPreferences.Editor cache = prefs("userCache").edit();
        // Caches accounts a1 to a3 under the keys user1 to user3.
        for (int i = 1; i <= 3; i++) {
            cache.putString("user" + i, "{\"username\":\"a" + i + "\",\"password\":\"p" + i + "\"}");
        }
        cache.commit();
        IxvizaActivity s = screen(intent("hw_login_head"));
        assertEquals("file:///android_asset/dist/index.html", url(s, R.id.wv_login_head));
        s.returnHistory();
        // History is pushed newest key first: user3 (a3), then user2 (a2), then user1 (a1).
        assertTrue(url(s, R.id.wv_login_head).startsWith("javascript:returnHistory({userMessage:[{userName:\"a3\",password:\"p3\"},"
                + "{userName:\"a2\",password:\"p2\"},{userName:\"a1\",password:\"p1\"}"));
        // Deleting a1 from user1 shifts the rest down: user1 now holds a2, user2 holds a3, and
        // user3 is removed.
        s.deleteUserCache("a1");
        assertTrue(prefs("userCache").getString("user1", "").contains("\"a2\""));
        assertTrue(prefs("userCache").getString("user2", "").contains("\"a3\""));
        assertNull(prefs("userCache").getString("user3", null));
        s.returnHistory();
        assertFalse(url(s, R.id.wv_login_head).contains("a1"));
    }

    /** Job 6. */
    @Test
    public void accountLoginSavesAccountAndShowsFloatButton() throws Exception {
        register();
        game();
        FloatViewService ball = TestSupport.floatServiceForBinding();
        // The ball is hidden first so that waiting for VISIBLE proves the login showed it.
        ball.hide();
        View shown = TestSupport.floatBall();
        IxvizaActivity s = screen(intent("hw_login_hand"));
        // An empty name only toasts that name and password are required; the screen does nothing
        // else.
        s.doLogin("", "pw1");
        assertEquals(app.getString(R.string.text_username_password_not_null), ShadowToast.getTextOfLatestToast());
        s.doLogin(name, "pw1");
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertTrue(s.isFinishing());
        assertNotNull(sdk().getSessionId());
        assertEquals(name, prefs("loginInfo").getString("account", null));
        assertEquals("pw1", prefs("loginInfo").getString("password", null));
        assertTrue(prefs("userCache").getString("user1", "").contains(name));
    }

    /** Job 7. */
    @Test
    public void registerCachesAccountAndSavesScreenshot() throws Exception {
        IxvizaActivity s = screen(intent("hw_login_hand"));
        s.doRegist(name, "pw7");
        // Waits for both the success dialog and the cached account, since registration finishes
        // off the main thread.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && prefs("userCache").contains("user1"));
        assertEquals(app.getString(R.string.text_register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("userCache").getString("user1", "").contains(name));
        // Confirming the dialog closes the screen and leaves a .png screenshot in the public
        // Pictures directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.hw_hint_sure).performClick();
        waitFor(s::isFinishing);
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list()[0].endsWith(".png"));
    }

    /** Job 8: a free name with a password of its own; with a saved account, the account login instead. */
    @Test
    public void oneKeyPlayRegistersFreeName() throws Exception {
        IxvizaActivity s = screen(intent("hw_login_head"));
        s.getFastRegister();
        // getFastRegister pushes a free name of "ix" plus six digits to the page through
        // getFastRgt.
        waitFor(() -> url(s, R.id.wv_login_head).matches("javascript:getFastRgt\\(\"ix\\d{6}\"\\)"));
        s.doAkeyPlay();
        waitFor(s::isFinishing);
        String account = prefs("loginInfo").getString("account", ""), password = prefs("loginInfo").getString("password", "");
        assertTrue(account.matches("ix\\d{6}"));
        assertNotEquals("888888", password);
        // The stored pair must log in on the server with result 0.
        assertEquals(0, TestSupport.await(cb -> sdk().doLogin(app, 1, account, password, cb)));

        IxvizaActivity saved = screen(intent("hw_login_head"));
        // With an account now saved, one-key play shows the account login page instead of
        // registering, and the screen stays open.
        saved.doAkeyPlay();
        assertNotNull(saved.findViewById(R.id.wv_login_hand));
        // Lets background work settle so the isFinishing check cannot pass only because it ran too
        // early.
        TestSupport.settle();
        assertFalse(saved.isFinishing());
    }

    /** Jobs 9 and 10: a wrong code keeps the page; the phone registers, then finds its password and is logged in again. */
    @Test
    public void phoneRegisterThenFindPassword() throws Exception {
        // "08" plus the last nine digits of nanoTime, e.g. 123456789 gives 08123456789, unique per
        // run.
        String phone = "08" + System.nanoTime() % 1000000000L;
        IxvizaActivity s = screen(intent("hw_login_hand"));
        s.getVerification("2", phone);
        // The page receives javascript:time() once the server has sent the code for type "2".
        waitFor(() -> "javascript:time()".equals(url(s, R.id.wv_login_hand)));
        s.doPhoneRegist(phone, "wrong");
        TestSupport.settle();
        // After the wrong code the page keeps showing the time() URL; no callback is pushed.
        assertEquals("javascript:time()", url(s, R.id.wv_login_hand));
        s.doPhoneRegist(phone, server().lastCode(phone));
        // A correct code answers with a callback whose method is mobileRegist; setPassword with
        // that method then closes the screen.
        waitFor(() -> url(s, R.id.wv_login_hand).matches("javascript:callback\\(\\{.*\"method\":\"mobileRegist\".*"));
        s.setPassword(phone, "pw9", "mobileRegist");
        waitFor(s::isFinishing);
        assertEquals(0, TestSupport.await(cb -> sdk().doLogin(app, 1, phone, "pw9", cb)));

        Activity game = game();
        // Discards the login-head intent that init started, so the later read gets the auto-login
        // intent.
        shadowOf(game).getNextStartedActivity();
        IxvizaActivity f = screen(intent("hw_login_hand"));
        f.getVerification("1", phone);
        waitFor(() -> "javascript:time()".equals(url(f, R.id.wv_login_hand)));
        f.forgetpsd(phone, server().lastCode(phone));
        // A correct recovery code answers with toSetPassword; setPassword with findpwd must save
        // the new password to loginInfo, toast success and have the game start auto login for this
        // phone.
        waitFor(() -> url(f, R.id.wv_login_hand).startsWith("javascript:toSetPassword("));
        f.setPassword(phone, "new10", "findpwd");
        waitFor(() -> "new10".equals(prefs("loginInfo").getString("password", null)));
        assertEquals(app.getString(R.string.text_find_password_success), ShadowToast.getTextOfLatestToast());
        Intent auto = shadowOf(game).getNextStartedActivity();
        assertEquals("hw_login_automatic", auto.getStringExtra("viewId"));
        assertEquals(phone, auto.getStringExtra("account"));
    }

    /** Job 13. */
    @Test
    public void autoLoginPageReceivesAccount() {
        IxvizaActivity s = screen(intent("hw_login_automatic").putExtra("account", name).putExtra("password", "pw"));
        WebView page = s.findViewById(R.id.wv_autoLogin);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/loginEndTime.html"));
        // The page is finished by hand, after which the screen pushes receive with the account
        // from the intent.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String u = shadowOf(page).getLastLoadedUrl();
        assertTrue(u, u.startsWith("javascript:receive({") && u.contains("\"username\":\"" + name + "\""));
    }

    /** Job 24, with a wrong password first: no session, the screen stays, the callback hears it. */
    @Test
    public void loginOpensSavedOrHeadScreenAndCallbackHearsResult() throws Exception {
        register();
        Activity game = game();
        // init with nothing saved opens the head screen.
        assertEquals("hw_login_head", shadowOf(game).getNextStartedActivity().getStringExtra("viewId"));
        prefs("loginInfo").edit().putString("account", name).putString("password", "pw1").commit();
        // 9 marks that the callback has not been called yet; the test waits for it to change.
        int[] heard = {9};
        LoginParam p = new LoginParam();
        p.callback = new LoginCallback() {
            public void onResult(int err, String msg) {
                heard[0] = err;
            }
        };
        // Without autoLogin, saved credentials still lead to the head screen; with autoLogin, the
        // auto screen gets the saved account and password.
        sdk().login(p);
        assertEquals("hw_login_head", shadowOf(game).getNextStartedActivity().getStringExtra("viewId"));
        p.autoLogin = true;
        sdk().login(p);
        Intent auto = shadowOf(game).getNextStartedActivity();
        assertEquals("hw_login_automatic", auto.getStringExtra("viewId"));
        assertEquals(name, auto.getStringExtra("account"));
        assertEquals("pw1", auto.getStringExtra("password"));
        IxvizaActivity s = screen(auto);
        // A wrong password must call the callback with a non-9 code while the screen stays and no
        // session exists.
        s.doLogin(name, "bad");
        waitFor(() -> heard[0] != 9);
        assertFalse(s.isFinishing());
        assertNull(sdk().getSessionId());
        s.doLogin(name, "pw1");
        // The right password must report 0 and close the screen.
        waitFor(() -> heard[0] == 0 && s.isFinishing());
    }
}

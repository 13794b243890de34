package com.ixviza.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ZoomeyApplication;
import com.dradenor.sdk.IxvizaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startKeepsReferrerAndOpensLoginOncePermissionsGranted() {
        // The application object Robolectric creates is expected to be the one the app's
        // getInstance returns.
        assertSame(RuntimeEnvironment.getApplication(), ZoomeyApplication.getInstance());
        // The host "campaign42" of this link is the value expected as utm_source.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("fish://campaign42/start"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        assertEquals("campaign42", game.getSharedPreferences(GameActivity.REFERRER, 0).getString("utm_source", null));

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(10092, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted in the shadow first; the two zeros in the result array are
        // PackageManager.PERMISSION_GRANTED for both.
        game.onRequestPermissionsResult(10092, request.requestedPermissions, new int[] {0, 0});

        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName(game, IxvizaActivity.class), login.getComponent());
        assertEquals("hw_login_head", login.getStringExtra("viewId"));
        IxvizaActivity screen = Robolectric.buildActivity(IxvizaActivity.class, login).setup().get();
        WebView page = (WebView) screen.findViewById(com.dradenor.sdk.R.id.wv_login_head);
        assertEquals("file:///android_asset/dist/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // dispatchKeyEvent returning true means the back key was consumed, and the dialog is shown
        // instead of leaving.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Kamu Yakin Ingin Keluar Permainan?", shadowOf(dialog).getTitle().toString());
        assertEquals("Konfirm", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancelling must close the dialog and leave the game running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }
}

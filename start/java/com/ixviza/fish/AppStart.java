package com.ixviza.fish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.dradenor.sdk.IxvizaActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does (Robolectric plays the Android device): the manifest's
 * Application, then GameActivity; the user grants the permissions it asks for, and the SDK's
 * login screen opens. The app's log is printed. Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() {
        System.out.println("== Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        System.out.println("== GameActivity asks for " + String.join(", ", request.requestedPermissions) + "; the user grants them");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        Intent next = shadowOf(game).getNextStartedActivity();
        System.out.println("== started " + next.getComponent().getClassName() + " viewId=" + next.getStringExtra("viewId"));
        IxvizaActivity login = Robolectric.buildActivity(IxvizaActivity.class, next).setup().get();
        WebView page = login.findViewById(com.dradenor.sdk.R.id.wv_login_head);
        System.out.println("== the SDK's login screen shows " + shadowOf(page).getLastLoadedUrl());
    }
}

package com.ixviza.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.impl.FloatViewService;
import com.dradenor.sdk.impl.InternalCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import sdkserver.SdkServer;

/** Starts the SDK server stand-in once and waits for work that ends on the main looper. */
public final class TestSupport {

    private static SdkServer server;

    public static synchronized SdkServer server() throws IOException {
        if (server == null) {
            server = SdkServer.start(18088);
        }
        return server;
    }

    /** Stops the stand-in: requests then fail as with no network. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A fresh SDK singleton, as a new app process has. */
    public static void resetSdk() throws Exception {
        Field instance = IxvizaSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Binding FloatViewService gives the created service's binder, as the host does. */
    public static FloatViewService floatServiceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        Intent intent = new Intent(app, FloatViewService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FloatViewService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for a second, giving work that should not happen the time to. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Makes the SDK call and waits for the error code its callback hears. */
    public static int await(Consumer<InternalCallback> call) throws Exception {
        Integer[] err = {null};
        call.accept(new InternalCallback() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                err[0] = errorCode;
            }
        });
        waitFor(() -> err[0] != null);
        return err[0];
    }

    /** The float button's window, as the window manager holds it. */
    public static View floatBall() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.float_id) != null) {
                return v;
            }
        }
        return null;
    }
}

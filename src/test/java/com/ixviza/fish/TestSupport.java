package com.ixviza.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dradenor.sdk.IxvizaSdk;
import com.dradenor.sdk.impl.FloatViewService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
}

package com.ixviza.fish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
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

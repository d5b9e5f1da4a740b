package com.lanveno.eventlover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveno.eventlover.api.RetrofitClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, for at most ten seconds. */
public class Idle {
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!reached(condition)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's threads change its store only while they hold it. */
    private static boolean reached(Callable<Boolean> condition) throws Exception {
        synchronized (TestServer.get().store) {
            return condition.call();
        }
    }

    /** The app's server calls: their answers reach screens through the main looper. */
    static Dispatcher calls() {
        return ((OkHttpClient) RetrofitClient.getApiClient().callFactory()).dispatcher();
    }

    /** Waits until every server call the app made has answered and its callback has run. */
    public static void settle() {
        until(() -> {
            if (busy()) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return !busy();
        });
    }

    /** A server call is running or waits for its turn. */
    static boolean busy() {
        return calls().runningCallsCount() + calls().queuedCallsCount() > 0;
    }
}

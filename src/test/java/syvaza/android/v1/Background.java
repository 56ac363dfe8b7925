/*
 * Test helper that keeps running the main looper until a condition holds.
 */
package syvaza.android.v1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background work (AsyncTask, stand-in threads) while running the main looper.
 */
final class Background {

    private Background() {
    }

    /**
     * Idles first so already posted work runs, then polls every 20 ms and idles between polls so
     * results posted back to the main thread are delivered. After 20 seconds it fails. A condition
     * of () -> true just idles once.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Offers two static helpers. waitFor checks a condition and, until it holds, idles the main looper
 * so that work posted by background threads runs, failing after five seconds. sleep turns an
 * interrupt into an AssertionError.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background threads, running what they post to the main looper. */
final class Eventually {
    private Eventually() {
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Checked only before a retry, so a condition already true on the first call can never
            // time out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

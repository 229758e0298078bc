package com.talrobex.superboost.tools;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper forward in steps (100 ms unless given), letting worker threads post back, until a
 * condition holds (10 s of real time at most).
 */
final class ToolsWait {
    private ToolsWait() {
    }

    static void until(BooleanSupplier condition) {
        until(Duration.ofMillis(100), condition);
    }

    /**
     * Same, moving the main looper's clock by {@code step} each round (for retries scheduled
     * minutes ahead).
     */
    static void until(Duration step, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

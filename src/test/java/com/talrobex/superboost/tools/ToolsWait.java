package com.talrobex.superboost.tools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper forward in steps (100 ms unless given), letting worker threads post back,
 * until a condition holds (at most 1000 rounds of 10 ms real time).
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
        for (int round = 0; !condition.getAsBoolean(); round++) {
            if (round == 1000) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

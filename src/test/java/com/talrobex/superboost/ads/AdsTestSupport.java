package com.talrobex.superboost.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.huawei.hms.ads.HwAds;
import com.talrobex.framework.rom.Rom;
import com.talrobex.superboost.ad.AdConfigStore;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.base.AppPrefs;
import com.talrobex.superboost.pay.VipProductCache;
import com.talrobex.superboost.server.standin.ServerStandIn;
import com.talrobex.superboost.util.DeviceChecker;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBuild;

/**
 * Test support for the ads tests: the server stand-in, waiting for the app's background work,
 * and the device and time facts a test sets by its own call.
 */
final class AdsTestSupport {

    private AdsTestSupport() {
    }

    /**
     * Starts the server stand-in (shared by the JVM) before the Application talks to it, and
     * points the app at it again (a test that stopped a stand-in of its own clears the setting).
     * The process is the app's main process: flags another test left from classifying other process
     * names are cleared, or the Application would start as a clone's process and skip its steps.
     */
    static void startServer() throws Exception {
        System.setProperty(ServerStandIn.PROPERTY, ServerStandIn.shared().getBaseUrl());
        DeviceChecker.isServiceProcess = false;
        DeviceChecker.isOtherProcess = false;
        DeviceChecker.isDaemonProcess = false;
        DeviceChecker.is32bitPlugin = false;
        DeviceChecker.isArm64Addon = false;
    }

    /**
     * Waits for the server's ad config that the Application requested at start. The request is
     * throttled to one per 5 s per process, and the Robolectric process outlives one test, so a
     * request swallowed by the throttle is sent again as the app sends it.
     */
    static void awaitServerConfig() throws Exception {
        if (!await(AdsTestSupport::configArrived, 1_000)) {
            Field last = ServiceConfigHelper.class.getDeclaredField("lastRequestTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            ServiceConfigHelper.requestServiceConfig();
            awaitOrFail("server config", AdsTestSupport::configArrived);
        }
    }

    private static boolean configArrived() {
        return AdConfigStore.getConfig(AdConstants.AdScene.BANNER_MAIN).enabled
                && VipProductCache.getCachedProductEntity() != null;
    }

    /** Moves the install time back, as if the app had been installed some hours ago. */
    static void installedHoursAgo(int hours) {
        SharedPrefs.putLong(AppPrefs.SP_APP_INSTALL_TIME,
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours), AppPrefs.SP_APP_FILE);
    }

    /** The device is a Huawei phone; the ROM is detected again from it. */
    static void huaweiDevice() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        Field rom = Rom.class.getDeclaredField("instance");
        rom.setAccessible(true);
        rom.set(null, null);
    }

    /**
     * Back to the defaults for the next test in this process: every load fills, no splash keeps
     * an interstitial away, and the ROM is detected again from the next test's device.
     */
    static void reset() throws Exception {
        HwAds.setNoFill(false);
        for (String splash : new String[]{AdConstants.AdScene.SPLASH_LAUNCH, AdConstants.AdScene.SPLASH_VAPP,
                AdConstants.AdScene.SPLASH_SHORTCUT}) {
            AdManager.getInstance().setSceneSwitch(splash, false);
        }
        Field rom = Rom.class.getDeclaredField("instance");
        rom.setAccessible(true);
        rom.set(null, null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void awaitOrFail(String what, BooleanSupplier condition) {
        if (!await(condition, 10_000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}

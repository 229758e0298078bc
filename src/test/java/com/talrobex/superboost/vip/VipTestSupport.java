package com.talrobex.superboost.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hms.iap.IapStandIn;
import com.talrobex.framework.rom.Rom;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.pay.VipProductCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the VIP tests: the device and server facts, and reading a screen's texts. */
final class VipTestSupport {

    private VipTestSupport() {
    }

    /**
     * A Huawei device, once the app's start has stored the server's getSubscriptionLife answer
     * (the server stand-in's data has the VIP switch on).
     */
    static void huaweiDeviceWithVipOpen() throws Exception {
        device("HUAWEI");
        IapStandIn.reset();
        awaitServerConfig();
    }

    /**
     * Waits for the config the Application requests at start. The app sends it at most once per
     * 5 s per process and the test process outlives one test, so a request the throttle swallowed
     * is sent again the way the app sends it.
     */
    static void awaitServerConfig() throws Exception {
        if (!configArrived(20)) {
            Field last = ServiceConfigHelper.class.getDeclaredField("lastRequestTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            ServiceConfigHelper.requestServiceConfig();
            if (!configArrived(200)) {
                throw new AssertionError("no getSubscriptionLife answer from the server stand-in");
            }
        }
    }

    private static boolean configArrived(int tries) throws InterruptedException {
        for (int i = 0; i < tries && VipProductCache.getCachedProductEntity() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        return VipProductCache.getCachedProductEntity() != null;
    }

    /** Sets the device maker; Rom keeps the first answer it read, so its cache is dropped. */
    static void device(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        try {
            Field cached = Rom.class.getDeclaredField("instance");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the app asked to start last, or null. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the shown TextViews under a view. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

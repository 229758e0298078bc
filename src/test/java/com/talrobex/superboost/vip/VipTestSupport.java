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

    /** A Huawei device whose server answer (getSubscriptionLife) has the VIP switch on. */
    static void huaweiDeviceWithVipOpen() {
        device("HUAWEI");
        VipProductCache.saveBoughtProductIds("{\"is_open\":true}");
        IapStandIn.reset();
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

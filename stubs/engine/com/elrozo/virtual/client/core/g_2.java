// Stands in for the virtualisation engine (com.elrozo.virtual): the engine settings base class.
package com.elrozo.virtual.client.core;

/**
 * Settings the host hands to the engine at startup (SettingConfig). The host subclasses it.
 */
public abstract class g_2 {

    /** Native-library policy of a guest app. */
    public enum a_2 {
        UseRealLib,
        UseOwnLib
    }

    /** Feature switch (on by default in the host's config). */
    public boolean j() {
        return false;
    }

    /** Package of the helper (32-bit plugin) engine. */
    public abstract String b();

    /** Native-library policy for a package. */
    public a_2 a(String pkg) {
        return a_2.UseRealLib;
    }

    /** Second feature switch. */
    public boolean k() {
        return false;
    }

    /** Small icon of the engine's foreground notification. */
    public int g() {
        return 0;
    }

    /** Default switch the host keeps. */
    public boolean n() {
        return false;
    }

    /** Host package name. */
    public abstract String e();

    /** Per-package special mode. */
    public boolean c(String pkg) {
        return false;
    }

    /** Foreground notification text. */
    public String f() {
        return "";
    }

    /** Foreground notification title. */
    public String h() {
        return "";
    }
}

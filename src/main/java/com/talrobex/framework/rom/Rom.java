/*
 * Detects which vendor ROM the device runs and keeps one shared instance of the matching subclass.
 * getInstance creates it lazily with double-checked locking on the volatile field and calls
 * detectRom. detectRom asks each subclass's static matches in a fixed order and falls back to
 * GenericRom. Each subclass supplies its type id and a version, which it caches in the protected
 * field.
 */
package com.talrobex.framework.rom;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

public abstract class Rom {

    protected int typeId;
    protected String version;

    private static volatile Rom instance = null;

    public static Rom getInstance() {
        if (instance == null) {
            synchronized (Rom.class) {
                if (instance == null) {
                    instance = detectRom();
                }
            }
        }
        return instance;
    }

    private static Rom detectRom() {
        String manufacturer = Build.MANUFACTURER;

        // Lowercased with Locale.ROOT, so the lowercase comparisons in matches do not depend on
        // the device locale. A null or empty value is passed on unchanged.
        if (!TextUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT);
        }

        // The first subclass whose check passes wins. A device whose properties satisfy two checks
        // therefore gets the earlier class in this chain.
        if (MiuiRom.matches(manufacturer)) {
            return new MiuiRom();
        } else if (HuaweiRom.matches(manufacturer)) {
            return new HuaweiRom();
        } else if (VivoRom.matches(manufacturer)) {
            return new VivoRom();
        } else if (OppoRom.matches(manufacturer)) {
            return new OppoRom();
        } else if (MeizuRom.matches(manufacturer)) {
            return new MeizuRom();
        } else if (OnePlusRom.matches(manufacturer)) {
            return new OnePlusRom();
        } else if (NubiaRom.matches(manufacturer)) {
            return new NubiaRom();
        } else if (SamsungRom.matches(manufacturer)) {
            return new SamsungRom();
        } else if (SmartisanRom.matches(manufacturer)) {
            return new SmartisanRom();
        } else if (QikuRom.matches(manufacturer)) {
            return new QikuRom();
        } else {
            return new GenericRom();
        }
    }

    protected Rom() {
        // getTypeId runs during construction, before subclass fields are initialized.
        // Implementations must therefore return a value without reading their own fields.
        typeId = getTypeId();
    }

    @Nullable
    public abstract String getVersion();

    public abstract int getTypeId();

}

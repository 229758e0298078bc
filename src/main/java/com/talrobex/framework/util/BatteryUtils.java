/*
 * Reads battery figures from two sources. The sticky ACTION_BATTERY_CHANGED broadcast gives level,
 * scale, temperature, voltage and plug state. A power_supply uevent file under /sys gives charge
 * capacity, and also current alongside BatteryManager properties from API 21. getBatteryIntent
 * keeps the latest broadcast through a receiver, and getBatteryUeventFile finds the uevent file
 * once and caches it in a static field. Raw current, charge and voltage readings are divided by
 * 1000 until they fall below a cap, so values reported at different scales end up in the same
 * small range.
 */
package com.talrobex.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Battery helpers (level/temperature/voltage/current/power/etc).
 */
public class BatteryUtils {
    private static final String TAG = "BatteryUtil";

    public static final IntentFilter batteryChangedFilter =
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Set by batteryReceiver on every battery broadcast; null until the receiver first fires.
     */
    private static Intent batteryIntent;
    /**
     * Cleared once /sys/class/power_supply lists nothing, so getBatteryUeventFile stops searching
     * and returns null from then on.
     */
    private static boolean batteryDirAvailable = true;
    static final String POWER_SUPPLY_PATH = "/sys/class/power_supply";
    /**
     * Cached once found and never looked up again, even if the file later disappears.
     */
    static File batteryUeventFile;

    /**
     * Reads POWER_SUPPLY_CHARGE_FULL and scales it through parseIntValue, so 3000000 becomes 3000.
     * The result is 0 when the key is absent or cannot be parsed.
     */
    public static int getChargeFull() {
        int chargeFull = 0;
        String charge = readUeventValue("POWER_SUPPLY_CHARGE_FULL=");
        if (!TextUtils.isEmpty(charge)) {
            chargeFull = parseIntValue(charge);
        }
        return chargeFull;
    }

    public static int getChargeFullDesign() {
        int chargeFullDesign = 0;
        String charge = readUeventValue("POWER_SUPPLY_CHARGE_FULL_DESIGN=");
        if (!TextUtils.isEmpty(charge)) {
            chargeFullDesign = parseIntValue(charge);
        }
        return chargeFullDesign;
    }


    public static long getCycleCount() {
        return 0;
    }

    /**
     * Prefers the first entry whose name contains "battery", ignoring case, and otherwise takes
     * the first entry of any kind, then points at its uevent file. listFiles gives no defined
     * order, so among several matches any one may be chosen.
     */
    public static File getBatteryUeventFile() {
        if (batteryUeventFile == null && batteryDirAvailable) {
            File dir = new File(POWER_SUPPLY_PATH);
            File[] list = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return !TextUtils.isEmpty(s)
                            && s.toLowerCase().contains("battery");
                }
            });

            if (list != null && list.length > 0) {
                batteryUeventFile = new File(list[0], "uevent");
            } else {
                list = dir.listFiles();
                if (list != null && list.length > 0) {
                    batteryUeventFile = new File(list[0], "uevent");
                } else {
                    batteryDirAvailable = false;
                }
            }
        }

        return batteryUeventFile;
    }

    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryIntent = intent;
        }
    };

    // 电池的状态
    public static Intent getBatteryIntent() {
        // Until the receiver has stored an intent, each call registers it and returns the sticky
        // broadcast that registerReceiver hands back. After that, the stored intent is returned.
        return batteryIntent == null
                ? AppContextHolder.getContext().registerReceiver(batteryReceiver, batteryChangedFilter) :
                batteryIntent;

    }

    public static int getBatteryLevel() {
        int level = 0;
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        return level;
    }

    public static int getBatteryScale() {
        int scale = 0;
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        }
        return scale;
    }

    // 电池温度，单位0.1摄氏度
    public static int getBatteryTemperature() {
        int temp = 0;
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return temp;
    }

    // 电池温度(摄氏度)
    public static float getBatteryTemperatureCelsius() {
        // For example, 315 tenths gives 31.5 degrees.
        return getBatteryTemperature() / 10f;
    }

    public static int getBatteryVoltage() {
        int voltage = 0;
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // normalizeInt divides readings above 5500 by thousands, so 3800000 becomes 3800 while
            // 4200 is kept as is.
            return normalizeInt(voltage);
        }
        return voltage;
    }

    public static int getBatteryPercent() {
        int batteryPercent = 0;
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A scale of 0 would divide by zero, so the result stays 0. Multiplying before
            // dividing keeps precision: level 90 of scale 200 gives 45.
            if (scale > 0) {
                return level * 100 / scale;
            }
        }
        return batteryPercent;
    }

    // 当前电流
    public static int getCurrentNow() {
        // On API 21 and up this reads BATTERY_PROPERTY_CURRENT_NOW, otherwise the uevent key.
        // Either value goes through normalizeLong, so 350000 and 350 both come out as 350, and the
        // sign is kept.
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager batteryManager = (BatteryManager) AppContextHolder.getContext().getSystemService(
                    Context.BATTERY_SERVICE);
            long currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            return normalizeLong(currentNow);
        }

        String current = readUeventValue("POWER_SUPPLY_CURRENT_NOW=");
        return normalizeLong(parseLongValue(current));
    }

    // 功率
    public static float getBatteryPower() {
        int avgCurrentNow = getAverageCurrent();
        LogUtils.info(TAG, "avg output current", avgCurrentNow);

        // A 0 average is read as unavailable, so the instantaneous current is used instead.
        if (avgCurrentNow == 0) {
            avgCurrentNow = getCurrentNow();
            LogUtils.info(TAG, "output current", avgCurrentNow);
        }

        // Both factors are already scaled, to at most 9999 and 5500, so the int product stays
        // below 55,000,000 and cannot overflow. The sign is dropped: -500 and 4000 give 2000.
        return Math.abs(avgCurrentNow * getBatteryVoltage() / 1000f);
    }

    /**
     * 手机是否在充电
     */
    public static boolean isPluggedIn() {
        Intent batteryStatus = getBatteryIntent();
        if (batteryStatus != null) {
            // -1 is the default when the extra is missing and 0 means unplugged, so any positive
            // plug type counts as plugged in.
            int pluggedState = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            return pluggedState > 0;
        }
        return false;
    }

    /**
     * Tried in order by getAverageCurrent; the first key with a non-empty value wins.
     */
    static String[] currentNowKeys = new String[]{
            "POWER_SUPPLY_CURRENT_AVG=",
            "POWER_SUPPLY_BATTERYAVERAGECURRENT=",
    };

    // 电池平均电流
    public static int getAverageCurrent() {
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager batteryManager = (BatteryManager) AppContextHolder.getContext().getSystemService(
                    Context.BATTERY_SERVICE);
            int currentAvg = normalizeLong(batteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
            // A zero reading counts as unsupported and falls through to the uevent keys.
            if (currentAvg != 0) {
                return currentAvg;
            }
        }

        for (String key : currentNowKeys) {
            String value = readUeventValue(key);
            if (!TextUtils.isEmpty(value)) {
                return normalizeLong(parseLongValue(value));
            }
        }

        return 0;
    }

    /**
     * Splits what StreamUtils.findLine returns on '=' and takes the second field, so
     * "POWER_SUPPLY_CURRENT_NOW=-350000" yields "-350000". With no file, no line or nothing after
     * '=', it returns an empty string.
     */
    private static String readUeventValue(String key) {
        File uevent = getBatteryUeventFile();
        if (uevent != null) {
            String value = StreamUtils.findLine(uevent, key);
            if (!TextUtils.isEmpty(value)) {
                String[] fields = value.split("=");
                if (fields.length > 1) {
                    return fields[1];
                }
            }
        }
        return "";
    }

    /**
     * Empty or non-numeric text gives 0; the parse error is printed, not thrown.
     */
    private static long parseLongValue(String val) {
        long result = 0;
        if (!TextUtils.isEmpty(val)) {
            try {
                result = Long.valueOf(val);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike parseLongValue, this also scales, dividing by 1000 while the magnitude exceeds 9999,
     * so 4000000 becomes 4000. Text too large for an int fails to parse and gives 0.
     */
    private static int parseIntValue(String val) {
        int result = 0;
        if (!TextUtils.isEmpty(val)) {
            try {
                int i = Integer.valueOf(val);
                while (Math.abs(i) > 9999) {
                    i = i / 1000;
                }
                result = i;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static int normalizeLong(long v) {
        long val = v;
        // Divides by 1000 until the absolute value is at most 9999, truncating toward zero: 350000
        // gives 350, and 2500000 gives 2500.
        while (Math.abs(val) > 9999) {
            val = val / 1000;
        }
        // The loop leaves a magnitude of at most 9999, so this cast cannot overflow.
        return (int) val;
    }

    private static int normalizeInt(int i) {
        int val = i;
        // Same loop as normalizeLong but with a 5500 cap: 5501 becomes 5, and 3800000 becomes
        // 3800.
        while (Math.abs(val) > 5500) {
            val = val / 1000;
        }
        return val;
    }
}

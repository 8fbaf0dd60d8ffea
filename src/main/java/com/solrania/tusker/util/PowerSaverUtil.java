package com.solrania.tusker.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reads the device's doze and power-save modes and whether an app is exempt from battery
 * optimizations. UNKNOWN where the device can't tell (no PowerManager, or before Android 6).
 */
public class PowerSaverUtil {

    public enum State {ON, OFF, UNKNOWN}

    public static State getDozeState(Context context) {
        PowerManager pm = powerManager(context);
        if (pm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return State.UNKNOWN;
        }
        return pm.isDeviceIdleMode() ? State.ON : State.OFF;
    }

    public static State getPowerSaveState(Context context) {
        PowerManager pm = powerManager(context);
        if (pm == null) {
            return State.UNKNOWN;
        }
        return pm.isPowerSaveMode() ? State.ON : State.OFF;
    }

    /**
     * ON when the package is white-listed (ignores battery optimizations).
     */
    public static State getIfAppIsWhiteListedFromBatteryOptimizations(Context context, String packageName) {
        PowerManager pm = powerManager(context);
        if (pm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return State.UNKNOWN;
        }
        return pm.isIgnoringBatteryOptimizations(packageName) ? State.ON : State.OFF;
    }

    private static PowerManager powerManager(Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }
}

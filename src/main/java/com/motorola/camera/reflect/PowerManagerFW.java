/*
 * Reads PowerManager's ACQUIRE_CAUSES_CLI_WAKEUP int by reflection when the class loads, passing
 * 16777216 to FieldReflector as the fallback.
 */
package com.motorola.camera.reflect;

import android.os.PowerManager;


/*
 * PowerManager reflection fields related class
 */
public abstract class PowerManagerFW {
    public static final int ACQUIRE_CAUSES_CLI_WAKEUP;

    static {
        FieldReflector.getDeclaredInt(16384, PowerManager.class, "CLI_WAKE_LOCK");
        ACQUIRE_CAUSES_CLI_WAKEUP = FieldReflector.getDeclaredInt(16777216, PowerManager.class, "ACQUIRE_CAUSES_CLI_WAKEUP");
    }
}

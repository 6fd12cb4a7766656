/*
 * Reads the declared int CLI_DISPLAY of Display by reflection when the class loads, passing -1 as
 * the fallback.
 */
package com.motorola.camera.reflect;

import android.view.Display;


public abstract class DisplayFW {
    public static final int CLI_DISPLAY;

    static {
        CLI_DISPLAY = FieldReflector.getDeclaredInt(-1, Display.class, "CLI_DISPLAY");
    }
}

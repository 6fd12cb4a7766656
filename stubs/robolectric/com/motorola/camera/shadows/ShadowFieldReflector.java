/*
 * Every other class or field goes through the @Direct reflector call, which runs the real
 * getDeclaredInt rather than this shadow again.
 */
package com.motorola.camera.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.Display;
import motorola.core_services.cli.CLIManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stand-in for the constant android.view.Display.CLI_DISPLAY that the phone maker's framework adds (the id of the
 * outer display; Robolectric's framework lacks it): a Robolectric shadow of com.motorola.camera.reflect.FieldReflector,
 * through which the app reads that constant (DisplayFW). It answers CLIManager.CLI_DISPLAY for Display.CLI_DISPLAY and
 * reads every other field as the app does. Registered by the outer-display phone's tests (StandInPhone.OuterDisplayApp).
 */
@Implements(className = "com.motorola.camera.reflect.FieldReflector", isInAndroidSdk = false)
public class ShadowFieldReflector {
    @Implementation
    protected static int getDeclaredInt(int defaultValue, Class<?> clazz, String name) {
        if (clazz == Display.class && "CLI_DISPLAY".equals(name)) {
            return CLIManager.CLI_DISPLAY;
        }
        return reflector(FieldReflectorReflector.class).getDeclaredInt(defaultValue, clazz, name);
    }

    @ForType(className = "com.motorola.camera.reflect.FieldReflector")
    interface FieldReflectorReflector {
        @Static
        @Direct
        int getDeclaredInt(int defaultValue, Class<?> clazz, String name);
    }
}

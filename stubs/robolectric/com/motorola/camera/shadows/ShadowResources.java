package com.motorola.camera.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import motorola.core_services.cli.CLIManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone maker's framework resource android:integer/config_default_cli_display_density (the outer
 * display's default density; Robolectric's framework resources lack it): Robolectric's shadow of Resources with that
 * one resource added. It is the density of the outer display (id CLIManager.CLI_DISPLAY); every other resource is
 * Robolectric's. Registered by the outer-display phone's tests (StandInPhone.OuterDisplayApp).
 */
@Implements(Resources.class)
public class ShadowResources extends org.robolectric.shadows.ShadowResources {
    private static final String NAME = "config_default_cli_display_density";
    /** The id it gets, past the framework's own integers (type 0x0e). */
    private static final int ID = 0x010e7fff;

    @RealObject private Resources mResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // Android's getIdentifier looks a name up in the loaded resource tables and gives 0 when
        // it is absent; this one name gets a fixed id here instead.
        if (NAME.equals(name) && "integer".equals(defType) && "android".equals(defPackage)) {
            return ID;
        }
        return reflector(ResourcesReflector.class, mResources).getIdentifier(name, defType, defPackage);
    }

    @Implementation
    protected int getInteger(int id) {
        // Android's getInteger returns the value stored for the id, but here the value is the
        // outer display's density, read at each call.
        if (id == ID) {
            DisplayMetrics metrics = new DisplayMetrics();
            RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .getDisplay(CLIManager.CLI_DISPLAY).getMetrics(metrics);
            return metrics.densityDpi;
        }
        return reflector(ResourcesReflector.class, mResources).getInteger(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);

        @Direct
        int getInteger(int id);
    }
}

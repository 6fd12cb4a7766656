package com.motorola.camera.shadows;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;
import com.motorola.android.provider.MotorolaSettings;
import motorola.core_services.cli.CLIManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone maker's CLI service client motorola.core_services.cli.CLIManager (the phone's framework
 * supplies it; the tree's copy is a compile stub whose methods throw "Stub!"): a Robolectric shadow (package
 * motorola.core_services.cli instrumented in robolectric.properties) answering as a phone with an outer display of id
 * CLIManager.CLI_DISPLAY. The device state follows the lid, which the phone keeps in the maker's global setting
 * "lid_state" (closed: DEVICE_CLOSED, open: DEVICE_OPEN, absent: DEVICE_UNKNOWN); the outer display's rotation is
 * that display's; there is no camera cutout; of the features only the device states are supported (no free rotation,
 * no small outer display); no app is set to continue on the outer display when the lid closes (transition NEVER).
 */
@Implements(className = "motorola.core_services.cli.CLIManager", isInAndroidSdk = false)
public class ShadowCLIManager {
    /**
     * Replaces the body of CLIManager's constructor, so getInstance can build the instance by
     * reflection without running it.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected static CLIManager getInstance(Context context) {
        if (CLIManager.sInstance == null) {
            CLIManager.sInstance = ReflectionHelpers.callConstructor(CLIManager.class);
        }
        return CLIManager.sInstance;
    }

    @Implementation
    protected boolean hasFeature(int feature) {
        return feature == CLIManager.FEATURE_DEVICE_STATES;
    }

    @Implementation
    protected int getDeviceState() {
        int lid = MotorolaSettings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "lid_state", CLIManager.LID_ABSENT);
        if (lid == CLIManager.LID_CLOSED) {
            return CLIManager.DEVICE_CLOSED;
        }
        return lid == CLIManager.LID_OPEN ? CLIManager.DEVICE_OPEN : CLIManager.DEVICE_UNKNOWN;
    }

    @Implementation
    protected int getCliRealRotation() {
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(CLIManager.CLI_DISPLAY);
        return display == null ? 0 : display.getRotation();
    }

    @Implementation
    protected Rect getCliDisplayCutout() {
        return null;
    }

    @Implementation
    protected int queryCliTransition(String packageName) {
        return CLIManager.CLITRANSITION_NEVER;
    }

}

package com.motorola.camera.cli.onboard;

import android.content.Context;
import android.content.Intent;

import androidx.window.core.Version$bigInteger$2;

import com.motorola.camera.arch.view.BaseViewModel;

import java.util.ArrayList;

import kotlin.SynchronizedLazyImpl;

/**
 * The view model for cli onboard.
 */
public final class CliOnboardViewModel extends BaseViewModel {
    /**
     * Fixed at construction; this class only stores it, and nothing here reads it back.
     */
    public final boolean hasCliCutout;
    public CliOnboardViewModel$CliOnboardCallback callback;
    /**
     * The onboard list is built once, on first access, and the same instance is reused for every
     * later onCreate call.
     */
    public final SynchronizedLazyImpl onboardList$delegate = new SynchronizedLazyImpl(
            new Version$bigInteger$2(this, 15));

    public CliOnboardViewModel(boolean hasCliCutout) {
        this.hasCliCutout = hasCliCutout;
    }

    public final void onCreate(Context context, Intent intent) {
        // Read into a local so the null check and the call use the same reference.
        CliOnboardViewModel$CliOnboardCallback callback = this.callback;
        if (callback != null) {
            callback.showOnboard((ArrayList) onboardList$delegate.getValue());
        }
    }
}

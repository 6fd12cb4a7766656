package com.motorola.camera.cli.onboard;

import android.content.Context;
import android.content.Intent;

import com.motorola.camera.arch.view.BaseViewModel;
import com.motorola.camera.cli.onboard.model.Onboard;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The view model for cli onboard.
 */
public final class CliOnboardViewModel extends BaseViewModel {
    /**
     * Fixed at construction; this class only stores it, and nothing here reads it back.
     */
    public final boolean hasCliCutout;
    public CliOnboardViewModel.CliOnboardCallback callback;
    /**
     * The onboard list is built once, on first access, and the same instance is reused for every
     * later onCreate call.
     */
    // TODO: the page list builder (a lambda of the release build) was not recovered; the pages
    // it adds, which depend on hasCliCutout, are unknown, so the list starts empty.
    public final Lazy onboardList$delegate = LazyKt.lazy(
            () -> new ArrayList<Onboard>());

    public CliOnboardViewModel(boolean hasCliCutout) {
        this.hasCliCutout = hasCliCutout;
    }

    /**
     * For the onboarding drawn on the CLI display itself: the cutout is read from its layout
     * manager.
     */
    public CliOnboardViewModel(ILayoutManager layoutManager) {
        this(LayoutManagerUtil.hasCliCutout(layoutManager));
    }

    public final void onCreate(Context context, Intent intent) {
        // Read into a local so the null check and the call use the same reference.
        CliOnboardViewModel.CliOnboardCallback callback = this.callback;
        if (callback != null) {
            callback.showOnboard((ArrayList) onboardList$delegate.getValue());
        }
    }

/**
 * Receives the onboard list when the view model is created; there is no call when no callback is
 * set.
 */
public interface CliOnboardCallback{

    /**
     * The list handed over is the view model's cached instance.
     */
    void showOnboard(ArrayList<Onboard> onboardList);

}
}

package com.motorola.camera.cli.content.presentation;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.util.WakeLockHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base class of the views shown on the CLI.
 *
 * Subclasses provide their own view layout, see [presentationLayoutRes].
 */
public abstract class BaseCliPresentationViewHolder {

    public final CliEventListener eventListener;
    public View view;

    /**
     * Function that removes this presentation from the content.
     */
    public Function0<Unit> removeSelf;

    public int orientation;


    /**
     * The listener is fixed for the lifetime of the view holder.
     */
    public BaseCliPresentationViewHolder(CliEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Called when the [orientation] property has changed.
     */
    public abstract void onOrientationChanged();

    /**
     * Returns the layout resource Id intended to be used in the CLI.
     */
    public abstract int presentationLayoutRes();

    /**
     * Called when the main View of this subclass has been initialized
     * with the layout resource.
     */
    public abstract void onViewInflated();

    /**
     * Called after this View has been added to the desired container.
     */
    public abstract void onViewAdded();

    /**
     * Called when the View will be removed from the container.
     */
    public abstract void onViewRemoved();

    /**
     * Acquires the wakelock used by the CLI views.
     */
    public final void acquireCliWakeLock() {
        // Does nothing before the view is inflated or when the helper has no main wakelock.
        if (view != null) {
            WakeLockHelper.Companion companion = WakeLockHelper.Companion;
            Context context = view.getContext();
            PowerManager.WakeLock wakeLock = companion.getInstance(context).mMainWakeLock;
            if (wakeLock != null) {
                // Acquired without a timeout, so it stays held until released elsewhere.
                wakeLock.acquire();
            }
        }
    }

    /**
     * The CLI content is flipped relative to the presentation orientation. Example: 90 gives 270,
     * 270 gives 90.
     */
    public final int getCliOrientation() {
        return (orientation + 180) % 360;
    }
}

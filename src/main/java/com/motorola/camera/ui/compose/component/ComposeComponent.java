package com.motorola.camera.ui.compose.component;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.core.app.BundleCompat;

import com.motorola.camera.EventListener;
import com.motorola.camera.ui.compose.viewmodel.BaseComposeComponentViewModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for Compose-drawn camera controls; subclasses supply the composable body, its view model
 * and rotation handling.
 */
public abstract class ComposeComponent {
    public final EventListener eventListener;
    public final Context context;
    public final ParcelableSnapshotMutableIntState orientation$delegate;

    public abstract void Draw(Composer $composer, int $changed);

    public abstract BaseComposeComponentViewModel getViewModel();

    public abstract void rotate(int orientation);

    public ComposeComponent(Context context, EventListener eventListener) {
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        this.context = context;
        this.eventListener = eventListener;
        // Orientation starts at 0 and is held as observable Compose int state so composables
        // reading it recompose on change.
        this.orientation$delegate = BundleCompat.mutableIntStateOf(0);
    }

    /**
     * Hook with an empty default; subclasses override only if they react to window focus.
     */
    public void onWindowHasFocus() {
    }
}

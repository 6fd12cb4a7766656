package com.motorola.camera.ui.controls_2020.tutorial;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.compose.ui.platform.AndroidComposeView$$ExternalSyntheticLambda1;

import kotlin.jvm.functions.Function0;

/**
 * Keeps at most one global-layout listener, tied to the view it was added to.
 */
public final class AnchorViewLayoutDelegateImpl {
    public AndroidComposeView$$ExternalSyntheticLambda1 listener;
    public View view;

    public final void registerLayoutListener(View view, Function0 function0) {
        // Removes any earlier listener first, so that repeated calls never leave a stale one
        // attached.
        unregisterLayoutListener();
        this.view = view;
        this.listener = new AndroidComposeView$$ExternalSyntheticLambda1(function0, 1);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this.listener);
    }

    public final void unregisterLayoutListener() {
        AndroidComposeView$$ExternalSyntheticLambda1 listener = this.listener;
        if (listener != null) {
            View view = this.view;
            if (view != null) {
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // The fields are not cleared here, so a later call tries the removal again on
                    // the same view.
                    viewTreeObserver.removeOnGlobalLayoutListener(listener);
                }
            }
        }
    }
}

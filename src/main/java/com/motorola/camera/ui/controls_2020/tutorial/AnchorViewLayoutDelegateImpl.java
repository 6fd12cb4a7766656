/*
 * Attaches a single global-layout callback at a time to a view's tree observer, wrapping a
 * function so that it runs on each layout pass. Registering first detaches the previous callback.
 * Unregistering does nothing unless both a listener and a view have been stored.
 */
package com.motorola.camera.ui.controls_2020.tutorial;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

public final class AnchorViewLayoutDelegateImpl {
    public ViewTreeObserver.OnGlobalLayoutListener listener;
    public View view;

    public final void registerLayoutListener(View view, Function0 function0) {
        // Must run before the fields are overwritten; otherwise the old callback could no longer
        // be reached for removal and would keep firing on the old view.
        unregisterLayoutListener();
        this.view = view;
        this.listener = () -> function0.invoke();
        view.getViewTreeObserver().addOnGlobalLayoutListener(this.listener);
    }

    public final void unregisterLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener listener = this.listener;
        if (listener != null) {
            View view = this.view;
            if (view != null) {
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(listener);
                }
            }
        }
    }
}

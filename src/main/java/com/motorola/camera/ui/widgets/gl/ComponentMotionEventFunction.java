/*
 * Returns a boxed Boolean for a (component, event) pair, so it can be handed to code that expects
 * a BiFunction. The arguments are cast, so they must be an iGlComponent and a MotionEvent.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.MotionEvent;

import java.util.function.BiFunction;

/**
 * Event hook for onMotionEvent. Case 0 rejects every component, and any other value forwards the
 * event to onUiEvent.
 */
public final /* synthetic */ class ComponentMotionEventFunction implements BiFunction {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ ComponentMotionEventFunction(int classId) {
        this.$r8$classId = classId;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object component, Object event) {
        switch (this.$r8$classId) {
            case 0:
                return Boolean.FALSE;
            default:
                // The onUiEvent result is passed through unchanged.
                return Boolean.valueOf(((iGlComponent) component).onUiEvent((MotionEvent) event));
        }
    }
}

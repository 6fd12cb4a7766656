/*
 * Answers touches by kind alone and never reads the view or the event. Returning true consumes the
 * event; returning false leaves it to the view's own handling and further dispatch.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.ui.controls_2020.indicatorbar.IndicatorBarComponent;

import java.util.ArrayList;

/**
 * Selects between two touch behaviours by kind. Kind 0 consumes every touch, which is used to
 * block the background while the editor opens.
 */
public final class TouchBlockingListener implements View.OnTouchListener
{
    public final int kind;

    public TouchBlockingListener(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (kind) {
            case 0: {
                final ArrayList inflationStates = UiMaskComponent.mInflationStates;
                // Kind 0 is set on the mask background during the editor launch, and a long-drag
                // dismissal clears that listener again.
                return true;
            }
            default: {
                final float active = IndicatorBarComponent.ACTIVE;
                // Any other kind lets the touch pass through.
                return false;
            }
        }
    }
}

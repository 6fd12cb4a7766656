/*
 * Wraps the wide-selfie component's two control-panel reactions as Kotlin no-argument functions
 * returning Unit, handed as a pair to the visibility helper in the component's constructor. Id 0
 * marks the component covered and hides its live preview and frame; any other id clears the mark
 * and shows them.
 */
package com.motorola.camera.ui.widgets.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WideSelfieVisibilityAction implements Function0 {
    public final int classId;
    public final WideSelfieUIComponent target;
    
    public WideSelfieVisibilityAction(final WideSelfieUIComponent target, final int classId) {
        this.classId = classId;
        this.target = target;
    }
    
    @Override
    public final Object invoke() {
        int classId = this.classId;
        final Unit instance = Unit.INSTANCE;
        final WideSelfieUIComponent target = this.target;
        switch (classId) {
            case 0: {
                target.mBeingCovered = true;
                target.setVisibility(false);
                return instance;
            }
            default: {
                target.mBeingCovered = false;
                target.setVisibility(true);
                return instance;
            }
        }
    }
}

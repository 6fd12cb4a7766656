/*
 * Kotlin Function0 that records on an HDR10ModeComponent whether the control panel is open. In
 * HDR10 mode it also darkens or restores the preview to match. Every call returns Unit.INSTANCE.
 */
package com.motorola.camera.ui.widgets.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Control panel callbacks: id 0 handles opening and other ids handle closing. The flag is always
 * tracked, but the dimming changes only in HDR10 mode.
 */
public final /* synthetic */ class ControlPanelDimCallback implements Function0 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ HDR10ModeComponent f$0;

    public /* synthetic */ ControlPanelDimCallback(HDR10ModeComponent component, int classId) {
        this.$r8$classId = classId;
        this.f$0 = component;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        HDR10ModeComponent component = this.f$0;
        Unit unit = Unit.INSTANCE;
        // Id 0 is the only open case, so any other id, including an unexpected one, counts as a
        // close.
        switch (this.$r8$classId) {
            case 0:
                component.mIsControlPanelOpened = true;
                if (component.mIsHDR10Mode) {
                    component.darkenPreview(true);
                }
                return unit;
            default:
                component.mIsControlPanelOpened = false;
                if (component.mIsHDR10Mode) {
                    component.darkenPreview(false);
                }
                return unit;
        }
    }
}

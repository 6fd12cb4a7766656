/*
 * Kotlin Function0 callbacks that DocScanUiComponent hands to ComponentVisibilityControl, with
 * actionId picking the effect. Ids 0 and 1 flip the control-panel flag that pauses quad drawing.
 * Any other id restores the overlay textures and switches off the instruction backdrop.
 */
package com.motorola.camera.ui.widgets.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DocScanUiComponentAction implements Function0 {
    public final int actionId;
    public final DocScanUiComponent component;

    public DocScanUiComponentAction(DocScanUiComponent component, int actionId) {
        this.actionId = actionId;
        this.component = component;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                // Control panel shown
                this.component.mIsControlPanelOn = true;
                return Unit.INSTANCE;
            case 1:
                // Control panel hidden
                this.component.mIsControlPanelOn = false;
                return Unit.INSTANCE;
            default:
                // Instructional toast hidden
                if (this.component.isTexInitialized()) {
                    this.component.mDocTex.setVisibility(true);
                    this.component.mTipsTittleTex.setVisibility(true);
                    this.component.mTipsTex.setVisibility(true);
                }
                DocScanUiComponent.mInstructionEnable = false;
                return Unit.INSTANCE;
        }
    }
}

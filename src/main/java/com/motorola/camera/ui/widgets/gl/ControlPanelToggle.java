/*
 * Opens or closes the control-panel state on a CameraPreview as a Kotlin no-argument function:
 * value 0 marks the panel open and darkens the preview, and any other value marks it closed and
 * restores brightness.
 */
package com.motorola.camera.ui.widgets.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ControlPanelToggle implements Function0 {
    private final int classId;

    private final CameraPreview preview;

    public ControlPanelToggle(CameraPreview cameraPreview, int i) {
        this.classId = i;
        this.preview = cameraPreview;
    }

    public final Object invoke() {
        // Function0 must return a value, so both branches return Unit.
        Unit unit = Unit.INSTANCE;
        CameraPreview cameraPreview = this.preview;
        switch (this.classId) {
            case 0:
                cameraPreview.mIsControlPanelOpened = true;
                cameraPreview.darkenPreview(true);
                return unit;
            default:
                cameraPreview.mIsControlPanelOpened = false;
                cameraPreview.darkenPreview(false);
                return unit;
        }
    }
}

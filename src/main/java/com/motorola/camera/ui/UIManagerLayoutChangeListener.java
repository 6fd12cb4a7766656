package com.motorola.camera.ui;

import android.view.View;

import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterUICli;

 /**
 * A {@link View.OnLayoutChangeListener} implementation shared by the {@link UIManager} and the
 * capture bar shutter, which handles layout changes on their views.
 */
public final class UIManagerLayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * Selects which kind of target this listener serves
     */
    public final int classId;

    public final Object target;

    public UIManagerLayoutChangeListener(final Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // The classId fixes the target type: 0 UIManager, any other value CaptureBarShutterUICli. A
        // mismatch fails the cast here.
        switch (classId) {
            case 0:
                // Refreshes the stored window position of the root view on every layout pass, so
                // later coordinate conversions use the current offset.
                v.getLocationInWindow(((UIManager)target).mRootLocationOnWindow);
                break;
            default:
                CaptureBarShutterUICli shutterUi = (CaptureBarShutterUICli)target;
                shutterUi.updateGuidelinePosition();
                break;
        }
    }
}

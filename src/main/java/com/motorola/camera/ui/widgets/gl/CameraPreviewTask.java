/*
 * Runs one deferred preview step on the given CameraPreview, chosen by an int fixed at
 * construction. Value 0 discards the queued preview changes and diffs. Values 3 and 4 change the
 * preview mode between the current mode and 1000, in opposite directions. Every other value runs
 * the preview's shared preview action.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.settings.SettingsHelper;

public final class CameraPreviewTask implements Runnable {
    private final int classId;

    private final CameraPreview preview;

    public CameraPreviewTask(CameraPreview cameraPreview, int i) {
        this.classId = i;
        this.preview = cameraPreview;
    }

    public final void run() {
        int i = this.classId;
        CameraPreview cameraPreview = this.preview;
        switch (i) {
            case 0:
                // Both lists are cleared together so that no diff is left behind for a change that
                // was dropped.
                cameraPreview.mPreviewChangeList.clear();
                cameraPreview.mPreviewDiffList.clear();
                return;
            case 1:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
            case 2:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
            case 3:
                // Switches from the current mode to 1000 with all three boolean flags false.
                cameraPreview.previewModeChange(SettingsHelper.getCurrentMode(), 1000, SettingsHelper.getCameraFacing(), false, false, false);
                return;
            case 4:
                // Switches the other way, from 1000 back to the current mode, with the first and
                // third flags set to true.
                cameraPreview.previewModeChange(1000, SettingsHelper.getCurrentMode(), SettingsHelper.getCameraFacing(), true, false, true);
                return;
            case 5:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
            case 6:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
            case 7:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
            default:
                CameraPreview.runPreviewAction(cameraPreview);
                return;
        }
    }
}

/*
 * Handles the first preview frame after startup by timestamping it, making the camera view visible
 * and posting a KpiEndTask to the FSM handler to close the startup timing records. The int given
 * at construction picks the KpiEndTask variant: 0 posts variant 1, which leaves the capture delays
 * alone, and any other value posts variant 0, which also re-enables them.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.SystemClock;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.shared.Util;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;

import java.util.List;

public final class StartupFirstFrameListener implements CameraPreviewTexture.FirstFrameCallback {
    private final int classId;

    private final FsmContext context;

    private final CameraPreview preview;

    public StartupFirstFrameListener(CameraPreview cameraPreview, FsmContext fsmContext, int i) {
        this.classId = i;
        this.preview = cameraPreview;
        this.context = fsmContext;
    }

    public final void onFirstFrame() {
        int i = this.classId;
        FsmContext fsmContext = this.context;
        CameraPreview cameraPreview = this.preview;
        switch (i) {
            case 0: {
                // The time is read before the view setup and posting, so the recorded startup time
                // matches when the frame arrived.
                Long now = SystemClock.elapsedRealtime();
                cameraPreview.setCameraView(true, true);
                fsmContext.mHandler.post(new KpiEndTask(now, 1));
                return;
            }
            default: {
                List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
                Long now = SystemClock.elapsedRealtime();
                cameraPreview.setCameraView(true, true);
                fsmContext.mHandler.post(new KpiEndTask(now, 0));
                return;
            }
        }
    }
}

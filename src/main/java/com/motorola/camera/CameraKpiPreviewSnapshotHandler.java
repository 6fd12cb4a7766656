/*
 * Keeps the two latest preview frames read back from GL, together with their uptime timestamps, in
 * two-slot arrays where index 0 is the newest. savePreviewPixelsIntoBuffer swaps the slots and
 * reads the current preview rectangle into the freed buffer. The constructor adds a shutter-click
 * listener to Notifier, and registerListeners and unregisterListeners add and remove the env-info
 * listener on an FsmContext and should be called in pairs. onCaptureFinished resets isFrameSaved.
 */
package com.motorola.camera;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.GlToolBox;

import java.nio.Buffer;

import kotlin.jvm.internal.Intrinsics;

public final class CameraKpiPreviewSnapshotHandler {
    /**
     * Both slots start null, and nothing is read back until slot 0 holds a buffer.
     */
    public final Buffer[] cameraFrames;
    /**
     * Uptime in ms at which each frame slot was refreshed, in the same order as cameraFrames.
     */
    public final long[] cameraDrawTimestamps;
    public boolean isFrameSaved;
    public boolean isDisposed;
    public Rect previewRect;
    public PreviewSize viewSize;
    public float lastLux;
    public int orientation;
    public float exposure;
    public float aperture;
    public int iso;

    public final EnvInfoListenerDispatch envListener =
            new EnvInfoListenerDispatch(this, 1);
    public final SharedNotifierListener shutterClickListener =
            new SharedNotifierListener(this, 1);

    /**
     * Throws through the null check if the debug setting has no value.
     */
    public static boolean isFrameDumpEnabled() {
        Object value =
                SettingsManager.get(SettingsManager.DEBUG_DUMP_PREVIEW_ON_SHUTTER_UP).mValue;
        Intrinsics.checkNotNullExpressionValue(value, "get(SettingsManager.DEBU\u2026VIEW_ON_SHUTTER_UP).value");
        return (Boolean) value;
    }

    public final float getLastLux() {
        return this.lastLux;
    }

    public final void onCaptureFinished() {
        this.isFrameSaved = false;
    }

    public final void registerListeners(FsmContext fsmContext) {
        Intrinsics.checkNotNullParameter(fsmContext, "fsmContext");
        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                .addStateListener(this.envListener);
    }

    public final void savePreviewPixelsIntoBuffer() {
        Rect previewRect = CameraApp.sInstance.mPreviewRect;
        Intrinsics.checkNotNullExpressionValue(previewRect, "previewRect");
        // Nothing happens when the preview rectangle has zero area.
        if (!(previewRect.width() * previewRect.height() == 0)) {
            Buffer[] buffers = this.cameraFrames;
            // The two slots are swapped, for example [A, B] becomes [B, A]. B is then cleared and
            // refilled, so the older buffer is reused without allocating. If slot 1 was null, slot
            // 0 becomes null and no read happens, but the timestamps still shift.
            Buffer currFrame = buffers[0];
            if (currFrame != null) {
                Buffer nextFrame = buffers[1];
                buffers[1] = currFrame;
                buffers[0] = nextFrame;
                if (nextFrame != null) {
                    nextFrame.clear();
                }

                if (nextFrame != null) {
                    int actualX = previewRect.left;
                    // GL reads from the bottom-left corner
                    int actualY = this.viewSize.height - previewRect.bottom;
                    int width = previewRect.width();
                    int height = previewRect.height();
                    int glVersion = GlToolBox.sVersion;
                    // The buffer must have room for width × height pixels in the requested format.
                    GLES20.glReadPixels(actualX, actualY, width, height, 6408, 5121, nextFrame);
                    GlToolBox.checkGlError("glReadPixels");
                }

                long[] timestamps = this.cameraDrawTimestamps;
                timestamps[1] = timestamps[0];
                timestamps[0] = SystemClock.uptimeMillis();
            }
        }
    }

    public final void unregisterListeners(FsmContext fsmContext) {
        Intrinsics.checkNotNullParameter(fsmContext, "fsmContext");
        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                .removeStateListener(this.envListener);
    }

    /**
     * The shutter-click listener is added here and is not removed anywhere in this class.
     */
    public CameraKpiPreviewSnapshotHandler() {
        final long[] longArray = new long[2];
        this.cameraDrawTimestamps = longArray;
        final Buffer[] bufferArray = new Buffer[2];
        this.cameraFrames = bufferArray;
        this.viewSize = new PreviewSize();
        this.previewRect = new Rect();
        Notifier sNotifier = Notifier.sNotifier;
        sNotifier.addListener(Notifier.TYPE.SHUTTER_CLICKED, this.shutterClickListener);
    }
}

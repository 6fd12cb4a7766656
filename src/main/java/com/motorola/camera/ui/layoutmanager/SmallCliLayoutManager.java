/*
 * Variant of CliLayoutManager with a fixed video recording top margin and a preview transform that
 * follows the display rotation. The transform derives the preview's half height from its width and
 * the FBO's height/width ratio, so previewSize.height never affects the result.
 */
package com.motorola.camera.ui.layoutmanager;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;


import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera3.R;

final public class SmallCliLayoutManager extends CliLayoutManager {
    /**
     * Stored in px, as Resources.getDimension returns it.
     */
    public final float RECORDING_TOP_MARGIN;

    public SmallCliLayoutManager(Context context) {
        super(context);
        RECORDING_TOP_MARGIN = context.getResources().getDimension(R.dimen.indicator_bar_video_recording_small_top_margin);
    }

    /**
     * The FBO is swapped for 90 or 270 degree sensors, and the Rotation angle is the display
     * rotation in degrees. For example, a 1080px-wide preview and a swapped 1080x1440 FBO give
     * format (540, 720, 1).
     */
    @Override
    public final PreviewFitTransform getPreviewFitTransform(PreviewSize previewSize, PreviewSize previewFbo) {
        int orientation = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        boolean rotate = orientation == 90 || orientation == 270;
        previewFbo = new PreviewSize(
                rotate ? previewFbo.height : previewFbo.width,
                rotate ? previewFbo.width : previewFbo.height);

        int previewHeight = previewSize.height;
        float fboAR = (float) previewFbo.height / previewFbo.width;
        int degrees = OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation);

        PreviewFitTransform holder = new PreviewFitTransform();
        holder.drmSession = new Rotation(degrees, 0, 0, 1);
        holder.format = new Vector3F(previewSize.width / 2f, previewSize.width * fboAR / 2f, 1f);
        return holder;
    }

    @Override
    public final float getVideoRecordingTopMargin() {
        return RECORDING_TOP_MARGIN;
    }
}

/*
 * Plays two callback roles, chosen by the interface that calls it, with the meaning of the four
 * constructor values depending on that role. As a listener-set event, invoke forwards a position
 * discontinuity to a MediaMetricsListener. As a frame-copy callback, onCopyDone reads the copied
 * snapshot texture into a bitmap, adjusts the rotation and queues the bitmap on the image-save
 * service.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;

import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;

import java.nio.Buffer;

// Shared holder: serves both as a position-discontinuity listener event and as the snapshot copy callback.
public final class CameraPreviewSnapshotEvent implements ListenerSet.Event, CameraPreview.FrameCopyCallback {
    private final int number;

    /**
     * For a snapshot, SnapshotSetupRunnable passes the CameraPreview as first, the FsmContext as
     * second and the ImageCaptureRecord as third, with number holding the rotation.
     */
    private final Object second;
    private final Object third;
    private final Object first;

    public CameraPreviewSnapshotEvent(int number, Object first, Object second, Object third) {
        this.first = first;
        this.number = number;
        this.second = second;
        this.third = third;
    }

    /**
     * Treats first as the event time, second and third as the old and new positions, and number as
     * the discontinuity reason.
     */
    public final void invoke(Object listener) {
        AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.first;
        Player.PositionInfo oldPosition = (Player.PositionInfo) this.second;
        Player.PositionInfo newPosition = (Player.PositionInfo) this.third;
        ((MediaMetricsListener) listener).onPositionDiscontinuity(eventTime, oldPosition, newPosition, this.number);
    }

    public final void onCopyDone() {
        // The bitmap is sized from the same texture and stored as ARGB_8888, four bytes per pixel,
        // which the buffer copy relies on.
        Buffer pixels = ((CameraPreview) this.first).mVstabIhcSnapshotTexture.readPixels();
        Bitmap createBitmap = Bitmap.createBitmap(((CameraPreview) this.first).mVstabIhcSnapshotTexture.getSize().x, ((CameraPreview) this.first).mVstabIhcSnapshotTexture.getSize().y, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(pixels);
        int rotation = this.number;
        // Rotations that are multiples of 180 are flipped by half a turn: 0 becomes 180 and 180
        // becomes 0, while 90 and 270 pass through unchanged.
        if (rotation % 180 == 0) {
            rotation = (rotation + 180) % 360;
        }
        boolean isCurrentModeSupportP3 = SettingsHelper.isCurrentModeSupportP3(SettingsHelper.getCurrentMode());
        CapturedImageMediaData mediaData = new CapturedImageMediaData((ImageCaptureRecord) this.third);
        // Saving runs on the save service's handler, so this callback returns without waiting for
        // the image to be written.
        SaveImageService.LazyLoader.INSTANCE.mServiceHandler.post(new SaveImageService.BitmapSaver(createBitmap, rotation, (ImageCaptureRecord) this.third, mediaData, isCurrentModeSupportP3, (FsmContext) this.second));
    }
}

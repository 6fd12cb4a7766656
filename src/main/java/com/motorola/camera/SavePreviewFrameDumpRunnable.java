/*
 * Writes one dumped preview frame as a JPEG through the camera media storage. run rewinds the
 * pixel buffer, copies it into an ARGB_8888 bitmap, rotates and mirrors it, and compresses it into
 * a MediaStoreFile. The file is finished only after compression succeeds; an IOException deletes
 * it. Each bitmap is recycled on every path that reaches the write step.
 */
package com.motorola.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.saving.FileName;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.MediaFilePath;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.MediaStoreFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;

import kotlin.jvm.internal.Intrinsics;

public final class SavePreviewFrameDumpRunnable implements Runnable {
    public final CameraKpiPreviewSnapshotHandler handler;
    public final Buffer frameToSave;
    public final Size bmpSize;
    public final int rotation;
    public final long timestamp;
    public final String metaData;

    @Override
    public final void run() {
        CameraKpiPreviewSnapshotHandler snapshotHandler = this.handler;
        Intrinsics.checkNotNullParameter(snapshotHandler, "this$0");
        Buffer frameToSave = this.frameToSave;
        Intrinsics.checkNotNullParameter(frameToSave, "$frameToSave");
        Size bmpSize = this.bmpSize;
        Intrinsics.checkNotNullParameter(bmpSize, "$bmpSize");
        String metaData = this.metaData;
        Intrinsics.checkNotNullParameter(metaData, "$metaData");
        // Rewinding makes copyPixelsFromBuffer read from the start even if the buffer's position
        // was advanced.
        frameToSave.rewind();
        Matrix m = new Matrix();
        // Rotation is applied first and the flip second. A rotation other than 0, 90, 180 or 270
        // is rotated without being mirrored.
        m.preRotate((float) rotation);
        // GL frames are upside down, so mirror along the axis that matches the rotation
        switch (rotation) {
            case 0:
                m.postScale(1.0F, -1.0F);
                break;
            case 90:
                m.postScale(-1.0F, 1.0F);
                break;
            case 180:
                m.postScale(1.0F, -1.0F);
                break;
            case 270:
                m.postScale(-1.0F, 1.0F);
            default:
        }

        // The buffer must hold at least width × height × 4 bytes for this bitmap, or the copy
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(bmpSize.getWidth(), bmpSize.getHeight(), Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(bmpSize.wid\u2026 Bitmap.Config.ARGB_8888)");
        bitmap.copyPixelsFromBuffer(frameToSave);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "createBitmap(bitmap, 0, \u2026 bitmap.height, m, false)");
        // Only the transformed bitmap is needed after this point, so the source is freed right
        // away.
        bitmap.recycle();
        // The name comes from the timestamp, with metaData appended as a suffix.
        MediaFilePath filePath = StorageUtils.getCameraMediaFilePathWithFallback(new FileName(ShotType.SINGLE, timestamp).setAttribute(1048576).suffix(metaData).getName());
        MediaStoreFile mediaFile = MediaFile.fromMediaFilePath(filePath);

        try (OutputStream out = new FileOutputStream(mediaFile.getWriteFileDescriptor())) {
            // A false result from compress becomes an IOException, so the partly written file is
            // deleted.
            if (!rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, SettingsHelper.getJpegQuality(), out)) {
                throw new IOException("Bitmap.compress() failed");
            }

            // finish runs only after the JPEG has been fully written.
            mediaFile.finish();
        } catch (IOException e) {
            Log.e("SaveImageService", "savePreviewFrameDump failed", e);
            StorageUtils.deleteSilently(mediaFile);
        } finally {
            rotatedBitmap.recycle();
        }
    }

    public SavePreviewFrameDumpRunnable(CameraKpiPreviewSnapshotHandler handler, Buffer frameToSave, Size bmpSize, int rotation, long timestamp, String metaData) {
        this.handler = handler;
        this.frameToSave = frameToSave;
        this.bmpSize = bmpSize;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.metaData = metaData;
    }

}

package com.motorola.camera.photometadata;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Payloads of the JPEG marker segments the app writes into saved photos.
 */
public final class MarkerMetadata {
    /**
     * APP2 payload that tags a JPEG as Display P3: the ICC profile segment the platform encoder
     * writes for a Display P3 bitmap, read once from a 1x1 encode. Empty if the encoder wrote none.
     */
    public static final byte[] MARKER_APP2_DATA = readDisplayP3App2Data();

    private MarkerMetadata() {
    }

    private static byte[] readDisplayP3App2Data() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888, true,
                ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        bitmap.recycle();
        try {
            PhotoMetadata metadata = new PhotoMetadata(new ByteArrayInputStream(out.toByteArray()));
            List<byte[]> segments = metadata.mAppData.get((byte) -30);
            if (segments != null && !segments.isEmpty()) {
                return segments.get(0);
            }
        } catch (IOException e) {
            Log.e("MarkerMetadata", "Cannot read the Display P3 profile segment", e);
        }
        return new byte[0];
    }
}

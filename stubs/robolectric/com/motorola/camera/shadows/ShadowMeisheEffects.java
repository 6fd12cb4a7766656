package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the filter-thumbnail engine meishe-nv-effects-thumbnails (not in the tree): a Robolectric shadow of the
 * natives of com.motorola.camera.meishe.MeisheEffects (package instrumented in robolectric.properties). It keeps the
 * thumbnail bitmaps handed in under their effect names; processing draws the YUV frame it is given into each bitmap
 * of the asked range (scaled to the bitmap, turned by the rotation and mirrored for the front lens as the bitmaps
 * were configured), through the effect's 3D LUT: the app's asset msluts/&lt;name&gt; (.cube), none for "Original".
 * The MCF stand-in applies the same LUTs to the photos ({@link #filter}).
 */
@Implements(className = "com.motorola.camera.meishe.MeisheEffects", isInAndroidSdk = false)
public class ShadowMeisheEffects {
    private static final Map<String, Bitmap> sThumbnails = new LinkedHashMap<>();
    /** The frame's turn (degrees clockwise) and mirroring into the thumbnails, as configured */
    private static int sRotation;
    private static boolean sMirror;

    @Implementation
    protected static boolean native_init() {
        return true;
    }

    @Implementation
    protected static boolean native_add_meishe_effect_thumbnail(Bitmap bitmap, String name) {
        if (bitmap == null) return false;
        synchronized (sThumbnails) {
            sThumbnails.put(name, bitmap);
        }
        return true;
    }

    @Implementation
    protected static void native_clear_meishe_effect_thumbnails() {
        synchronized (sThumbnails) {
            sThumbnails.clear();
        }
    }

    /**
     * The callers (MeisheEffects.configureThumbnails) pass the lens facing and the rotation (the sensor's orientation
     * plus the display's) as the third and fourth arguments.
     */
    @Implementation
    protected static void native_configure_bitmap_container(String libName, String path, int facing, int rotation,
            int thumbnailSize, String[] thumbnailNames, int threads) {
        sRotation = (rotation % 360 + 360) % 360;
        sMirror = facing == 0; // CameraMetadata.LENS_FACING_FRONT
    }

    /** The last two arguments are the range of thumbnails to draw (the callers pass first and end). */
    @Implementation
    protected static boolean native_process_thumbnails(int width, int height, int yPixelStride, int yRowStride,
            ByteBuffer yPlane, int uPixelStride, int uRowStride, ByteBuffer uPlane, int vPixelStride, int vRowStride,
            ByteBuffer vPlane, int first, int end) {
        List<Map.Entry<String, Bitmap>> thumbnails;
        synchronized (sThumbnails) {
            thumbnails = new ArrayList<>(sThumbnails.entrySet());
        }
        for (int i = Math.max(0, first); i < Math.min(end, thumbnails.size()); i++) {
            Bitmap bitmap = thumbnails.get(i).getValue();
            float[][] lut = lut(thumbnails.get(i).getKey());
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // the thumbnail's point, unmirrored and turned back to the frame's
                    float px = (x + 0.5f) / bitmap.getWidth();
                    float py = (y + 0.5f) / bitmap.getHeight();
                    if (sMirror) px = 1 - px;
                    for (int turn = 0; turn < sRotation / 90; turn++) {
                        float t = px;
                        px = py;
                        py = 1 - t;
                    }
                    int fx = Math.min(width - 1, (int) (px * width));
                    int fy = Math.min(height - 1, (int) (py * height));
                    int luma = yPlane.get(fy * yRowStride + fx * yPixelStride) & 0xFF;
                    int u = uPlane.get(fy / 2 * uRowStride + fx / 2 * uPixelStride) & 0xFF;
                    int v = vPlane.get(fy / 2 * vRowStride + fx / 2 * vPixelStride) & 0xFF;
                    bitmap.setPixel(x, y, 0xFF000000 | filter(lut, rgb(luma, u, v)));
                }
            }
        }
        return true;
    }

    /** The RGB colour (0xRRGGBB) of a YUV (BT.601, full range) sample. */
    public static int rgb(int y, int u, int v) {
        int r = clamp(Math.round(y + 1.402f * (v - 128)));
        int g = clamp(Math.round(y - 0.344f * (u - 128) - 0.714f * (v - 128)));
        int b = clamp(Math.round(y + 1.772f * (u - 128)));
        return r << 16 | g << 8 | b;
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }

    /** The 3D LUT of an effect, from the app's asset msluts/&lt;name&gt;; null (no change) for "Original" or none. */
    public static float[][] lut(String name) {
        if (name == null || name.isEmpty() || "Original".equals(name)) return null;
        List<float[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("msluts/" + name)))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] values = line.trim().split("\\s+");
                if (values.length == 3 && Character.isDigit(values[0].charAt(0))) {
                    rows.add(new float[] {Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                            Float.parseFloat(values[2])});
                }
            }
        } catch (IOException e) {
            return null;
        }
        return rows.toArray(new float[0][]);
    }

    /** A colour (0xRRGGBB) through a .cube LUT (red fastest), interpolated between its points. */
    public static int filter(float[][] lut, int rgb) {
        if (lut == null) return rgb;
        int n = (int) Math.round(Math.cbrt(lut.length));
        float[] c = {(rgb >> 16 & 0xFF) / 255f * (n - 1), (rgb >> 8 & 0xFF) / 255f * (n - 1), (rgb & 0xFF) / 255f * (n - 1)};
        int[] i0 = new int[3];
        float[] f = new float[3];
        for (int k = 0; k < 3; k++) {
            i0[k] = Math.min((int) c[k], n - 2);
            f[k] = c[k] - i0[k];
        }
        float[] out = new float[3];
        for (int corner = 0; corner < 8; corner++) {
            float w = 1;
            int index = 0;
            for (int k = 0, scale = 1; k < 3; k++, scale *= n) {
                int bit = corner >> k & 1;
                w *= bit == 1 ? f[k] : 1 - f[k];
                index += (i0[k] + bit) * scale;
            }
            for (int k = 0; k < 3; k++) out[k] += w * lut[index][k];
        }
        return clamp(Math.round(out[0] * 255)) << 16 | clamp(Math.round(out[1] * 255)) << 8
                | clamp(Math.round(out[2] * 255));
    }
}

/*
 * initialize must come before the rest: it fixes the frame size that getRawImageSize,
 * getOutputImageSize and the luma copies read, and empties the kept frames and the base index.
 * addImage inserts at the index given, so indexes must run from 0 without gaps, and restart only
 * resets the base index.
 */
package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the cinemagraph engine libmot-cinemagraph-engine (not in the tree; the phone's image holds it): a
 * Robolectric shadow of the natives of com.motorola.camera.cinemagraph.CinemagraphEngine (package instrumented in
 * robolectric.properties). Set-up and lifecycle calls succeed; the NV21 frames handed in are kept as they are and
 * come back unchanged: a frame asked for as a bitmap shows its luma bytes as grey pixels (centred, cut to the
 * bitmap's size), a clip frame is the kept frame from the chosen base index on; an index past the kept frames is
 * refused. The mask detector finds nothing (the mask stays empty). No motion analysis, blending or encoding is done.
 */
@Implements(className = "com.motorola.camera.cinemagraph.CinemagraphEngine", isInAndroidSdk = false)
public class ShadowCinemagraphEngine {
    private static final int ERROR = -1;
    private final List<byte[]> frames = new ArrayList<>();
    private int width;
    private int height;
    private int baseIndex;

    @Implementation
    protected long createNativeObject() {
        return 1L;
    }

    @Implementation
    protected int initialize(long handle, int meSwitch, int width, int height, int maxCount, int margin,
            int alignBehavior, int divNum, int smallBlockExclusion, int maskJudgment) {
        this.width = width;
        this.height = height;
        frames.clear();
        baseIndex = 0;
        return 0;
    }

    @Implementation
    protected int addImage(long handle, int index, byte[] data, int type) {
        frames.add(index, data.clone());
        return 0;
    }

    @Implementation
    protected int setBaseIndex(long handle, int index) {
        baseIndex = index;
        return 0;
    }

    @Implementation
    protected int restart(long handle) {
        baseIndex = 0;
        return 0;
    }

    @Implementation
    protected int getImageCount(long handle) {
        return frames.size();
    }

    @Implementation
    protected int getRawImageSize(long handle) {
        return width * height * 3 / 2;
    }

    @Implementation
    protected int getOutputImageSize(long handle, int[] outIntArray) {
        outIntArray[0] = width;
        outIntArray[1] = height;
        return 0;
    }

    @Implementation
    protected int getInputImage(long handle, int imageId, Bitmap bitmap, int isRaw) {
        return showLuma(imageId, bitmap);
    }

    @Implementation
    protected int createOneShot(long handle, Bitmap bitmap, int interval, int transition) {
        return showLuma(baseIndex + interval, bitmap);
    }

    @Implementation
    protected int createOneShotYUV(long handle, ByteBuffer buffer, int index, int type, String debugPrefix) {
        if (baseIndex + index >= frames.size()) {
            return ERROR;
        }
        buffer.put(frames.get(baseIndex + index));
        return 0;
    }

    /** A frame index past the kept frames is refused, the bitmap left as it is. */
    private int showLuma(int index, Bitmap bitmap) {
        if (index < 0 || index >= frames.size()) {
            return ERROR;
        }
        byte[] frame = frames.get(index);
        int left = (width - bitmap.getWidth()) / 2;
        int top = (height - bitmap.getHeight()) / 2;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int luma = frame[(top + y) * width + left + x] & 0xff;
                bitmap.setPixel(x, y, 0xff000000 | luma * 0x010101);
            }
        }
        return 0;
    }
}

package com.motorola.camera.shadows;

import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the panorama engine libmorpho_panorama_gp3 (not in the tree; the phone's image holds it): a Robolectric
 * shadow of the natives of com.galvetec.app.panoramagp3.MorphoPanoramaGP3 (class instrumented in
 * robolectric.properties). It does no stitching: start forgets the frames; each YUV frame attached is kept (as NV21)
 * and laid beside the one before, in attach order, so the sweep goes to the right (DIRECTION_HORIZONTAL_RIGHT) from
 * the second frame on, and a frame's centre is its place along that strip. The panorama is full when its frames cover
 * the goal angle at the frame's horizontal angle of view: that is its output size, and later frames aren't kept
 * (their centres go past its end, where the app's guide ends the sweep). The clip is the strip of the frames kept, and
 * saving writes it as a JPEG (encoded by the JVM) to the file descriptor given. Set-up, tuning, end and finish succeed;
 * the preview image isn't drawn.
 */
@Implements(value = MorphoPanoramaGP3.class, isInAndroidSdk = false)
public class ShadowMorphoPanoramaGP3 {
    private static final int ERROR = 0x80000001;
    private final List<byte[]> mFrames = new ArrayList<>();
    /** Frames attached since start, kept or not. */
    private int mAttached;
    private int mWidth;
    private int mHeight;
    private int mDirection;
    private int mGoalFrames;
    private BufferedImage mOutput;

    @Implementation
    protected long createNativeOutputInfoObject() {
        return 1L;
    }

    @Implementation
    protected long createNativeObject() {
        return 1L;
    }

    @Implementation
    protected int nativeInitialize(long id, MorphoPanoramaGP3.InitParam param, long output) {
        mWidth = param.input_width;
        mHeight = param.input_height;
        mDirection = param.direction;
        mGoalFrames = (int) Math.ceil(param.goal_angle / param.aovx);
        return 0;
    }

    @Implementation
    protected int nativeStart(long id, int inputWidth, int inputHeight) {
        mFrames.clear();
        mAttached = 0;
        return 0;
    }

    /** Keeps the frame while the panorama isn't full; center, when asked, gets its centre along the sweep. */
    @Implementation
    protected int nativeAttachYuv(long id, ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uRowStride,
            int vRowStride, int yPixelStride, int uPixelStride, int vPixelStride, String saveJpgPath, double[] center) {
        if (mFrames.size() < mGoalFrames) {
            byte[] nv21 = new byte[mWidth * mHeight * 3 / 2];
            for (int row = 0; row < mHeight; row++) {
                for (int col = 0; col < mWidth; col++) {
                    nv21[row * mWidth + col] = y.get(row * yRowStride + col * yPixelStride);
                }
            }
            for (int row = 0; row < mHeight / 2; row++) {
                for (int col = 0; col < mWidth / 2; col++) {
                    int at = mWidth * mHeight + row * mWidth + col * 2;
                    nv21[at] = v.get(row * vRowStride + col * vPixelStride);
                    nv21[at + 1] = u.get(row * uRowStride + col * uPixelStride);
                }
            }
            mFrames.add(nv21);
        }
        mAttached++;
        if (center != null) {
            center[0] = (mAttached - 0.5) * mWidth;
            center[1] = mHeight / 2.0;
        }
        return 0;
    }

    @Implementation
    protected int nativeGetDirection(long id, int[] dir) {
        dir[0] = mFrames.size() < 2 ? mDirection : MorphoPanoramaGP3.DIRECTION_HORIZONTAL_RIGHT;
        return 0;
    }

    @Implementation
    protected int nativeGetOutputSize(long id, int[] size) {
        size[0] = mGoalFrames * mWidth;
        size[1] = mHeight;
        return 0;
    }

    @Implementation
    protected int nativeGetClippingRect(long id, int[] clip) {
        clip[0] = 0;
        clip[1] = 0;
        clip[2] = mFrames.size() * mWidth;
        clip[3] = mFrames.isEmpty() ? 0 : mHeight;
        return 0;
    }

    /** The output image: the clip of the strip of kept frames. */
    @Implementation
    protected int nativeCreateOutputImage(long id, int left, int top, int right, int bottom) {
        if (right > mFrames.size() * mWidth || bottom > mHeight) {
            return ERROR;
        }
        mOutput = new BufferedImage(right - left, bottom - top, BufferedImage.TYPE_INT_RGB);
        for (int row = top; row < bottom; row++) {
            for (int x = left; x < right; x++) {
                byte[] frame = mFrames.get(x / mWidth);
                int col = x % mWidth;
                int luma = frame[row * mWidth + col] & 0xff;
                int at = mWidth * mHeight + row / 2 * mWidth + col / 2 * 2;
                int cr = (frame[at] & 0xff) - 128;
                int cb = (frame[at + 1] & 0xff) - 128;
                mOutput.setRGB(x - left, row - top, clamp(luma + 1.402 * cr) << 16
                        | clamp(luma - 0.344 * cb - 0.714 * cr) << 8 | clamp(luma + 1.772 * cb));
            }
        }
        return 0;
    }

    /** Writes the output image as a JPEG to the file descriptor loc (the app's media file), which stays open. */
    @Implementation
    protected int nativeSavePanorama360(long id, int marker, int locationLongitude, String jpg, int loc,
            String suffix, String latlon, boolean bBigFile, MorphoPanoramaGP3.GalleryInfoData data,
            boolean bMakeBurst, boolean bSimpleMode) throws IOException {
        if (mOutput == null) {
            return ERROR;
        }
        FileDescriptor fd = new FileDescriptor();
        ReflectionHelpers.setField(fd, "fd", loc);
        ImageIO.write(mOutput, "jpg", new FileOutputStream(fd));
        return 0;
    }

    @Implementation
    protected void deleteNativeObject(long id) {
        mFrames.clear();
        mOutput = null;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}

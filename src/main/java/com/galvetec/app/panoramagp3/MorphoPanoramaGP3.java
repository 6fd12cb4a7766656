/*
 * Wraps a native panorama-stitching engine behind Java methods that each check a native handle and
 * then forward to a native call, returning the native integer result or a fixed error code when no
 * handle exists. Two native handles are kept: an output-info object made by
 * createNativeOutputInfo, and the main engine made by initialize, which needs the output-info
 * handle first. Camera frames come in through attach or inputSave, which also track frame counts
 * and timing for the fps and jitter statistics. After end and finish, callers pull the stitched
 * result through the output and save methods, and the delayed-save methods use only the
 * output-info handle.
 */
package com.galvetec.app.panoramagp3;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;

import androidx.annotation.Keep;

import com.galvetec.core.MorphoSensorFusion;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

@Keep
public class MorphoPanoramaGP3 {
    static {
        // The library load runs once per class load; a failure is only logged, so the class still
        // loads and the first native call later throws UnsatisfiedLinkError.
        String TAG = "MorphoPanoramaGP3";
        try {
            System.loadLibrary("morpho_panorama_gp3");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "can't loadLibrary");
        }
    }
    private static final String TAG = MorphoPanoramaGP3.class.getSimpleName();
    /**
     * DIRECTION_* values are the codes passed in InitParam.direction and returned by getDirection,
     * which uses -1 when no direction is available.
     */
    public static final int DIRECTION_AUTO = 0;
    /**
     * END_MODE_* values are passed to end, and the END_STATUS_* values with the same numbers are
     * what getEndStatus reports back.
     */
    public static final int END_MODE_MAKE_360 = 0;
    public static final int END_MODE_NOT_MAKE_360 = 1;
    public static final int END_MODE_CANCEL = 2;
    public static final int END_STATUS_MAKE_360 = 0;
    public static final int END_STATUS_NOT_MAKE_360 = 1;
    public static final int END_STATUS_CANCEL = 2;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_HORIZONTAL = 2;
    public static final int DIRECTION_VERTICAL_UP = 3;
    public static final int DIRECTION_VERTICAL_DOWN = 4;
    public static final int DIRECTION_HORIZONTAL_LEFT = 5;
    public static final int DIRECTION_HORIZONTAL_RIGHT = 6;
    public static final int MODE_PANORAMA = 0;
    public static final int MODE_SCANNER = 1;
    public static final int ERROR_INVALID_DIR = 0xc0000001;
    /**
     * Main engine handle; zero means no engine, and almost every instance method checks it and
     * returns 0x80000002 instead of calling native code.
     */
    private long mNative = 0;
    /**
     * Output-info handle; it is passed to nativeInitialize and is the only handle the
     * savePanorama360Delay overloads need, so it can outlive the main engine.
     */
    private long mNativeOutputInfo = 0;
    private boolean mSaveInputImages = false;
    private String mFolderPathInputImages;
    private String mInputImageFormat;
    /**
     * Gaps in nanoseconds between the ends of consecutive YUV attach calls, used by
     * getAttachStandardDeviation; created empty by the constructor.
     */
    private ArrayList<Long> mIntervalArray = null;
    /**
     * Frames handled since the last start; it also numbers saved input files and is the divisor in
     * getAttachAve.
     */
    private long mAttachCount;
    /**
     * When false, the YUV attach overload skips the native stitch call but still counts, times and
     * optionally saves the frame.
     */
    private boolean mAttachEnabled = false;
    /**
     * Last gravity vector sent by setInitialRotationByGravity; handed out only as copies from
     * getLastGravity.
     */
    private final GravityParam mGravity = new GravityParam();

    @Keep
    public static class GalleryInfoData {
        public int crop_left;
        public int crop_top;
        public int crop_width;
        public int crop_height;
        public int whole_width;
        public int whole_height;
    }

    @Keep
    public static class InitParam {
        public int direction;
        public int input_width;
        public int input_height;
        public int output_rotation;
        public String input_format;
        public String output_format;
        public double goal_angle;
        public double aovx;
        public double aovy;
        public double aspect_ratio_gain;
    }

    @Keep
    public static class GravityParam {
        public double x = 0.0;
        public double y = 0.0;
        public double z = 0.0;
        /**
         * Returns a new instance with the same x, y and z, so callers of getLastGravity cannot
         * change the stored gravity.
         */
        public GravityParam copyInstance() {
            GravityParam dest = new GravityParam();
            dest.x = this.x;
            dest.y = this.y;
            dest.z = this.z;
            return dest;
        }
    }

    /**
     * Return version.
     *
     * @return version
     */
    public static String getVersion() {
        return nativeGetVersion();
    }

    /**
     * Frees the main engine and clears the handle, so a second call does nothing; the output-info
     * handle is left alone.
     */
    public int deleteObject() {
        if (mNative != 0) {
            deleteNativeObject(mNative);
            mNative = 0;
        }
        return 0;
    }

    /**
     * Stores the new output-info handle and reports 0x80000002 if native creation returned zero;
     * this must succeed before initialize.
     */
    public int createNativeOutputInfo() {
        mNativeOutputInfo = this.createNativeOutputInfoObject();
        if (mNativeOutputInfo == 0) {
            return 0x80000002;
        }
        return 0;
    }

    /**
     * Passes the current handle to native code even when it is zero, then clears it, after which
     * both savePanorama360Delay overloads return 0x80000002.
     */
    public int deleteNativeOutputInfo() {
        deleteNativeOutputInfoObject(mNativeOutputInfo);
        mNativeOutputInfo = 0;
        return 0;
    }

    /**
     * Fails with 0x80000002 before creating anything if no output-info handle exists; if native
     * creation returns zero the result is 0x80000004, otherwise it is the native initialize
     * result.
     */
    public int initialize(InitParam param) {
        int result ;
        if (mNativeOutputInfo == 0) {
            return 0x80000002;
        }
        // Each call overwrites mNative with a new engine handle.
        mNative = createNativeObject();
        if (mNative != 0) {
            result = nativeInitialize(mNative, param, mNativeOutputInfo);
        } else {
            result = 0x80000004;
        }

        return result;
    }

    /**
     * Feeds one NV21 frame array to the engine and counts it; without an engine it returns
     * 0x80000002 and the count does not change.
     */
    public int attach(byte[] nv21Data) {
        int result;

        if (mNative != 0) {
            result = nativeAttach(mNative, nv21Data);

            if (mSaveInputImages) {
                String path = String.format(Locale.US, "%06d", mAttachCount);
            }
            mAttachCount++;
        } else {
            result = 0x80000002;
        }

        return result;
    }

    /**
     * Feeds one camera frame given as three plane buffers with their row and pixel strides, plus
     * gain values, and records timing for the fps statistics.
     */
    public int attach(ByteBuffer yBuf, ByteBuffer uBuf, ByteBuffer vBuf,
                      int yRowStride, int uRowStride, int vRowStride,
                      int yPixelStride, int uPixelStride, int vPixelStride, double[] gain) {
        int result;

        if (mNative != 0) {
            String path = null;

            // The first frame after start sets the start time that getAttachAve measures from.
            if (mAttachCount == 0) {
                mAttachFirstNanoTime = System.nanoTime();
            }

            long beginMilliSec = System.nanoTime();
            // With saving on, each frame gets a six-digit zero-padded file name from the count,
            // e.g. count 7 gives "<folder>/000007.yuv".
            if (mSaveInputImages) {
                path = String.format(Locale.US, "%s/%06d.yuv", mFolderPathInputImages, mAttachCount);
            }

            // Result stays 0 when attaching is disabled and nothing is saved, so a skipped frame
            // still reports success.
            result = 0;
            if (mAttachEnabled) {
                result = nativeAttachYuv(mNative, yBuf, uBuf, vBuf, yRowStride, uRowStride,
                        vRowStride, yPixelStride, uPixelStride, vPixelStride, path, gain);
            }
            // When a save path exists, the save result replaces the attach result, so a stitch
            // failure followed by a successful save returns 0.
            if (path != null) {
                result = nativeSaveYuv(mNative, yBuf, uBuf, vBuf, yRowStride, uRowStride, vRowStride,
                        yPixelStride, uPixelStride, vPixelStride, path);
            }

            long endMilliSec = System.nanoTime();
            mAttachCount++;

            // An interval needs a previous end time, so the first frame adds none; after N frames
            // the list grows by N-1 entries.
            if (mAttachCount > 1) {
                mIntervalArray.add(endMilliSec - mAttachLastNanoTime);
            }
            mAttachLastNanoTime = endMilliSec;
        } else {
            result = 0x80000002;
        }

        return result;
    }

    /**
     * Only sets the folder and flag; the YUV attach overload and inputSave read them on each frame
     * to build the file path.
     */
    public void enableSaveInputImages(final String folderPath) {
        mSaveInputImages = true;
        mFolderPathInputImages = folderPath;
    }

    public void disableSaveInputImages() {
        mSaveInputImages = false;
    }

    /**
     * Unlike most methods here, this returns 0 rather than 0x80000002 when no engine exists.
     */
    public int end(int mode, double timeSec) {
        int result = 0;
        if (mNative != 0) {
            result = nativeEnd(mNative, mode, timeSec);
        }
        return result;
    }

    /**
     * With native_object_delete false the handle stays set, so later output, clipping and save
     * calls still reach the engine; with true they all return 0x80000002.
     */
    public int finish(boolean native_object_delete) {
        int result;
        if (mNative != 0) {
            result = nativeFinish(mNative);

            if (native_object_delete) {
                deleteNativeObject(mNative);
                mNative = 0;
            }
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Native code writes the size into the caller's array, which must already be long enough.
     */
    public int getOutputImageSize(int[] output_image_size) {
        int result;
        if (mNative != 0) {
            result = nativeGetOutputSize(mNative, output_image_size);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * The Rect is only read when an engine exists, and its four edges go to native code as
     * separate left, top, right, bottom values.
     */
    public int createOutputImage(Rect clipRect) {
        int result;
        if (mNative != 0) {
            result = nativeCreateOutputImage(mNative, clipRect.left, clipRect.top,
                    clipRect.right, clipRect.bottom);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Same rectangle unpacking as createOutputImage, with pixels written into the caller's array.
     */
    public int getImage(byte[] rgba_out, Rect clipRect) {
        int result;
        if (mNative != 0) {
            result = nativeGetImage(mNative, rgba_out, clipRect.left, clipRect.top,
                    clipRect.right, clipRect.bottom);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    private static final int POINT_X_OFFSET = 0;
    private static final int POINT_Y_OFFSET = 1;
    private static final int POINT_INFO_SIZE = 2;

    public int getOutputImage(byte[] bmp_out, Rect clipRect) {
        int result;
        if (mNative != 0) {
            result = nativeGetOutputImage(mNative, bmp_out, clipRect.left, clipRect.top,
                    clipRect.right, clipRect.bottom);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    private static final int RECT_LEFT_OFFSET = 0;
    private static final int RECT_TOP_OFFSET = 1;
    private static final int RECT_RIGHT_OFFSET = 2;
    private static final int RECT_BOTTOM_OFFSET = 3;
    private static final int RECT_INFO_SIZE = 4;

    /**
     * Native code fills a four-int array laid out by the RECT_*_OFFSET constants, which is then
     * copied into the caller's Rect.
     */
    public int getClippingRect(Rect clip) {
        int[] clipping_rect = new int[4];

        int result;
        if (mNative != 0) {
            result = nativeGetClippingRect(mNative, clipping_rect);
            if (result == 0) {
                clip.set(clipping_rect[RECT_LEFT_OFFSET], clipping_rect[RECT_TOP_OFFSET],
                        clipping_rect[RECT_RIGHT_OFFSET], clipping_rect[RECT_BOTTOM_OFFSET]);
            }
        } else {
            result = 0x80000002;
        }

        // On any failure, including a missing engine, the Rect is set to all zeros so the caller
        // never keeps a stale rectangle.
        if (result != 0) {
            clip.set(0, 0, 0, 0);
        }
        return result;
    }

    /**
     * Scale applied to the native gain, e.g. a native value of 1.6 is returned as 0.8.
     */
    private static final double GAIN_COEF = 0.5;

    /**
     * Measures a brightness gain from a camera Image without needing an engine; on a native error
     * it logs and returns 1.0.
     */
    public static double getGain(Image image) {
        String fmt;
        // A chroma pixel stride of 1 means separate U and V planes, so the planar name is chosen;
        // any other stride is treated as interleaved and gets the semiplanar name.
        if (image.getPlanes()[1].getPixelStride() == 1) {
            fmt = "YUV420_PLANAR";
        } else {
            fmt = "YVU420_SEMIPLANAR";
        }

        double[] gain = new double[1];
        int result = nativeGetGain(image.getPlanes()[0].getBuffer(),
                image.getPlanes()[1].getBuffer(),
                image.getPlanes()[2].getBuffer(),
                image.getPlanes()[0].getRowStride(),
                image.getPlanes()[1].getRowStride(),
                image.getPlanes()[2].getRowStride(),
                image.getPlanes()[0].getPixelStride(),
                image.getPlanes()[1].getPixelStride(),
                image.getPlanes()[2].getPixelStride(),
                fmt, image.getWidth(), image.getHeight(), gain);

        if (result != 0) {
            Log.e(TAG, "nativeGetGain error. ret=" + result);
            return 1.0;
        }
        return gain[0] * GAIN_COEF;
    }

    /**
     * Starts from -1, so that value is returned when there is no engine or native code does not
     * write a direction; a nonzero native result is logged but the array value is still returned.
     */
    public int getDirection() {
        int[] dir = new int[1];
        dir[0] = -1;

        int result;
        if (mNative != 0) {
            result = nativeGetDirection(mNative, dir);
            if (result != 0) {
                Log.e(TAG, "MorphoPanoramaGP2.getDirection error. ret=" + result);
            }
        }
        return dir[0];
    }

    /**
     * Both hold System.nanoTime values: the start of the first YUV attach after start, and the end
     * of the most recent one.
     */
    private long mAttachFirstNanoTime = 0;
    private long mAttachLastNanoTime = 0;

    /**
     * Returns -1 with no engine, otherwise the raw native status, which can be compared with
     * END_STATUS_*.
     */
    public int getEndStatus() {
        int result = -1;

        if (mNative != 0) {
            result = nativeGetEndStatus(mNative);
        }
        return result;
    }

    /**
     * Converts the average frame time in milliseconds to frames per second, e.g. 50 ms gives 1000
     * / 50 = 20 fps; 0 when no average exists, avoiding a division by zero.
     */
    public float getAttachFps() {
        float fps;
        float attachAve = getAttachAve();
        if (attachAve == 0.0f) {
            fps = 0.0f;
        } else {
            fps = 1000.0f / attachAve;
        }
        return fps;
    }

    /**
     * Average milliseconds per frame: time from the first frame's start to the last frame's end,
     * divided by the frame count and by one million to change nanoseconds to milliseconds.
     */
    public float getAttachAve() {
        float ret;
        if (mAttachCount == 0) {
            ret = 0.0f;
        } else {
            long intervalSumMilliSec = mAttachLastNanoTime - mAttachFirstNanoTime;
            // Example: 10 frames over 500,000,000 ns gives 500,000,000 / 10 / 1,000,000 = 50 ms.
            float ave = intervalSumMilliSec / (float) mAttachCount / 1000000.0f;
            ret = ave;
            if (ave == 0.0f) {
                ret = 0.0f;
            }
        }

        return ret;
    }

    private static final boolean USE_STANDARD_DEVIATION = true;

    /**
     * Population standard deviation of the stored frame gaps around getAttachAve, in milliseconds;
     * 0 when no average exists.
     */
    public float getAttachStandardDeviation() {
        float average = getAttachAve();
        float ret;

        if (average == 0.0f) {
            ret = 0.0f;
        } else {
            int arrayNum = mIntervalArray.size();

            double sum = 0.0;
            for (int i = 0; i < arrayNum; i++) {
                // Each gap is turned into whole milliseconds by integer division before the float
                // average is subtracted, e.g. 52,900,000 ns becomes 52, and 52 - 50 gives 2.
                float index = mIntervalArray.get(i) / 1000000L - average;
                sum += index * index;
            }

            // The sum is divided by the number of stored gaps, which is one less than the frame
            // count after a single run of attaches.
            double avesq = sum / arrayNum;
            ret = (float) Math.sqrt(avesq);
        }
        return ret;
    }

    public long getAttachCount() {
        return mAttachCount;
    }

    public MorphoPanoramaGP3() {
        mIntervalArray = new ArrayList<>();
    }

    /**
     * Clears the remembered format first, so after a failure or with no engine getInputImageFormat
     * no longer returns the old value.
     */
    public int setInputImageFormat(final String input) {
        mInputImageFormat = "";

        int result;
        if (mNative != 0) {
            result = nativeSetImageFormat(mNative, input);
            if (result == 0) {
                mInputImageFormat = input;
            }
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public String getInputImageFormat() {
        return mInputImageFormat;
    }

    /**
     * Read on every YUV attach, so it can be switched during capture to skip stitching without
     * stopping frame counting and saving.
     */
    public void setAttachEnabled(boolean enabled) {
        mAttachEnabled = enabled;
    }

    public int setSensorUseMode(int mode) {
        int result;
        if (mNative != 0) {
            result = nativeSetSensorUseMode(mNative, mode);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Converts a camera Image into the destination buffer using the same planar or semiplanar
     * choice as getGain; it needs no engine.
     */
    public static int renderByteBuffer(ByteBuffer dstBuf, Image srcImage) {
        String inputImageFormat;
        if (srcImage.getPlanes()[1].getPixelStride() == 1) {
            inputImageFormat = "YUV420_PLANAR";
        } else {
            inputImageFormat = "YVU420_SEMIPLANAR";
        }

        return nativeRenderByteBuffer(dstBuf, srcImage.getPlanes()[0].getBuffer(),
                srcImage.getPlanes()[1].getBuffer(),
                srcImage.getPlanes()[2].getBuffer(),
                srcImage.getPlanes()[0].getRowStride(),
                srcImage.getPlanes()[1].getRowStride(),
                srcImage.getPlanes()[2].getRowStride(),
                srcImage.getPlanes()[0].getPixelStride(),
                srcImage.getPlanes()[1].getPixelStride(),
                srcImage.getPlanes()[2].getPixelStride(),
                inputImageFormat, srcImage.getWidth(), srcImage.getHeight());
    }

    /**
     * Native code updates the caller's Bitmap; the return value is the native result or 0x80000002
     * with no engine.
     */
    public int updatePreviewImage(Bitmap previewImage) {
        int result;
        if (mNative == 0) {
            result = 0x80000002;
        } else {
            result = nativeUpdatePreviewImage(mNative, previewImage);
        }
        return result;
    }

    /**
     * Sets the size native code uses for the preview image that updatePreviewImage later fills.
     */
    public int setPreviewImage(int width, int height) {
        int result;
        if (mNative == 0) {
            result = 0x80000002;
        } else {
            result = nativeSetPreviewImage(mNative, width, height);
        }
        return result;
    }

    /**
     * From here down to setGyroscopeData, each setter only forwards its value to the engine, or
     * returns 0x80000002 with no engine.
     */
    public int setNoiseReductionParam(int strength) {
        int result;
        if (mNative != 0) {
            result = nativeSetNoiseReductionParam(mNative, strength);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Booleans are sent to native code as 1 or 0.
     */
    public int setUseDeform(boolean useDeform) {
        int result;
        if (mNative != 0) {
            result = nativeSetUseDeform(mNative, useDeform ? 1 : 0);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setUseLuminanceCorrection(boolean useLuminanceCorrection) {
        int result;
        if (mNative != 0) {
            result = nativeSetUseLuminanceCorrection(mNative, useLuminanceCorrection ? 1 : 0);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setAovGain(double gain) {
        int result;
        if (mNative != 0) {
            result = nativeSetAovGain(mNative, gain);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setDistortionCorrectionParam(double k1, double k2, double p1, double p2) {
        int result;
        if (mNative != 0) {
            result = nativeSetDistortionCorrectionParam(mNative, k1, k2, p1, p2);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setProjectionMode(int mode) {
        int result;
        if (mNative != 0) {
            result = nativeSetProjectionMode(mNative, mode);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setZrotationCoeff(double coeff) {
        int result;
        if (mNative != 0) {
            result = nativeSetZrotationCoeff(mNative, coeff);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setMotionDetectionMode(int mode) {
        int result;
        if (mNative != 0) {
            result = nativeSetMotionDetectionMode(mNative, mode);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setRotationRatio(double ratio) {
        int result;
        if (mNative != 0) {
            result = nativeSetRotationRatio(mNative, ratio);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setDrawThreshold(double threshold) {
        int result;
        if (mNative != 0) {
            result = nativeSetDrawThreshold(mNative, threshold);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setShrinkRatio(double ratio) {
        int result;
        if (mNative != 0) {
            result = nativeSetShrinkRatio(mNative, ratio);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setSeamsearchRatio(double ratio) {
        int result;
        if (mNative != 0) {
            result = nativeSetSeamsearchRatio(mNative, ratio);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setCalcseamPixnum(int pixnum) {
        int result;
        if (mNative != 0) {
            result = nativeSetCalcseamPixnum(mNative, pixnum);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int setUnsharpStrength(int strength) {
        if (mNative != 0) {
            return nativeSetUnsharpStrength(mNative, strength);
        }
        return 0x80000002;
    }

    /**
     * The array is handed to native code unchanged; its length and layout are set by the native
     * side.
     */
    public int setRotationVector(double[] value) {
        int result;
        if (mNative != 0) {
            result = nativeSetRotationVector(mNative, value);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Passes the sensor fusion samples array straight through to native code.
     */
    public int setGyroscopeData(MorphoSensorFusion.SensorData[] gyroData) {
        if (mNative != 0) {
            return nativeSetGyroscopeData(mNative, gyroData);
        }
        return 0x80000002;
    }

    /**
     * Saves by location index, passing no JPEG path; a negative index returns 0x80000010 without a
     * native call.
     */
    public int savePanorama360(int marker,
                               int locationLongitude,
                               int loc, String suffix,
                               String lat, boolean bBigFile,
                               GalleryInfoData data,
                               boolean bMakeBurst, boolean bSimpleMode) {

        int result;
        if (mNative != 0) {
            if (loc >= 0) {
                result = nativeSavePanorama360(mNative, marker, locationLongitude, null, loc, suffix,
                        lat, bBigFile, data, bMakeBurst, bSimpleMode);
            } else {
                result = 0x80000010;
            }
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Saves to a JPEG path, passing location index 0 to native code.
     */
    public int savePanorama360(int marker,
                               int locationLongitude,
                               String jpg, String suffix,
                               String lat, boolean bBigFile,
                               GalleryInfoData data,
                               boolean bMakeBurst, boolean bSimpleMode) {

        int result;
        if (mNative != 0) {
            result = nativeSavePanorama360(mNative, marker, locationLongitude, jpg, 0, suffix,
                    lat, bBigFile, data, bMakeBurst, bSimpleMode);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Native code receives the same marker, location, path and gallery data as in the save calls,
     * plus a flip flag.
     */
    public int preparePanorama360(int marker, int locationLongitude, String jpg, String latlon, boolean flip, GalleryInfoData data) {
        int result;
        if (mNative != 0) {
            result = nativePreparePanorama360(mNative, marker, locationLongitude, jpg, latlon, flip, data);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Uses only the output-info handle, so it still works after finish deleted the engine; passes
     * -1 as the location index because a path is given.
     */
    public int savePanorama360Delay(String jpgFilePath, boolean makeBurstFiles, int Location, boolean exifGPS) {
        int result;
        if (mNativeOutputInfo != 0) {
            result = nativeSavePanorama360Delay(mNativeOutputInfo, jpgFilePath, -1,
                    makeBurstFiles, Location, exifGPS);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Index version of the delayed save; a negative index returns 0x80000010, otherwise the path
     * is passed as null.
     */
    public int savePanorama360Delay(int loc, boolean makeBurstFiles, int location, boolean exifGPS) {
        int result;
        if (mNativeOutputInfo != 0) {
            if (loc >= 0) {
                result = nativeSavePanorama360Delay(mNativeOutputInfo, null, loc, makeBurstFiles,
                        location, exifGPS);
            } else {
                result = 0x80000010;
            }
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public int saveLog(String logJpgFilePath, String paramLog) {
        int result;
        if (mNative != 0) {
            result = nativeSaveLog(mNative, logJpgFilePath, paramLog);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * The gravity is stored whatever the native result is, so getLastGravity reflects the last
     * call made with an engine present, even a failed one.
     */
    public int setInitialRotationByGravity(double x, double y, double z) {
        int result;
        if (mNative != 0) {
            result = nativeSetInitialRotationByGravity(mNative, x, y, z);
            mGravity.x = x;
            mGravity.y = y;
            mGravity.z = z;
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * Native code writes a width by height image of the clipped region into smallImgOut.
     */
    public int getRotatedSmallImage(byte[] smallImgOut, Rect clipRect, int width, int height) {
        int result;
        if (mNative != 0) {
            result = nativeGetRotatedSmallImage(mNative, smallImgOut, clipRect.left, clipRect.top,
                    clipRect.right, clipRect.bottom, width, height);
        } else {
            result = 0x80000002;
        }
        return result;
    }

    /**
     * The count is reset after the native start whatever its result, so the next YUV attach sets a
     * new start time.
     */
    public int start(int in_width, int in_height) {
        int result;
        if (mNative != 0) {
            result = nativeStart(mNative, in_width, in_height);
            mAttachCount = 0;
        } else {
            result = 0x80000002;
        }
        return result;
    }

    public GravityParam getLastGravity() {
        return mGravity.copyInstance();
    }

    public String getInputFolderPath() {
        return mFolderPathInputImages;
    }

    /**
     * Saves one camera Image as a raw YUV file and counts it, without stitching; with saving off
     * the path passed is null.
     */
    public int inputSave(Image image) {
        int result;

        if (mNative == 0) {
            result = 0x80000002;
        } else {
            long beginMilliSec = System.currentTimeMillis();
            String path = null;
            if (mSaveInputImages) {
                path = String.format(Locale.US, "%s/%06d.yuv",
                        mFolderPathInputImages, mAttachCount);
            }

            result = nativeSaveYuv(mNative,
                    image.getPlanes()[0].getBuffer(),
                    image.getPlanes()[1].getBuffer(),
                    image.getPlanes()[2].getBuffer(),
                    image.getPlanes()[0].getRowStride(),
                    image.getPlanes()[1].getRowStride(),
                    image.getPlanes()[2].getRowStride(),
                    image.getPlanes()[0].getPixelStride(),
                    image.getPlanes()[1].getPixelStride(),
                    image.getPlanes()[2].getPixelStride(),
                    path);

            long endMilliSec = System.currentTimeMillis();

            mAttachCount++;
        }

        return result;
    }

    /**
     * Both converters call the same native function and differ only in the last flag: 1 here, 0 in
     * yvu2Bitmap8888.
     */
    public static int yuv2Bitmap8888(byte[] yuvye, int width, int height, Bitmap bitmap, int angle) {
        int result = nativeYuv2Bitmap8888(yuvye, width, height, bitmap, angle, 1);
        return result;
    }

    public static int yvu2Bitmap8888(byte[] uvyv, int width, int height, Bitmap bitmap, int angle) {
        int result = nativeYuv2Bitmap8888(uvyv, width, height, bitmap, angle, 0);
        return result;
    }

    /**
     * Returns the main engine handle, or zero on failure, which initialize maps to 0x80000004.
     */
    private native long createNativeObject();

    private native void deleteNativeObject(long id);

    private native int nativeInitialize(long id, InitParam param, long output);

    private native int nativeAttach(long id, byte[] nv21data);

    private native int nativeSetImageFormat(long id, String input);

    private native int nativeSetSensorUseMode(long id, int mode);

    private static native int nativeRenderByteBuffer(ByteBuffer dstBuf,
                                                     ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                                     int yStride, int uStride, int vStride,
                                                     int yPixelStride, int uPixelStride, int vPixelStride,
                                                     final String srcPixelFormat,
                                                     int width, int height);

    private native int nativeAttachYuv(long id, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                       int yRowStride, int uRowStride, int vRowStride,
                                       int yPixelStride, int uPixelStride, int vPixelStride,
                                       String saveJpgPath, double[] gains);

    private native int nativeUpdatePreviewImage(long id, Bitmap previewImage);

    private native int nativeSetPreviewImage(long id, int width, int height);

    private native int nativeSetNoiseReductionParam(long id, int param);

    private native int nativeSetUseDeform(long id, int useDeform);

    private native int nativeSetUseLuminanceCorrection(long id, int enable);

    private native int nativeSetAovGain(long id, double gain);

    private native int nativeSetDistortionCorrectionParam(long id, double k1, double k2, double p1, double p2);

    private native int nativeSetProjectionMode(long id, int mode);

    private native int nativeSetZrotationCoeff(long id, double coeff);

    private native int nativeSetMotionDetectionMode(long id, int mode);

    private native int nativeSetRotationRatio(long id, double param);

    private native int nativeSetDrawThreshold(long id, double param);

    private native int nativeSetShrinkRatio(long id, double param);

    private native int nativeSetSeamsearchRatio(long id, double param);

    private native int nativeSetCalcseamPixnum(long id, int param);

    private native int nativeSetUnsharpStrength(long id, int param);

    private native int nativeSetRotationVector(long id, double[] value);

    private native int nativeSetGyroscopeData(long id, MorphoSensorFusion.SensorData[] gyroData);

    private native int nativeEnd(long id, int mode, double lat);

    private native int nativeFinish(long id);

    private native int nativeGetOutputSize(long id, int[] output_image_size);

    private native int nativeCreateOutputImage(long id, int left, int top, int right, int bottom);

    private native int nativeGetImage(long id, byte[] rgb_out, int left, int top, int right, int bottom);

    private native int nativeGetOutputImage(long id, byte[] rgb_out, int left, int top, int right, int bottom);

    private native int nativeGetClippingRect(long id, int[] clip);

    private native int nativeGetDirection(long id, int[] dir);

    private native int nativeGetEndStatus(long id);

    private static native int nativeGetGain(ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                            int yRowStride, int uRowStride, int vRowStride,
                                            int yPixelStride, int uPixelStride, int vPixelStride,
                                            final String fmt, int width, int height, double[] gain);

    private static native String nativeGetVersion();

    private native int nativeSavePanorama360(long id, int marker, int locationLongitude, String jpg, int loc, String suffix,
                                             String latlon, boolean bBigFile, GalleryInfoData data, boolean bMakeBurst, boolean bSimpleMode);

    private native int nativePreparePanorama360(long id, int marker, int locationLongitude, String jpg, String latlon, boolean flip, GalleryInfoData data);

    private native int nativeSavePanorama360Delay(long id, String jpgFilePath, int loc,
                                                  boolean makeBurstFiles, int Location, boolean exifGPS);

    /**
     * Shared by the YUV attach overload and inputSave to write a frame's planes to the given path.
     */
    private native int nativeSaveYuv(long id, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                     int yRowStride, int uRowStride, int vRowStride,
                                     int yPixelStride, int uPixelStride, int vPixelStride,
                                     String saveJpgPath);

    private native int nativeSaveLog(long id, String logJpgFilePath, String paramLog);

    private native int nativeSetInitialRotationByGravity(long id, double x, double y, double z);

    private native int nativeGetRotatedSmallImage(long id, byte[] smallImgOut,
                                                  int left, int top, int right, int bottom,
                                                  int width,
                                                  int height);

    private static native int nativeYuv2Bitmap8888(byte[] databuffer, int width, int height, Bitmap bmp, int angle, int flag);

    /**
     * Returns the output-info handle, or zero on failure, which createNativeOutputInfo maps to
     * 0x80000002.
     */
    private native long createNativeOutputInfoObject();

    private native void deleteNativeOutputInfoObject(long id);

    private native int nativeStart(long id, int inputWidth, int inputHeight);
}

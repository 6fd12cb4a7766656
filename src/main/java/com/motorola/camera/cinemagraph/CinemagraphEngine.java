/*
 * Wraps a native cinemagraph library behind one process-wide instance, and the handle in
 * mNativeObject gates every native call. The code relies on this order: initializeEngine, then
 * setRotation, then addImage for each camera frame (the first frame sets the base data, start time
 * and file name), then buildMaskIntent to derive the frame interval, then setMask and
 * createFinalCinemagraph. That last step either lets native code write the file and queues a saver
 * at once, or encodes rendered frames to MP4 through MediaCodec and MediaMuxer. In the MP4 case,
 * completion returns through FinalCinemagraphVideoCallback and handleFinalCinemagraph.
 * finalizeEngine releases the native instance.
 */
package com.motorola.camera.cinemagraph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Location;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Size;

import androidx.annotation.Keep;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.utility.AndroidImageUtils;
import com.motorola.camera3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Every public method that reaches the native handle is synchronized on the single instance, so
 * capture, mask editing and output never make native calls concurrently.
 */
@Keep
public class CinemagraphEngine {
    private static final boolean SAVE_RAW_IMAGES = true;

    public static final String FRAME_COUNT_EXTRA = "com.motorola.cinemagraph.intent.frameCount";
    public static final String INTERVAL_EXTRA = "com.motorola.cinemagraph.intent.interval";
    public static final String WIDTH_EXTRA = "com.motorola.cinemagraph.intent.width";
    public static final String HEIGHT_EXTRA = "com.motorola.cinemagraph.intent.height";
    private static final String TAG = CinemagraphEngine.class.getSimpleName();
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    private static final int BITRATE_QUALITY_FACTOR = 3;

    private static final int BLUR_FILTER_SIZE = 0;
    private static final int ALIGN_BEHAVIOR = 1;
    private static final int MARGIN = 5;
    private static final int DIV_NUM = 16;
    private static final int SMALL_BLOCK_EXCLUSION = 1;
    private static final int MASK_JUDGMENT = 40;
    private static final int REGULAR_LOOP = 0;
    private static final int COLOR_CORRECTION = 0;
    private static final int BOUNCE_LOOP = 1;
    private static final int MORPHO_IMAGE_TYPE_RAW_MEMORY = 1;
    private static final int DEGREE_360 = 360;
    public static final int MORPHO_OK = 0;
    public static final int MORPHO_ERROR_STATE = 0x80000002;
    public static final float CINEMAGRAPH_PREROTATION_ANGLE = 90F;
    private static final int DEGREE_90 = 90;
    public static final int INVALID_IMAGE_COUNT = -1;
    /**
     * Read once from app resources when the class loads; it sizes the native raw buffer and caps
     * how many frames addImage accepts.
     */
    public static final int CINEMAGRAPH_MAX_IMAGES;

    static {
        CINEMAGRAPH_MAX_IMAGES = CameraApp.getInstance()
                                          .getResources()
                                          .getInteger(R.integer.cinemagraph_max_captures);
        // A load failure is only logged, so the class still loads and the first native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("mot-cinemagraph-engine");
        } catch (UnsatisfiedLinkError error) {
            Log.e(TAG, "error loading mot-cinemagraph-engine.so", error);
        }
    }

    /**
     * On success the callback is handed to SaveImageService.RunnableSaver; onProcessingFailed is
     * called directly here when the video output cannot be set up or does not finish.
     */
    @Keep
    public interface ProcessingCallback {
        void onProcessingComplete(CameraData data, Bundle extras);
        void onProcessingFailed();
    }

    private static CinemagraphEngine sCinemaEngine;
    /**
     * Lazily created; the static synchronized method keeps two threads from creating two engines.
     */
    public static synchronized CinemagraphEngine getInstance() {
        if (sCinemaEngine == null) {
            sCinemaEngine = new CinemagraphEngine();
        }

        return sCinemaEngine;
    }

    private CinemagraphEngine() {}

    /**
     * Native handle; 0 means no native instance, and entry points return early or return an error
     * value while it is 0.
     */
    private long mNativeObject = 0L;
    private Size mSize;
    private long mStartTime;
    /**
     * Frames added since the last initializeEngine; also the next index passed to the native
     * addImage.
     */
    private int mFrameCount = 0;
    private FileName mSaveName;
    private CinemagraphEngine.InputCallback mInputCallback;
    /**
     * Average milliseconds per frame, set only by buildMaskIntent and used as the playback
     * interval by both output paths.
     */
    private int mInterval;
    /**
     * Device orientation from setRotation; it selects the native output rotation and the MP4
     * orientation hint.
     */
    private int mOrientation;
    /**
     * Sensor orientation minus 90, applied to every incoming frame in addImage.
     */
    private int mRotateAngle;
    /**
     * Held only when the debug setting is on, so that saveMask can dump it.
     */
    private Bitmap mMask;

    /**
     * Resets the frame count and replaces any existing native instance, tearing the old one down
     * first because the handle is about to be overwritten. The raw buffer is sized for
     * CINEMAGRAPH_MAX_IMAGES frames of this size before initialize receives the same count. A
     * non-zero result throws but leaves the new handle set, so isInitialized still returns true.
     */
    public synchronized void initializeEngine(Size size) throws CinemagraphException {
        mFrameCount = 0;
        if (mNativeObject != 0L) {
            freeRawImageBuffer(mNativeObject);
            finalize(mNativeObject);
            deleteNativeObject(mNativeObject);
        }
        mNativeObject = createNativeObject();
        mSize = size;
        int height = mSize.getHeight();
        int width = mSize.getWidth();
        int numImages = CINEMAGRAPH_MAX_IMAGES;
        prepareRawImageBuffer(mNativeObject, width, height, numImages);
        int err = initialize(mNativeObject, 1, mSize.getWidth(), mSize.getHeight(), numImages,
                             MARGIN, ALIGN_BEHAVIOR, DIV_NUM, SMALL_BLOCK_EXCLUSION,
                             MASK_JUDGMENT);
        if (err != MORPHO_OK) {
            throw new CinemagraphException("Initialization failed with error " + err);
        }
    }

    public synchronized boolean isInitialized() {
        return mNativeObject != 0L;
    }

    /**
     * Frames beyond the cap are dropped silently.
     */
    public synchronized void addImage(Image image) {
        if (mNativeObject == 0L) {
            return;
        }
        if (mFrameCount >= CINEMAGRAPH_MAX_IMAGES) {
            return;
        }

        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();

        // Packs the YUV planes without row padding; when mRotateAngle is positive the result is
        // rotated into a buffer of the same length and dimensions.
        byte[] trimmedImage = AndroidImageUtils.trimYuvBuffer(image);
        if (mRotateAngle > 0) {
            byte[] rotatedTrimmedImage = new byte[trimmedImage.length];
            rotateNV21(trimmedImage, rotatedTrimmedImage, imageWidth, imageHeight, mRotateAngle);
            trimmedImage = rotatedTrimmedImage;
        }

        // The first frame of a capture becomes the native base frame and fixes the start time that
        // buildMaskIntent measures from, plus the output file name.
        if (mFrameCount == 0) {
            setBaseData(mNativeObject, trimmedImage);
            mStartTime = System.currentTimeMillis();
            mSaveName = new FileName(ShotType.CINEMA_GRAPH, mStartTime);
        }

        // Post-increment stores the frame at the old count: the first call uses index 0 and leaves
        // mFrameCount at 1.
        addImage(mNativeObject, mFrameCount++, trimmedImage, MORPHO_IMAGE_TYPE_RAW_MEMORY);

        // Later calls return early at the cap, so this fires once per capture.
        if (mFrameCount == CINEMAGRAPH_MAX_IMAGES) {
            if (mInputCallback != null) {
                // Notify the cinemagraph component that the last frame has been added
                mInputCallback.onLastFrameAdded();
            }
        }
    }

    /**
     * Empty or reversed ranges are ignored before reaching native code.
     */
    public synchronized void addImages(int start, int end) {
        if (mNativeObject == 0L) {
            return;
        }
        if (start >= end) {
            return;
        }
        addImages(mNativeObject, start, end);
    }

    /**
     * Fills bitmap in place; isRaw becomes an int flag for the native call.
     */
    public synchronized void getInputImage(int index, Bitmap bitmap, boolean isRaw) {

        if (mNativeObject == 0L) {
            return;
        }
        getInputImage(mNativeObject, index, bitmap, isRaw ? 1 : 0);
    }

    /**
     * Static entry that FinalCinemagraphVideoCallback uses to reach the private
     * onFinalCinemagraphReady once encoding ends.
     */
    public static void handleFinalCinemagraph(
            CinemagraphEngine engine, File file, int[] outputSize,
            ProcessingCallback callback, boolean success) {
        engine.onFinalCinemagraphReady(file, outputSize, callback, success);
    }

    /**
     * The buffer must hold exactly one byte per pixel, e.g. 1920 × 1080 = 2,073,600 bytes; any
     * other length returns untouched. Needs mSize from initializeEngine.
     */
    public synchronized void getMask(byte[] mask) {
        // Validate the buffer size
        if (mask.length != (mSize.getHeight() * mSize.getWidth())) {
            return;
        }
        if (mNativeObject == 0L) {
            return;
        }
        getMask(mNativeObject, mask);
    }

    /**
     * The native side always receives the mask; the Java reference is kept only in debug mode.
     */
    public synchronized void setMask(Bitmap mask) {
        if (mNativeObject == 0L) {
            return;
        }
        setMaskBitmap(mNativeObject, mask);
        boolean debug = (Boolean) SettingsManager.get(SettingsManager.CINEMAGRAPH_DEBUG).mValue;
        if (debug) {
            mMask = mask;
        }
    }

    /**
     * Derives the average interval from the wall time since the first frame, e.g. 3,000 ms over 30
     * frames gives 100 ms, and stores it for createFinalCinemagraph. With no frames added the
     * division throws ArithmeticException. The extras carry size, count and interval to
     * CinemagraphMaskActivity.
     */
    public synchronized Intent buildMaskIntent() {
        long totalMillis = System.currentTimeMillis() - mStartTime;
        mInterval = (int)(totalMillis / mFrameCount);
        Intent intent = new Intent();
        intent.setClass(CameraApp.getInstance().getBaseContext(), CinemagraphMaskActivity.class);
        intent.putExtra(WIDTH_EXTRA, mSize.getWidth());
        intent.putExtra(HEIGHT_EXTRA, mSize.getHeight());
        intent.putExtra(FRAME_COUNT_EXTRA, mFrameCount);
        intent.putExtra(INTERVAL_EXTRA, mInterval);
        return intent;
    }

    /**
     * With saveToPicturesDir, the frames are encoded to MP4 asynchronously and the result arrives
     * later through FinalCinemagraphVideoCallback. Otherwise the native create writes the file
     * synchronously and a saver is queued at once. Failures to open the file or in the native
     * create throw CinemagraphException.
     */
    public synchronized void createFinalCinemagraph(
            ProcessingCallback callback, boolean loop, boolean saveToPicturesDir)
            throws CinemagraphException {
        if (mNativeObject == 0L) {
            return;
        }

        // Set rotation depending on the device orientation
        if (!saveToPicturesDir) {
            // Native output rotation is 270 minus the device orientation, e.g. 90 gives 180; any
            // other orientation leaves the rotation unchanged.
            if (mOrientation == 0) {
                setOutputRotation(mNativeObject, 270);
            } else if (mOrientation == 90) {
                setOutputRotation(mNativeObject, 180);
            } else if (mOrientation == 180) {
                setOutputRotation(mNativeObject, 90);
            } else if (mOrientation == 270) {
                setOutputRotation(mNativeObject, 0);
            }
        } else {
            // The video path keeps the native output unrotated; its orientation goes into the
            // muxer hint in createVideo instead.
            setOutputRotation(mNativeObject, 0);
        }

        int[] outputDimensions = new int[2];
        // The two-element array receives width then height and is also passed on as outputSize to
        // the video callback.
        getOutputImageSize(mNativeObject, outputDimensions);
        int width = outputDimensions[0];
        int height = outputDimensions[1];

        if (saveToPicturesDir) {
            // Only the video output marks the file name with this attribute.
            mSaveName.setAttribute(2048);
        }

        File file;
        ParcelFileDescriptor pfd;
        try {
            // Created as a temporary file, which is either handed to a saver or deleted on each
            // failure path below.
            file = StorageUtils.createTemporaryFile(mSaveName);
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
            if (pfd == null) {
                StorageUtils.deleteTemporaryFile(file);
                throw new CinemagraphException("Unable to open file descriptor for output");
            }
        } catch (IOException ex) {
            Log.e(TAG, "Unable to open cinemagraph output file", ex);
            throw new CinemagraphException("Unable to open cinemagraph output file");
        }
        boolean debug = (Boolean) SettingsManager.get(SettingsManager.CINEMAGRAPH_DEBUG).mValue;
        // saveMask drops mMask afterwards, so each debug mask is dumped at most once.
        if (debug) {
            // Save the mask
            saveMask();
        }
        if (saveToPicturesDir) {
            FinalCinemagraphVideoCallback videoCallback =
                    new FinalCinemagraphVideoCallback(this, file, outputDimensions, callback);
            // createVideo only sets up and starts the encoder; false means setup failed, which is
            // reported through the callback instead of an exception.
            boolean status = createVideo(pfd, width, height, loop, videoCallback);
            if (!status) {
                StorageUtils.deleteTemporaryFile(file);
                callback.onProcessingFailed();
            }
        } else {
            // detachFd hands the descriptor to the native writer, so pfd no longer owns or closes
            // it; the debug prefix is passed only in debug mode.
            int ret = create(this.mNativeObject, mInterval, 0, 0, pfd.detachFd(),
                             loop ? BOUNCE_LOOP : REGULAR_LOOP,
                             debug ? getDebugPrefix() : null);
            if (ret != MORPHO_OK) {
                StorageUtils.deleteTemporaryFile(file);
                throw new CinemagraphException("Create cinemagraph failed with error " + ret);
            }
            // Queued with false here, whereas the video path queues its saver with true from
            // onFinalCinemagraphReady.
            SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(
                    new SaveImageService.RunnableSaver(width, height, mRotateAngle, mStartTime,
                                      callback, mSaveName, file, false));
        }
    }

    /**
     * mRotateAngle depends on the sensor, not on orientation: a sensor at 90 gives 0 and disables
     * frame rotation in addImage, while 270 gives 180. It must run before frames are added to
     * affect them.
     */
    public synchronized void setRotation(int orientation) {
        mOrientation = orientation;
        mRotateAngle = SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.SENSOR_ORIENTATION) - DEGREE_90;
    }

    public synchronized void saveRawImages(String debugPrefix) {
        if (mNativeObject == 0L) {
            return;
        }
        saveRawImages(mNativeObject, debugPrefix);
    }

    /**
     * Renders one frame of the result into bitmap, with the last native argument fixed at 0.
     */
    public synchronized void createSingleFrame(Bitmap bitmap, int frameIndex) {
        if (mNativeObject == 0L) {
            return;
        }
        createOneShot(mNativeObject, bitmap, frameIndex, 0);
    }

    /**
     * Called from CinemagraphFrameListener during encoding to fill the encoder's input buffer with
     * frame frameIndex.
     */
    public synchronized void createSingleFrameYUV(ByteBuffer byteBuffer,
                                                  int frameIndex, String debugPrefix) {
        if (mNativeObject == 0L) {
            return;
        }
        createOneShotYUV(mNativeObject, byteBuffer, frameIndex, 0, debugPrefix);
    }

    /**
     * Dumps raw frames only if the Dump directory has room for one raw image per captured frame,
     * e.g. 3,110,400 bytes × 30 frames = 93,312,000 bytes. The cast to long keeps that product
     * from overflowing int, and a missing directory counts as zero space.
     */
    public synchronized void saveDebugFrames() {
        File dumpDirectory = StorageUtils.ensureDirectoryOrNull(
                CameraApp.getInstance().getExternalFilesDir(null), "Dump");
        long remainingSpace = dumpDirectory != null ? dumpDirectory.getUsableSpace() : 0L;
        if (remainingSpace < ((long) getRawImageSize() * mFrameCount)) {
            return;
        }
        String debugPrefix = getDebugPrefix();
        if (debugPrefix == null) {
            return;
        }
        saveRawImages(debugPrefix);
    }

    /**
     * Unlike initializeEngine, this leaves mFrameCount unchanged.
     */
    public synchronized void restartEngine() {
        if (mNativeObject == 0L) {
            return;
        }
        restart(mNativeObject);
    }

    /**
     * Zeroes the handle so that later calls are no-ops until initializeEngine runs again, and
     * drops the input callback. mFrameCount is kept, so getCount still reports the last capture.
     */
    public synchronized void finalizeEngine() {
        if (mNativeObject == 0L) {
            return;
        }
        finalize(mNativeObject);
        freeRawImageBuffer(mNativeObject);
        deleteNativeObject(mNativeObject);
        mNativeObject = 0L;
        mInputCallback = null;
    }

    public synchronized int getCount() {
        return mFrameCount;
    }

    /**
     * Not synchronized itself; its only caller, createVideo, runs inside the synchronized
     * createFinalCinemagraph.
     */
    private int getImageCount() {
        if (mNativeObject == 0L) {
            return INVALID_IMAGE_COUNT;
        }
        return getImageCount(mNativeObject);
    }

    /**
     * Locks the same monitor as the synchronized methods; the lock is reentrant, so calling it
     * from saveDebugFrames does not block.
     */
    private int getRawImageSize() {
        synchronized (CinemagraphEngine.this) {
            if (mNativeObject == 0L) {
                return MORPHO_ERROR_STATE;
            }
            return getRawImageSize(mNativeObject);
        }
    }

    /**
     * Only indices of frames already added are forwarded.
     */
    public synchronized void setBaseIndex(int newIndex) {
        if (mNativeObject == 0L) {
            return;
        }
        if (newIndex >= mFrameCount) {
            return;
        }
        setBaseIndex(mNativeObject, newIndex);
    }

    /**
     * Not synchronized; finalizeEngine clears the callback, so it has to be set again after each
     * finalize.
     */
    public void setInputCallback(CinemagraphEngine.InputCallback callback) {
        mInputCallback = callback;
    }

    /**
     * 4:2:0 YUV holds a full luma plane plus chroma at a quarter of the pixels each for two
     * channels, giving 1.5 bytes per pixel: 1920 × 1080 gives 3,110,400.
     */
    static int getYUV420BufferSize(int width, int height) {
        return width * height * 3 / 2;
    }

    /**
     * Builds the encoder and its frame listener, configures an H.264 MediaCodec and an MP4
     * MediaMuxer, and starts the codec; frames are then pulled through the listener and the end
     * reported to callback. Returns false when no codec matches or setup throws IOException or
     * CodecException.
     */
    private boolean createVideo(
            ParcelFileDescriptor pfd, int width, int height,
            boolean loop, CinemagraphEngine.CinemagraphVideoCallback callback) {
        // Falls back to mFrameCount when the native count is INVALID_IMAGE_COUNT or zero.
        int totalFrames = getImageCount();
        if (totalFrames <= 0) {
            totalFrames = mFrameCount;
        }
        final int frameRate;
        // Clips of at least one second keep the capture pace, e.g. 30 frames × 100 ms = 3,000 ms
        // gives 10 fps. Shorter clips use the frame count as the rate, e.g. 30 × 20 ms = 600 ms
        // gives 30 fps.
        if (totalFrames * mInterval >= ONE_SECOND_IN_MILLIS) {
            frameRate = ONE_SECOND_IN_MILLIS / mInterval;
        } else {
            frameRate = totalFrames;
        }

        // The orientation hint is device orientation plus 90, wrapped below 360; the bitrate is
        // width × height × 3, e.g. 1920 × 1080 gives 6,220,800.
        CinemagraphVideoEncoder videoEncoder = new CinemagraphVideoEncoder(
                width,
                height,
                (mOrientation + DEGREE_90) % DEGREE_360,
                width * height * BITRATE_QUALITY_FACTOR,
                frameRate,
                pfd
        );

        // The output width and height are passed as stride and slice height, which fix the YUV
        // frame size the listener reports.
        CinemagraphFrameListener frameListener = new CinemagraphFrameListener(
                this,
                width,
                height,
                totalFrames,
                loop,
                callback
        );

        videoEncoder.mFrameIndex = 0;
        videoEncoder.mListener = frameListener;
        Looper looper = Looper.myLooper();
        // Encoder events are posted to the calling thread's looper, or to the main looper when the
        // caller has none.
        videoEncoder.mEventHandler = new Handler(looper == null ? Looper.getMainLooper() : looper);

        // On MTK hardware from API 31 the encoder size is aligned to 16x8
        boolean alignSize = Util.isAtLeastBuildVersion(31) && Util.isHardwareMtk();
        int encoderWidth = videoEncoder.mWidth;
        int encoderHeight = videoEncoder.mHeight;
        int alignedWidth;
        int alignedHeight;
        if (alignSize) {
            // Rounds up to multiples of 16 and 8, e.g. 1080 × 1920 becomes 1088 × 1920;
            // undoMediaFormatSizeHack later receives both sizes once the format is configured.
            alignedWidth = (encoderWidth + 15) & ~0xf;
            alignedHeight = (encoderHeight + 7) & ~7;
        } else {
            alignedWidth = encoderWidth;
            alignedHeight = encoderHeight;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", alignedWidth, alignedHeight);
            MediaCodecInfo codecInfo = CinemagraphVideoEncoder.getCodec(format);
            if (codecInfo == null) {
                Log.e("CinemagraphVideoEncoder",
                        "no codec found video/avc and " + alignedWidth + "X" + alignedHeight);
                return false;
            }
            videoEncoder.configureMediaFormat(format, codecInfo);
            if (alignSize) {
                CinemagraphVideoEncoder.undoMediaFormatSizeHack(format, encoderWidth, encoderHeight,
                        alignedWidth, alignedHeight);
            }
            videoEncoder.mMuxer = new MediaMuxer(videoEncoder.mOutputFileDescriptor.getFileDescriptor(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Taken from the codec's input format, defaulting to the unaligned size when a key is
            // absent.
            videoEncoder.mInputStride = mediaCodec.getInputFormat().getInteger("stride", encoderWidth);
            videoEncoder.mInputSliceHeight =
                    mediaCodec.getInputFormat().getInteger("slice-height", encoderHeight);
            MediaCodecHelper encoderHelper = new MediaCodecHelper(mediaCodec, videoEncoder.mCodecCallback);
            videoEncoder.mEncoder = encoderHelper;
            encoderHelper.start();
            videoEncoder.mTrackIndex = -1;
            videoEncoder.mMuxerStarted = false;
            videoEncoder.mMuxer.setOrientationHint(videoEncoder.mOrientation);
            // Location is written only when geotagging is available, with coordinates narrowed to
            // float.
            if (SettingsHelper.isGeoAvailable()) {
                Location location = (Location) SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
                videoEncoder.mMuxer.setLocation((float) location.getLatitude(),
                        (float) location.getLongitude());
            }
            return true;
        } catch (IOException | MediaCodec.CodecException e) {
            Log.e("CinemagraphVideoEncoder", "Unable to initialize video encoder", e);
            return false;
        }
    }

    /**
     * Builds "<dump dir>/<base name>/<base name>" as a prefix for debug files, creating the
     * per-capture folder if needed, and returns null if that fails. Requires the save name set by
     * the first addImage.
     */
    final String getDebugPrefix() {
        synchronized (CinemagraphEngine.this) {
            String baseFileName = mSaveName.getNameNoExtension();
            File debugDir = StorageUtils.getDumpDirectoryForFeature("Cinemagraph");
            debugDir = StorageUtils.ensureDirectoryOrNull(debugDir, baseFileName);
            if (debugDir != null) {
                return new File(debugDir, baseFileName).getAbsolutePath();
            }

            return null;
        }
    }

    /**
     * Not synchronized; it only reads fields fixed during capture and never touches the native
     * handle.
     */
    private void onFinalCinemagraphReady(
            File file, int[] outputSize, ProcessingCallback callback, boolean success) {
        if (success) {
            SaveImageService.RunnableSaver saver = new SaveImageService.RunnableSaver(
                    outputSize[0], outputSize[1], mRotateAngle, mStartTime,
                    callback, mSaveName, file, true);
            SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(saver);
        } else {
            StorageUtils.deleteTemporaryFile(file);
            callback.onProcessingFailed();
        }
    }

    /**
     * Walks every output pixel at row i, column j of an NV21 frame (luma plane, then interleaved
     * chroma pairs at half resolution) and copies from source row nj, column ni. Output keeps the
     * input's width and height, so for 90 and 270 the coordinates are rescaled: with width 4,
     * height 2, output (1,3) reads row 2·3/4 = 1, column 4·1/2 = 2.
     */
    private void rotateNV21(byte[] input, byte[] output, int width,
            int height, int rotation) {
        boolean swap = (rotation == 90 || rotation == 270);
        // mirror holds for every lens not facing front, and only then does flip reverse rows for
        // 90 and 180; flop reverses columns for 180 and 270 regardless.
        boolean mirror = ((int)SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT);
        boolean flip = (rotation == 90 || rotation == 180) && mirror;
        boolean flop = (rotation == 270 || rotation == 180);
        for (int j = 0; j < width; j++) {
            for (int i = 0; i < height; i++) {
                int yIndex;
                int uIndex;
                int ui;
                int uj;
                int ni;
                int nj;
                if (swap) {
                    ni = width * i / height;
                    nj = height * j / width;
                } else {
                    ni = j;
                    nj = i;
                }

                if (flip) {
                    nj = height - nj - 1;
                }

                if (flop) {
                    ni = width - ni - 1;
                }

                yIndex = width * i + j;
                // Each output pixel rewrites both chroma bytes of its 2×2 block, so the last write
                // wins; with width 4, height 2, row 1, column 3 lands at 8 + (2·0 + 1)·2 = 10.
                uIndex = width * height + (width / 2 * (i / 2) + j / 2) * 2;

                ui = width * height + (width / 2 * (nj / 2) + ni / 2) * 2;
                uj = ui + 1;

                output[yIndex] = input[width * nj + ni];
                output[uIndex] = input[ui];
                output[uIndex + 1] = input[uj];
            }
        }
    }

    /**
     * Writes the debug mask as a raw file and as a PNG, mapping zero pixels to black and all
     * others to white; skips when there is no debug folder or no unrecycled mask, and drops the
     * reference at the end.
     */
    private void saveMask() {
        String outFile = getDebugPrefix();
        if (outFile == null) {
            Log.e(TAG, "Unable to save mask, debug prefix is null");
            return;
        }

        if (mMask == null || mMask.isRecycled()) {
            return;
        }

        File outRaw = new File(outFile + "_mask.argb8888");
        Bitmap bitmap = Bitmap.createBitmap(mMask.getWidth(), mMask.getHeight(),
                                            Bitmap.Config.ARGB_8888);

        try (FileOutputStream outputStream = new FileOutputStream(outRaw)) {
            for (int y = 0; y < mMask.getHeight(); y++) {
                for (int x = 0; x < mMask.getWidth(); x++) {

                    //Set the mask
                    int color = mMask.getPixel(x, y) == 0 ?
                            Color.BLACK : Color.WHITE;
                    // write(int) keeps only the low byte, so each pixel becomes one byte: 0x00 for
                    // black, 0xFF for white.
                    outputStream.write(color);

                    //Set an opaque black and white bitmap visible in gallery for checking purpose
                    bitmap.setPixel(x, y, color);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write mask", e);
        }

        File outPng = new File(outFile + "_mask.png");

        try (FileOutputStream outputStream = new FileOutputStream(outPng)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write png mask", e);
        } finally {
            // The PNG copy is recycled whether or not compression succeeded.
            bitmap.recycle();
        }

        mMask = null;
    }

    /**
     * Every native method takes the handle from createNativeObject; where an int result is
     * checked, it is compared against MORPHO_OK.
     */
    private native void deleteNativeObject(long handle);

    private native long createNativeObject();

    private native int prepareRawImageBuffer(long handle, int width,
                                             int height, int maxCount);

    private native int initialize(long handle, int meSwitch, int width,
                                  int height, int maxCount, int margin,
                                  int alignBehavior, int divNum,
                                  int smallBlockExclusion, int maskJudgment);

    private native int setBaseData(long handle, byte[] data);

    private native int addImage(long handle, int index, byte[] data, int type);

    private native int addImages(long handle, int start, int end);

    private native int setBaseIndex(long handle, int index);

    private native int restart(long handle);

    private native int finalize(long handle);

    private native int freeRawImageBuffer(long handle);

    private native int getRawImageSize(long handle);

    private native int create(long handle, int interval, int transition,
                              int transitionFrameCount, int fd, int loopMode,
                              String debugPrefix);

    private native int getImageCount(long handle);

    private native int getOutputImageSize(long handle, int[] outIntArray);

    private native int getInputImage(long handle, int imageId,
                                     Bitmap bitmap, int isRaw);

    private native int getMask(long handle, byte[] mask);

    private native int setMaskBitmap(long handle, Bitmap maskBmp);

    private native int saveRawImages(long handle, String filePath);

    private native int createOneShot(long handle, Bitmap bitmap, int interval,
                                     int transition);

    private native int createOneShotYUV(long handle, ByteBuffer buffer,
                                        int index, int type, String debugPrefix);

    private native int setOutputRotation(long handle, int angle);

/**
 * Registered through setInputCallback and cleared by finalizeEngine; addImage calls it while
 * holding the engine lock.
 */
public interface InputCallback {
    /**
     * Called once per capture, on the frame that fills the buffer. The cinemagraph component
     * dispatches Trigger.Event.LAST_FRAME_ADDED from it.
     */
    void onLastFrameAdded();
}

/**
 * Implemented by FinalCinemagraphVideoCallback; CinemagraphFrameListener forwards the encoder's
 * finish to it.
 */
public interface CinemagraphVideoCallback {
    // Called once the encoder has ended; success is false when the stream did not end cleanly.
    void onVideoFinished(boolean success);
}
}

/*
 * Keeps a rolling encoded video of the camera preview so that, when a photo is taken, a clip
 * around it can be muxed and joined to the JPEG. processFrame puts frames into a one-slot queue
 * that the codec callback drains; encoded chunks collect in mVideoBuffer and mKeyFrameBuffers and
 * are pruned to a time window. Camera state changes register the setting listener and start or
 * stop a one-thread executor, which runs setup, teardown, clip jobs and muxers. mSavedMap pairs
 * the JPEG and the clip result under "<jobId>_JPEG", "<jobId>_VIDEO" and
 * "<jobId>_VIDEO_START_TIMESTAMP", and addMotionVideoImageData merges them once both halves are
 * there.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.CamcorderProfile;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.BaseBundle;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.analytics.MotionPhotoDataManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraThreadFactory;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.CodecUtil;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.mediacodec.MotionPhotosJpegDivert;
import com.motorola.camera.mediacodec.MuxerRunnable;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.utility.Flags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Component for motion photos recording (active photos) feature
 */
public final class MotionPhotosComponent extends iGlComponent implements MuxerRunnable.VideoSaveListener,
        MotionPhotosJpegDivert {

    private static final String TAG = "MotionPhotosComponent";

    // Input frame queue used for codec
    public final LinkedBlockingQueue<Pair<Image, Boolean>> mImageInputQueue
            = new LinkedBlockingQueue<>(1);

    // Muxer runnable of each job id
    public final Map<Integer, MuxerRunnable> mMuxerMap =
            Collections.synchronizedMap(new HashMap<>());

    // Saving queue
    public final Map<String, Object> mSavedMap =
            Collections.synchronizedMap(new HashMap<String, Object>());
    public final Map<String, Object> mVideoListeners =
            Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Ids of clip jobs started by MotionPhotosJobRunnable; an id leaves on merge, and setup and
     * teardown clear the set.
     */
    public final Set<Integer> mMotionPhotosJobs =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Thread used for encoder
    public final Object mExecutorLock = new Object();
    /**
     * Guarded by mExecutorLock; null once stopEngine has taken it, so later runOnExecutor calls
     * are dropped.
     */
    public ExecutorService mExecutor;
    /**
     * Set on entering mode loading and cleared on mode change, app closing and unloadTextures.
     */
    public volatile boolean mIsEnterSetupState = false;
    /**
     * Setting value captured when the listener is registered.
     */
    public Integer mPreviousSettingValue = null;
    /**
     * One shared instance, so entering zoom or single shot can cancel the pending delayed clear
     * with removeCallbacks.
     */
    public final MotionPhotosTask mStopCheckingTSRunnable =
            new MotionPhotosTask(this, MotionPhotosTask.TASK_STOP_CHECKING_TS_OFF);

    /**
     * Kind 0 routes MCF best-shot triggers to this component.
     */
    public final MotionPhotosMcfAdapter mMcfStateAdapter = new MotionPhotosMcfAdapter(this, 0);
    public final SettingChangeListener<Integer> mSettingListener =
            new SettingChangeDispatcher(this, 25);

    // Encoding state, released in teardownMotionPhotos()
    public MediaCodecHelper mVideoEncoder;
    public final MotionPhotosCodecCallback mCodecCallback = new MotionPhotosCodecCallback(this);
    public final Object mEncoderLock = new Object();
    /**
     * Encoder input layout read in createEncoder; handleInput repacks frames whose size differs.
     */
    public int mInputStride = 0;
    public int mInputSliceHeight = 0;
    /**
     * Upper bound of the AE frame rate range; it sets the encoder rate and the sync frame
     * interval, and mFrameCount restarts at zero for each new encoder.
     */
    public int mFrameRate;
    public int mFrameCount;
    /**
     * Written on the codec callback thread and read by job runnables, hence volatile.
     */
    public volatile MediaFormat mVideoFormat;
    /**
     * Closed on teardown so the next job waits for the new encoder's format.
     */
    public final ConditionVariable mOutputFormatAvailable = new ConditionVariable();
    /**
     * Copy-on-write so pruning and job snapshots can iterate while handleOutput appends.
     */
    public final CopyOnWriteArrayList<BufferChunk> mVideoBuffer = new CopyOnWriteArrayList<>();
    /**
     * Sorted by presentation time because chunks are appended in output order; accessed under
     * mBufferLock in handleOutput and job runnables.
     */
    public final ArrayList<BufferChunk> mKeyFrameBuffers = new ArrayList<>();
    public final Object mBufferLock = new Object();
    /**
     * Timestamp of the last frame accepted into the queue; compared only while CHECKING_TIMESTAMP
     * is set.
     */
    public long mImageTimeStamp;

    public enum Flag {
        // Used to indicate that MotionPhotos logic setup in startup event
        LOADED,

        // Used to indicate that we are sending input buffers to the encoder in codec event
        PROCESS_FRAME,

        // Set while zooming or taking a single shot to drop frames with an older timestamp
        CHECKING_TIMESTAMP
    }

    public final Flags mFlags = new Flags(Flag.class);

    /**
     * Constructor.
     *
     * @param renderer        Renderer.
     * @param textureManager Textures registry.
     */
    public MotionPhotosComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public final void onRotate(int orientation) {
        // Used as the frame rotation for the encoder input and the muxer unless desktop mode is
        // on.
        mOrientation = orientation;
    }

    /**
     * The window is the duration setting divided by 1.5 and scaled by 1000: a setting of 3000
     * gives 2,000,000, compared with presentation times in microseconds. Chunks are dropped from
     * the oldest end while older than the window, stopping at the key frame nearest the window
     * start, so the buffer still opens on a decodable frame; e.g. key frames at 0 and 1,000,000
     * with mostRecent 3,100,000 keep everything from 1,000,000. With no key frame nothing is
     * pruned. The iterator walks a snapshot, so removing inside the loop is allowed.
     */
    final void pruneEncodeBuffers(long mostRecentTimeUs) {
        Long duration = (Long) SettingsManager.get(
                SettingsManager.MOTION_PHOTOS_DURATIONS).mValue;
        // Prune extra frames that are older than max set duration
        long videoTaimousUs = Math.round(duration.longValue() / 1.5F) * 1000L;

        BufferChunk nearest = findNearestKeyFrame(mostRecentTimeUs - videoTaimousUs);
        Iterator<BufferChunk> iterator = mVideoBuffer.iterator();
        while (iterator.hasNext()) {
            BufferChunk chunk = iterator.next();
            if (nearest != null && chunk != nearest &&
                    (mostRecentTimeUs - chunk.bufInfo.presentationTimeUs) > videoTaimousUs) {
                mVideoBuffer.remove(chunk);
                if ((chunk.bufInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    mKeyFrameBuffers.remove(chunk);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Finds the key frame whose timestamp is closest to the given one.
     */
    public final BufferChunk findNearestKeyFrame(long presentationTimeUs) {
        // Without key frames callers get null, which stops pruning and leaves a job's clip empty.
        if (mKeyFrameBuffers.size() == 0) {
            Log.w(TAG, "No keyframe exists");
            return null;
        }
        BufferChunk target = new BufferChunk();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = presentationTimeUs;
        target.bufInfo = info;
        // The probe chunk carries only a presentation time, so the search compares key frames by
        // that value.
        int index = Arrays.binarySearch(mKeyFrameBuffers.toArray(), target);
        if (index >= 0) {
            return mKeyFrameBuffers.get(index);
        }
        // Example: key frames at 0, 1,000,000 and 2,000,000 with a probe of 1,400,000 give
        // insertion point 2; the later frame is 600,000 away and the earlier 400,000, so 1,000,000
        // is returned. On a tie the later key frame wins.
        int insertionPoint = -index - 1;
        if (insertionPoint == 0) {
            return mKeyFrameBuffers.get(insertionPoint);
        }
        if (insertionPoint == mKeyFrameBuffers.size()) {
            return mKeyFrameBuffers.get(insertionPoint - 1);
        }
        long afterDiff = mKeyFrameBuffers.get(insertionPoint).bufInfo.presentationTimeUs
                - presentationTimeUs;
        long beforeDiff = presentationTimeUs
                - mKeyFrameBuffers.get(insertionPoint - 1).bufInfo.presentationTimeUs;
        if (afterDiff > beforeDiff) {
            return mKeyFrameBuffers.get(insertionPoint - 1);
        }
        return mKeyFrameBuffers.get(insertionPoint);
    }

    @Override
    public final void onSurfaceChanged(PreviewSize oldSize, PreviewSize newSize) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getTag() {
        return "MotionPhotosComponent";
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // Every state that stateChanged acts on must be listed here, or its events never arrive.
        Set<StateKey> statesToListen = new ArraySet<>();
        statesToListen.addAll(Arrays.asList(CameraModeSwitch.MODE_CHANGE_KEY));
        statesToListen.addAll(Arrays.asList(CameraModeSwitch.MODE_WAIT_LOADING_KEY));
        statesToListen.addAll(Arrays.asList(PhotoStates.PHOTO_IDLE_KEY));
        statesToListen.addAll(Arrays.asList(SingleShotStates.SINGLE_SHOT_KEY));
        statesToListen.addAll(Arrays.asList(Zoom.ZOOM_KEY));
        statesToListen.addAll(Arrays.asList(Zoom.ZOOM_EXIT_KEY));
        statesToListen.addAll(StateHelper.STATE_KEYS_MODE_INIT);
        statesToListen.addAll(StateHelper.STATE_KEYS_APP_CLOSING);

        return statesToListen;
    }

    @Override
    public final boolean onPreDraw(float[] matrix, float[] stMatrix, float[] cameraMatrix) {
        return false;
    }

    @Override
    public final void onDraw(float[] matrix, float[] stMatrix, float[] cameraMatrix) {
        // No-op
    }

    /**
     * Registers or unregisters the motion photos setting listener
     */
    public final void setEnable(boolean en) {
        // Clears every pending handler task, including a delayed start of frame processing and the
        // delayed end of timestamp checking.
        mHandler.removeCallbacksAndMessages(null);
        if (en) {
            SettingsManager.registerChangeListener(SettingsManager.MOTION_PHOTOS,
                    mSettingListener);
            mPreviousSettingValue = (Integer) SettingsManager.get(
                    SettingsManager.MOTION_PHOTOS).mValue;
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.MOTION_PHOTOS,
                    mSettingListener);
        }
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        // Once camera init leaves the mode switch, the MCF adapter is attached so best-shot
        // triggers reach this component.
        if (changeEvent.isExiting(CameraModeSwitch.MODE_KEY) &&
                CameraModeSwitch.getUseCase((FsmContext) changeEvent.mFsmContext) == UseCase.CAMERA_INIT) {
            ((McfStateMachine) ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(
                    FsmContext.SubStateMachineType.MCF)).
                    addStateListener(mMcfStateAdapter);
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            setEnable(false);
            ((McfStateMachine) ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(
                    FsmContext.SubStateMachineType.MCF)).
                    removeStateListener(mMcfStateAdapter);
            // Clearing the divert stops ImageCaptureManager from routing JPEGs here; the engine is
            // then stopped on this thread.
            ImageCaptureManager.LazyLoader.INSTANCE.mMotionPhotosDivert = null;
            mIsEnterSetupState = false;
            stopEngine();
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            setEnable(false);
            // Stopping the engine is posted to the handler rather than run inline.
            mHandler.post(new MotionPhotosTask(this, MotionPhotosTask.TASK_ON_MODE_CHANGED));
            mIsEnterSetupState = false;
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Frames are only processed once PHOTO_IDLE_KEY is entered
            mIsEnterSetupState = true;
            // The engine starts early, while the mode loads, but frames only flow once
            // PROCESS_FRAME is set.
            setEnable(true);
            if (SettingsHelper.isMotionPhotoEnabled(((SurfaceTextureRenderer)mRenderer).isCliDisplay())) {
                startEngine();
            }
        } else if (changeEvent.isEntering(PhotoStates.PHOTO_IDLE_KEY)) {
            if (!SettingsHelper.isMotionPhotoEnabled(((SurfaceTextureRenderer)mRenderer).isCliDisplay())) {
                mFlags.remove(Flag.PROCESS_FRAME);
                return;
            }

            // At camera init under expected memory pressure or a high trim level, frame processing
            // starts 2 seconds later through the handler; otherwise it starts now.
            if (CameraModeSwitch.getUseCase((FsmContext) changeEvent.mFsmContext) == UseCase.CAMERA_INIT &&
                    (CameraApp.sInstance.mIsMemPressureExpected
                            || CameraApp.sInstance.mTrimMemoryLevel >= 10)) {
                mHandler.postDelayed(new MotionPhotosTask(this,
                        MotionPhotosTask.TASK_TRY_TO_RECORD_LIVE_PHOTOS), 2000L);
            } else {
                mFlags.add(Flag.PROCESS_FRAME);
            }
        }  else if (changeEvent.isEntering(Zoom.ZOOM_KEY) ||
                changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
            // A pending clear is cancelled first so it cannot switch timestamp checking off during
            // the new zoom or shot.
            mHandler.removeCallbacks(mStopCheckingTSRunnable);
            mHandler.post(new MotionPhotosTask(this, MotionPhotosTask.TASK_STOP_CHECKING_TS_ON));
        } else if (changeEvent.isExiting(Zoom.ZOOM_EXIT_KEY) ||
                changeEvent.isExiting(SingleShotStates.SINGLE_SHOT_KEY)) {
            // Checking stays on for 2 seconds after leaving zoom or single shot.
            mHandler.postDelayed(mStopCheckingTSRunnable, 2000L);
        }
    }

    @Override
    public final void unloadTextures() {
        mIsEnterSetupState = false;
    }

    /*
     * Start encoder
     */
    public final synchronized void setupMotionPhotos() {
        // The encoder is created only once; if that fails, LOADED stays unset, so frames stay
        // dropped and a later teardown does nothing.
        synchronized (mEncoderLock) {
            if (mVideoEncoder == null) {
                try {
                    MediaCodec codec = createEncoder();
                    mVideoEncoder = new MediaCodecHelper(codec, mCodecCallback, false);
                    mVideoEncoder.start();
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to create encoder: " + ex.getMessage());
                    mVideoEncoder = null;
                    return;
                }
            }
        }
        // Setup divert route
        ImageCaptureManager.LazyLoader.INSTANCE.mMotionPhotosDivert = this;
        // PROCESS_FRAME may already have been set by entering photo idle before this ran on the
        // executor, so it survives the reset; CHECKING_TIMESTAMP does not.
        boolean enablePreProcess = mFlags.contains(Flag.PROCESS_FRAME);
        mFlags.clear();
        mFlags.add(Flag.LOADED);
        if (enablePreProcess) {
            mFlags.add(Flag.PROCESS_FRAME);
        }
        synchronized (mSavedMap) {
            // Check for leftover images
            Iterator<Object> iterator = mSavedMap.values().iterator();
            while (iterator.hasNext()) {
                Object saved = iterator.next();
                if (saved instanceof String) {
                    String videoDir = (String) saved;
                    if (!TextUtils.isEmpty(videoDir)) {
                        StorageUtils.deleteTemporaryFile(new File(videoDir));
                    }
                }
                Log.w(TAG, "Left over save map item: " + saved);
                iterator.remove();
            }
            mMotionPhotosJobs.clear();
        }
    }

    /**
     * Closes any frame still queued (if owned) and then puts the end marker. Both callers hold
     * mEncoderLock, which processFrame also takes, so no frame can be offered between the clear
     * and the put and the put finds the slot free.
     */
    public final void finishEncoding() {
        // Drain pending frames and queue the EOS marker
        while (true) {
            try {
                Pair<Image, Boolean> input = mImageInputQueue.poll();
                if (input != null) {
                    if (input.second) {
                        if (input.first != null) {
                            input.first.close();
                        }
                    }
                } else {
                    mImageInputQueue.clear();
                    mImageInputQueue.put(new Pair<>(null, false));
                    break;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Unable to queue EOS signal for encoder: " + e.getMessage());
                break;
            }
        }
    }

    /*
     * Stop encoder if necessary
     */
    public final void stopEngine() {
        // The end marker goes first so a codec input call waiting in take() is released.
        synchronized (mEncoderLock) {
            if (mVideoEncoder != null) {
                finishEncoding();
            }
        }

        // Stop all muxer threads to release the encoder if a capture ongoing.
        synchronized (this){
            synchronized (mMuxerMap) {
                for (MuxerRunnable muxer : mMuxerMap.values()) {
                    if (muxer != null) {
                        muxer.requestStop();
                    }
                }
            }
        }

        // Tear down on the executor before it shuts down
        runOnExecutor(new MotionPhotosTask(this, MotionPhotosTask.TASK_HALT_ENGINE));

        ExecutorService localExecutor;
        synchronized (mExecutorLock) {
            if (mExecutor == null) {
                return;
            }
            // The executor is detached under the lock, so runOnExecutor drops tasks from here on
            // while the shutdown proceeds outside the lock.
            localExecutor = mExecutor;
            mExecutor = null;
        }

        localExecutor.shutdown();
        try {
            // Queued tasks get up to 4 seconds to finish before being interrupted.
            if (!localExecutor.awaitTermination(4, TimeUnit.SECONDS)) {
                Log.e(TAG, "Unable to gracefully shutdown executor");
                localExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            localExecutor.shutdownNow();
        }
    }

    // Release all resources
    public final synchronized void teardownMotionPhotos() {
        // Does nothing unless setup succeeded and no teardown has run since; clearing the flags
        // also makes processFrame drop frames.
        if (!mFlags.contains(Flag.LOADED)) {
            return;
        }
        mFlags.clear();

        synchronized (mEncoderLock) {
            if (mVideoEncoder != null) {
                // The end marker is queued before stopping the encoder so its input call is not
                // left blocked on the queue.
                finishEncoding();
                mVideoEncoder.stop();
                mVideoEncoder = null;
                mImageInputQueue.clear();
            }
        }

        mVideoFormat = null;
        // Closed so a job started after the next setup waits for that encoder's format.
        mOutputFormatAvailable.close();
        mVideoBuffer.clear();
        mKeyFrameBuffers.clear();
        if (!mMuxerMap.isEmpty()) {
            Log.w(TAG, "Muxer map jobs remaining: " + mMuxerMap.size());
            mMuxerMap.clear();
        }
        synchronized (mSavedMap) {
            // Check for leftover images
            Iterator<Object> iterator = mSavedMap.values().iterator();
            while (iterator.hasNext()) {
                Object saved = iterator.next();
                if (saved instanceof CapturedImageMediaData) {
                    CapturedImageMediaData cimd = (CapturedImageMediaData) saved;
                    SaveImageService.saveImage(cimd);
                    iterator.remove();
                }
            }
            mMotionPhotosJobs.clear();
        }
    }

    public final MediaCodec createEncoder() throws IOException {
        PreviewSize previewSize = new PreviewSize((Size) SettingsManager.get(
                SettingsManager.PREVIEW_SIZE).mValue);
        Range<Integer> range = (Range<Integer>) SettingsManager.get(SettingsManager
                .AE_FPS_RANGE).mValue;
        // With an AE range of 15 to 30, the encoder is set to 30 frames per second.
        mFrameRate = range.getUpper();
        mFrameCount = 0;
        CamcorderProfile profile = ProfileSelector.selectProfile(
                previewSize.width, previewSize.height);
        int bitrate;
        if (profile != null) {
            bitrate = profile.videoBitRate;
        } else {
            // Without a camcorder profile the bitrate is the pixel count: 1920x1080 gives
            // 2,073,600.
            bitrate = previewSize.width * previewSize.height;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                previewSize.width, previewSize.height);
        MediaCodecInfo codecInfo = CodecUtil.selectCodec(
                MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT601_NTSC);
        // Key frames every second, besides the sync frames requested in handleOutput.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.
                BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        format.setInteger(MediaFormat.KEY_LEVEL,
                CodecUtil.getProfileLevel(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC));
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Stride and slice height are read after configure and fall back to the preview size when
        // the encoder does not report them.
        mInputStride = encoder.getInputFormat().getInteger(MediaFormat.KEY_STRIDE,
                previewSize.width);
        mInputSliceHeight = encoder.getInputFormat().getInteger(MediaFormat.KEY_SLICE_HEIGHT,
                previewSize.height);
        return encoder;
    }

    /*
     * Threading helper
     */
    public final void runOnExecutor(Runnable runnable) {
        // Tasks are submitted under the lock so they cannot race with stopEngine detaching the
        // executor; on a stopped executor the task is logged and dropped.
        synchronized (mExecutorLock) {
            if (mExecutor == null || mExecutor.isShutdown()) {
                Log.w(TAG, "trying to execute " + runnable + " with stopped executor");
                return;
            }
            mExecutor.submit(runnable);
        }
    }

    public final void generateMotionPhoto(int jobId) {
        // Saves only when addMotionVideoImageData finds both halves of the job.
        if (mSavedMap != null && !mSavedMap.isEmpty()) {
            CapturedImageMediaData cimd = addMotionVideoImageData(jobId);
            if (cimd != null) {
                SaveImageService.saveImage(cimd);
            }
        }
    }

    public final Boolean motionPhotosNotEnabledForZoomValue(int jobId) {
        // Returns true only when the setting holds 2 and the zoom ratio is above 800; a ratio of
        // 850 is skipped and logged as 85.
        int zoomValue = ((ZoomComponent) ((TextureManager) mTextureManager)
                .getComponent(DrawOrder.ZOOM_INDICATOR)).mCurrentRatio;
        // Skip motion photos above the zoom threshold when the setting value is 2
        if ((((Integer) SettingsManager.get(
                SettingsManager.MOTION_PHOTOS).mValue).intValue()
                == 2) &&
                (zoomValue > 800.0F)) {
            Log.d(TAG, String.format("Don't trigger active photo capture," +
                            "zoomValue is %s, jobId is %s",
                    zoomValue / 10, jobId));
            return true;
        }
        return false;
    }

    public final void processFrame(Image image, boolean ownsImage) {
        // Every path that drops a frame closes it when ownsImage is set; an accepted frame passes
        // that duty to handleInput.
        if (!mFlags.contains(Flag.PROCESS_FRAME)) {
            // Disabled
            if (ownsImage) {
                image.close();
            }
            return;
        }
        synchronized (mEncoderLock) {
            if (mVideoEncoder == null) {
                if (ownsImage) {
                    image.close();
                }
                return;
            }
            long imageTs = image.getTimestamp();
            // While checking is on, a frame older than the last accepted one is dropped.
            if (mFlags.contains(Flag.CHECKING_TIMESTAMP) &&
                    imageTs < mImageTimeStamp) {
                // Drop frames older than the last queued one
                Log.w(TAG, "Image timestamp is invalid, skipping frame");
                if (ownsImage) {
                    image.close();
                }
                return;
            }
            // offer never blocks: if the codec has not taken the previous frame yet, this one is
            // dropped.
            if (mImageInputQueue.offer(new Pair<>(image, ownsImage))) {
                mImageTimeStamp = imageTs;
            } else {
                Log.w(TAG, "Input queue already full, skipping frame");
                if (ownsImage) {
                    image.close();
                }
            }
        }
    }

    public final CapturedImageMediaData addMotionVideoImageData(int jobId) {
        CapturedImageMediaData cimd = null;
        synchronized (mSavedMap) {
            // The merge runs only once both keys are present; the clip key may hold null when no
            // clip exists.
            if (mSavedMap.containsKey(jobId + "_JPEG") &&
                    mSavedMap.containsKey(jobId + "_VIDEO")) {
                cimd = (CapturedImageMediaData) mSavedMap.remove(jobId + "_JPEG");
                String motionVideoDir = (String) mSavedMap.remove(jobId + "_VIDEO");
                Long startTs = (Long)mSavedMap.remove(jobId + "_VIDEO_START_TIMESTAMP");
                // A null JPEG value means nothing to save: the clip file and its analytics entry
                // are discarded.
                if (cimd == null) {
                    if (!TextUtils.isEmpty(motionVideoDir)) {
                        StorageUtils.deleteTemporaryFile(new File(motionVideoDir));
                    }
                    CameraApp.sInstance.getAnalytics().mMotionPhotoDataManager.migrations
                            .remove(Integer.valueOf(jobId));
                } else {
                    CaptureRecord r = cimd.mCaptureRecord;
                    if (motionVideoDir != null) {
                        // Offset of the photo in the clip: an MCF timestamp of 5,000,000,000
                        // becomes 5,000,000, and with a clip start of 3,500,000 the offset is
                        // 1,500,000. The start time is read only when a clip path exists, since
                        // the adapter's no-clip path stores none.
                        cimd.mMotionVideoPresentationOffsetUs =
                                (r.mSeqId.mMcfInstanceId.mTimeStamp / 1000L) - startTs;
                        cimd.setMotionVideoFile(new File(motionVideoDir));
                    }
                    MotionPhotoDataManager analyticsManager =
                            CameraApp.sInstance.getAnalytics().mMotionPhotoDataManager;
                    BaseBundle metaData = r.mMetaData;
                    // The clip length stored by onVideoSaveComplete is moved into the image
                    // metadata.
                    Object videoDuration = analyticsManager.migrations.remove(
                            Integer.valueOf(r.mSeqId.mMcfInstanceId.mJobId));
                    if (!Objects.isNull(videoDuration)) {
                        metaData.putBoolean("ANALYTICS_MOTION_SAVED", true);
                        metaData.putLong("ANALYTICS_MOTION_VIDDUR",
                                Long.parseLong(String.valueOf(videoDuration)));
                    }
                }
                mMotionPhotosJobs.remove(jobId);
            }
        }
        return cimd;
    }

    /**
     * Called by the muxer when the clip is written: its path (none after an error) and start
     * time wait in mSavedMap for the JPEG, its length for the analytics record; the merge runs
     * now if the JPEG is already in.
     */
    @Override
    public final void onVideoSaveComplete(String videoPath, int jobId, long startTimeUs, long duration,
            boolean hasError) {
        // On error the file is deleted and a null path stored, so the JPEG is later saved without
        // a clip.
        if (hasError && !TextUtils.isEmpty(videoPath)) {
            StorageUtils.deleteTemporaryFile(new File(videoPath));
        }
        synchronized (mSavedMap) {
            mSavedMap.put(jobId + "_VIDEO", hasError ? null : videoPath);
            mSavedMap.put(jobId + "_VIDEO_START_TIMESTAMP", startTimeUs);
        }
        // The clip length is kept only for successful clips.
        if (!hasError) {
            CameraApp.sInstance.getAnalytics().mMotionPhotoDataManager.migrations
                    .put(Integer.valueOf(jobId), Long.valueOf(duration));
        }
        generateMotionPhoto(jobId);
    }

    public final void addMotionVideoToMedia(CapturedImageMediaData cimd) {
        // The JPEG is stored under its MCF job id, and the merge is attempted now in case the clip
        // already finished.
        int jobId = cimd.mCaptureRecord.mSeqId.mMcfInstanceId.mJobId;
        mSavedMap.put(jobId + "_JPEG", cimd);
        addMotionVideoImageData(jobId);
    }

    /**
     * Creates the encoder thread if needed and sets up motion photos on it.
     */
    public final synchronized void startEngine() {
        // Creates the single worker thread lazily; setup then runs on it, ahead of anything
        // submitted later.
        synchronized (mExecutorLock) {
            if (mExecutor == null) {
                mExecutor = Executors.newFixedThreadPool(1, new CameraThreadFactory(7));
            }
        }
        runOnExecutor(new MotionPhotosTask(this, MotionPhotosTask.TASK_START_ENGINE));
    }
}

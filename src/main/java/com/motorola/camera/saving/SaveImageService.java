/*
 * Every save is queued and written on one service thread. enqueue adds an ImageContainer to
 * mSaveQueue and adds its size to mQueuedBytes under the queue's lock; addImage writes the
 * container and subtracts the size again, and canSave reads that total to decide whether more
 * captures fit. Captures still being processed live in mProcessingRecords and
 * mProcessingCaptureRecords. saveImageBeforeProcessing and addBgRecord add them; addImage,
 * removeImageProcessing and removeCameraData remove them. Lookups wait on a ConditionVariable that
 * opens once the first job on the service thread has read back earlier sessions' records. Results
 * go to the main thread as SaveImageTask statuses: 0 saved, 1 processing, 2 failed.
 */
package com.motorola.camera.saving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.background.provider.BgCaptureRecord;
import com.motorola.camera.background.provider.BgCaptureRecordRepository;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.cinemagraph.CinemagraphEngine;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.provider.photos.PhotosProvider;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.SharedMediaFile;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.MediaStoreFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The save pipeline: captured images and videos are queued here and written to storage on the
 * service thread, one at a time and in order. Captures that are still being processed are tracked
 * as processing records, so the gallery can show them before the final image is written.
 * Listeners hear of every result on the main thread.
 */
public final class SaveImageService {
    private static final String TAG = "SaveImageService";

    /**
     * Holds the one instance, created on first use.
     */
    public static final class LazyLoader {
        /**
         * The JVM initializes LazyLoader only when INSTANCE is first read, so the constructor and
         * its threads start once, lazily and without explicit locking.
         */
        public static final SaveImageService INSTANCE = new SaveImageService();
    }

    /**
     * A save listener that also wants the saved file: onSaveComplete(data, file) gets the saved
     * shared media file, or null when the save failed.
     */
    public interface SaveListener extends com.motorola.camera.saving.SaveListener {
        /**
         * file is null when this is reached through onSaveError.
         */
        void onSaveComplete(CameraData data, SharedMediaFile file);

        // The service calls the two-argument form for these listeners
        @Override
        default void onSaveComplete(CameraData data) {
        }

        /**
         * Routes failures into the two-argument form, so an implementer handles success and
         * failure in one method by testing file for null.
         */
        @Override
        default void onSaveError(CameraData data) {
            onSaveComplete(data, null);
        }
    }

    /**
     * One item of the save queue: the image data to write, or, for a capture that is still being
     * processed, only its capture record, which gets a pending MediaStore entry.
     */
    public static final class ImageContainer {
        public final CapturedImageMediaData mMediaData;
        /**
         * Set true only by saveImageBeforeProcessing and false only by saveImage.
         */
        public final boolean mIsOnlyCaptureRecord;

        public ImageContainer(CapturedImageMediaData mediaData, boolean isOnlyCaptureRecord) {
            mMediaData = mediaData;
            mIsOnlyCaptureRecord = isOnlyCaptureRecord;
        }
    }

    /**
     * A caller refused by canSave, waiting to hear that saving can go on: width is the size of one
     * image in bytes and height the number of images it asked for; bytes refers weakly to the
     * waiting listener.
     */
    public static final class MemoryAvailableListener {
        public final int width;
        public final int height;
        public final WeakReference<Object> bytes;

        /**
         * The stored names differ from the parameters: size goes to width, count to height, and
         * the listener to bytes.
         */
        public MemoryAvailableListener(int size, int count, Object listener) {
            width = size;
            height = count;
            bytes = new WeakReference<>(listener);
        }
    }

    /**
     * Saves a finished cinemagraph: copies the engine's temporary file into a new media file,
     * deletes the temporary file and reports the result to the engine's callback.
     */
    public static final class RunnableSaver implements Runnable {
        public final int mWidth;
        public final int mHeight;
        public final int mRotateAngle;
        public final long mStartTime;
        public final CinemagraphEngine.ProcessingCallback mCallback;
        public final FileName mSaveName;
        public final File mFile;
        public final boolean mIsFinal;

        public RunnableSaver(int width, int height, int rotateAngle, long startTime,
                CinemagraphEngine.ProcessingCallback callback, FileName saveName, File file,
                boolean isFinal) {
            mWidth = width;
            mHeight = height;
            mRotateAngle = rotateAngle;
            mStartTime = startTime;
            mCallback = callback;
            mSaveName = saveName;
            mFile = file;
            mIsFinal = isFinal;
        }

        @Override
        public final void run() {
            // This first media file only carries the fallback path built from the save name;
            // createMediaFileWithFallback returns the file that is actually written.
            MediaFile mediaFile = MediaFile.fromMediaFilePath(
                    StorageUtils.getCameraMediaFilePathWithFallback(mSaveName.getName()));
            boolean saved;
            try {
                mediaFile = StorageUtils.createMediaFileWithFallback(mediaFile);
                saved = StorageUtils.copyTemporaryFileToMediaFile(mFile, mediaFile);
            } catch (Exception e) {
                // The storage calls may rethrow an IOException they do not declare
                Log.e(TAG, "Cinemagraph save failed", e);
                saved = false;
            } finally {
                // The temporary file is deleted whether the copy succeeded, returned false or
                // threw.
                StorageUtils.deleteTemporaryFile(mFile);
            }
            if (!saved) {
                mCallback.onProcessingFailed();
                return;
            }
            // A rotation of 90 or 270 degrees swaps the stored width and height.
            boolean swap = mRotateAngle % 180 != 0;
            // Rotation 270 gives 270 % 180 = 90, so a 1920x1080 clip is stored as 1080x1920; 0 and
            // 180 keep the order. A cinemagraph has no sequence, so seqId is null and captureMode
            // is -1.
            CameraData cameraData = buildCameraData(mediaFile, mSaveName.getName(), mStartTime,
                    swap ? mHeight : mWidth, swap ? mWidth : mHeight, mRotateAngle, 0, null, -1);
            // Posted to the service thread, so it runs after any writes already queued there.
            LazyLoader.INSTANCE.mServiceHandler.post(new McfTask(mediaFile, 18));
            CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 0, mediaFile));
            Bundle extras = new Bundle();
            extras.putBoolean("CINEMAGRAPH_FINAL", mIsFinal);
            // The engine callback runs on this thread right after the main-thread report is
            // posted, so it may fire before listeners hear of the save.
            mCallback.onProcessingComplete(cameraData, extras);
        }
    }

    /**
     * Saves a frame grabbed from the preview as a JPEG photo: the bitmap is turned by the given
     * degrees, compressed (in Display P3 when the mode captures in P3), queued for saving with the
     * capture's media data, and the state machine is told the capture is complete. Runs on the
     * service thread.
     */
    public static final class BitmapSaver implements Runnable {
        public final Bitmap mBitmap;
        public final int mRotation;
        public final ImageCaptureRecord mRecord;
        public final CapturedImageMediaData mMediaData;
        public final boolean mIsP3ColorSpace;
        public final FsmContext mFsmContext;

        public BitmapSaver(Bitmap bitmap, int rotation, ImageCaptureRecord record,
                CapturedImageMediaData mediaData, boolean isP3ColorSpace, FsmContext fsmContext) {
            mBitmap = bitmap;
            mRotation = rotation;
            mRecord = record;
            mMediaData = mediaData;
            mIsP3ColorSpace = isP3ColorSpace;
            mFsmContext = fsmContext;
        }

        @Override
        public final void run() {
            Bitmap bitmap = mBitmap;
            // Rotating makes a new bitmap, so the input is recycled at once; when no rotation is
            // needed the input itself goes on to compression.
            if (mRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(mRotation);
                bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                        matrix, true);
                mBitmap.recycle();
            }
            if (mIsP3ColorSpace) {
                // Drawing the bitmap into a Display P3 bitmap converts its colors to that space,
                // so the JPEG is encoded in P3; hasAlpha carries over the source's alpha flag.
                Bitmap p3 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888, bitmap.hasAlpha(),
                        ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
                new Canvas(p3).drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
                bitmap = p3;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, SettingsHelper.getJpegQuality(), jpeg);
            // The pixels are freed right after compression; only the JPEG bytes are kept.
            bitmap.recycle();
            mMediaData.setByteBuffer(ByteBuffer.wrap(jpeg.toByteArray()));
            saveImage(mMediaData);
            // CAPTURE_COMPLETE is sent as soon as the image is queued, before the service thread
            // writes it.
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
        }
    }

    // Service thread: every write to storage runs here, in order
    public final Handler mServiceHandler;
    // Creates the pending MediaStore entries of captures that are still being processed
    public final Handler mProcessingHandler;
    public final ExecutorService mAutoEnhanceProcessingExecutor;
    // Guarded by itself, together with mQueuedBytes
    public final ArrayDeque<ImageContainer> mSaveQueue = new ArrayDeque<>();
    /**
     * Only one waiting caller is kept: canSave replaces it on each refusal with a listener and
     * clears it on each success with a listener.
     */
    public MemoryAvailableListener mMemoryAvailableListener;
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates to notify
     * them.
     */
    public final Set<com.motorola.camera.saving.SaveListener> mSaveListeners =
            new CopyOnWriteArraySet<>();
    // Captures still being processed, by sequence id (or job number for background jobs)
    public final Map<Integer, CameraData> mProcessingRecords =
            Collections.synchronizedMap(new HashMap<>());
    // Capture records of the processing captures, by sequence id
    public final Map<Integer, CaptureRecord> mProcessingCaptureRecords =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Never read or written in this class.
     */
    public final Map<Integer, CapturedImageMediaData> mForegroundProcessingMediaDataMap =
            Collections.synchronizedMap(new HashMap<>());
    // A timelapse video parked while the stabilization editor runs
    public CapturedVideoData mTempTimelapseVideo;
    // Taken while pending media entries are created or read
    public final Object mMediaLock = new Object();
    public BgCaptureRecordRepository mBgCaptureRecords;
    // Opened once the processing records of earlier sessions are read back
    private final ConditionVariable mProcessingRecordsBuilt = new ConditionVariable();
    /**
     * Sum of mDataSize of every container queued and not yet finished by addImage, including the
     * one being written; guarded by mSaveQueue.
     */
    private long mQueuedBytes;

    private SaveImageService() {
        // Each HandlerThread is started before its looper is taken, since getLooper gives no
        // looper for a thread that hasn't started.
        HandlerThread serviceThread = new HandlerThread(TAG);
        serviceThread.start();
        mServiceHandler = new Handler(serviceThread.getLooper());
        HandlerThread processingThread = new HandlerThread(TAG + "Processing");
        processingThread.start();
        mProcessingHandler = new Handler(processingThread.getLooper());
        // A single thread, so tasks submitted to this executor run one at a time in order.
        mAutoEnhanceProcessingExecutor = Executors.newSingleThreadExecutor();
        // Background jobs of earlier sessions are still processing: read their records back first
        mServiceHandler.post(new BgJobRunnable(17, this, mProcessingRecordsBuilt));
    }

    public static void addSaveListener(com.motorola.camera.saving.SaveListener listener) {
        LazyLoader.INSTANCE.mSaveListeners.add(listener);
    }

    public static void removeSaveListener(com.motorola.camera.saving.SaveListener listener) {
        LazyLoader.INSTANCE.mSaveListeners.remove(listener);
    }

    /**
     * Runs the work on the service thread, after everything queued before it.
     */
    public final void addSaveRunnable(Runnable runnable) {
        // A Handler runs posts in FIFO order, so this work starts only after every earlier write
        // and queue task has run.
        mServiceHandler.post(runnable);
    }

    /**
     * Queues captured image data to be written to its media file.
     */
    public static void saveImage(CapturedImageMediaData mediaData) {
        // false: the container carries real image bytes to write.
        LazyLoader.INSTANCE.enqueue(new ImageContainer(mediaData, false));
    }

    /**
     * Registers a capture that is processed before it can be saved: it is shown as processing and
     * gets a pending MediaStore entry at once, so the gallery has something to show.
     */
    public static void saveImageBeforeProcessing(ImageCaptureRecord record) {
        SaveImageService service = LazyLoader.INSTANCE;
        int seqId = record.mSeqId.mSeqId;
        // The name goes in the third constructor argument and the URI slot is null; the pending
        // MediaStore entry is created later on the processing path.
        CameraData cameraData = new CameraData(record.mUUID, null, record.mFileName.getName(), 0);
        cameraData.mBundle.putParcelable("SEQ_ID", record.mSeqId);
        cameraData.mBundle.putLong(record.mCaptureTime, "DATE_TAKEN");
        cameraData.mBundle.putInt(record.mCaptureMode, "CAPTURE_MODE");
        cameraData.mBundle.putInt(record.mOrientation, "ORIENTATION");
        cameraData.mBundle.putBoolean("PROCESSING_URI", true);
        // Both maps are filled before the container is queued, so a lookup by sequence id finds
        // the capture as processing from then on.
        service.mProcessingRecords.put(seqId, cameraData);
        service.mProcessingCaptureRecords.put(seqId, record);
        SavingFileKeepAlive.INSTANCE.addSavingJob(seqId);
        service.enqueue(new ImageContainer(new CapturedImageMediaData(record), true));
    }

    private void enqueue(ImageContainer container) {
        // The bytes are counted under the same lock as the add, so canSave never sees the
        // container without its size.
        synchronized (mSaveQueue) {
            mSaveQueue.add(container);
            // One McfTask is posted per container, keeping posts and queued items one to one.
            mQueuedBytes += container.mMediaData.mDataSize;
        }
        // The save task polls one item off the queue and writes or registers it
        mServiceHandler.post(new McfTask(this, 17));
    }

    /**
     * Whether storage has room for count more images of size bytes each, besides what is already
     * queued. If not, the listener is kept and told once the queue has drained far enough.
     */
    public static boolean canSave(int size, int count, Object listener) {
        SaveImageService service = LazyLoader.INSTANCE;
        long queuedBytes;
        synchronized (service.mSaveQueue) {
            // Only the byte total is read under the lock; the free-space query runs without
            // holding it.
            queuedBytes = service.mQueuedBytes;
        }
        // Until the free space is measured nothing is refused
        if (!MediaVolumesHolder.isFreeBytesUpdated) {
            // Nothing is refused here and the stored listener is left unchanged.
            return true;
        }
        long freeBytes = MediaVolumesHolder.getFreeBytes(StorageUtils.getCurrentMediaVolume());
        // The long cast stops int overflow: size 104857600 (100 MiB) times count 30 is 3145728000,
        // above Integer.MAX_VALUE. With 20 MiB queued, needed is about 3.02 GB.
        long needed = queuedBytes + (long) size * count;
        // The free space left after all queued and requested bytes are written is judged against
        // the single-shot threshold.
        boolean canSave = StorageUtils.isFreeBytesSufficient(ShotType.SINGLE, freeBytes - needed);
        // A null listener never changes the stored listener, whatever the result.
        if (!canSave && listener != null) {
            service.mMemoryAvailableListener = new MemoryAvailableListener(size, count, listener);
        } else if (canSave && listener != null) {
            service.mMemoryAvailableListener = null;
        }
        return canSave;
    }

    /**
     * Writes one queued image to its media file and reports the result. Runs on the service
     * thread.
     */
    public final void addImage(ImageContainer container) {
        CapturedImageMediaData mediaData = container.mMediaData;
        CaptureRecord record = mediaData.mCaptureRecord;
        int seqId = record.mSeqId.mSeqId;
        long start = SystemClock.elapsedRealtime();
        try {
            // The buffer is taken before the file is created; a null buffer means nothing is
            // written from here.
            ByteBuffer buffer = mediaData.getByteBuffer();
            FileDescriptor fd;
            synchronized (mMediaLock) {
                // Held while the descriptor is created so this never interleaves with creating or
                // reading pending entries.
                fd = StorageUtils.createFileDescriptorWithFallback(record);
            }
            MediaFile mediaFile = record.mMediaFile;
            // try-with-resources closes the stream on every path; finish runs while it is still
            // open.
            try (FileOutputStream out = new FileOutputStream(fd)) {
                // Without data of its own the image is already in the file: an engine wrote it there
                // (the panorama's does).
                if (buffer != null) {
                    byte[] data = new byte[buffer.remaining()];
                    // duplicate() copies from a separate position, so the shared buffer's position
                    // and limit stay as they were.
                    buffer.duplicate().get(data);
                    out.write(data);
                }
                mediaFile.finish();
            }
            // EXIF is processed only after the file is finished; without metadata, width and
            // height stay 0.
            mediaData.processExif();
            int width = 0;
            int height = 0;
            if (mediaData.mMetadata != null) {
                width = mediaData.mMetadata.getAttributeInt(0, "ImageWidth");
                height = mediaData.mMetadata.getAttributeInt(0, "ImageLength");
            }
            CameraData cameraData = buildCameraData(mediaFile, record.mFileName.getName(),
                    record.mCaptureTime, width, height, record.mOrientation, 0, record.mSeqId,
                    record.mCaptureMode);
            // The processing entries are dropped only after the file is finished and the EXIF
            // read, so the gallery sees the capture as processing until then.
            mProcessingRecords.remove(seqId);
            mProcessingCaptureRecords.remove(seqId);
            mServiceHandler.post(new McfTask(mediaFile, 18));
            CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 0, mediaFile));
        } catch (IOException | IllegalStateException e) {
            // Only IOException and IllegalStateException are handled; any other exception
            // propagates, though the finally block still releases the queued bytes.
            Log.e(TAG, "addImage: failed to save " + record.mFileName.getName(), e);
            StorageUtils.deleteSilently(record.mMediaFile);
            CameraData failed = mProcessingRecords.remove(seqId);
            mProcessingCaptureRecords.remove(seqId);
            // A capture with no processing entry gets minimal camera data holding its SEQ_ID, so
            // listeners can still match the failure to the shot.
            if (failed == null) {
                failed = new CameraData(record.mUUID, record.mFileName.getName(), new Bundle());
                failed.mBundle.putParcelable("SEQ_ID", record.mSeqId);
            }
            CameraApp.sInstance.postRunnable(new SaveImageTask(failed, 2));
        } finally {
            synchronized (mSaveQueue) {
                // Released on every path, so a failed write can't leave canSave counting bytes
                // that will never be written.
                mQueuedBytes -= mediaData.mDataSize;
            }
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().commitKpiRecord(CameraKpi.KPI.SAVE_IMAGE_FILE,
                        SystemClock.elapsedRealtime() - start);
            }
        }
    }

    /**
     * Camera data of a finished media file: its MediaStore URI and path when it is shared, else
     * its file URI.
     */
    static CameraData buildCameraData(MediaFile mediaFile, String name, long dateTaken, int width,
            int height, int orientation, int dataType, SequenceIdentifier seqId, int captureMode) {
        // A file URI by default; a MediaStore file swaps in its MediaStore URI, and a non-shared
        // file keeps the file URI with a null path.
        Uri uri = mediaFile.getFileUri();
        String path = null;
        SharedMediaFile sharedMediaFile = mediaFile.asSharedMediaFile();
        if (sharedMediaFile != null) {
            if (sharedMediaFile instanceof MediaStoreFile) {
                uri = ((MediaStoreFile) sharedMediaFile).getMediaStoreUri();
            }
            path = StorageUtils.getMediaFilePath(sharedMediaFile.getMediaFilePath(), name);
        }
        // Only a MediaStore uri ends in an id; any other (a caller's output uri) is stored as is
        CameraData cameraData = new CameraData(com.motorola.camera.settings.SettingsManager.getGlobalSessionUUID(),
                sharedMediaFile instanceof MediaStoreFile ? uri : null, name, path, dateTaken, System.currentTimeMillis(), width, height, orientation,
                dataType, seqId, captureMode);
        // Whichever URI was chosen, even a file URI, is also stored under "URI".
        cameraData.mBundle.putParcelable("URI", uri);
        return cameraData;
    }

    /**
     * Tells the listeners on the main thread: saved when finished, else still processing.
     */
    public static void notifySaveComplete(CameraData cameraData, boolean finished) {
        // Status 0 reports a saved item and status 1 one still processing.
        CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, finished ? 0 : 1));
    }

    /**
     * Finishes a recorded video's media file and reports it; a file that can't be finished is
     * deleted and reported as an error.
     */
    public static void finishVideoFile(CapturedVideoData videoData) {
        CaptureRecord record = videoData.mCaptureRecord;
        MediaFile mediaFile = record.mMediaFile;
        try {
            // Called on the caller's thread, not the service thread, unlike image writes.
            mediaFile.finish();
        } catch (Exception e) {
            // finish may rethrow an IOException it does not declare
            Log.e(TAG, "finishVideoFile: failed to finish " + record.mFileName.getName(), e);
            StorageUtils.deleteSilently(mediaFile);
            CameraData failed = new CameraData(record.mUUID, record.mFileName.getName(), new Bundle());
            failed.mBundle.putParcelable("SEQ_ID", record.mSeqId);
            CameraApp.sInstance.postRunnable(new SaveImageTask(failed, 2));
            return;
        }
        // A video without recorder data is reported as 0x0.
        Size size = videoData.mMediaRecorderData != null
                ? videoData.mMediaRecorderData.mVideoFrameSize : null;
        CameraData cameraData = buildCameraData(mediaFile, record.mFileName.getName(),
                record.mCaptureTime, size != null ? size.getWidth() : 0,
                size != null ? size.getHeight() : 0, record.mOrientation, 1, record.mSeqId,
                record.mCaptureMode);
        // Completes like addImage, but only after the file is finished; no queue bytes are
        // involved.
        LazyLoader.INSTANCE.mServiceHandler.post(new McfTask(mediaFile, 18));
        CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 0, mediaFile));
    }

    /**
     * Looks a processing capture up by sequence id; a null id returns null without waiting for
     * earlier sessions' records.
     */
    public static CameraData getProcessingCameraData(SequenceIdentifier seqId) {
        if (seqId == null) {
            return null;
        }
        SaveImageService service = LazyLoader.INSTANCE;
        service.waitForProcessingRecords();
        return service.mProcessingRecords.get(seqId.mSeqId);
    }

    /**
     * Looks a processing capture up by the MediaStore id of its pending entry.
     */
    public static CameraData getProcessingCameraData(long mediaStoreId) {
        SaveImageService service = LazyLoader.INSTANCE;
        service.waitForProcessingRecords();
        // Iterating a synchronized map needs the map's own lock; without it a concurrent put or
        // remove can throw ConcurrentModificationException.
        synchronized (service.mProcessingRecords) {
            for (CameraData cameraData : service.mProcessingRecords.values()) {
                // The URI is tested first because only entries with a URI have a MediaStore id to
                // compare.
                if (cameraData.getUri() != null && cameraData.getId() == mediaStoreId) {
                    return cameraData;
                }
            }
        }
        return null;
    }

    /**
     * Makes other threads wait until earlier sessions' processing records are loaded, so a lookup
     * doesn't miss them.
     */
    private void waitForProcessingRecords() {
        // The service thread reads the records itself, so it must not wait for them
        if (Looper.myLooper() != mServiceHandler.getLooper()) {
            // Once opened the condition stays open, so later calls return at once.
            mProcessingRecordsBuilt.block();
        }
    }

    public static CaptureRecord getPostViewCaptureRecord(SequenceIdentifier seqId) {
        // Unlike the camera-data lookups, this does not wait for earlier sessions' records;
        // background jobs restored from them have no capture record here.
        return seqId == null ? null : LazyLoader.INSTANCE.mProcessingCaptureRecords.get(seqId.mSeqId);
    }

    /**
     * The thumbnail kept for a processing capture, or null.
     */
    public static Bitmap getProcessingPostView(CameraData cameraData) {
        if (cameraData == null) {
            return null;
        }
        String thumbPath = cameraData.mBundle.getString("THUMB_PATH");
        // The file is decoded on every call; a missing or unreadable file gives null.
        return thumbPath == null ? null : BitmapFactory.decodeFile(thumbPath);
    }

    /**
     * Drops a capture that will not be processed. If a backup image was already written to its
     * pending entry, that entry is finished and kept as the saved image and true is returned;
     * otherwise the pending entry is deleted.
     */
    public static boolean removeImageProcessing(ImageCaptureRecord record) {
        if (record == null) {
            return false;
        }
        SaveImageService service = LazyLoader.INSTANCE;
        int seqId = record.mSeqId.mSeqId;
        // Both maps are cleared first, so a second call for the same record returns false without
        // touching storage.
        CameraData cameraData = service.mProcessingRecords.remove(seqId);
        service.mProcessingCaptureRecords.remove(seqId);
        if (cameraData == null) {
            return false;
        }
        MediaFile mediaFile = record.mMediaFile;
        Uri uri = cameraData.getUri();
        if (uri != null && mediaFile != null
                && SettingsHelper.getPendingMediaUris().contains(uri.toString())) {
            try {
                mediaFile.finish();
                // The URI leaves the pending set only after finish succeeds; if finish throws, the
                // entry is deleted below.
                SettingsHelper.updatePendingMediaUris(uri.toString(), false);
                CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 0, mediaFile));
                return true;
            } catch (Exception e) {
                // finish may rethrow an IOException it does not declare
                Log.e(TAG, "removeImageProcessing: backup could not be kept", e);
            }
        }
        // Deletion is posted to the service thread, so it runs after any write already queued for
        // this file.
        service.addSaveRunnable(() -> StorageUtils.deleteSilently(mediaFile));
        CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 2));
        return false;
    }

    /**
     * Drops a processing record that timed out, with its pending entry. Runs on the service
     * thread.
     */
    public final void removeCameraData(CameraData cameraData) {
        Integer key = null;
        // Matched by identity, not equals, under the map's lock, because iteration over a
        // synchronized map needs it.
        synchronized (mProcessingRecords) {
            for (Map.Entry<Integer, CameraData> entry : mProcessingRecords.entrySet()) {
                if (entry.getValue() == cameraData) {
                    key = entry.getKey();
                    break;
                }
            }
        }
        if (key == null) {
            return;
        }
        mProcessingRecords.remove(key);
        CaptureRecord record = mProcessingCaptureRecords.remove(key);
        // Only an unfinished pending file is deleted; a finished one is kept.
        if (record != null && record.mMediaFile != null && !record.mMediaFile.isFinished()) {
            StorageUtils.deleteSilently(record.mMediaFile);
        }
        // Observers of the processing URI are told, so a gallery view drops the entry.
        if (cameraData.getUri() != null) {
            CameraApp.sInstance.getContentResolver().notifyChange(
                    PhotosProvider.getProcessingUri(cameraData.getId()), null);
        }
        CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, 2));
    }

    /**
     * The background processing of a capture failed: its unprocessed image is saved in place of
     * the result, or, with no image data, the capture is dropped.
     */
    public static void notifyFailedBgShot(ImageCaptureRecord record, CapturedImageMediaData mediaData) {
        Log.w(TAG, "Background processing failed for " + record.mSeqId);
        CameraData cameraData = getProcessingCameraData(record.mSeqId);
        if (cameraData != null) {
            // Marked before either branch, so listeners of both the fallback save and the removal
            // see the error case.
            cameraData.mBundle.putInt(2, "ERROR_CASE");
        }
        // A fallback image can be saved only when the raw capture still has its bytes.
        if (mediaData != null && mediaData.getByteBuffer() != null) {
            // 64 marks the file name as a fall-back image
            record.mFileName.setAttribute(64);
            saveImage(mediaData);
        } else {
            // With no data, any backup already written to the pending entry is still kept as the
            // saved image.
            removeImageProcessing(record);
        }
    }

    /**
     * Stores a capture handed to the background service, so it is still shown as processing
     * after a restart.
     */
    public static void addBgRecord(CameraData cameraData) {
        SaveImageService service = LazyLoader.INSTANCE;
        TaskId taskId = cameraData.getTaskID();
        Uri uri = cameraData.getUri();
        // Without a task id or a URI the capture is neither tracked nor stored.
        if (taskId == null || uri == null) {
            return;
        }
        // The long job number is cast to int, keeping its low 32 bits, and shares the map's keys
        // with sequence ids.
        service.mProcessingRecords.put((int) taskId.getJobNum(), cameraData);
        ThumbnailInfo thumbnail = new ThumbnailInfo(cameraData);
        BgCaptureRecord bgCaptureRecord = new BgCaptureRecord(0L, uri.toString(),
                cameraData.getDateTaken(), 0L, taskId.getClientId(), taskId.getSourceId(),
                taskId.getTargetId(), taskId.getJobNum(), taskId.getTaskNum(), taskId.getPriority(),
                taskId.getUseFifo(), taskId.getComment(), 0, 0, thumbnail.thumbWidth,
                thumbnail.thumbHeight, thumbnail.thumbPath, cameraData.mBundle.getLong("GLOBAL_UUID"));
        // The record is stored by a job on the service thread, so it runs after any queued writes.
        service.mServiceHandler.post(new BgJobRunnable(18, service, bgCaptureRecord));
    }

    /**
     * The thumbnail fields of a processing capture's camera data.
     */
    private static final class ThumbnailInfo {
        final int thumbWidth;
        final int thumbHeight;
        final String thumbPath;

        ThumbnailInfo(CameraData cameraData) {
            thumbWidth = cameraData.mBundle.getInt("THUMB_WIDTH");
            thumbHeight = cameraData.mBundle.getInt("THUMB_HEIGHT");
            thumbPath = cameraData.mBundle.getString("THUMB_PATH");
        }
    }

    /**
     * Records how long the capture took from shot to saved data.
     */
    public static void commitKpiRecord(CapturedMediaData mediaData) {
        if (Util.KPI && mediaData != null && mediaData.mCaptureRecord != null) {
            // Elapsed time runs from the record's capture time to this wall-clock moment, in
            // milliseconds.
            long elapsed = System.currentTimeMillis() - mediaData.mCaptureRecord.mCaptureTime;
            CameraApp.sInstance.getCameraKpi().commitKpiRecord(CameraKpi.KPI.SAVE_IMAGE_DB, elapsed);
        }
    }
}

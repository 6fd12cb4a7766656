/*
 * Sends camera preview frames down one of two paths, chosen in initSurface: the inherited
 * SurfaceTexture path, or, when mProcessingEnable was set beforehand and an ImageReader is given,
 * a dedicated HandlerThread that receives the reader's frames and hands them to the subclass's
 * processPreview. State shared by that thread and the GL thread (mClosing, mEnabled,
 * mSkipNextFrame, mUpdateAvailable) is read and written under the texture's own monitor, which the
 * synchronized overrides also hold. mYuvPreview decides what onDraw draws. loadTexture,
 * unloadTexture and setAlpha always keep mYuvTex in step with the base texture. The static
 * setPreviewTexturePostScale fits any Texture to a view through a short-lived DefaultViewfinder.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.viewfinders.DefaultViewfinder;

/**
 * A camera preview texture whose frames can go through the app before they are shown. When
 * processing is enabled and the mode hands over an ImageReader, the camera writes YUV frames into
 * that reader instead of a SurfaceTexture: each frame is given to {@link #processPreview} on this
 * texture's handler thread and, when it is to be shown, uploaded into {@link #mYuvTex}, which
 * onDraw then draws in place of the external texture. Otherwise it behaves as a plain
 * {@link CameraPreviewTexture}.
 */
public abstract class CameraPreviewProcessingTexture extends CameraPreviewTexture {
    private static final String TAG = "CameraPreviewProcessingTexture";

    /** Set by the preview before initSurface: frames are to go through processPreview. */
    public boolean mProcessingEnable;
    /** The current mode streams the preview through MCF; read by processPreview. */
    public boolean mSurfaceMcfSupport;
    /** Live filters are supported on this stream (their thumbnails are made); read by processPreview. */
    public boolean mSurfaceFilterSupport;
    /** Frames arrive through an ImageReader and are drawn from mYuvTex. */
    public boolean mYuvPreview;
    /**
     * Set only by the processing branch of initSurface, and cleared by releaseSurface once its
     * listener is removed.
     */
    public ImageReader mImageReader;
    /**
     * Drawn instead of the base texture while mYuvPreview is set; loading, unloading and alpha are
     * forwarded to it whichever path is active.
     */
    public final YuvTexture mYuvTex;
    /** The next processed frame is dropped instead of shown. */
    public boolean mSkipNextFrame;
    /** The timestamp of the frame uploaded last, for the visible-timestamp pair. */
    public long mYuvTimestamp;

    public CameraPreviewProcessingTexture(iRenderer renderer, boolean isMaster,
            SurfaceManager.SurfaceType surfaceType, iTextureManager textureManager,
            iGlComponent parent) {
        super(renderer, isMaster, surfaceType, textureManager, parent);
        // All processing flags start false, so until initSurface takes the reader branch this
        // texture behaves as the base class.
        mYuvTex = new YuvTexture(renderer);
    }

    /**
     * A display-only copy: it shares the source's GL textures, including the YUV ones, so it
     * shows the frames the source uploads; it receives no frames itself.
     */
    public CameraPreviewProcessingTexture(CameraPreviewProcessingTexture source, iGlComponent parent) {
        super(source, parent);
        mYuvTex = new YuvTexture(source.mYuvTex);
        // Only the two flags that choose the draw path are copied; the reader and the MCF and
        // filter flags stay unset because the copy never receives frames.
        mProcessingEnable = source.mProcessingEnable;
        mYuvPreview = source.mYuvPreview;
    }

    /**
     * Works on one preview frame before it is shown.
     *
     * @param image the frame; closed by the caller afterwards
     * @param mono the stream comes from a mono sensor
     * @param timestamps the frame's timestamp, for the processing to report the frame it outputs
     * @param skipProcessing the frame will not be shown, so work done only for display may be left
     * @return whether the frame is to be shown
     */
    public abstract boolean processPreview(Image image, boolean mono, long[] timestamps,
            boolean skipProcessing);

    /**
     * Called on the handler thread for each frame the ImageReader holds: the latest frame is
     * processed, shown when processPreview says so, and closed.
     */
    public static void onPreviewStreamAvailable(CameraPreviewProcessingTexture texture,
            ImageReader reader) {
        Image image;
        // acquireLatestImage discards older queued frames, so a slow processPreview drops frames
        // instead of queueing them; it throws IllegalStateException when the reader's maxImages
        // are all acquired, and this frame event is then skipped.
        try {
            image = reader.acquireLatestImage();
        } catch (IllegalStateException e) {
            Log.w(TAG, "acquireLatestImage failed", e);
            return;
        }
        // Null when no new frame is queued, for example when an earlier acquire already took it.
        if (image == null) {
            return;
        }
        try {
            boolean enabled;
            // The lock is held only to read the flags and is released before processPreview, so
            // long processing does not block the synchronized onDraw on the GL thread.
            synchronized (texture) {
                if (texture.mClosing) {
                    // Returning here still runs the finally block, so the frame is closed.
                    return;
                }
                enabled = texture.mEnabled;
            }
            // A one-element array, so processPreview can replace the timestamp with that of the
            // frame it outputs; the value left in it becomes mYuvTimestamp.
            long[] timestamps = new long[]{image.getTimestamp()};
            // A disabled texture still passes the frame, with skipProcessing true, and the display
            // check below then ignores the result.
            boolean display = texture.processPreview(image, texture.mMono, timestamps, !enabled);
            boolean skip;
            // The skip flag is consumed by the next frame to reach this point, even one that would
            // not be shown, so one setSkipNextFrame call drops at most one frame.
            synchronized (texture) {
                skip = texture.mSkipNextFrame;
                texture.mSkipNextFrame = false;
            }
            // enabled is the value read before processing: if the texture was disabled when the
            // frame arrived, nothing is uploaded even if it is re-enabled during processing.
            if (display && !skip && enabled) {
                Integer facing = SettingsManager.getCameraCharacteristic(texture.mCameraId,
                        CameraCharacteristics.LENS_FACING);
                Integer orientation = SettingsManager.getCameraCharacteristic(texture.mCameraId,
                        CameraCharacteristics.SENSOR_ORIENTATION);
                // Missing characteristics fall back to orientation 0 and a back-facing lens.
                texture.mYuvTex.setYuvData(image, orientation != null ? orientation : 0,
                        facing != null ? facing : CameraCharacteristics.LENS_FACING_BACK);
                // onDraw reads this into the visible-timestamp pair once it has drawn the frame.
                texture.mYuvTimestamp = timestamps[0];
                // Same path as a SurfaceTexture frame: flag the update and schedule a render.
                texture.onFrameAvailable(null);
            }
        } finally {
            // Closing gives the buffer back to the reader; an unclosed frame counts against
            // maxImages and makes later acquires throw.
            image.close();
        }
    }

    /**
     * Sets the scale and rotation that fit a preview of viewSize on a surface of previewSize
     * (the argument order of {@link DefaultViewfinder#setSizes}). With fillView the texture
     * fills viewSize exactly, as a box already cut to the preview's aspect ratio does.
     */
    public static void setPreviewTexturePostScale(Texture texture, PreviewSize viewSize,
            PreviewSize previewSize, boolean fillView) {
        // The viewfinder is used only to compute the scale and rotation for this texture's display
        // orientation; it is not kept.
        DefaultViewfinder viewfinder = new DefaultViewfinder(texture.mRenderer);
        viewfinder.mDisplayOrientation = texture.mDisplayOrientation;
        viewfinder.setSizes(viewSize, previewSize);
        // With fillView the scale is half the view size, whatever previewSize is; for example a
        // 1080x1440 view gives (540, 720, 1).
        Vector3F scale = fillView
                ? new Vector3F(viewSize.width / 2.0f, viewSize.height / 2.0f, 1.0f)
                : viewfinder.mPreviewScale;
        texture.setScale(4, scale);
        texture.setPostRotation(viewfinder.mPreviewRotation, 0.0f, 1.0f);
    }

    /**
     * The base setSizes runs first; with fillView its scale and rotation are then replaced by the
     * fit computed here. Both steps run under the lock, so a draw never sees only the first.
     */
    public final synchronized void setSizes(PreviewSize viewSize, PreviewSize previewSize,
            boolean fillView) {
        setSizes(viewSize, previewSize);
        if (fillView) {
            setPreviewTexturePostScale(this, viewSize, previewSize, true);
        }
    }

    /**
     * As setDisplayOrientation; with fillView the fit of setSizes(.., true) is applied again for
     * the new orientation.
     */
    public final synchronized void setDisplayOrientation(int displayOrientation, boolean fillView) {
        setDisplayOrientation(displayOrientation);
        // Before the first setSizes both sizes are null, and fillView has no effect.
        if (fillView && mViewSize != null && mPreviewSize != null) {
            setPreviewTexturePostScale(this, mViewSize, mPreviewSize, true);
        }
    }

    /**
     * Synchronized like the read in onPreviewStreamAvailable, so the handler thread sees the flag.
     */
    public final synchronized void setSkipNextFrame() {
        mSkipNextFrame = true;
    }

    /**
     * With processing enabled and a reader given, frames come through the reader; otherwise the
     * camera draws into this texture's SurfaceTexture.
     */
    @Override
    public synchronized void initSurface(CameraType cameraType, String physicalCameraId,
            boolean mono, ImageReader imageReader) {
        // The renderer must be a SurfaceTextureRenderer; any other type makes this cast throw.
        boolean dualStream = ((SurfaceTextureRenderer) mRenderer).isCliDisplay();
        // The MCF and filter flags are computed on both paths, before the branch, so
        // processPreview always sees values for the current mode.
        mSurfaceMcfSupport = SettingsHelper.isMcfSupportedByCurrentMode()
                && SettingsHelper.isMcfStreamingSupportedByCurrentMode(dualStream);
        mSurfaceFilterSupport = SettingsHelper.isMeisheEffectsSupported(dualStream);
        if (!mProcessingEnable || imageReader == null) {
            // Cleared so that onDraw draws the base texture.
            mYuvPreview = false;
            super.initSurface(cameraType, physicalCameraId, mono, imageReader);
            return;
        }
        // A closing texture gets no new thread or listener.
        if (mClosing) {
            return;
        }
        // An existing thread means an earlier surface is still set up; releasing it first detaches
        // any old reader before the new one is attached.
        if (mCameraUpdateThread != null) {
            releaseSurface();
        }
        mCameraId = SettingsManager.getCameraId(cameraType);
        mPhysicalCameraId = physicalCameraId;
        mMono = mono;
        // The counter keeps thread names unique across re-inits, giving names that end in 1, then
        // 2, and so on.
        mCameraUpdateThread = new HandlerThread("CameraPreviewProcessingTexture" + mSurfaceType
                + (++mTidCount));
        mCameraUpdateThread.start();
        mHandler = new Handler(mCameraUpdateThread.getLooper());
        // Drops any update flagged for the old surface, so onDraw waits for a frame from the new
        // reader.
        mUpdateAvailable = false;
        mYuvPreview = true;
        mImageReader = imageReader;
        // Passing mHandler makes the reader's callbacks run on the new thread, not on the
        // caller's.
        imageReader.setOnImageAvailableListener(new CameraPreviewProcessingTextureListener(this, 0),
                mHandler);
    }

    @Override
    public synchronized void releaseSurface() {
        // The listener is removed before the base release, so the reader delivers no more frames
        // to this texture; the reader itself is not closed here.
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader = null;
        }
        super.releaseSurface();
    }

    @Override
    public synchronized void loadTexture() {
        super.loadTexture();
        mYuvTex.loadTexture();
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();
        mYuvTex.unloadTexture();
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mYuvTex.setAlpha(alpha);
    }

    @Override
    public void onDraw(float[] parentMatrix, float[] projectionMatrix) {
        if (!mYuvPreview) {
            super.onDraw(parentMatrix, projectionMatrix);
            return;
        }
        // Held for the whole draw, so the update flag that the frame path sets under the same lock
        // is tested and cleared exactly once per new frame.
        synchronized (this) {
            Matrix.setIdentityM(mMvpMatrix, 0);
            multiplyMatrix(mMvpMatrix, mMMatrix, parentMatrix);
            mYuvTex.draw(mMvpMatrix, projectionMatrix);
            // The frame count and timestamps advance only for a new frame; redraws while disabled,
            // closing or between frames repeat the last image without counting it.
            if (mEnabled && !mClosing && mUpdateAvailable) {
                mUpdateAvailable = false;
                updateFrameCount();
                synchronized (mVisibleTimestamps) {
                    // Shifts the pair so that index 0 holds the newest shown frame and index 1 the
                    // one before: after frames at 100 and 133 it holds {133, 100}.
                    mVisibleTimestamps[1] = mVisibleTimestamps[0];
                    mVisibleTimestamps[0] = mYuvTimestamp;
                    mVisibleTimestampUpdate = SystemClock.uptimeMillis();
                }
            }
        }
    }
}

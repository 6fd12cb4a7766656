/*
 * Streams camera preview frames into an external OpenGL texture and draws them through a
 * DefaultViewfinder. loadTexture generates the texture id, and initSurface wraps that id in a
 * SurfaceTexture and Surface handed to the surface view, so loadTexture has to run first.
 * onFrameAvailable runs on a private handler thread: it marks a pending frame, queues a token and
 * asks the view to render. onDraw runs under this object's monitor: it latches the frame, copies
 * its transform into the viewfinder, draws it and records which frame timestamps are on screen.
 * releaseSurface and unloadTexture tear the chain down in reverse.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;


import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.Matrices;
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.viewfinders.DefaultViewfinder;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class CameraPreviewTexture extends Texture implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Static, so the counters are shared by every instance, and releaseSurface on any instance
     * resets mToken and mFrameDelayToken for all of them.
     */
    public static int mFrameDelayToken;
    /**
     * Only grows; it makes each handler thread name unique.
     */
    public static int mTidCount;
    public static int mToken;
    public String mCameraId;
    public HandlerThread mCameraUpdateThread;
    public boolean mClosing;
    public boolean mDualMode;
    public boolean mEnabled;
    public CameraPreviewTexture.FirstFrameCallback mFirstFrameCallback;
    public boolean mFrameTimeEnable;
    public Handler mHandler;
    public final boolean mIsMaster;
    public boolean mIsActive = true;
    public boolean mMasterRender;
    public boolean mMono;
    public String mPhysicalCameraId;
    public PreviewSize mPreviewSize;
    /**
     * -1 means no GL texture exists; unloadTexture deletes only a real id and then restores -1.
     */
    public int mTextureID = -1;
    public DefaultViewfinder mViewfinderTexture;
    /**
     * Set by setViewfinder to the replaced viewfinder; the next onDraw unloads it inside the draw,
     * then clears it.
     */
    public DefaultViewfinder mViewfinderTextureToUnload;
    public PreviewSize mViewSize;
    public int mFrameCount = 0;
    public long mStartTime = System.nanoTime();
    /**
     * Written by the frame-callback thread and cleared by onDraw after updateTexImage, hence
     * volatile.
     */
    public volatile boolean mUpdateAvailable;

    public final SurfaceManager.SurfaceType mSurfaceType;
    public SurfaceTexture mSurfaceTex = null;
    public Surface mSurface;
    public long mVisibleTimestampUpdate;
    /**
     * Index 0 is the timestamp of the frame drawn most recently and index 1 the one before it;
     * guarded by locking the array itself.
     */
    public final long[] mVisibleTimestamps = new long[2];
    public float[] mSTMatrix = new float[16];
    /**
     * One token per arrived frame, removed one per onDraw; only the queue length carries meaning.
     */
    public final ConcurrentLinkedQueue<Integer> mTokenQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds at most one entry once frame timing runs, because updateFrameCount polls one before
     * adding one.
     */
    public final ConcurrentLinkedQueue<Integer> mFrameDelayTokenQueue = new ConcurrentLinkedQueue<>();

    public final iTextureManager mTextureManager;

    public CameraPreviewTexture(iRenderer renderer, boolean isMaster, SurfaceManager.SurfaceType surfaceType, iTextureManager textureManager, iGlComponent parent) {
        super(renderer);
        Matrix.setIdentityM(this.mSTMatrix, 0);
        Matrix.setIdentityM(this.mMMatrix, 0);
        this.mIsMaster = isMaster;
        this.mSurfaceType = surfaceType;
        this.mTextureManager = textureManager;
        this.mViewfinderTexture = new DefaultViewfinder(this.mRenderer);
    }

    /**
     * Copies drawing state but no SurfaceTexture, thread or handler, so the clone can only re-bind
     * the shared texture id. mViewfinderTexture is still null here, so setViewfinder queues
     * nothing for unloading.
     */
    public CameraPreviewTexture(CameraPreviewTexture cloneTexture, iGlComponent parent) {
        super(cloneTexture);
        this.mTextureID = cloneTexture.mTextureID;
        this.mEnabled = cloneTexture.mEnabled;
        this.mClosing = cloneTexture.mClosing;
        this.mIsActive = cloneTexture.mIsActive;
        this.mMono = cloneTexture.mMono;
        this.mIsMaster = cloneTexture.mIsMaster;
        this.mSurfaceType = cloneTexture.mSurfaceType;
        float[] sourceMatrix = cloneTexture.mSTMatrix;
        // Copied element by element so later transform updates on either object leave the other
        // unchanged.
        System.arraycopy(sourceMatrix, 0, this.mSTMatrix, 0, sourceMatrix.length);
        this.mTextureManager = cloneTexture.mTextureManager;
        if (cloneTexture.mViewSize != null) {
            this.mViewSize = new PreviewSize(cloneTexture.mViewSize.width, cloneTexture.mViewSize.height);
        }
        if (cloneTexture.mPreviewSize != null) {
            this.mPreviewSize = new PreviewSize(cloneTexture.mPreviewSize.width, cloneTexture.mPreviewSize.height);
        }
        setViewfinder();
    }

    @Override
    public final void onPreDraw(float[] parentMatrix, float[] projectionMatrix) {
    }

    @Override
    public void onDraw(float[] parentMatrix, float[] projectionMatrix) {
        // The whole draw holds the monitor, so initSurface, releaseSurface and setViewfinder
        // cannot swap the surface or the viewfinder mid-frame.
        synchronized (this) {
            Matrix.setIdentityM(this.mMvpMatrix, 0);
            // 33985 = GL_TEXTURE1
            GlToolBox.activeTexture(33985);
            // Consumes the token queued by onFrameAvailable; its value is not used.
            Integer token = this.mTokenQueue.poll();
            if (token != null) {
                token.intValue();
            }
            List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            // A new image is latched only when enabled, not closing, a frame is pending and a
            // surface exists. updateTexImage also binds the texture, so only the else branch binds
            // explicitly, redrawing the last latched image; MINI_PREVIEW skips that bind.
            if (this.mEnabled && !this.mClosing && this.mUpdateAvailable && this.mSurfaceTex != null) {
                this.mSurfaceTex.updateTexImage();
                getTransformMatrix();
                updateFrameCount();
                this.mUpdateAvailable = false;
            } else if (this.mSurfaceType != SurfaceManager.SurfaceType.MINI_PREVIEW) {
                // 36197 = GL_TEXTURE_EXTERNAL_OES
                GlToolBox.bindTexture(36197, this.mTextureID);
            }
            // The old viewfinder is unloaded here so its GL resources are freed during a draw.
            if (this.mViewfinderTextureToUnload != null) {
                this.mViewfinderTextureToUnload.unloadTexture();
                this.mViewfinderTextureToUnload = null;
            }
            if (!this.mViewfinderTexture.mIsLoaded) {
                this.mViewfinderTexture.loadTexture();
            }
            multiplyMatrix(this.mMvpMatrix, this.mMMatrix, parentMatrix);
            // Flips Y when drawing to the CLI display without a CLI camera.
            if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay() && !SettingsManager.hasCliCamera()) {
                android.opengl.Matrix.scaleM(this.mMvpMatrix, 0, 1.0f, -1.0f, 1.0f);
            }
            // In dual mode nothing is drawn until the first-frame callback has been consumed; the
            // GL-thread task posted by onFrameAvailable clears it. The nested lock on this is
            // re-entrant.
            if (this.mDualMode) {
                CameraPreviewTexture.FirstFrameCallback firstFrameCb;
                synchronized (this) {
                    firstFrameCb = this.mFirstFrameCallback;
                }
                if (firstFrameCb == null) {
                    System.arraycopy(this.mSTMatrix, 0, this.mViewfinderTexture.mSTMatrix, 0, 16);
                    this.mViewfinderTexture.draw(this.mMvpMatrix, projectionMatrix);
                }
            } else {
                System.arraycopy(this.mSTMatrix, 0, this.mViewfinderTexture.mSTMatrix, 0, 16);
                this.mViewfinderTexture.draw(this.mMvpMatrix, projectionMatrix);
            }
            // Shifts the previous visible timestamp back. Example: frames 100 then 133 give
            // [0]=133 and [1]=100, and the update time is stamped with uptime millis.
            if (this.mSurfaceTex != null) {
                if (!this.mClosing && this.mEnabled) {
                    long timestamp = this.mSurfaceTex.getTimestamp();
                    synchronized (this.mVisibleTimestamps) {
                        this.mVisibleTimestamps[1] = this.mVisibleTimestamps[0];
                        this.mVisibleTimestamps[0] = timestamp;
                        this.mVisibleTimestampUpdate = SystemClock.uptimeMillis();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void loadTexture() {
        // Texture unit 1 and the external target, matching what onDraw binds.
        GlToolBox.activeTexture(33985);
        this.mTextureID = GlToolBox.generateTexture(36197);
        this.mViewfinderTexture.loadTexture();
    }

    public synchronized void initSurface(CameraType cameraType, String physicalCameraId, boolean mono, ImageReader imageReader) {
        // Ignored while closing, so no new surface is created during shutdown.
        if (this.mClosing) {
            return;
        }
        // Re-initialising tears down the previous surface first. That also disables the texture,
        // so the caller must call setEnabled(true) again.
        if (this.mCameraUpdateThread != null) {
            releaseSurface();
        }
        Size size = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        this.mCameraId = SettingsManager.getCameraId(cameraType);
        this.mPhysicalCameraId = physicalCameraId;
        this.mMono = mono;
        // E.g. the third thread created for PREVIEW is named "CameraPreviewTexturePREVIEW3".
        this.mCameraUpdateThread = new HandlerThread("CameraPreviewTexture" + this.mSurfaceType + (++mTidCount));
        this.mCameraUpdateThread.start();
        this.mHandler = new Handler(this.mCameraUpdateThread.getLooper());
        this.mSurfaceTex = new SurfaceTexture(this.mTextureID);
        // The buffer size comes from the current PREVIEW_SIZE setting, so the camera writes frames
        // of that size.
        this.mSurfaceTex.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // Frame callbacks arrive on the new handler thread, not on the GL thread.
        this.mSurfaceTex.setOnFrameAvailableListener(this, this.mHandler);
        this.mSurface = new Surface(this.mSurfaceTex);
        // Clears any pending flag, so no stale frame from the old surface is latched.
        this.mUpdateAvailable = false;
        // 34 = ImageFormat.PRIVATE
        SurfaceManager.SurfaceHolder holder = new SurfaceManager.SurfaceHolder(this.mCameraId, this.mPhysicalCameraId, this.mSurfaceType, this.mSurface, size, 34);
        ((SurfaceTextureRenderer) this.mRenderer).mSurfaceView.setSurface(holder);
    }

    public synchronized void releaseSurface() {
        // Disabling first keeps onDraw from latching while resources go away.
        setEnabled(false);
        if (this.mSurfaceTex != null) {
            // The listener is detached before release, so no callback reaches a released
            // SurfaceTexture. quitSafely below still lets queued messages run.
            this.mSurfaceTex.setOnFrameAvailableListener(null, null);
            this.mSurfaceTex.release();
            this.mSurfaceTex = null;
        }
        if (this.mSurface != null) {
            this.mSurface.release();
            this.mSurface = null;
        }
        if (this.mCameraUpdateThread != null) {
            this.mCameraUpdateThread.quitSafely();
            this.mCameraUpdateThread = null;
            this.mHandler = null;
        }
        // Resets the shared counters and drops the queued tokens so counting restarts from zero.
        mToken = 0;
        mFrameDelayToken = 0;
        this.mTokenQueue.clear();
        this.mFrameDelayTokenQueue.clear();
    }

    public final synchronized void setViewfinder() {
        // The current viewfinder is kept for onDraw to unload, because a fresh one replaces it
        // here.
        this.mViewfinderTextureToUnload = this.mViewfinderTexture;
        this.mViewfinderTexture = new DefaultViewfinder(this.mRenderer);
        // Scale and post-rotation are derived only when both sizes are known; otherwise the new
        // viewfinder keeps its defaults.
        if (this.mViewSize != null && this.mPreviewSize != null) {
            this.mViewfinderTexture.setSizes(this.mViewSize, this.mPreviewSize);
            setScale(4, this.mViewfinderTexture.mPreviewScale);
            setPostRotation(this.mViewfinderTexture.mPreviewRotation, 0.0f, 1.0f);
        }
        // Carries alpha and display orientation over to the new viewfinder, since it starts from
        // its own defaults.
        this.mViewfinderTexture.setAlpha(this.mAlpha);
        this.mViewfinderTexture.mDisplayOrientation = this.mDisplayOrientation;
    }

    /**
     * Keeps the sizes and builds a viewfinder for them (see setViewfinder for the order of the
     * two sizes).
     */
    public final synchronized void setSizes(PreviewSize viewSize, PreviewSize previewSize) {
        this.mViewSize = viewSize;
        this.mPreviewSize = previewSize;
        setViewfinder();
    }

    public final synchronized boolean isEnabled() {
        return this.mEnabled;
    }

    public final synchronized void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
        // Enabling while a frame is already waiting sets a render request, so that frame is drawn
        // without waiting for the next one.
        if (this.mEnabled && this.mUpdateAvailable) {
            ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
        }
    }

    public final synchronized void setFirstFrameCallback(CameraPreviewTexture.FirstFrameCallback firstFrameCallback) {
        this.mFirstFrameCallback = firstFrameCallback;
    }

    public void getTransformMatrix() {
        if (this.mSurfaceTex == null) {
            return;
        }
        // The SurfaceTexture fills mSTMatrix with the transform of the latched image.
        this.mSurfaceTex.getTransformMatrix(this.mSTMatrix);
        // For the master PREVIEW texture the same array object is stored under CAMERA_PREVIEW_ST,
        // so later calls here update what the map holds.
        if (this.mSurfaceType == SurfaceManager.SurfaceType.PREVIEW && this.mIsMaster) {
            Matrices matrices = ((TextureManager) this.mTextureManager).mMatrices;
            ((EnumMap) matrices.mTypeMap).put(Matrices.Type.CAMERA_PREVIEW_ST, this.mSTMatrix);
        }
    }

    public final synchronized void setVerticesData(float[] verticesData) {
        // Copied so later changes to the caller's array do not reach the viewfinder; mUpdateVbo
        // asks it to re-upload.
        int length = verticesData.length;
        this.mViewfinderTexture.mVerticesData = new float[length];
        System.arraycopy(verticesData, 0, this.mViewfinderTexture.mVerticesData, 0, length);
        this.mViewfinderTexture.mUpdateVbo = true;
    }

    @Override
    public synchronized void setDisplayOrientation(int displayOrientation) {
        this.mDisplayOrientation = displayOrientation;
        this.mViewfinderTexture.mDisplayOrientation = displayOrientation;
        // In desktop mode the scale and rotation are recomputed for the new orientation, as
        // setViewfinder does.
        if (CameraApp.sInstance.mDesktopMode && this.mViewSize != null && this.mPreviewSize != null) {
            this.mViewfinderTexture.setSizes(this.mViewSize, this.mPreviewSize);
            setScale(4, this.mViewfinderTexture.mPreviewScale);
            setPostRotation(this.mViewfinderTexture.mPreviewRotation, 0.0f, 1.0f);
        }
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Uses mAlpha after super.setAlpha so the viewfinder gets whatever value the base class
        // stored.
        this.mViewfinderTexture.setAlpha(this.mAlpha);
    }

    public final void updateFrameCount() {
        // Counts frames only for the master PREVIEW texture with frame timing on, and in dual mode
        // only while it is the master renderer.
        if (this.mFrameTimeEnable && SurfaceManager.SurfaceType.PREVIEW == this.mSurfaceType && this.mIsMaster) {
            if (this.mDualMode && !this.mMasterRender) {
                return;
            }
            Integer pollToken = this.mFrameDelayTokenQueue.poll();
            if (pollToken != null) {
                pollToken.intValue();
                List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            }
            // Post-increments the shared counter; the queue keeps only the newest token.
            Integer frameToken = mFrameDelayToken++;
            this.mFrameDelayTokenQueue.add(frameToken);
            frameToken.intValue();
            List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            this.mFrameCount++;
            long endTime = System.nanoTime();
            // FPS is reported over windows of at least 0.2 s. Example: 7 frames in 0.23 s give
            // 30.4, which is reported as 30, and then the count and start time reset.
            double elapsedTime = (endTime - this.mStartTime) / 1.0E9d;
            if (elapsedTime >= 0.2d) {
                double fps = this.mFrameCount / elapsedTime;
                Notifier.sNotifier.notify(Notifier.TYPE.VIEWFINDER_FRAME_RATE, Integer.valueOf(Math.round((float) fps)));
                this.mFrameCount = 0;
                this.mStartTime = endTime;
            }
        }
    }

    public final long getVisibleTimestampAt(long visibleAsOfMillis) {
        long timestamp;
        synchronized (this.mVisibleTimestamps) {
            // If the query time is later than the last timestamp update, the newest frame counts
            // as visible, otherwise the previous one. Example: update at 1000 ms, so querying 1005
            // gives [0] and querying 1000 gives [1].
            timestamp = visibleAsOfMillis > this.mVisibleTimestampUpdate ? this.mVisibleTimestamps[0] : this.mVisibleTimestamps[1];
        }
        return timestamp;
    }

    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on the handler thread; the token is consumed by the next onDraw.
        Integer frameToken = mToken++;
        this.mTokenQueue.add(frameToken);
        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
        boolean dualMode = this.mDualMode;
        boolean enabled;
        synchronized (this) {
            this.mUpdateAvailable = true;
            enabled = this.mEnabled;
        }
        // Renders at once when enabled outside dual mode, or when this texture is the master
        // renderer. A disabled texture waits for setEnabled to raise the request.
        if ((enabled && !dualMode) || this.mMasterRender) {
            SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.mRenderer;
            // Schedule presentation of the new frame
            synchronized (renderer.mPresentationLock) {
                // The deferred request flag is cleared because a render is requested directly. The
                // presentation time is now plus the surface view's maximum presentation delay.
                renderer.mRenderRequest = false;
                long nanoTime = System.nanoTime();
                PreviewSurfaceView surfaceView = renderer.mSurfaceView;
                renderer.mPresentationTime = nanoTime + surfaceView.mMaxPresentationTimeNsec;
                surfaceView.requestRender();
            }
        }
        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(() -> {
            // The first frame after a callback was set is reported once; the callback is cleared,
            // which also lets a dual preview start drawing.
            CameraPreviewTexture.FirstFrameCallback callback;
            synchronized (this) {
                callback = this.mFirstFrameCallback;
                this.mFirstFrameCallback = null;
            }
            if (callback != null) {
                callback.onFirstFrame();
            }
        });
    }

    @Override
    public synchronized void unloadTexture() {
        releaseSurface();
        if (this.mTextureID != -1) {
            GlToolBox.deleteTexture(this.mTextureID);
            this.mTextureID = -1;
        }
        this.mViewfinderTexture.unloadTexture();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CameraPreviewTexture(");
        sb.append("TexID:");
        sb.append(this.mTextureID);
        sb.append(" ");
        sb.append("Enabled:");
        sb.append(this.mEnabled);
        sb.append(" ");
        sb.append("mClosing:");
        sb.append(this.mClosing);
        sb.append(" ");
        sb.append("mIsActive:");
        sb.append(this.mIsActive);
        sb.append(" ");
        sb.append("Type: ");
        sb.append(this.mSurfaceType);
        sb.append(" ");
        sb.append(super.toString());
        sb.append(")");
        return sb.toString();
    }

/**
 * Called once, from the task onFrameAvailable posts via runOnGlThread, for the first frame after
 * it is set.
 */
public interface FirstFrameCallback {
    void onFirstFrame();
}
}

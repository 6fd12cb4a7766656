package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.PreviewChange;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.Flags;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener
{
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public float mAlpha;
    public CameraPreviewProcessingTexture mCameraPreviewBackgroundTex;
    public CameraPreviewProcessingTexture mCameraPreviewDisplayTex;
    public CameraPreviewProcessingTexture mCameraPreviewSubDisplayTex;
    public boolean mContinuousBlur;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public int mCaptureType = 7;
    public final float mDensity;
    public PreviewSize mEndPreviewSize;
    public final Flags mFlags = new Flags(Flag.class, true);
    public FrameTexture mFrameTexture;
    public boolean mIsControlPanelOpened = false;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public int mOrientation;
    public final ArrayList<PreviewChange> mPreviewChangeList = new ArrayList<>();
    public PreviewStencilTexture mPreviewStencilTexture;
    public PreviewSize mStartPreviewSize;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;

    public static File mDumpFolder;

    public static final float[] VIEW_MATRIX = new float[16];

    public CameraPreview(SurfaceTextureRenderer renderer, iTextureManager manager)
    {
        super(renderer, manager);
        mDensity = renderer.getSurfaceDensity();
    }

    /**
     * Queues a preview change. Callers must go through this lock to add to the list.
     */
    public final synchronized void previewModeChange(int fromMode, int toMode, int facing, boolean sameRatio,
            boolean controlPanelSwitch, boolean autoClear)
    {
        PreviewChange change = new PreviewChange();
        change.mFromMode = fromMode;
        change.mToMode = toMode;
        change.mFacing = facing;
        change.mSameRatio = sameRatio;
        change.mControlPanelSwitch = controlPanelSwitch;
        change.mAutoClear = autoClear;
        mPreviewChangeList.add(change);
    }

    public final synchronized void setCameraView(boolean visible, boolean enabled)
    {
        // Both main textures must exist. The Throwable puts the caller's stack trace in the log.
        if(mCameraPreviewDisplayTex == null || mCameraPreviewBackgroundTex == null)
        {
            Log.w("CameraPreview", "calling setCameraView but textures are not initialized", new Throwable());
            return;
        }
        boolean dualCaptureMode = SettingsHelper.isDualCaptureMode();
        // In dual capture mode the single-camera textures are always hidden and disabled. The
        // background is also shown only when the slave view is enabled.
        mCameraPreviewDisplayTex.setVisibility(visible && !dualCaptureMode);
        mCameraPreviewDisplayTex.setEnabled(enabled && !dualCaptureMode);
        mCameraPreviewBackgroundTex.setVisibility(visible && SettingsHelper.isDualShowSlave() && !dualCaptureMode);
        mCameraPreviewBackgroundTex.setEnabled(enabled && !dualCaptureMode);
        if(mCameraPreviewSubDisplayTex != null)
        {
            // Hiding is forced here, but visible=true leaves the sub preview's visibility as it
            // is.
            if(!visible)
                mCameraPreviewSubDisplayTex.setVisibility(false);
            mCameraPreviewSubDisplayTex.setEnabled(enabled && !dualCaptureMode);
        }
        if(mDualCapturePreviewTexture != null)
        {
            mDualCapturePreviewTexture.setVisibility(visible && dualCaptureMode);
            boolean dualEnabled = enabled && dualCaptureMode;
            mDualCapturePreviewTexture.mMasterCameraPreviewTexture.setEnabled(dualEnabled);
            mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.setEnabled(dualEnabled);
        }
    }

    // Queues an idle preview change and refreshes the active preview texture
    public static void onPreviewIdle(CameraPreview preview)
    {
        // Idle changes are always auto-cleared.
        PreviewChange change = new PreviewChange();
        change.mIdle = true;
        change.mAutoClear = true;
        preview.mPreviewChangeList.add(change);
        preview.previewUpdate(SettingsHelper.isDualCaptureMode() ? preview.mDualCapturePreviewTexture
                : preview.mCameraPreviewDisplayTex);
    }

    public static void clearOldDumpedPreviewFrames()
    {
        if(mDumpFolder == null)
            return;
        File files[] = mDumpFolder.listFiles();
        // listFiles returns null when the folder is not a directory or cannot be read.
        if(files == null)
            return;
        // Matches names such as "Input3.yuv" or "Output12_ts-3456.yuv". Only regular files are
        // deleted, and a failed delete is ignored.
        Pattern pattern = Pattern.compile("^(In|Out)put[0-9]+(_ts-[0-9]+)?\\.yuv$");
        File fileArray[] = files;
        int count = fileArray.length;

        File file;
        for(int index = 0; index < count; index++)
        {
            file = fileArray[index];
            if(!file.isFile())
            continue;
            String name = file.getName();
            if(pattern.matcher(name).matches())
                file.delete();
        }

    }

    /**
     * Sets VIEW_MATRIX to the default camera look-at transformation
     */
    public static void getViewMatrixOrigin()
    {
        // Eye at z=20 looking at the origin, with +Y as up.
        Matrix.setLookAtM(VIEW_MATRIX, 0, 0.0F, 0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    }

    public static boolean isSuperZoomMode()
    {
        return SettingsHelper.isSuperZoomMode();
    }

    public final synchronized void animateCapture()
    {
        if(SettingsHelper.isScanMode())
        {
            Point docPoint = (Point)SettingsManager.get(SettingsManager.DOC_POINTS).mValue;
            // In scan mode, once a document point with both coordinates non-negative is set, the
            // capture flash is skipped.
            if(docPoint.x >= 0 && docPoint.y >= 0)
                return;
        }
        float f1 = mAlpha;
        // Capture type 3 always flashes from 0.25 instead of the current preview alpha.
        if(3 == mCaptureType)
            f1 = 0.25F;
        GeneralAnimation ga = new GeneralAnimation(new CaptureAnimationCallback(this, 0), 200L, f1, 0.0F, 2, 0);
        ga.mInterpolator = new LinearInterpolator();
        ga.startAnimation(mOrientation, mFrameTexture);
        mAnimationTracker.addAnimation(ga, 4);
    }

    public final synchronized void animateFade(Texture tex, float animStart, float animEnd, int tag)
    {
        FadeAnimation fa = new FadeAnimation(new FadeAnimationCallback(this, tex, animEnd), 200L, animStart, animEnd, 2, 0);
        fa.mInterpolator = new DecelerateInterpolator();
        fa.startAnimation(mOrientation, tex);
        mAnimationTracker.addAnimation(fa, tag);
    }

    public final void animateHidePreview()
    {
        Texture preview;
        if(SettingsHelper.isDualCaptureMode())
            preview = mDualCapturePreviewTexture;
        else
            preview = mCameraPreviewDisplayTex;
        // Fades from the current alpha to 0 under tag 9 and hides the sub preview at the same
        // time.
        animateFade(preview, preview.getAlpha(), 0.0F, 9);
        setSubPreviewVisibility(false);
    }

    public final void applyPreviewChangeValues(Texture preview, Vector3F scale, float yOffset, Rotation rotation)
    {
        preview.setStageScale(4, scale);
        preview.setScale(1.0F, 1.0F);
        if(!SettingsHelper.isDualCaptureMode())
            preview.setStageRotation(4, rotation);
        // Clears stage-2 scale so only the stage-4 scale above applies.
        preview.setStageScale(2, null);
        preview.setPostTranslation(0.0F, yOffset, 0.0F);
        Vector3F tNewScale = new Vector3F(scale);
        float tRot = rotation.mRot;
        // The frame texture is never rotated, so at 90 or 270 degrees it takes the preview scale
        // with x and y swapped, e.g. (0.5, 0.75, 1) becomes (0.75, 0.5, 1).
        if(tRot == 90F || tRot == 270F)
            tNewScale.set(tNewScale.y, tNewScale.x, tNewScale.z);
        mFrameTexture.setStageScale(2, tNewScale);
        mFrameTexture.setStageTranslation(2, preview.getPostTranslation());
        // The stencil is resized only when no preview change is queued, no animation with tag 6 is
        // running and blur is not continuous. Its size is twice the scale, so a scale of 0.5 gives
        // a size of 1.0.
        if(mPreviewChangeList.isEmpty() && !mAnimationTracker.hasAnimation(6) && !mContinuousBlur)
        {
            mPreviewStencilTexture.setSize(tNewScale.x * 2.0F, tNewScale.y * 2.0F);
            mPreviewStencilTexture.setStageTranslation(4, preview.getPostTranslation());
        }
    }

    public final synchronized void checkPreviewSizeForAnim()
    {
        mEndPreviewSize = getPreviewSize();
        // Cross-fade replaces the image-ratio animation only when both preview sizes are valid and
        // no camera switch is active.
        if(PreviewSize.isValid(mStartPreviewSize) && 
                PreviewSize.isValid(mEndPreviewSize) && 
                !mFlags.contains(Flag.CAMERA_SWITCH_ACTIVE))
        {
            mFlags.remove(Flag.ANIMATE_FOR_IMAGE_RATIO);
            mFlags.add(Flag.ANIMATE_FOR_CROSS_FADE);
        }
    }

    public final void copyFrameToOffscreen(OffScreenTexture textureToUse, float dragScaling, float modelViewM[], float projectionM[])
    {
        // The clear color is set before the clear so the offscreen buffer starts opaque black.
        GlToolBox.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GlToolBox.bindFramebuffer(36160, textureToUse.getFb());
        GlToolBox.clear(16640);
        textureToUse.setViewPort();
        float localMvM[] = new float[16];
        // Works on a copy so the drag scaling does not change the caller's model-view matrix.
        System.arraycopy(modelViewM, 0, localMvM, 0, 16);
        Texture.scale(localMvM, dragScaling, dragScaling, 1.0F);
        // Forces the display texture visible and opaque just for this draw, so the copy is full
        // even while the preview is hidden or dimmed. Both values are put back right after
        // drawing.
        boolean previewVisibility = mCameraPreviewDisplayTex.isVisible();
        float previewAlpha = mCameraPreviewDisplayTex.getAlpha();
        mCameraPreviewDisplayTex.setVisibility(true);
        mCameraPreviewDisplayTex.setAlpha(1.0F);
        mCameraPreviewDisplayTex.draw(localMvM, projectionM);
        mCameraPreviewDisplayTex.setVisibility(previewVisibility);
        mCameraPreviewDisplayTex.setAlpha(previewAlpha);
    }

    public final synchronized void copyPreviewFrame(ChangeEvent event)
    {
        UseCase useCase = CameraModeSwitch.getUseCase((FsmContext)event.mFsmContext);
        Constants.SwitchCase switchCase = CameraModeSwitch.getSwitchCase((FsmContext)event.mFsmContext);
        if(!CameraModeSwitch.isUseCaseAny(useCase, UseCase.MODE_SWITCH, UseCase.SAME_FACING_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH, UseCase.VIDEO_RESTART, UseCase.CAMERA_AND_MODE_SWITCH, UseCase.CONTROL_PANEL_CHANGE, UseCase.CONTROL_PANEL_REOPEN))
            return;
        // A menu switch, or a blur overlay that is still fully opaque, means the previous switch
        // has not finished, so no new frame is copied over the blur that is still showing.
        boolean lastSwitchNotFinishedYet = switchCase == Constants.SwitchCase.MENU_SWITCH || (mModeSwitchBlurTex.isVisible() && Float.compare(mModeSwitchBlurTex.getAlpha(), 1.0F) == 0);
        if(lastSwitchNotFinishedYet)
            return;
        if(CameraModeSwitch.isUseCase((FsmContext)event.mFsmContext, UseCase.SAME_FACING_SWITCH))
            mFlags.add(Flag.ANIMATE_FOR_BACK_SWITCH);
        mFlags.add(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
        mModeSwitchBlurTex.setVisibility(true);
        ((SurfaceTextureRenderer)mRenderer).mRenderRequest = true;
    }

    public final void darkenPreview(boolean darken)
    {
        float target = darken ? 0.37F : 1.0F;
        // No-op when already at the target, so repeated calls do not restart the fade.
        if(target == mAlpha)
            return;
        mAnimationTracker.cancelAnimation(2);
        // Starts from the display texture's current alpha, so an interrupted fade carries on from
        // where it stopped. A darkened preview sits at 0.37.
        FadeAnimation darkenAnim = new FadeAnimation(new GlowAnimationCallback(this, 0), 200L, mCameraPreviewDisplayTex.getAlpha(), target, 2, 0);
        ArrayList previewList = new ArrayList();
        previewList.add(mCameraPreviewDisplayTex);
        previewList.add(mCameraPreviewBackgroundTex);
        if(mDualCapturePreviewTexture != null)
            previewList.add(mDualCapturePreviewTexture);
        if(mVideoPortraitPreviewTexture != null)
            mVideoPortraitPreviewTexture.mIsControlPanelOpened = mIsControlPanelOpened;
        Texture previewArray[] = (Texture[])previewList.toArray(new Texture[0]);
        darkenAnim.startAnimation(previewArray, mOrientation);
        mAnimationTracker.addAnimation(darkenAnim, 2);
        // mAlpha records the target at once, not when the animation ends.
        mAlpha = target;
    }

    public final synchronized void deferInitSurface(FsmContext fsmContext)
    {
        // Runs once until DEFE_SURFACE_LOADED is set. If the textures are not initialized yet,
        // nothing happens and the flag stays clear, so a later call can retry.
        if(!mFlags.contains(Flag.DEFE_SURFACE_LOADED))
        if(isTexInitialized())
        {
            if(SettingsHelper.isArcLongExposureMode())
                mFlags.add(Flag.DEFE_STAR_TRAIL_SURFACE_LOAD);
            long startTime = SystemClock.elapsedRealtime();
            setCameraClosing(false);
            checkPreviewSizeForAnim();
            AbstractMode currentMode = fsmContext.getModeSetup();
            ImageReader previewImageReader = currentMode.getPreviewImageReader();
            ImageReader slavePreviewImageReader = currentMode.getSlavePreviewImageReader();
            ImageReader subPreviewImageReader = currentMode.getSubPreviewImageReader();
            if(SettingsHelper.isDualCaptureMode())
            {
                // Resets the first-frame count before both dual capture surfaces are initialized
                // again.
                mDualCapturePreviewTexture.mFirstFrameCallbackCount = 0;
                CameraType masterCameraType;
                CameraType slaveCameraType;
                masterCameraType = SettingsManager.getDualCaptureRearMasterCameraType();
                if(SettingsManager.isDualCaptureCameraGroupRR())
                    slaveCameraType = SettingsManager.getDualCaptureRearSlaveCameraType();
                else
                    slaveCameraType = SettingsManager.getDualCaptureFrontCameraType();
                // Dual capture surfaces always run without preview processing and without an image
                // reader.
                mDualCapturePreviewTexture.mMasterCameraPreviewTexture.mProcessingEnable = false;
                mDualCapturePreviewTexture.mMasterCameraPreviewTexture.initSurface(masterCameraType, null, false, null);
                mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.mProcessingEnable = false;
                mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.initSurface(slaveCameraType, null, false, null);
            } else
            {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                String cameraId;
                cameraId = SettingsManager.getCameraId(currentCameraType);
                boolean isPreviewProcessingNeeded = SettingsHelper.isCameraPreviewProcessingNeeded();
                boolean mono = SettingsHelper.isDualCamera() && SettingsHelper.isMonoCamera(cameraId);
                mCameraPreviewDisplayTex.mProcessingEnable = isPreviewProcessingNeeded;
                // A logical dual camera targets its main physical id and is never flagged mono.
                // Otherwise mono depends on the current camera id.
                if(SettingsHelper.isDualLogicalCamera())
                    mCameraPreviewDisplayTex.initSurface(currentCameraType, SettingsHelper.getMainPhysicalCameraId(), false, previewImageReader);
                else
                    mCameraPreviewDisplayTex.initSurface(currentCameraType, null, mono, previewImageReader);
                // The background texture is initialized only for a logical or physical dual
                // camera. For a single camera it is left untouched.
                if(SettingsHelper.isDualLogicalCamera())
                {
                    mCameraPreviewBackgroundTex.mProcessingEnable = isPreviewProcessingNeeded;
                    mCameraPreviewBackgroundTex.initSurface(currentCameraType, SettingsHelper.getAuxPhysicalCameraId(), true, slavePreviewImageReader);
                } else
                if(SettingsHelper.isDualCamera())
                {
                    mCameraPreviewBackgroundTex.mProcessingEnable = isPreviewProcessingNeeded;
                    mCameraPreviewBackgroundTex.initSurface(SettingsManager.getCurrentSlaveCameraType(), null, true, slavePreviewImageReader);
                }
                if(SettingsHelper.isSuperZoomMode() && mCameraPreviewSubDisplayTex != null)
                {
                    mCameraPreviewSubDisplayTex.mProcessingEnable = true;
                    // The sub preview uses the tele camera when MCX super zoom is supported, and
                    // the main physical camera otherwise.
                    String camId = SettingsHelper.isSuperZoomMcxSupported() ? SettingsManager.getBackTeleCamera() : SettingsHelper.getMainPhysicalCameraId();
                    mCameraPreviewSubDisplayTex.initSurface(currentCameraType, camId, false, subPreviewImageReader);
                }
            }
            enableFpsReporting();
            // First-frame callbacks are attached only during camera init.
            if(CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT))
            {
                if(SettingsHelper.isDualCaptureMode())
                    mDualCapturePreviewTexture.setFirstFrameCallback(new CameraInitFirstFrameCallback(this, fsmContext, 0));
                else
                {
                    mCameraPreviewDisplayTex.setFirstFrameCallback(new CameraInitFirstFrameCallback(this, fsmContext, 1));
                    if(SettingsHelper.isSuperZoomMode() && mCameraPreviewSubDisplayTex != null)
                        mCameraPreviewSubDisplayTex.setFirstFrameCallback(new PreviewCallback(this, 3));
                }
            }
            updateViewfinder();
            setCameraView();
            // Set only after every surface and the viewfinder are set up.
            mFlags.add(Flag.DEFE_SURFACE_LOADED);
            if(Util.KPI_DEBUG)
                Log.d("CameraPreview", (new StringBuilder()).append("deferInitSurface dur:").append(SystemClock.elapsedRealtime() - startTime).toString());
        }
    }
}

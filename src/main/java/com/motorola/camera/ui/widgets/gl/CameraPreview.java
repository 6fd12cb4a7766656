package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.Toolbar$3;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqk;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.editor.ui.ScaleImageView;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.PreviewChange;
import com.motorola.camera.ui.controls_2020.VisibilityListener;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.Flags;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import kotlin.io.ExceptionsKt;

/**
 * GL component that lays out and animates the camera preview textures, and queues preview mode
 * changes for later processing.
 */
public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener {
    public static boolean mDump;
    public static final float[] VIEW_MATRIX = new float[16];
    public PointF mBlurTexSize;
    public CameraPreviewTexture mCameraPreviewBackgroundTex;
    public CameraPreviewTexture mCameraPreviewDisplayTex;
    public StarTrailTexture mCameraPreviewStarTrailTex;
    public CameraPreviewTexture mCameraPreviewSubDisplayTex;
    public boolean mCliGestureRecording;
    public boolean mContinuousBlur;
    public final float mDensity;
    public FrameCallback mDualCaptureFirstFrameCallback;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public boolean mEnableUiEvent;
    public PreviewSize mEndPreviewSize;
    public FilterMeisheViewModel mFilterMeisheViewModel;
    public FrameCallback mFirstFrameCallback;
    public FrameCopyRequest mFrameCopyRequest;
    public TextTexture mFrameIdTexture;
    public FrameTexture mFrameTexture;
    public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;
    public MirrorPreviewTexture mMirrorPreviewTexture;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public float mModeSwitchTargetRatio;
    public PreviewStencilTexture mPreviewStencilTexture;
    public boolean mProcessUiEvent;
    public RectangleTexture mSubDisplayFullFrameTexture;
    public int mSubDisplayFullHeight;
    public int mSubDisplayFullWidth;
    public RectangleTexture mSubDisplayInnerFrameTexture;
    public boolean mVideoRecording;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    public OffScreenTexture mVstabIhcSnapshotTexture;
    public static int mMaxDumpCount;
    public static File mDumpFolder;
    public static int mDrawId;
    public static int mFrameCount;
    public static int mDebugId;
    public static int mDrawCount;
    public boolean mDelayUpdateTexture = false;
    public int mFromMode = -1;
    public int mToMode = -1;
    public int mPipZoomRatio = 0;
    public boolean mIsControlPanelOpened = false;
    public final BatchDraw mStoredPreviewHolder = new BatchDraw(1);
    public boolean mSkipGestureDetector;
    public boolean mDrawIsSuperMode = false;
    public boolean mDrawIsDualCapture = false;
    public final ArrayList mSubDisplayLines = new ArrayList<>();
    public Vector3F mSubDisplayTrans;
    public FrameCallback mSubPreviewFirstFrameCallback;
    public final ArrayList mPreviewDiffList = new ArrayList<>();
    public final ArrayList<PreviewChange> mPreviewChangeList = new ArrayList<>();
    public PreviewSize mStartPreviewSize;
    public int mCaptureType = 7;
    public final VisibilityListener mControlPanelVisibilityListener = zzqk.createControlVisibilityByNotifier(
            new ControlPanelVisibilityAction(this, 0), new ControlPanelVisibilityAction(this, 1),
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    public final float mUiEventScale = DisplayMetricsHelper.getDisplayMetrics(CameraApp.sInstance).density
            / ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
    public final GestureDetector mGestureDetector = new GestureDetector(CameraApp.sInstance,
            new ScaleImageView.GestureListener(this));
    public final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(CameraApp.sInstance,
            new MyScaleGestureListener(this));
    public static int mDumpCount;
    public final Flags mFlags = new Flags(Flag.class, true);
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public float mAlpha;
    public int mOrientation;

    /**
     * Applies the change without animation.
     */
    public final void applyPreviewChange(BatchDraw draw) {
        applyPreviewChange(draw, false);
    }

    public final void applyPreviewChange(BatchDraw draw, boolean z) {
        // The draw carries the display size in mDrawList and the preview size in mFilteredBatch.
        // Both are cast, so any other type throws ClassCastException.
        PreviewSize displaySize = (PreviewSize) draw.mDrawList;
        float f4 = displaySize.width / 2.0f;
        float f5 = displaySize.height / 2.0f;
        // A zero width or height skips everything below, so matrices, the preview rect and the
        // APPLY_PREVIEW_DONE notification are all left as they were.
        if (f4 != 0.0f && f5 != 0.0f) {
            Toolbar$3 matrixSet = new Toolbar$3(19);
            float[] fArr = matrixSet.get(Matrices.Type.CAMERA_PERSPECTIVE);
            float f6 = -f4;
            float f7 = -f5;
            // All projections share extents centered on the origin. A 1080x2400 display gives ±540
            // by ±1200.
            Matrix.frustumM(fArr, 0, f6, f4, f7, f5, 19.99f, 36.0f);
            Matrix.orthoM(matrixSet.get(Matrices.Type.CAMERA_ORTHO), 0, f6, f4, f7, f5, 10.0f, 36.0f);
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI)
                    && ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
                // Only the camera ortho matrix is rotated. The HUD matrices stay upright.
                Matrix.rotateM(matrixSet.get(Matrices.Type.CAMERA_ORTHO), 0, -90.0f, 0.0f, 0.0f, 1.0f);
            }
            Matrix.orthoM(matrixSet.get(Matrices.Type.HUD_PERSPECTIVE), 0, f6, f4, f7, f5, 19.99f, 36.0f);
            Matrix.orthoM(matrixSet.get(Matrices.Type.HUD_ORTHO), 0, f6, f4, f7, f5, 10.0f, 36.0f);
            ((TextureManager) this.mTextureManager).mMatrices = matrixSet;
            CameraPreviewTexture displayTexture = this.mCameraPreviewDisplayTex;
            float yOffset;
            synchronized (displayTexture) {
                yOffset = ((LayoutManager) ((SurfaceTextureRenderer) displayTexture.mRenderer).getLayoutManager())
                        .getYOffsetIfNotWideScreen();
            }
            boolean dualCaptureMode = SettingsHelper.isDualCaptureMode();
            PreviewSize previewSize2;
            // In dual capture mode this size is never read. The dual texture takes its size from
            // SettingsManager instead.
            if (dualCaptureMode) {
                previewSize2 = new PreviewSize();
            } else {
                // Works on a copy, so the height adjustments below never change
                // draw.mFilteredBatch, which the background texture still reads unchanged.
                PreviewSize previewSize3 = new PreviewSize();
                PreviewSize previewSize4 = (PreviewSize) draw.mFilteredBatch;
                previewSize3.width = previewSize4.width;
                previewSize3.height = previewSize4.height;
                if (PreviewSize.isAspectRatio(previewSize3, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                    float f8 = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                            .mLayout.previewCropSize;
                    if (f8 > 0.0f) {
                        // Adds half the crop size, scaled by density. For example, a crop of 48 at
                        // density 3 adds 72 px. The cast truncates.
                        previewSize3.height = (int) (f8 / 2.0f * this.mDensity + previewSize3.height);
                    }
                } else if (PreviewSize.isAspectRatio((PreviewSize) draw.mFilteredBatch,
                        PreviewSize.AspectRatio.RECTANGLE21V9) && SettingsHelper.hasCliDisplay()) {
                    int bottomInset;
                    // With gesture navigation the whole bottom inset is used, otherwise half of
                    // it.
                    if (CameraApp.sInstance.isGestureNavigateEnabled()) {
                        bottomInset = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .mInsets.bottom;
                    } else {
                        bottomInset = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .mInsets.bottom / 2;
                    }
                    // Height grows by half of (top inset - bottomInset), or shrinks if bottomInset
                    // is larger. For example, top 100 and bottom 60 without gestures gives 30 and
                    // adds 35.
                    previewSize3.height = (int) ((((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer)
                            .getLayoutManager()).mInsets.top - bottomInset) / 2.0f + previewSize3.height);
                }
                previewSize2 = previewSize3;
            }
            Texture texture = dualCaptureMode ? this.mDualCapturePreviewTexture : this.mCameraPreviewDisplayTex;
            Vector3F endScale;
            Rotation endRotation;
            // The start translation y, rotation and scale are read before setSizes or
            // applyPreviewChange replace them, and the end values are read right after, so the
            // animation has both ends.
            if (z) {
                // Cancels any earlier animation under the same key that addAnimation uses below,
                // so two animations never drive the texture at once.
                this.mAnimationTracker.cancelAnimation(8);
                float f9 = texture.getPostTranslation().y;
                Rotation rotation = texture.getRotation(4);
                Vector3F startScale = texture.getScale(4);
                if (dualCaptureMode) {
                    this.mDualCapturePreviewTexture.applyPreviewChange((PreviewSize) draw.mDrawList,
                            SettingsManager.getDualCapturePreviewSize());
                } else {
                    this.mCameraPreviewDisplayTex.setSizes((PreviewSize) draw.mDrawList, previewSize2);
                }
                endScale = texture.getScale(4);
                endRotation = texture.getRotation(4);
                // The captured start values go back onto the texture, so ModeSwitchCallback can
                // run from them to endScale and endRotation.
                applyPreviewChangeValues(texture, startScale, f9, rotation);
                long integer = ((SurfaceTextureRenderer) this.mRenderer).getUiContext().getResources()
                        .getInteger(R.integer.layout_anim_duration);
                GeneralAnimation generalAnimation = new GeneralAnimation(new ModeSwitchCallback(this, endScale,
                        startScale, f9, yOffset, rotation, endRotation, texture, dualCaptureMode), integer, 0.0f,
                        1.0f, 2, 0);
                generalAnimation.startAnimation(new Texture[]{texture, this.mModeSwitchBlurTex, this.mFrameTexture,
                        this.mPreviewStencilTexture}, this.mOrientation);
                this.mAnimationTracker.addAnimation(generalAnimation, 8);
            } else {
                if (dualCaptureMode) {
                    this.mDualCapturePreviewTexture.applyPreviewChange((PreviewSize) draw.mDrawList,
                            SettingsManager.getDualCapturePreviewSize());
                } else {
                    this.mCameraPreviewDisplayTex.setSizes((PreviewSize) draw.mDrawList, previewSize2);
                }
                endScale = texture.getScale(4);
                endRotation = texture.getRotation(4);
                // The non-animated path jumps straight to yOffset as the target translation.
                applyPreviewChangeValues(texture, texture.getScale(4), yOffset, texture.getRotation(4));
            }
            if (!dualCaptureMode) {
                if (SettingsHelper.isSuperZoomMode() && this.mCameraPreviewSubDisplayTex != null) {
                    PreviewSize previewSize5 = getPreviewSize();
                    // The picture-in-picture box is 90 dp wide with a 16 dp margin, and its height
                    // is width × aspect ratio. At density 3 that is 270 px wide, and an aspect
                    // ratio of 1.5 gives 405 px tall.
                    int i = (int) (this.mDensity * 90.0f);
                    int aspectRatio = (int) (previewSize5.getAspectRatio() * i);
                    int i2 = (int) (this.mDensity * 16.0f);
                    PreviewSize previewSize6 = new PreviewSize(i, aspectRatio);
                    this.mCameraPreviewSubDisplayTex.setSizes(previewSize6, previewSize2, true);
                    this.mCameraPreviewSubDisplayTex.setScale(1.0f, 1.0f);
                    float f10;
                    float f11;
                    // For arc zoom at full-size ratio, the box hangs below the indicator bar and
                    // top margin. Otherwise it sits against the preview's top half-extent plus
                    // yOffset, inset by the margin.
                    if (ZoomHelper.isArcZoomUI() && ExceptionsKt.isFullSizeAspectRatio(previewSize5.getAspectRatio())) {
                        f10 = f5 - ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .getIndicatorBarAndTopMargin() * this.mDensity;
                        f11 = aspectRatio / 2.0f;
                    } else {
                        f10 = endScale.y + yOffset - aspectRatio / 2.0f;
                        f11 = i2;
                    }
                    float f12 = f10 - f11;
                    // x puts the box's right edge one margin inside the preview's right
                    // half-extent.
                    Vector3F vector3F = new Vector3F(endScale.x - i / 2.0f - i2, f12, 0.0f);
                    this.mCameraPreviewSubDisplayTex.setTranslation(4, vector3F);
                    this.mSubDisplayInnerFrameTexture.setTranslation(4, vector3F);
                    this.mSubDisplayFullFrameTexture.setTranslation(4, vector3F);
                    RectangleTexture rectangleTexture2 = this.mSubDisplayFullFrameTexture;
                    float border = this.mDensity * 1.0f;
                    // The outer frame is 1 dp larger than the box on each axis.
                    rectangleTexture2.setSize(border + i, border + aspectRatio);
                    float zoom = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                    boolean shouldEnableSuperZoomSurface = ZoomHelper.shouldEnableSuperZoomSurface(zoom);
                    // mPipZoomRatio starts at 0, so innerWidth stays 0 until that ratio is set.
                    int innerWidth = (int) (i * zoom * this.mPipZoomRatio);
                    int aspectRatio2 = (int) (previewSize5.getAspectRatio() * innerWidth);
                    // When the super zoom surface is off, the inner frame keeps its previous size.
                    if (shouldEnableSuperZoomSurface) {
                        this.mSubDisplayInnerFrameTexture.setSize((float) innerWidth, (float) aspectRatio2);
                    }
                    // Line geometry is stored and laid out only when lines exist.
                    if (!this.mSubDisplayLines.isEmpty()) {
                        this.mSubDisplayTrans = vector3F;
                        this.mSubDisplayFullWidth = i;
                        this.mSubDisplayFullHeight = aspectRatio;
                        layoutSubDisplayLines(innerWidth, aspectRatio2);
                    }
                }
                CameraPreviewTexture cameraPreviewTexture4 = this.mCameraPreviewBackgroundTex;
                cameraPreviewTexture4.setSizes((PreviewSize) draw.mDrawList, (PreviewSize) draw.mFilteredBatch);
                // The background is drawn at a third of its size, centered horizontally and offset
                // below the indicator bar height.
                cameraPreviewTexture4.setScale(0.33f, 0.33f);
                cameraPreviewTexture4.setScale(2, null);
                cameraPreviewTexture4.setPostTranslation(f4 - cameraPreviewTexture4.getScaledWidth() / 2.0f,
                        f5 - ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getIndicatorBarHeight()
                        * this.mDensity - cameraPreviewTexture4.getScaledHeight() / 2.0f, 0.0f);
            }
            // endScale holds half-extents, so the full size is twice these values.
            float halfRectWidth = endScale.x;
            float halfRectHeight = endScale.y;
            float rot = endRotation.mRot;
            // A quarter-turn rotation swaps the preview's width and height on screen.
            if (rot == 90.0f || rot == 270.0f) {
                float swap = halfRectWidth;
                halfRectWidth = halfRectHeight;
                halfRectHeight = swap;
            }
            // For example, a 1080x2400 draw with half-extents 540x720 gives a 1080x1440 rect at
            // (0, 480 - yOffset).
            Rect rect = new Rect(0, 0, Math.round(halfRectWidth * 2.0f), Math.round(halfRectHeight * 2.0f));
            rect.offsetTo(Math.round((((PreviewSize) draw.mDrawList).width - rect.width()) / 2.0f),
                    Math.round((((PreviewSize) draw.mDrawList).height - rect.height()) / 2.0f - yOffset));
            // The rect is published before the notification, so listeners of APPLY_PREVIEW_DONE
            // read the new rect.
            CameraApp.sInstance.mPreviewRect = rect;
            Notifier.sNotifier.postNotify(Notifier.TYPE.APPLY_PREVIEW_DONE, null);
            CameraKpiPreviewSnapshotHandler cameraKpiPreviewSnapshotHandler = this.mKpiPreviewSnapshot;
            // Both frame buffers are reallocated to the rect's pixel count under the cameraFrames
            // lock. previewRect is set after the lock is released.
            if (CameraKpiPreviewSnapshotHandler.isFrameDumpEnabled() && !cameraKpiPreviewSnapshotHandler.isDisposed) {
                synchronized (cameraKpiPreviewSnapshotHandler.cameraFrames) {
                    Buffer[] bufferArr = cameraKpiPreviewSnapshotHandler.cameraFrames;
                    bufferArr[0] = IntBuffer.allocate(rect.height() * rect.width());
                    Buffer[] bufferArr2 = cameraKpiPreviewSnapshotHandler.cameraFrames;
                    bufferArr2[1] = IntBuffer.allocate(rect.height() * rect.width());
                }
                cameraKpiPreviewSnapshotHandler.previewRect = rect;
            }
            // In dual capture mode, onScrollEnd runs only after the layout and preview rect are
            // updated.
            if (dualCaptureMode) {
                this.mDualCapturePreviewTexture.onScrollEnd(false, true);
            }
        }
    }

    /**
     * Only queues the change. The fixed flags say the aspect ratio stays the same, it is not a
     * control panel switch, and it is not cleared automatically.
     */
    public final synchronized void previewModeChange(float targetZoom, int fromMode, int toMode, int facing,
            boolean zoom) {
        PreviewChange previewChange = new PreviewChange();
        previewChange.mFromMode = fromMode;
        previewChange.mToMode = toMode;
        previewChange.mFacing = facing;
        previewChange.mSameRatio = true;
        previewChange.mControlPanelSwitch = false;
        previewChange.mAutoClear = false;
        previewChange.mZoom = zoom;
        previewChange.mTargetZoom = targetZoom;
        this.mPreviewChangeList.add(previewChange);
    }

    /**
     * Exactly one path, either the single-camera textures or the dual capture pair, is enabled.
     * The sub display and dual capture textures may be null and are then skipped.
     */
    public final synchronized void setCameraView() {
        boolean isDualCaptureMode = SettingsHelper.isDualCaptureMode();
        this.mCameraPreviewDisplayTex.setEnabled(!isDualCaptureMode);
        this.mCameraPreviewBackgroundTex.setEnabled(!isDualCaptureMode);
        CameraPreviewTexture cameraPreviewTexture = this.mCameraPreviewSubDisplayTex;
        if (cameraPreviewTexture != null) {
            cameraPreviewTexture.setEnabled(!isDualCaptureMode);
        }
        DualCapturePreviewTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
        if (dualCapturePreviewTexture != null) {
            dualCapturePreviewTexture.mMasterCameraPreviewTexture.setEnabled(isDualCaptureMode);
            dualCapturePreviewTexture.mSlaveCameraPreviewTexture.setEnabled(isDualCaptureMode);
        }
    }
}

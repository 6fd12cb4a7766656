package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArraySet;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier.Listener;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewDiff;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.LongExposureCapture;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.ProCameraMode;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.mcf.McfTaskRunnable;
import com.motorola.camera.meishe.MeisheEffects;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.PreviewChange;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutValue;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCaptureTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.YuvTexture;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.Flags;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera3.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import com.motorola.camera.utility.SizeUtility;

/**
 * GL component that lays out and animates the camera preview textures, and queues preview mode
 * changes for later processing.
 *
 * GL component that draws the camera preview layers (main, dual capture, portrait video, mirror,
 * sub display, blur and background). It listens to Notifier and zoom events.
 *
 * Draws the camera preview and its overlay textures into the GL frame. Every entry point is
 * synchronized, so size, rotation and draw calls never interleave on one instance.
 *
 * GL component that owns the camera preview textures (single, sub-display, background, dual
 * capture, video portrait and mode-switch blur) and fans state changes out to each one.
 *
 * GL component that owns the camera preview textures. It listens for notifier events and zoom
 * changes.
 */
public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener {
    /**
     * Turns preview frame dumping on. stateChanged sets it, together with mDumpCount,
     * mMaxDumpCount and mDumpFolder, when the initial preview debug setting is on for a
     * CAMERA_INIT set-repeating entry in an MCF mode, and clears it for other qualifying
     * set-repeating entries. It is static, so every instance shares it.
     */
    public static boolean mDump;
    /**
     * Shared view matrix. getViewMatrixOrigin fills it and loadTextures copies it into the texture
     * manager's mVMatrix. It is static, so every instance writes the same array.
     */
    public static final float[] VIEW_MATRIX = new float[16];
    /**
     * Current size of the mode switch blur texture, read from its layout size by resetBlurTex.
     * previewUpdate resets it when it is null and scales it up when a stencil target rect no
     * longer fits inside it, so the blur keeps covering the rect being animated.
     */
    public PointF mBlurTexSize;
    // Camera background texture
    public CameraPreviewProcessingTexture mCameraPreviewBackgroundTex;
    // Camera preview texture to render video or photo frame
    public CameraPreviewProcessingTexture mCameraPreviewDisplayTex;
    /**
     * Star-trail long exposure preview. startStarTrailPreview builds it lazily over the mode's
     * full YUV reader, and unloadTextures sets it back to null. Every method that reads it checks
     * for null first.
     */
    public CameraPreviewProcessingTexture mCameraPreviewStarTrailTex;
    // Camera preview texture to render sub display
    public CameraPreviewProcessingTexture mCameraPreviewSubDisplayTex;
    /**
     * Set on entering VIDEO_WAIT_FOR_MEMORY in gesture video modes outside the codec video family,
     * and cleared on entering idle.
     */
    public boolean mCliGestureRecording;
    /**
     * True from MODE_SHOW_UI until a mode, mono or mode-and-camera switch starts, an action-1 diff
     * with auto clear is played, or the textures unload. While it is set, onDrawFbo redraws the
     * blur over a visible, opaque preview on every pass, onSurfaceChanged defers on CLI-supporting
     * builds, and applyPreviewChangeValues leaves the stencil alone.
     */
    public boolean mContinuousBlur;
    /**
     * Surface density from the renderer, fixed at construction. It turns layout constants into
     * surface pixels: the 90-unit PIP width at a density of 3.0 is 270 pixels.
     */
    public final float mDensity;
    /**
     * first frame callback for dual capture preview.
     */
    public CameraPreviewTexture.FirstFrameCallback mDualCaptureFirstFrameCallback;
    // contain the dual capture preview
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    /**
     * Gates touch handling in shouldHandleUIEvent. It is set on entering idle, video capture or
     * pause states and cleared when leaving them, so touches made during a mode switch are
     * ignored.
     */
    public boolean mEnableUiEvent;
    /**
     * Animation parameters
     */
    public PreviewSize mEndPreviewSize;
    /**
     * Filter view model
     */
    public FilterMeisheViewModel mFilterMeisheViewModel;
    /**
     * first frame callback for main preview.
     */
    public CameraPreviewTexture.FirstFrameCallback mFirstFrameCallback;
    /**
     * Pending one-frame copy. The next onDrawFbo draws it, calls its callback and sets this back
     * to null, so each request is served once; null means no copy is waiting.
     */
    public FrameCopyRequest mFrameCopyRequest;
    /**
     * Frame id label, created, drawn and unloaded only when FeaturesUtil.ENABLE_FRAME_LOG is on.
     */
    public TextTexture mFrameIdTexture;
    /**
     * Dark overlay the size of the preview. It loads at alpha 0, animateCapture flashes it by
     * fading from the current dim level down to 0, and applyPreviewChangeValues keeps its stage-2
     * scale and translation on the preview.
     */
    public FrameTexture mFrameTexture;
    /**
     * KPI snapshot handler, created in loadTextures and marked disposed in unloadTextures.
     * applyPreviewChange sizes its two frame buffers to the preview rect and onDraw saves pixels
     * into them, both while holding the lock on its cameraFrames array.
     */
    public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;
    // Texture to render mirror preview
    public MirrorPreviewTexture mMirrorPreviewTexture;
    // Texture to blur the preview on mode switch
    public BlurPreviewTexture mModeSwitchBlurTex;
    /**
     * Aspect ratio that the last queued mode change targets. previewUpdate builds the begin rect
     * of the next change from it and then replaces it, and resetBlurTex sets it to the current
     * preview ratio.
     */
    public float mModeSwitchTargetRatio;
    // Texture for preview stencil
    public PreviewStencilTexture mPreviewStencilTexture;
    /**
     * Whether the touch sequence in progress belongs to this component. shouldProcessUIEvent
     * decides it once at ACTION_DOWN and ACTION_UP clears it, so a gesture is taken or dropped as
     * a whole.
     */
    public boolean mProcessUiEvent;
    // Texture to mark visible preview area(include sub display camera preview) for sub display camera
    public RectangleTexture mSubDisplayFullFrameTexture;
    /**
     * Full PIP height in pixels, stored by applyPreviewChange. layoutSubDisplayLines measures the
     * vertical line gaps against it.
     */
    public int mSubDisplayFullHeight;
    /**
     * Full PIP width in pixels, stored with the height. The horizontal line gaps are measured
     * against it.
     */
    public int mSubDisplayFullWidth;
    // Texture to mark visible preview area for sub display camera
    public RectangleTexture mSubDisplayInnerFrameTexture;
    /**
     * True while video records or pauses. While it is set, previewUpdate plays queued diffs
     * without hiding the preview behind blur and without starting stencil, fade or zoom
     * animations.
     */
    public boolean mVideoRecording;
    // Texture to render video portrait preview
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    /**
     * Offscreen texture that unloadTextures unloads along with the others when it is non-null.
     */
    public OffScreenTexture mVstabIhcSnapshotTexture;
    /**
     * Upper bound for dumped preview frames. It comes from
     * SettingsHelper.getInitialPreviewMaxCount when dumping turns on and is set to 0 when dumping
     * turns off.
     */
    public static int mMaxDumpCount;
    /**
     * Folder for dumped preview frames. clearOldDumpedPreviewFrames deletes earlier dumps there
     * before a new run.
     */
    public static File mDumpFolder;
    /**
     * Frame-log draw counter. onPreDraw increments it while mFrameCount is below 15, and it is the
     * last field of the frame id label.
     */
    public static int mDrawId;
    /**
     * Frame-log counter, reset to 0 in loadTextures and on each qualifying set-repeating entry.
     * Logging and the label run only while it is below 15.
     */
    public static int mFrameCount;
    /**
     * Random value from 0 to 98, picked in loadTextures and shown as the first field of the frame
     * id label.
     */
    public static int mDebugId;
    /**
     * Counts onPreDraw calls made while mFrameCount is 0 or less. It is the second field of the
     * frame id label.
     */
    public static int mDrawCount;
    /**
     * Set when onSurfaceChanged returns early because continuous blur covers the preview on a
     * CLI-supporting build.
     */
    public boolean mDelayUpdateTexture = false;
    /**
     * Mode the preview leaves, recorded on entering MODE_CHANGE. It is 1000 for a menu switch and
     * otherwise the bundle's SRC_MODE or the current mode; it is -1 before any switch.
     */
    public int mFromMode = -1;
    /**
     * Mode the preview enters. It is recorded together with mFromMode and read back when
     * MODE_CHANGE exits, to queue the preview change.
     */
    public int mToMode = -1;
    /**
     * Integer factor for the PIP inner frame size. It stays 0 until wait-loading exits in super
     * zoom with a back tele camera, and while it is 0 the inner frame has zero size.
     */
    public int mPipZoomRatio = 0;
    /**
     * Control panel state from mControlPanelVisibilityListener. previewUpdate passes it to
     * darkenPreview on every pass, and while it is true the HDR10 exit fade ends at 0.37 instead
     * of 1.
     */
    public boolean mIsControlPanelOpened = false;
    /**
     * Holds the latest view size (mDrawList) and surface size (mFilteredBatch) that
     * onSurfaceChanged receives during a camera switch, instead of laying out the preview again.
     */
    public final BatchDraw mStoredPreviewHolder = new BatchDraw(1);
    /**
     * Set once a second pointer touches down and kept until the next ACTION_DOWN, so a pinch does
     * not also scroll the PIP.
     */
    public boolean mSkipGestureDetector;
    /**
     * Super zoom choice cached by onPreDraw, so onDrawFbo and onDraw in the same frame agree on
     * whether the sub display is fed and drawn.
     */
    public boolean mDrawIsSuperMode = false;
    /**
     * Dual capture choice cached by onPreDraw. It is true only when both dual capture camera
     * textures are enabled.
     */
    public boolean mDrawIsDualCapture = false;
    // Texture to divide the full preview into 9 parts(include sub display camera preview)
    public final ArrayList<LineTexture> mSubDisplayLines = new ArrayList<>();
    /**
     * Center of the PIP, stored by applyPreviewChange when dividing lines exist. Each line is
     * placed relative to it.
     */
    public Vector3F mSubDisplayTrans;
    /**
     * first frame callback for sub preview.
     */
    public CameraPreviewTexture.FirstFrameCallback mSubPreviewFirstFrameCallback;
    /**
     * Queue of PreviewDiff entries built by previewUpdate. Only its head is played, one at a time,
     * and while the queue is not empty onPreDraw keeps asking for frames.
     */
    public final ArrayList mPreviewDiffList = new ArrayList<>();
    /**
     * Queue of requested preview changes. previewModeChange and onPreviewIdle add to it, and
     * previewUpdate empties it in order. While it is not empty, applyPreviewChangeValues leaves
     * the stencil alone.
     */
    public final ArrayList<PreviewChange> mPreviewChangeList = new ArrayList<>();
    /**
     * Preview size parameters
     */
    public PreviewSize mStartPreviewSize;
    /**
     * Kind of capture in progress: 1 after entering single shot, 3 for multi shot, 4 for video,
     * and 7 when no capture runs. When it is 3, animateCapture starts its flash at 0.25.
     */
    public int mCaptureType = 7;
    // Tracks whether the control panel is shown, driven by CONTROL_PANEL_TRIGGERED notifications
    public final Notifier.Listener mControlPanelVisibilityListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            () -> mIsControlPanelOpened = true, () -> mIsControlPanelOpened = false, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    // Converts touch coordinates from display density to the GL surface density.
    public final float mUiEventScale = DisplayMetricsHelper.getDisplayMetrics(CameraApp.sInstance).density
            / ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
    /**
     * Scroll detector for dragging the dual capture PIP. onUiEvent feeds it scaled events unless a
     * second pointer has appeared.
     */
    public final GestureDetector mGestureDetector = new GestureDetector(CameraApp.sInstance,
            new PreviewGestureListener(this));
    /**
     * Pinch detector for resizing the dual capture PIP. onUiEvent feeds it every scaled event it
     * accepts.
     */
    public final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(CameraApp.sInstance,
            new MyScaleGestureListener(this));
    /**
     * Number of frames dumped so far. It is reset to 0 whenever dumping is set up or turned off.
     */
    public static int mDumpCount;
    /**
     * aggregate internal flags
     */
    public final Flags mFlags = new Flags(Flag.class, true);
    //Animation tracker
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Dim level that darkenPreview last aimed at, either 1 or 0.37. It is set when the fade
     * starts, not when it ends, and animateCapture starts its flash from it.
     */
    public float mAlpha;
    /**
     * Last orientation from onRotate, stored even before the textures exist. Every animation this
     * class starts, and the star-trail texture, takes it as its orientation.
     */
    public int mOrientation;

    /**
     * Lays out the preview immediately, without animation.
     */
    public final void applyPreviewChange(BatchDraw draw) {
        applyPreviewChange(draw, false);
    }

    /**
     * Rebuilds the four projection matrices for the view size in draw.mDrawList and sizes the
     * active preview for the stream size in draw.mFilteredBatch, optionally animating from the old
     * layout under tag 8. It then places the super zoom PIP and the corner background, and
     * publishes the resulting on-screen rect as CameraApp.mPreviewRect with an APPLY_PREVIEW_DONE
     * notice. Callers build draw as new BatchDraw(viewSize, getPreviewSize()).
     */
    public final void applyPreviewChange(BatchDraw draw, boolean animate) {
        PreviewSize displaySize = (PreviewSize) draw.mDrawList;
        float halfWidth = displaySize.width / 2.0f;
        float halfHeight = displaySize.height / 2.0f;
        // A zero width or height leaves the matrices, the textures and mPreviewRect untouched.
        if (halfWidth != 0.0f && halfHeight != 0.0f) {
            Matrices matrixSet = new Matrices();
            float[] fArr = matrixSet.get(Matrices.Type.CAMERA_PERSPECTIVE);
            float left = -halfWidth;
            float bottom = -halfHeight;
            // With the eye at z = 20 from getViewMatrixOrigin, the near plane at 19.99 lies just
            // in front of z = 0, where the frustum spans exactly the view size, so one unit there
            // is one pixel. A 1080 by 2400 view gives bounds of ±540 and ±1200.
            Matrix.frustumM(fArr, 0, left, halfWidth, bottom, halfHeight, 19.99f, 36.0f);
            Matrix.orthoM(matrixSet.get(Matrices.Type.CAMERA_ORTHO), 0, left, halfWidth, bottom, halfHeight, 10.0f, 36.0f);
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI)
                    && ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
                // On a CLI display with portrait-landscape support, the camera ortho matrix is
                // turned -90 degrees about z, so content drawn with it appears rotated a quarter
                // turn.
                Matrix.rotateM(matrixSet.get(Matrices.Type.CAMERA_ORTHO), 0, -90.0f, 0.0f, 0.0f, 1.0f);
            }
            Matrix.orthoM(matrixSet.get(Matrices.Type.HUD_PERSPECTIVE), 0, left, halfWidth, bottom, halfHeight, 19.99f, 36.0f);
            Matrix.orthoM(matrixSet.get(Matrices.Type.HUD_ORTHO), 0, left, halfWidth, bottom, halfHeight, 10.0f, 36.0f);
            ((TextureManager) this.mTextureManager).mMatrices = matrixSet;
            CameraPreviewTexture displayTexture = this.mCameraPreviewDisplayTex;
            float yOffset;
            // The layout offset is read while holding the display texture's lock.
            synchronized (displayTexture) {
                yOffset = ((LayoutManager) ((SurfaceTextureRenderer) displayTexture.mRenderer).getLayoutManager())
                        .getYOffsetIfNotWideScreen();
            }
            // In dual capture previewSize is not read later, so it stays empty.
            boolean dualCaptureMode = SettingsHelper.isDualCaptureMode();
            PreviewSize previewSize;
            if (dualCaptureMode) {
                previewSize = new PreviewSize();
            } else {
                PreviewSize adjustedPreviewSize = new PreviewSize();
                PreviewSize filteredPreviewSize = (PreviewSize) draw.mFilteredBatch;
                adjustedPreviewSize.width = filteredPreviewSize.width;
                adjustedPreviewSize.height = filteredPreviewSize.height;
                // A 16:9 stream is stretched by half the layout's preview crop, in density pixels:
                // a crop of 40 at density 2.5 adds 50 to the height.
                if (PreviewSize.isAspectRatio(adjustedPreviewSize, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                    float previewCropSize = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                            .mLayout.previewCropSize;
                    if (previewCropSize > 0.0f) {
                        adjustedPreviewSize.height = (int) (previewCropSize / 2.0f * this.mDensity + adjustedPreviewSize.height);
                    }
                } else if (PreviewSize.isAspectRatio((PreviewSize) draw.mFilteredBatch,
                        PreviewSize.AspectRatio.RECTANGLE21V9) && SettingsHelper.hasCliDisplay()) {
                    int bottomInset;
                    if (CameraApp.sInstance.isGestureNavigateEnabled()) {
                        bottomInset = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .mInsets.bottom;
                    } else {
                        bottomInset = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .mInsets.bottom / 2;
                    }
                    adjustedPreviewSize.height = (int) ((((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer)
                            .getLayoutManager()).mInsets.top - bottomInset) / 2.0f + adjustedPreviewSize.height);
                }
                previewSize = adjustedPreviewSize;
            }
            Texture texture = dualCaptureMode ? this.mDualCapturePreviewTexture : this.mCameraPreviewDisplayTex;
            Vector3F endScale;
            Rotation endRotation;
            // Animated path: the start scale, rotation and Y translation are read before the new
            // sizes are applied and the end values after. The texture is then put back at the
            // start values, so the animation can carry it to the end values.
            if (animate) {
                // Cancels any layout animation still running under tag 8, so the new layout
                // replaces it instead of competing with it.
                this.mAnimationTracker.cancelAnimation(8);
                float startTranslationY = texture.getPostTranslation().y;
                Rotation rotation = texture.getRotation(4);
                Vector3F startScale = texture.getScale(4);
                if (dualCaptureMode) {
                    this.mDualCapturePreviewTexture.applyPreviewChange((PreviewSize) draw.mDrawList,
                            SettingsManager.getDualCapturePreviewSize());
                } else {
                    this.mCameraPreviewDisplayTex.setSizes((PreviewSize) draw.mDrawList, previewSize);
                }
                endScale = texture.getScale(4);
                endRotation = texture.getRotation(4);
                applyPreviewChangeValues(texture, startScale, startTranslationY, rotation);
                // The duration comes from the layout_anim_duration resource of the UI context.
                long duration = ((SurfaceTextureRenderer) this.mRenderer).getUiContext().getResources()
                        .getInteger(R.integer.layout_anim_duration);
                GeneralAnimation generalAnimation = new GeneralAnimation(new CameraPreviewViewCallback(this, endScale,
                        startScale, startTranslationY, yOffset, rotation, endRotation, texture, dualCaptureMode), duration, 0.0f,
                        1.0f, 2, 0);
                // The blur, frame and stencil textures move with the preview in the same
                // animation.
                generalAnimation.startAnimation(new Texture[]{texture, this.mModeSwitchBlurTex, this.mFrameTexture,
                        this.mPreviewStencilTexture}, this.mOrientation);
                this.mAnimationTracker.addAnimation(generalAnimation, 8);
            } else {
                if (dualCaptureMode) {
                    this.mDualCapturePreviewTexture.applyPreviewChange((PreviewSize) draw.mDrawList,
                            SettingsManager.getDualCapturePreviewSize());
                } else {
                    this.mCameraPreviewDisplayTex.setSizes((PreviewSize) draw.mDrawList, previewSize);
                }
                endScale = texture.getScale(4);
                endRotation = texture.getRotation(4);
                // Without animation the end values are applied straight away, together with the
                // layout's Y offset.
                applyPreviewChangeValues(texture, texture.getScale(4), yOffset, texture.getRotation(4));
            }
            if (!dualCaptureMode) {
                // Super zoom PIP: 90 units wide in density pixels and as tall as the preview
                // aspect ratio makes it, with a 16-unit margin. At density 3 and ratio 4/3 that is
                // 270 by 360 pixels with a 48-pixel margin.
                if (SettingsHelper.isSuperZoomMode() && this.mCameraPreviewSubDisplayTex != null) {
                    PreviewSize currentPreviewSize = getPreviewSize();
                    int pipWidth = (int) (this.mDensity * 90.0f);
                    int pipHeight = (int) (currentPreviewSize.getAspectRatio() * pipWidth);
                    int pipMargin = (int) (this.mDensity * 16.0f);
                    PreviewSize pipSize = new PreviewSize(pipWidth, pipHeight);
                    this.mCameraPreviewSubDisplayTex.setSizes(pipSize, previewSize, true);
                    this.mCameraPreviewSubDisplayTex.setScale(1.0f, 1.0f);
                    float pipAnchorY;
                    float pipAnchorOffset;
                    // With the arc zoom UI and a full-size ratio, the PIP's top edge sits right
                    // under the indicator bar and top margin. Otherwise its top edge is one margin
                    // below the preview's top edge, which lies endScale.y plus the Y offset above
                    // the center.
                    if (ZoomHelper.isArcZoomUI() && SizeUtility.isFullSizeAspectRatio(currentPreviewSize.getAspectRatio())) {
                        pipAnchorY = halfHeight - ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())
                                .getIndicatorBarAndTopMargin() * this.mDensity;
                        pipAnchorOffset = pipHeight / 2.0f;
                    } else {
                        pipAnchorY = endScale.y + yOffset - pipHeight / 2.0f;
                        pipAnchorOffset = pipMargin;
                    }
                    float pipY = pipAnchorY - pipAnchorOffset;
                    // endScale.x is half the preview width, so the PIP's right edge lands one
                    // margin in from the preview's right edge. The PIP, its inner frame and its
                    // outer frame share this center.
                    Vector3F vector3F = new Vector3F(endScale.x - pipWidth / 2.0f - pipMargin, pipY, 0.0f);
                    this.mCameraPreviewSubDisplayTex.setTranslation(4, vector3F);
                    this.mSubDisplayInnerFrameTexture.setTranslation(4, vector3F);
                    this.mSubDisplayFullFrameTexture.setTranslation(4, vector3F);
                    RectangleTexture rectangleTexture2 = this.mSubDisplayFullFrameTexture;
                    float border = this.mDensity * 1.0f;
                    // The outer frame is one density pixel wider and taller than the PIP, so its
                    // border shows around it.
                    rectangleTexture2.setSize(border + pipWidth, border + pipHeight);
                    float zoom = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                    boolean shouldEnableSuperZoomSurface = ZoomHelper.shouldEnableSuperZoomSurface(zoom);
                    // The inner frame scales with zoom times mPipZoomRatio: a 270-pixel PIP at
                    // zoom 1.5 and ratio 1 gives 405. It is resized only while the super zoom
                    // surface should be on.
                    int innerWidth = (int) (pipWidth * zoom * this.mPipZoomRatio);
                    int innerHeight = (int) (currentPreviewSize.getAspectRatio() * innerWidth);
                    if (shouldEnableSuperZoomSurface) {
                        this.mSubDisplayInnerFrameTexture.setSize((float) innerWidth, (float) innerHeight);
                    }
                    // Dividing lines exist only with the arc zoom UI. Their anchor and sizes are
                    // stored here so that later zoom updates can reuse them.
                    if (!this.mSubDisplayLines.isEmpty()) {
                        this.mSubDisplayTrans = vector3F;
                        this.mSubDisplayFullWidth = pipWidth;
                        this.mSubDisplayFullHeight = pipHeight;
                        layoutSubDisplayLines(innerWidth, innerHeight);
                    }
                }
                // The background preview is drawn at a third of its size, pinned to the view's
                // right edge just under the indicator bar. Its center is half its scaled size in
                // from the right edge and down from the bar.
                CameraPreviewTexture backgroundTexture = this.mCameraPreviewBackgroundTex;
                backgroundTexture.setSizes((PreviewSize) draw.mDrawList, (PreviewSize) draw.mFilteredBatch);
                backgroundTexture.setScale(0.33f, 0.33f);
                backgroundTexture.setScale(2, null);
                backgroundTexture.setPostTranslation(halfWidth - backgroundTexture.getScaledWidth() / 2.0f,
                        halfHeight - ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getIndicatorBarHeight()
                        * this.mDensity - backgroundTexture.getScaledHeight() / 2.0f, 0.0f);
            }
            float halfRectWidth = endScale.x;
            float halfRectHeight = endScale.y;
            float rot = endRotation.mRot;
            // A quarter-turn rotation swaps the preview's width and height on screen.
            if (rot == 90.0f || rot == 270.0f) {
                float swap = halfRectWidth;
                halfRectWidth = halfRectHeight;
                halfRectHeight = swap;
            }
            // The rect is the preview's on-screen box in view pixels, centered and then raised by
            // the Y offset. For example, end half-sizes of 540 by 720 at 90 degrees become 720 by
            // 540, so in a 1440 by 3200 view with offset 100 the rect is 1440 by 1080 at left 0
            // and top 960.
            Rect rect = new Rect(0, 0, Math.round(halfRectWidth * 2.0f), Math.round(halfRectHeight * 2.0f));
            rect.offsetTo(Math.round((((PreviewSize) draw.mDrawList).width - rect.width()) / 2.0f),
                    Math.round((((PreviewSize) draw.mDrawList).height - rect.height()) / 2.0f - yOffset));
            // getLayoutSize reads this same app-wide rect, and the desktop branch of onRotate
            // overwrites it.
            CameraApp.sInstance.mPreviewRect = rect;
            Notifier.sNotifier.postNotify(Notifier.TYPE.APPLY_PREVIEW_DONE, null);
            CameraKpiPreviewSnapshotHandler cameraKpiPreviewSnapshotHandler = this.mKpiPreviewSnapshot;
            // When frame dumps are on, both KPI buffers are reallocated to the rect's pixel count
            // under the cameraFrames lock, which onDraw also holds while saving.
            if (CameraKpiPreviewSnapshotHandler.isFrameDumpEnabled() && !cameraKpiPreviewSnapshotHandler.isDisposed) {
                synchronized (cameraKpiPreviewSnapshotHandler.cameraFrames) {
                    Buffer[] bufferArr = cameraKpiPreviewSnapshotHandler.cameraFrames;
                    bufferArr[0] = IntBuffer.allocate(rect.height() * rect.width());
                    Buffer[] bufferArr2 = cameraKpiPreviewSnapshotHandler.cameraFrames;
                    bufferArr2[1] = IntBuffer.allocate(rect.height() * rect.width());
                }
                cameraKpiPreviewSnapshotHandler.previewRect = rect;
            }
            if (dualCaptureMode) {
                this.mDualCapturePreviewTexture.onScrollEnd(false, true);
            }
        }
    }

    /**
     * Queues a same-ratio preview change. With zoom true, previewUpdate turns it into an action-4
     * diff that scales the blur from 1 to targetZoom; otherwise it becomes a blur or stencil step
     * between the two modes' rects.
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
     * Enables either the single-camera textures or the two dual capture textures, never both,
     * according to the current dual capture setting. Visibility is left as it is.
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

    /**
     * Field initializers, including mUiEventScale and the gesture detectors, run after the
     * superclass constructor returns and before this line.
     */
    public CameraPreview(SurfaceTextureRenderer renderer, iTextureManager manager)
    {
        super(renderer, manager);
        mDensity = renderer.getSurfaceDensity();
    }

    /**
     * Queues a mode change for previewUpdate. With sameRatio the target ratio is the current
     * preview's; otherwise it comes from ModeSettingsHelper for toMode and facing. autoClear lets
     * the resulting action-1 diff end continuous blur.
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

    /**
     * Shows and enables the textures that fit the current setting: the single-camera textures
     * outside dual capture (the background only when the slave is shown), and the dual capture
     * textures inside it. The sub display is only hidden here and never shown;
     * setSubPreviewVisibility shows it. Before loadTextures it logs a warning and does nothing.
     */
    public final synchronized void setCameraView(boolean visible, boolean enabled)
    {
        if(mCameraPreviewDisplayTex == null || mCameraPreviewBackgroundTex == null)
        {
            Log.w("CameraPreview", "calling setCameraView but textures are not initialized", new Throwable());
            return;
        }
        boolean dualCaptureMode = SettingsHelper.isDualCaptureMode();
        mCameraPreviewDisplayTex.setVisibility(visible && !dualCaptureMode);
        mCameraPreviewDisplayTex.setEnabled(enabled && !dualCaptureMode);
        mCameraPreviewBackgroundTex.setVisibility(visible && SettingsHelper.isDualShowSlave() && !dualCaptureMode);
        mCameraPreviewBackgroundTex.setEnabled(enabled && !dualCaptureMode);
        if(mCameraPreviewSubDisplayTex != null)
        {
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
        // The idle change carries auto clear and is processed at once under the preview's lock. It
        // becomes an action-3 diff that fades the blur out, unless the last queued diff is already
        // idle.
        PreviewChange change = new PreviewChange();
        change.mIdle = true;
        change.mAutoClear = true;
        synchronized (preview) {
            preview.mPreviewChangeList.add(change);
            preview.previewUpdate(SettingsHelper.isDualCaptureMode() ? preview.mDualCapturePreviewTexture
                    : preview.mCameraPreviewDisplayTex);
        }
    }

    /**
     * Deletes regular files in mDumpFolder whose names look like Input12.yuv or Output3_ts-45.yuv;
     * folders and files with other names stay. Nothing happens without a folder or when the folder
     * cannot be listed.
     */
    public static void clearOldDumpedPreviewFrames()
    {
        if(mDumpFolder == null)
            return;
        File files[] = mDumpFolder.listFiles();
        if(files == null)
            return;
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
        // Eye at (0, 0, 20), looking at the origin with +y up.
        Matrix.setLookAtM(VIEW_MATRIX, 0, 0.0F, 0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    }

    public static boolean isSuperZoomMode()
    {
        return SettingsHelper.isSuperZoomMode();
    }

    /**
     * Flashes the frame overlay: its alpha runs linearly from the current dim level to 0 in 200 ms
     * under tag 4, starting from 0.25 during multi shot. In scan mode, a located document, with
     * both point coordinates at 0 or more, skips the flash.
     */
    public final synchronized void animateCapture()
    {
        if(SettingsHelper.isScanMode())
        {
            Point docPoint = (Point)SettingsManager.get(SettingsManager.DOC_POINTS).mValue;
            if(docPoint.x >= 0 && docPoint.y >= 0)
                return;
        }
        float startAlpha = mAlpha;
        if(3 == mCaptureType)
            startAlpha = 0.25F;
        GeneralAnimation ga = new GeneralAnimation(new ComponentAnimationCallback(this, 0), 200L, startAlpha, 0.0F, 2, 0);
        ga.mInterpolator = new LinearInterpolator();
        ga.startAnimation(mOrientation, mFrameTexture);
        mAnimationTracker.addAnimation(ga, 4);
    }

    /**
     * Fades tex from animStart to animEnd over 200 ms with deceleration and tracks the fade under
     * tag, so a later cancel with the same tag stops it.
     */
    public final synchronized void animateFade(Texture tex, float animStart, float animEnd, int tag)
    {
        FadeAnimation fa = new FadeAnimation(new CameraPreviewFadeCallback(this, tex, animEnd), 200L, animStart, animEnd, 2, 0);
        fa.mInterpolator = new DecelerateInterpolator();
        fa.startAnimation(mOrientation, tex);
        mAnimationTracker.addAnimation(fa, tag);
    }

    /**
     * Fades the active preview from its current alpha to 0 under tag 9 and hides the super zoom
     * PIP right away.
     */
    public final void animateHidePreview()
    {
        Texture preview;
        if(SettingsHelper.isDualCaptureMode())
            preview = mDualCapturePreviewTexture;
        else
            preview = mCameraPreviewDisplayTex;
        animateFade(preview, preview.getAlpha(), 0.0F, 9);
        setSubPreviewVisibility(false);
    }

    /**
     * Moves the preview to its layout values. Scale and rotation go into stage 4, with the base
     * scale reset to 1 and the stage-2 scale cleared, and yOffset goes into the post translation;
     * rotation is skipped in dual capture. The frame overlay follows, and the stencil follows only
     * when no change is queued, no tag-6 stencil animation runs and continuous blur is off,
     * because the tag-6 animation moves the stencil itself.
     */
    public final void applyPreviewChangeValues(Texture preview, Vector3F scale, float yOffset, Rotation rotation)
    {
        preview.setStageScale(4, scale);
        preview.setScale(1.0F, 1.0F);
        if(!SettingsHelper.isDualCaptureMode())
            preview.setStageRotation(4, rotation);
        preview.setStageScale(2, null);
        preview.setPostTranslation(0.0F, yOffset, 0.0F);
        Vector3F tNewScale = new Vector3F(scale);
        float tRot = rotation.mRot;
        // A quarter turn swaps the sizes: half-sizes of 540 by 720 at 90 degrees give 720 by 540
        // and a 1440 by 1080 stencil.
        if(tRot == 90F || tRot == 270F)
            tNewScale.set(tNewScale.y, tNewScale.x, tNewScale.z);
        mFrameTexture.setStageScale(2, tNewScale);
        mFrameTexture.setStageTranslation(2, preview.getPostTranslation());
        if(mPreviewChangeList.isEmpty() && !mAnimationTracker.hasAnimation(6) && !mContinuousBlur)
        {
            mPreviewStencilTexture.setSize(tNewScale.x * 2.0F, tNewScale.y * 2.0F);
            mPreviewStencilTexture.setStageTranslation(4, preview.getPostTranslation());
        }
    }

    /**
     * Stores the new preview size as the end size. When it and the size stored when the capture
     * session closed are both valid and no camera switch is in progress, the pending image-ratio
     * animation becomes a cross fade, which keeps onSurfaceChanged from laying out again until the
     * idle blur fade clears it.
     */
    public final synchronized void checkPreviewSizeForAnim()
    {
        mEndPreviewSize = getPreviewSize();
        if(PreviewSize.isValid(mStartPreviewSize) && 
                PreviewSize.isValid(mEndPreviewSize) && 
                !mFlags.contains(Flag.CAMERA_SWITCH_ACTIVE))
        {
            mFlags.remove(Flag.ANIMATE_FOR_IMAGE_RATIO);
            mFlags.add(Flag.ANIMATE_FOR_CROSS_FADE);
        }
    }

    /**
     * Renders one display frame into the offscreen framebuffer. The framebuffer is cleared to
     * opaque black and depth, the viewport is set, the model-view is scaled by dragScaling, and
     * the display texture is drawn fully visible and opaque; its own visibility and alpha are then
     * put back.
     */
    public final void copyFrameToOffscreen(OffScreenTexture textureToUse, float dragScaling, float modelViewM[], float projectionM[])
    {
        GlToolBox.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, textureToUse.getFb());
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        textureToUse.setViewPort();
        float localMvM[] = new float[16];
        System.arraycopy(modelViewM, 0, localMvM, 0, 16);
        Texture.scale(localMvM, dragScaling, dragScaling, 1.0F);
        boolean previewVisibility = mCameraPreviewDisplayTex.isVisible();
        float previewAlpha = mCameraPreviewDisplayTex.getAlpha();
        mCameraPreviewDisplayTex.setVisibility(true);
        mCameraPreviewDisplayTex.setAlpha(1.0F);
        mCameraPreviewDisplayTex.draw(localMvM, projectionM);
        mCameraPreviewDisplayTex.setVisibility(previewVisibility);
        mCameraPreviewDisplayTex.setAlpha(previewAlpha);
    }

    /**
     * Asks for a blurred snapshot of the current frame before a switch. Use cases outside the
     * list, menu switches, and a blur still fully shown from the previous switch leave everything
     * as it is. Otherwise COPY_FRAME_FOR_PREVIEW_CHANGE is set, the blur is made visible and a
     * render is requested, and the next onDrawFbo draws the snapshot.
     */
    public final synchronized void copyPreviewFrame(ChangeEvent event)
    {
        UseCase useCase = CameraModeSwitch.getUseCase((FsmContext)event.mFsmContext);
        SwitchCase switchCase = CameraModeSwitch.getSwitchCase((FsmContext)event.mFsmContext);
        if(!CameraModeSwitch.isUseCaseAny(useCase, UseCase.MODE_SWITCH, UseCase.SAME_FACING_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH, UseCase.VIDEO_RESTART, UseCase.CAMERA_AND_MODE_SWITCH, UseCase.CONTROL_PANEL_CHANGE, UseCase.CONTROL_PANEL_REOPEN))
            return;
        boolean lastSwitchNotFinishedYet = switchCase == SwitchCase.MENU_SWITCH || (mModeSwitchBlurTex.isVisible() && Float.compare(mModeSwitchBlurTex.getAlpha(), 1.0F) == 0);
        if(lastSwitchNotFinishedYet)
            return;
        if(CameraModeSwitch.isUseCase((FsmContext)event.mFsmContext, UseCase.SAME_FACING_SWITCH))
            mFlags.add(Flag.ANIMATE_FOR_BACK_SWITCH);
        mFlags.add(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
        mModeSwitchBlurTex.setVisibility(true);
        ((SurfaceTextureRenderer)mRenderer).mRenderRequest = true;
    }

    /**
     * Fades the preview, background and dual capture textures to 0.37 when darken is true and back
     * to 1 otherwise, over 200 ms under tag 2, starting from the display texture's current alpha.
     * A call for the level already targeted does nothing, which matters because previewUpdate
     * calls this on every pass.
     */
    public final void darkenPreview(boolean darken)
    {
        float target = darken ? 0.37F : 1.0F;
        if(target == mAlpha)
            return;
        mAnimationTracker.cancelAnimation(2);
        FadeAnimation darkenAnim = new FadeAnimation(new GlowAnimationCallback(this, 0), 200L, mCameraPreviewDisplayTex.getAlpha(), target, 2, 0);
        ArrayList previewList = new ArrayList();
        previewList.add(mCameraPreviewDisplayTex);
        previewList.add(mCameraPreviewBackgroundTex);
        if(mDualCapturePreviewTexture != null)
            previewList.add(mDualCapturePreviewTexture);
        // The portrait video texture receives the control panel state at the same time.
        if(mVideoPortraitPreviewTexture != null)
            mVideoPortraitPreviewTexture.mIsControlPanelOpened = mIsControlPanelOpened;
        Texture previewArray[] = (Texture[])previewList.toArray(new Texture[0]);
        darkenAnim.startAnimation(previewArray, mOrientation);
        mAnimationTracker.addAnimation(darkenAnim, 2);
        mAlpha = target;
    }

    /**
     * Sets up camera surfaces once per mode change. It runs only when DEFE_SURFACE_LOADED is clear
     * and the textures exist, and it sets that flag at the end, so the repeated calls from
     * wait-loading, wait-for-surfaces and set-repeating do the work once until MODE_CHANGE entry
     * clears the flag.
     */
    public final synchronized void deferInitSurface(FsmContext fsmContext)
    {
        if(!mFlags.contains(Flag.DEFE_SURFACE_LOADED))
        if(isTexInitialized())
        {
            // Arc long exposure marks the star-trail texture for setup on the next star-trail
            // capture.
            if(SettingsHelper.isArcLongExposureMode())
                mFlags.add(Flag.DEFE_STAR_TRAIL_SURFACE_LOAD);
            long startTime = SystemClock.elapsedRealtime();
            // Reopens the textures for frames. This also clears SET_REPEATING_COMPLETE and
            // SURFACE_READY.
            setCameraClosing(false);
            checkPreviewSizeForAnim();
            AbstractMode currentMode = fsmContext.getModeSetup();
            ImageReader previewImageReader = currentMode.getPreviewImageReader();
            ImageReader slavePreviewImageReader = currentMode.getSlavePreviewImageReader();
            ImageReader subPreviewImageReader = currentMode.getSubPreviewImageReader();
            if(SettingsHelper.isDualCaptureMode())
            {
                // Dual capture: both camera textures get surfaces without processing or image
                // readers. The slave is the rear slave camera for the RR group and the front
                // camera otherwise.
                mDualCapturePreviewTexture.mFirstFrameCallbackCount = 0;
                CameraType masterCameraType;
                CameraType slaveCameraType;
                masterCameraType = SettingsManager.getDualCaptureRearMasterCameraType();
                if(SettingsManager.isDualCaptureCameraGroupRR())
                    slaveCameraType = SettingsManager.getDualCaptureRearSlaveCameraType();
                else
                    slaveCameraType = SettingsManager.getDualCaptureFrontCameraType();
                mDualCapturePreviewTexture.mMasterCameraPreviewTexture.mProcessingEnable = false;
                mDualCapturePreviewTexture.mMasterCameraPreviewTexture.initSurface(masterCameraType, null, false, null);
                mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.mProcessingEnable = false;
                mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.initSurface(slaveCameraType, null, false, null);
            } else
            {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                String cameraId;
                cameraId = SettingsManager.getCameraId(currentCameraType);
                // Single camera: processing follows the settings. A logical dual camera feeds its
                // main physical camera to the display texture and its aux camera to the
                // background; a plain dual camera feeds the slave camera to the background.
                boolean isPreviewProcessingNeeded = SettingsHelper.isCameraPreviewProcessingNeeded();
                boolean mono = SettingsHelper.isDualCamera() && SettingsHelper.isMonoCamera(cameraId);
                mCameraPreviewDisplayTex.mProcessingEnable = isPreviewProcessingNeeded;
                if(SettingsHelper.isDualLogicalCamera())
                    mCameraPreviewDisplayTex.initSurface(currentCameraType, SettingsHelper.getMainPhysicalCameraId(), false, previewImageReader);
                else
                    mCameraPreviewDisplayTex.initSurface(currentCameraType, null, mono, previewImageReader);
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
                // The super zoom PIP has processing turned on and reads the back tele camera when
                // MCX is supported, and the main physical camera otherwise.
                if(SettingsHelper.isSuperZoomMode() && mCameraPreviewSubDisplayTex != null)
                {
                    mCameraPreviewSubDisplayTex.mProcessingEnable = true;
                    String camId = SettingsHelper.isSuperZoomMcxSupported() ? SettingsManager.getBackTeleCamera() : SettingsHelper.getMainPhysicalCameraId();
                    mCameraPreviewSubDisplayTex.initSurface(currentCameraType, camId, false, subPreviewImageReader);
                }
            }
            enableFpsReporting();
            // On first start, the first frame of the active preview reports startup, and the PIP
            // gets its own first-frame listener.
            if(CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT))
            {
                if(SettingsHelper.isDualCaptureMode())
                    mDualCapturePreviewTexture.setFirstFrameCallback(new StartupFirstFrameListener(this, fsmContext, 0));
                else
                {
                    mCameraPreviewDisplayTex.setFirstFrameCallback(new StartupFirstFrameListener(this, fsmContext, 1));
                    if(SettingsHelper.isSuperZoomMode() && mCameraPreviewSubDisplayTex != null)
                        mCameraPreviewSubDisplayTex.setFirstFrameCallback(new CameraPreviewFirstFrameListener(this, 3));
                }
            }
            // Viewfinder geometry and the enabled textures are refreshed for the new surfaces
            // before the flag is set.
            updateViewfinder();
            setCameraView();
            mFlags.add(Flag.DEFE_SURFACE_LOADED);
            if(Util.KPI_DEBUG)
                Log.d("CameraPreview", (new StringBuilder()).append("deferInitSurface dur:").append(SystemClock.elapsedRealtime() - startTime).toString());
        }
    }

    /**
     * A surface change that arrives with flags set and with both sizes equal to those held before
     * super.doSurfaceChanged runs is marked ANIMATE_SURFACE_CHANGE. onSurfaceChanged consumes that
     * mark to animate the new layout.
     */
    @Override
    public final void doSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        // flags already set and sizes unchanged: animate the surface change
        if (!mFlags.isEmpty() && Objects.equals(mViewSize, viewSize)
                && Objects.equals(mPreviewSize, previewSize)) {
            mFlags.add(Flag.ANIMATE_SURFACE_CHANGE);
        }

        // size of the stream we are reading from
        if (mVideoPortraitPreviewTexture != null) {
            mVideoPortraitPreviewTexture.setPreviewSize(previewSize);
        }

        if (mMirrorPreviewTexture != null) {
            mMirrorPreviewTexture.setPreviewSize(previewSize);
        }

        super.doSurfaceChanged(viewSize, previewSize);
    }

    /**
     * Turns on frame timing for the active preview. In dual capture the master texture follows the
     * app info setting; otherwise the display texture also times frames for a front camera with
     * SW_FLASH set to 2.
     */
    public final synchronized void enableFpsReporting() {
        final boolean fpsFlagEnabled = (Boolean) SettingsManager.get(SettingsManager.APP_INFO).mValue;
        final boolean isFrontFacing = SettingsHelper.isCurrentFrontCamera();
        final boolean isFlashOn =
                ((Integer) SettingsManager.get(SettingsManager.SW_FLASH).mValue == 2);

        if (SettingsHelper.isDualCaptureMode()) {
            final DualCapturePreviewTexture dualTexture = mDualCapturePreviewTexture;
            synchronized (dualTexture) {
                final CameraPreviewTexture masterTexture = dualTexture.mMasterCameraPreviewTexture;
                synchronized (masterTexture) {
                    masterTexture.mFrameTimeEnable = fpsFlagEnabled;
                }
            }
        } else {
            final CameraPreviewTexture displayTexture = mCameraPreviewDisplayTex;
            synchronized (displayTexture) {
                displayTexture.mFrameTimeEnable = fpsFlagEnabled || (isFrontFacing && isFlashOn);
            }
        }
    }

    /**
     * Returns a new texture that draws the same preview for another component, chosen in priority
     * order: dual capture when both its textures are enabled; portrait video when that mode is on
     * and its texture is enabled and visible; mirror when that mode is on and a transformation is
     * wanted; otherwise a frame texture over the display texture.
     */
    public final synchronized Texture getCameraPreviewTexCopy(
            iGlComponent component, boolean withTransformation) {

        if (isDualCaptureTextureEnabled()) {
            return new DualCapturePreviewTexture(mDualCapturePreviewTexture);
        }
        if ((mVideoPortraitPreviewTexture != null)
                && mVideoPortraitPreviewTexture.mEnabled
                && mVideoPortraitPreviewTexture.isVisible()
                && SettingsHelper.isPortraitVideoMode()) {
            return new VideoPortraitPreviewTexture(mVideoPortraitPreviewTexture);
        }
        if (SettingsHelper.isMirrorMode() && withTransformation) {
            return new MirrorPreviewTexture(mMirrorPreviewTexture);
        }
        return new CameraPreviewFrameTexture(this, mCameraPreviewDisplayTex, component, 3);
    }

    /**
     * Size of the rect published by applyPreviewChange, or an empty PointF before the textures
     * load.
     */
    @Override
    public final PointF getLayoutSize() {
        if (isTexInitialized()) {
            final Rect previewRect = CameraApp.sInstance.mPreviewRect;
            return new PointF(previewRect.width(), previewRect.height());
        }
        return new PointF();
    }

    /**
     * Post translation of the active preview, or the origin before the textures load.
     */
    public final Vector3F getPosition() {
        if (isTexInitialized()) {
            return (SettingsHelper.isDualCaptureMode() ? mDualCapturePreviewTexture
                    : mCameraPreviewDisplayTex).getPostTranslation();
        }
        return new Vector3F(0.0f, 0.0f, 0.0f);
    }

    /**
     * Dual capture uses the FBO size. Otherwise the PREVIEW_SIZE setting is wrapped in a new
     * PreviewSize on each call.
     */
    public final PreviewSize getPreviewSize() {
        if (SettingsHelper.isDualCaptureMode()) {
            return SettingsManager.getDualCapturePreviewFboSize();
        }

        return new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
    }

    /**
     * Keys whose transitions this component asks to receive. The branches of stateChanged and
     * handleHDR10ModeState test these keys, and the ArraySet drops duplicates among the groups.
     */
    @Override
    public final Collection getStatesToListenFor() {
        final Set result = new ArraySet();

        result.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        result.addAll(StateHelper.STATE_KEYS_APP_INIT);
        result.addAll(StateHelper.STATE_KEYS_IDLE);

        result.addAll(Arrays.asList(
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_TEARDOWN_KEY,
                CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_SET_REPEATING_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                MultiShotStates.MS_CAPTURE_KEY,
                MultiShotStates.MULTI_SHOT_KEY,
                VideoStates.VIDEO_KEY,
                VideoStates.VIDEO_CAPTURING_KEY,
                VideoStates.VIDEO_DV_TIMER_KEY,
                VideoStates.VIDEO_DV_TUTORIAL_KEY,
                VideoStates.VIDEO_PAUSED_KEY,
                VideoStates.VIDEO_SET_REPEATING_KEY,
                VideoStates.VIDEO_SNAP_COPY_PREVIEW_KEY,
                VideoStates.VIDEO_SNAP_CAPTURE_KEY,
                VideoStates.VIDEO_STOP_CAPTURE_KEY,
                VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                VideoStates.CODEC_VIDEO_STOP_KEY,
                VideoStates.CODEC_VIDEO_PAUSED_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                Zoom.ZOOM_JUMP_KEY,
                SingleShotStates.SS_CAPTURE_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_UNLOCK_FOCUS_KEY,
                SingleShotStates.SS_REVIEW_KEY,
                ControlPanelStates.CONTROL_PANEL_UPDATE_KEY,
                Main.CLOSE_KEY
        ));

        return result;
    }

    @Override
    public final String getTag() {
        return "CameraPreview";
    }

    /**
     * HDR10 handling that runs ahead of stateChanged; true means the event is taken here and
     * stateChanged returns. On MODE_CHANGE entry it decides whether the switch leaves or enters
     * HDR10 video. While ENTER_HDR10_MODE is set, events that reach the end of this method are
     * taken here too, except app closing events.
     */
    public final boolean handleHDR10ModeState(final ChangeEvent change) {
        if (change.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // A new mode change needs its surfaces set up again.
            mFlags.remove(Flag.DEFE_SURFACE_LOADED);
            final UseCase useCase = CameraModeSwitch.getUseCase((FsmContext) change.mFsmContext);

            final SwitchCase hdr10SwitchCase =
                    CameraModeSwitch.getHDR10SwitchCase((FsmContext) change.mFsmContext);

            final BaseBundle bundle =
                    ((FsmContext) change.mFsmContext).getBundle(FsmContext.BundleType.MODE);

            // A control panel change or reopen, unless it is for the video HDR10 setting itself
            boolean controlPanelChange = CameraModeSwitch.isUseCaseAny(useCase,
                    UseCase.CONTROL_PANEL_CHANGE, UseCase.CONTROL_PANEL_REOPEN);
            if (controlPanelChange) {
                final String setting = bundle.getString("SETTING");
                if (setting != null && setting.equals(SettingsManager.VIDEO_HDR10.mName)) {
                    controlPanelChange = false;
                }
            }

            final boolean isCameraSwitch = (useCase == UseCase.CAMERA_SWITCH);

            // Current (or requested) camera facing; a camera switch enters the other facing
            int facing = bundle.getInt("FROM_FACING", -1);
            if (facing == -1) {
                facing = SettingsHelper.getCameraFacing();
            }
            // A camera switch flips the facing: 1 becomes 0 and any other value becomes 1.
            final int enterFacing = isCameraSwitch ? (facing == 1 ? 0 : 1) : facing;

            // Current (or requested) mode; -1 falls back to the current mode
            final int currentMode = SettingsHelper.getCurrentMode();
            int mode = bundle.getInt("MODE", -1);
            if (mode == -1) {
                mode = currentMode;
            }
            // The mode being left is the current mode for camera switches and control panel
            // changes, and SRC_MODE otherwise, with -1 falling back to the current mode.
            int exitMode = (isCameraSwitch || controlPanelChange)
                    ? currentMode
                    : bundle.getInt("SRC_MODE");
            if (exitMode == -1) {
                exitMode = currentMode;
            }

            // An explicit control-panel HDR10 switch case decides. Without one, the mode settings
            // for the entered mode and facing, or the exited mode and facing, decide.
            final boolean enteringHDR10 =
                    (hdr10SwitchCase == SwitchCase.CONTROL_PANEL_ENTER_HDR10)
                            || ((hdr10SwitchCase == null)
                            && SettingsHelper.isVideoHDR10Mode(mode, enterFacing));
            final boolean exitingHDR10 =
                    (hdr10SwitchCase == SwitchCase.CONTROL_PANEL_EXIT_HDR10)
                            || ((hdr10SwitchCase == null)
                            && SettingsHelper.isVideoHDR10Mode(exitMode, facing));

            mFlags.addOrRemoveIf(exitingHDR10, Flag.EXIT_HDR10_MODE);
            mFlags.addOrRemoveIf(enteringHDR10, Flag.ENTER_HDR10_MODE);

            // Entering HDR10 is taken here only from a control panel change; leaving HDR10 is
            // always taken.
            return (mFlags.contains(Flag.ENTER_HDR10_MODE) && controlPanelChange)
                       || mFlags.contains(Flag.EXIT_HDR10_MODE);
        } else if (change.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
            return mFlags.contains(Flag.EXIT_HDR10_MODE);

        } else if (change.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)
                || change.isReentering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {

            final int currentMode = SettingsHelper.getCurrentMode();
            mFlags.addOrRemoveIf(
                    SettingsHelper.isVideoHDR10Mode(currentMode, SettingsHelper.getCameraFacing()),
                    Flag.ENTER_HDR10_MODE);

            // Entering HDR10: the camera textures are marked closing, hidden and disabled, and the
            // event is taken.
            if (mFlags.contains(Flag.ENTER_HDR10_MODE)) {
                setCameraClosing(true);
                setCameraView(false, false);
                return true;
            }

        } else if (change.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            //When Camera is in IDLE state we should reset Camera switching flag.
            mFlags.remove(Flag.CAMERA_SWITCHING);

            // Now other events can be handled.
            mEnableUiEvent = true;
            mCliGestureRecording = false;

            // On idle after leaving HDR10 through a switch, the exit flag is cleared. If HDR10 is
            // not entered again, the blur is hidden and reset, the views come back, and the
            // preview fades in from 0 to 1, or to 0.37 with the control panel open, under tag 7.
            if (mFlags.contains(Flag.EXIT_HDR10_MODE)
                    && CameraModeSwitch.isUseCaseAny((FsmContext) change.mFsmContext,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH,
                        UseCase.SAME_FACING_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART)) {

                mFlags.remove(Flag.EXIT_HDR10_MODE);

                // Not entering HDR10 again: fade the camera preview back in
                if (!mFlags.contains(Flag.ENTER_HDR10_MODE)) {
                    mModeSwitchBlurTex.setVisibility(false);
                    mModeSwitchBlurTex.setAlpha(1f);
                    resetBlurTex();

                    // Reset view to camera view
                    setCameraView();

                    float startAlpha = 0f;
                    final float endAlpha;
                    if (mIsControlPanelOpened) {
                        endAlpha = 0.37f;
                    } else {
                        endAlpha = 1f;
                    }

                    final Texture previewToFade =
                            SettingsHelper.isDualCaptureMode() ? mDualCapturePreviewTexture
                                    : mCameraPreviewDisplayTex;

                    animateFade(previewToFade, startAlpha, endAlpha, 7);

                    mFlags.remove(Flag.CAMERA_SWITCHING);
                    mFlags.remove(Flag.ANIMATE_FOR_IMAGE_RATIO);
                    mFlags.remove(Flag.VIDEO_STOP);
                    mFlags.remove(Flag.ANIMATE_FOR_CROSS_FADE);

                }
                return true;
            }

        } else if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)
                || change.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)
                || change.isExiting(Main.CLOSE_KEY)) {
            // App closing events always go on to stateChanged.
            return false;

        }

        // While entering HDR10, the remaining events are taken here. Wait-for-surfaces exit still
        // lays out the preview and the HDR10 component, and wait-loading exit starts effects on
        // first start when MCF is allowed, then keeps the blur and the camera views hidden.
        if (mFlags.contains(Flag.ENTER_HDR10_MODE)) {
            if (change.isExiting(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                if (mViewSize != null) {
                    applyPreviewChange(new BatchDraw(mViewSize, getPreviewSize()), false);

                    // Apply Drawing info for the HDR10 Mode comp
                    final HDR10ModeComponent component = (HDR10ModeComponent)
                            ((TextureManager) mTextureManager).getComponent(DrawOrder.HDR10);
                    if (component != null) {
                        component.applyPreviewChange(false);
                    }
                }
            } else if (change.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                if (CameraModeSwitch.isUseCase((FsmContext) change.mFsmContext, UseCase.CAMERA_INIT) &&
                        (Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue) {
                    MeisheEffects.init();
                }
                mModeSwitchBlurTex.setVisibility(false);
                setCameraView(false, false);
            }
            return true;
        }

        return false;
    }

    // Dual capture texture is available?
    public final boolean isDualCaptureTextureEnabled() {
        if (mDualCapturePreviewTexture != null) {
            // Both halves must be enabled; a single enabled texture counts as not enabled.
            return (mDualCapturePreviewTexture.mMasterCameraPreviewTexture.isEnabled() &&
                    mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.isEnabled());
        }
        return false;
    }

    /**
     * Places the four dividing lines between the inner frame (width by height) and the PIP edge,
     * each centered in its gap around mSubDisplayTrans. For example, a PIP 360 high with an inner
     * frame 240 high leaves 60-pixel gaps, so the top line is 60 long and centered 150 above the
     * PIP center, covering 120 to 180.
     */
    public final void layoutSubDisplayLines(final int width, final int height) {
        if (mSubDisplayLines.isEmpty()) {
            return;
        }

        final Vector3F topVert = new Vector3F(0.0f, 1.0f, 0.0f);
        final Vector3F bottomVert = new Vector3F(0.0f, -1.0f, 0.0f);
        final Vector3F rightVert = new Vector3F(1.0f, 0.0f, 0.0f);
        final Vector3F leftVert = new Vector3F(-1.0f, 0.0f, 0.0f);

        final float leftRightLineLength = (mSubDisplayFullHeight - height) / 2.0f;
        final float topBottomLineLength = (mSubDisplayFullWidth - width) / 2.0f;

        ///////////////// top line
        LineTexture line = mSubDisplayLines.get(0);
        // Unit vertices from -1 to 1 along y, scaled to density pixels wide and half the gap long,
        // give a line exactly one gap long.
        line.setVerts(topVert, bottomVert);
        line.setPostScale(mDensity, leftRightLineLength / 2.0f, 1.0f);
        Vector3F pos = new Vector3F(mSubDisplayTrans);
        // Subtracting a negative offset moves the top line up by half the PIP height less half the
        // gap.
        pos.subtract(0.0f, -mSubDisplayFullHeight / 2.0f + leftRightLineLength / 2.0f);
        line.setTranslation(4, pos);

        ///////////////// bottom line
        line = mSubDisplayLines.get(1);
        line.setVerts(topVert, bottomVert);
        line.setPostScale(mDensity, leftRightLineLength / 2.0f, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        pos.subtract(0.0f, mSubDisplayFullHeight / 2.0f - leftRightLineLength / 2.0f);
        line.setTranslation(4, pos);

        ///////////////// right line
        line = mSubDisplayLines.get(2);
        // Horizontal lines: vertices along x, scaled by half the side gap in x and by density
        // pixels in y.
        line.setVerts(rightVert, leftVert);
        line.setPostScale(topBottomLineLength / 2.0f, mDensity, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        // The right line's center lands half the PIP width minus half the gap to the right of the
        // PIP center; the left line mirrors it.
        pos.subtract(-mSubDisplayFullWidth / 2.0f + topBottomLineLength / 2.0f, 0.0f);
        line.setTranslation(4, pos);

        ///////////////// left line
        line = mSubDisplayLines.get(3);
        line.setVerts(rightVert, leftVert);
        line.setPostScale(topBottomLineLength / 2.0f, mDensity, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        pos.subtract(mSubDisplayFullWidth / 2.0f - topBottomLineLength / 2.0f, 0.0f);
        line.setTranslation(4, pos);
    }

    /**
     * Loads all the textures and initializes the attached Animations
     */
    @Override
    public final synchronized boolean loadTextures() {
        List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;

        // set continuous blur to false
        mContinuousBlur = false;

        // Changes queued before a previous unload are dropped.
        mPreviewDiffList.clear();
        mPreviewChangeList.clear();

        // Get Filter ViewModel
        ViewModelStoreOwner scopeOwner = (ViewModelStoreOwner) ((SurfaceTextureRenderer) mRenderer).getUiContext();
        // The filter view model is scoped to the renderer's UI context, which has to be a
        // ViewModelStoreOwner.
        mFilterMeisheViewModel = (FilterMeisheViewModel) new ViewModelProvider(scopeOwner).get(FilterMeisheViewModel.class);

        mCameraPreviewDisplayTex = new CameraPreviewFrameTexture(this, mRenderer, true,
                SurfaceManager.SurfaceType.PREVIEW, mTextureManager, this, 0);
        mCameraPreviewBackgroundTex = new CameraPreviewFrameTexture(this, mRenderer, false,
                SurfaceManager.SurfaceType.PREVIEW, mTextureManager, this, 1);

        // Add a dual capture preview texture only when dual capture preview is supported
        if (SettingsHelper.isDualCaptureSupported(((SurfaceTextureRenderer) mRenderer).isCliDisplay())) {
            mDualCapturePreviewTexture = new DualCapturePreviewTexture(mRenderer, mTextureManager, this, mAnimationTracker);
        }

        // The super zoom PIP texture exists only when super zoom and its assist window are
        // supported. The PIP frames and lines are created only together with it.
        if (SettingsHelper.isSuperZoomSupported() && SettingsHelper.isSuperZoomAssistWindowSupported()) {
            mCameraPreviewSubDisplayTex = new CameraPreviewFrameTexture(this, mRenderer, false,
                    SurfaceManager.SurfaceType.SUB_PREVIEW, mTextureManager, this, 2);
        }

        // All three first-frame callbacks send the same LOADING_PREVIEW_COMPLETE trigger through
        // the renderer. onSurfaceChanged and updateCameraPreviewSubDisplayTex arm them on the
        // matching textures.
        mFirstFrameCallback = () -> {
            Trigger trigger = new Trigger(Trigger.Event.LOADING_PREVIEW_COMPLETE);
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
        };
        mDualCaptureFirstFrameCallback = () -> {
            Trigger trigger = new Trigger(Trigger.Event.LOADING_PREVIEW_COMPLETE);
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
        };
        mSubPreviewFirstFrameCallback = () -> {
            Trigger trigger = new Trigger(Trigger.Event.LOADING_PREVIEW_COMPLETE);
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
        };
        // The same trigger is also sent once now, during load.
        Trigger trigger = new Trigger(Trigger.Event.LOADING_PREVIEW_COMPLETE);
        ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);

        // Alpha 0 keeps the overlay invisible until animateCapture fades it.
        mFrameTexture = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_75_BLACK, 0);
        mFrameTexture.setAlpha(0.0f);

        mModeSwitchBlurTex = new BlurPreviewTexture(this, mRenderer, mTextureManager, false);
        mModeSwitchBlurTex.setVisibility(false);

        if (SettingsHelper.isPortraitVideoSupported(((SurfaceTextureRenderer) mRenderer).isCliDisplay())) {
            mVideoPortraitPreviewTexture = new VideoPortraitPreviewTexture(
                    mRenderer, getPreviewSize(), mCameraPreviewDisplayTex);
            mVideoPortraitPreviewTexture.loadTexture();
        }

        if (SettingsHelper.isCliMirrorSupported() &&
                ((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
            mMirrorPreviewTexture = new MirrorPreviewTexture(
                    mRenderer, getPreviewSize(), mCameraPreviewDisplayTex,
                    mTextureManager, this);
            mMirrorPreviewTexture.loadTexture();
        }

        // prepare preview stencil
        mPreviewStencilTexture = new PreviewStencilTexture(mRenderer);
        mPreviewStencilTexture.setPostScale(1.0f, 1.0f, 1.0f);

        if (mCameraPreviewSubDisplayTex != null) {
            // prepare the inner frame texture
            mSubDisplayInnerFrameTexture = new RectangleTexture(mRenderer);
            mSubDisplayInnerFrameTexture.setLineWidth(mDensity * 1);

            // prepare the full frame texture
            mSubDisplayFullFrameTexture = new RectangleTexture(mRenderer);
            mSubDisplayFullFrameTexture.setLineWidth(mDensity * 1);

            // prepare the lines dividing the preview
            if (ZoomHelper.isArcZoomUI()) {
                // Four lines, stored in the order top, bottom, right, left, which is the order
                // layoutSubDisplayLines reads them by index.
                for (int i = 0; i < 4; i++) {
                    int color = CameraApp.sInstance.getColor(R.color.sub_display_line_white);
                    LineTexture line = new LineTexture(mRenderer, color);
                    line.setLineWidth(mDensity * 1);
                    line.setVisibility(false);
                    line.loadTexture();
                    mSubDisplayLines.add(line);
                }
            }

            // load sub display preview texture
            mCameraPreviewSubDisplayTex.setAlpha(1.0f);
            mCameraPreviewSubDisplayTex.setRotation(2, null);
            mCameraPreviewSubDisplayTex.setVisibility(false);
            mCameraPreviewSubDisplayTex.loadTexture();
        }

        // To get correct position of display texture and background
        getViewMatrixOrigin();

        // Update view matrix of the texture manager
        TextureManager textureManager = (TextureManager) mTextureManager;
        System.arraycopy(VIEW_MATRIX, 0, textureManager.mVMatrix, 0, 16);

        // Set the display texture to full opaque.
        mCameraPreviewDisplayTex.setAlpha(1);
        mCameraPreviewDisplayTex.setRotation(2, null);

        // Always set the background to fully opaque.
        mCameraPreviewBackgroundTex.setAlpha(1);
        mCameraPreviewBackgroundTex.setRotation(2, null);

        if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.setAlpha(1);
            mDualCapturePreviewTexture.setRotation(2, null);
        }

        Point surfaceMaxSize = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mMaxSurfaceSize;
        int maxWidth = (int) (surfaceMaxSize.x * 0.5f);
        int maxHeight = (int) (surfaceMaxSize.y * 0.5f);
        float halfWidth = maxWidth * 1.0f / 2;
        float halfHeight = maxHeight * 1.0f / 2;

        float[] globalOrtho = new float[16];
        Matrix.setIdentityM(globalOrtho, 0);
        Matrix.orthoM(globalOrtho, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, 10, 20);

        mCameraPreviewDisplayTex.loadTexture(); // Preview
        mCameraPreviewBackgroundTex.loadTexture(); // Preview background
        if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.loadTexture(); // Dual capture preview
        }
        mModeSwitchBlurTex.loadTexture();

        // After a load no capture runs, and all flags start clear.
        mCaptureType = 7;
        mFlags.clear();

        mStartPreviewSize = new PreviewSize();
        mEndPreviewSize = new PreviewSize();

        // The Notifier and control panel registrations made here are undone by unloadTextures.
        registerListener(true);

        // Register to the visibility controller to obtain updates whenever the UI asks a change
        // on the control panel visibility
        ComponentVisibilityControl.registerControlPanelListener(true, mControlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

        mKpiPreviewSnapshot = new CameraKpiPreviewSnapshotHandler();

        if (FeaturesUtil.ENABLE_FRAME_LOG) {
            mFrameCount = 0;
            mDrawCount = 0;
            mDrawId = 0;
            mDebugId = new Random().nextInt(99);

            mFrameIdTexture = new TextTexture(mRenderer, "0", 56, Color.GREEN, 0);
            mFrameIdTexture.loadTexture();
            mFrameIdTexture.setVisibility(true);
            mFrameIdTexture.setPostTranslation(0f, 230f * mDensity, 0f);
        }

        // Textures start hidden and disabled; state events turn them on.
        setCameraView(false, false);

        List carrierValuesAfter = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
        return true;
    }

    /**
     * Draws the content of this iGlComponent on screen.
     */
    @Override
    public final synchronized void onDraw(float[] viewMatrix, float[] projMatrix,
                                          float[] vpMatrix) {

        // enable stencil buffer test
        GlToolBox.enableStencil(mPreviewStencilTexture, true, viewMatrix, projMatrix);

        // replace the destination while the display texture is not fully opaque
        if (!(Math.abs(mCameraPreviewDisplayTex.getAlpha() - 1.0f) < 0.03f)) {
            // For example, a fade at alpha 0.5 writes the preview's own color without mixing it
            // with what is beneath.
            GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        } else {
            // Within 0.03 of opaque, standard premultiplied-alpha blending is used.
            GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        /**
         * Draw the camera preview or star trail camera preview
         */
        Texture previewTexture = null;
        // The star-trail texture replaces the live preview while it is visible.
        if (mCameraPreviewStarTrailTex != null && mCameraPreviewStarTrailTex.isVisible()) {
            previewTexture = mCameraPreviewStarTrailTex;
        } else {
            previewTexture = mCameraPreviewDisplayTex;
        }
        previewTexture.draw(viewMatrix, projMatrix);

        // The dual capture choice cached by onPreDraw decides here.
        if (mDrawIsDualCapture) {
            mDualCapturePreviewTexture.draw(viewMatrix, projMatrix);
        }

        /**
         * Draw video portrait preview in the view
         */
        if (mVideoPortraitPreviewTexture != null) {
            mVideoPortraitPreviewTexture.draw(viewMatrix, projMatrix);
        }

        /**
         * Draw mirror preview in the view
         */
        if (mMirrorPreviewTexture != null) {
            mMirrorPreviewTexture.draw(viewMatrix, projMatrix);
        }

        mFrameTexture.draw(viewMatrix, projMatrix);

        mModeSwitchBlurTex.draw(viewMatrix, projMatrix);

        GLES20.glStencilMask(0xFFFFFFFF); // enable writing into the stencil buffer
        GlToolBox.checkGlError("glStencilMask");
        // Stencil testing ends here, so the PIP, its frames and lines, and the corner background
        // are drawn outside the preview area too.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GlToolBox.checkGlError("glDisable");

        /**
         * Draw the sub display camera preview
         */
        if (mDrawIsSuperMode && mCameraPreviewSubDisplayTex != null) {
            // sub display camera preview
            mCameraPreviewSubDisplayTex.draw(viewMatrix, projMatrix);
            // draw the inner frame
            mSubDisplayInnerFrameTexture.draw(viewMatrix, projMatrix);
            // draw the dividing lines
            for (LineTexture line : mSubDisplayLines) {
                line.draw(viewMatrix, projMatrix);
            }
            // draw the full frame
            mSubDisplayFullFrameTexture.draw(viewMatrix, projMatrix);
        }

        /**
         * Draw the background
         */
        mCameraPreviewBackgroundTex.draw(viewMatrix, projMatrix);

        // Leaves standard premultiplied blending set, whichever branch was taken above.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Queue the current frame to the dump queue
        if (CameraKpiPreviewSnapshotHandler.isFrameDumpEnabled()) {
            // Check the handler for validation
            if (!mKpiPreviewSnapshot.isDisposed) {
                // Synchronized the frame queue to access
                synchronized (mKpiPreviewSnapshot.cameraFrames) {
                    mKpiPreviewSnapshot.savePreviewPixelsIntoBuffer();
                }
            }
        }

        // Frame logging covers only the first 15 frames of a run.
        if (FeaturesUtil.ENABLE_FRAME_LOG && mFrameCount < 15) {
            mFrameIdTexture.draw(viewMatrix, projMatrix);
            Log.d("CameraPreview", "DEBUG_FRAME_IDX draw " + mFrameIdTexture.mValue + " display:" + mCameraPreviewDisplayTex.isVisible());
        }
    }

  /**
   * Feeds camera frames into the preview textures, takes the blur snapshot for a pending switch,
   * lets queued preview changes advance through previewUpdate, keeps continuous blur fed, and
   * serves a pending frame copy.
   */
  @Override
  public final synchronized void onDrawFbo(float[] mvpMatrix, float[] fboTransformMatrix, float[] scalingMatrix) {
    mCameraPreviewDisplayTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mCameraPreviewStarTrailTex != null)
      mCameraPreviewStarTrailTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mDrawIsSuperMode && (mCameraPreviewSubDisplayTex != null))
      mCameraPreviewSubDisplayTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mDrawIsDualCapture)
      mDualCapturePreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
    mFrameTexture.drawFbo(mvpMatrix, fboTransformMatrix);
    // Portrait video and mirror previews are hidden during a switch, and shown and fed otherwise.
    if (mFlags.contains(Flag.CAMERA_SWITCHING) ||
      mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE)) {
      if (mVideoPortraitPreviewTexture != null)
        mVideoPortraitPreviewTexture.setVisibility(false);
      if (mMirrorPreviewTexture != null)
        mMirrorPreviewTexture.setVisibility(false);
    } else {
      if (mVideoPortraitPreviewTexture != null) {
        mVideoPortraitPreviewTexture.setVisibility(true);
        mVideoPortraitPreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
      }
      if (mMirrorPreviewTexture != null) {
        mMirrorPreviewTexture.setVisibility(true);
        mMirrorPreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
      }
    }
    // The blur snapshot is drawn from the current frame only on the first request of a switch.
    // CAMERA_SWITCHING then blocks further snapshots until it is cleared, and the request flag is
    // consumed either way.
    if (mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE)) {
      if (!mFlags.contains(Flag.CAMERA_SWITCHING)) {
        resetBlurTex();
        mModeSwitchBlurTex.setAlpha(1.0f);
        mModeSwitchBlurTex.drawFbo(mvpMatrix, fboTransformMatrix);
        mFlags.add(Flag.CAMERA_SWITCHING);
      }
      mFlags.remove(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
    }
    // Every FBO pass gives queued preview changes a chance to advance.
    previewUpdate(mDrawIsDualCapture ? mDualCapturePreviewTexture : mCameraPreviewDisplayTex);
    // Continuous blur needs a visible, non-transparent preview as its source, so a near-zero alpha
    // is reset to 1 and a hidden preview is shown, except in dual capture.
    if (mContinuousBlur) {
      if (mCameraPreviewDisplayTex.getAlpha() < 0.001f)
        mCameraPreviewDisplayTex.setAlpha(1.0f);
      if (!mCameraPreviewDisplayTex.isVisible() && !mDrawIsDualCapture)
        mCameraPreviewDisplayTex.setVisibility(true);
      mModeSwitchBlurTex.setAlpha(1.0f);
      mModeSwitchBlurTex.setVisibility(true);
      mModeSwitchBlurTex.drawFbo(mvpMatrix, fboTransformMatrix);
    }

    FrameCopyRequest copyRequest = mFrameCopyRequest;
    if (copyRequest != null) {
      // The copy is scaled so that the request rect fills the maximum surface width: a 720-wide
      // rect on a 1440 maximum surface is doubled.
      float scale = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mMaxSurfaceSize.x / (float)copyRequest.mRect.width();
      Point surfaceSize = copyRequest.mOffscreenTexture.getSize();
      float[] scaledProjectionMatrix = new float[16];
      // The projection is centered on the offscreen texture's own size.
      Matrix.orthoM(scaledProjectionMatrix, 0,
        -surfaceSize.x / 2.0f, surfaceSize.x / 2.0f,
        -surfaceSize.y / 2.0f, surfaceSize.y / 2.0f,
        10.0f, 36.0f);
      float[] scaledMvpMatrix = new float[16];
      System.arraycopy(mvpMatrix, 0, scaledMvpMatrix, 0, 16);
      // Moves the rect's center to the surface center before the scale is applied.
      Texture.translate(scaledMvpMatrix, copyRequest.mRect.exactCenterX() -
        ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.x / 2.0f,
        copyRequest.mRect.exactCenterY() -
          ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.y / 2.0f,
        0);
      Texture.scale(scaledMvpMatrix, scale, scale, 1.0f);
      copyFrameToOffscreen(copyRequest.mOffscreenTexture, copyRequest.mScale,
        scaledMvpMatrix, scaledProjectionMatrix);
      // The callback runs on this pass, right after the draw, and the request is dropped so it is
      // served once.
      copyRequest.mFrameCopyCallback.onCopyDone();
      mFrameCopyRequest = null;
    }
  }

  /**
   * Caches this frame's super zoom and dual capture choices, prepares the fed textures and steps
   * every tracked animation. It returns true while any part of this component can show, or while a
   * preview diff or blur snapshot is pending.
   */
  @Override
  public final synchronized boolean onPreDraw(float[] mvpMatrix, float[] fboTransformMatrix,
                                        float[] scaleMatrix) {
    mDrawIsSuperMode = SettingsHelper.isSuperZoomMode();
    mDrawIsDualCapture = isDualCaptureTextureEnabled();
    mCameraPreviewDisplayTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    if (mCameraPreviewStarTrailTex != null) {
      mCameraPreviewStarTrailTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    if (mDrawIsSuperMode && mCameraPreviewSubDisplayTex != null) {
      mCameraPreviewSubDisplayTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    if (mDrawIsDualCapture) {
      mDualCapturePreviewTexture.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    mAnimationTracker.animationUpdate(mvpMatrix);

    // The label reads debug id, draw count, frame count and draw id, for example 42-1-0-7.
    if (FeaturesUtil.ENABLE_FRAME_LOG) {
      if (mFrameCount < 15) {
        if (mFrameCount <= 0) {
          mDrawCount++;
        }
        mDrawId++;
        mFrameIdTexture.setText(String.format("%s-%s-%s-%s",
          mDebugId, mDrawCount, mFrameCount, mDrawId));
        Log.d("CameraPreview", "DEBUG_FRAME_IDX onPreDraw " + mFrameIdTexture.mValue);
      }
    }
    return mCameraPreviewDisplayTex.isVisible() ||
      mDualCapturePreviewTexture != null && mDualCapturePreviewTexture.isVisible() ||
      mModeSwitchBlurTex.isVisible() ||
      mCameraPreviewBackgroundTex.isVisible() ||
      !mPreviewDiffList.isEmpty() ||
      mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
  }

  /**
   * Stores the orientation first so that animations started later use it, then turns every preview
   * texture that exists.
   */
  @Override
  public final synchronized void onRotate(int orientation) {
    mOrientation = orientation;
    if (!isTexInitialized())
      return;
    mCameraPreviewDisplayTex.setDisplayOrientation(orientation);
    if (mCameraPreviewSubDisplayTex != null)
      mCameraPreviewSubDisplayTex.setDisplayOrientation(orientation, true);
    mCameraPreviewBackgroundTex.setDisplayOrientation(orientation);
    // In desktop mode the stencil, frame overlay, preview rect and blur are rebuilt from the
    // display texture's stage-4 half-size, swapped for landscape. Half-sizes of 540 by 720 give a
    // 1080 by 1440 rect centered in the view.
    if (CameraApp.sInstance.mDesktopMode) {
      Vector3F scale = mCameraPreviewDisplayTex.getScale(4);
      if (Util.isDeviceOnLandscapeOnDesktopMode()) {
        scale.set(scale.y, scale.x, scale.z);
      }
      mPreviewStencilTexture.setSize(scale.x * 2, scale.y * 2);
      mFrameTexture.setScale(2, scale);
      Rect rect = new Rect(0, 0, (int)(2 * scale.x), (int)(2 * scale.y));
      rect.offsetTo((int)((mViewSize.width - rect.width()) / 2.0f),
        (int)((mViewSize.height - rect.height()) / 2.0f));
      CameraApp.sInstance.mPreviewRect = rect; //Reset preview rect for external display
      resetBlurTex();
    }
    if (mDualCapturePreviewTexture != null)
      mDualCapturePreviewTexture.setDisplayOrientation(orientation);

    if (mVideoPortraitPreviewTexture != null)
      mVideoPortraitPreviewTexture.mDisplayOrientation = orientation;

    if (mMirrorPreviewTexture != null)
      mMirrorPreviewTexture.setDisplayOrientation(orientation);

    mKpiPreviewSnapshot.orientation = orientation;
  }

  /**
   * Applies a new view and surface size. Nothing happens before a view size exists, for a zero
   * surface height, while entering HDR10 outside desktop mode, or while continuous blur covers the
   * preview on CLI-supporting builds, in which case mDelayUpdateTexture is set instead.
   */
  @Override
  public final synchronized void onSurfaceChanged(PreviewSize viewSize, PreviewSize surfaceSize) {
    if ((mViewSize == null) || (surfaceSize.height == 0))
      return;
    if (mFlags.contains(Flag.ENTER_HDR10_MODE) && !CameraApp.sInstance.mDesktopMode) {
      return;
    }
    if (mContinuousBlur && mModeSwitchBlurTex.isVisible() && FeaturesUtil.SUPPORT_CLI) {
      mDelayUpdateTexture = true;
      return;
    }
    mFlags.add(Flag.SURFACE_READY);

    // With no image-ratio, cross-fade or video-stop animation pending, the sizes are applied.
    // Otherwise only the first-frame callbacks are armed and the views refreshed.
    if (!mFlags.contains(Flag.ANIMATE_FOR_IMAGE_RATIO)
      && !mFlags.contains(Flag.ANIMATE_FOR_CROSS_FADE)
      && !mFlags.contains(Flag.VIDEO_STOP)) {
      // During a camera switch the sizes are only stored in mStoredPreviewHolder, the first-frame
      // callbacks are armed and the views made opaque; the new layout waits.
      if (mFlags.contains(Flag.CAMERA_SWITCH_ACTIVE)) {
        PreviewSize storedViewSize = (PreviewSize) mStoredPreviewHolder.mDrawList;
        storedViewSize.width = viewSize.width;
        storedViewSize.height = viewSize.height;
        PreviewSize storedPreviewSize = (PreviewSize) mStoredPreviewHolder.mFilteredBatch;
        storedPreviewSize.width = surfaceSize.width;
        storedPreviewSize.height = surfaceSize.height;
        if (SettingsHelper.isDualCaptureMode()) {
          if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.setAlpha(1.0f);
            mDualCapturePreviewTexture.setFirstFrameCallback(mDualCaptureFirstFrameCallback);
          }
        } else {
          mCameraPreviewDisplayTex.setFirstFrameCallback(mFirstFrameCallback);

          if (SettingsHelper.isSuperZoomMode()) {
            if (mCameraPreviewSubDisplayTex != null) {
              mCameraPreviewSubDisplayTex.setAlpha(1.0f);
              mCameraPreviewSubDisplayTex.setFirstFrameCallback(mSubPreviewFirstFrameCallback);
            }
          }
        }

        setCameraView();

        mCameraPreviewDisplayTex.setAlpha(1.0f);
        mCameraPreviewBackgroundTex.setAlpha(1.0f);
        return;
      }
      // A surface change with unchanged sizes, marked by doSurfaceChanged, is laid out with
      // animation.
      boolean crossFade = mFlags.contains(Flag.ANIMATE_SURFACE_CHANGE);
      if (crossFade) {
        mFlags.remove(Flag.ANIMATE_SURFACE_CHANGE);
      }
      applyPreviewChange(new BatchDraw(viewSize,getPreviewSize()), crossFade);
      ((TextureManager) mTextureManager).mProjection = 1;
      // The camera views come back only once set-repeating has also completed.
      if (mFlags.contains(Flag.SURFACE_READY) && mFlags.contains(Flag.SET_REPEATING_COMPLETE)) {
        setCameraView();
      }
      mKpiPreviewSnapshot.viewSize = mViewSize;
      if (mVideoPortraitPreviewTexture != null) {
        mVideoPortraitPreviewTexture.mViewSize = viewSize;
        mVideoPortraitPreviewTexture.mPreviewSize = surfaceSize;
      }
      if (mMirrorPreviewTexture != null) {
        mMirrorPreviewTexture.mPreviewSize = surfaceSize;
      }
    } else {
      if (SettingsHelper.isDualCaptureMode()) {
        if (mDualCapturePreviewTexture != null) {
          mDualCapturePreviewTexture.setFirstFrameCallback(mDualCaptureFirstFrameCallback);
        }
      } else {
        mCameraPreviewDisplayTex.setFirstFrameCallback(mFirstFrameCallback);

        if (SettingsHelper.isSuperZoomMode()) {
          if (mCameraPreviewSubDisplayTex != null) {
            mCameraPreviewSubDisplayTex.setFirstFrameCallback(mSubPreviewFirstFrameCallback);
          }
        }
      }
      setCameraView();
    }
  }

    /**
     * Routes touches to the PIP drag and pinch detectors. A sequence is accepted or refused at
     * ACTION_DOWN, and accepted events are copied and scaled from display to surface density: a
     * display density of 3 over a surface density of 1.5 turns x = 300 into 600.
     */
    @Override
    public final synchronized boolean onUiEvent(MotionEvent event) {
        if (!shouldHandleUIEvent()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.mProcessUiEvent = shouldProcessUIEvent(event.getX(), event.getY());
            this.mSkipGestureDetector = false;
        }
        if (!this.mProcessUiEvent) {
            return false;
        }
        MotionEvent scaledEvent = MotionEvent.obtain(event);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(this.mUiEventScale, this.mUiEventScale);
        scaledEvent.transform(matrix);
        // Multi-touch gestures are left to the scale detector only.
        if (event.getPointerCount() > 1) {
            this.mSkipGestureDetector = true;
        }
        if (!this.mSkipGestureDetector) {
            this.mGestureDetector.onTouchEvent(scaledEvent);
        }
        this.mScaleGestureDetector.onTouchEvent(scaledEvent);
        // Lifting the finger ends the sequence and the dual capture scroll.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.mProcessUiEvent = false;
            if (SettingsHelper.isDualCaptureMode()) {
                this.mDualCapturePreviewTexture.onScrollEnd(true, false);
            }
        }
        return true;
    }

    /**
     * Zoom changes resize or hide the super zoom PIP.
     */
    @Override
    public final void onZoomStateChange(float zoom, CameraType cameraType) {
        updateCameraPreviewSubDisplayTex(zoom);
    }

    /**
     * Works in two stages: first every queued PreviewChange becomes a PreviewDiff, then the head
     * diff is played unless an animation blocks it. Diff actions are 1 for a mode change with
     * equal rects, 2 for a change of rect, 3 for idle and 4 for a zoom transition; the switch
     * below works on action minus 1. It ends by matching the dim level to the control panel.
     */
    public final void previewUpdate(Texture previewTexture) {
        boolean directly = true;
        ArrayList previewChange = this.mPreviewChangeList;
        ArrayList previewDiff = this.mPreviewDiffList;
        iRenderer renderer;
        if (!previewChange.isEmpty()) {
            while (!previewChange.isEmpty()) {
                PreviewDiff pd;
                PreviewChange pc = (PreviewChange) previewChange.get(0);
                // Idle adds one action-3 diff carrying the change's auto clear, unless the last
                // queued diff is already idle, so repeated idles collapse into one.
                if (pc.mIdle) {
                    boolean autoClear = pc.mAutoClear;
                    if (!previewDiff.isEmpty()) {
                        pd = (PreviewDiff) previewDiff.get(previewDiff.size() - 1);
                    } else {
                        pd = null;
                    }
                    if (pd == null || pd.action != 3) {
                        PreviewDiff idle = new PreviewDiff();
                        idle.action = 3;
                        idle.mAutoClear = autoClear;
                        previewDiff.add(idle);
                    }
                    renderer = this.mRenderer;
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                } else if (pc.mZoom) {
                    // Zoom adds an action-4 diff holding the target scale.
                    float zoom = pc.mTargetZoom;
                    boolean autoClear = pc.mAutoClear;
                    PreviewDiff diff = new PreviewDiff();
                    diff.action = 4;
                    diff.mAutoClear = autoClear;
                    diff.mZoomScale = zoom;
                    previewDiff.add(diff);
                    renderer = this.mRenderer;
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                } else {
                    int fromMode = pc.mFromMode;
                    int toMode = pc.mToMode;
                    int facing = pc.mFacing;
                    boolean sameRatio = pc.mSameRatio;
                    boolean installedFlexModuleView = pc.mControlPanelSwitch;
                    boolean autoClear = pc.mAutoClear;
                    renderer = this.mRenderer;
                    float modering;
                    // The target ratio is the current preview's when the ratio is kept. Otherwise
                    // it is the mode's ratio for the entered mode and facing, given the layout's
                    // height over width; a 1080 by 2400 layout passes 2.22.
                    if (sameRatio) {
                        modering = getPreviewSize().getTrueAspectRatio();
                    } else {
                        LayoutValue layout = ((LayoutManager) ((SurfaceTextureRenderer) renderer).getLayoutManager()).mLayout;
                        modering = ModeSettingsHelper.getPreviewRatio(toMode, facing, 1.0f / (layout.width / layout.height), installedFlexModuleView, ((SurfaceTextureRenderer) renderer).isCliDisplay());
                    }
                    previewDiff.size();
                    ILayoutManager layoutManager = ((SurfaceTextureRenderer) renderer).getLayoutManager();
                    float oldPreviewRatio = this.mModeSwitchTargetRatio;
                    PreviewDiff diff2 = new PreviewDiff();
                    // Desktop mode always animates the rect, from the display texture's current
                    // half-size to the fit of a view-wide preview at the new ratio, with both
                    // swapped in landscape.
                    if (CameraApp.sInstance.mDesktopMode) {
                        diff2.action = 2;
                        Vector3F scale = this.mCameraPreviewDisplayTex.getScale(4);
                        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
                            scale.set(scale.y, scale.x, 1.0f);
                        }
                        diff2.mBeginRect = new RectF(-scale.x, -scale.y, scale.x, scale.y);
                        Vector3F endScale = (Vector3F) layoutManager.getPreviewFitTransform(this.mViewSize, new PreviewSize(this.mViewSize.width, (int) (((float) this.mViewSize.width) / modering))).format;
                        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
                            endScale.set(endScale.y, endScale.x, 1.0f);
                        }
                        diff2.mEndRect = new RectF(-endScale.x, -endScale.y, endScale.x, endScale.y);
                    } else {
                        // Elsewhere the scissor rects of the old and new ratio decide: equal rects
                        // give action 1 and different rects give action 2.
                        diff2.mBeginRect = ModeSettingsHelper.getScissorRect(oldPreviewRatio, fromMode, this.mViewSize, layoutManager);
                        diff2.mEndRect = ModeSettingsHelper.getScissorRect(modering, toMode, this.mViewSize, layoutManager);
                        if (diff2.mBeginRect.equals(diff2.mEndRect)) {
                            diff2.action = 1;
                        } else {
                            diff2.action = 2;
                        }
                    }
                    this.mModeSwitchTargetRatio = modering;
                    diff2.mAutoClear = autoClear;
                    previewDiff.add(diff2);
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                }
                previewChange.remove(0);
            }
        }
        // An idle diff that arrives while the blur fade (tag 3) runs is dropped, because that fade
        // is already hiding the blur.
        if (!previewDiff.isEmpty() && ((PreviewDiff) previewDiff.get(0)).action == 3 && this.mAnimationTracker.hasAnimation(3)) {
            previewDiff.remove(0);
            return;
        }
        // A running zoom (tag 1) or stencil (tag 6) animation holds the queue, and the diffs wait
        // for a later pass.
        if (this.mAnimationTracker.hasAnimation(1)) {
            return;
        }
        if (this.mAnimationTracker.hasAnimation(6)) {
            return;
        }
        PreviewDiff diff = null;
        if (!previewDiff.isEmpty()) {
            diff = (PreviewDiff) previewDiff.remove(0);
        }
        if (diff != null) {
            GeneralAnimation animation;
            Vector3F scale;
            GeneralAnimation animation2;
            switch (diff.action - 1) {
                // Action 1: the blur is shown opaque over the preview, and the preview is hidden
                // and made transparent unless continuous blur needs it as a source. An auto-clear
                // diff ends continuous blur and hides the blur.
                case 0:
                    this.mAnimationTracker.cancelAnimation(3);
                    if (!this.mVideoRecording) {
                        this.mModeSwitchBlurTex.setAlpha(1.0f);
                        this.mModeSwitchBlurTex.setVisibility(true);
                        if (!this.mContinuousBlur) {
                            previewTexture.setAlpha(0.0f);
                            previewTexture.setVisibility(false);
                        }
                    }
                    if (this.mContinuousBlur && diff.mAutoClear) {
                        this.mContinuousBlur = false;
                        this.mModeSwitchBlurTex.setAlpha(0.0f);
                        this.mModeSwitchBlurTex.setVisibility(false);
                    }
                    break;
                // Action 2: the stencil animates from the begin rect to the end rect over 100 ms
                // under tag 6. For example, 1080 by 1440 to 1080 by 1920 grows by 480; a blur of
                // 1080 by 1440 then grows by 1920 / 1440 = 1.33 to 1440 by 1920, so it still
                // covers the end rect.
                case 1:
                    if (!this.mVideoRecording) {
                        this.mAnimationTracker.cancelAnimation(3);
                        Rect beginRect = new Rect();
                        Rect endRect = new Rect();
                        Rect rect = beginRect;
                        diff.mBeginRect.round(rect);
                        diff.mEndRect.round(endRect);
                        PreviewDiffTask listener = new PreviewDiffTask(this, diff, 0);
                        float scaleX = ((float) endRect.width()) - ((float) beginRect.width());
                        float scaleY = ((float) endRect.height()) - ((float) beginRect.height());
                        Vector3F endTranslation = this.mPreviewStencilTexture.getTranslation(4);
                        float translateY = ((float) endRect.centerY()) - ((float) beginRect.centerY());
                        if (this.mBlurTexSize == null) {
                            resetBlurTex();
                        }
                        // The blur texture grows when the target rect no longer fits in it.
                        boolean resizeBlurTex = ((float) endRect.height()) > this.mBlurTexSize.y || ((float) endRect.width()) > this.mBlurTexSize.x;
                        float oldScale = 1.0f;
                        if (resizeBlurTex) {
                            oldScale = Math.max(((float) endRect.height()) / this.mBlurTexSize.y, ((float) endRect.width()) / this.mBlurTexSize.x);
                            this.mBlurTexSize.set(this.mBlurTexSize.x * oldScale, this.mBlurTexSize.y * oldScale);
                        }
                        Vector3F beginScale = this.mModeSwitchBlurTex.getScale(3);
                        GeneralAnimation drawAnimation = new GeneralAnimation(new ModeSwitchStencilCallback(this, beginRect, scaleX, scaleY, endTranslation, translateY, resizeBlurTex, oldScale, beginScale, endRect, listener, 0), 100L, 0.0f, 1.0f, 1, 0);
                        drawAnimation.startAnimation(this.mOrientation, this.mPreviewStencilTexture);
                        this.mAnimationTracker.addAnimation(drawAnimation, 6);
                    }
                    break;
                // Action 3: the blur fades from 0.8 to 0 over 198 ms under tag 3, and the
                // image-ratio, cross-fade and video-stop flags clear so that onSurfaceChanged lays
                // out again.
                case 2:
                    if (!this.mVideoRecording) {
                        animation = new GeneralAnimation(new ModeSwitchBlurFadeCallback(this, previewTexture), 198L, 0.8f, 0.0f, 2, 0);
                        animation.startAnimation(new Texture[]{this.mModeSwitchBlurTex}, this.mOrientation);
                        this.mAnimationTracker.addAnimation(animation, 3);
                        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
                        this.mFlags.remove(Flag.ANIMATE_FOR_IMAGE_RATIO);
                        this.mFlags.remove(Flag.ANIMATE_FOR_CROSS_FADE);
                        this.mFlags.remove(Flag.VIDEO_STOP);
                        break;
                    }
                    break;
                // Action 4: the blur scales from 1 to the target zoom over 100 ms under tag 1.
                case 3:
                    if (!this.mVideoRecording) {
                        this.mAnimationTracker.cancelAnimation(3);
                        float targetZoom = diff.mZoomScale;
                        PreviewDiffTask animListener = new PreviewDiffTask(this, diff, 1);
                        scale = this.mModeSwitchBlurTex.getScale(3);
                        animation2 = new GeneralAnimation(new BlurZoomScaleCallback(this, targetZoom, scale, this, animListener), 100L, 1.0f, targetZoom, 2, 0);
                        animation2.startAnimation(this.mOrientation, this.mModeSwitchBlurTex);
                        this.mAnimationTracker.addAnimation(animation2, 1);
                        break;
                    }
                    break;
                default:
                    break;
            }
            renderer = this.mRenderer;
            ((SurfaceTextureRenderer) renderer).mRenderRequest = true;
        }
        // This does nothing unless the control panel state changed since the last dim.
        darkenPreview(this.mIsControlPanelOpened);
    }

    /**
     * Listens for the shutter and for the dual capture swap, layout and camera group notices that
     * onUpdate handles; false removes the same four.
     */
    public final synchronized void registerListener(boolean register) {
        if (register) {
            Notifier.addListener(Notifier.TYPE.SHUTTER, this);
            Notifier.addListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
            Notifier.addListener(Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
            Notifier.addListener(Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
            return;
        }
        Notifier.removeListener(Notifier.TYPE.SHUTTER, this);
        Notifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
        Notifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
        Notifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
    }

    /**
     * Adds or removes this component as a listener of the zoom sub-machine, which calls
     * onZoomStateChange and onZoomCompleted.
     */
    public final void registerZoomChangeListeners(FsmContext fsmContext, boolean isRegister) {
        ZoomStateMachine zoomMachine = (ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM);
        if (isRegister) {
            zoomMachine.addStateListener(this);
        } else {
            zoomMachine.removeStateListener(this);
        }
    }

    @Override
    public final void onZoomCompleted() {
        // Uses the settled zoom setting.
        updateCameraPreviewSubDisplayTex(((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
    }

    /**
     * The shutter flashes the preview and, with dual screen preview on a CLI display, also
     * notifies the CLI content receiver through a local broadcast. A swap changes the dual capture
     * preview type, and a layout or camera group choice becomes a SWITCH_MODE trigger in the
     * current mode that carries the choice from context. Other types send nothing.
     */
    @Override
    public final void onUpdate(Notifier.TYPE type, Object context) {
        Bundle bundle = new Bundle();
        int mode = SettingsHelper.getCurrentMode();
        Trigger event;
        // Switches on the constant name: a switch on the enum itself would make javac generate a
        // CameraPreview$1 switch-map class.
        switch (type.name()) {
            case "SHUTTER":
                animateCapture();
                if (SettingsHelper.isDualScreenPreviewEnabled(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay())) {
                    Intent intent = new Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER");
                    intent.putExtra("com.motorola.camera3.EXTRA_ACTION", 5);
                    intent.putExtra("com.motorola.camera3.EXTRA_CONTENT", 4);
                    LocalBroadcastManager.getInstance(CameraApp.sInstance).sendBroadcast(intent);
                    return;
                }
                return;
            case "DUAL_CAPTURE_PREVIEW_SWAP":
                int swapType = ((Bundle) context).getInt("DUAL_CAPTURE_PREVIEW_TYPE");
                this.mDualCapturePreviewTexture.updatePreviewType(swapType);
                return;
            case "DUAL_CAPTURE_LAYOUT_SWITCH":
                bundle.putInt("MODE", mode);
                bundle.putSerializable("MODE_DIRECTION", Trigger.DragDirection.LEFT);
                bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH);
                bundle.putSerializable("SWITCH_CASE", SwitchCase.DUAL_CAPTURE_LAYOUT);
                bundle.putInt("DUAL_CAPTURE_LAYOUT_TYPE", ((Integer) context).intValue());
                event = new Trigger(Trigger.Event.SWITCH_MODE, bundle, false);
                break;
            case "DUAL_CAPTURE_CAMERA_GROUP_SELECT":
                bundle.putInt("MODE", mode);
                bundle.putSerializable("MODE_DIRECTION", Trigger.DragDirection.LEFT);
                bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH);
                bundle.putSerializable("SWITCH_CASE", SwitchCase.DUAL_CAPTURE_CAMERA_GROUP);
                bundle.putInt("DUAL_CAPTURE_CAMERA_GROUP_TYPE", ((Integer) context).intValue());
                event = new Trigger(Trigger.Event.SWITCH_MODE, bundle, false);
                break;
            default:
                return;
        }
        ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(event);
    }

    /**
     * Places the blur over the active preview at its stage-4 half-size, swapped on a landscape
     * desktop or a portrait-landscape CLI display. It then resets the target ratio to the current
     * preview and clears the blur's rect and reused source. A zero preview height stops after the
     * translation, leaving scale, ratio and mBlurTexSize as they were.
     */
    public final void resetBlurTex() {
        Vector3F offset = isDualCaptureTextureEnabled() ?
                mDualCapturePreviewTexture.getPostTranslation() : mCameraPreviewDisplayTex.getPostTranslation();
        mModeSwitchBlurTex.setTranslation(4, offset);
        Vector3F scale = isDualCaptureTextureEnabled() ?
                mDualCapturePreviewTexture.getScale(4) : mCameraPreviewDisplayTex.getScale(4);
        if (Util.isDeviceOnLandscapeOnDesktopMode() || (((SurfaceTextureRenderer)mRenderer).isCliDisplay() &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI))){
            // need swap x,y
            scale.set(scale.y, scale.x, scale.z);
        }
        PreviewSize previewSize = getPreviewSize();
        if (previewSize.height == 0) {
            return;
        }

        mModeSwitchTargetRatio = previewSize.getTrueAspectRatio();
        mModeSwitchBlurTex.setScale(3, scale);
        mModeSwitchBlurTex.setBlurRect(null);
        mModeSwitchBlurTex.mReusePreview = false;
        mModeSwitchBlurTex.mPreviewTexture = null;
        mModeSwitchBlurTex.onPreviewChanged();
        mBlurTexSize = mModeSwitchBlurTex.getLayoutSize();
    }

    /**
     * Sets the active flag on each camera texture that exists, under that texture's own lock.
     */
    public final synchronized void setActive(boolean isActive) {
        CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
        if (displayTex != null) {
            synchronized (displayTex) {
                displayTex.mIsActive = isActive;
            }
        }
        CameraPreviewTexture subDisplayTex = mCameraPreviewSubDisplayTex;
        if (subDisplayTex != null) {
            synchronized (subDisplayTex) {
                subDisplayTex.mIsActive = isActive;
            }
        }
        CameraPreviewTexture backgroundTex = mCameraPreviewBackgroundTex;
        if (backgroundTex != null) {
            synchronized (backgroundTex) {
                backgroundTex.mIsActive = isActive;
            }
        }
        DualCapturePreviewTexture dualCaptureTex = mDualCapturePreviewTexture;
        if (dualCaptureTex != null) {
            CameraPreviewTexture masterTex = dualCaptureTex.mMasterCameraPreviewTexture;
            synchronized (masterTex) {
                masterTex.mIsActive = isActive;
            }
            CameraPreviewTexture slaveTex = dualCaptureTex.mSlaveCameraPreviewTexture;
            synchronized (slaveTex) {
                slaveTex.mIsActive = isActive;
            }
        }
    }

    /**
     * Sets the closing flag on each camera texture under its lock. Either way it clears
     * SET_REPEATING_COMPLETE and SURFACE_READY, so onSurfaceChanged will not bring the views back
     * until both are set again.
     */
    public final synchronized void setCameraClosing(boolean closing) {
        mFlags.remove(Flag.SET_REPEATING_COMPLETE);
        mFlags.remove(Flag.SURFACE_READY);
        CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
        if (displayTex != null) {
            synchronized (displayTex) {
                displayTex.mClosing = closing;
            }
        }
        CameraPreviewTexture subDisplayTex = mCameraPreviewSubDisplayTex;
        if (subDisplayTex != null) {
            synchronized (subDisplayTex) {
                subDisplayTex.mClosing = closing;
            }
        }
        CameraPreviewTexture backgroundTex = mCameraPreviewBackgroundTex;
        if (backgroundTex != null) {
            synchronized (backgroundTex) {
                backgroundTex.mClosing = closing;
            }
        }
        DualCapturePreviewTexture dualCaptureTex = mDualCapturePreviewTexture;
        if (dualCaptureTex != null) {
            CameraPreviewTexture masterTex = dualCaptureTex.mMasterCameraPreviewTexture;
            synchronized (masterTex) {
                masterTex.mClosing = closing;
            }
            CameraPreviewTexture slaveTex = dualCaptureTex.mSlaveCameraPreviewTexture;
            synchronized (slaveTex) {
                slaveTex.mClosing = closing;
            }
        }
    }

    /**
     * Shows or hides the PIP together with its frames and lines. The frames exist whenever the PIP
     * texture does, because loadTextures builds them together.
     */
    public final synchronized void setSubPreviewVisibility(boolean visible) {
        if (mCameraPreviewSubDisplayTex != null) {
            mCameraPreviewSubDisplayTex.setVisibility(visible);
            mSubDisplayInnerFrameTexture.setVisibility(visible);
            mSubDisplayFullFrameTexture.setVisibility(visible);
            for (LineTexture lineTex : mSubDisplayLines) {
                lineTex.setVisibility(visible);
            }
        }
    }

    /**
     * Decides whether touches reach this component at all: in dual capture only a visible,
     * touch-handling PIP layout takes them; with the portrait slider setting on, a portrait
     * texture that is enabled or handles touches takes them; otherwise none do.
     */
    public final boolean shouldHandleUIEvent() {
        boolean eventHandled = false;
        if (mEnableUiEvent) {
            if (SettingsHelper.isDualCaptureMode()) {
                eventHandled = mDualCapturePreviewTexture.mVisible && mDualCapturePreviewTexture.mHandleUIEvent
                        && SettingsManager.isDualCapturePIPLayout();
            } else if ((Boolean) SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER).mValue) {
                eventHandled = (mVideoPortraitPreviewTexture != null)
                        && (mVideoPortraitPreviewTexture.mEnabled || mVideoPortraitPreviewTexture.mHandleUIEvent);
            } else {
                CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
                // the viewfinder never takes UI events itself
                synchronized (displayTex) {
                    displayTex.mViewfinderTexture.getClass();
                }
                eventHandled = false;
            }
        }
        return eventHandled;
    }

    /**
     * Decides at ACTION_DOWN whether the sequence is taken; dual capture hit-tests its streams.
     * With the portrait slider setting on and the portrait texture handling touches, it shows the
     * slider, resets the setting to false and takes the touch. Because the setting is then false,
     * shouldHandleUIEvent refuses the rest of the sequence, so the slider notice fires once per
     * touch.
     */
    public final boolean shouldProcessUIEvent(float x, float y) {
        boolean ret = false;
        if (SettingsHelper.isDualCaptureMode()) {
            ret = mDualCapturePreviewTexture.shouldProcessUiEventStream(x, y);
        } else if ((Boolean) SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER).mValue) {
            if (mVideoPortraitPreviewTexture.mHandleUIEvent) {
                Bundle msg = new Bundle();
                msg.putBoolean("IS_SELECTED", true);
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_VIDEO_PORTRAIT_SLIDER, msg);
                SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER, Boolean.FALSE);
                return true;
            } else if (mVideoPortraitPreviewTexture.mEnabled) {
                CameraPreviewTexture processingTex = mVideoPortraitPreviewTexture.mCameraPreviewProcessingTexture;
                // the viewfinder never processes UI events itself
                synchronized (processingTex) {
                    processingTex.mViewfinderTexture.getClass();
                }
            }
        } else {
            CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
            // the viewfinder never processes UI events itself
            synchronized (displayTex) {
                displayTex.mViewfinderTexture.getClass();
            }
        }
        return ret;
    }

    /**
     * GL thread, on entering long-exposure continuous single capture. A star-trail capture streams
     * into the mode's full YUV reader instead of the preview, so the first capture after the
     * surfaces were set up (DEFE_STAR_TRAIL_SURFACE_LOAD) builds the star-trail texture over that
     * reader with the display texture's sizes and orientation. CameraPreviewProcessing shows each
     * tracked frame; onDraw prefers it while visible, idle hides it, unloadTextures drops it.
     */
    public final synchronized void startStarTrailPreview(ChangeEvent event) {
        FsmContext context = (FsmContext) event.mFsmContext;
        if (!isTexInitialized() || !mFlags.contains(Flag.DEFE_STAR_TRAIL_SURFACE_LOAD)
                || !LongExposureCapture.isStarTrailCapture(context)
                || !(context.getModeSetup() instanceof ProCameraMode)) {
            return;
        }
        ProCameraMode mode = (ProCameraMode) context.getModeSetup();
        if (mCameraPreviewStarTrailTex == null) {
            mCameraPreviewStarTrailTex = new CameraPreviewProcessing(mRenderer, mTextureManager, this, mode);
            mCameraPreviewStarTrailTex.setVisibility(false);
            mCameraPreviewStarTrailTex.loadTexture();
        }
        CameraPreviewProcessingTexture displayTex = mCameraPreviewDisplayTex;
        // Sizes are copied only when the display texture has both of them.
        if (displayTex.mViewSize != null && displayTex.mPreviewSize != null) {
            mCameraPreviewStarTrailTex.setSizes(displayTex.mViewSize, displayTex.mPreviewSize);
        }
        mCameraPreviewStarTrailTex.setDisplayOrientation(mOrientation);
        mCameraPreviewStarTrailTex.mProcessingEnable = true;
        mCameraPreviewStarTrailTex.initSurface(SettingsManager.getCurrentCameraType(), null, false,
                mode.mPreviewFullYuvImageReader);
        mFlags.remove(Flag.DEFE_STAR_TRAIL_SURFACE_LOAD);
    }


    // Reacts to camera mode, capture, video and gallery transitions by adjusting preview textures, render calls and flags.
    @Override
    public final void stateChanged(ChangeEvent event) {
        final FsmContext context = (FsmContext) event.getContext();

        synchronized (this) {
            // HDR10 handling runs first on devices that support it, and an event it takes goes no
            // further.
            if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported() && handleHDR10ModeState(event)) {
                return;
            }

            if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                // First start: effects start when MCF is allowed, and the dual capture texture
                // listens for the zoom slider until app closing ends.
                if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                    if ((Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).getValue()) {
                        MeisheEffects.init();
                    }
                    if (this.mDualCapturePreviewTexture != null) {
                        ComponentVisibilityControl.registerControlPanelListener(true, this.mDualCapturePreviewTexture.zoomTriggeredListener, TYPE.ZOOM_SLIDER_TRIGGERED);
                    }
                }
                deferInitSurface(context);
                if (SettingsHelper.isDualCaptureMode()) {
                    this.mDualCapturePreviewTexture.updateToggleResource();
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                // Leaving wait-loading retries surface setup if it did not happen on entry.
                if (!(!isTexInitialized() || this.mFlags.contains(Flag.DEFE_SURFACE_LOADED))) {
                    deferInitSurface(context);
                }
                if (SettingsHelper.isSuperZoomSupported() && SettingsHelper.isSuperZoomAssistWindowSupported()) {
                    // Zoom updates are subscribed only while super zoom is on, and dropped
                    // otherwise.
                    registerZoomChangeListeners(context, isSuperZoomMode());
                }
                // The PIP zoom ratio comes from the arc zoom settings or from the tele segment of
                // the blending config.
                if (isSuperZoomMode() && SettingsManager.hasBackTeleCamera()) {
                    if (ZoomHelper.isArcZoomUI()) {
                        this.mPipZoomRatio = SettingsHelper.getPipZoomRatio();
                    } else if (ZoomHelper.hasValidBlendingConfig()) {
                        this.mPipZoomRatio = (int) JsonConfig.getZoomBlendingSegments()[ZoomSegment.T.ordinal()];
                    }
                }
            } else if (event.isExiting(SingleShotStates.SINGLE_SHOT_KEY) || event.isExiting(MultiShotStates.MULTI_SHOT_KEY) || event.isExiting(VideoStates.VIDEO_KEY)) {
                synchronized (this) {
                    this.mCaptureType = 7;
                }
                // After any capture the camera views come back and the KPI handler learns the
                // capture finished. In service mode a surface render is requested, and after multi
                // shot the PIP returns when super zoom should show it.
                setCameraView(true, true);
                this.mKpiPreviewSnapshot.onCaptureFinished();
                if (this.mFlags.contains(Flag.SERVICE_MODE)) {
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
                if (event.isExiting(MultiShotStates.MULTI_SHOT_KEY) && isSuperZoomMode() && ZoomHelper.shouldEnableSuperZoomSurface()) {
                    setSubPreviewVisibility(true);
                }
            } else if (event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(() -> startStarTrailPreview(event));
            } else if (StateHelper.isExitingAppClosing(event)) {
                // Leaving app closing hides the views, drops the capture callbacks and the control
                // panel state, unregisters the dual capture zoom listener and runs
                // CameraPreviewTask 0 on the GL thread.
                setCameraView(false, false);
                SettingsManager.removeSmileCaptureCallback();
                SettingsManager.removeGestureCaptureCallback();
                this.mIsControlPanelOpened = false;
                if (this.mDualCapturePreviewTexture != null) {
                    ComponentVisibilityControl.registerControlPanelListener(false, this.mDualCapturePreviewTexture.zoomTriggeredListener, TYPE.ZOOM_SLIDER_TRIGGERED);
                }
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 0));
            } else if (StateHelper.isExitingIdle(event) || event.isExiting(VideoStates.VIDEO_CAPTURING_KEY) || event.isExiting(VideoStates.VIDEO_PAUSED_KEY) || event.isExiting(VideoStates.CODEC_VIDEO_RECORDING_KEY) || event.isExiting(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
                // Leaving idle or a recording state stops touch handling.
                this.mEnableUiEvent = false;
            } else if (event.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY) || event.isExiting(VideoStates.VIDEO_SET_REPEATING_KEY)) {
                // When set-repeating finishes, a camera switch ends its KPI and re-times frames,
                // and first start sets up surfaces.
                UseCase useCase = CameraModeSwitch.getUseCase(context);
                this.mFlags.add(Flag.SET_REPEATING_COMPLETE);
                if (CameraModeSwitch.isUseCaseAny(useCase, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    if (Util.KPI) {
                        CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                    }
                    enableFpsReporting();
                } else if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                    deferInitSurface(context);
                }
            } else if (event.isExiting(SingleShotStates.SS_REVIEW_KEY)) {
                darkenPreview(false);
            } else if (event.isEntering(SingleShotStates.SS_UNLOCK_FOCUS_KEY)) {
                BaseBundle bundle = context.getBundle(BundleType.SINGLE_SHOT);
                // A QCFA single shot, on devices that skip a frame for it, drops the next preview
                // frame.
                if (SettingsHelper.shouldSkipFrameForSingleSessionQcfaShot() && bundle != null && bundle.getBoolean("QCFA_SHOT")) {
                    this.mCameraPreviewDisplayTex.setSkipNextFrame();
                }
            } else if (event.isExiting(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY)) {
                setCameraView(true, true);
            } else if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                // Showing the mode UI starts continuous blur once: the blur is reset over the
                // preview at full alpha and the views are shown. The PIP is hidden either way.
                if (!this.mContinuousBlur) {
                    this.mContinuousBlur = true;
                    resetBlurTex();
                    this.mModeSwitchBlurTex.setAlpha(1.0f);
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 3));
                    setCameraView(true, true);
                }
                if (this.mCameraPreviewSubDisplayTex != null) {
                    setSubPreviewVisibility(false);
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 4));
                // Hiding the mode UI brings back the PIP when super zoom should show it.
                if (isSuperZoomMode() && ZoomHelper.shouldEnableSuperZoomSurface()) {
                    setSubPreviewVisibility(true);
                }
            }

            // Second chain, tested for every event that HDR10 handling did not take, so one event
            // can act in both chains. On first start, service mode is noted, the textures reopen,
            // and service mode asks for a surface render.
            if (event.isEntering(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY) && CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                this.mFlags.addOrRemoveIf(SettingsHelper.isServiceMode(), Flag.SERVICE_MODE);
                setCameraClosing(false);
                if (this.mFlags.contains(Flag.SERVICE_MODE)) {
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY)) {
                // Closing a session drops readiness, stores the preview size as the start of a
                // possible cross fade, marks the textures closing, and releases the portrait
                // effect on its handler when it was set up.
                this.mFlags.remove(Flag.SET_REPEATING_COMPLETE);
                this.mFlags.remove(Flag.SURFACE_READY);
                storePreviewSize();
                setCameraClosing(true);
                if (this.mVideoPortraitPreviewTexture != null) {
                    VideoPortraitPreviewTexture videoPortraitPreviewTexture = this.mVideoPortraitPreviewTexture;
                    synchronized (videoPortraitPreviewTexture) {
                        if (videoPortraitPreviewTexture.mInitFinished) {
                            videoPortraitPreviewTexture.mHandler.post(videoPortraitPreviewTexture::releaseHumanEffect);
                        }
                    }
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
                setCameraClosing(true);
            } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY) || event.isReentering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                // Surfaces are set up. Camera and mode switches clear filter effects and publish
                // the emptied list, and the PIP position, portrait effect and mirror mode are
                // prepared.
                deferInitSurface(context);
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.MODE_SWITCH)) {
                    FilterMeisheViewModel filterMeisheViewModel = this.mFilterMeisheViewModel;
                    if (filterMeisheViewModel != null) {
                        MeisheEffects.clearEffects();
                        MutableLiveData filterLiveData = filterMeisheViewModel.filterLiveData;
                        LinkedList effects;
                        // The effects list is read under the MeisheEffects class lock.
                        synchronized (MeisheEffects.class) {
                            effects = MeisheEffects.mEffects;
                        }
                        filterLiveData.postValue(effects);
                    }
                }
                updateDualCapturePosition(context);
                if (this.mVideoPortraitPreviewTexture != null) {
                    this.mVideoPortraitPreviewTexture.initHumanEffect();
                }
                if (this.mMirrorPreviewTexture != null) {
                    this.mMirrorPreviewTexture.initMirrorMode();
                }
            } else if ((event.isEntering(CameraModeSwitch.MODE_SET_REPEATING_KEY) || event.isEntering(VideoStates.VIDEO_SET_REPEATING_KEY))
                    && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_INIT, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.SAME_FACING_SWITCH)) {
                // With initial preview debug on, first start in an MCF mode begins a fresh dump
                // into the Preview dump folder after deleting old dumps; other qualifying entries
                // turn dumping off.
                if (SettingsHelper.isInitialPreviewDebugOn()) {
                    if (event.isEntering(CameraModeSwitch.MODE_SET_REPEATING_KEY) && SettingsHelper.isMcfSupportedByCurrentMode() && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_INIT)) {
                        mDump = true;
                        mDumpCount = 0;
                        mMaxDumpCount = SettingsHelper.getInitialPreviewMaxCount();
                        mDumpFolder = StorageUtils.getDumpDirectoryForFeature("Preview");
                        clearOldDumpedPreviewFrames();
                    } else {
                        mDump = false;
                        mDumpCount = 0;
                        mMaxDumpCount = 0;
                    }
                }
                if (FeaturesUtil.ENABLE_FRAME_LOG) {
                    mFrameCount = 0;
                }
                // Surfaces are then set up and both readiness flags set.
                deferInitSurface(context);
                this.mFlags.add(Flag.SET_REPEATING_COMPLETE);
                this.mFlags.add(Flag.SURFACE_READY);
            } else if (event.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY) && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 5));
                ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                // Both toggle KPIs close once a camera switch's repeating request is set.
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
            } else if (StateHelper.isEnteringIdle(event) || event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) || event.isEntering(VideoStates.VIDEO_PAUSED_KEY) || event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY) || event.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
                // Entering idle or recording: with KPI on, idle posts MCF task 21; a camera switch
                // dispatches a plain Trigger; and touches are allowed again.
                if (Util.KPI && StateHelper.isEnteringIdle(event)) {
                    context.getHandler().post(new McfTaskRunnable(21));
                }
                if (CameraModeSwitch.getUseCase(context) == UseCase.CAMERA_SWITCH) {
                    ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger());
                }
                this.mEnableUiEvent = true;
                // Idle hides the star-trail preview and registers the KPI listeners. Recording
                // instead stores the last lux reading as INITIAL_LUX in the video bundle.
                if (StateHelper.isEnteringIdle(event)) {
                    Texture starTrailTex = this.mCameraPreviewStarTrailTex;
                    if (starTrailTex != null) {
                        starTrailTex.setVisibility(false);
                    }
                    this.mKpiPreviewSnapshot.registerListeners(context);
                    this.mCliGestureRecording = false;
                    this.mVideoRecording = false;
                } else {
                    this.mVideoRecording = true;
                    context.getBundle(BundleType.VIDEO).putFloat("INITIAL_LUX", this.mKpiPreviewSnapshot.getLastLux());
                }
                UseCase useCase4 = CameraModeSwitch.getUseCase(context);
                SwitchCase switchCase = CameraModeSwitch.getSwitchCase(context);
                // After any switch except first start and the hidden-menu case, CameraPreviewTask
                // 6 runs on the GL thread. It is skipped for a same facing switch that the zoom
                // indicator reports as a continuous knife switch.
                if (useCase4 != null && useCase4 != UseCase.CAMERA_INIT && switchCase != SwitchCase.HIDE_MENU_CASE) {
                    boolean continuousKnifeSwitch = false;
                    if (useCase4 == UseCase.SAME_FACING_SWITCH) {
                        iTextureManager textureManager = this.mTextureManager;
                        ZoomComponent zoomComponent = (ZoomComponent) ((TextureManager) textureManager).getComponent(DrawOrder.ZOOM_INDICATOR);
                        if (zoomComponent != null) {
                            continuousKnifeSwitch = zoomComponent.isContinuousKnifeSwitch();
                        }
                    }
                    if (!continuousKnifeSwitch) {
                        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 6));
                    }
                }
                ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
                }
            } else if (event.isEntering(VideoStates.VIDEO_DV_TIMER_KEY) || event.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
                // A mode switch into the DV timer or tutorial runs CameraPreviewTask 7 and asks
                // for a render.
                if (CameraModeSwitch.getUseCase(context) == UseCase.MODE_SWITCH) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 7));
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
            } else if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
                Bundle bundle = context.getBundle(BundleType.SINGLE_SHOT);
                // The capture timestamp is the frame that was visible when the shutter was
                // released, looked up from ON_UP.
                long onUpTimestamp = bundle.getLong("ON_UP");
                bundle.putLong("CAPTURE_TIMESTAMP", this.mCameraPreviewDisplayTex.getVisibleTimestampAt(onUpTimestamp));
                synchronized (this) {
                    this.mCaptureType = 1;
                }
                // A voice assistant capture also runs CameraPreviewTask 8.
                if (((Trigger.TriggerType) bundle.getSerializable("CAPTURE_TRIGGER")) == Trigger.TriggerType.VOICE_ASSISTANT) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 8));
                }
            } else if (event.isEntering(MultiShotStates.MULTI_SHOT_KEY)) {
                synchronized (this) {
                    this.mCaptureType = 3;
                }
                // Multi shot hides the PIP.
                setSubPreviewVisibility(false);
            } else if (event.isEntering(VideoStates.VIDEO_KEY)) {
                synchronized (this) {
                    this.mCaptureType = 4;
                }
            } else if (event.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
                // Review drops running animations and dims the preview; leaving review undims it.
                this.mAnimationTracker.clearAnimations();
                darkenPreview(true);
            } else if (event.isEntering(VideoStates.VIDEO_SNAP_CAPTURE_KEY)) {
                animateCapture();
            } else if (event.isEntering(VideoStates.VIDEO_SNAP_COPY_PREVIEW_KEY)) {
                animateCapture();
                // Video snapshot: the preview flashes, a new capture record is made, and a
                // snapshot is set up on the GL thread over the preview band of the view. It is
                // scaled by view width over preview width, so a 1080 view over a 540-wide preview
                // gives 2.
                Bundle videoBundle = context.getBundle(BundleType.VIDEO);
                ImageCaptureRecord record = new ImageCaptureRecord(ConfigureCaptureRequestRunnable.getNewCaptureSequenceId(), false, videoBundle, ShotType.VIDEO_SNAPSHOT);
                record.populateCaptureRecord(context);
                int orientation = videoBundle.getInt("ORIENTATION", this.mOrientation);
                Texture displayTex = this.mCameraPreviewDisplayTex;
                float yOffsetIfNotWideScreen;
                synchronized (displayTex) {
                    yOffsetIfNotWideScreen = ((LayoutManager) ((SurfaceTextureRenderer) displayTex.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
                }
                // Snapshot area around the vertical center of the view, shifted by the layout offset
                int centerY = this.mViewSize.height / 2 - (int) yOffsetIfNotWideScreen;
                int previewHeight = this.mPreviewSize.height;
                Rect rect = new Rect(0, previewHeight / 2 + centerY, this.mViewSize.width, centerY - previewHeight / 2);
                float scale = this.mViewSize.width / this.mCameraPreviewDisplayTex.getScaledWidth();
                VideoSessionData videoSessionData = context.getVideoSessionData();
                if (videoSessionData != null) {
                    BaseBundle metaData = videoSessionData.getCurrentCaptureVideoData().getCaptureRecord().mMetaData;
                    // The video's metadata counts one more snapshot.
                    metaData.putInt("SNAPSHOT_COUNT", metaData.getInt("SNAPSHOT_COUNT", 0) + 1);
                }
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new SnapshotSetupRunnable(this, scale, orientation, context, record, rect));
            } else if (event.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY) && (SettingsHelper.isVstabStopDetectionAllowSupport() || SettingsHelper.isVstabStopOptimizationSupported())) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
                this.mVideoRecording = false;
            } else if (event.isEntering(VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY)) {
                // VIDEO_STOP keeps onSurfaceChanged from laying out again until the idle blur fade
                // or HDR10 exit clears it.
                this.mFlags.add(Flag.VIDEO_STOP);
                this.mVideoRecording = false;
            } else if (event.isExiting(Main.CLOSE_KEY)) {
                if (this.mCameraPreviewDisplayTex != null) {
                    this.mCameraPreviewDisplayTex.clearRotation();
                }
                if (this.mCameraPreviewSubDisplayTex != null) {
                    this.mCameraPreviewSubDisplayTex.clearRotation();
                }
                if (this.mDualCapturePreviewTexture != null) {
                    this.mDualCapturePreviewTexture.clearRotation();
                }
            } else if (StateHelper.isEnteringAppClosing(event)) {
                // Entering app closing marks the textures closing, clears and publishes the filter
                // effects, releases the effects and drops the KPI listeners.
                setCameraClosing(true);
                FilterMeisheViewModel filterMeisheViewModel = this.mFilterMeisheViewModel;
                if (filterMeisheViewModel != null) {
                    MeisheEffects.clearEffects();
                    MutableLiveData filterLiveData = filterMeisheViewModel.filterLiveData;
                    LinkedList effects;
                    synchronized (MeisheEffects.class) {
                        effects = MeisheEffects.mEffects;
                    }
                    filterLiveData.postValue(effects);
                }
                MeisheEffects.deinit();
                if (this.mKpiPreviewSnapshot != null) {
                    this.mKpiPreviewSnapshot.unregisterListeners(context);
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
                // Entering a mode change: surfaces will need setup again, mode switches stop
                // continuous blur and start their KPI, a snapshot blur is requested unless video
                // is recording, and camera switches hold off layout with CAMERA_SWITCH_ACTIVE.
                this.mFlags.remove(Flag.DEFE_SURFACE_LOADED);
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    if (Util.KPI) {
                        CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_MODE_O);
                    }
                    this.mContinuousBlur = false;
                }
                if (!this.mVideoRecording) {
                    copyPreviewFrame(event);
                }
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    this.mFlags.add(Flag.CAMERA_SWITCH_ACTIVE);
                }
                BaseBundle modeBundle = context.getBundle(BundleType.MODE);
                if (CameraModeSwitch.getSwitchCase(context) == SwitchCase.MENU_SWITCH) {
                    this.mFromMode = 1000;
                } else {
                    this.mFromMode = modeBundle.getInt("SRC_MODE", SettingsHelper.getCurrentMode());
                }
                // mToMode falls back to SRC_MODE when MODE is missing. Camera and same facing
                // switches use the current mode, and a camera switch maps mode 6 to 18 and 18 to
                // 6.
                this.mToMode = modeBundle.getInt("MODE", -1);
                if (this.mToMode == -1) {
                    this.mToMode = context.getBundle(BundleType.MODE).getInt("SRC_MODE");
                }
                UseCase useCase2 = CameraModeSwitch.getUseCase(context);
                if (useCase2 == UseCase.CAMERA_SWITCH || useCase2 == UseCase.SAME_FACING_SWITCH) {
                    this.mToMode = SettingsHelper.getCurrentMode();
                    if (useCase2 == UseCase.CAMERA_SWITCH) {
                        if (this.mToMode == 6) {
                            this.mToMode = 18;
                        } else if (this.mToMode == 18) {
                            this.mToMode = 6;
                        }
                    }
                }
                // The PIP hides and mirror mode ends for the switch.
                if (this.mCameraPreviewSubDisplayTex != null) {
                    setSubPreviewVisibility(false);
                }
                if (this.mMirrorPreviewTexture != null) {
                    this.mMirrorPreviewTexture.unInitMirrorMode(false);
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
                // Leaving a mode change after first start queues the preview change for
                // previewUpdate and asks for continuous rendering. CAMERA_SWITCH_ACTIVE clears so
                // that onSurfaceChanged lays out again.
                UseCase useCase3 = CameraModeSwitch.getUseCase(context);
                if (useCase3 != UseCase.CAMERA_INIT) {
                    if (SettingsHelper.isDualCaptureMode() && SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                        this.mDualCapturePreviewTexture.updatePreviewType(SettingsManager.getDualCapturePreviewType());
                    }
                    int cameraFacing = SettingsHelper.getCameraFacing();
                    if (useCase3 == UseCase.CAMERA_SWITCH) {
                        cameraFacing = cameraFacing == 1 ? 0 : 1;
                    }
                    boolean sameFacingSwitch = useCase3 == UseCase.SAME_FACING_SWITCH;
                    boolean controlPanelChange = useCase3 == UseCase.CONTROL_PANEL_CHANGE;
                    // A same facing switch outside dual capture becomes a zoom transition.
                    // Anything else becomes a mode change that keeps the ratio only for a same
                    // facing switch in dual capture.
                    if (!sameFacingSwitch || SettingsHelper.isDualCaptureMode()) {
                        previewModeChange(this.mFromMode, this.mToMode, cameraFacing, sameFacingSwitch, controlPanelChange, false);
                    } else {
                        Bundle modeBundle2 = context.getBundle(BundleType.MODE);
                        CameraType cameraType = (CameraType) modeBundle2.getParcelable("ORIGIN_CAMERA_TYPE");
                        CameraType cameraType2 = (CameraType) modeBundle2.getParcelable("CAMERA_TYPE");
                        ZoomSegment zoomSegment = (ZoomSegment) modeBundle2.getParcelable("ZOOM_SEGMENT");
                        boolean manualJump = modeBundle2.getBoolean("IS_MANUAL_JUMP", false);
                        boolean hasZoomFactor;
                        float zoomFactor = 1.0f;
                        // Zoom factor for the preview transition between lenses of the same facing
                        if ((SettingsHelper.isBackKnifeSwitchCase() && (!ZoomHelper.isContinuousKnifeSwitch() || manualJump)) || ZoomHelper.isProModeNumberZoom(cameraType)) {
                            float manualBlendingMaxRealZoomX = ZoomHelper.getManualBlendingMaxRealZoomX();
                            float manualBlendingWideMaxRealZoomX = ZoomHelper.getManualBlendingWideMaxRealZoomX();
                            // floatValue is the inverse of the zoom setting: zoom 2.0 gives 0.5.
                            float floatValue = 1.0f / ((Float) SettingsManager.get(SettingsManager.ZOOM).getValue()).floatValue();
                            if (ZoomHelper.isContinuousKnifeSwitch() && (cameraType == CameraType.BACK_WIDE || cameraType == CameraType.BACK_MAIN)) {
                                floatValue = ZoomHelper.getUIZoomXMappingManual(floatValue, cameraType);
                            }
                            if (cameraType2 == CameraType.BACK_MAIN && cameraType == CameraType.BACK_WIDE) {
                                // When this is a manual jump, zoomFactor is the manual max divided by the
                                // smaller of floatValue and that max, so zoomFactor is at least 1. For
                                // example, a max of 2.0 and a floatValue of 0.5 give 4.0. Without
                                // a manual jump, zoomFactor is the fixed 1.1. The W_2X segment doubles
                                // either value, so 4.0 becomes 8.0.
                                float min = Math.min(floatValue, manualBlendingMaxRealZoomX);
                                zoomFactor = manualJump ? manualBlendingMaxRealZoomX / min : 1.1f;
                                if (zoomSegment == ZoomSegment.W_2X) {
                                    zoomFactor *= 2.0f;
                                }
                            } else if (cameraType2 == CameraType.BACK_MACRO && cameraType == CameraType.BACK_WIDE) {
                                // Macro from ultra-wide divides the macro-to-ultra-wide zoom by
                                // floatValue; a value of 0.5 at zoom 2.0 gives 1.0.
                                zoomFactor = ZoomHelper.getMacroToUwZoomX() / floatValue;
                            } else if (cameraType2 == CameraType.BACK_TELE && cameraType == CameraType.BACK_MAIN) {
                                // Tele from main follows the main-from-wide rule with the wide
                                // maximum and no doubling.
                                float min2 = Math.min(floatValue, manualBlendingWideMaxRealZoomX);
                                zoomFactor = manualJump ? manualBlendingWideMaxRealZoomX / min2 : 1.1f;
                            } else if (cameraType2 == CameraType.BACK_TELE && cameraType == CameraType.BACK_WIDE) {
                                // Tele from wide multiplies both ratios: maxima of 2.0 and 3.0
                                // with floatValue 0.5 give 2.0 / 0.5 * 3.0 = 12.0.
                                zoomFactor = (manualBlendingMaxRealZoomX / Math.min(floatValue, manualBlendingWideMaxRealZoomX)) * manualBlendingWideMaxRealZoomX;
                            }
                            // hasZoomFactor marks that zoomFactor is a real zoom transition factor. The fallback
                            // branch passes 1.0 with hasZoomFactor false.
                            hasZoomFactor = true;
                        } else if (cameraType2 == CameraType.FRONT_MAIN && cameraType == CameraType.FRONT_WIDE) {
                            // Front main from front wide uses a fixed factor of 1.45.
                            zoomFactor = 1.45f;
                            hasZoomFactor = true;
                        } else {
                            zoomFactor = 1.0f;
                            hasZoomFactor = false;
                        }
                        previewModeChange(zoomFactor, this.mFromMode, this.mToMode, cameraFacing, hasZoomFactor);
                    }
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderContinuously(this);
                    this.mFlags.remove(Flag.CAMERA_SWITCH_ACTIVE);
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                if (this.mViewSize != null && isTexInitialized()) {
                    // Leaving wait-for-surfaces lays out the preview without animation.
                    applyPreviewChange(new BatchDraw(this.mViewSize, getPreviewSize()));
                }
            } else if (event.isEntering(Zoom.ZOOM_JUMP_KEY)) {
                // A zoom jump disables and hides a visible PIP.
                if (this.mCameraPreviewSubDisplayTex != null && this.mCameraPreviewSubDisplayTex.isVisible()) {
                    this.mCameraPreviewSubDisplayTex.setEnabled(false);
                    setSubPreviewVisibility(false);
                }
            } else if (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
                // Codec video stop ends recording and resets the portrait result.
                this.mVideoRecording = false;
                if (this.mVideoPortraitPreviewTexture != null) {
                    this.mVideoPortraitPreviewTexture.resetResult();
                }
            } else if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
                // Waiting for memory before video: voice assistant triggers run CameraPreviewTask
                // 1, VIDEO_STOP clears, and gesture video modes outside the codec family mark
                // gesture recording.
                if (((Trigger.TriggerType) context.getBundle(BundleType.VIDEO).getSerializable("CAPTURE_TRIGGER")) == Trigger.TriggerType.VOICE_ASSISTANT) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 1));
                }
                this.mFlags.remove(Flag.VIDEO_STOP);
                if (SettingsHelper.isGestureVideoAllowedModes() && !SettingsHelper.isCodecVideoFamilyMode()) {
                    this.mCliGestureRecording = true;
                }
            } else if (event.isExiting(GalleryStates.GALLERY_OPEN_KEY)) {
                // A cancelled gallery open runs CameraPreviewTask 2.
                if (context.getBundle(BundleType.GALLERY).getBoolean("OPEN_GALLERY_CANCEL")) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreviewTask(this, 2));
                }
            } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                BaseBundle bundle2 = context.getBundle(BundleType.GALLERY);
                // A gallery opened with a custom animation fades the preview out first.
                if (bundle2 != null && bundle2.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    animateHidePreview();
                }
            }
        }
    }

    /**
     * Start size for the cross-fade check in checkPreviewSizeForAnim, taken when the capture
     * session closes.
     */
    public final synchronized void storePreviewSize() {
        this.mStartPreviewSize = getPreviewSize();
    }

    /**
     * Undoes loadTextures when the textures exist. Listeners are removed, the KPI handler is
     * disposed and its buffers dropped, every loaded texture is unloaded, the star-trail texture
     * is discarded, and the animations, flags, blur and both queues are reset.
     */
    @Override
    public final synchronized void unloadTextures() {
        if (isTexInitialized()) {
            registerListener(false);
            this.mIsControlPanelOpened = false;
            ComponentVisibilityControl.registerControlPanelListener(false, this.mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            CameraKpiPreviewSnapshotHandler cameraKpiPreviewSnapshotHandler = this.mKpiPreviewSnapshot;
            // The handler is marked disposed before its buffers go, so applyPreviewChange and
            // onDraw stop touching them.
            cameraKpiPreviewSnapshotHandler.isDisposed = true;
            Notifier.removeListener(Notifier.TYPE.SHUTTER_CLICKED, cameraKpiPreviewSnapshotHandler.shutterClickListener);
            cameraKpiPreviewSnapshotHandler.cameraFrames[0] = null;
            cameraKpiPreviewSnapshotHandler.cameraFrames[1] = null;
            this.mCameraPreviewDisplayTex.unloadTexture();
            CameraPreviewProcessingTexture cameraPreviewProcessingTexture = this.mCameraPreviewStarTrailTex;
            if (cameraPreviewProcessingTexture != null) {
                cameraPreviewProcessingTexture.unloadTexture();
                this.mCameraPreviewStarTrailTex = null;
            }
            CameraPreviewProcessingTexture previewTexture = this.mCameraPreviewSubDisplayTex;
            if (previewTexture != null) {
                previewTexture.unloadTexture();
                this.mSubDisplayInnerFrameTexture.getClass();
                this.mSubDisplayFullFrameTexture.getClass();
                Iterator<LineTexture> it = this.mSubDisplayLines.iterator();
                while (it.hasNext()) {
                    it.next().getClass();
                }
                this.mSubDisplayLines.clear();
            }
            this.mCameraPreviewBackgroundTex.unloadTexture();
            DualCapturePreviewTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
            if (dualCapturePreviewTexture != null) {
                dualCapturePreviewTexture.unloadTexture();
            }
            VideoPortraitPreviewTexture videoPortraitPreviewTexture = this.mVideoPortraitPreviewTexture;
            if (videoPortraitPreviewTexture != null) {
                videoPortraitPreviewTexture.unloadTexture();
            }
            MirrorPreviewTexture mirrorPreviewTexture = this.mMirrorPreviewTexture;
            if (mirrorPreviewTexture != null) {
                mirrorPreviewTexture.unloadTexture();
            }
            OffScreenTexture offScreenTexture = this.mVstabIhcSnapshotTexture;
            if (offScreenTexture != null) {
                offScreenTexture.unloadTexture();
            }
            this.mFrameTexture.getClass();
            this.mModeSwitchBlurTex.unloadTexture();
            this.mPreviewStencilTexture.unloadTexture();
            this.mAnimationTracker.clearAnimations();
            this.mFlags.clear();
            this.mContinuousBlur = false;
            this.mModeSwitchBlurTex.setVisibility(false);
            this.mPreviewDiffList.clear();
            this.mPreviewChangeList.clear();
            this.mFilterMeisheViewModel = null;
            if (FeaturesUtil.ENABLE_FRAME_LOG) {
                this.mFrameIdTexture.unloadTexture();
            }
        }
    }

    /**
     * Keeps the super zoom PIP in step with zoom. When the super zoom surface should be on, a
     * hidden PIP is enabled with its first-frame callback armed, and the inner frame and lines are
     * resized. Otherwise a visible or enabled PIP is disabled, loses its callback and is hidden.
     */
    public final void updateCameraPreviewSubDisplayTex(float zoom) {
        if (!SettingsHelper.isSuperZoomMode()) {
            return;
        }
        if (this.mCameraPreviewSubDisplayTex == null) {
            return;
        }
        if (ZoomHelper.shouldEnableSuperZoomSurface(zoom)) {
            if (!this.mCameraPreviewSubDisplayTex.isVisible()) {
                this.mCameraPreviewSubDisplayTex.setEnabled(true);
                this.mCameraPreviewSubDisplayTex.setFirstFrameCallback(this.mSubPreviewFirstFrameCallback);
            }
            PreviewSize previewSize = getPreviewSize();
            // Worked example: mDensity 2.0, zoom 2.0 and mPipZoomRatio 1 give 2.0 * 90 * 2.0 * 1 =
            // 360. With an aspect ratio of 4/3 the height is 480. While mPipZoomRatio keeps its
            // initial 0, both sizes are 0.
            int i = (int) (this.mDensity * 90.0f * zoom * this.mPipZoomRatio);
            int aspectRatio = (int) (previewSize.getAspectRatio() * i);
            this.mSubDisplayInnerFrameTexture.setSize((float) i, aspectRatio);
            layoutSubDisplayLines(i, aspectRatio);
        } else if (this.mCameraPreviewSubDisplayTex.isVisible() || this.mCameraPreviewSubDisplayTex.isEnabled()) {
            this.mCameraPreviewSubDisplayTex.setEnabled(false);
            this.mCameraPreviewSubDisplayTex.setFirstFrameCallback(null);
            setSubPreviewVisibility(false);
        }
    }

    /**
     * In dual capture, forgets the PIP position unless the mode bundle asks for a camera switch
     * within the PIP layout.
     */
    public final void updateDualCapturePosition(FsmContext fsmContext) {
        if (this.mDualCapturePreviewTexture != null) {
            if (SettingsHelper.isDualCaptureMode()) {
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                DualCaptureTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
                if (!SettingsManager.switchCameraInPIPLayout(bundle)) {
                    dualCapturePreviewTexture.mPIPPosition = null;
                }
            }
        }
    }

    /**
     * Refreshes viewfinder geometry. In dual capture both textures get VERTICES_DATA_SS for the SS
     * layout and VERTICES_DATA_PIP otherwise. Elsewhere the display texture and the PIP drop their
     * YUV vertices and flag the VBO for a rebuild, each under its YUV texture's lock.
     */
    public final void updateViewfinder() {
        boolean ssLayout;
        if (SettingsHelper.isDualCaptureMode()) {
            DualCapturePreviewTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
            dualCapturePreviewTexture.mMasterCameraPreviewTexture.setViewfinder();
            dualCapturePreviewTexture.mSlaveCameraPreviewTexture.setViewfinder();
            DualCapturePreviewTexture dualCapturePreviewTexture2 = this.mDualCapturePreviewTexture;
            if (!SettingsManager.isDualCaptureSSLayout()) {
                ssLayout = false;
            } else {
                ssLayout = true;
            }
            CameraPreviewTexture cameraPreviewTexture = dualCapturePreviewTexture2.mSlaveCameraPreviewTexture;
            CameraPreviewTexture cameraPreviewTexture2 = dualCapturePreviewTexture2.mMasterCameraPreviewTexture;
            if (ssLayout) {
                float[] fArr = DualCapturePreviewTexture.VERTICES_DATA_SS;
                cameraPreviewTexture2.setVerticesData(fArr);
                cameraPreviewTexture.setVerticesData(fArr);
            } else {
                float[] fArr2 = DualCapturePreviewTexture.VERTICES_DATA_PIP;
                cameraPreviewTexture2.setVerticesData(fArr2);
                cameraPreviewTexture.setVerticesData(fArr2);
            }
            DualCapturePreviewTexture dualCapturePreviewTexture3 = this.mDualCapturePreviewTexture;
            CameraPreviewTexture masterTexture = dualCapturePreviewTexture3.mMasterCameraPreviewTexture;
            synchronized (masterTexture) {
                masterTexture.mViewfinderTexture.getClass();
            }
            CameraPreviewTexture slaveTexture = dualCapturePreviewTexture3.mSlaveCameraPreviewTexture;
            synchronized (slaveTexture) {
                slaveTexture.mViewfinderTexture.getClass();
            }
            return;
        }
        this.mCameraPreviewDisplayTex.setViewfinder();
        YuvTexture yuvTexture = this.mCameraPreviewDisplayTex.mYuvTex;
        synchronized (yuvTexture) {
            yuvTexture.mVerticesData = null;
            yuvTexture.mUpdateVbo = true;
        }
        CameraPreviewTexture cameraPreviewTexture3 = this.mCameraPreviewDisplayTex;
        synchronized (cameraPreviewTexture3) {
            cameraPreviewTexture3.mViewfinderTexture.getClass();
        }
        CameraPreviewTexture previewTexture = this.mCameraPreviewSubDisplayTex;
        if (previewTexture != null) {
            previewTexture.setViewfinder();
            YuvTexture yuvTexture2 = this.mCameraPreviewSubDisplayTex.mYuvTex;
            synchronized (yuvTexture2) {
                yuvTexture2.mVerticesData = null;
                yuvTexture2.mUpdateVbo = true;
            }
            CameraPreviewTexture previewTexture2 = this.mCameraPreviewSubDisplayTex;
            synchronized (previewTexture2) {
                previewTexture2.mViewfinderTexture.getClass();
            }
        }
    }

    /**
     * The preview action the posted preview tasks share: the preview goes back to its idle
     * state, as onPreviewIdle does, on the thread the task runs on.
     */
    public static void runPreviewAction(CameraPreview preview) {
        onPreviewIdle(preview);
    }

    /**
     * State bits of the preview, kept in mFlags.
     */
    public enum Flag {
        /**
         * Set by copyPreviewFrame on a same facing switch.
         */
        ANIMATE_FOR_BACK_SWITCH,
        /**
         * Set by checkPreviewSizeForAnim. It keeps onSurfaceChanged from laying out, and the idle
         * blur fade or HDR10 exit clears it.
         */
        ANIMATE_FOR_CROSS_FADE,
        /**
         * Keeps onSurfaceChanged from laying out. checkPreviewSizeForAnim, the idle blur fade and
         * HDR10 exit clear it.
         */
        ANIMATE_FOR_IMAGE_RATIO,
        /**
         * Set by doSurfaceChanged and consumed by onSurfaceChanged to animate the new layout.
         */
        ANIMATE_SURFACE_CHANGE,
        /**
         * Set once onDrawFbo draws the switch snapshot. It blocks further snapshots and hides the
         * portrait and mirror previews until it is cleared.
         */
        CAMERA_SWITCHING,
        /**
         * Set between MODE_CHANGE entry and exit for camera switches. While it is set,
         * onSurfaceChanged stores sizes instead of laying out, and checkPreviewSizeForAnim keeps
         * the image-ratio flag.
         */
        CAMERA_SWITCH_ACTIVE,
        /**
         * One-shot request for a blur snapshot, set by copyPreviewFrame and consumed by the next
         * onDrawFbo.
         */
        COPY_FRAME_FOR_PREVIEW_CHANGE,
        /**
         * Set by deferInitSurface in arc long exposure and consumed by startStarTrailPreview.
         */
        DEFE_STAR_TRAIL_SURFACE_LOAD,
        /**
         * Marks that deferInitSurface has run for the current mode; MODE_CHANGE entry clears it.
         */
        DEFE_SURFACE_LOADED,
        /**
         * Set while the switch in progress enters HDR10 video; handleHDR10ModeState then takes
         * most events.
         */
        ENTER_HDR10_MODE,
        /**
         * Set while the switch in progress leaves HDR10 video; it is cleared on the following
         * idle.
         */
        EXIT_HDR10_MODE,
        /**
         * Noted on first start from the service mode setting. Capture ends and first start then
         * ask for a surface render.
         */
        SERVICE_MODE,
        /**
         * Set when a repeating request is in place. Together with SURFACE_READY it lets
         * onSurfaceChanged bring the views back, and setCameraClosing clears it.
         */
        SET_REPEATING_COMPLETE,
        /**
         * Set when onSurfaceChanged or a set-repeating entry runs, and cleared by setCameraClosing
         * and session close.
         */
        SURFACE_READY,
        /**
         * Set on entering VIDEO_CONFIGURE_BEFORE_STOP. It keeps onSurfaceChanged from laying out
         * until the idle blur fade, HDR10 exit or VIDEO_WAIT_FOR_MEMORY clears it.
         */
        VIDEO_STOP
    }

    /**
     * Receives the end of a one-frame copy of the preview into an offscreen texture.
     */
    public interface FrameCopyCallback {
        /**
         * Called from onDrawFbo on the same pass, right after the frame is drawn into the
         * offscreen texture.
         */
        void onCopyDone();
    }

    /**
     * A pending one-frame copy of the preview: the part of the surface in mRect is drawn, mScale
     * times larger, into mOffscreenTexture on the next onDrawFbo, then mFrameCopyCallback is told.
     */
    public static final class FrameCopyRequest {
        public final OffScreenTexture mOffscreenTexture;
        /**
         * Extra scale for the copy, applied on top of the scale that fits mRect to the maximum
         * surface width.
         */
        public final float mScale;
        public final FrameCopyCallback mFrameCopyCallback;
        /**
         * Part of the surface to copy, in surface pixels. Its center is moved to the middle and
         * its width sets the fitting scale.
         */
        public final Rect mRect;

        public FrameCopyRequest(OffScreenTexture offscreenTexture, float scale,
                FrameCopyCallback frameCopyCallback, Rect rect) {
            mOffscreenTexture = offscreenTexture;
            mScale = scale;
            mFrameCopyCallback = frameCopyCallback;
            mRect = rect;
        }
    }

    /**
     * The PIP of dual capture follows a drag; the preview only gets events that start on the PIP
     * (see shouldProcessUIEvent), and onUiEvent ends the drag on ACTION_UP.
     */
    public static final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final CameraPreview mPreview;

        public PreviewGestureListener(CameraPreview preview) {
            mPreview = preview;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll works only while a PIP exists; otherwise the event is not taken.
            Texture pip = getDualCapturePip(mPreview);
            if (pip == null) {
                return false;
            }
            // Works on a copy of the stage-4 translation and then sets the result back.
            Vector3F translation = new Vector3F(pip.getTranslation(4));
            // Screen y runs down, GL y up.
            translation.x -= distanceX;
            translation.y += distanceY;
            pip.setTranslation(4, translation);
            ((SurfaceTextureRenderer) mPreview.mRenderer).mRenderRequest = true;
            return true;
        }
    }

    /**
     * A pinch on the PIP of dual capture resizes it, between half and twice its size.
     */
    public static final class MyScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public final CameraPreview mPreview;

        public MyScaleGestureListener(CameraPreview preview) {
            mPreview = preview;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch starts only while a PIP exists.
            return getDualCapturePip(mPreview) != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Texture pip = getDualCapturePip(mPreview);
            if (pip == null) {
                return false;
            }
            Vector3F scale = pip.getScale(3);
            // A missing stage-3 scale counts as 1.
            float x = scale != null ? scale.x : 1.0f;
            float y = scale != null ? scale.y : 1.0f;
            float factor = detector.getScaleFactor();
            // The width is clamped to 0.5–2.0 and the height follows by the same ratio, which
            // keeps the aspect: x 1.5 with a factor of 2.0 gives 2.0, and y grows by 2.0 / 1.5.
            float newX = Math.max(0.5f, Math.min(2.0f, x * factor));
            float newY = y * (newX / x);
            pip.setScale(3, new Vector3F(newX, newY, 1.0f));
            ((SurfaceTextureRenderer) mPreview.mRenderer).mRenderRequest = true;
            return true;
        }
    }

    /**
     * The preview texture shown as the PIP in the PIP layout of dual capture, else null.
     */
    public static Texture getDualCapturePip(CameraPreview preview) {
        DualCapturePreviewTexture dual = preview.mDualCapturePreviewTexture;
        if (dual == null || !SettingsHelper.isDualCaptureMode()
                || !SettingsManager.isDualCapturePIPLayout()) {
            return null;
        }
        // Preview type 1 makes the master the PIP; any other type makes the slave the PIP.
        return dual.mPreviewType == 1 ? dual.mMasterCameraPreviewTexture
                : dual.mSlaveCameraPreviewTexture;
    }

    /**
     * A display-only copy of a preview texture, for drawing the same camera frames on another
     * surface. Frames are shown as they arrive; MCF processing stays with the source texture.
     */
    public static final class PreviewTexture extends CameraPreviewProcessingTexture {
        public PreviewTexture(CameraPreview cameraPreview, CameraPreviewProcessingTexture source) {
            super(source, cameraPreview);
        }

        @Override
        public final boolean processPreview(Image image, boolean mono, long[] timestamps, boolean dump) {
            // Accepts every frame without touching the image.
            return true;
        }
    }
}

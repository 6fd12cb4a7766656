package com.motorola.camera.ui.widgets.gl;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import androidx.core.view.MenuHostHelper;
import androidx.lifecycle.ViewModelStoreOwner;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqk;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.Flags;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * GL component that draws the camera preview layers (main, dual capture, portrait video, mirror,
 * sub display, blur and background). It listens to Notifier and zoom events.
 */
public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener {
    /**
     * Shared 4x4 view matrix. It is filled by getViewMatrixOrigin and copied into the texture
     * manager in loadTextures.
     */
    public static final float[] VIEW_MATRIX = new float[16];

    // Camera preview texture to render video or photo frame
    public CameraDisplayPreviewTex mCameraPreviewDisplayTex;
    // Camera preview texture to render sub display
    public CameraDisplayPreviewTex mCameraPreviewSubDisplayTex;
    // contain the dual capture preview
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    // Camera background texture
    public CameraDisplayPreviewTex mCameraPreviewBackgroundTex;

    // Texture to blur the preview on mode switch
    public BlurPreviewTexture mModeSwitchBlurTex;

    // Texture to render video portrait preview
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;

    // Texture to render mirror preview
    public MirrorPreviewTexture mMirrorPreviewTexture;

    //Animation tracker
    public final AnimationTracker mAnimationTracker = new AnimationTracker();

    // Texture for preview stencil
    public PreviewStencilTexture mPreviewStencilTexture;

    // Texture to mark visible preview area for sub display camera
    public RectangleTexture mSubDisplayInnerFrameTexture;

    // Texture to mark visible preview area(include sub display camera preview) for sub display camera
    public RectangleTexture mSubDisplayFullFrameTexture;

    // Texture to divide the full preview into 9 parts(include sub display camera preview)
    public final ArrayList<LineTexture> mSubDisplayLines = new ArrayList<>();

    public final float mDensity;

    /**
     * Its two callbacks hide and show this component on control panel events. It is registered in
     * loadTextures.
     */
    public final ComponentVisibilityControl mControlPanelVisibilityListener = zzqk.createControlVisibilityByNotifier(
            () -> setVisibility(false),
            () -> setVisibility(true),
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

    public FrameTexture mFrameTexture;

    public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;

    public int mCaptureType = 7;

    public boolean mDrawIsSuperMode = false;

    public boolean mDrawIsDualCapture = false;

    /**
     * Static frame log counters. They are reset only when FeaturesUtil.ENABLE_FRAME_LOG is on.
     */
    public static int mDebugId;

    public static int mFrameCount;

    public static int mDrawId;

    public static int mDrawCount;

    public TextTexture mFrameIdTexture;

    /**
     * aggregate internal flags
     */
    public final Flags mFlags = new Flags(Flag.class, true);

    /**
     * Animation parameters
     */
    public PreviewSize mEndPreviewSize;

    public CameraPreviewColorTex mCameraPreviewStarTrailTex;

    public boolean mContinuousBlur;

    /**
     * Preview size parameters
     */
    public PreviewSize mStartPreviewSize;

    /**
     * Filter view model
     */
    public FilterMeisheViewModel mFilterMeisheViewModel;

    /**
     * first frame callback for main preview.
     */
    public Runnable mFirstFrameCallback;

    /**
     * first frame callback for dual capture preview.
     */
    public Runnable mDualCaptureFirstFrameCallback;

    /**
     * first frame callback for sub preview.
     */
    public Runnable mSubPreviewFirstFrameCallback;

    public final ArrayList<String> mPreviewDiffList = new ArrayList<>();

    public final ArrayList<String> mPreviewChangeList = new ArrayList<>();

    /**
     * Loads all the textures and initializes the attached Animations
     */
    @Override
    public final synchronized boolean loadTextures() {
        List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;

        // set continuous blur to false
        mContinuousBlur = false;

        // Cleared on every load so a reload does not keep entries from the previous one.
        mPreviewDiffList.clear();
        mPreviewChangeList.clear();

        // Get Filter ViewModel
        ViewModelStoreOwner scopeOwner = (ViewModelStoreOwner) ((SurfaceTextureRenderer) mRenderer).getUiContext();
        mFilterMeisheViewModel = (FilterMeisheViewModel) new MenuHostHelper(scopeOwner).get(FilterMeisheViewModel.class);

        mCameraPreviewDisplayTex = new CameraDisplayPreviewTex(this, mRenderer, true,
                SurfaceManager.SurfaceType.PREVIEW, mTextureManager, this, 0);
        mCameraPreviewBackgroundTex = new CameraDisplayPreviewTex(this, mRenderer, false,
                SurfaceManager.SurfaceType.PREVIEW, mTextureManager, this, 1);

        // Add a dual capture preview texture only when dual capture preview is supported
        if (SettingsHelper.isDualCaptureSupported(((SurfaceTextureRenderer) mRenderer).isCliDisplay())) {
            mDualCapturePreviewTexture = new DualCapturePreviewTexture(mRenderer, mTextureManager, this, mAnimationTracker);
        }

        if (SettingsHelper.isSuperZoomSupported() && SettingsHelper.isSuperZoomAssistWindowSupported()) {
            mCameraPreviewSubDisplayTex = new CameraDisplayPreviewTex(this, mRenderer, false,
                    SurfaceManager.SurfaceType.SUB_PREVIEW, mTextureManager, this, 2);
        }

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
        // One LOADING_PREVIEW_COMPLETE is dispatched right away, apart from the first frame
        // callbacks above.
        Trigger trigger = new Trigger(Trigger.Event.LOADING_PREVIEW_COMPLETE);
        ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);

        mFrameTexture = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_75_BLACK, 0);
        // Starts fully transparent, so the frame is not visible until its alpha is raised.
        mFrameTexture.setAlpha(0.0f);

        mModeSwitchBlurTex = new BlurPreviewTexture(this, mRenderer, mTextureManager, false);
        // Kept hidden until a mode switch shows it.
        mModeSwitchBlurTex.setVisibility(false);

        if (SettingsHelper.isPortraitVideoSupported(((SurfaceTextureRenderer) mRenderer).isCliDisplay())) {
            // Must come after mCameraPreviewDisplayTex is created, because that texture is passed
            // in here. The mirror texture below has the same requirement.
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

        // The frames and lines exist only with a sub display texture. onDraw draws them under the
        // same null check.
        if (mCameraPreviewSubDisplayTex != null) {
            // prepare the inner frame texture
            mSubDisplayInnerFrameTexture = new RectangleTexture(mRenderer);
            // One density-independent pixel. For example, density 2.75 gives a 2.75 px line.
            mSubDisplayInnerFrameTexture.setLineWidth(mDensity * 1);

            // prepare the full frame texture
            mSubDisplayFullFrameTexture = new RectangleTexture(mRenderer);
            mSubDisplayFullFrameTexture.setLineWidth(mDensity * 1);

            // prepare the lines dividing the preview
            if (ZoomHelper.isArcZoomUI()) {
                // Four lines, two per axis, split the preview into a 3x3 grid. Without the arc
                // zoom UI the list stays empty and onDraw draws no lines.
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
            mCameraPreviewSubDisplayTex.setRotation$enumunboxing$(2, null);
            mCameraPreviewSubDisplayTex.setVisibility(false);
            mCameraPreviewSubDisplayTex.loadTexture();
        }

        // To get correct position of display texture and background
        getViewMatrixOrigin();

        // Update view matrix of the texture manager
        TextureManager textureManager = (TextureManager) mTextureManager;
        // Must run after getViewMatrixOrigin has filled VIEW_MATRIX. The 16 floats are the whole
        // 4x4 matrix.
        System.arraycopy(VIEW_MATRIX, 0, textureManager.mVMatrix, 0, 16);

        // Set the display texture to full opaque.
        mCameraPreviewDisplayTex.setAlpha(1);
        mCameraPreviewDisplayTex.setRotation$enumunboxing$(2, null);

        // Always set the background to fully opaque.
        mCameraPreviewBackgroundTex.setAlpha(1);
        mCameraPreviewBackgroundTex.setRotation$enumunboxing$(2, null);

        if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.setAlpha(1);
            mDualCapturePreviewTexture.setRotation$enumunboxing$(2, null);
        }

        Point surfaceMaxSize = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mMaxSurfaceSize;
        // Half of the largest surface size, then halved again for the ortho bounds. For example,
        // 1080x2400 gives 540x1200 and bounds of ±270 by ±600, with near 10 and far 20.
        int maxWidth = (int) (surfaceMaxSize.x * 0.5f);
        int maxHeight = (int) (surfaceMaxSize.y * 0.5f);
        float halfWidth = maxWidth * 1.0f / 2;
        float halfHeight = maxHeight * 1.0f / 2;

        float[] globalOrtho = new float[16];
        Matrix.setIdentityM(globalOrtho, 0);
        Matrix.orthoM(globalOrtho, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, 10, 20);

        // Preview and background are loaded only after their alpha and rotation have been set.
        mCameraPreviewDisplayTex.loadTexture(); // Preview
        mCameraPreviewBackgroundTex.loadTexture(); // Preview background
        if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.loadTexture(); // Dual capture preview
        }
        mModeSwitchBlurTex.loadTexture();

        // Capture type and flags go back to their initial values on every load.
        mCaptureType = 7;
        mFlags.clear();

        mStartPreviewSize = new PreviewSize();
        mEndPreviewSize = new PreviewSize();

        // Registration happens only after all textures exist, so notifications never see them
        // unset.
        registerListener(true);

        // Register to the visibility controller to obtain updates whenever the UI asks a change
        // on the control panel visibility
        zzqk.registerControlPanelListener(true, mControlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

        mKpiPreviewSnapshot = new CameraKpiPreviewSnapshotHandler();

        if (FeaturesUtil.ENABLE_FRAME_LOG) {
            mFrameCount = 0;
            mDrawCount = 0;
            mDrawId = 0;
            // The debug id is in the range 0 to 98.
            mDebugId = new Random().nextInt(99);

            mFrameIdTexture = new TextTexture(mRenderer, "0", 56, Color.GREEN, 0);
            mFrameIdTexture.loadTexture();
            mFrameIdTexture.setVisibility(true);
            // 230 dp above the origin. For example, density 3 gives 690.
            mFrameIdTexture.setPostTranslation(0f, 230f * mDensity, 0f);
        }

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
            // When the preview alpha is more than 0.03 away from 1, its pixels replace the
            // destination instead of blending over it. For example, alpha 0.98 still blends, while
            // alpha 0.5 overwrites.
            GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        } else {
            GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        /**
         * Draw the camera preview or star trail camera preview
         */
        Texture previewTexture = null;
        // The star trail texture takes precedence over the live preview only while it exists and
        // is visible.
        if (mCameraPreviewStarTrailTex != null && mCameraPreviewStarTrailTex.isVisible()) {
            previewTexture = mCameraPreviewStarTrailTex;
        } else {
            previewTexture = mCameraPreviewDisplayTex;
        }
        previewTexture.draw(viewMatrix, projMatrix);

        // This requires mDualCapturePreviewTexture to be non-null. loadTextures creates it only
        // when dual capture is supported, so the flag must stay false otherwise.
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

        // Ends stencil clipping before the sub display, its frames and lines, and the background
        // are drawn, so those are not limited to the stencil area.
        GLES20.glStencilMask(0xFFFFFFFF); // enable writing into the stencil buffer
        GlToolBox.checkGlError("glStencilMask");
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

        // Restores the standard premultiplied-alpha blend, whichever branch was taken above, so
        // components drawn after this one are not affected by the replace mode.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Queue the current frame to the dump queue
        if (CameraKpiPreviewSnapshotHandler.isFrameDumpEnabled()) {
            // Check the handler for validation
            if (!mKpiPreviewSnapshot.isDisposed) {
                // Synchronized the frame queue to access
                synchronized (mKpiPreviewSnapshot.cameraFrames) {
                    // The frame queue lock is held during the save so the capture does not race
                    // with other users of cameraFrames.
                    mKpiPreviewSnapshot.savePreviewPixelsIntoBuffer();
                }
            }
        }

        // Frame ids are drawn and logged only for the first 15 frames. mFrameIdTexture exists only
        // when the same flag is on.
        if (FeaturesUtil.ENABLE_FRAME_LOG && mFrameCount < 15) {
            mFrameIdTexture.draw(viewMatrix, projMatrix);
            Log.d("CameraPreview", "DEBUG_FRAME_IDX draw " + mFrameIdTexture.mValue + " display:" + mCameraPreviewDisplayTex.isVisible());
        }
    }
}

package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.opengl.GLES31;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;
import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.widgets.gl.RotationEndCallback;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.DualCaptureZoomComponent;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.PanoUIComponentMultiAnimationAdapter;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.utility.TouchKeepOutHelper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import kotlin.Unit;

public final class DualCapturePreviewTexture extends DualCaptureTexture {
    /**
     * Four vertices of five floats each, covering the full -1..1 square, with the fourth and fifth
     * values of each vertex running from 0 to 1; updatePreviewType loads it into both previews
     * when isDualCaptureSSLayout is false.
     */
    public static final float[] VERTICES_DATA_PIP = {-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    /**
     * Same vertex layout as VERTICES_DATA_PIP, but the second value is limited to ±0.6665 and the
     * fifth to 0.17..0.83, so only the middle band is drawn; updatePreviewType loads it when
     * isDualCaptureSSLayout is true.
     */
    public static final float[] VERTICES_DATA_SS = {-1.0f, -0.6665f, 0.0f, 0.0f, 0.17f, 1.0f, -0.6665f, 0.0f, 1.0f, 0.17f, -1.0f, 0.6665f, 0.0f, 0.0f, 0.83f, 1.0f, 0.6665f, 0.0f, 1.0f, 0.83f};
    /**
     * Used by setDisplayOrientation to cancel and register the toggle's rotate and move
     * animations; the copy constructor does not assign it.
     */
    public AnimationTracker mAnimationTracker;
    /**
     * Set to true at the end of applyPreviewChange and switched off and on again by
     * zoomTriggeredListener.
     */
    public boolean mHandleUIEvent;
    /**
     * The small PIP window when mPreviewType is 1, otherwise the full-size background. Its
     * processPreview override returns false for every image.
     */
    public final CameraPreviewProcessingTexture mMasterCameraPreviewTexture;
    /**
     * Cleared by loadTexture, unloadTexture and onScrollEnd, and copied by the copy constructor.
     */
    public boolean mPIPDrag = false;
    /**
     * Created only when the audio lens switch is supported. applyPreviewChange sizes it to the
     * small window plus a 5 dp margin and places it at that window's translation, and onDrawFbo
     * draws it beneath the small preview.
     */
    public SmoothRectangleTexture mPIPBorderTexture;
    /**
     * Drawn over the small preview when the lens switch is enabled; resetAudioLensSwitchTextures
     * gives it alpha 1 while the border gets 0.
     */
    public SmoothRectangleTexture mPIPFrameTexture;
    /**
     * Its format vector is this texture's own scale and the base of every scale and offset
     * computed here. It stays null until the first applyPreviewChange, and getToggleTranslation
     * and onScrollEnd treat null as a factor of 1.
     */
    public PreviewFitTransform mPreviewFitTransform;
    /**
     * Rounded backing drawn behind the toggle. It is created together with mToggleTexture, so its
     * being non-null is the guard for both.
     */
    public SmoothRectangleTexture mRectangleTexture;
    public final CameraPreviewProcessingTexture mSlaveCameraPreviewTexture;
    public MacroToggleTexture mToggleTexture;
    /**
     * Counts first-frame callbacks coming from either preview; it returns to 0 after the pair
     * fires and in unloadTexture.
     */
    public int mFirstFrameCallbackCount = 0;
    /**
     * Index 0 holds the toggle translation from before the latest applyPreviewChange and index 1
     * the newly computed one.
     */
    public final Vector3F[] mToggleAnimatedValues = {new Vector3F(0.0f, 0.0f, 0.0f), new Vector3F(0.0f, 0.0f, 0.0f)};
    // UI events are ignored while the zoom slider is shown
    public final ControlVisibilityListener zoomTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(() -> {
        this.mHandleUIEvent = false;
        return Unit.INSTANCE;
    }, () -> {
        this.mHandleUIEvent = true;
        return Unit.INSTANCE;
    }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);

    /**
     * Both previews are built with processPreview overridden to return false and flagged
     * mDualMode, and only the master gets mMasterRender. The toggle and rectangle are created only
     * when isDualCaptureRRSupported is true, and the border and frame only when the audio lens
     * switch is supported. resetAudioLensSwitchTextures runs after the border and frame exist
     * because it uses them without checks.
     */
    public DualCapturePreviewTexture(iRenderer renderer, iTextureManager textureManager, iGlComponent component, AnimationTracker animationTracker) {
        super(SettingsManager.getDualCapturePreviewFboSize(), component, renderer, textureManager);
        CameraPreviewProcessingTexture masterPreviewTexture = new CameraPreviewProcessingTexture(this.mRenderer, true, SurfaceManager.SurfaceType.PREVIEW, textureManager, component) {
            @Override
            public boolean processPreview(Image image, boolean horizontallyFlipped, long[] preprocessedIn, boolean closeImageEarly) {
                return false;
            }
        };
        this.mMasterCameraPreviewTexture = masterPreviewTexture;
        masterPreviewTexture.mDualMode = true;
        masterPreviewTexture.mMasterRender = true;
        CameraPreviewProcessingTexture slavePreviewTexture = new CameraPreviewProcessingTexture(this.mRenderer, false, SurfaceManager.SurfaceType.PREVIEW, textureManager, component) {
            @Override
            public boolean processPreview(Image image, boolean horizontallyFlipped, long[] preprocessedIn, boolean closeImageEarly) {
                return false;
            }
        };
        this.mSlaveCameraPreviewTexture = slavePreviewTexture;
        slavePreviewTexture.mDualMode = true;
        if (SettingsHelper.isDualCaptureRRSupported()) {
            this.mRectangleTexture = new SmoothRectangleTexture(this.mRenderer, ((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceDark);
            this.mToggleTexture = new MacroToggleTexture(this, this.mRenderer, this.mGlComponent, "", 1);
        }
        if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay())) {
            this.mPIPBorderTexture = new SmoothRectangleTexture(this.mRenderer, ((SurfaceTextureRenderer) this.mRenderer).getColors().primaryMain);
            this.mPIPFrameTexture = new SmoothRectangleTexture(this.mRenderer, GlToolBox.Color.TRANSPARENT_65_BLACK);
            // Runs after mToggleTexture may have been created, so the toggle alpha is synced to
            // the master preview as well.
            resetAudioLensSwitchTextures();
        }
        this.mAnimationTracker = animationTracker;
    }

    /**
     * Shares the preview, border, frame and FBO texture objects with base rather than building new
     * ones, and forces alpha to 1. The toggle, rectangle and animation tracker are not assigned,
     * so every branch guarded by mRectangleTexture is skipped in the copy.
     */
    public DualCapturePreviewTexture(DualCapturePreviewTexture base) {
        super(base.mRenderer);
        this.mTextureManager = base.mTextureManager;
        this.mGlComponent = base.mGlComponent;
        this.mFboTexture = base.mFboTexture;
        this.mAudioLensSwitchFboTexture = base.mAudioLensSwitchFboTexture;
        this.mMasterCameraPreviewTexture = base.mMasterCameraPreviewTexture;
        this.mSlaveCameraPreviewTexture = base.mSlaveCameraPreviewTexture;
        this.mPIPBorderTexture = base.mPIPBorderTexture;
        this.mPIPFrameTexture = base.mPIPFrameTexture;
        this.mFboSize = base.mFboSize;
        this.mPreviewType = base.mPreviewType;
        this.mAlpha = 1.0f;
        this.mPreviewFitTransform = base.mPreviewFitTransform;
        this.mFlags = base.mFlags;
        this.mPIPDrag = base.mPIPDrag;
    }

    /**
     * Recomputes where both previews sit inside the FBO after a preview or surface size change.
     * For example, with a 1080x2400 FBO and a format x of 540, the single-camera scale is 540/540
     * = 1, the small window's scale is 0.33, and the border and frame become 2*540*0.33 = 356.4
     * wide plus 5 dp.
     */
    public final void applyPreviewChange(PreviewSize previewSize, PreviewSize surfaceSize) {
        float scaleForPreviewPip;
        float scaleForPip;
        this.mPreviewFitTransform = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getPreviewFitTransform(previewSize, this.mFboSize);
        this.mMasterCameraPreviewTexture.setSizes(previewSize, surfaceSize);
        this.mSlaveCameraPreviewTexture.setSizes(previewSize, surfaceSize);
        // Half the FBO's short side divided by the fit transform's x scale.
        float scaleForSingleCamera = (((float) this.mFboSize.getMin()) / 2.0f) / ((Vector3F) this.mPreviewFitTransform.format).x;
        float displayMargin = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 5.0f;
        // The small window is 33% of the single-camera size. In PIP layout this variable is
        // reassigned to the full scale when the master is the small window, so from there on it
        // holds the slave's scale.
        float scaleForMultiCamera = scaleForSingleCamera * 0.33f;
        float sizeWidth = (((Vector3F) this.mPreviewFitTransform.format).x * 2.0f * scaleForMultiCamera) + displayMargin;
        float sizeHeight = (((Vector3F) this.mPreviewFitTransform.format).y * 2.0f * scaleForMultiCamera) + displayMargin;
        SmoothRectangleTexture pipBorderTexture = this.mPIPBorderTexture;
        if (pipBorderTexture != null) {
            pipBorderTexture.setSize(sizeWidth, sizeHeight);
        }
        SmoothRectangleTexture pipFrameTexture = this.mPIPFrameTexture;
        if (pipFrameTexture != null) {
            pipFrameTexture.setSize(sizeWidth, sizeHeight);
        }
        Vector3F masterTranslation = new Vector3F(0.0f, 0.0f, 0.0f);
        Vector3F slaveTranslation = new Vector3F(0.0f, 0.0f, 0.0f);
        // Preview type 1 makes the master the small PIP window, or the half with positive y offset
        // in SS layout; any other value gives that role to the slave.
        boolean isMasterCamera = this.mPreviewType == 1;
        if (SettingsManager.isDualCaptureSSLayout()) {
            // Each preview is moved along y by the surface's long side minus half the FBO's long
            // side, with the master positive for type 1 and negative otherwise and the slave
            // opposite. For example, a 2400 surface with a 2400 FBO gives 2400-1200 = 1200.
            float offsetForMaster = ((float) surfaceSize.getMax()) - (((float) this.mFboSize.getMax()) / 2.0f);
            // In split mode both previews take half the surface's long side over the fit y scale,
            // otherwise the single-camera scale; in this layout both previews end up with the same
            // scale.
            if (LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager())) {
                scaleForPreviewPip = (((float) surfaceSize.getMax()) / 2.0f) / ((Vector3F) this.mPreviewFitTransform.format).y;
            } else {
                scaleForPreviewPip = scaleForSingleCamera;
            }
            masterTranslation.add(0.0f, isMasterCamera ? offsetForMaster : -offsetForMaster, 0.0f);
            slaveTranslation.add(0.0f, isMasterCamera ? -offsetForMaster : offsetForMaster, 0.0f);
            // SS layout hides the toggle and its rectangle.
            Texture rectangleTexture = this.mRectangleTexture;
            if (rectangleTexture != null) {
                rectangleTexture.setVisibility(false);
                this.mToggleTexture.setVisibility(false);
            }
            scaleForPip = scaleForPreviewPip;
        } else {
            // `scale` ends up holding the master's scale and scaleForMultiCamera the slave's: 33%
            // for whichever preview is the small window, full size for the other.
            float scale = isMasterCamera ? scaleForMultiCamera : scaleForSingleCamera;
            if (isMasterCamera) {
                scaleForMultiCamera = scaleForSingleCamera;
            }
            // Default corner for the small window: half of what remains after removing 33% of each
            // FBO side, less a margin of 3% of the short side. For 1080x2400 that gives
            // (1080-356.4)/2-32.4 = 329.4 on x and (2400-792)/2-32.4 = 771.6 on y; x is negated in
            // right-to-left layouts and z is set to 1.
            float margin = ((float) this.mFboSize.getMin()) * 0.03f;
            float translateX = ((((float) this.mFboSize.getMin()) - (((float) this.mFboSize.getMin()) * 0.33f)) / 2.0f) - margin;
            if (CameraApp.sInstance.isRtlLayout()) {
                translateX *= -1.0f;
            }
            float translateY = ((((float) this.mFboSize.getMax()) - (((float) this.mFboSize.getMax()) * 0.33f)) / 2.0f) - margin;
            // A stored mPIPPosition takes precedence over the default corner and becomes the small
            // window's translation vector directly.
            if (this.mPIPPosition == null) {
                if (isMasterCamera) {
                    masterTranslation.add(translateX, translateY, 1.0f);
                } else {
                    slaveTranslation.add(translateX, translateY, 1.0f);
                }
            } else if (isMasterCamera) {
                masterTranslation = this.mPIPPosition;
            } else {
                slaveTranslation = this.mPIPPosition;
            }
            Texture rectangleTexture = this.mRectangleTexture;
            if (rectangleTexture != null) {
                // The toggle and rectangle are post-scaled by the inverse of the single-camera
                // scale and moved next to the small window, and setToggleResource refreshes the
                // label for the current type.
                float shrinkMainScale = 1.0f / scaleForSingleCamera;
                rectangleTexture.setPostScale(shrinkMainScale, shrinkMainScale, 1.0f);
                this.mToggleTexture.setPostScale(shrinkMainScale, shrinkMainScale, 1.0f);
                this.mToggleAnimatedValues[0].set(this.mToggleTexture.getTranslation(4));
                Vector3F toggleTranslation = getToggleTranslation(isMasterCamera ? masterTranslation : slaveTranslation);
                this.mToggleAnimatedValues[1].set(toggleTranslation);
                this.mRectangleTexture.setTranslation(4, toggleTranslation);
                this.mToggleTexture.setTranslation(4, toggleTranslation);
                setToggleResource(this.mPreviewType);
            }
            scaleForPip = scale;
            scaleForPreviewPip = scaleForMultiCamera;
        }
        // The master receives scaleForPip and the slave scaleForPreviewPip; in SS layout both hold
        // the same value.
        this.mMasterCameraPreviewTexture.setScale(scaleForPip, scaleForPip);
        this.mSlaveCameraPreviewTexture.setScale(scaleForPreviewPip, scaleForPreviewPip);
        this.mMasterCameraPreviewTexture.setTranslation(4, masterTranslation);
        this.mSlaveCameraPreviewTexture.setTranslation(4, slaveTranslation);
        // The border and frame follow the small window, using the master's translation for type 1
        // and the slave's otherwise.
        Texture borderTexture = this.mPIPBorderTexture;
        if (borderTexture != null) {
            if (!isMasterCamera) {
                masterTranslation = slaveTranslation;
            }
            borderTexture.setTranslation(4, masterTranslation);
            this.mPIPFrameTexture.setTranslation(4, masterTranslation);
        }
        // Post translations on both FBO textures are reset to zero before the whole texture is
        // scaled by the fit transform.
        this.mFboTexture.setPostTranslation(0.0f, 0.0f, 0.0f);
        Texture audioLensSwitchFboTexture = this.mAudioLensSwitchFboTexture;
        if (audioLensSwitchFboTexture != null) {
            audioLensSwitchFboTexture.setPostTranslation(0.0f, 0.0f, 0.0f);
        }
        setScale(4, (Vector3F) this.mPreviewFitTransform.format);
        this.mHandleUIEvent = true;
        // The ENABLED flag is made to follow the current audio lens switch setting on every layout
        // change.
        updateAudioLensSwitchFlag(SettingsHelper.isDualCaptureAudioLensSwitchEnabled(), DualCaptureTexture.AudioLensSwitchFlag.ENABLED);
    }

    /**
     * Returns where the toggle and its rectangle should sit for the small window. In split mode
     * the start point is the centre of the window's rect and position is ignored; otherwise it
     * starts from a copy of position. The added offset moves half of 33% of the valid area from
     * there, pulled back by half the toggle size and the dimension inset, with signs chosen by
     * which edges the window is near. It needs mRectangleTexture to be non-null.
     */
    public final Vector3F getToggleTranslation(Vector3F position) {
        float widthF;
        float heightF;
        float x;
        float y;
        float heightDelta;
        float edgeY;
        int inset = CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.dual_capture_preview_pip_toggle_offset);
        boolean isMasterCamera = true;
        if (this.mPreviewType != 1) {
            isMasterCamera = false;
        }
        RectWrapper normalizedRect = (isMasterCamera ? this.mMasterCameraPreviewTexture : this.mSlaveCameraPreviewTexture).getRect();
        boolean isSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager());
        // The inverse of the single-camera scale, or 1 when there is no fit transform. With a
        // format x of 540 and a 1080 short side it is 1, so rectSize equals the FBO size.
        float displayToCurrent = this.mPreviewFitTransform == null ? 1.0f : ((Vector3F) this.mPreviewFitTransform.format).x / (((float) this.mFboSize.getMin()) / 2.0f);
        normalizedRect.scale(displayToCurrent);
        PreviewSize rectSize = this.mFboSize.scale(displayToCurrent);
        // In split mode validArea equals rectSize, so widthDelta and heightDelta come out as 0.
        // Outside split mode they carry the gap between the scaled and unscaled FBO, which is
        // added in proportion to the window edge's position.
        PreviewSize validArea = isSplitMode ? rectSize : this.mFboSize;
        Vector3F ret = isSplitMode ? new Vector3F(normalizedRect.centerX(), normalizedRect.centerY(), 1.0f) : new Vector3F(position);
        // At 90 or 270 degrees the rectangle's width and height swap before the post scale is
        // applied.
        if (this.mDisplayOrientation == 0 || this.mDisplayOrientation == 180) {
            widthF = (float) this.mRectangleTexture.getLayoutSize().x;
        } else {
            widthF = (float) this.mRectangleTexture.getLayoutSize().y;
        }
        float width = widthF * this.mRectangleTexture.getPostScale().x;
        if (this.mDisplayOrientation == 0 || this.mDisplayOrientation == 180) {
            heightF = (float) this.mRectangleTexture.getLayoutSize().y;
        } else {
            heightF = (float) this.mRectangleTexture.getLayoutSize().x;
        }
        float height = heightF * this.mRectangleTexture.getPostScale().y;
        // The window counts as near an edge when the gap from half the scaled side to its top is
        // at most one window height; the same test uses its right edge and width for the other
        // axis.
        boolean isVerticalEdgeCloser = (((float) rectSize.getMax()) / 2.0f) - normalizedRect.mRectF.top <= normalizedRect.height();
        boolean isLeftEdgeCloser = (((float) rectSize.getMin()) / 2.0f) - normalizedRect.mRectF.right <= normalizedRect.width();
        if (isVerticalEdgeCloser) {
            float widthDelta = (float) (rectSize.getMin() - validArea.getMin());
            if (isLeftEdgeCloser) {
                // Example with a 1080 short side, a toggle width of 120 and an inset of 20:
                // 1080*0.33/2 - 60 - 20 = 98.2.
                float x2 = ((((float) validArea.getMin()) * 0.33f) / 2.0f) - (width / 2.0f) - ((float) inset);
                x = ((normalizedRect.mRectF.right / ((float) rectSize.getMin())) * widthDelta) + x2;
            } else {
                float x2 = (width / 2.0f) + ((((float) (-validArea.getMin())) * 0.33f) / 2.0f) + ((float) inset);
                x = ((normalizedRect.mRectF.left / ((float) rectSize.getMin())) * widthDelta) + x2;
            }
            // y offset toward the opposite sign from the branch below, with the layout's
            // non-widescreen y offset and the inset added.
            float y2 = (height / 2.0f) + ((((float) (-validArea.getMax())) * 0.33f) / 2.0f);
            y = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getYOffsetIfNotWideScreen(this.mFboSize) + y2 + ((float) inset);
            heightDelta = (float) (rectSize.getMax() - validArea.getMax());
            edgeY = normalizedRect.mRectF.bottom;
        } else {
            float widthDelta = (float) (rectSize.getMin() - validArea.getMin());
            if (isLeftEdgeCloser) {
                float x3 = ((((float) validArea.getMin()) * 0.33f) / 2.0f) - (width / 2.0f) - ((float) inset);
                x = ((normalizedRect.mRectF.right / ((float) rectSize.getMin())) * widthDelta) + x3;
            } else {
                float x3 = (width / 2.0f) + ((((float) (-validArea.getMin())) * 0.33f) / 2.0f) + ((float) inset);
                x = ((normalizedRect.mRectF.left / ((float) rectSize.getMin())) * widthDelta) + x3;
            }
            float y3 = ((((float) validArea.getMax()) * 0.33f) / 2.0f) - (height / 2.0f);
            y = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getYOffsetIfNotWideScreen(this.mFboSize) + y3 - ((float) inset);
            heightDelta = (float) (rectSize.getMax() - validArea.getMax());
            edgeY = normalizedRect.mRectF.top;
        }
        // Adds the x offset, the y offset plus its proportional delta, and 1 on z to the start
        // point.
        ret.add(x, ((edgeY / ((float) rectSize.getMax())) * heightDelta) + y, 1.0f);
        return ret;
    }

    @Override
    public final void loadTexture() {
        this.mFboTexture.loadTexture();
        OffScreenTexture offScreenTexture = this.mAudioLensSwitchFboTexture;
        if (offScreenTexture != null) {
            offScreenTexture.loadTexture();
        }
        this.mMasterCameraPreviewTexture.loadTexture();
        this.mMasterCameraPreviewTexture.setAlpha(1.0f);
        this.mMasterCameraPreviewTexture.setRotation(2, null);
        this.mSlaveCameraPreviewTexture.loadTexture();
        this.mSlaveCameraPreviewTexture.setAlpha(1.0f);
        this.mSlaveCameraPreviewTexture.setRotation(2, null);
        SmoothRectangleTexture rectangleTexture = this.mRectangleTexture;
        if (rectangleTexture != null) {
            // Waits until no other thread holds the rectangle's lock
            synchronized (rectangleTexture) {
            }
            this.mRectangleTexture.setAlpha(0.4f);
            this.mRectangleTexture.setSize(((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 40.0f, 30.0f * ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity());
            this.mRectangleTexture.mRadius = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 15.0f;
            this.mRectangleTexture.setPostScale(1.0f, 1.0f, 1.0f);
            this.mRectangleTexture.setVisibility(false);
            this.mToggleTexture.loadTexture();
            this.mToggleTexture.setDraggable(false);
            this.mToggleTexture.setLongClickable(false);
            this.mToggleTexture.setClickable(false);
            this.mToggleTexture.setPreRotation(this.mDisplayOrientation, 0.0f, 0.0f, 1.0f);
            this.mToggleTexture.setVisibility(false);
        }
        SmoothRectangleTexture pipBorderTexture = this.mPIPBorderTexture;
        if (pipBorderTexture != null) {
            pipBorderTexture.loadTexture();
        }
        SmoothRectangleTexture pipFrameTexture = this.mPIPFrameTexture;
        if (pipFrameTexture != null) {
            pipFrameTexture.loadTexture();
        }
        this.mPIPDrag = false;
    }

    @Override
    public final void unloadTexture() {
        this.mFboTexture.unloadTexture();
        OffScreenTexture offScreenTexture = this.mAudioLensSwitchFboTexture;
        if (offScreenTexture != null) {
            offScreenTexture.unloadTexture();
        }
        this.mMasterCameraPreviewTexture.unloadTexture();
        this.mSlaveCameraPreviewTexture.unloadTexture();
        if (this.mRectangleTexture != null) {
            this.mToggleTexture.unloadTexture();
        }
        SmoothRectangleTexture pipBorderTexture = this.mPIPBorderTexture;
        if (pipBorderTexture != null) {
            pipBorderTexture.unloadTexture();
        }
        SmoothRectangleTexture pipFrameTexture = this.mPIPFrameTexture;
        if (pipFrameTexture != null) {
            pipFrameTexture.unloadTexture();
        }
        this.mFirstFrameCallbackCount = 0;
        this.mPIPDrag = false;
    }

    @Override
    public final void onDrawFbo() {
        boolean isAudioLensSwitchPipPreviewVisible;
        // The PIP preview is shown unless the lens switch is on and its PIP window setting is off.
        boolean isAudioLensSwitchEnabled = this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.ENABLED);
        if (!isAudioLensSwitchEnabled || (Boolean) SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW).mValue) {
            isAudioLensSwitchPipPreviewVisible = true;
        } else {
            isAudioLensSwitchPipPreviewVisible = false;
        }
        // Main FBO, cleared to opaque black and drawn with the identity view and FBO projection.
        // For type 1 the slave goes first so the small master lands on top. Otherwise the master
        // is the background, and the slave window is drawn only when the PIP is visible, with the
        // border beneath it and the frame above it while the lens switch is on.
        GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, this.mFboTexture.getFb());
        GlToolBox.clear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
        this.mFboTexture.setViewPort();
        float[] mVpMatrix = this.mIdentityMatrix;
        float[] mProjectionMatrix = this.mFboProjection;
        boolean isRearMainPresent = this.mPreviewType == 1;
        if (isRearMainPresent) {
            this.mSlaveCameraPreviewTexture.draw(mVpMatrix, mProjectionMatrix);
            this.mMasterCameraPreviewTexture.draw(mVpMatrix, mProjectionMatrix);
        } else if (isAudioLensSwitchPipPreviewVisible) {
            this.mMasterCameraPreviewTexture.draw(mVpMatrix, mProjectionMatrix);
            if (isAudioLensSwitchEnabled) {
                Texture pipBorderTexture = this.mPIPBorderTexture;
                if (pipBorderTexture != null) {
                    pipBorderTexture.draw(mVpMatrix, mProjectionMatrix);
                }
            }
            this.mSlaveCameraPreviewTexture.draw(mVpMatrix, mProjectionMatrix);
            if (isAudioLensSwitchEnabled) {
                Texture pipFrameTexture = this.mPIPFrameTexture;
                if (pipFrameTexture != null) {
                    pipFrameTexture.draw(mVpMatrix, mProjectionMatrix);
                }
            }
        } else {
            this.mMasterCameraPreviewTexture.draw(mVpMatrix, mProjectionMatrix);
        }
        // Binding framebuffer 0 sends drawing back to the default target.
        GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, 0);
        // The second FBO always gets the master and adds the slave only when the PIP is visible
        // and PIP_LIGHT is set. It relies on mAudioLensSwitchFboTexture existing whenever ENABLED
        // is set.
        if (isAudioLensSwitchEnabled) {
            GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, this.mAudioLensSwitchFboTexture.getFb());
            GlToolBox.clear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
            this.mAudioLensSwitchFboTexture.setViewPort();
            float[] audioVpMatrix = this.mIdentityMatrix;
            float[] audioProjectionMatrix = this.mFboProjection;
            this.mMasterCameraPreviewTexture.draw(audioVpMatrix, audioProjectionMatrix);
            if (isAudioLensSwitchPipPreviewVisible && this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.PIP_LIGHT)) {
                this.mSlaveCameraPreviewTexture.draw(audioVpMatrix, audioProjectionMatrix);
            }
            GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Type 2, a front-lens icon, is chosen only when isDualCaptureCameraGroupRF is true and the
     * preview type is not 1; otherwise type 1 shows a zoom label.
     */
    public final void setToggleResource(int previewCameraType) {
        BaseZoomComponent zoomComponent;
        CameraType cameraType;
        int toggleType = (!SettingsManager.isDualCaptureCameraGroupRF() || previewCameraType == 1) ? 1 : 2;
        this.mToggleTexture.setToggleType(toggleType);
        if (toggleType == 2) {
            CameraType frontCameraType = SettingsManager.getDualCaptureFrontCameraType();
            // Front camera types other than FRONT_MAIN and FRONT_WIDE log an error and pass -1 as
            // the resource.
            int res = -1;
            if (frontCameraType == CameraType.FRONT_MAIN) {
                res = R.drawable.lens_selfie_wide;
            } else if (frontCameraType == CameraType.FRONT_WIDE) {
                res = R.drawable.lens_selfie_ultra_wide;
            } else {
                Log.e("DualCapturePreviewTexture", String.format("Can't find xml resource for cameraType:%s", frontCameraType));
            }
            this.mToggleTexture.setXmlResource(res);
            return;
        }
        // The label is copied from the zoom indicator that matches the preview type; with no such
        // component registered, the label is left as it was.
        if (previewCameraType == 1) {
            zoomComponent = (DualCaptureZoomComponent) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.ZOOM_INDICATOR_REAR_MASTER);
        } else {
            zoomComponent = (DualCaptureZoomComponent) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.ZOOM_INDICATOR_REAR_SLAVE);
        }
        if (zoomComponent == null) {
            return;
        }
        ZoomToggleTexture texture = zoomComponent.mToggleTexture;
        String baseValue = texture == null ? "" : texture.mValueX;
        // With no label yet, one is built from the camera type's zoom setting ratio divided by 10.
        // For example, 200 gives 20, a multiple of 10, so RATIO_INT_PATTERN formats 2; 150 gives
        // 15, which goes through the decimal helper.
        if (TextUtils.isEmpty(baseValue)) {
            if (previewCameraType == 1) {
                cameraType = SettingsManager.getDualCaptureRearMasterCameraType();
            } else {
                cameraType = SettingsManager.getDualCaptureRearSlaveCameraType();
            }
            int zoomRatio = BaseZoomComponent.getZoomSettingRatio(cameraType) / 10;
            String pattern = BaseZoomComponent.RATIO_DEC_PATTERN;
            Object[] formatArgs = new Object[1];
            if (zoomRatio % 10 == 0) {
                pattern = BaseZoomComponent.RATIO_INT_PATTERN;
                formatArgs[0] = Integer.valueOf(zoomRatio / 10);
            } else {
                formatArgs[0] = ZoomHelper.getZoomDecimalString(zoomRatio);
            }
            baseValue = "" + String.format(pattern, formatArgs);
        }
        this.mToggleTexture.setZoomValueX(baseValue);
    }

    public final void setFirstFrameCallback(final CameraPreviewTexture.FirstFrameCallback callback) {
        // The callback fires once both previews have delivered their first frame
        this.mMasterCameraPreviewTexture.setFirstFrameCallback(() -> {
            DualCapturePreviewTexture dualCapturePreviewTexture = DualCapturePreviewTexture.this;
            // Both lambdas share this counter. On the second call, setAlpha(1) brightens this
            // texture and both previews, the caller is notified, and the count returns to 0 so a
            // later pair can fire again.
            dualCapturePreviewTexture.mFirstFrameCallbackCount++;
            if (dualCapturePreviewTexture.mFirstFrameCallbackCount == 2) {
                setAlpha(1.0f);
                callback.onFirstFrame();
                dualCapturePreviewTexture.mFirstFrameCallbackCount = 0;
            }
        });
        this.mSlaveCameraPreviewTexture.setFirstFrameCallback(() -> {
            DualCapturePreviewTexture dualCapturePreviewTexture = DualCapturePreviewTexture.this;
            dualCapturePreviewTexture.mFirstFrameCallbackCount++;
            if (dualCapturePreviewTexture.mFirstFrameCallbackCount == 2) {
                setAlpha(1.0f);
                callback.onFirstFrame();
                dualCapturePreviewTexture.mFirstFrameCallbackCount = 0;
            }
        });
    }

    @Override
    public final void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.mMasterCameraPreviewTexture.setAlpha(alpha);
        this.mSlaveCameraPreviewTexture.setAlpha(alpha);
        Texture rectangleTexture = this.mRectangleTexture;
        if (rectangleTexture != null) {
            boolean isAudioLensSwitchLightOff = this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.ENABLED) && !this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.PIP_LIGHT);
            rectangleTexture.setAlpha(Math.min(alpha, 0.4f));
            float toggleAlpha = alpha;
            if (isAudioLensSwitchLightOff) {
                toggleAlpha = 0.4f;
            }
            this.mToggleTexture.setAlpha(toggleAlpha);
        }
    }

    @Override
    public final void setVisibility(boolean visible) {
        super.setVisibility(visible);
        this.mMasterCameraPreviewTexture.setVisibility(visible);
        this.mSlaveCameraPreviewTexture.setVisibility(visible);
        boolean isVisibleInPip = visible & SettingsManager.isDualCapturePIPLayout();
        Texture rectangleTexture = this.mRectangleTexture;
        if (rectangleTexture != null) {
            rectangleTexture.setVisibility(isVisibleInPip);
            this.mToggleTexture.setVisibility(isVisibleInPip);
        }
        boolean isVisibleInAudioBooster = isVisibleInPip & this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.ENABLED);
        Texture pipBorderTexture = this.mPIPBorderTexture;
        if (pipBorderTexture != null) {
            pipBorderTexture.setVisibility(isVisibleInAudioBooster);
        }
        Texture pipFrameTexture = this.mPIPFrameTexture;
        if (pipFrameTexture != null) {
            pipFrameTexture.setVisibility(isVisibleInAudioBooster);
        }
    }

    /**
     * Hit test for a touch at (x, y). y is shifted by the layout's non-widescreen offset and
     * tested against the small window's rect, and the test is true only when this texture is
     * visible and in PIP layout. For example, with an offset of 100, a touch at y 500 is tested at
     * 400.
     */
    public final boolean shouldProcessUiEventStream(float x, float y) {
        float shiftedY = y - ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getYOffsetIfNotWideScreen(this.mFboSize);
        boolean isMaster = false;
        if (this.mPreviewType == 1) {
            isMaster = true;
        }
        RectWrapper rect = (isMaster ? this.mMasterCameraPreviewTexture : this.mSlaveCameraPreviewTexture).getRect();
        return this.mVisible && SettingsManager.isDualCapturePIPLayout() && rect.contains(x, shiftedY);
    }

    /**
     * Only the toggle needs a pre-draw pass, and only when it exists.
     */
    @Override
    public final void onPreDraw(float[] matrices, float[] projectionMatrix) {
        Texture rectangleTexture = this.mRectangleTexture;
        if (rectangleTexture != null) {
            this.mToggleTexture.onPreDraw(matrices, projectionMatrix);
        }
    }

    @Override
    public final synchronized void onDraw(float[] matrices, float[] projectionMatrix) {
        super.onDraw(matrices, projectionMatrix);
        if (this.mRectangleTexture != null) {
            if (this.mFlags.contains(DualCaptureTexture.AudioLensSwitchFlag.ENABLED) && !(Boolean) SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW).mValue) {
                return;
            }
            this.mRectangleTexture.draw(matrices, projectionMatrix);
            this.mToggleTexture.draw(matrices, projectionMatrix);
        }
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it swaps the master and slave
     * translations so the small-window role moves without recomputing the layout. In PIP layout it
     * also resets both viewfinders, reloads vertex data for the current layout, swaps their
     * index-3 scales and refreshes the toggle label; the rectangle and toggle are shown only in
     * PIP layout.
     */
    public final synchronized void updatePreviewType(int previewType) {
        if (this.mPreviewType != previewType) {
            this.mPreviewType = previewType;
            Vector3F masterCameraTranslation = this.mMasterCameraPreviewTexture.getTranslation(4);
            Vector3F slaveCameraTranslation = this.mSlaveCameraPreviewTexture.getTranslation(4);
            this.mMasterCameraPreviewTexture.setTranslation(4, slaveCameraTranslation);
            this.mSlaveCameraPreviewTexture.setTranslation(4, masterCameraTranslation);
            boolean shouldDraw = SettingsManager.isDualCapturePIPLayout();
            Texture rectangleTexture = this.mRectangleTexture;
            if (rectangleTexture != null) {
                rectangleTexture.setVisibility(shouldDraw);
                this.mToggleTexture.setVisibility(shouldDraw);
            }
            if (shouldDraw) {
                this.mMasterCameraPreviewTexture.setViewfinder();
                this.mSlaveCameraPreviewTexture.setViewfinder();
                if (SettingsManager.isDualCaptureSSLayout()) {
                    this.mMasterCameraPreviewTexture.setVerticesData(VERTICES_DATA_SS);
                    this.mSlaveCameraPreviewTexture.setVerticesData(VERTICES_DATA_SS);
                } else {
                    this.mMasterCameraPreviewTexture.setVerticesData(VERTICES_DATA_PIP);
                    this.mSlaveCameraPreviewTexture.setVerticesData(VERTICES_DATA_PIP);
                }
                Vector3F masterCameraPreviewTextureScale = this.mMasterCameraPreviewTexture.getScale(3);
                Vector3F slaveCameraPreviewTextureScale = this.mSlaveCameraPreviewTexture.getScale(3);
                this.mMasterCameraPreviewTexture.setScale(3, slaveCameraPreviewTextureScale);
                this.mSlaveCameraPreviewTexture.setScale(3, masterCameraPreviewTextureScale);
                if (this.mRectangleTexture != null) {
                    setToggleResource(previewType);
                }
            }
        }
    }

    /**
     * Reads the preview type from settings rather than from mPreviewType.
     */
    public final void updateToggleResource() {
        if (this.mRectangleTexture != null) {
            setToggleResource(SettingsManager.getDualCapturePreviewType());
        }
    }

    /**
     * Runs when a drag of the small window ends. It computes the swap button position (x, y), its
     * rotation angles and the window's touch keep-out rect, posts them with PIP_PREVIEW_DRAG_END,
     * and clears mPIPDrag.
     */
    public final void onScrollEnd(boolean actionUp, boolean applyDone) {
        float x;
        float y;
        float rotateBtnAngle = 0.0f;
        float rotateBtnAngleX = 0.0f;
        ILayoutManager layoutManager = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager();
        if (SettingsManager.isDualCaptureSSLayout()) {
            // In SS layout the button sits on the split guideline at the preview's centre y. It is
            // flipped 180 degrees on x when the right-to-left state matches
            // isDualCaptureMSPreview, and the PIP keep-out is emptied and hidden.
            if (CameraApp.sInstance.isRtlLayout() ? SettingsManager.isDualCaptureMSPreview() : !SettingsManager.isDualCaptureMSPreview()) {
                rotateBtnAngleX = 180.0f;
            }
            x = ((LayoutManager) layoutManager).getDualCaptureSplitVerticalGuideline();
            y = CameraApp.sInstance.mPreviewRect.centerY();
            TouchKeepOutHelper.Info currentKeepOut = TouchKeepOutHelper.getTouchKeepOut(TouchKeepOutHelper.Info.COMPONENT.PIP_PREVIEW);
            if (currentKeepOut != null) {
                currentKeepOut.mRect.setEmpty();
                currentKeepOut.mVisible = false;
            }
        } else {
            boolean isSplitMode = LayoutManagerUtil.isSplitMode(layoutManager);
            // Same inverse scale as in getToggleTranslation. The top margin is the indicator bar
            // margin times density, applied only outside split mode.
            float displayToCurrent = this.mPreviewFitTransform == null ? 1.0f : ((Vector3F) this.mPreviewFitTransform.format).x / (((float) this.mFboSize.getMin()) / 2.0f);
            float previewMarginTop = 0.0f;
            if (!isSplitMode) {
                previewMarginTop = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * ((LayoutManager) layoutManager).getIndicatorBarAndTopMargin();
            }
            boolean rtlLayout = CameraApp.sInstance.isRtlLayout();
            int btnOffset = CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.dual_capture_preview_swap_button_offset);
            RectWrapper normalizedRect = (this.mPreviewType == 1 ? this.mMasterCameraPreviewTexture : this.mSlaveCameraPreviewTexture).getRect();
            Point surfaceSize = (Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue;
            // display is the surface width by that width times the HD widescreen ratio. In split
            // mode it, the valid area and the rect are scaled together, and leftMargin centres the
            // scaled area; for example, 1080 scaled to 540 gives (1080-540)/2 = 270.
            PreviewSize display = new PreviewSize((int) (surfaceSize.x * PreviewSize.AspectRatio.HD_WIDESCREEN.getAspectRatio()), surfaceSize.x);
            PreviewSize validArea = this.mFboSize;
            float leftMargin = 0.0f;
            if (isSplitMode) {
                display = display.scale(displayToCurrent);
                validArea = this.mFboSize.scale(displayToCurrent);
                normalizedRect.scale(displayToCurrent);
                leftMargin = (((float) this.mFboSize.getMin()) - ((float) validArea.getMin())) / 2.0f;
            }
            Rect dragRect = new Rect();
            // Same edge tests as getToggleTranslation, here measured against the valid area.
            boolean isVerticalEdgeCloser = (((float) validArea.getMax()) / 2.0f) - normalizedRect.mRectF.top <= normalizedRect.height();
            boolean isLeftEdgeCloser = (((float) validArea.getMin()) / 2.0f) - normalizedRect.mRectF.right <= normalizedRect.width();
            if (isVerticalEdgeCloser) {
                // offsetX is half the valid width plus the window's edge, or minus it in
                // right-to-left layouts. The button moves btnOffset from that edge toward the
                // window, and the extra display width is added in proportion to offsetX over the
                // valid width, plus leftMargin. The drag rect spans the window's width from that
                // edge.
                if (isLeftEdgeCloser) {
                    float halfWidth = ((float) validArea.getMin()) / 2.0f;
                    float offsetX = rtlLayout ? halfWidth - normalizedRect.mRectF.left : halfWidth + normalizedRect.mRectF.left;
                    float btnX = rtlLayout ? offsetX - ((float) btnOffset) : ((float) btnOffset) + offsetX;
                    x = ((offsetX / ((float) validArea.getMin())) * ((float) (display.getMin() - validArea.getMin()))) + (btnX + leftMargin);
                    dragRect.left = (int) offsetX;
                    dragRect.right = (int) (normalizedRect.width() + offsetX);
                } else {
                    float halfWidth = ((float) validArea.getMin()) / 2.0f;
                    float offsetX = rtlLayout ? halfWidth - normalizedRect.mRectF.right : halfWidth + normalizedRect.mRectF.right;
                    float btnX = rtlLayout ? ((float) btnOffset) + offsetX : offsetX - ((float) btnOffset);
                    x = ((offsetX / ((float) validArea.getMin())) * ((float) (display.getMin() - validArea.getMin()))) + (btnX + leftMargin);
                    dragRect.left = (int) (offsetX - normalizedRect.width());
                    dragRect.right = (int) offsetX;
                    rotateBtnAngleX = 180.0f;
                }
                // Near the edge, the button sits btnOffset in from the window's bottom; the drag
                // rect covers the window's height.
                float offsetY = ((((float) validArea.getMax()) / 2.0f) + previewMarginTop) - normalizedRect.mRectF.top;
                float bottomY = normalizedRect.height() + offsetY;
                y = (((bottomY - previewMarginTop) / ((float) validArea.getMax())) * ((float) (display.getMax() - validArea.getMax()))) + (bottomY - ((float) btnOffset));
                dragRect.top = (int) (bottomY - normalizedRect.height());
                dragRect.bottom = (int) bottomY;
            } else {
                if (isLeftEdgeCloser) {
                    float halfWidth = ((float) validArea.getMin()) / 2.0f;
                    float offsetX = rtlLayout ? halfWidth - normalizedRect.mRectF.left : halfWidth + normalizedRect.mRectF.left;
                    float btnX = rtlLayout ? offsetX - ((float) btnOffset) : ((float) btnOffset) + offsetX;
                    x = ((offsetX / ((float) validArea.getMin())) * ((float) (display.getMin() - validArea.getMin()))) + (btnX + leftMargin);
                    dragRect.left = (int) offsetX;
                    dragRect.right = (int) (normalizedRect.width() + offsetX);
                    // The 180 degree x flip is set in exactly two of the four cases: near the edge
                    // but not the left one, and not near the edge but near the left one.
                    rotateBtnAngleX = 180.0f;
                } else {
                    float halfWidth = ((float) validArea.getMin()) / 2.0f;
                    float offsetX = rtlLayout ? halfWidth - normalizedRect.mRectF.right : halfWidth + normalizedRect.mRectF.right;
                    float btnX = rtlLayout ? ((float) btnOffset) + offsetX : offsetX - ((float) btnOffset);
                    x = (btnX + leftMargin) + ((offsetX / ((float) validArea.getMin())) * ((float) (display.getMax() == 0 ? display.getMin() - validArea.getMin() : display.getMin() - validArea.getMin())));
                    dragRect.left = (int) (offsetX - normalizedRect.width());
                    dragRect.right = (int) offsetX;
                }
                float offsetY = ((((float) validArea.getMax()) / 2.0f) + previewMarginTop) - normalizedRect.mRectF.top;
                // Away from the edge, the button sits btnOffset in from the window's top, with the
                // extra display height added in proportion to that position.
                y = (((offsetY - previewMarginTop) / ((float) validArea.getMax())) * ((float) (display.getMax() - validArea.getMax()))) + (((float) btnOffset) + offsetY);
                dragRect.top = (int) offsetY;
                dragRect.bottom = (int) (normalizedRect.height() + offsetY);
            }
            // Replaces any earlier PIP_PREVIEW keep-out entry, and the write happens under the
            // map's lock.
            TouchKeepOutHelper.Info keepOut = new TouchKeepOutHelper.Info(dragRect);
            synchronized (TouchKeepOutHelper.sTouchKeepOuts) {
                TouchKeepOutHelper.sTouchKeepOuts.put(TouchKeepOutHelper.Info.COMPONENT.PIP_PREVIEW, keepOut);
            }
            if (this.mRectangleTexture != null) {
                // The toggle follows the preview chosen by isDualCaptureMSPreview and is shown
                // once the drag ends.
                Vector3F toggleTranslation = getToggleTranslation((SettingsManager.isDualCaptureMSPreview() ? this.mMasterCameraPreviewTexture : this.mSlaveCameraPreviewTexture).getTranslation(4));
                this.mRectangleTexture.setTranslation(4, toggleTranslation);
                this.mRectangleTexture.setVisibility(true);
                this.mToggleTexture.setTranslation(4, toggleTranslation);
                this.mToggleTexture.setVisibility(true);
            }
            // PIP layout gives the swap button a 45 degree rotation; SS layout leaves it at 0.
            rotateBtnAngle = 45.0f;
        }
        Bundle args = new Bundle();
        // Receivers of PIP_PREVIEW_DRAG_END read these exact keys.
        args.putParcelable("DUAL_PREVIEW_DRAG_POSITION", new PointF(x, y));
        args.putFloat("DUAL_PREV_SWAP_BTN_ROTATION", rotateBtnAngle);
        args.putFloat("DUAL_PREV_SWAP_BTN_ROTATION_X", rotateBtnAngleX);
        args.putBoolean("DUAL_PREV_DRAG_ACTION_UP", actionUp);
        args.putBoolean("DUAL_PREV_APPLY_PREVIEW_DONE", applyDone);
        Notifier.sNotifier.postNotify(Notifier.TYPE.PIP_PREVIEW_DRAG_END, args);
        this.mPIPDrag = false;
    }

    @Override
    public final void setDisplayOrientation(int newOrientation) {
        this.mDisplayOrientation = newOrientation;
        this.mMasterCameraPreviewTexture.setDisplayOrientation(newOrientation);
        this.mSlaveCameraPreviewTexture.setDisplayOrientation(newOrientation);
        Texture rectangleTexture = this.mRectangleTexture;
        if (rectangleTexture != null) {
            final Texture rectangle = rectangleTexture;
            final Texture toggle = this.mToggleTexture;
            rectangle.mDisplayOrientation = newOrientation;
            toggle.mDisplayOrientation = newOrientation;
            this.mAnimationTracker.cancelAnimation(rectangle.hashCode());
            this.mAnimationTracker.cancelAnimation(rectangle.hashCode() * 2);
            float desiredRotation = (float) newOrientation;
            final float currentRotation = toggle.getRotation(2).mRot;
            // Example: going from 270 to 0 gives a difference of -270, wrapped to 90, so the
            // target is 360. Going from 0 to 270 gives 270, which exceeds 180, so the target is
            // -90.
            float rotationToTarget = desiredRotation - currentRotation;
            if (rotationToTarget < 0.0f) {
                rotationToTarget += 360.0f;
            }
            // Rotate along the shorter direction
            final float targetRotation = currentRotation + (rotationToTarget > 180.0f ? rotationToTarget - 360.0f : rotationToTarget);
            RotateAnimation restore = new RotateAnimation(new RotationEndCallback(this, targetRotation, 1), 300L, currentRotation, targetRotation, 2, 0);
            restore.startAnimation(new Texture[]{toggle, rectangle, toggle}, this.mDisplayOrientation);
            Vector3F currentTranslation = rectangle.getTranslation(4);
            // The toggle moves to the place computed for the preview chosen by
            // isDualCaptureMSPreview.
            Vector3F toggleTranslation = getToggleTranslation((!SettingsManager.isDualCaptureMSPreview() ? this.mSlaveCameraPreviewTexture : this.mMasterCameraPreviewTexture).getTranslation(4));
            TranslateAnimation move = new TranslateAnimation(new PanoUIComponentMultiAnimationAdapter(3, this, toggleTranslation), 300L, currentTranslation, toggleTranslation);
            move.startAnimation(new Texture[]{toggle, rectangle, toggle}, this.mDisplayOrientation);
            this.mAnimationTracker.addAnimation(restore, rectangle.hashCode());
            this.mAnimationTracker.addAnimation(move, rectangle.hashCode() * 2);
        }
        Texture pipBorderTexture = this.mPIPBorderTexture;
        if (pipBorderTexture != null) {
            pipBorderTexture.mDisplayOrientation = newOrientation;
        }
        Texture pipFrameTexture = this.mPIPFrameTexture;
        if (pipFrameTexture != null) {
            pipFrameTexture.mDisplayOrientation = newOrientation;
        }
    }

    /**
     * Clears every lens switch flag, hides the border with alpha 0, makes the frame opaque, and
     * matches the toggle's alpha to the master preview. The border and frame are used without
     * checks, so the audio lens switch must be supported.
     */
    public final void resetAudioLensSwitchTextures() {
        this.mFlags.clear();
        this.mPIPBorderTexture.setAlpha(0.0f);
        this.mPIPFrameTexture.setAlpha(1.0f);
        ToggleTexture toggleTexture = this.mToggleTexture;
        if (toggleTexture != null) {
            toggleTexture.setAlpha(this.mMasterCameraPreviewTexture.getAlpha());
        }
    }
}

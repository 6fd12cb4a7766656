/*
 * Drives the mode carousel: a ModesSliderTexture drawn by the GL renderer, whose visibility,
 * clickability and slider animations follow the camera state machine's transitions as delivered to
 * stateChanged. loadTextures builds the texture and reserves a touch keep-out band from the
 * slider's top edge to the bottom of the surface. It also registers notifier listeners for the
 * control panel, the face beauty slider and, under the arc zoom UI, the zoom slider;
 * unloadTextures removes them again. onUiEvent passes a touch to the texture only once an idle
 * state has set mAppLoaded, and only when no other component claims the touch and no HDR10 switch
 * is under way. mToggleBarStateHelper records which toggle bar views are expanded, so the slider
 * is shown again only after all the others have collapsed.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArraySet;
import android.view.MotionEvent;


import android.util.Log;
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.google.gson.FieldAttributes;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.AxisTexture;
import com.motorola.camera.ui.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture;
import com.motorola.camera.ui.widgets.gl.textures.ParentAnimatedButtonTexture;
import com.motorola.camera.ui.widgets.gl.textures.RoiTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell;
import com.motorola.camera.utility.TouchKeepOutHelper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import com.motorola.camera.utility.ViewUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ModeSliderComponent extends ModesBaseComponent implements Notifier.Listener {
    /**
     * Read from resources once, when the class initialises, through CameraApp.sInstance. When the
     * control panel's second callback runs, the current elapsed time plus this value becomes the
     * moment before which dragging stays disabled.
     */
    public static final int PANE_HIDE_DUR =
            CameraApp.sInstance.getResources().getInteger(
            R.integer.control_panel_show_translation_anim_duration);

    /**
     * Reset to false by loadTextures and unloadTextures, and set to true only on entering an idle
     * state while neither the face beauty slider nor the arc zoom slider is expanded. While it is
     * false, onUiEvent cancels every touch.
     */
    public boolean mAppLoaded = false;
    /**
     * Set when a mode change enters or involves HDR10 video, and cleared on the next idle entry.
     * While it is true, onUiEvent cancels touches even after the app has loaded.
     */
    public boolean mHDR10Switching = false;
    public ModesSliderTexture mTexture;
    /**
     * Attached to the inner slider in loadTextures; it receives taps, long presses and touch
     * down/up on carousel cells.
     */
    public final SliderItemClickListener clickListener;
    /**
     * Keeps expand flags per toggle bar view (this class uses keys 2 and 8) and whether the slider
     * may be visible. The face beauty and zoom callbacks reshow the slider only when
     * isOtherViewCollapseState reports that every other view is collapsed.
     */
    public final ToggleBarStateHelper mToggleBarStateHelper = new ToggleBarStateHelper();
    /**
     * Registered on every exit from the wait-loading state and unregistered when an app-closing
     * state is entered.
     */
    public final ControlVisibilityListener mAutoDisplayFlashListener;
    /**
     * Registered for the SW_FLASH setting when camera init finishes loading, and unregistered on
     * app closing.
     */
    public final SettingChangeDispatcher mSettingChangeListener;
    /**
     * Created in loadTextures, so it stays null before the first load; the zoom listener is
     * created only under the arc zoom UI.
     */
    public ControlVisibilityListener mFaceBeautyTriggeredListener;
    public ControlVisibilityListener mPanelTriggeredListener;
    public ControlVisibilityListener mZoomSliderBarTriggeredListener;

    /**
     * mTexture is still null after construction; it is created only in loadTextures. The flash
     * listener's callbacks dereference it, so they rely on loading having happened before the
     * notification fires.
     */
    public ModeSliderComponent(SurfaceTextureRenderer renderer, iTextureManager textureManager) {
        super(renderer, textureManager);
        this.clickListener = new SliderItemClickListener();
        this.mSettingChangeListener =
                new SettingChangeDispatcher(this, 24);
        this.mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
                new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        mTexture.reverseColor(true);
                        ModeSliderComponent.this.dirty();
                        return unit;
                    }
                }, new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        mTexture.reverseColor(false);
                        ModeSliderComponent.this.dirty();
                        return unit;
                    }
                }, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE);
    }

    /**
     * Does nothing unless the talkback layout is enabled. Otherwise it broadcasts VISIBLE_CAROUSEL
     * with the ENABLE_CAROUSEL_VISIBLE flag, so accessibility views can follow the carousel's
     * visibility.
     */
    public static void enableTalkBackCarouselVisible(boolean visible) {
        if (!CameraApp.sInstance.isTalkbackLayoutEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_CAROUSEL_VISIBLE", visible);
        Notifier.sNotifier.notify(Notifier.TYPE.VISIBLE_CAROUSEL, bundle);
    }

    /**
     * On a CLI display the carousel is never animated in. Action code 2 is written under the
     * texture's monitor, as every other write of mAction in this class is. Talkback is told the
     * carousel is visible only when a texture exists.
     */
    public void animateShow() {
        if (((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
            return;
        }
        ParentAnimatedButtonTexture texture = mTexture;
        if (texture != null) {
            synchronized (texture) {
                texture.mAction = 2;
            }
            mTexture.mSlider.setDirty();
            ModeSliderComponent.enableTalkBackCarouselVisible(true);
        }
    }

    @Override
    public void dirty() {
        mTexture.mSlider.setDirty();
    }

    /**
     * Toggles clicking and long-clicking on both the outer texture and the inner slider. It is a
     * no-op before loadTextures has created the texture.
     */
    public void enableClick(boolean clickable) {
        Texture texture = mTexture;
        if (texture == null) {
            return;
        }
        texture.setClickable(clickable);
        mTexture.mSlider.setClickable(clickable);
        // Long-click follows clickable for both textures.
        mTexture.setLongClickable(clickable);
        mTexture.mSlider.setLongClickable(clickable);
    }

    @Override
    public PointF getLayoutSize() {
        return mTexture.mSlider.mSize;
    }

    @Override
    public Collection getStatesToListenFor() {
        // stateChanged tests for entering or exiting the keys collected here: the idle, first-use
        // and app-closing groups plus the individual capture, mode-switch, gallery, error and ROI
        // keys.
        ArraySet states = new ArraySet();
        states.addAll(StateHelper.STATE_KEYS_IDLE);
        states.addAll(StateHelper.STATE_KEYS_FIRST_USE);
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(Arrays.asList(
                new StateKey[] {
                    CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY,
                    CameraModeSwitch.MODE_CHANGE_KEY,
                    CameraModeSwitch.MODE_SHOW_UI_KEY,
                    CameraModeSwitch.MODE_HIDE_UI_KEY,
                    CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                    CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                    CameraModeSwitch.MODE_OPEN_CAMERA_KEY,
                    CameraModeSwitch.MODE_MENU_EDIT,
                    ErrorState.ERROR_KEY,
                    GalleryStates.GALLERY_OPEN_KEY,
                    MultiShotStates.MULTI_SHOT_KEY,
                    PanoShotStates.PS_CAPTURE_KEY,
                    SingleShotStates.SINGLE_SHOT_KEY,
                    SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY,
                    SingleShotStates.SS_CAPTURE_KEY,
                    SingleShotStates.SS_CAPTURE_TIMER_KEY,
                    SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY,
                    SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                    SingleShotStates.SS_MCF_CAPTURE_KEY,
                    SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
                    SingleShotStates.SS_REVIEW_KEY,
                    SingleShotStates.SS_WAIT_FOR_DOC_KEY,
                    SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY,
                    VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY,
                    VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                    VideoStates.VIDEO_TIMER_KEY,
                    VideoStates.CODEC_VIDEO_PREPARE_KEY,
                    SpotColorState.SPOT_COLOR_DRAGGING_KEY,
                    WideSelfieShotStates.WS_CAPTURE_KEY,
                    RoiStates.ROI_KEY
                }

        ));
        return states;
    }

    @Override
    public String getTag() {
        return "ModeSliderComponent";
    }

    /**
     * Changes visibility and talkback only; clickability is left as it was.
     */
    public void hide() {
        ModesSliderTexture texture = mTexture;
        if (texture == null) {
            return;
        }
        texture.setVisibility(false);
        ModeSliderComponent.enableTalkBackCarouselVisible(false);
    }

    @Override
    public boolean isVisible() {
        // False until loadTextures has created the texture.
        if (isTexInitialized()) {
            return mTexture.mVisible;
        }
        return false;
    }

    @Override
    public boolean loadTextures() {
        // Loading order matters. The notifier callbacks are created first, then the texture is
        // built, sized, oriented and wired to clickListener. The keep-out area is stored next,
        // clicks are disabled, and only then are the listeners registered. Clicks stay off until
        // an idle state enables them.
        super.loadTextures();
        long startTime = SystemClock.elapsedRealtime();
        Notifier.TYPE panelType1 = Notifier.TYPE.CONTROL_PANEL_TRIGGERED;
        mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        // Long.MAX_VALUE blocks dragging indefinitely while the panel is
                        // triggered. The second callback replaces it with a deadline: for example,
                        // at elapsed time 10000 with a duration of 300, dragging resumes after
                        // 10300.
                        mTexture.mDragDisableTime = Long.MAX_VALUE;
                        return unit;
                    }
                },
                new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        mTexture.mDragDisableTime =
                                SystemClock.elapsedRealtime() + ModeSliderComponent.PANE_HIDE_DUR;
                        return unit;
                    }
                }, panelType1);

        Notifier.TYPE panelType3 = Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED;
        mFaceBeautyTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
                new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        // Only when multi-level manual face beauty is supported. The callback
                        // marks toggle bar view 2 as expanded and hides the carousel. The second
                        // callback clears that flag and reshows and re-enables the carousel only
                        // if every other toggle bar view is collapsed.
                        if (SettingsHelper.isFaceBeautyManualMultiSupported()) {
                            mToggleBarStateHelper.setViewExpandState(2, true);
                            hide();
                        }
                        return unit;
                    }
                }, new Function0() {
                    public Unit invoke() {
                        Unit unit = Unit.INSTANCE;
                        if (SettingsHelper.isFaceBeautyManualMultiSupported()) {
                            mToggleBarStateHelper.setViewExpandState(2, false);
                            if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                                show();
                                enableClick(true);
                            }
                        }
                        return unit;
                    }
                }, panelType3);

        // The zoom slider listener exists only under the arc zoom UI. It uses toggle bar view 8
        // with the same hide-and-reshow rule as face beauty.
        if (ZoomHelper.isArcZoomUI()) {
            mZoomSliderBarTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
                    new Function0() {
                        public Unit invoke() {
                            Unit unit = Unit.INSTANCE;
                            mToggleBarStateHelper.setViewExpandState(8, true);
                            hide();
                            return unit;
                        }
                    }, new Function0() {
                        public Unit invoke() {
                            Unit unit = Unit.INSTANCE;
                            mToggleBarStateHelper.setViewExpandState(8, false);
                            // show again once the other toggle bar views are collapsed
                            if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                                show();
                                enableClick(true);
                            }
                            return unit;
                        }
                    }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
        }
        // Touches are cancelled again until the next idle entry marks the app loaded.
        mAppLoaded = false;
        mTexture = new ModesSliderTexture(this, mRenderer);
        mTexture.setClickable(true);
        mTexture.setDraggable(true);
        mTexture.loadTexture();
        // Sized with false here, whereas onSurfaceChanged passes FeaturesUtil.SUPPORT_CLI.
        mTexture.setSize(mViewSize, false);
        mTexture.mSlider.mClickListener = clickListener;
        // -1 lies in the past, so dragging is not blocked until a control panel callback sets a
        // deadline.
        mTexture.mDragDisableTime = -1L;
        mTexture.setDisplayOrientation(mOrientation);
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        // On a CLI display the carousel starts hidden, matching show() and animateShow().
        if (renderer.isCliDisplay()) {
            mTexture.setVisibility(false);
        }
        // The keep-out band is derived from the slider's centred GL position. viewRect.top is the
        // post translation's y plus half the slider height. Negating it and adding half the
        // surface height gives a pixel row counted from the top. For example, with y = -900,
        // height 200 and a 2400-pixel-tall surface, top is -800, and 800 + 1200 gives a band from
        // row 2000 to 2400.
        Rect keepOutRect = new Rect();
        PointF layoutSize = getLayoutSize();
        Vector3F postTranslation = mTexture.getPostTranslation();
        float touchKeepOutHelper =
                postTranslation.x - layoutSize.x / 2.0F;
        float touchKeepOutHelper2 = postTranslation.y + layoutSize.y / 2.0F;
        TouchKeepOutHelper.Info.COMPONENT infoComponent = TouchKeepOutHelper.Info.COMPONENT.MODES_SLIDER;

        RectF viewRect =
                new RectF(touchKeepOutHelper, touchKeepOutHelper2, postTranslation.x + layoutSize.x / 2.0F, postTranslation.y - layoutSize.y / 2.0F);
        Point pointSize = renderer.mSurfaceView.mSurfaceSize;
        float sliderTopY = -viewRect.top;
        float pS = pointSize.y / 2.0F;
        // keep-out area spans from the slider's top edge to the bottom of the surface
        keepOutRect.set(0, (int) (sliderTopY + pS), pointSize.x,
                pointSize.y);
        TouchKeepOutHelper.Info rect = new TouchKeepOutHelper.Info(keepOutRect);
        Map touchKeepOuts = TouchKeepOutHelper.sTouchKeepOuts;
        // The keep-out map is static and shared, so the put is done under its monitor.
        synchronized (touchKeepOuts) {
            touchKeepOuts.put(infoComponent, rect);
        }
        enableClick(false);
        Notifier.addListener(Notifier.TYPE.UPDATE_TALKBACK_FROM_TALKBACK, this);
        ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener, panelType1);
        ComponentVisibilityControl.registerControlPanelListener(true, mFaceBeautyTriggeredListener, panelType3);
        if (ZoomHelper.isArcZoomUI()) {
            ComponentVisibilityControl.registerControlPanelListener(true, mZoomSliderBarTriggeredListener,
                    Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
        }
        // Logs how long loading took, only in KPI debug builds.
        if (Util.KPI_DEBUG) {
            Log.d("ModeSliderComponent", new StringBuilder("loadTexture dur:")
                    .append(SystemClock.elapsedRealtime() - startTime).toString());
        }
        return true;
    }

    @Override
    public void onDraw(float[] firstMatrix, float[] secondMatrix,
            float[] thirdMatrix) {
        // Only the first and third matrices are passed on to the texture.
        mTexture.draw(firstMatrix, thirdMatrix);
    }

    @Override
    public void onDrawFbo(float[] firstMatrix, float[] secondMatrix,
            float[] thirdMatrix) {
        mTexture.drawFbo(firstMatrix, thirdMatrix);
    }

    @Override
    public boolean onPreDraw(float[] firstMatrix, float[] secondMatrix,
            float[] thirdMatrix) {
        super.onPreDraw(firstMatrix, secondMatrix, thirdMatrix);
        mTexture.onPreDraw(firstMatrix, thirdMatrix);
        // The pre-draw result is the texture's visibility after its own pre-draw step.
        return mTexture.isVisible();
    }

    @Override
    public void onRotate(int orientation) {
        // The orientation is stored even before the texture exists, so that loadTextures can apply
        // it later.
        mOrientation = orientation;
        if (isTexInitialized()) {
            mTexture.setDisplayOrientation(mOrientation);
        }
    }

    public void onSettingChanged(Setting setting) {
        // Reacts only to the SW_FLASH setting; colours are reversed when display flash is enabled
        // for its value.
        if (!isTexInitialized()) {
            return;
        }
        SettingsManager.Key key = SettingsManager.SW_FLASH;
        if (key.mName.equals(setting.mKey)) {
            mTexture.reverseColor(SettingsHelper.isDisplayFlashEnabled(
                    SettingsManager.get(key)));
        }
    }

    @Override
    public void onSurfaceChanged(PreviewSize size, PreviewSize secondSize) {
        mTexture.setSize(size, FeaturesUtil.SUPPORT_CLI);
    }

    @Override
    public boolean onUiEvent(MotionEvent motionEvent) {
        // cancelState ends up true when the touch belongs elsewhere. In that case the texture's
        // touch is cancelled and false is returned. Otherwise the result is true only when the
        // texture consumed the event and is visible.
        boolean cancelState;
        // Touch filtering runs only after an idle state has set mAppLoaded and while the texture's
        // flag set is empty.
        if (mAppLoaded && mTexture.mFlags.isEmpty()) {
            TextureManager textureManager = (TextureManager) mTextureManager;
            CameraPreview cameraPreview = (CameraPreview) textureManager
                    .getComponent(DrawOrder.CAMERA_PREVIEW);
            NavBarBackground navBarBackground = (NavBarBackground) textureManager
                    .getComponent(DrawOrder.NAV_BAR_BACKGROUND);
            TouchRoiComponent touchRoiComponent =
                    (TouchRoiComponent) textureManager.getComponent(DrawOrder.TOUCH_TO_EXPOSE);
            ZoomComponent zoom = (ZoomComponent) textureManager
                    .getComponent(DrawOrder.ZOOM_INDICATOR);
            // The rear-master, front and rear-slave zoom indicators are looked up only when dual
            // capture is supported. Rear-slave additionally needs RR dual capture support;
            // otherwise these stay null and the null checks below skip them.
            boolean dualCaptureSupported = SettingsHelper.isDualCaptureSupported(((SurfaceTextureRenderer) mRenderer).isCliDisplay());
            RearMasterZoomComponent rearMasterComponent = dualCaptureSupported ? (RearMasterZoomComponent) textureManager.getComponent(DrawOrder.ZOOM_INDICATOR_REAR_MASTER) : null;
            FrontZoomComponent frontComponent = dualCaptureSupported ? (FrontZoomComponent) textureManager.getComponent(DrawOrder.ZOOM_INDICATOR_FRONT) : null;
            RearSlaveZoomComponent rearSlaveComponent = (dualCaptureSupported && SettingsHelper.isDualCaptureRRSupported()) ? (RearSlaveZoomComponent) textureManager.getComponent(DrawOrder.ZOOM_INDICATOR_REAR_SLAVE) : null;
            TiltShiftUIComponent tiltShiftUIComponent = (TiltShiftUIComponent) textureManager
                    .getComponent(DrawOrder.TILT_SHIFT);

            // In dual capture mode, touches that the dual capture preview wants for its own stream
            // are never given to the carousel.
            boolean contains = SettingsHelper.isDualCaptureMode()
                    && cameraPreview.mDualCapturePreviewTexture.shouldProcessUiEventStream(motionEvent.getX(), motionEvent.getY());
            if (!contains) {
                // touch inside the expanded toggle bar area above the nav bar
                boolean inNavBarRange = false;
                // While some view of the nav bar's toggle bar is expanded, the carousel gives up
                // touches in a band across the full nav bar width. The band runs from topYPosition
                // to 68 density units beyond it; for example, with density 3 and a top of -1000,
                // it spans -1000 to -796. When the zoom slider is expanded, topYPosition is
                // instead moved to 28 units past the mode carousel's Y.
                if (navBarBackground.mViewSize != null
                        && !navBarBackground.mToggleBarStateHelper.isOtherViewCollapseState()) {
                    ToggleBarStateHelper navBarToggleState = navBarBackground.mToggleBarStateHelper;
                    float left = -navBarBackground.mViewSize.width / 2.0F;
                    float right = -left;
                    SurfaceTextureRenderer navBarRenderer = (SurfaceTextureRenderer) navBarBackground.mRenderer;
                    ILayoutManager layoutManager = navBarRenderer.getLayoutManager();
                    float topYPosition = ModesSliderTexture.getTopYPosition(layoutManager,
                            NavBarBackground.mDensity, navBarBackground.mViewSize.height, navBarRenderer.isCliDisplay());
                    float bottom = NavBarBackground.mDensity * 68.0F + topYPosition;
                    if (navBarToggleState.isZoomSliderSliderState()) {
                        float halfHeight = -navBarBackground.mViewSize.height / 2.0F;
                        topYPosition = (layoutManager.getModeCarouselY() + 28.0F) * NavBarBackground.mDensity + halfHeight;
                    }
                    inNavBarRange = new RectWrapper(left, bottom, right, topYPosition)
                            .contains(motionEvent.getX(), motionEvent.getY());
                }
                if (inNavBarRange) {
                    contains = true;
                } else {
                    // touch below the mode carousel while the ROI bar is active in landscape
                    int orientation = touchRoiComponent.mOrientation;
                    // Only 90 and 270 degrees count as landscape.
                    boolean landscape = orientation == 90 || orientation == 270;
                    boolean roiBarVisible = false;
                    if (touchRoiComponent.mViewSize != null) {
                        SurfaceTextureRenderer roiRenderer = (SurfaceTextureRenderer) touchRoiComponent.mRenderer;
                        if (!roiRenderer.isCliDisplay()) {
                            RoiTexture roiTexture = touchRoiComponent.mRoiTex;
                            // With ROI active in landscape on a non-CLI display, touches at or
                            // past the carousel line go to the ROI bar. The line is computed as
                            // density × (carouselY + 28) minus half the view height. For example,
                            // density 3, carouselY 100 and height 2400 give 384 - 1200 = -816.
                            if (roiTexture != null && roiTexture.mRoiActive && landscape) {
                                float halfHeight = -touchRoiComponent.mViewSize.height / 2.0F;
                                float carouselY = roiRenderer.getLayoutManager().getModeCarouselY() + 28.0F;
                                float limit = roiRenderer.getSurfaceDensity() * carouselY + halfHeight;
                                roiBarVisible = motionEvent.getY() >= limit;
                            }
                        }
                    }
                    // The zoom indicators are asked in order, and evaluation stops at the first
                    // one that claims the event.
                    if (roiBarVisible
                            || zoom.interceptUiEvent(motionEvent)
                            || (rearMasterComponent != null && rearMasterComponent.interceptUiEvent(motionEvent))
                            || (frontComponent != null && frontComponent.interceptUiEvent(motionEvent))
                            || (rearSlaveComponent != null && rearSlaveComponent.interceptUiEvent(motionEvent))) {
                        contains = true;
                    } else {
                        boolean onTiltShiftAxis = false;
                        // A single-finger tap inside the preview, between the tilt-shift axis
                        // lines and in tilt-shift mode, belongs to the tilt-shift UI.
                        if (tiltShiftUIComponent != null && tiltShiftUIComponent.isTapInPreview(motionEvent)) {
                            AxisTexture axisTexture = tiltShiftUIComponent.mAxisTexture;
                            onTiltShiftAxis = SettingsHelper.isTiltShiftMode()
                                    && axisTexture.isPointWithinLines(motionEvent.getX(), motionEvent.getY())
                                    && motionEvent.getPointerCount() == 1;
                        }
                        if (onTiltShiftAxis) {
                            contains = true;
                        } else {
                            // Any remaining multi-touch, or a pending HDR10 switch, is withheld
                            // from the carousel.
                            contains = motionEvent.getPointerCount() > 1 || mHDR10Switching;
                        }
                    }
                }
            }
            cancelState = contains;
        } else {
            // Before the app has loaded, every touch is cancelled. Once loaded but with texture
            // flags pending, a touch is cancelled only during an HDR10 switch.
            if (mAppLoaded) {
                cancelState = mHDR10Switching;
            } else {
                cancelState = true;
            }

        }
        if (cancelState) {
            mTexture.cancelTouch();
            return false;
        }
        cancelState = mTexture.onUiEvent(motionEvent);
        if (!cancelState || !mTexture.isVisible()) {
            return false;
        }
        return true;
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        if (!isTexInitialized()) {
            return;
        }
        if (type == Notifier.TYPE.UPDATE_TALKBACK_FROM_TALKBACK) {
            mTexture.updateTalkback(true);
            mTexture.moveTalkback();
        }
    }

    public void setEnable(boolean enable) {
        enableClick(false);
        Texture texture = mTexture;
        if (texture != null) {
            texture.setDraggable(false);
        }
    }

    public void show() {
        ModesSliderTexture texture = mTexture;
        if (texture == null) {
            return;
        }
        boolean cliDisplay = ((SurfaceTextureRenderer) mRenderer).isCliDisplay();
        texture.setVisibility(!cliDisplay);
        enableTalkBackCarouselVisible(!cliDisplay);
    }

    @Override
    public synchronized void stateChanged(ChangeEvent e) {
        // When camera init finishes loading, the carousel is shown, toggle flags are reset and the
        // SW_FLASH listener is registered. The current SW_FLASH value is then applied immediately,
        // so the colours are right without waiting for a change.
        if (e.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
                && CameraModeSwitch.isUseCase((FsmContext) e.mFsmContext, UseCase.CAMERA_INIT)) {
            if (mTexture != null) {
                mToggleBarStateHelper.setAllowVisibleState(true);
                show();
                mTexture.updateTalkback(false);
            }
            mToggleBarStateHelper.resetFlags();
            SettingsManager.registerChangeListener(
                    SettingsManager.SW_FLASH, mSettingChangeListener);
            onSettingChanged(SettingsManager.get(
                    SettingsManager.SW_FLASH));
        }
        // Every exit from wait-loading, whatever the use case, registers the auto display flash
        // listener and resyncs the colours.
        if (e.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            Notifier.TYPE notifyType = Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE;
            ComponentVisibilityControl.registerControlPanelListener(true,
                    mAutoDisplayFlashListener, notifyType);
            if (mTexture != null) {
                mTexture.reverseColor(SettingsHelper.isDisplayFlashEnabled(
                        SettingsManager.get(SettingsManager.SW_FLASH)));
            }

        }
        // Entering SINGLE_SHOT or VIDEO_WAIT_FOR_MEMORY goes to the final else: clicks are
        // disabled, animations 5 and 6 are cancelled and visibility is disallowed.
        if (!e.isEntering(SingleShotStates.SINGLE_SHOT_KEY) && !e.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // While waiting for memory in single shot, the carousel is hidden if all UI must be
            // hidden. Otherwise it is shown only for a timer capture.
            if (e.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
                if (!SingleShotStates.shouldHideAllUi((FsmContext) e.mFsmContext)) {
                    if (ViewUtil.isTimerCapture(e)) {
                        show();
                    }
                } else {
                    hide();
                }
            } else if (e.isExiting(SingleShotStates.SINGLE_SHOT_KEY)) {
                // Leaving single shot restores full opacity: both the alpha cap and the current
                // alpha are set under the texture lock.
                if (mTexture != null) {
                    synchronized (mTexture) {
                        mTexture.mMaxAlpha = 1.0F;
                        mTexture.setAlpha(1.0F);
                    }
                }
            } else if (!(e.isEntering(VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY)
                    || e.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)
                    || e.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
                    || e.isEntering(SingleShotStates.SS_REVIEW_KEY)
                    || e.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
                    || e.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)
                    || e.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)
                    || e.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
                    || e.isEntering(VideoStates.VIDEO_TIMER_KEY))) {
                // Opening the gallery is handled separately: the carousel hides only when the
                // gallery is set up with a custom animation.
                if (!e.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                    // Entering ROI, or leaving pano idle, only disables clicks and leaves
                    // visibility alone.
                    if (e.isEntering(RoiStates.ROI_KEY) || e.isExiting(PanoStates.PANO_IDLE_KEY)) {
                        enableClick(false);
                    } else {
                        // Error and capture-like states disallow visibility. An error hides the
                        // carousel at once; the other states set action code 3 instead and tell
                        // talkback the carousel is hidden.
                        if (e.isEntering(ErrorState.ERROR_KEY)
                                || e.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
                                || e.isEntering(PanoShotStates.PS_CAPTURE_KEY)
                                || e.isEntering(MultiShotStates.MULTI_SHOT_KEY)
                                || e.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
                                || e.isEntering(WideSelfieShotStates.WS_CAPTURE_KEY)) {
                            mToggleBarStateHelper.setAllowVisibleState(false);
                            if (e.isEntering(ErrorState.ERROR_KEY)) {
                                hide();
                            } else {
                                ParentAnimatedButtonTexture texture = mTexture;
                                if (texture != null) {
                                    synchronized (texture) {
                                        texture.mAction = 3;
                                    }
                                    enableTalkBackCarouselVisible(false);
                                }
                            }
                        } else if (e.isEntering(StateHelper.STATE_KEYS_IDLE)) {
                            // Idle always allows visibility. The carousel is revealed and the app
                            // marked loaded only when neither the face beauty slider nor the arc
                            // zoom slider is expanded; otherwise mAppLoaded stays false and
                            // touches stay cancelled.
                            mToggleBarStateHelper.setAllowVisibleState(true);
                            if (!mToggleBarStateHelper.isFaceBeautySliderState()
                                    && (!ZoomHelper.isArcZoomUI() || !mToggleBarStateHelper.isZoomSliderSliderState())) {
                                // Read before the texture's flags are reset, so the talkback move
                                // below follows a mode switch only.
                                var isModeSwitch = CameraModeSwitch.isUseCase((FsmContext) e.mFsmContext, UseCase.MODE_SWITCH);
                                mAppLoaded = true;
                                animateShow();
                                enableClick(true);
                                mHDR10Switching = false;
                                mTexture.mSkipDragSwitch = false;
                                mTexture.mIsModeMenu = false;
                                if (isModeSwitch) {
                                    mTexture.moveTalkback();
                                }
                                // Unless animation 4 is running, the slider is realigned with the
                                // current mode. If the selected cell's tag is neither 1000 nor the
                                // current mode, the first column cell with the current mode's tag
                                // is selected. For example, with current mode 5 and selected tag
                                // 3, the slider moves to the cell tagged 5. With no matching cell,
                                // nothing changes.
                                if (!mTexture.mAnimationTracker.existAnimation(4)) {
                                    // move the slider onto the current mode if another one is selected
                                    int currentMode = SettingsHelper.getCurrentMode();
                                    TableCell selectedCell = mTexture.getSelectCell();
                                    if (selectedCell != null) {
                                        var selectedCellTag = selectedCell.mTag;
                                        if (selectedCellTag != 1000 && selectedCellTag != currentMode) {
                                            Iterator iterator = mTexture.mRows.mCols.iterator();
                                            while (iterator.hasNext()) {
                                                TableCell cell = (TableCell) iterator.next();
                                                if (cell.mTag == currentMode) {
                                                    mTexture.moveSlider(cell);
                                                    cell.setSelected(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (SingleShotStates.shouldShowAllUi(e)) {
                            animateShow();
                        } else if (e.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                            mTexture.mIsModeMenu = true;
                            mTexture.setVisibility(true);
                            var slideDragDirection = CameraModeSwitch.getSwitchDirection((FsmContext) e.mFsmContext);
                            if (slideDragDirection == Trigger.DragDirection.RIGHT || slideDragDirection == Trigger.DragDirection.LEFT) {
                                if (ModeSettingsHelper.getSliderMenuMode() != 1000) {
                                    mTexture.animateSliderToMultiMode(1000);
                                } else {
                                    mTexture.animateMoveSlider(1000);
                                }
                                mTexture.animateReload(true);
                            } else if (slideDragDirection == Trigger.DragDirection.UP) {
                                var switchCase = CameraModeSwitch.getSwitchCase((FsmContext) e.mFsmContext);
                                if (switchCase == SwitchCase.NORMAL_CASE) {
                                    mTexture.animateSliderToSingleMode(-1, false);
                                } else {
                                    mTexture.animateMoveSlider(1000);
                                }
                            }
                            if (!CameraApp.sInstance.isAccessibilityEnabled())
                                mTexture.animateEdit();
                            mTexture.setVisibility(false);
                            mTexture.mBorder.setVisibility(true);
                            ModeSettingsHelper.resetSliderMenuMode();
                            show();
                            mTexture.reverseColor(false);
                            enableClick(true);
                        } else if (e.isEntering(CameraModeSwitch.MODE_MENU_EDIT)) {
                            mTexture.mSlider.setVisibility(false);
                            mTexture.mBorder.setVisibility(false);
                            mTexture.mEdit.setVisibility(false);
                            mTexture.mReload.setVisibility(false);
                        } else if (e.isExiting(CameraModeSwitch.MODE_MENU_EDIT)) {
                            // Leaving menu editing re-lays out the texture and shows it, with the
                            // slider and border still hidden.
                            mTexture.updateLayout();
                            mTexture.mSlider.setVisibility(false);
                            mTexture.mBorder.setVisibility(false);
                            mTexture.setVisibility(true);
                        } else if (e.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
                            // Closing the mode menu works on the current mode. On a CLI display it
                            // is remembered as the slider menu mode. A horizontal drag outside
                            // service mode moves the slider to it, and if the slider does not
                            // contain it, the slider animates to single mode with it. Colours are
                            // then resynced with SW_FLASH.
                            mTexture.mIsModeMenu = false;
                            int s = SettingsHelper.getCurrentMode();
                            if (((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
                                ModeSettingsHelper.setSliderMenuMode(s);
                            }
                            var slideDragDirection = CameraModeSwitch.getSwitchDirection((FsmContext) e.mFsmContext);
                            if ((slideDragDirection == Trigger.DragDirection.LEFT || slideDragDirection == Trigger.DragDirection.RIGHT) && !SettingsHelper.isServiceMode()) {
                                mTexture.animateMoveSlider(s);
                            }
                            if (!ModeSettingsHelper.sliderContainMode(s)) {
                                mTexture.animateSliderToSingleMode(s, false);
                            }
                            mTexture.mEdit.setVisibility(false);
                            mTexture.mReload.setVisibility(false);
                            mTexture.setVisibility(false);
                            mTexture.mBorder.setVisibility(true);
                            show();
                            mTexture.reverseColor(SettingsHelper.isDisplayFlashEnabled(
                                    SettingsManager.get(SettingsManager.SW_FLASH)));
                        } else if (e.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                                && CameraModeSwitch.isUseCase(
                                (FsmContext) e.mFsmContext, UseCase.CONTROL_PANEL_REOPEN)
                                && CameraModeSwitch.getHDR10SwitchCase((FsmContext) e.mFsmContext) == SwitchCase.CONTROL_PANEL_ENTER_HDR10) {
                            // Reopening the control panel into HDR10 blocks touches until the next
                            // idle entry.
                            mHDR10Switching = true;
                        } else if (e.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                                && CameraModeSwitch.isUseCase(
                                (FsmContext) e.mFsmContext, UseCase.SAME_FACING_SWITCH)) {
                            // A same-facing switch cancels any touch in progress and disables
                            // clicks.
                            mTexture.mIsModeMenu = false;
                            mTexture.cancelTouch();
                            enableClick(false);
                        } else if (e.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                                && CameraModeSwitch.isUseCaseAny(
                                (FsmContext) e.mFsmContext, UseCase.CAMERA_SWITCH)) {
                            mTexture.setModeMenu();
                        } else if (e.isExiting(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)) {
                            // After the camera opens, switch use cases refresh the slider tag,
                            // while camera init updates the position text for the current mode.
                            if (CameraModeSwitch.isUseCaseAny(
                                    (FsmContext) e.mFsmContext, UseCase.CAMERA_SWITCH,
                                    UseCase.CAMERA_AND_MODE_SWITCH, UseCase.MODE_SWITCH)) {
                                mTexture.updateSliderTag();
                            } else if (CameraModeSwitch
                                    .isUseCase((FsmContext) e.getContext(), UseCase.CAMERA_INIT)) {
                                if (mTexture != null) {
                                    mTexture.updateSliderPosText(SettingsHelper.getCurrentMode());
                                }
                            }
                        } else if (e.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) && CameraModeSwitch.isUseCaseAny(
                                (FsmContext) e.mFsmContext, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                            // A mode change reads the switch case and the target mode from the
                            // MODE bundle, skips drag switching for downward drags, enables clicks
                            // and sets the HDR10 flag if the current or the target mode is HDR10
                            // video.
                            FsmContext context = (FsmContext) e.getContext();
                            FsmContext.BundleType bundleType = FsmContext.BundleType.MODE;
                            SwitchCase switchCase = (SwitchCase)
                                    context.getBundle(bundleType).getSerializable("SWITCH_CASE");
                            var slideDragDirection = CameraModeSwitch
                                    .getSwitchDirection((FsmContext) e.getContext());
                            mTexture.setSkipDragSwitch(
                                    slideDragDirection == Trigger.DragDirection.DOWN);
                            enableClick(true);
                            int currentMode = SettingsHelper.getCurrentMode();
                            int newMode = ((FsmContext) e.getContext())
                                    .getBundle(bundleType)
                                    .getInt("MODE");
                            mHDR10Switching = SettingsHelper.isVideoHDR10Mode() ||
                                    SettingsHelper.isVideoHDR10Mode(newMode, SettingsHelper.getCameraFacing());
                            int mode = ModeSettingsHelper.getSliderMenuMode();
                            // Returning here exits stateChanged entirely. The slider animation,
                            // the reload and edit updates, and the app-closing block below are all
                            // skipped for this event.
                            if (switchCase == SwitchCase.CONTROL_PANEL_CHANGE_CASE) {
                                return;
                            }
                            // A target mode missing from the slider is converted. The slider
                            // animates to single mode only if the converted mode differs from the
                            // slider menu mode and the target is not 0, 1 or 44. For example, if
                            // the target converts to 7 while the menu mode is already 7, nothing
                            // animates.
                            if (!ModeSettingsHelper.sliderContainMode(newMode)) {
                                int mode2 = ModeSettingsHelper.convertToSliderMode(newMode);
                                if ((mode != mode2) &&
                                        !(newMode == 0 || newMode == 1 || newMode == 44)) {
                                    mTexture.animateSliderToSingleMode(newMode,
                                            switchCase == SwitchCase.MENU_SWITCH);
                                    ModeSettingsHelper.setSliderMenuMode(newMode);
                                }
                            } else if (mode != 1000 && ModeSettingsHelper.sliderContainMode(newMode)) {
                                if (((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
                                    ModeSettingsHelper.setSliderMenuMode(currentMode);
                                } else {
                                    mTexture.animateSliderToMultiMode(newMode);
                                    ModeSettingsHelper.resetSliderMenuMode();
                                }
                            } else if (slideDragDirection == Trigger.DragDirection.LEFT ||
                                    slideDragDirection == Trigger.DragDirection.RIGHT) {
                                mTexture.animateMoveSlider(newMode);
                            }
                            mTexture.animateReload(false);
                            mTexture.hideEdit();
                        } else if ((e.isEntering(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)
                                && !CameraModeSwitch
                                .isUseCase((FsmContext) e.getContext(),
                                        UseCase.CAMERA_INIT)
                                || e.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY))
                                && !CameraModeSwitch
                                .isUseCase((FsmContext) e.getContext(),
                                        UseCase.CAMERA_SWITCH)) {
                            if (!((FsmContext) e.getContext())
                                    .getBundle(FsmContext.BundleType.PERMISSIONS)
                                    .getBoolean("PERMISSIONS_GRANTED") && mTexture != null) {
                                int tag = ((FsmContext) e.getContext())
                                        .getBundle(FsmContext.BundleType.MODE)
                                        .getInt("MODE");
                                mTexture.animateMoveSlider(tag);
                            }
                        } else if (!e.isEntering(VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY)) {
                            // Entering a first-use state shows the carousel but leaves it
                            // untouchable through setEnable.
                            if (e.isEntering(StateHelper.getFirstUseKeys())) {
                                show();
                                setEnable(false);
                            }
                        } else {
                            animateShow();
                            enableClick(true);
                        }
                    }
                } else {
                    // The bundle may be null, in which case the carousel stays as it is.
                    Bundle gallery =
                            ((FsmContext) e.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
                    if (gallery != null &&
                            gallery.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                        mToggleBarStateHelper.setAllowVisibleState(false);
                        hide();
                    }
                }
            } else {
                // The listed capture, review and timer states hide the carousel and disallow
                // visibility.
                mToggleBarStateHelper.setAllowVisibleState(false);
                hide();
            }
        } else {
            enableClick(false);
            synchronized (mTexture) {
                mTexture.mAnimationTracker.cancelAnimation(5);
                mTexture.mAnimationTracker.cancelAnimation(6);
            }
            mToggleBarStateHelper.setAllowVisibleState(false);
        }
        // App closing dismisses any open reset dialog and resets the toggle bar state. It also
        // unregisters the SW_FLASH and auto display flash listeners that loading and camera init
        // registered.
        if (e.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            if (mTexture != null) {
                var resetDialog = mTexture.mResetDialog;
                if (resetDialog != null) {
                    resetDialog.dismiss();
                    mTexture.mResetDialog = null;
                }
            }
            mToggleBarStateHelper.setAllowVisibleState(true);
            mToggleBarStateHelper.resetFlags();
            SettingsManager.unregisterChangeListener(SettingsManager.SW_FLASH,
                    mSettingChangeListener);
            ComponentVisibilityControl.registerControlPanelListener(false, mAutoDisplayFlashListener,
                    Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE);
        }
    }

    @Override
    public void unloadTextures() {
        // Undoes what loadTextures registered; touches are cancelled again until the next idle
        // entry.
        mAppLoaded = false;
        mTexture.unloadTexture();
        Notifier.removeListener(Notifier.TYPE.UPDATE_TALKBACK_FROM_TALKBACK, this);
        ComponentVisibilityControl.registerControlPanelListener(
                false, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        ComponentVisibilityControl.registerControlPanelListener(
                false, mFaceBeautyTriggeredListener, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED);
        if (ZoomHelper.isArcZoomUI()) {
            ComponentVisibilityControl.registerControlPanelListener(
                    false, mZoomSliderBarTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
        }
    }

    /**
     * Click handling of the mode carousel: a tap switches to the tapped mode through the slider
     * texture; a long press opens slider editing from idle, or menu editing (with the grabbed
     * cell, touch point, grab offset and slider position) while the mode menu shows.
     */
    public final class SliderItemClickListener implements ListTexture.OnItemClickListener {
        /**
         * Taps on empty space are ignored.
         */
        @Override
        public final void onEmptySpaceTap(PointF pointF) {
        }

        @Override
        public final void onEmptySpaceTouched() {
        }

        @Override
        public final void onItemClick(Texture texture) {
            if (mTexture != null) {
                mTexture.onItemClick((TableCell) texture);
            }
        }

        @Override
        public final void onItemLongPress(ListTexture listTexture, Texture texture) {
            if (mTexture == null) {
                return;
            }
            Trigger trigger;
            if (mTexture.mIsModeMenu) {
                PointF touch = mTexture.getMOnDownOrigin();
                if (touch == null) {
                    touch = new PointF();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("SLIDER_TAG", ModeSettingsHelper.convertToRealMode(((TableCell) texture).mTag));
                bundle.putFloat("SLIDER_CELL_POS", mTexture.mSlider.getTranslation(4).x);
                bundle.putParcelable("SLIDER_POINT", touch);
                bundle.putParcelable("SLIDER_CLICK", listTexture.mapPoint(texture, touch));
                trigger = new Trigger(Trigger.Event.MODE_MENU_EDIT, bundle, false);
            } else {
                trigger = new Trigger(Trigger.Event.MODE_SLIDER_EDIT);
            }
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
            ((SurfaceTextureRenderer) mRenderer).playHaptic(16);
        }

        /**
         * Touch down and touch up only flag the renderer to render again.
         */
        @Override
        public final void onItemTouchDown(Texture texture) {
            ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
        }

        @Override
        public final void onItemTouchUp(Texture texture) {
            ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
        }
    }
}

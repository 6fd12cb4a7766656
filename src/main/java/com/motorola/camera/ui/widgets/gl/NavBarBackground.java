/*
 * Draws a filled circle behind the bottom toggle bar of the camera preview and shows or hides it
 * by scaling the circle. Showing scales the circle to twice the view width, and hiding shrinks it
 * to button size. Drawing is clipped to a bottom band of height mTextureHeight, so the visible
 * shape is a bar. Visibility requests come from two places: notifier listeners (mode, filter, pro
 * slider, zoom, face beauty and similar components) and camera state machine changes in
 * stateChanged. Both paths go through handleVisibility, while mToggleBarStateHelper records which
 * sliders are expanded so that closing one does not hide the bar while another is still open.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.BaseBundle;
import android.util.ArraySet;

import androidx.core.content.ContextCompat;
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.CircleTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.TouchKeepOutHelper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import com.motorola.camera.utility.ViewUtil;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NavBarBackground extends iGlComponent {
    /**
     * States whose entry triggers an animated hide in stateChanged. The branch for HIDE_STATES is
     * tested first, so a key present in both sets gets the immediate hide.
     */
    public static final Set<StateKey> ANIMATE_HIDE_STATES;
    /**
     * States whose entry clears all expand flags and hides the texture immediately, without
     * animation.
     */
    public static final Set<StateKey> HIDE_STATES;
    /**
     * Surface density shared by every instance. It stays 0 until loadTextures runs, so
     * getProperlyHeight and the density-scaled terms of getTextureHeight return 0 before that.
     */
    public static float mDensity;

    /**
     * Holds the show/hide scale animation under key 1. handleVisibility checks whether its map is
     * empty to detect an animation that is still running.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Set by both the filter listener and the long exposure listener. getTextureHeight reads it to
     * raise the clip band by the filter toggle offset.
     */
    public boolean mFilterSelected;
    public boolean mDualCaptureLayoutSelected;

    public final ToggleBarStateHelper mToggleBarStateHelper;
    public final int mReverseBackgroundColor;
    /**
     * Target of the latest accepted handleVisibility call, not the current on-screen state. A hide
     * animation leaves the texture visible until it ends.
     */
    public boolean mTargetVisible;
    public final CircleTexture mTexture;
    /**
     * Height in pixels of the scissor band used by onDraw. It is refreshed only when
     * handleVisibility shows the bar.
     */
    public int mTextureHeight;
    public final int mHDR10ModeBGColor;
    /**
     * Volatile because stateChanged writes it under the instance lock, while the pro slider
     * listener reads it without that lock. While true, the pro slider cannot show the bar.
     */
    public volatile boolean mIsMultiShot;

    public final ControlVisibilityListener mShowFilterComponentListener;
    public final ControlVisibilityListener mShowModeComponentListener;
    public final ControlVisibilityListener mShowProModeSliderListener;
    public final ControlVisibilityListener mPanelTriggeredListener;
    public final ControlVisibilityListener mFaceBeautyListener;
    public final ControlVisibilityListener mZoomListener;
    public final ControlVisibilityListener mAutoDisplayFlashListener;
    public final ControlVisibilityListener mLayoutSwitchListener;
    public final ControlVisibilityListener mShowDualCaptureLayoutComponentListener;
    public final ControlVisibilityListener mShowLongExposureComponentListener;
    public final SettingChangeDispatcher mSettingChangeListener;

    static {
        // HIDE_STATES is built once and shared, so it must not be modified at runtime.
        Set<StateKey> arraySet = new ArraySet<>();
        arraySet.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_SHOW_UI_KEY}));
        arraySet.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY}));
        arraySet.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY}));
        HIDE_STATES = arraySet;
        StateKeyCollectionBuilder consumerAdapter = new StateKeyCollectionBuilder();
        consumerAdapter.add(StateHelper.STATE_KEYS_FIRST_USE);
        consumerAdapter.add(ErrorState.ERROR_KEY);
        consumerAdapter.add(MultiShotStates.MULTI_SHOT_KEY);
        consumerAdapter.add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY);
        consumerAdapter.add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY);
        consumerAdapter.add(SingleShotStates.SS_CAPTURE_TIMER_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_SLIDER_EDIT);
        consumerAdapter.add(CameraModeSwitch.MODE_CHANGE_KEY);
        consumerAdapter.add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY);
        // Takes the builder's key collection directly as the shared set.
        ANIMATE_HIDE_STATES = (Set) consumerAdapter.mKeys;
    }

    public NavBarBackground(iRenderer iRenderer, TextureManager textureManager) {
        super(iRenderer, textureManager);
        this.mToggleBarStateHelper = new ToggleBarStateHelper();
        this.mFilterSelected = false;
        this.mDualCaptureLayoutSelected = false;
        this.mIsMultiShot = false;
        this.mTargetVisible = false;

        // The first callback hides without animation. The second re-shows only while
        // isOtherViewCollapseState reports false.
        this.mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                handleVisibility(false, false);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                if (!mToggleBarStateHelper.isOtherViewCollapseState()) {
                    handleVisibility(true, false);
                }
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        // Expand flag value 2 is set and cleared only by this listener. The bar is never toggled
        // on a CLI display, though the flag is still updated there.
        this.mFaceBeautyListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                if (!mToggleBarStateHelper.isFaceBeautySliderState()) {
                    mToggleBarStateHelper.setViewExpandState(2, true);
                    if (!((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
                        ToggleBarStateHelper toggleBarStateHelper2 = mToggleBarStateHelper;
                        // The animate argument is whatever isFaceBeautySliderState reports after
                        // flag 2 has just been set.
                        handleVisibility(true, toggleBarStateHelper2.isFaceBeautySliderState());
                    }
                }
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                mToggleBarStateHelper.setViewExpandState(2, false);
                // The bar hides only when no other view still holds an expand flag, so closing
                // face beauty under an open mode slider keeps it shown.
                if (mToggleBarStateHelper.isOtherViewCollapseState() && !((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
                    handleVisibility(false, true);
                }
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED);
        // On show, the filter flag follows whether photo filter mode is active. The touch keep-out
        // is then added or removed to match, and on hide both are cleared.
        this.mShowFilterComponentListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                NavBarBackground navBarBackground = NavBarBackground.this;
                boolean isPhotoFilterMode = SettingsHelper.isPhotoFilterMode();
                NavBarBackground.this.mFilterSelected = isPhotoFilterMode;
                navBarBackground.setFilterKeepOut(isPhotoFilterMode);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                NavBarBackground.this.mFilterSelected = false;
                NavBarBackground.this.setFilterKeepOut(false);
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.SHOW_FILTER_COMPONENT);
        Notifier.TYPE showModeType = Notifier.TYPE.SHOW_MODE_COMPONENT;
        Intrinsics.checkNotNullParameter(showModeType, "typeExpected");
        // Built directly rather than through the notifier helper, so each callback receives a
        // Boolean, which is passed on as the animate argument of handleVisibility.
        this.mShowModeComponentListener = new ControlVisibilityListener(true, showModeType, new Function1<Boolean, Unit>() {
            public Unit invoke(Boolean bool) {
                // Before the texture is initialized, a show request is dropped and flag 4 is not
                // set.
                if (isTexInitialized()) {
                    ToggleBarStateHelper toggleBarStateHelper = mToggleBarStateHelper;
                    if (!toggleBarStateHelper.isShowModesSliderState()) {
                        toggleBarStateHelper.setViewExpandState(4, true);
                        handleVisibility(true, bool.booleanValue());
                    }
                }
                return Unit.INSTANCE;
            }
        }, new Function1<Boolean, Unit>() {
            public Unit invoke(Boolean bool) {
                ToggleBarStateHelper toggleBarStateHelper = mToggleBarStateHelper;
                toggleBarStateHelper.setViewExpandState(4, false);
                if (toggleBarStateHelper.isOtherViewCollapseState()) {
                    handleVisibility(false, bool.booleanValue());
                }
                return Unit.INSTANCE;
            }
        });
        // Flag 16 is for the pro mode slider. A show request is ignored while mIsMultiShot is set,
        // which stateChanged sets on entering multi-shot in pro photo mode.
        this.mShowProModeSliderListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                if (!mIsMultiShot) {
                    mToggleBarStateHelper.setViewExpandState(16, true);
                    handleVisibility(true, false);
                }
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                mToggleBarStateHelper.setViewExpandState(16, false);
                if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                    handleVisibility(false, true);
                }
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.SHOW_PRO_MODE_SLIDER);
        // Flag 8 is for the zoom slider. registerListeners attaches this listener only when the
        // arc zoom UI is off.
        this.mZoomListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                mToggleBarStateHelper.setViewExpandState(8, true);
                handleVisibility(true, false);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                mToggleBarStateHelper.setViewExpandState(8, false);
                if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                    handleVisibility(false, false);
                }
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
        // Swaps the bar colour while the display flash fires and restores the theme colour
        // afterwards.
        this.mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                reverseColor(true);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                reverseColor(false);
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE);
        // A dual capture layout switch hides the bar immediately, and the second callback does
        // nothing.
        this.mLayoutSwitchListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                handleVisibility(false, false);
                return Unit.INSTANCE;
            }
        }, new Main.NoAction(), Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH);
        // This only records whether dual capture mode is active. handleVisibility refuses to run
        // in dual capture SS layout until this flag is set.
        this.mShowDualCaptureLayoutComponentListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                boolean isDualCaptureMode = SettingsHelper.isDualCaptureMode();
                NavBarBackground.this.mDualCaptureLayoutSelected = isDualCaptureMode;
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                handleVisibility(false, false);
                mDualCaptureLayoutSelected = false;
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT);
        // Long exposure shares mFilterSelected and the filter keep-out with the photo filter
        // listener, so whichever fires last decides both.
        this.mShowLongExposureComponentListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0<Unit>() {
            public Unit invoke() {
                NavBarBackground navBarBackground = NavBarBackground.this;
                boolean isArcLongExposureMode = SettingsHelper.isArcLongExposureMode();
                NavBarBackground.this.mFilterSelected = isArcLongExposureMode;
                navBarBackground.setFilterKeepOut(isArcLongExposureMode);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                NavBarBackground.this.mFilterSelected = false;
                NavBarBackground.this.setFilterKeepOut(false);
                return Unit.INSTANCE;
            }
        }, Notifier.TYPE.SHOW_LP_COMPONENT);
        // Receives SW_FLASH changes once registerListeners(true) has run.
        this.mSettingChangeListener = new SettingChangeDispatcher(this, 26);
        Context uiContext = ((SurfaceTextureRenderer) iRenderer).getUiContext();
        this.mReverseBackgroundColor = ContextCompat.getColor(uiContext, R.color.disabled_list_color);
        this.mHDR10ModeBGColor = ContextCompat.getColor(((SurfaceTextureRenderer) iRenderer).getUiContext(), R.color.black_54);
        // Starts in the theme nav bar colour; reverseColor and the HDR10 branch of stateChanged
        // change it later.
        this.mTexture = new CircleTexture(this.mRenderer, ((SurfaceTextureRenderer) iRenderer).getColors().navBarBackground);
    }

    /**
     * Returns half the bar layout height in pixels. On CLI it is a fixed 68 dp. Otherwise it is
     * half the distance from the toggle bar guideline to the bottom plus 68 dp. Example: mHeightDp
     * 800, guideline 700, density 3 gives (800 - 700 + 68) / 2 * 3 = 252.
     */
    public static float getProperlyHeight(ILayoutManager iLayoutManager, boolean isCliDisplay) {
        if (isCliDisplay) {
            return mDensity * 68.0f;
        }
        LayoutManager layoutManager = (LayoutManager) iLayoutManager;
        return (layoutManager.mHeightDp - layoutManager.getToggleBarGuideLine() + 68.0f) / 2.0f * mDensity;
    }

    @Override
    public final PointF getLayoutSize() {
        // The width is the full view width. The height doubles getProperlyHeight, for example 252
        // becomes 504 px.
        return new PointF((float) this.mViewSize.width, getProperlyHeight(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager(), ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) * 2.0f);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // Builds a new set on each call, combining both hide sets with the other states handled in
        // stateChanged.
        Set<StateKey> arraySet = new ArraySet<>();
        arraySet.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_WAIT_LOADING_KEY}));
        arraySet.addAll(HIDE_STATES);
        arraySet.addAll(ANIMATE_HIDE_STATES);
        arraySet.addAll(Arrays.asList(new StateKey[]{Zoom.ZOOM_KEY}));
        arraySet.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_WAIT_FOR_MEMORY_KEY}));
        arraySet.addAll(Arrays.asList(new StateKey[]{SpotColorState.SPOT_COLOR_DRAGGING_KEY}));
        arraySet.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        arraySet.addAll(StateHelper.STATE_KEYS_IDLE);
        return arraySet;
    }

    @Override
    public final String getTag() {
        return "NavBarBackground";
    }

    /**
     * Computes the pixel height of the bottom band that onDraw clips to. It mixes the static
     * mDensity with the layout manager's mSurfaceDensity, so the two densities must agree for the
     * terms to line up.
     */
    public final float getTextureHeight() {
        ILayoutManager layoutManager = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager();
        float surfaceDensity = ((LayoutManager) layoutManager).mSurfaceDensity;
        float height;
        if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
            height = (layoutManager.getTsbMarginHeight() + 68.0f) * mDensity;
        } else {
            // Distance from the toggle bar guideline to the bottom edge. Example: view height
            // 2000, guideline 600, mDensity 3 gives 2000 - 1800 = 200.
            float guideLineHeight = this.mViewSize.height - layoutManager.getToggleBarGuideLine() * mDensity;
            // Continuing the example with surfaceDensity 3: the bar adds 204, so the height is
            // 404, and pro photo mode adds the bar height again, giving 608.
            float barHeight = surfaceDensity * 68.0f;
            height = guideLineHeight + barHeight;
            if (SettingsHelper.isProPhotoMode()) {
                height += barHeight;
            } else if (SettingsHelper.isArcLongExposureMode()) {
                height += 86.0f * surfaceDensity;
            }
        }
        // With a filter selected on a CLI cutout layout, the height is recomputed from the capture
        // bar guideline, and every term above is discarded.
        if (this.mFilterSelected && LayoutManagerUtil.hasCliCutout(layoutManager)) {
            height = (layoutManager.getCaptureBarGuideLine() + 68.0f) * mDensity;
        } else if (this.mFilterSelected || this.mDualCaptureLayoutSelected) {
            height += layoutManager.getFilterToggleBarOffset() * surfaceDensity;
        }
        // When the face beauty slider is open, the height grows by 14 dp, or shrinks by 1 dp on a
        // 22:9 layout.
        return this.mToggleBarStateHelper.isFaceBeautySliderState()
                ? height + (((LayoutManager) layoutManager).isLayout22_9() ? -1.0f : 14.0f) * surfaceDensity : height;
    }

    /**
     * visible is the target visibility and animate selects the animated path. Visible means scale to twice
     * the view width so the circle covers the whole bar. Hidden means scale down to half a button
     * size.
     */
    public final void handleVisibility(final boolean visible, boolean animate) {
        if (isTexInitialized()) {
            // A repeat request for the current target is dropped only while an animation is
            // running. With no animation, the state is applied again, which resets scale and
            // layout.
            if (visible == this.mTargetVisible) {
                boolean empty;
                synchronized (this.mAnimationTracker) {
                    empty = this.mAnimationTracker.mAnimationMap.isEmpty();
                }
                // An animation towards the same target is still running
                if (!empty) {
                    return;
                }
            }
            // Checked before mTargetVisible is written, so a rejected call leaves the previous
            // target in place.
            if (this.mViewSize == null || (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureSSLayout() && !this.mDualCaptureLayoutSelected)) {
                return;
            }
            float targetScale;
            this.mTargetVisible = visible;
            Texture texture = this.mTexture;
            if (visible) {
                // The circle is repositioned and set to button scale before being made visible. An
                // animated show therefore grows from button size.
                updateLayout(false);
                this.mTexture.setVisibility(true);
                targetScale = (float) (this.mViewSize.width * 2);
                // The scissor height is captured at show time. Layout changes after that are not
                // reflected until the next show.
                this.mTextureHeight = (int) getTextureHeight();
            } else {
                targetScale = CameraApp.sInstance.getResources().getDimension(R.dimen.button_size) / 2.0f;
            }
            if (animate) {
                CameraApp app = CameraApp.sInstance;
                GeneralAnimation.GeneralAnimationCallback callback = new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void applyValue(Animation animation, float scale) {
                        // Canceled animations stop writing the scale, so a newer non-animated call
                        // is not overwritten by a stale frame.
                        if (!animation.mCanceled) {
                            NavBarBackground.this.mTexture.setPreScale(scale, scale);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A hide leaves the texture visible during the shrink and hides it only at
                        // the end. If the animation was canceled, the caller that canceled it owns
                        // visibility.
                        if (!visible && !animation.mCanceled) {
                            NavBarBackground.this.mTexture.setVisibility(false);
                        }
                        ((SurfaceTextureRenderer) NavBarBackground.this.mRenderer).requestRenderWhenDirty(NavBarBackground.this);
                    }

                    @Override
                    public void onAnimationStart() {
                        ((SurfaceTextureRenderer) NavBarBackground.this.mRenderer).requestRenderContinuously(NavBarBackground.this);
                    }
                };
                int duration = app.getResources().getInteger(R.integer.cross_fade_anim_duration);
                // The animation runs from the texture's current scale (getScale(2).x) to
                // targetScale over the cross-fade duration.
                GeneralAnimation generalAnimation = new GeneralAnimation(callback, (long) duration, texture.getScale(2).x, targetScale, 2, 0);
                generalAnimation.startAnimation(this.mOrientation, texture);
                // Key 1 is the same key that the immediate path cancels below, so at most one
                // show/hide animation is tracked.
                this.mAnimationTracker.addAnimation(generalAnimation, 1);
                return;
            }
            // Cancels any running animation so that its callbacks cannot change visibility or
            // scale after the immediate change.
            this.mAnimationTracker.cancelAnimation(1);
            texture.setVisibility(visible);
            texture.setPreScale(targetScale, targetScale);
        }
    }

    @Override
    public final synchronized boolean loadTextures() {
        // This is the only place mDensity is assigned, so size calculations depend on this having
        // run.
        mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
        this.mTexture.getClass();
        // The texture starts hidden; it appears only through handleVisibility or updateLayout
        // callers.
        this.mTexture.setVisibility(false);
        this.mTexture.mDisplayOrientation = this.mOrientation;
        this.mTexture.mMask = 1;
        return true;
    }

    @Override
    public final synchronized void onDraw(float[] viewMatrix, float[] viewMatrixOrigin, float[] previewToClip) {
        // 3089 is GL_SCISSOR_TEST. GL window coordinates start at the bottom-left, so a scissor
        // starting at y = 0 keeps only the bottom mTextureHeight pixels of the circle.
        GlToolBox.enable(3089);
        // The scissor band is shifted only when a CLI cutout layout is rotated 180 degrees. The
        // band then starts below the top edge by 68 dp plus the rotated filter toggle margins.
        if (!LayoutManagerUtil.hasCliCutout(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()) || this.mOrientation != 180) {
            GLES20.glScissor(0, 0, this.mViewSize.width, this.mTextureHeight);
        } else {
            float marginBottom = (float) CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.filter_toggle_rotated_margin_bottom);
            float marginTop = (float) CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.filter_toggle_rotated_margin_top);
            PreviewSize previewSize = this.mViewSize;
            GLES20.glScissor(0, (int) (((float) previewSize.height) - (mDensity * 68.0f + marginBottom + marginTop)), previewSize.width, this.mTextureHeight);
        }
        GlToolBox.checkGlError("glScissor");
        Texture texture = this.mTexture;
        CameraPreview.getViewMatrixOrigin();
        // Draws with the shared CameraPreview.VIEW_MATRIX rather than the viewMatrix argument.
        texture.draw(CameraPreview.VIEW_MATRIX, previewToClip);
        // Scissor testing is switched off again so that later components draw unclipped.
        GLES20.glDisable(3089);
        GlToolBox.checkGlError("glDisable");
    }

    @Override
    public final boolean onPreDraw(float[] viewMatrix, float[] viewMatrixOrigin, float[] previewToClip) {
        // Advances any scale animation each frame and returns whether the texture is currently
        // visible.
        this.mAnimationTracker.animationUpdate(viewMatrix);
        return this.mTexture.mVisible;
    }

    @Override
    public final void onSurfaceChanged(PreviewSize previewSize, PreviewSize previewSize2) {
        // A surface change repositions the circle at full scale if visibility is allowed. It does
        // not change texture visibility.
        updateLayout(true);
    }

    /**
     * Attaches (true) or detaches (false) every notifier listener and the SW_FLASH setting
     * listener. stateChanged calls it on mode loading, app closing and spot colour dragging.
     */
    public final void registerListeners(boolean register) {
        ComponentVisibilityControl.registerControlPanelListener(register, this.mShowFilterComponentListener, Notifier.TYPE.SHOW_FILTER_COMPONENT);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mShowLongExposureComponentListener, Notifier.TYPE.SHOW_LP_COMPONENT);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mShowModeComponentListener, Notifier.TYPE.SHOW_MODE_COMPONENT);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mShowProModeSliderListener, Notifier.TYPE.SHOW_PRO_MODE_SLIDER);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mFaceBeautyListener, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED);
        if (!ZoomHelper.isArcZoomUI()) {
            ComponentVisibilityControl.registerControlPanelListener(register, this.mZoomListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
        }
        ComponentVisibilityControl.registerControlPanelListener(register, this.mAutoDisplayFlashListener, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mLayoutSwitchListener, Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH);
        ComponentVisibilityControl.registerControlPanelListener(register, this.mShowDualCaptureLayoutComponentListener, Notifier.TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT);
        SettingChangeDispatcher settingsChangeListener = this.mSettingChangeListener;
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.SW_FLASH, settingsChangeListener);
            // The colour is applied at once on registration only when the SW_FLASH setting's key
            // equals its name. Otherwise the colour waits for a change notification.
            if (SettingsManager.SW_FLASH.mName.equals(SettingsManager.get(SettingsManager.SW_FLASH).mKey)) {
                reverseColor(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH)));
            }
            return;
        }
        SettingsManager.unregisterChangeListener(SettingsManager.SW_FLASH, settingsChangeListener);
    }

    public final void reverseColor(boolean reverse) {
        // false restores the theme nav bar colour, which also replaces an HDR10 colour set
        // earlier.
        this.mTexture.setColor(reverse ? this.mReverseBackgroundColor : ((SurfaceTextureRenderer) this.mRenderer).getColors().navBarBackground);
    }

    /**
     * Reserves or releases a touch keep-out rectangle over the bar area. This happens only when
     * the texture is initialized and CAPTURE_ACTION is 0.
     */
    public final void setFilterKeepOut(boolean keepOut) {
        if (isTexInitialized() && 0 == ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).intValue()) {
            SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) this.mRenderer;
            Point surfaceSize = surfaceTextureRenderer.mSurfaceView.mSurfaceSize;
            // The y coordinate where the bar begins. Example: surface 1080x2400 with texture
            // height 404 gives 1996.
            int textureHeight = (int) (surfaceSize.y - getTextureHeight());
            // Nothing changes unless the preview reaches down to the bar, i.e. the preview rect
            // bottom is at or below that line.
            if (CameraApp.sInstance.mPreviewRect.bottom >= textureHeight) {
                TouchKeepOutHelper.Info.COMPONENT component = TouchKeepOutHelper.Info.COMPONENT.LIVE_FILTER_BAR;
                if (keepOut) {
                    Rect rect2 = new Rect();
                    // Continuing the example, the rectangle is (0, 1996, 1080, 2400) and covers
                    // the full width down to the surface bottom.
                    rect2.set(0, textureHeight, surfaceSize.x, surfaceSize.y);
                    TouchKeepOutHelper.Info info = new TouchKeepOutHelper.Info(rect2);
                    synchronized (TouchKeepOutHelper.sTouchKeepOuts) {
                        // put replaces any earlier LIVE_FILTER_BAR entry, so repeated calls do not
                        // stack.
                        TouchKeepOutHelper.sTouchKeepOuts.put(component, info);
                    }
                    return;
                }
                TouchKeepOutHelper.Info touchKeepOut = TouchKeepOutHelper.getTouchKeepOut(component);
                if (touchKeepOut != null) {
                    // Releasing keeps the entry in the map but empties its rect and marks it
                    // invisible.
                    touchKeepOut.mRect.setEmpty();
                    touchKeepOut.mVisible = false;
                }
            }
        }
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {
        FsmContext.BundleType bundleType = FsmContext.BundleType.ZOOM;
        boolean keepVisible = true;
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            this.mToggleBarStateHelper.setAllowVisibleState(true);
            // On entering idle, the bar is re-shown instantly if the mode slider was left open in
            // photo booth mode.
            if (this.mToggleBarStateHelper.isShowModesSliderState() && SettingsHelper.isPhotoBoothMode()) {
                handleVisibility(true, false);
            }
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            registerListeners(true);
            // Listeners are registered on every mode load. The flash colour is set first, and
            // HDR10 video then overrides it.
            reverseColor(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH)));
            if (SettingsHelper.isVideoHDR10Mode()) {
                this.mTexture.setColor(this.mHDR10ModeBGColor);
            }
        } else if (changeEvent.isEntering(Zoom.ZOOM_KEY)) {
            if (SettingsHelper.isDualCaptureMode()) {
                BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(bundleType);
                // A missing zoom bundle is read as TYPE 0. Only TYPE 2 in dual capture mode clears
                // all flags and hides the bar.
                if ((bundle == null ? 0 : bundle.getInt("TYPE")) == 2) {
                    this.mToggleBarStateHelper.resetFlags();
                    this.mTexture.setVisibility(false);
                }
            }
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // A hide-all-UI capture blocks visibility and hides instantly. A timer capture allows
            // visibility again and keeps the bar only if the mode or face beauty slider is open.
            if (SingleShotStates.shouldHideAllUi((FsmContext) changeEvent.mFsmContext)) {
                this.mToggleBarStateHelper.setAllowVisibleState(false);
                this.mTexture.setVisibility(false);
            } else if (ViewUtil.isTimerCapture(changeEvent)) {
                this.mToggleBarStateHelper.setAllowVisibleState(true);
                if (!this.mToggleBarStateHelper.isShowModesSliderState() && !this.mToggleBarStateHelper.isFaceBeautySliderState()) {
                    keepVisible = false;
                }
                handleVisibility(keepVisible, false);
            }
        } else if (changeEvent.isEntering(HIDE_STATES)) {
            this.mToggleBarStateHelper.resetFlags();
            this.mTexture.setVisibility(false);
        } else if (changeEvent.isEntering(ANIMATE_HIDE_STATES)) {
            // The animated hide is skipped for slider-bar mode switches, and for spot colour video
            // entering video wait-for-memory.
            boolean isSwitchCase = CameraModeSwitch.isSwitchCase((FsmContext) changeEvent.mFsmContext, Constants.SwitchCase.SLIDER_BAR_CHANGE_CASE);
            boolean isSpotColorVideoMode = SettingsHelper.isSpotColorVideoMode();
            boolean isEntering = changeEvent.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY);
            // Recomputed on every animated-hide entry, so it is true only for multi-shot in pro
            // photo mode. Exiting multi-shot clears it.
            this.mIsMultiShot = SettingsHelper.isProPhotoMode() && changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY);
            if (!isSwitchCase && (!isSpotColorVideoMode || !isEntering)) {
                // While the zoom slider is open, entering video wait-for-memory leaves everything
                // as it is.
                if (this.mToggleBarStateHelper.isZoomSliderSliderState() && isEntering) {
                    return;
                }
                // A capture timer keeps the expand flags so that sliders stay recorded as open
                // across the countdown.
                if (!changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
                    this.mToggleBarStateHelper.resetFlags();
                }
                if (this.mToggleBarStateHelper.isShowModesSliderState()) {
                    this.mToggleBarStateHelper.setViewExpandState(4, false);
                }
                handleVisibility(false, true);
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            this.mToggleBarStateHelper.resetFlags();
            // Hides with animation before detaching listeners, so no further notifier events reach
            // this object while the app closes.
            handleVisibility(false, true);
            registerListeners(false);
        } else if (changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // Listeners stay detached for the whole drag and are reattached on exit, so notifier
            // events during the drag are not replayed.
            registerListeners(false);
            this.mToggleBarStateHelper.setViewExpandState(4, false);
            if (this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                handleVisibility(false, true);
            }
        } else if (changeEvent.isExiting(MultiShotStates.MULTI_SHOT_KEY)) {
            this.mIsMultiShot = false;
        } else if (changeEvent.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            registerListeners(true);
        }
    }

    @Override
    public final synchronized void unloadTextures() {
        if (isTexInitialized()) {
            this.mTexture.getClass();
        }
    }

    /**
     * Positions the circle at the toggle button, on the right side, or on the left for CLI,
     * mirrored in RTL layouts. expand true expands it to full scale when visibility is allowed.
     * Otherwise it is left at button size.
     */
    public final void updateLayout(boolean expand) {
        SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) this.mRenderer;
        ILayoutManager layoutManager = surfaceTextureRenderer.getLayoutManager();
        // View coordinates are centred, so -height/2 is the bottom edge. Example: a height of 2000
        // puts the bottom at -1000.
        float viewBottom = (float) (-this.mViewSize.height) / 2.0f;
        float halfBarHeight = mDensity * 34.0f;
        // Non-CLI example: properly height 252 doubled to 504, minus 34 dp at density 3 (102),
        // plus -1000 gives -598. The CLI branch adds the TSB margin as it stands, without density
        // scaling.
        float translationY = (surfaceTextureRenderer.isCliDisplay() ? layoutManager.getTsbMarginHeight() + halfBarHeight
                : getProperlyHeight(layoutManager, surfaceTextureRenderer.isCliDisplay()) * 2.0f - halfBarHeight) + viewBottom;
        float buttonSize = CameraApp.sInstance.getResources().getDimension(R.dimen.button_size);
        float toggleBarMargin = CameraApp.sInstance.getResources().getDimension(R.dimen.toggle_bar_margin);
        float translationX;
        if (surfaceTextureRenderer.isCliDisplay()) {
            translationX = (-((float) this.mViewSize.width) + buttonSize) / 2.0f + toggleBarMargin;
        } else {
            // Example: width 1080, button 150, margin 30 gives (1080 - 150) / 2 - 30 = 435. The
            // CLI branch gives -435, which mirrors the same inset on the left.
            translationX = ((((float) this.mViewSize.width) - buttonSize) / 2.0f) - toggleBarMargin;
        }
        if (CameraApp.sInstance.isRtlLayout()) {
            translationX = -translationX;
        }
        Texture texture = this.mTexture;
        // Clears any rotation so that the translation is applied in unrotated view axes.
        texture.setPreRotation(0.0f, 0.0f, 0.0f, 1.0f);
        ToggleBarStateHelper toggleBarStateHelper = this.mToggleBarStateHelper;
        boolean allowVisible;
        // allowVisible is read under the helper's lock because stateChanged and listener callbacks
        // change it from other calls.
        synchronized (toggleBarStateHelper) {
            allowVisible = toggleBarStateHelper.allowVisible;
        }
        if (!allowVisible || !expand) {
            float buttonScale = buttonSize / 2.0f;
            this.mTexture.setPreScale(buttonScale, buttonScale);
        } else {
            float fullScale = (float) (this.mViewSize.width * 2);
            this.mTexture.setPreScale(fullScale, fullScale);
        }
        // Depth -1 is fixed, and translation is applied after scale, so the circle stays centred
        // on the toggle button at any scale.
        this.mTexture.setPreTranslation(translationX, translationY, -1.0f);
    }
}

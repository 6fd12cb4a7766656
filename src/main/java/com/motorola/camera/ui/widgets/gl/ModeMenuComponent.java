/*
 * Draws the camera's mode-selection menu as a GL overlay, with a full-view gradient background and
 * a hint text, and drives it from the camera state machine's mode-switch states. stateChanged
 * builds and animates the menu in when a left or right mode switch shows the UI. While the menu is
 * shown it switches torch and some flash values off. On hide or on a menu-driven mode change it
 * animates the menu out and restores those settings. Animations are registered in
 * mAnimationTracker under numeric ids and advanced in onPreDraw. AnimationListener callbacks then
 * toggle visibility, input and render mode, and report HIDE_MODE_UI_FINISHED back to the state
 * machine. loadTextures must run before the draw, touch and unguarded state paths, since they use
 * the textures directly.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;
import com.motorola.camera.ui.widgets.gl.textures.SecondaryGradientTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.ui.uicomponents.LevelerComponent;
import com.motorola.camera.ui.widgets.LevelerView;

public final class ModeMenuComponent extends ModesBaseComponent {

    /**
     * Torch setting saved when the menu is shown; while it is 1, restoreTorch writes it back and
     * then resets it to 0.
     */
    public int mTorch = 0;

    /**
     * Flash setting saved when the menu is shown; it is written back only when mFlashOff is set,
     * and returns to 2 afterwards.
     */
    public int mFlash = 2;

    /**
     * True while the menu has switched flash off and the saved value still has to be restored.
     */
    private boolean mFlashOff = false;

    /**
     * Hint text shown during menu editing; it is null until loadTextures creates it, as are the
     * two textures below.
     */
    public TextTexture mTutorialTex;

    public SecondaryGradientTexture mBackground;

    public ModeMenuTexture mMenuTex;

    /**
     * Receives the MODE_SCROLL bundles from stateChanged; the component is both owner and drag
     * target.
     */
    public final ModeMenuComponent.ModesDragBehavior mDragScroll = new ModeMenuComponent.ModesDragBehavior(this);

    public ModeMenuComponent(final iRenderer renderer, final TextureManager tm) {
        super(renderer, tm);
    }

    @Override
    public boolean loadTextures() {
        super.loadTextures();
        // Registers updateMenu, a kind-0 UpdateListener, so each UPDATE_MENU notification rebuilds
        // the menu items.
        Notifier.addListener(Notifier.TYPE.UPDATE_MENU, updateMenu);

        mMenuTex = new ModeMenuTexture(mViewSize, this, mRenderer, mTextureManager);

        mBackground =  new SecondaryGradientTexture(mRenderer);
        mTutorialTex = new TextTexture(mRenderer, CameraApp.sInstance.getString(R.string.hold_msg),
                12.0F, -1, 0);

        // The background is scaled to cover the whole view. All three textures start hidden and
        // only appear through the show animations.
        mBackground.setPostScale(mViewSize.width, mViewSize.height, 0);
        mBackground.setVisibility(false);
        mMenuTex.setVisibility(false);
        mMenuTex.loadTexture();
        mMenuTex.setDraggable(false);
        // Shifts the menu left by half the view width, for example -540 for a view 1080 wide.
        mMenuTex.setPostTranslation(-mViewSize.width / 2.0F, 0, 0);
        mTutorialTex.setVisibility(false);
        mTutorialTex.loadTexture();
        mTutorialTex.setPostTranslation(0, getTutorialY(), 0);
        // Wraps the hint 100 density units narrower than the view: for 1080 px at density 3 that
        // is 1080 - 300 = 780 px.
        mTutorialTex.setWordWrapWidth((int) (mViewSize.width - mDensity * 100.0F));

        return true;
    }

    @Override
    public boolean onPreDraw(final float[] mvpMatrix, final float[] normalMatrix, final float[] projection) {
        super.onPreDraw(mvpMatrix, normalMatrix, projection);
        // Tracked animations advance before the menu's own pre-draw, so it sees this frame's
        // translation and alpha.
        mAnimationTracker.animationUpdate(mvpMatrix);
        mMenuTex.onPreDraw(mvpMatrix, projection);

        // Tells the renderer whether anything is visible; with all three textures hidden, the
        // component draws nothing this frame.
        return mMenuTex.mVisible || mBackground.mVisible || mTutorialTex.mVisible;
    }

    @Override
    public void onDraw(final float[] mvpMatrix, final float[] normalMatrix, final float[] projection) {
        // Draw order sets the stacking: background first, then the hint, with the menu last and on
        // top.
        mBackground.draw(mvpMatrix, projection);
        mTutorialTex.draw(mvpMatrix, projection);
        mMenuTex.draw(mvpMatrix, projection);
    }

    @Override
    public void onDrawFbo(final float[] mvpMatrix, final float[] normalMatrix, final float[] projection) {
        // Only the hint and the menu are drawn into the framebuffer pass; the background is left
        // out.
        mTutorialTex.drawFbo(mvpMatrix, projection);
        mMenuTex.drawFbo(mvpMatrix, projection);
    }

    @Override
    public void onRotate(final int rotation) {
        // The orientation is stored even before textures exist, so later item building and
        // animations use the current rotation.
        mOrientation = rotation;
        if (!isTexInitialized()) {
            return;
        }
        if (mMenuTex.isVisible()) {
            // A hidden menu is not rotated here; its items get the stored orientation when
            // addSupportedTextures next runs.
            mMenuTex.setDisplayOrientation(rotation);
        }
        // The tutorial text only follows the 0 and 180 degree orientations
        if (rotation == 0 || rotation == 180) {
            mTutorialTex.setPreRotation(rotation, 0, 0, 1);
            mTutorialTex.setDisplayOrientation(rotation);
        }
    }

    @Override
    public void onSurfaceChanged(final PreviewSize oldSurface, final PreviewSize newSurface) {}

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        // Idle states plus the mode-switch states. The set drops any key that appears in both
        // groups.
        final Set<StateKey> statesToListenFor = new ArraySet<>();
        statesToListenFor.addAll(StateHelper.STATE_KEYS_IDLE);

        final List<StateKey> keys = Arrays.asList(CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                CameraModeSwitch.MODE_SCROLL_KEY,
                CameraModeSwitch.MODE_MENU_EDIT,
                CameraModeSwitch.MODE_SLIDER_EDIT);

        statesToListenFor.addAll(keys);
        return statesToListenFor;
    }

    @Override
    public boolean onUiEvent(final MotionEvent event) {
        // Touches go straight to the menu texture, which must already exist.
        return mMenuTex.onUiEvent(event);
    }

    @Override
    public synchronized void stateChanged(ChangeEvent state) {
        // When the renderer reports isCliDisplay, every state change is ignored.
        if (((SurfaceTextureRenderer) mRenderer).isCliDisplay()) {
            return;
        }
        // The branches form one else-if chain, so a single event runs only the first branch that
        // matches it.
        if (state.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            final Trigger.DragDirection direction =
                    CameraModeSwitch.getSwitchDirection((FsmContext) state.mFsmContext);
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.TORCH_UPDATE));
            // TORCH_UPDATE and the MODE_MENU_SHOW flag are sent for every show, but only a left or
            // right switch builds and animates the menu.
            FastSettingsManager.set(FastSettingsManager.MODE_MENU_SHOW, Boolean.TRUE);

            if (direction == Trigger.DragDirection.RIGHT || direction == Trigger.DragDirection.LEFT) {
                // The allowed item list is reset and rebuilt for the current view size and
                // orientation before the menu animates in.
                mMenuTex.initAllowedTextures();
                mMenuTex.addSupportedTextures(mViewSize, mOrientation);
                animateShow(CameraModeSwitch.getSwitchDirection((FsmContext) state.mFsmContext));
                // Torch and torch-like flash are switched off while the menu is shown; restoreTorch() brings them back
                mTorch = (Integer) SettingsManager.get(SettingsManager.TORCH).mValue;
                mFlash = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;
                if (mTorch == 1) {
                    SettingsManager.set(SettingsManager.TORCH, Integer.valueOf(0));
                }
                // Example: a saved flash of 3 is switched off; a saved 2 is switched off only
                // while the back macro mode is current; any other value stays and mFlashOff stays
                // false.
                mFlashOff = mFlash == 3 ||
                    (mFlash == 2 && SettingsHelper.isCurrentBackMacroMode());
                if (mFlashOff) {
                    SettingsManager.set(SettingsManager.FLASH, Integer.valueOf(0));
                }
            }
        } else if (state.isEntering(CameraModeSwitch.MODE_MENU_EDIT)) {
            final Bundle params = ((FsmContext) state.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            // The slider tag defaults to -1 when the bundle lacks it and is converted before the
            // comparison.
            final int currentSlider = ModeSettingsHelper.
                convertToSliderMode(params.getInt("SLIDER_TAG", -1));
            // For sliders other than 0 and 1 the menu is flagged to hide. For 0 and 1 the hint is
            // hidden first, so animationShowTutorial, which acts only on a hidden hint, replays
            // the animation.
            if (currentSlider != 0
                    && currentSlider != 1) {
                mMenuTex.mShouldHidden = true;
            } else {
                hideTutorial();
            }
            animationShowTutorial();
            mMenuTex.beginEditSlider(params);
        } else if (state.isExiting(CameraModeSwitch.MODE_MENU_EDIT)) {
            // Leaving edit mode clears the hide flag and hides the slider. The done text and
            // slider background are hidden only when the done background is showing.
            mMenuTex.mShouldHidden = false;
            if (mMenuTex.mSlider.isVisible()) {
                mMenuTex.mSlider.setVisibility(false);
            }
            if (mMenuTex.mDoneBg.isVisible()) {
                mMenuTex.mDoneBg.setVisibility(false);
                mMenuTex.mDoneText.setVisibility(false);
                mMenuTex.mSliderBg.setVisibility(false);
            }
            hideTutorial();
        } else if (state.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            final Trigger.DragDirection direction =
                    CameraModeSwitch.getSwitchDirection((FsmContext) state.mFsmContext);
            // The settings are restored before TORCH_UPDATE is dispatched, so the update sees the
            // restored torch and flash values.
            animateHide(direction);
            restoreTorch();
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.TORCH_UPDATE));
            hideTutorial();
        } else if (state.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                && (SwitchCase.MENU_SWITCH
                    == CameraModeSwitch.getSwitchCase((FsmContext) state.mFsmContext)
                    || SwitchCase.NORMAL_CASE
                    == CameraModeSwitch.getSwitchCase((FsmContext) state.mFsmContext))) {
            // Reached only for the MENU_SWITCH or NORMAL_CASE switch cases. MENU_SWITCH always
            // hides once textures exist, while NORMAL_CASE hides only a menu that is visible.
            final FsmContext change = (FsmContext) state.mFsmContext;

            if (isTexInitialized() &&
                (SwitchCase.NORMAL_CASE != CameraModeSwitch.getSwitchCase(change)
                || mMenuTex.isVisible())) {
                final Trigger.DragDirection direction =
                        CameraModeSwitch.getSwitchDirection((FsmContext) state.mFsmContext);
                animateHide(direction);
                // Unlike the MODE_HIDE_UI branch, this path restores the settings without
                // dispatching TORCH_UPDATE.
                restoreTorch();
                hideTutorial();
            }
        } else if (state.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            FastSettingsManager.set(FastSettingsManager.MODE_MENU_SHOW, Boolean.FALSE);
        } else if (state.isExiting(StateHelper.STATE_KEYS_IDLE)) {
            // The null check covers idle exits that come before loadTextures has created the menu.
            if (mMenuTex != null) {
                mMenuTex.setClickable(false);
            }
        } else if (state.isEntering(CameraModeSwitch.MODE_SCROLL_KEY)
                || state.isReentering(CameraModeSwitch.MODE_SCROLL_KEY)) {
            // Entering and re-entering the scroll state both pass the latest mode bundle to the
            // drag behavior.
            mDragScroll.drag(((FsmContext) state.mFsmContext).getBundle(FsmContext.BundleType.MODE));
        } else if (state.isExiting(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
            // After a camera switch, or a combined camera and mode switch, finishes waiting for
            // surfaces, the menu item list is rebuilt.
            if (CameraModeSwitch.isUseCaseAny((FsmContext) state.mFsmContext,
                    UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                mMenuTex.initAllowedTextures();
                mMenuTex.addSupportedTextures(mViewSize, mOrientation);
            }
        }
    }

    /**
     * Undoes the changes made on show. Each saved value is reset after restoring, so a second call
     * does nothing; flash is restored only if it was switched off on show.
     */
    public void restoreTorch() {
        if (mTorch == 1) {
            SettingsManager.set(SettingsManager.TORCH, Integer.valueOf(mTorch));
            mTorch = 0;
        }
        if (mFlashOff) {
            SettingsManager.set(SettingsManager.FLASH, Integer.valueOf(mFlash));
            mFlashOff = false;
            mFlash = 2;
        }
    }

    /**
     * Ids used here: 1 is the menu translation, 2 the extra menu fade for an UP show, 3 the
     * background and menu fade, 4 the hint translation and 5 the hint fade.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();

    public void animateShow(final Trigger.DragDirection direction) {
        // An UNKNOWN direction starts nothing. Any direction other than LEFT, RIGHT or UP animates
        // from the origin to the origin.
        if (direction == Trigger.DragDirection.UNKNOWN) {return;}
        final Vector3F start = new Vector3F(0, 0, 0);
        final Vector3F end = new Vector3F(0, 0, 0);
        if (direction == Trigger.DragDirection.LEFT
                || direction == Trigger.DragDirection.RIGHT) {
            // Left or right starts the menu 64 density units to the right, 192 px at density 3,
            // fully transparent, and slides it to the origin.
            start.set(mDensity * 64.0F, 0, 0);
            mMenuTex.setAlpha(0);
            mMenuTex.setTranslation(4, start);
        } else if (direction == Trigger.DragDirection.UP) {
            // UP starts 36 density units down the y axis. No starting translation is set here,
            // only alpha 0.
            start.set(0, mDensity * -36.0F, 0);
            end.set(0, 0, 0);
            mMenuTex.setAlpha(0);
        }

        // Marks the menu for redraw and refreshes its selected item before the slide starts.
        mMenuTex.mMenu.setDirty();
        mMenuTex.mMenu.updateSelected();
        // The kind-0 listener shows the menu and disables input at the start, then snaps it to end
        // and enables input when done.
        final TranslateAnimation animateIn = new TranslateAnimation(
                new ModeMenuComponent.AnimationListener(this, end, 0),
                160L,
                start, end
        );
        animateIn.startAnimation(mOrientation, mMenuTex);
        animateIn.mInterpolator = new AccelerateDecelerateInterpolator();
        mAnimationTracker.addAnimation(animateIn, 1);
        if (direction == Trigger.DragDirection.UP) {
            FadeAnimation fadeIn = new FadeAnimation(null,
                    160L, 0, 1, 2, 0);
            fadeIn.mInterpolator = new LinearInterpolator();
            fadeIn.startAnimation(mOrientation, mMenuTex);
            mAnimationTracker.addAnimation(fadeIn, 2);
        }
        // Fades the background and the menu from 0 to 1 over the same 160 ms under id 3.
        FadeAnimation fadeInAnimation = new FadeAnimation(null,
                 160L, 0, 1, 2, 0);
        fadeInAnimation.mInterpolator = new LinearInterpolator();
        fadeInAnimation.startAnimation(new Texture[]{mBackground, mMenuTex}, mOrientation);
        mAnimationTracker.addAnimation(fadeInAnimation, 3);
    }

    public void animateHide(final Trigger.DragDirection direction) {
        // The hide starts from the menu's current post translation, so it continues from wherever
        // the menu is.
        final Vector3F currentPosition = mMenuTex.getPostTranslation();
        final Vector3F start = new Vector3F(currentPosition);
        final Vector3F end = new Vector3F(0, 0, 0);
        if (direction == Trigger.DragDirection.LEFT
                || direction == Trigger.DragDirection.RIGHT) {
            // Left or right keeps the current x but zeroes y, and slides out 64 density units to
            // the right.
            start.y = 0;
            end.set(mDensity * 64.0F, 0, 0);
        } else if (direction == Trigger.DragDirection.DOWN) {
            // DOWN ignores the current position and slides from the origin 36 density units down
            // the y axis. Any other direction ends at the origin.
            start.set(0, 0, 0);
            end.set(0, mDensity * -36.0F, 0);
        }

        mMenuTex.mMenu.setDirty();
        // Both alphas are forced to 1 so the fade-out always runs the full 1-to-0 range, and the
        // drag message is hidden at once.
        mMenuTex.setAlpha(1);
        mBackground.setAlpha(1);
        mMenuTex.mDragMsg.setVisibility(false);

        // The kind-1 listener hides the menu and background at the end and dispatches
        // HIDE_MODE_UI_FINISHED.
        final TranslateAnimation animateOut = new TranslateAnimation(
                new ModeMenuComponent.AnimationListener(this, end, 1),
                160L,
                start, end
        );
        animateOut.startAnimation(mOrientation, mMenuTex);
        animateOut.mInterpolator = new LinearInterpolator();
        mAnimationTracker.addAnimation(animateOut, 1);

        final FadeAnimation fadeOutAnimation = new FadeAnimation(null,
                 160L, 1, 0, 2, 0);
        fadeOutAnimation.mInterpolator = new LinearInterpolator();
        fadeOutAnimation.startAnimation(new Texture[]{mBackground, mMenuTex}, mOrientation);
        mAnimationTracker.addAnimation(fadeOutAnimation, 3);
    }

    @Override
    public void dirty() {
        mMenuTex.mMenu.setDirty();
    }

    /**
     * Computes the hint's resting y as a position measured from the -height/2 edge. The carousel y
     * and half the control bar are scaled by density, with 10 more units when layout trait 4 is
     * set. Example: height 1920, carousel 100, trait set, bar 40, density 3 gives -960 + (110 +
     * 20) * 3 = -570.
     */
    public float getTutorialY() {
        final ILayoutManager lm = ((SurfaceTextureRenderer) mRenderer).getLayoutManager();
        float mTutorialOffset = lm.getModeCarouselY();

        final boolean indicatorVisible = ((LayoutManager) lm).hasTrait(4);
        mTutorialOffset = indicatorVisible ? mTutorialOffset + 10.0F : mTutorialOffset;

        return -mViewSize.height / 2.0F + ((mTutorialOffset
          + ((LayoutManager) lm).mLayout.modeControlBarSize / 2.0F)
          * mDensity);
    }

    /**
     * Slides the hint from getTutorialY to a point 64 density units above the carousel y, then
     * fades it to 0.3 alpha over 500 ms. Example: carousel 110 and density 3 end at -960 + 174 * 3
     * = -438.
     */
    public void animationShowTutorial() {
        if (!isTexInitialized()) {
            return;
        }
        if (!mTutorialTex.isVisible()) {
            final float start = getTutorialY();
            final ILayoutManager lm = ((SurfaceTextureRenderer) mRenderer).getLayoutManager();
            float carouselY = lm.getModeCarouselY();
            carouselY = ((LayoutManager) lm).hasTrait(4) ? carouselY + 10.0F : carouselY;
            final float end = -mViewSize.height / 2.0F + (carouselY + 64.0F) * mDensity;
            final Vector3F startPoint = new Vector3F(0, start, 0);
            final Vector3F endPoint = new Vector3F(0, end, 0);
            mTutorialTex.setTranslation(4, startPoint);
            final TranslateAnimation animateIn = new TranslateAnimation(
                    new ModeMenuComponent.AnimationListener(this, endPoint, 2),
                    500L,
                    startPoint, endPoint);
            animateIn.startAnimation(mOrientation, mTutorialTex);
            animateIn.mInterpolator = new AccelerateDecelerateInterpolator();
            mAnimationTracker.addAnimation(animateIn, 4);

            FadeAnimation fadeInAnimation = new FadeAnimation(null,
                    500L, 0, 0.3f, 2, 0);
            fadeInAnimation.mInterpolator = new LinearInterpolator();
            fadeInAnimation.startAnimation(mOrientation, mTutorialTex);
            mAnimationTracker.addAnimation(fadeInAnimation, 5);
        }
    }

    /**
     * Hides the hint at once with no animation and does nothing before textures load or when it is
     * already hidden.
     */
    public void hideTutorial() {
        if (!isTexInitialized()) {
            return;
        }
        if (!mTutorialTex.isVisible()) {
            return;
        }
        mTutorialTex.setVisibility(false);
    }

    @Override
    public void unloadTextures() {
        mMenuTex.unloadTexture();
        mTutorialTex.unloadTexture();
    }

    @Override
    public boolean isVisible() {
        // Reports false before textures are loaded rather than touching a null menu.
        return isTexInitialized() ? mMenuTex.mVisible : false;
    }

    /**
     * Kind 0 makes onUpdate cast this component back and rebuild the menu items.
     */
    public final ModeMenuComponent.UpdateListener updateMenu = new ModeMenuComponent.UpdateListener(this, 0);

    @Override
    public PointF getLayoutSize() {
        // The layout size is the menu's current size.
        return mMenuTex.mMenu.mSize;
    }

    @Override
    public String getTag() {
        return "ModeMenuComponent";
    }


/**
 * Animation listener of the mode menu: kind 0 shows the menu, kind 1 hides it,
 * any other kind moves the tutorial text in.
 */
public static final class AnimationListener extends BaseAnimationCallback {
    /**
     * Selects the branch in each callback: 0 is the menu show, 1 the menu hide, and anything else
     * the hint animation.
     */
    public final int mKind;
    public final ModeMenuComponent mComponent;
    /**
     * Final position applied when the animation ends, so the texture rests exactly there whatever
     * the last interpolated step was.
     */
    public final Vector3F mEnd;

    public AnimationListener(ModeMenuComponent component, Vector3F end, int kind) {
        super();
        mKind = kind;
        mComponent = component;
        mEnd = end;
    }

    @Override
    public void onAnimationStart() {
        // Show and hide both make the menu and background visible and block clicks, drags and long
        // clicks while they move. The renderer draws continuously for the length of the animation.
        switch (mKind) {
            case 0:
            case 1:
                mComponent.mMenuTex.setClickable(false);
                mComponent.mMenuTex.setDraggable(false);
                mComponent.mMenuTex.setLongClickable(false);
                mComponent.mMenuTex.setVisibility(true);
                mComponent.mBackground.setVisibility(true);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderContinuously(mComponent);
                return;
            default:
                mComponent.mTutorialTex.setVisibility(true);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderContinuously(mComponent);
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animation animator) {
        switch (mKind) {
            case 0:
                // The show cancels its translation id before snapping to the end position, then
                // re-enables input, refreshes accessibility text and returns to render-when-dirty.
                mComponent.mAnimationTracker.cancelAnimation(1);
                mComponent.mMenuTex.setTranslation(4, mEnd);
                mComponent.mBackground.setAlpha(1);
                mComponent.mMenuTex.setClickable(true);
                mComponent.mMenuTex.setDraggable(true);
                mComponent.mMenuTex.setLongClickable(true);
                mComponent.mMenuTex.updateTalkback();
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                return;
            case 1:
                // The hide snaps to its end, hides the menu and background and reports the
                // finished hide to the state machine.
                mComponent.mMenuTex.setTranslation(4, mEnd);
                mComponent.mMenuTex.setVisibility(false);
                mComponent.mBackground.setVisibility(false);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                ((SurfaceTextureRenderer) mComponent.mRenderer)
                        .dispatchEvent(new Trigger(Trigger.Event.HIDE_MODE_UI_FINISHED));
                return;
            default:
                // The hint branch cancels id 4 and pins the hint at its end point. Its fade under
                // id 5 is left running.
                mComponent.mAnimationTracker.cancelAnimation(4);
                mComponent.mTutorialTex.setTranslation(4, mEnd);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                return;
        }
    }

    @Override
    public void onAnimationCancel(Animation animator) {
        // Only a cancelled hide reports HIDE_MODE_UI_FINISHED, so the state machine gets that
        // event whether the hide ends or is cut short.
        if (mKind == 1) {
            ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
            ((SurfaceTextureRenderer) mComponent.mRenderer)
                    .dispatchEvent(new Trigger(Trigger.Event.HIDE_MODE_UI_FINISHED));
        }
    }

    @Override
    public void onAnimationUpdate(Vector3F position) {
        ((SurfaceTextureRenderer) mComponent.mRenderer).mRenderRequest = true;
    }
}

/**
 * Drag behavior for the scroll state. Start and apply are empty, and only the drag's end has an
 * effect.
 */
public static final class ModesDragBehavior extends DragBehavior {
    public final ModeMenuComponent mComponent;
    public final ModeMenuComponent mDragTarget;

    public ModesDragBehavior(ModeMenuComponent component) {
        mComponent = component;
        mDragTarget = component;
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragApplyValue(float offset) {
    }

    @Override
    public void onDragEnd(float velocity) {
        ((SurfaceTextureRenderer) mComponent.mRenderer).dispatchEvent(new Trigger(Trigger.Event.BACK_KEY));
    }

    public void drag(Bundle data) {
        // ORIGIN, DELTA_VALUE and ENABLE from the mode bundle are passed to the base drag with
        // this component as target.
        super.drag((PointF) data.getParcelable("ORIGIN"), data.getFloat("DELTA_VALUE"), data.getBoolean("ENABLE"), mDragTarget);
        SwitchCase switchCase = (SwitchCase) data.getSerializable("SWITCH_CASE");
        float offset = data.getFloat("DELTA_VALUE");
        ModeMenuTexture menuTex = mComponent.mMenuTex;
        boolean enable = data.getBoolean("ENABLE");
        PointF origin = (PointF) data.getParcelable("ORIGIN");
        PointF delta = new PointF(offset, offset);
        boolean isTouched = data.getBoolean("IS_TOUCHED");
    }
}

/**
 * Notifier listener: kind 0 refreshes the mode menu, any other kind repositions the leveler.
 */
public static final class UpdateListener implements Notifier.Listener {
    public final int mKind;
    /**
     * The listener's real type depends on the kind: a ModeMenuComponent for kind 0 and a
     * LevelerComponent otherwise, and the casts below rely on that.
     */
    public final StateChangeListener mListener;

    public UpdateListener(StateChangeListener listener, int kind) {
        mKind = kind;
        mListener = listener;
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object params) {
        switch (mKind) {
            case 0:
                {
                    ModeMenuComponent component = (ModeMenuComponent) mListener;
                    // The menu is rebuilt with the component's stored view size and orientation,
                    // then its accessibility text is refreshed.
                    component.mMenuTex.addSupportedTextures(component.mViewSize, component.mOrientation);
                    component.mMenuTex.updateTalkback();
                    return;
                }
            default:
                // Only APPLY_PREVIEW_DONE moves the leveler, and only when it should show and its
                // view exists.
                if (type == Notifier.TYPE.APPLY_PREVIEW_DONE) {
                    LevelerComponent component = (LevelerComponent) mListener;
                    if (component.mShouldShow && component.mLevelerView != null) {
                        // Both leveler lines are translated by minus the layout's non-widescreen y
                        // offset before the main line resource is refreshed.
                        float yOffset = ((LayoutManager) component.mEventHandler.getLayoutManager())
                                .getYOffsetIfNotWideScreen();
                        LevelerView levelerView = component.mLevelerView;
                        levelerView.mMainLine.setTranslationY(-yOffset);
                        levelerView.mLevelerLine.setTranslationY(-yOffset);
                        levelerView.updateMainLineResource();
                    }
                }
                return;
        }
    }
}
}

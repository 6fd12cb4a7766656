/*
 * Draws first-use help tooltips over the camera preview as a GL component, using one shared
 * tooltip box texture and an optional gradient backdrop. Camera state changes drive it. Leaving
 * app init loads each tooltip's dismissed flag, and entering idle picks the first tooltip in
 * mTooltips whose shouldShow passes. Entering capture, settings or mode-switch states hides the
 * tooltip again. setCurrentTooltip copies the chosen Tooltip's text and style into the texture,
 * sizes it and asks the tooltip where it goes; the animate methods then fade it in or out through
 * mAnimationTracker. Dismissing persists the tooltip's first-time setting and looks for the next
 * tooltip to show.
 */
package com.motorola.camera.ui.widgets.gl;


import android.content.res.Resources;
import android.util.ArraySet;
import android.view.MotionEvent;

import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.GradientTexture;
import com.motorola.camera.ui.widgets.gl.textures.RoundedRectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.XmlTexture;
import com.motorola.camera3.R;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import android.graphics.RectF;
import android.util.SizeF;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * This class is used as a component of GL rendering system, to draw feature tips on display.
 */
public final class HelpTooltips extends iGlComponent {

  /**
   * Array order is display priority, because checkTooltips stops at the first tooltip that passes
   * shouldShow. In spot color mode the introductory SpotColorTooltip therefore wins over the level
   * tip until it has been dismissed.
   */
  public final HelpTooltips.Tooltip [] mTooltips = {
    new HelpTooltips.CinemaViewfinderTooltip(),
    new HelpTooltips.SpotColorTooltip(this),
    new HelpTooltips.SpotColorAdjustLevelTooltip(this)
  };

  /**
   * Starts true, so nothing shows before the first idle entry. It is set on busy states and app
   * closing and cleared on entering idle. While it is true, dismissCurrentTooltip does not look
   * for a next tooltip, and onRotate and onSurfaceChanged do not re-lay out.
   */
  public boolean mHideTooltip = true;
  /**
   * Armed when the user enters spot color dragging. It is cleared on app closing or when the level
   * tip is marked dismissed, and it gates SpotColorAdjustLevelTooltip.shouldShow.
   */
  public boolean mShowSpotColorLevelTip;
  /**
   * Tooltip currently laid out into mTooltipTexture, or null when none is shown. checkTooltips
   * compares it by identity so that the same tooltip is not laid out and faded in twice.
   */
  public HelpTooltips.Tooltip mCurrentTooltip;
  /**
   * Created in loadTextures together with mGradientTexture; both stay hidden until a fade-in
   * starts.
   */
  public HelpTooltipTexture mTooltipTexture;
  public GradientTexture mGradientTexture;
  /**
   * Cached so onSurfaceChanged can tell when the renderer has switched to a different layout
   * manager object.
   */
  public ILayoutManager mLayoutManager;

  /**
   * Advanced once per frame from onPreDraw. The fade-in is added with 0 as its second argument and
   * the fade-out with 1.
   */
  public final AnimationTracker mAnimationTracker = new AnimationTracker();

  public final ArraySet mVisibilityListeners = new ArraySet<>();

  /**
   * Registered while a mode is loading and unregistered on app closing. Its first callback hides
   * the current tooltip at once (no fade), marks it dismissed and checks for a next tooltip.
   */
  public final ControlVisibilityListener mPanelTriggeredListener =
    ComponentVisibilityControl.createControlVisibilityByNotifier(
      () -> {
        dismissCurrentTooltip();
        return Unit.INSTANCE;
      },
      new Main.NoAction(),
      Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

  /**
   * Same wiring as the panel listener, but driven by the zoom slider notifier.
   */
  public final ControlVisibilityListener mZoomTriggeredListener =
    ComponentVisibilityControl.createControlVisibilityByNotifier(
      () -> {
        dismissCurrentTooltip();
        return Unit.INSTANCE;
      },
      new Main.NoAction(),
      Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);

  /**
   * Its second callback reacts to the mode component being shown.
   */
  public final ControlVisibilityListener mModeToggleListener =
    ComponentVisibilityControl.createControlVisibilityByNotifier(
      new Main.NoAction(),
      () -> {
        // Only the spot color level tip is faded out here, and only while it still passes
        // shouldShow; any other current tooltip stays on screen.
        if (mCurrentTooltip != null
            && mCurrentTooltip.shouldShow(mRenderer, mTextureManager)
            && mCurrentTooltip instanceof HelpTooltips.SpotColorAdjustLevelTooltip) {
          animateDismissCurrentTooltip();
        }
        return Unit.INSTANCE;
      },
      Notifier.TYPE.SHOW_MODE_COMPONENT);

  /** Listens for changes of the spot color level setting. */
  public final SettingChangeDispatcher SpotColorLevelChangeListener =
      new SettingChangeDispatcher(this, 23);

  /**
   * Constructor
   *
   * @param owner the renderer that renders this component.
   * @param textureManager the texture manager that manages all GL textures.
   */
  public HelpTooltips(iRenderer owner, TextureManager textureManager) {
    // The owner is cast to SurfaceTextureRenderer here and in many methods below, so any other
    // iRenderer implementation fails with ClassCastException.
    super(owner, textureManager);

    mLayoutManager = ((SurfaceTextureRenderer)owner).getLayoutManager();
  }

  // Bind states that it should listen for event changes on.
  @Override
  public final Collection getStatesToListenFor() {
    // Collects the state keys that stateChanged and the tooltips' shouldDismiss checks test for
    // entry, exit or re-entry.
    StateKeyCollectionBuilder states = new StateKeyCollectionBuilder();
    states.add(StateHelper.STATE_KEYS_APP_INIT);
    states.add(StateHelper.STATE_KEYS_IDLE);
    states.add(StateHelper.STATE_KEYS_APP_CLOSING);
    states.add(CameraModeSwitch.MODE_KEY);
    states.add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
    states.add(MultiShotStates.MULTI_SHOT_KEY);
    states.add(SettingsStates.SETTINGS_KEY);
    states.add(SingleShotStates.SINGLE_SHOT_KEY);
    states.add(SpotColorState.SPOT_COLOR_DRAGGING_KEY);
    states.add(VideoStates.VIDEO_CALL_CAPTURE_KEY);
    states.add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY);
    states.add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY);
    // The builder's key set is returned as a raw Set.
    return (Set) states.mKeys;
  }

  @Override
  public final String getTag() {
    return "HelpTooltips";
  }

  @Override
  public final synchronized void unloadTextures() {
    // Nothing to release if loadTextures has not run.
    if (!isTexInitialized()) {
      return;
    }

    mTooltipTexture.unloadTexture();
    mGradientTexture.unloadTexture();

    // Unregistered unconditionally, although loadTextures registers it only while the level tip's
    // first-time setting is still true.
    SettingsManager.unregisterChangeListener(
        SettingsManager.SELECTIVE_COLOR_THRESHOLD, SpotColorLevelChangeListener);
  }

  @Override
  public final boolean loadTextures() {
    synchronized (this) {
      // Fresh texture objects are created on each load, and loading happens under the same lock as
      // drawing and layout.
      mTooltipTexture = new HelpTooltipTexture(this, mRenderer);
      mGradientTexture = new GradientTexture(mRenderer);

      mTooltipTexture.loadTexture();
      // Both textures start hidden; only a fade-in's onAnimationStart makes them visible.
      mTooltipTexture.setVisibility(false);

      mGradientTexture.loadTexture();
      mGradientTexture.setVisibility(false);

      // Listens for spot color threshold changes only while the first-use level setting is true,
      // that is, while the level tip has not yet been dismissed.
      if ((boolean)
          SettingsManager.get(SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL).mValue) {
        SettingsManager.registerChangeListener(
            SettingsManager.SELECTIVE_COLOR_THRESHOLD, SpotColorLevelChangeListener);
      }
    }

    return true;
  }

  @Override
  public final synchronized void onSurfaceChanged(PreviewSize newSize, PreviewSize oldSize) {
    // Reacts only when the renderer now returns a different layout manager object (identity
    // compare); a plain resize under the same manager leaves the tooltip where it is.
    if (((SurfaceTextureRenderer)mRenderer).getLayoutManager() != mLayoutManager) {
      mLayoutManager = ((SurfaceTextureRenderer)mRenderer).getLayoutManager();

      // Once the new manager is cached, nothing more is done unless a tooltip is showing and still
      // wanted.
      if (!isTexInitialized() || mHideTooltip) {
        return;
      }

      if (mCurrentTooltip == null || !mCurrentTooltip.shouldShow(mRenderer, mTextureManager)) {
        return;
      }

      // Hidden before re-layout; the fade-in that follows makes both textures visible again from
      // alpha 0.
      mTooltipTexture.setVisibility(false);
      mGradientTexture.setVisibility(false);

      setCurrentTooltip(mCurrentTooltip);
      animateDisplayCurrentTooltip();
    }
  }

  @Override
  public final boolean onUiEvent(MotionEvent event) {
    // Touches reach the tooltip texture only after textures are loaded; its result is returned
    // unchanged.
    return isTexInitialized() && mTooltipTexture.onUiEvent(event);
  }

  @Override
  public final boolean onKeyEvent() {
    return false;
  }

  @Override
  public final synchronized boolean onPreDraw(float[] proj, float[] canvas, float[] model) {
    // Animations are stepped before drawing so alpha values are current for this frame.
    mAnimationTracker.animationUpdate(proj);
    // Reports whether the tooltip box is visible, so it is false while no tooltip is shown.
    return mTooltipTexture.isVisible();
  }

  @Override
  public final synchronized void onDraw(float[] proj, float[] canvas, float[] model) {
    // Display gradient texture first
    mGradientTexture.draw(proj, model);
    mTooltipTexture.draw(proj, model);
  }

  @Override
  public final synchronized void stateChanged(ChangeEvent changeEvent) {
    // The branches are exclusive; leaving app init reloads every tooltip's dismissed flag from its
    // persisted first-time setting.
    if (StateHelper.isExitingAppInit(changeEvent)) {
      for (HelpTooltips.Tooltip tooltip : mTooltips) {
        tooltip.initialize();
      }
    } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
      // Only the first idle entry after a hide triggers a check; re-entering idle while already
      // unhidden leaves the current tooltip untouched.
      if (mHideTooltip) {
        mHideTooltip = false;
        checkTooltips();
      }
    } else if (changeEvent.isEntering(CameraModeSwitch.MODE_KEY)
        || changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY)
        || changeEvent.isEntering(SettingsStates.SETTINGS_KEY)
        || changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY)
        || changeEvent.isEntering(VideoStates.VIDEO_CALL_CAPTURE_KEY)
        || changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
        || changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
      // Busy states hide the tooltip immediately without markDismissed. Its first-time setting
      // stays true, so the same tooltip can show again on the next idle entry.
      mHideTooltip = true;

      if (mCurrentTooltip != null) {
        mTooltipTexture.setVisibility(false);
        mGradientTexture.setVisibility(false);
        mCurrentTooltip = null;
      }

      // Dragging in spot color arms the level tip, which can then appear on the next idle entry.
      if (changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
        mShowSpotColorLevelTip = true;
      }
    } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
      // Notifier listeners are attached while a mode loads, so panel, zoom and mode-component
      // events can dismiss tooltips afterwards.
      ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
      ComponentVisibilityControl.registerControlPanelListener(true, mZoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
      ComponentVisibilityControl.registerControlPanelListener(true, mModeToggleListener, Notifier.TYPE.SHOW_MODE_COMPONENT);
    } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
      // Detached on closing, and the state is reset so that no tooltip survives into the next
      // session.
      ComponentVisibilityControl.registerControlPanelListener(false, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
      ComponentVisibilityControl.registerControlPanelListener(false, mZoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
      ComponentVisibilityControl.registerControlPanelListener(false, mModeToggleListener, Notifier.TYPE.SHOW_MODE_COMPONENT);

      mHideTooltip = true;
      // Clearing the arm means the level tip needs another spot color drag before it can show
      // again.
      mShowSpotColorLevelTip = false;

      if (mCurrentTooltip != null) {
        mTooltipTexture.setVisibility(false);
        mGradientTexture.setVisibility(false);
        mCurrentTooltip = null;
      }
    }

    // Runs after every branch, and tooltip-specific rules decide the dismissal. A dismissal here
    // is permanent because markDismissed persists the first-time setting.
    if (mCurrentTooltip != null) {
      if (mCurrentTooltip.shouldDismiss(changeEvent)) {
        dismissCurrentTooltip();
      }
    }
  }

  @Override
  public final void onRotate(int orientation) {
    // Stored even when nothing is shown, so the next setCurrentTooltip lays out for the current
    // orientation.
    mOrientation = orientation;

    // Same guards as onSurfaceChanged: textures loaded, not hidden, and a current tooltip that is
    // still wanted.
    if (!isTexInitialized() || mHideTooltip) {
      return;
    }

    if (mCurrentTooltip == null || !mCurrentTooltip.shouldShow(mRenderer, mTextureManager)) {
      return;
    }

    // Return if current tooltip doesn't request to rotate.
    if (!mCurrentTooltip.mCanRotate) {
      return;
    }

    // The layout is redone because each tooltip's updateDisplay picks its arrow side and position
    // per orientation; the tooltip then fades in again from alpha 0.
    setCurrentTooltip(mCurrentTooltip);
    animateDisplayCurrentTooltip();
  }

  /**
   * Copies one tooltip's text and style into the shared texture and sizes the box, either from the
   * text or from the tooltip's fixed size. It then asks the tooltip for its position and lays out
   * the arrow, title, text, action and close icon relative to the box centre. The box itself is
   * not made visible here; every caller in this class follows with animateDisplayCurrentTooltip.
   */
  public final void setCurrentTooltip(HelpTooltips.Tooltip tooltip) {
    if (!isTexInitialized() || tooltip == null) {
      return;
    }

    // Surface density converts the tooltip's fixed size to pixels; the texture's own mDensity is
    // used for padding, radius and offsets.
    SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
    float density = renderer.getSurfaceDensity();

    if (tooltip.mCanRotate) {
      // The display orientation is applied only to rotatable tooltips.
      mTooltipTexture.setDisplayOrientation(mOrientation);
    }

    // A missing theme colour keeps the texture's existing colours. Using the same value for all
    // four corners gives a solid background.
    Integer backgroundColor = renderer.getColors().tooltipBackground;
    if (backgroundColor != null) {
      int color = backgroundColor;
      mTooltipTexture.mBackgroundTexture.setColors(new int[] {color, color, color, color});
      mTooltipTexture.mArrowTexture.setColor(backgroundColor);
    }

    // Example: a radius of 28 with density 3 gives 28 × 3 × 2 = 168 px, which is then divided by
    // the background's scaled width. The radius is set again after the box is scaled, further down
    // in this method.
    if (tooltip.mRadius != null) {
      float radius = mTooltipTexture.mRadius = tooltip.mRadius;
      float radiusPx = mTooltipTexture.mDensity * 2.0f * radius;
      RoundedRectangleTexture background = mTooltipTexture.mBackgroundTexture;
      background.setRadius(radiusPx / background.getScaledWidth());
    }

    mTooltipTexture.mShowClose = tooltip.mShowCloseIcon;
    mTooltipTexture.mUseDynamicViewSize = tooltip.mUseDynamicViewSize;

    // The fixed size is multiplied by surface density, so CinemaViewfinderTooltip's 240×80 becomes
    // 720×240 px at density 3. mSize is read only on this path, which is why the dynamic spot
    // color tooltips can pass null.
    if (!tooltip.mUseDynamicViewSize) {
      int viewWidth = (int)(tooltip.mSize.getWidth() * density);
      int viewHeight = (int)(tooltip.mSize.getHeight() * density);
      mTooltipTexture.mViewSize = new PreviewSize(viewWidth, viewHeight);
    }

    // Padding is overridden only when both values are set; otherwise the texture keeps the padding
    // it already had, as happens for the cinema tooltip.
    if (tooltip.mTextPaddingX != null && tooltip.mTextPaddingY != null) {
      mTooltipTexture.mTextPaddingX = tooltip.mTextPaddingX;
      mTooltipTexture.mTextPaddingY = tooltip.mTextPaddingY;
    }

    // Resolve title, text and action strings; a resource id of 0 means none.
    Resources resources = CameraApp.sInstance.getResources();
    // A resource id of 0 or less means no title or action; the text resource is read
    // unconditionally, so it must be a valid id.
    String title = tooltip.mTitleResource > 0 ? resources.getString(tooltip.mTitleResource) : null;
    String text = resources.getString(tooltip.mTextResource);
    String action = tooltip.mActionResource > 0 ? resources.getString(tooltip.mActionResource) : null;

    TextTexture textTexture = mTooltipTexture.mTextTexture;
    textTexture.setText(text);
    TextTexture actionTexture = mTooltipTexture.mActionTexture;
    if (action != null) {
      // Action labels are shown upper-cased in the default locale.
      actionTexture.setText(action.toUpperCase(Locale.getDefault()));
      actionTexture.setVisibility(true);
    } else {
      actionTexture.setVisibility(false);
    }
    TextTexture titleTexture = mTooltipTexture.mTitleTexture;
    if (title == null) {
      // A hidden title still gets a one-space text; every height calculation below adds its height
      // only while it is visible.
      titleTexture.setText(" ");
      titleTexture.setVisibility(false);
    } else {
      titleTexture.setText(title);
      titleTexture.setVisibility(true);
    }
    // Wrapping is reset on every call, so a wrap width set for a previous tooltip does not affect
    // this measurement.
    textTexture.setWordWrapWidth(-1);

    if (mTooltipTexture.mUseDynamicViewSize) {
      // Size the tooltip to its text, wrapping it when it gets too wide.
      float textureDensity = mTooltipTexture.mDensity;
      // Worked example at density 3 with padding X of 12: 220 dp caps the width at 660 px and text
      // wraps at 588 px.
      float maxWidth = 220.0f * textureDensity;
      float wrapWidth = 196.0f * textureDensity;
      // With a 600 px line and the close icon, width = 12 × 3 × 2 + 600 + 36 = 708. That exceeds
      // 660, so the text wraps at 588 − 36 = 552 px and the view width becomes 660.
      float width = mTooltipTexture.mTextPaddingX * textureDensity * 2.0f + textTexture.getLayoutSize().x;
      if (mTooltipTexture.mShowClose) {
        float closeSize = mTooltipTexture.mDensity * 12.0f;
        width += closeSize;
        wrapWidth -= closeSize;
      }
      // The width is checked before wrapping; text that already fits stays on one line.
      if (width > maxWidth) {
        textTexture.setWordWrapWidth((int) wrapWidth);
      }
      float textHeight = textTexture.getLayoutSize().y;
      // The text height is measured after any wrapping, so added lines count. For example, padding
      // Y of 8 at density 3 with 120 px of text gives 48 + 120 = 168.
      int height = (int) (mTooltipTexture.mTextPaddingY * mTooltipTexture.mDensity * 2.0f + textHeight);
      if (titleTexture.isVisible()) {
        height += titleTexture.getLayoutSize(titleTexture.mValue).y;
      }
      int totalHeight = actionTexture.isVisible()
          ? height + actionTexture.getLayoutSize(actionTexture.mValue).y
          : height;
      // The width is clamped to the cap even though the wrapped text is narrower than the
      // unwrapped measurement.
      int viewWidth = (int) Math.min(maxWidth, width);
      mTooltipTexture.mViewSize = new PreviewSize(viewWidth, totalHeight);
    } else {
      // Fixed size: wrap the text to the view and grow the view if the content doesn't fit.
      int viewWidth = mTooltipTexture.mViewSize.width;
      float paddingX = mTooltipTexture.mTextPaddingX * 2.0f;
      float textureDensity = mTooltipTexture.mDensity;
      // The wrap width is the fixed view width minus both side paddings, less 12 dp more when the
      // close icon takes room on the right.
      float textWidth = viewWidth - (int) (paddingX * textureDensity);
      textTexture.setWordWrapWidth((int) (mTooltipTexture.mShowClose ? textWidth - textureDensity * 12.0f : textWidth));
      int viewHeight = mTooltipTexture.mViewSize.height;
      // The content height is 24 dp plus title and text; an action adds its own height plus
      // another 12 dp.
      int contentHeight = (int) (mTooltipTexture.mDensity * 24.0f
          + (titleTexture.isVisible() ? titleTexture.getLayoutSize(titleTexture.mValue).y : 0)
          + textTexture.getLayoutSize(textTexture.mValue).y);
      if (actionTexture.isVisible()) {
        float withAction = contentHeight + actionTexture.getLayoutSize(actionTexture.mValue).y;
        contentHeight = (int) (mTooltipTexture.mDensity * 12.0f + withAction);
      }
      // If the content overflows, the box grows by the excess. For example, content of 300 px in a
      // 240 px view adds 60 px.
      if (contentHeight > viewHeight) {
        int extraHeight = contentHeight - viewHeight;
        PreviewSize viewSize = mTooltipTexture.mViewSize;
        mTooltipTexture.mViewSize = new PreviewSize(viewSize.width, viewSize.height + extraHeight);
        int arrowDirection = mTooltipTexture.mArrowDirection;
        Vector3F translation;
        // The box grows equally about its centre, so shifting the translation by half the growth
        // keeps the arrow-side edge in place. A top arrow (2) moves the box down and a bottom
        // arrow (4) moves it up.
        if (arrowDirection == 2) {
          translation = mTooltipTexture.getTranslation(4);
          translation.subtract(0.0f, extraHeight / 2.0f);
          mTooltipTexture.setTranslation(4, translation);
        } else if (arrowDirection == 4) {
          translation = mTooltipTexture.getTranslation(4);
          translation.add(0.0f, extraHeight / 2.0f, 0.0f);
          mTooltipTexture.setTranslation(4, translation);
        }
      }
      // The box is also widened until it is at least 60 dp plus the action label's width. At
      // density 3 with a 150 px label the minimum is 330 px, so a 720 px box is unchanged.
      int currentWidth = mTooltipTexture.mViewSize.width;
      int minWidth = (int) (mTooltipTexture.mDensity * 60.0f
          + actionTexture.getLayoutSize(actionTexture.mValue).x);
      if (minWidth > currentWidth) {
        PreviewSize viewSize = mTooltipTexture.mViewSize;
        int newWidth = viewSize.width + (minWidth - currentWidth);
        mTooltipTexture.mViewSize = new PreviewSize(newWidth, viewSize.height);
      }
    }

    // The final box size is stored on the tooltip before updateDisplay runs, because each
    // updateDisplay offsets its position by half of this size.
    int textureWidth = (int) mTooltipTexture.getLayoutSize().x;
    int textureHeight = (int) mTooltipTexture.getLayoutSize().y;
    tooltip.mTextureSize = new PreviewSize(textureWidth, textureHeight);

    // The tooltip chooses its arrow side and mTexturePosition for the current orientation.
    tooltip.updateDisplay(mOrientation, renderer);

    mTooltipTexture.mArrowDirection = tooltip.mArrowDirection;
    // Position 0 puts the arrow at the middle of its side.
    mTooltipTexture.mArrowPosition = 0.0f;

    // Lay out background and arrow.
    PreviewSize viewSize = mTooltipTexture.mViewSize;
    // All following offsets are measured from the box centre, with y pointing up.
    float halfWidth = viewSize.width / 2.0f;
    float halfHeight = viewSize.height / 2.0f;
    // The arrow is drawn twice as wide as it is deep (pre-scale 2·halfArrow by halfArrow),
    // pointing away from the box.
    float halfArrow = mTooltipTexture.mArrowThickness * mTooltipTexture.mDensity / 2.0f;
    RoundedRectangleTexture backgroundTexture = mTooltipTexture.mBackgroundTexture;
    backgroundTexture.setPostScale(halfWidth, halfHeight, 1.0f);
    backgroundTexture.setRadius(mTooltipTexture.mDensity * 2.0f * mTooltipTexture.mRadius
        / backgroundTexture.getScaledWidth());
    // An arrow direction outside 2–5 keeps the previous drawable but hides the arrow.
    int arrowDirection = mTooltipTexture.mArrowDirection;
    XmlTexture arrowTexture = mTooltipTexture.mArrowTexture;
    if (arrowDirection == 4) {
      arrowTexture.setResource(R.drawable.tooltip_triangle_bottom);
    } else if (arrowDirection == 2) {
      arrowTexture.setResource(R.drawable.tooltip_triangle_top);
    } else if (arrowDirection == 3) {
      arrowTexture.setResource(R.drawable.tooltip_triangle_left);
    } else if (arrowDirection == 5) {
      arrowTexture.setResource(R.drawable.tooltip_triangle_right);
    }
    // An arrow direction outside 2–5 hides the arrow.
    arrowTexture.setVisibility(arrowVisible(arrowDirection));
    arrowTexture.setPreScale(2.0f * halfArrow, halfArrow);
    // arrowX and arrowY act as sign multipliers. For a bottom arrow (4) on a 660×168 box with
    // halfArrow 12, x = 0 and y = −(84 + 12) = −96, so the arrow sits just below the box.
    float arrowOffsetX = (halfWidth + halfArrow) * arrowX(arrowDirection);
    float arrowX = Math.abs(arrowY(arrowDirection))
        * mTooltipTexture.mArrowPosition + arrowOffsetX;
    float arrowOffsetY = (halfHeight + halfArrow) * arrowY(arrowDirection);
    arrowTexture.setPostTranslation(arrowX,
        Math.abs(arrowX(arrowDirection))
            * mTooltipTexture.mArrowPosition + arrowOffsetY, 0.0f);

    // Lay out title, text, action and close icon.
    float paddingXPx = mTooltipTexture.mTextPaddingX * mTooltipTexture.mDensity;
    // Title and text are left-aligned: each centre sits half its width right of the left padding
    // edge, and the title's top edge is at the top padding.
    float paddingYPx = mTooltipTexture.mTextPaddingY * mTooltipTexture.mDensity;
    float left = -halfWidth + paddingXPx;
    float titleX = titleTexture.getLayoutSize().x / 2.0f + left;
    float top = halfHeight - paddingYPx;
    // Right-to-left layouts mirror x about the centre, which moves left-aligned items to the right
    // edge.
    titleTexture.setPostTranslation(mTooltipTexture.mIsRtl ? -titleX : titleX,
        top - titleTexture.getLayoutSize().y / 2.0f, 0.0f);
    float textX = textTexture.getLayoutSize().x / 2.0f + left;
    // The text starts below the title only when the title is visible; otherwise it takes the
    // title's place at the top.
    textTexture.setPostTranslation(mTooltipTexture.mIsRtl ? -textX : textX,
        top - textTexture.getLayoutSize().y / 2.0f
            - (titleTexture.isVisible() ? titleTexture.getLayoutSize().y : 0.0f), 0.0f);
    if (actionTexture.isVisible()) {
      // The action label is anchored at the bottom-right padding corner, or bottom-left when
      // right-to-left.
      float actionX = halfWidth - paddingXPx - actionTexture.getLayoutSize().x / 2.0f;
      float bottom = -halfHeight + paddingYPx;
      actionTexture.setPostTranslation(mTooltipTexture.mIsRtl ? -actionX : actionX,
          actionTexture.getLayoutSize().y / 2.0f + bottom, 0.0f);
    }
    if (mTooltipTexture.mShowClose) {
      Texture closeTexture = mTooltipTexture.mCloseTexture;
      // The close icon is scaled to 12 dp wide and centred 12 dp in from the right edge (6 dp
      // margin plus half the icon).
      float closeScale = mTooltipTexture.mDensity * 12.0f / closeTexture.mScaledSize.x;
      closeTexture.setPostScale(closeScale, closeScale, 1.0f);
      float textureDensity = mTooltipTexture.mDensity;
      // Its vertical centre sits (10 × fontScale + padding Y) dp below the top. At font scale 1,
      // padding 8 and density 3, that is 54 px below the top edge.
      float closeX = halfWidth - 6.0f * textureDensity - 12.0f * textureDensity / 2.0f;
      closeTexture.setPostTranslation(mTooltipTexture.mIsRtl ? -closeX : closeX,
          halfHeight - (((SurfaceTextureRenderer) mTooltipTexture.mRenderer).mSurfaceView.mFontScale * 10.0f
              + mTooltipTexture.mTextPaddingY) * textureDensity, 0.0f);
    }

    // The box is moved to the position that the tooltip computed in updateDisplay.
    mTooltipTexture.setTranslation(4, tooltip.mTexturePosition);

    mGradientTexture.setScale(4, null);
    mGradientTexture.setTranslation(4, null);
    mGradientTexture.setRotation(2, null);

    // The tooltip becomes current only after layout finishes; the early returns above leave the
    // previous current tooltip unchanged.
    mCurrentTooltip = tooltip;
  }

  /** Start the fade-in animation for current tooltip. */
  public final void animateDisplayCurrentTooltip() {
    if (!isTexInitialized()) {
      return;
    }

    // Reads mCurrentTooltip when the animation starts, so setCurrentTooltip must already have
    // succeeded for this to work.
    GeneralAnimation.GeneralAnimationCallback callback =
        new GeneralAnimation.GeneralAnimationCallback() {
          @Override
          public void onAnimationStart() {
            mTooltipTexture.setAlpha(0.0f);
            mTooltipTexture.setVisibility(true);

            mGradientTexture.setAlpha(0.0f);
            // The gradient shows only for tooltips created with a gradient; the alpha of both
            // textures still follows the animation.
            mGradientTexture.setVisibility(mCurrentTooltip.mHasGradient);
          }

          @Override
          public void applyValue(Animation anim, float value) {
            mTooltipTexture.setAlpha(value);
            mGradientTexture.setAlpha(value);
          }

          @Override
          public void onAnimationEnd(Animation anim) {}
        };

    // Fades from alpha 0 to 1 over 300 ms.
    GeneralAnimation anim =
        new GeneralAnimation(callback, 300L, 0.0f, 1.0f, 2, 0);

    // The animation is started against the tooltip texture and handed to the tracker, which steps
    // it each frame in onPreDraw.
    anim.startAnimation(mOrientation, mTooltipTexture);
    mAnimationTracker.addAnimation(anim, 0);

    // Registered visibility listeners cannot be notified.
    Iterator iterator = mVisibilityListeners.iterator();
    if (iterator.hasNext()) {
      iterator.next();
      throw null;
    }
  }

  /** Start the fade-out animation for current tooltip. */
  public final void animateDismissCurrentTooltip() {
    // Unlike the fade-in, this method has no texture-loaded check.
    GeneralAnimation.GeneralAnimationCallback callback =
        new GeneralAnimation.GeneralAnimationCallback() {
          @Override
          public void onAnimationStart() {}

          @Override
          public void applyValue(Animation anim, float value) {
            mTooltipTexture.setAlpha(value);
            mGradientTexture.setAlpha(value);
          }

          @Override
          public void onAnimationEnd(Animation anim) {
            // At the end of the fade the tooltip is dismissed for good, which hides the textures
            // and may show the next tooltip.
            dismissCurrentTooltip();
          }
        };

    // Fades from alpha 1 to 0 over 200 ms.
    GeneralAnimation anim =
        new GeneralAnimation(callback, 200L, 1.0f, 0.0f, 2, 0);

    anim.startAnimation(mOrientation, mTooltipTexture);
    mAnimationTracker.addAnimation(anim, 1);

    // Registered visibility listeners cannot be notified.
    Iterator iterator = mVisibilityListeners.iterator();
    if (iterator.hasNext()) {
      iterator.next();
      throw null;
    }
  }

  /** Check tooltips set and display the very first one satisfy its condition. */
  public final void checkTooltips() {
    // No tooltip is shown at all while accessibility is enabled.
    if (CameraApp.sInstance.isAccessibilityEnabled()) {
      // Return if accessibility option is on.
      return;
    }

    // Scans in priority order; the first tooltip that passes ends the scan even if it is already
    // current, so a lower-priority tooltip never replaces it.
    for (HelpTooltips.Tooltip tooltip : mTooltips) {
      if (!tooltip.shouldShow(mRenderer, mTextureManager)) {
        continue;
      }

      // Make sure we don't set the same tooltip again.
      if (mCurrentTooltip != tooltip) {
        // A tooltip that is already showing is not laid out or faded in again.
        setCurrentTooltip(tooltip);
        animateDisplayCurrentTooltip();
      }

      // Only display first satisfied tooltip.
      break;
    }
  }

  /** Dismiss current displayed tooltip and then check other tooltips will display. */
  public final void dismissCurrentTooltip() {
    // Before textures load there is nothing to hide and no tooltip can be current.
    if (!isTexInitialized()) {
      return;
    }

    // Hides at once, without a fade; animateDismissCurrentTooltip adds the fade and then calls
    // this method.
    mTooltipTexture.setVisibility(false);
    mGradientTexture.setVisibility(false);

    if (mCurrentTooltip != null) {
      // Persists the tooltip's first-time setting as false so it is not shown again; the spot
      // color level tip also clears its arm.
      mCurrentTooltip.markDismissed();
      mCurrentTooltip = null;
    }

    // The next tooltip is chosen only outside busy states. For example, once the spot color intro
    // is dismissed in idle, an armed level tip can take its place.
    if (!mHideTooltip) {
      checkTooltips();
    }
  }

/** Tooltip shown in cinemagraph mode until it has been dismissed once. */
public static final class CinemaViewfinderTooltip extends HelpTooltips.Tooltip {
    /**
     * Fixed size in dp, converted with surface density in setCurrentTooltip.
     */
    private static final float HEIGHT = 80.0f;
    private static final float WIDTH = 240.0f;
    public static final SizeF SIZE = new SizeF(WIDTH, HEIGHT);

    public CinemaViewfinderTooltip() {
        // Has a "got it" action and a fixed view size, with no gradient and no close icon.
        super(R.string.tooltip_cinema_mode, R.string.dialog_got_it, SIZE, false, false, false);
        this.mRadius = Float.valueOf(28.0f);
    }

    @Override
    public final boolean shouldShow(iRenderer renderer, iTextureManager textureManager) {
        // Shows only in cinemagraph mode on a non-CLI display, while both the dismissed flag and
        // the persisted first-time setting allow it.
        if (!this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay() && SettingsHelper.isCinemagraphMode()) {
            return (Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH).mValue;
        }
        return false;
    }

    @Override
    public final void initialize() {
        // Dismissed exactly when the first-time setting is already false.
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH).mValue;
    }

    @Override
    public final void markDismissed() {
        // Writes the first-time setting to false so it stays dismissed across launches.
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH, false);
        this.mDismissed = true;
    }

    @Override
    public final boolean shouldDismiss(ChangeEvent changeEvent) {
        // A cancelled cinemagraph, seen as idle being re-entered with the CANCELLED bundle flag
        // set, dismisses the tooltip, and so does the start of capture.
        if (changeEvent.isReentering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)) {
            if (((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.CINEMAGRAPH).getBoolean("CANCELLED")) {
                return true;
            }
        }
        if (changeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)) {
            return true;
        }
        return false;
    }

    @Override
    public final void updateDisplay(int orientationDegree, iRenderer renderer) {
        // The position is reset first, so an orientation outside the four handled values leaves it
        // at the centre with the previous arrow direction.
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        SurfaceTextureRenderer render = (SurfaceTextureRenderer) renderer;
        LayoutManager manager = (LayoutManager) render.getLayoutManager();
        // A dp height derived from half the layout height minus the capture bar guide line, plus
        // 36 dp. For example, 800 dp height and a 300 dp guide line give 400 − 300 + 36 = 136 dp,
        // which is 408 px at density 3.
        float height = ((manager.mHeightDp / 2.0f) - manager.getCaptureBarGuideLine()) + 36.0f;
        float heightValuePx = height * manager.mSurfaceDensity;
        float captureBarTopValuePx = manager.mSurfaceDensity * 36.0f;
        float switchBarBottomValuePx = manager.mSurfaceDensity * 36.0f;
        // With y pointing up, top is above bottom, so top − bottom is positive and centerY equals
        // the derived height.
        RectF viewfinder = new RectF(-switchBarBottomValuePx, heightValuePx + captureBarTopValuePx, switchBarBottomValuePx, heightValuePx - captureBarTopValuePx);
        // This gives the derived height + 36 dp − 8 dp; in the example above, 408 + 108 − 24 = 492
        // px at density 3.
        float tooltipTipCenter = (viewfinder.top - viewfinder.bottom) / 2.0f + viewfinder.centerY() - render.getSurfaceDensity() * 8.0f;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        // The arrow points at the anchor from the matching side. Sideways orientations offset by
        // half the texture width, because the box is rotated.
        switch (orientationDegree) {
            case 0:
                this.mArrowDirection = 4;
                offsetY = ((float) this.mTextureSize.height) / 2.0f + tooltipTipCenter;
                break;
            case 90:
                this.mArrowDirection = 3;
                offsetY = ((float) this.mTextureSize.width) / 2.0f + tooltipTipCenter;
                break;
            case 180:
                this.mArrowDirection = 2;
                offsetY = ((float) this.mTextureSize.height) / 2.0f + tooltipTipCenter;
                break;
            case 270:
                this.mArrowDirection = 5;
                offsetY = ((float) this.mTextureSize.width) / 2.0f + tooltipTipCenter;
                break;
        }
        // x stays 0 for every orientation; only the vertical offset changes.
        this.mTexturePosition.set(offsetX, offsetY, 0.0f);
    }
}

/** This tooltip indicates the position where adjust spot color level. */
public static final class SpotColorAdjustLevelTooltip extends HelpTooltips.Tooltip {
    public final HelpTooltips mOwner;

    public SpotColorAdjustLevelTooltip(final HelpTooltips owner) {
        // Text-only tooltip with no action and dynamic sizing (hence the null size), with a
        // gradient and a close icon.
        super(R.string.tooltip_first_adjust_spot_color_level, 0, null, true, true, true);
        this.mOwner = owner;
        this.mRadius = Float.valueOf(28.0f);
        this.mTextPaddingX = Float.valueOf(12.0f);
        this.mTextPaddingY = Float.valueOf(8.0f);
    }

    @Override
    public final boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager) {
        // Requires the owner's armed flag on top of the dismissed, display and mode checks, so it
        // appears only after a spot color drag.
        return !this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay()
                && this.mOwner.mShowSpotColorLevelTip && SettingsHelper.isSpotColorMode();
    }

    @Override
    public final void initialize() {
        // Dismissed exactly when the first-use level setting is already false.
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL).mValue;
    }

    @Override
    public final void markDismissed() {
        SettingsManager.set(SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL, false);
        this.mDismissed = true;
        // Also disarms the owner, so the tip cannot reappear in this session.
        this.mOwner.mShowSpotColorLevelTip = false;
    }

    @Override
    public final boolean shouldDismiss(final ChangeEvent changeEvent) {
        // Any exit from idle dismisses it permanently.
        return changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE);
    }

    @Override
    public final void updateDisplay(final int orientation, final iRenderer renderer) {
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        final SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) renderer;
        final float surfaceDensity = surfaceTextureRenderer.getSurfaceDensity();
        final float x = 0.0f;
        // Worked example: view height 2400, a toggle bar guide line of 200 and density 3 give 1200
        // − (200 − 68) × 3 = 804.
        final float toggleBarTop = this.mOwner.mViewSize.height / 2.0f
                - (surfaceTextureRenderer.getLayoutManager().getToggleBarGuideLine() - 68.0f) * surfaceDensity;
        float halfTextureSize;
        // Sideways orientations use half the texture width, because the box is rotated.
        if (orientation % 180 == 90) {
            halfTextureSize = this.mTextureSize.width / 2.0f;
        } else {
            halfTextureSize = this.mTextureSize.height / 2.0f;
        }
        // Continuing the example with a 150 px tall texture: y = 16 × 3 + 75 + 804 = 927.
        final float y = surfaceDensity * 16.0f + (halfTextureSize + toggleBarTop);
        // Only the arrow side changes with orientation; other angles keep the previous direction.
        switch (orientation) {
            case 90: {
                this.mArrowDirection = 3;
                break;
            }
            case 180: {
                this.mArrowDirection = 2;
                break;
            }
            case 270: {
                this.mArrowDirection = 5;
                break;
            }
            case 0: {
                this.mArrowDirection = 4;
                break;
            }
        }
        this.mTexturePosition.set(x, y, 0.0f);
    }
}

/** Tooltip shown in spot color mode until it has been dismissed once. */
public static final class SpotColorTooltip extends HelpTooltips.Tooltip {
    public final HelpTooltips mOwner;

    public SpotColorTooltip(final HelpTooltips owner) {
        // Same style as the level tip: text only, dynamic size, gradient and close icon.
        super(R.string.tooltip_first_use_spot_color, 0, null, true, true, true);
        this.mRadius = Float.valueOf(28.0f);
        this.mTextPaddingX = Float.valueOf(12.0f);
        this.mTextPaddingY = Float.valueOf(8.0f);
        this.mOwner = owner;
    }

    @Override
    public final boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager) {
        // Unlike the level tip, this one needs no arm, so it shows first in spot color mode.
        return !this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay()
                && SettingsHelper.isSpotColorMode();
    }

    @Override
    public final void initialize() {
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_SELECT_COLOR).mValue;
    }

    @Override
    public final void markDismissed() {
        // Persists the first-use setting as false, which keeps the tip dismissed across launches.
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_SELECT_COLOR, false);
        this.mDismissed = true;
    }

    @Override
    public final boolean shouldDismiss(final ChangeEvent changeEvent) {
        // Any exit from idle dismisses it permanently.
        return changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE);
    }

    @Override
    public final void updateDisplay(final int orientation, final iRenderer renderer) {
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        final SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) renderer;
        final float surfaceDensity = surfaceTextureRenderer.getSurfaceDensity();
        // Distance from the anchor to the box centre: 16 dp + half the texture height + 24 dp. At
        // density 3 with a 150 px texture this is 48 + 75 + 72 = 195.
        final float distance = 16.0f * surfaceDensity
                + (this.mTextureSize.height / 2.0f + 48.0f * surfaceDensity / 2.0f);
        // The anchor is derived from the toggle bar guide line; split mode replaces it with the
        // preview rectangle's centre.
        float y = this.mOwner.mViewSize.height / 2.0f
                - surfaceTextureRenderer.getLayoutManager().getToggleBarGuideLine() * surfaceDensity / 2.0f;
        // Split mode replaces the guide-line anchor with the preview rectangle's centre.
        if (LayoutManagerUtil.isSplitMode(surfaceTextureRenderer.getLayoutManager())) {
            y = this.mOwner.mViewSize.height / 2.0f - CameraApp.sInstance.mPreviewRect.centerY();
        }
        float x;
        // The box is moved away from the anchor along the axis that matches the orientation: up
        // for 0, down for 180, left for 90 and right for 270.
        switch (orientation) {
            case 0: {
                y += distance;
                x = 0.0f;
                break;
            }
            case 90: {
                x = -distance;
                break;
            }
            case 180: {
                y -= distance;
                x = 0.0f;
                break;
            }
            case 270: {
                x = distance;
                break;
            }
            default: {
                x = 0.0f;
                break;
            }
        }
        // The arrow side is set to bottom for every orientation.
        this.mArrowDirection = 4;
        this.mTexturePosition.set(x, y, 0.0f);
    }
}

/**
 * A common general abstract for tooltip class. This class offers a few attributes for UI to read
 * basic info and check if display or dismiss.
 */
public static abstract class Tooltip {
    /**
     * Base class for the tooltips in mTooltips. setCurrentTooltip reads its style fields and fills
     * mTextureSize, then calls updateDisplay, which writes mArrowDirection and mTexturePosition.
     */
    public final boolean mCanRotate;
    // Side of the arrow: 2 = top, 3 = left, 4 = bottom, 5 = right.
    public int mArrowDirection;
    /**
     * Set by initialize from the persisted setting and by markDismissed; every shouldShow checks
     * it first.
     */
    public boolean mDismissed;
    public final boolean mHasGradient;
    /**
     * Multiplied by density and 2 in setCurrentTooltip; each shown subclass replaces the 0.05
     * default with 28.
     */
    public Float mRadius;
    public final int mActionResource;
    public final int mTextResource;
    /**
     * Box size in pixels, written by setCurrentTooltip just before updateDisplay reads it.
     */
    public PreviewSize mTextureSize;
    /**
     * Final vector that updateDisplay mutates in place; setCurrentTooltip hands it to the texture
     * as its translation.
     */
    public final Vector3F mTexturePosition;
    /**
     * When null, the texture keeps its current padding; both X and Y must be set for either to
     * apply.
     */
    public Float mTextPaddingX;
    public Float mTextPaddingY;
    public final int mTitleResource;
    /**
     * Size in dp, read only when mUseDynamicViewSize is false, so dynamic tooltips may pass null.
     */
    public final SizeF mSize;
    public final boolean mShowCloseIcon;
    public final boolean mUseDynamicViewSize;

    /**
     * The title resource, rotation flag, arrow default and radius default are set here; subclasses
     * change radius and padding after calling super.
     */
    public Tooltip(final int textResource, final int actionResource, final SizeF size, final boolean hasGradient, final boolean showCloseIcon, final boolean useDynamicViewSize) {
        this.mTexturePosition = new Vector3F(0.0f, 0.0f, 0.0f);
        this.mRadius = 0.05f;
        this.mTextureSize = new PreviewSize();
        this.mTextPaddingX = null;
        this.mTextPaddingY = null;
        this.mTitleResource = 0;
        this.mTextResource = textResource;
        this.mActionResource = actionResource;
        this.mSize = size;
        this.mArrowDirection = 4;
        this.mHasGradient = hasGradient;
        this.mCanRotate = true;
        this.mShowCloseIcon = showCloseIcon;
        this.mUseDynamicViewSize = useDynamicViewSize;
    }

    /** Implement this function to prepare initial dismiss flag. */
    public abstract void initialize();

    /** Implement this function to set dismiss flag. */
    public abstract void markDismissed();

    /** Implement this function to check if a tooltip could dismiss according to state changes. */
    public abstract boolean shouldDismiss(final ChangeEvent changeEvent);

    /** Implement this function to decide if a tooltip should display or not. */
    public abstract boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager);

    /** Implement this function to update tooltip display offsets. */
    public abstract void updateDisplay(final int orientation, final iRenderer renderer);
}

  // Arrow directions of a tooltip: 2 top, 3 left, 4 bottom, 5 right (the arrow sits on that side
  // of the box); any other value has no arrow.
  private static boolean arrowVisible(int arrowDirection) {
    return arrowDirection >= 2 && arrowDirection <= 5;
  }

  /** -1 for a left arrow, 1 for a right arrow, 0 otherwise. */
  private static float arrowX(int arrowDirection) {
    // For a left arrow (3) this gives −1, so setCurrentTooltip places the arrow halfWidth +
    // halfArrow left of the box centre.
    return arrowDirection == 3 ? -1.0f : (arrowDirection == 5 ? 1.0f : 0.0f);
  }

  /** 1 for a top arrow, -1 for a bottom arrow (GL y runs up), 0 otherwise. */
  private static float arrowY(int arrowDirection) {
    // For a bottom arrow (4) this gives −1, so the arrow sits halfHeight + halfArrow below the box
    // centre.
    return arrowDirection == 2 ? 1.0f : (arrowDirection == 4 ? -1.0f : 0.0f);
  }
}

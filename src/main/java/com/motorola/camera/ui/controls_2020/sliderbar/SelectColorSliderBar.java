/*
 * Manages the selective (spot) color controls on the camera screen: a draggable color picker view,
 * a 0..100 tolerance slider with its text label, and the toggle button from ToggleBarComponent.
 * The views are looked up only when inflateViewStub runs in spot color mode, so until then the
 * fields are null and every method null-checks them. stateChanged receives state-machine
 * transitions. It registers or removes the ROI pixel notifier listener, hides and resets the
 * controls on mode changes, and re-evaluates visibility in idle, recording and single-shot states.
 * updateIconsVisibility chooses between showSliderBar and showToggle from the SELECTIVE_COLOR
 * setting and the toggle's selected state. View work is posted with runOnUiThread, while settings
 * writes happen on the calling thread.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.ArraySet;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class SelectColorSliderBar extends ToggleBarComponent {
  public ColorPickerView colorPicker;
  /**
   * Starts true in the constructor and is written only from the UI-thread runnable in
   * dispatchSpotColorRoiUpdate.
   */
  public boolean pickIDLE;
  public float pickerTouchDownX;
  public float pickerTouchDownY;
  public SeekBar seekBar;

  /**
   * The slider runs 0..100 and sets the color tolerance threshold at ten times its position, so
   * the middle (50) is the default threshold 500 that reset restores.
   */
  private final SeekBar.OnSeekBarChangeListener seekBarListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
          // Only drags by the user write the threshold, so setting the progress from code leaves
          // the setting alone; a drag to position 37 stores 370.
          if (fromUser) {
            SettingsManager.set(SettingsManager.SELECTIVE_COLOR_THRESHOLD, progress * 10);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
      };
  public TextView seekText;
  public final SharedNotifierListener
      selectColorRoiPixelListener;
  /**
   * States this component subscribes to: the show states, the base class's states, single shot,
   * and codec video recording, paused and stop.
   */
  public static final Set LISTENED_STATES;
  /**
   * Idle states plus video wait-for-memory; entering any of them re-runs updateIconsVisibility
   * with notification.
   */
  public static final Set SHOW_STATES;
  public final ColorPickerTouchListener colorPickerTouchListener;

  static {
    // ArraySet drops keys that appear in more than one source list, so overlapping state groups
    // are stored once.
    Set showStates = new ArraySet();
    showStates.addAll(StateHelper.STATE_KEYS_IDLE);
    showStates.addAll(Arrays.asList(new StateKey[] {VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY}));
    SHOW_STATES = showStates;
    Set listenedStates = new ArraySet();
    listenedStates.addAll(showStates);
    listenedStates.addAll(ToggleBarComponent.LISTENED_STATES);
    listenedStates.addAll(Arrays.asList(new StateKey[] {SingleShotStates.SINGLE_SHOT_KEY}));
    listenedStates.addAll(Arrays.asList(new StateKey[] {VideoStates.CODEC_VIDEO_RECORDING_KEY}));
    listenedStates.addAll(Arrays.asList(new StateKey[] {VideoStates.CODEC_VIDEO_PAUSED_KEY}));
    listenedStates.addAll(Arrays.asList(new StateKey[] {VideoStates.CODEC_VIDEO_STOP_KEY}));
    LISTENED_STATES = listenedStates;
  }

  public SelectColorSliderBar(View view, EventListener eventListener) {
    super(view, eventListener);
    pickIDLE = true;
    selectColorRoiPixelListener =
        new SharedNotifierListener(
            this, 10);
    colorPickerTouchListener =
        new ColorPickerTouchListener(this);
    // Runs after the fields are assigned; a null eventListener makes it throw, although the super
    // constructor has already received it.
    Intrinsics.checkNotNullParameter(eventListener, "eventListener");
  }

  @Override
  public final void animateShow() {
    super.animateShow();
    // Passes false so showing the bar refreshes the controls without notifying the mode component.
    updateIconsVisibility(false);
  }

  /**
   * Stores the ROI in settings on the calling thread, then centers the picker on it on the UI
   * thread; a 60 px wide picker at x = 200 gets setX(170).
   */
  public final void dispatchSpotColorRoiUpdate(PointF pointF, boolean pickIdle) {
    SettingsManager.set(SettingsManager.SELECTIVE_COLOR_ROI, pointF);
    runOnUiThread(
        () -> {
          // The picker follows the ROI; once the finger is up the next picked pixel is stored.
          ColorPickerView colorPickerView = colorPicker;
          if (colorPickerView != null) {
            colorPickerView.setX(pointF.x - colorPickerView.getWidth() / 2.0f);
            colorPickerView.setY(pointF.y - colorPickerView.getHeight() / 2.0f);
          }
          pickIDLE = pickIdle;
        });
  }

  @Override
  public final Drawable getDrawableIcon() {
    return ContextCompat.getDrawable(
        mParentView.getContext(), R.drawable.spot_color_tolerance);
  }

  @Override
  public final List getRotatedDrawables() {
    Drawable thumb;
    // The slider thumb is the only drawable rotated with orientation; before inflation the list is
    // empty.
    AbsSeekBar seekBar = this.seekBar;
    if (seekBar != null) {
      thumb = seekBar.getThumb();
    } else {
      thumb = null;
    }
    if (thumb != null) {
      return CollectionsKt.listOf(thumb);
    }
    return EmptyList.INSTANCE;
  }

  @Override
  public final List getRotatedViews() {
    // Collects the button, picker and label in that order, skipping any that is not inflated yet.
    ArrayList arrayList = new ArrayList();
    ImageButton imageButton = this.buttonControl;
    if (imageButton != null) {
      arrayList.add(imageButton);
    }
    ColorPickerView colorPickerView = this.colorPicker;
    if (colorPickerView != null) {
      arrayList.add(colorPickerView);
    }
    TextView textView = this.seekText;
    if (textView != null) {
      arrayList.add(textView);
    }
    return arrayList;
  }

  @Override
  public final Collection getStatesToListenFor() {
    return LISTENED_STATES;
  }

  @Override
  public final void inflateViewStub() {
    float toggleBarGuideLine;
    float guidelineOffset;
    // Outside spot color mode nothing happens, not even the visibility update.
    if (SettingsHelper.isSpotColorMode()) {
      // Inflation happens once: mViewStub is cleared and mParentView becomes the inflated layout,
      // so later calls skip straight to the visibility update.
      if (!isViewStubInflated()) {
        View viewInflate = mViewStub.inflate();
        mParentView = viewInflate;
        mViewStub = null;
        this.colorPicker =
            (ColorPickerView)
                viewInflate.findViewById(R.id.select_color_color_picker);
        this.seekBar =
            (SeekBar)
                this.mParentView.findViewById(R.id.select_color_slider_bar);
        this.seekText =
            (TextView)
                this.mParentView.findViewById(R.id.select_color_slider_text);
        // The base inflation runs only after mParentView points at the inflated layout and the
        // three views have been looked up.
        super.inflateViewStub();
        ProgressBar progressBar = this.seekBar;
        if (progressBar != null) {
          // A 0..100 range matches the listener's factor of ten, which gives thresholds from 0 to
          // 1000.
          progressBar.setMin(0);
        }
        ProgressBar progressBar2 = this.seekBar;
        if (progressBar2 != null) {
          progressBar2.setMax(100);
        }
        rotateDrawables(mOrientation, true);
        SeekBar seekBar2 = this.seekBar;
        if (seekBar2 != null) {
          seekBar2.setOnSeekBarChangeListener(
              seekBarListener);
        }
        // The picker gets its touch listener unless accessibility is enabled and the CLI display
        // is in use at the same time.
        if (!CameraApp.sInstance.isAccessibilityEnabled()
            || !mEventHandler.isCliDisplay()) {
          ColorPickerView colorPickerView = this.colorPicker;
          if (colorPickerView != null) {
            colorPickerView.setOnTouchListener(
                colorPickerTouchListener);
          }
        }
        Guideline guideline =
            (Guideline) this.mParentView.findViewById(R.id.guideline_select_color_toggle_bar);
        LayoutManager mLayoutManager = (LayoutManager) mEventHandler.getLayoutManager();
        float displayDensity = mLayoutManager.mDisplayDensity;
        boolean cliDisplay = mEventHandler.isCliDisplay();
        if (cliDisplay) {
          toggleBarGuideLine = mEventHandler.getLayoutManager().getCaptureBarGuideLine();
        } else {
          // Guideline values are in dp and multiplied by density; for example, a toggle guideline
          // of 134 at density 2.75 gives (134 - 34) * 2.75 = 275 px from the start.
          toggleBarGuideLine = mEventHandler.getLayoutManager().getToggleBarGuideLine() - 34.0F;
        }
        guidelineOffset = toggleBarGuideLine * displayDensity;
        if (guideline != null) {
          // On the CLI display the guideline is measured from the end, otherwise from the start
          if (cliDisplay) {
            guideline.setGuidelineEnd((int) guidelineOffset);
          } else {
            guideline.setGuidelineBegin((int) guidelineOffset);
          }
        }
        View view = this.mParentView;
        Intrinsics.checkNotNullExpressionValue(view, "mParentView");
        // reset runs at once only if the parent has been laid out with no layout pending;
        // otherwise it waits for the next layout pass, so views have their measured sizes.
        if (view.isLaidOut() && !view.isLayoutRequested()) {
          reset();
        } else {
          view.addOnLayoutChangeListener(
              new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                  // Runs once, on the next layout pass.
                  v.removeOnLayoutChangeListener(this);
                  reset();
                }
              });
        }
      }
      // Runs on every call in spot color mode, the first inflation included, and notifies the mode
      // component.
      updateIconsVisibility(true);
    }
  }

  @Override
  public final boolean isCurrentComponentAvailable() {
    return SettingsHelper.isSpotColorMode();
  }

  @Override
  public final boolean isFeatureInUse() {
    return true;
  }

  @Override
  public final boolean isTapSupported() {
    return true;
  }

  @Override
  public final void onConfigurationChanged(boolean orientationChanged) {
    // Any configuration change moves the picker back to its home position with animation, not only
    // a rotation.
    resetColorPickerPosition(true);
  }

  /**
   * Restores threshold 500 (slider position 50), turns selective color off and clears the picked
   * pixel to 0. The nested lock is on the same monitor and Java monitors are reentrant, so it
   * cannot block itself.
   */
  public final void reset() {
    synchronized (this) {
      runOnUiThread(
          new SelectColorUiRunnable(
              this, 5));
      SettingsManager.set(SettingsManager.SELECTIVE_COLOR_THRESHOLD, 500);
      synchronized (this) {
        SettingsManager.set(SettingsManager.SELECTIVE_COLOR, false);
        SettingsManager.set(SettingsManager.SELECTIVE_COLOR_PIXEL, 0);
      }
    }
  }

  /**
   * Shares the lock on this with reset, so a reset and a reposition never run their bodies at the
   * same time.
   */
  public final synchronized void resetColorPickerPosition(boolean animate) {
    ColorPickerView colorPickerview;
    float width;
    float toggleBarGuideLine;
    ILayoutManager iLayoutManager3;
    LayoutManager mLayoutManager;
    float y;
    colorPickerview = colorPicker;
    if (colorPickerview != null) {
      // Horizontal center: parent 1080 px wide and picker 120 px gives x = 480.
      width = (mParentView.getWidth() - colorPickerview.getWidth()) / 2.0f;
      if (mEventHandler.isCliDisplay()) {
        // On the CLI display the picker is centered vertically in the whole parent.
        y = (mParentView.getHeight() - colorPickerview.getHeight()) / 2.0f;
      } else {
        iLayoutManager3 = mEventHandler.getLayoutManager();
        Intrinsics.checkNotNullExpressionValue(iLayoutManager3, "mEventHandler.layoutManager");
        if (LayoutManagerUtil.isSplitMode(iLayoutManager3)) {
          // In split mode the vertical center is moved up by the layout manager's Y offset.
          y = (mParentView.getHeight() - colorPickerview.getHeight()) / 2.0f
                  - ((LayoutManager) mEventHandler.getLayoutManager())
                          .getYOffsetIfNotWideScreen();
        } else {
          toggleBarGuideLine = mEventHandler.getLayoutManager().getToggleBarGuideLine();
          mLayoutManager = (LayoutManager) mEventHandler.getLayoutManager();
          // Otherwise the picker is centered in the area above the toggle guideline: 600 dp at
          // density 2 is 1200 px, and with a 120 px picker y = 540.
          y =
              (toggleBarGuideLine * mLayoutManager.mDisplayDensity
                  - (float) colorPickerview.getHeight()) / 2.0f;
        }
      }
      if (animate) {
        colorPickerview
            .animate()
            .setDuration(200L)
            .translationX(width - (float) colorPickerview.getLeft())
            .translationY(y - (float) colorPickerview.getTop())
            .start();
      } else {
        colorPickerview.setX(width);
        colorPickerview.setY(y);
      }
    }
  }

  @Override
  public final void showSliderBar() {
    // Outside spot color mode the call is ignored.
    if (SettingsHelper.isSpotColorMode()) {
      super.showSliderBar();
      View view = seekBar;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
      TextView textView = seekText;
      if (textView != null) {
        textView.setVisibility(View.VISIBLE);
      }
      View view2 = buttonControl;
      if (view2 != null) {
        // In slider mode the slider and label are shown and the toggle button is GONE; showToggle
        // below makes the reverse swap, using INVISIBLE so the slider keeps its layout space.
        view2.setVisibility(View.GONE);
      }
      show();
    }
  }

  @Override
  public final void showToggle() {
    if (SettingsHelper.isSpotColorMode()) {
      super.showToggle();
      View view = seekBar;
      if (view != null) {
        view.setVisibility(View.INVISIBLE);
      }
      TextView textView = seekText;
      if (textView != null) {
        textView.setVisibility(View.INVISIBLE);
      }
      View view2 = buttonControl;
      if (view2 != null) {
        view2.setContentDescription(
            mParentView.getResources().getString(R.string.talkback_color_pick_toggle_open));
        view2.setVisibility(View.VISIBLE);
      }
      show();
    }
  }

  @Override
  public final void stateChanged(ChangeEvent changeEvent) {
    super.stateChanged(changeEvent);
    // Branches are checked in order and each returns, so an event is handled by at most one of
    // them; the ROI pixel listener is added on mode loading and removed on app closing.
    if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
      Notifier.addListener(
          Notifier.TYPE.SELECTIVE_COLOR_ROI_PIXEL, selectColorRoiPixelListener);
      return;
    }
    if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
      Notifier.removeListener(
          Notifier.TYPE.SELECTIVE_COLOR_ROI_PIXEL, selectColorRoiPixelListener);
      return;
    }
    // Mode changes, and video stop on the CLI display, hide the controls, except when the use case
    // is a control panel change.
    if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
        || (mEventHandler.isCliDisplay()
            && changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY))) {
      if (!CameraModeSwitch.isUseCase(
          (FsmContext) changeEvent.mFsmContext, UseCase.CONTROL_PANEL_CHANGE)) {
        boolean useCase =
            CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_SWITCH);
        boolean useCase2 =
            CameraModeSwitch.isUseCase(
                (FsmContext) changeEvent.mFsmContext, UseCase.SAME_FACING_SWITCH);
        // Hide the toggle and slider controls
        runOnUiThread(
            () -> {
              View view2;
              View view;
              TextView textView;
              SeekBar seekBarView;
              view2 = this.buttonControl;
              if (view2 != null) {
                view2.setSelected(false);
              }
              view = this.buttonControl;
              if (view != null) {
                view.setVisibility(View.INVISIBLE);
              }
              textView = this.seekText;
              if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
              }
              seekBarView = this.seekBar;
              if (seekBarView != null) {
                seekBarView.setVisibility(View.INVISIBLE);
              }
              // Only a camera switch also tells the mode component that the control is not
              // selected.
              if (useCase) {
                notifyModeComponent(false);
              }
            });
        // Settings are reset only on a mode change that is not a same-facing switch; a CLI video
        // stop hides the controls without a reset.
        if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) && !useCase2) {
          reset();
        }
      }
      return;
    }
    if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
        || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
      // Recording and paused states allow the toggle bars to become visible again before the UI
      // update is posted.
      toggleBarsStateHelper.setAllowVisibleState(true);
      runOnUiThread(
          new SelectColorUiRunnable(
              this, 0));
      return;
    }
    if (changeEvent.isEntering(SHOW_STATES)) {
      updateIconsVisibility(true);
      if (!mEventHandler.isCliDisplay()) {
        return;
      }
      // Off the CLI display, entering a show state only refreshes the icons.
      runOnUiThread(
          new SelectColorUiRunnable(
              this, 1));
      return;
    }
    if (changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
      if (mEventHandler.isCliDisplay()) {
        runOnUiThread(
            new SelectColorUiRunnable(
                this, 2));
      }
      // In spot color mode a single shot copies the current threshold into the single-shot bundle
      // under LEVEL_SETTINGS; a slider left at 30 gives 300.
      if (SettingsHelper.isSpotColorMode()) {
        ((FsmContext) changeEvent.mFsmContext)
            .getBundle(FsmContext.BundleType.SINGLE_SHOT)
            .putInt(
                "LEVEL_SETTINGS",
                ((Number)
                        SettingsManager.get(SettingsManager.SELECTIVE_COLOR_THRESHOLD).mValue)
                    .intValue());
      }
    }
  }

  /**
   * shouldNotify tells whether the mode component is notified; it gets the toggle's selected state, or false
   * when selective color is off.
   */
  public final void updateIconsVisibility(boolean shouldNotify) {
    // In spot color mode, passing false still refreshes the controls but skips the final
    // notification.
    if (SettingsHelper.isSpotColorMode()) {
      // Nothing is updated unless the other views are in the collapsed state.
      if (!toggleBarsStateHelper.isOtherViewCollapseState()) {
        return;
      }
      runOnUiThread(
          () -> {
            show();
            ColorPickerView colorPickerview = this.colorPicker;
            if (colorPickerview != null) {
              colorPickerview.setVisibility(View.VISIBLE);
              Resources resources = mParentView.getResources();
              int descriptionId;
              // A swatch color of 0 is taken to mean no color has been picked, which selects the
              // unpicked talkback description.
              if (colorPickerview.getSwatchColor() == 0) {
                descriptionId = R.string.talkback_spot_color_picker;
              } else {
                descriptionId = R.string.talkback_spot_color_picker_selected;
              }
              colorPickerview.setContentDescription(resources.getString(descriptionId));
            }
            Object selectiveColor = SettingsManager.get(SettingsManager.SELECTIVE_COLOR).mValue;
            Intrinsics.checkNotNullExpressionValue(
                selectiveColor, "get(SettingsManager.SELECTIVE_COLOR).value");
            boolean isSelected = false;
            View view2;
            // With selective color off, the button, label and slider are hidden but the picker
            // stays visible; when notifying, the mode component gets false.
            if (!(Boolean) selectiveColor) {
              view2 = buttonControl;
              if (view2 != null) {
                view2.setVisibility(View.INVISIBLE);
              }
              view2 = seekText;
              if (view2 != null) {
                view2.setVisibility(View.INVISIBLE);
              }
              view2 = seekBar;
              if (view2 != null) {
                view2.setVisibility(View.INVISIBLE);
              }
              if (!shouldNotify) {
                return;
              }
            } else {
              View view3 = buttonControl;
              if (view3 != null) {
                view3.setVisibility(View.VISIBLE);
              }
              View selectedButton = buttonControl;
              // A selected toggle button leads to slider mode; otherwise the collapsed toggle is
              // shown.
              if (selectedButton != null && selectedButton.isSelected()) {
                showSliderBar();
              } else {
                showToggle();
              }
              if (!shouldNotify) {
                return;
              }
              view2 = buttonControl;
              if (view2 != null) {
                isSelected = view2.isSelected();
              }
            }
            notifyModeComponent(isSelected);
          });
    } else {
      // Outside spot color mode the update goes to SelectColorUiRunnable, without checking the
      // collapse state.
      runOnUiThread(
          new SelectColorUiRunnable(
              this, 3));
    }
  }
}

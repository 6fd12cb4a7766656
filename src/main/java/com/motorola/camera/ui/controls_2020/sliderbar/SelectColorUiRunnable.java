/*
 * One Runnable class carries several UI actions for SelectColorSliderBar. The bar and classId are
 * fixed at construction, and run() switches on classId. Each branch re-reads the bar's view fields
 * and null-checks them, because buttonControl, colorPicker and seekBar can be absent. Every branch
 * first calls checkNotNullParameter on the bar, which throws if it is null. Any classId outside 0
 * to 4 takes the default branch.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.view.View;
import android.widget.ProgressBar;

import com.motorola.camera.fsm.camera.Trigger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several posted UI actions on the bar; classId picks which.
 */
public final class SelectColorUiRunnable implements Runnable {
  public final int classId;
  public final SelectColorSliderBar bar;

  public SelectColorUiRunnable(SelectColorSliderBar bar, int classId) {
    this.classId = classId;
    this.bar = bar;
  }

  @Override
  public final void run() {
    switch (classId) {
      // Used on entering recording or pause: makes the toggle clickable and refreshes the icons.
      case 0:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        View view2 = bar.buttonControl;
        if (view2 != null) {
          view2.setClickable(true);
        }
        bar.updateIconsVisibility(true);
        return;
      // Cases 1 and 2 enable the picker in show states and disable it during single shot, on the
      // CLI display only.
      case 1:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        ColorPickerView colorPickerView = bar.colorPicker;
        if (colorPickerView != null) {
          colorPickerView.setEnabled(true);
        }
        return;
      case 2:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        ColorPickerView colorPickerView2 = bar.colorPicker;
        if (colorPickerView2 != null) {
          colorPickerView2.setEnabled(false);
        }
        return;
      case 3:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        // The bar is hidden before its state is reset.
        bar.hide();
        bar.reset();
        return;
      // Ends a drag: sends DRAG_COMPLETE and allows visibility, and selects the toggle only when
      // other views are collapsed.
      case 4:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        Trigger trigger = new Trigger(Trigger.Event.DRAG_COMPLETE);
        bar.mEventHandler.dispatchEvent(trigger);
        ToggleBarStateHelper toggleBarsStateHelper = bar.toggleBarsStateHelper;
        toggleBarsStateHelper.setAllowVisibleState(true);
        // While another view is expanded, visibility is re-allowed but the toggle is neither
        // selected nor refreshed.
        if (!toggleBarsStateHelper.isOtherViewCollapseState()) {
          return;
        }
        View view3 = bar.buttonControl;
        if (view3 != null) {
          view3.setSelected(true);
        }
        bar.updateIconsVisibility(true);
        return;
      // Reset path, reached through classId 5: slider to its middle, picker state cleared under
      // its own lock, and the picker placed without animation.
      default:
        Intrinsics.checkNotNullParameter(bar, "this$0");
        ProgressBar progressBar = bar.seekBar;
        if (progressBar != null) {
          progressBar.setProgress(50);
        }
        ColorPickerView colorPickerView3 = bar.colorPicker;
        if (colorPickerView3 != null) {
          synchronized (colorPickerView3) {
            colorPickerView3.state = 0;
            colorPickerView3.invalidate();
          }
        }
        bar.resetColorPickerPosition(false);
        return;
    }
  }
}

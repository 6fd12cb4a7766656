/*
 * Turns raw touch events on the picker view into ROI updates for the bar. ACTION_DOWN records the
 * grab offset and puts the bar and picker into drag mode. Each MOVE sends the picker centre as a
 * non-final update, and UP or CANCEL sends it as final. center() reuses the offsets from DOWN for
 * every later event, so a drag must begin with DOWN.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.fsm.camera.Trigger;

/**
 * Drags the color picker of SelectColorSliderBar over the preview. The centre of the picker is the
 * spot color ROI; lifting the finger marks the pick as finished so the next pixel is committed.
 */
public final class ColorPickerTouchListener implements View.OnTouchListener {
  private final SelectColorSliderBar mBar;
  // Distance from the finger to the picker's top-left corner, kept for the whole drag.
  private float mOffsetX;
  private float mOffsetY;

  public ColorPickerTouchListener(SelectColorSliderBar bar) {
    mBar = bar;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // getActionMasked strips the pointer index, so secondary-pointer actions reach default and are
    // not consumed.
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates minus the view's position in its parent. Example: raw x 300 with
        // view x 250 gives an offset of 50.
        mOffsetX = event.getRawX() - view.getX();
        mOffsetY = event.getRawY() - view.getY();
        // While the finger is down the picked pixel is only shown, not stored.
        mBar.pickIDLE = false;
        // Visibility changes stay blocked for the whole drag; SelectColorUiRunnable case 4 sets
        // the flag back to true.
        mBar.toggleBarsStateHelper.setAllowVisibleState(false);
        ColorPickerView colorPickerView = mBar.colorPicker;
        if (colorPickerView != null) {
          colorPickerView.setWaitColorUpdate(true);
        }
        mBar.mEventHandler.dispatchEvent(new Trigger(Trigger.Event.SPOT_COLOR_DRAG));
        // Consuming DOWN is what makes the view receive the MOVE and UP events that follow.
        return true;
      case MotionEvent.ACTION_MOVE:
        mBar.dispatchSpotColorRoiUpdate(center(view, event), false);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mBar.dispatchSpotColorRoiUpdate(center(view, event), true);
        return true;
      default:
        return false;
    }
  }

  /** Where the picker's centre goes for this event, in the parent's coordinates. */
  private PointF center(View view, MotionEvent event) {
    // Example: raw x 300, offset 50 and width 40 give 300 - 50 + 20 = 270 for the centre x.
    return new PointF(
        event.getRawX() - mOffsetX + view.getWidth() / 2.0f,
        event.getRawY() - mOffsetY + view.getHeight() / 2.0f);
  }
}

/*
 * Shows the first-use tip for editing a super slow motion clip, placed over the selected range of
 * the trim slider it is anchored to. Dismissing it writes false to the first-time edit setting.
 */
package com.motorola.camera.superslowmotion;

import android.content.Context;
import android.graphics.Point;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.tutorial.SingleTooltip;
import com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar;
import com.motorola.camera3.R;

/**
 * Simple subclass of a SingleTooltip that defines its placement near given anchor.
 */
public final class SuperSlowMotionEditTooltip extends SingleTooltip {

    public final RangeSliderTrimSeekBar anchor;
    public final Context context;

    public SuperSlowMotionEditTooltip(Context context, RangeSliderTrimSeekBar anchor) {
        super(context, R.string.tooltip_first_use_super_slow_motion_edit);
        this.context = context;
        this.anchor = anchor;
    }

    @Override
    public void afterDismiss() {
        // Records that the first-use edit tip has been dismissed.
        SettingsManager.set(SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION_EDIT, false);
    }

    public Point getPosition() {
        float margin = context.getResources().getDimension(R.dimen.tutorial_single_tip_margin);
        // verticalPosition is above anchor's y position
        float verticalPosition = anchor.getY() - (getShowHeight() / 2) - margin;
        // horizontalPosition is center of horizontal range selector
        int horizontalOffset = getShowWidth() / 2;
        // Half the tip's width is subtracted so the tip centres on the range centre. For example,
        // anchor x 100, range centre 200 and width 160 give 220.
        float horizontalPosition =
                (anchor.getX() + anchor.getRangeCenterX()) - horizontalOffset;
        // The casts drop any fraction, so 454.7 becomes 454.
        return new Point((int) horizontalPosition, (int) verticalPosition);
    }
}

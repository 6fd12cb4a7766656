/*
 * One click listener class serves two scan bar views, chosen by the id passed to the constructor.
 * Id 0 sends the last result to the smart actions screen as a TIDBIT extra; any other id runs the
 * primary action. ScanBarUiRunnable attaches id 1 to the bar once the bar's text has expanded.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.Bundle;
import android.view.View;

import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.fsm.camera.Trigger;

public final class ScanBarClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final ScanBarComponent component;

    public ScanBarClickListener(ScanBarComponent component, int classId) {
        this.$r8$classId = classId;
        this.component = component;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            // Case 0 is the "more" button, which sends the result to the smart actions UI. Any
            // other id is a tap on the bar itself, which runs the primary action when a result
            // exists.
            case 0:
                Bundle bundle = new Bundle();
                bundle.putSerializable("TIDBIT", component.lastResult);
                component.mEventHandler.dispatchEvent(new Trigger(Trigger.Event.LAUNCH_SMART_ACTIONS_UI, bundle, false));
                return;
            default:
                Tidbit tidbit = component.lastResult;
                // After reset has cleared lastResult, a tap on the bar does nothing.
                if (tidbit != null) {
                    component.executePrimaryAction(tidbit);
                }
                return;
        }
    }
}

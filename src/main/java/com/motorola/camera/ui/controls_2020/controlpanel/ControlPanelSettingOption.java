/*
 * Builds a fixed snapshot of one choice of a Setting for display. The snapshot records whether the
 * choice is the current value, whether it is enabled, its icon, and a TalkBack description. The
 * description fills a string resource with the setting's dialog title and the value's status text.
 * For the timer setting, the status text comes from McfMlModel.Companion.getTimerDescription
 * instead.
 */
package com.motorola.camera.ui.controls_2020.controlpanel;

import android.content.Context;

import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelSettingOption {
    public final String contentDescription;
    public final boolean enabled;
    public final Integer icon;
    public final boolean selected;
    public final Object value;

    public ControlPanelSettingOption(Context context, Setting setting, Object value) {
        String name;
        String statusText;
        Intrinsics.checkNotNullParameter(setting, "setting");
        this.value = value;
        this.selected = Intrinsics.areEqual(setting.mValue, value);
        // The value counts as disabled only when mDisabledValues contains it.
        this.enabled = !setting.mDisabledValues.contains(value);
        this.icon = setting.getAndroidIcon(value);
        int nameRes = setting.mSettingDialogTitleRes;
        Integer string = setting.getString(value);
        // A null string id becomes 0, which the check below turns into an empty status text.
        int statusRes = string == null ? 0 : string.intValue();
        // status starts as the empty string and serves as the fallback for name and statusText
        // before it gets its final value.
        String status = "";
        if (nameRes > 0) {
            name = context.getString(nameRes);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(nameRes)");
        } else {
            name = status;
        }
        if (statusRes > 0) {
            statusText = context.getString(statusRes);
            Intrinsics.checkNotNullExpressionValue(statusText, "context.getString(statusRes)");
        } else {
            statusText = status;
        }
        if (Intrinsics.areEqual(setting.mKey, SettingsManager.TIMER.mName)) {
            // A timer value that is not an Integer is passed as null.
            status = McfMlModel.Companion.getTimerDescription(value instanceof Integer ? (Integer) value : null);
        } else {
            status = statusText;
        }
        // The name and the status both fill the same template, so a setting with no title resource
        // still gets a description from its status alone.
        String description = context.getResources().getString(R.string.talkback_control_panel_sub_item_description, new Object[]{name, status});
        Intrinsics.checkNotNullExpressionValue(description, "context.resources.getStr…escription, name, status)");
        this.contentDescription = description;
    }
}

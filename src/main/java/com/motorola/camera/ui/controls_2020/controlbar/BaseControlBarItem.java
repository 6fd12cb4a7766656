/*
 * Builds the display state shared by every control bar entry, whether the entry stands for a
 * setting or for one of its values. The constructor reads the setting once and derives an
 * accessibility description, lock flags and an icon from it. The description joins the setting's
 * dialog title with a status phrase, and some timer values and aspect ratios get a dedicated
 * phrase. Lock flags are copied at construction, while the enabled flag is read live in
 * shouldIgnoreClick, which the shared click listener checks before it acts.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.databinding.BaseObservable;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.Objects;

/**
 * Extends BaseObservable so data binding layouts can bind to the item; every field declared here
 * is final.
 */
public abstract class BaseControlBarItem extends BaseObservable {

    public final Context context;
    public final Setting setting;
    public final SettingsManager.Key key;
    public final Object value;

    public final String description;
    public final boolean isLocked;
    public final boolean isPermanentLock;
    @DrawableRes public final int icon;

    /**
     * key is stored as given, but the description branch looks the setting up again by
     * setting.mKey.
     */
    public BaseControlBarItem(SettingsManager.Key key, Context context,
                       Setting setting, Object value) {
        this.key = key;
        this.context = context;
        this.setting = setting;
        this.value = value;

        // A null resource id means the value has no label, so the item gets an empty description
        // instead of failing.
        Integer descriptionRes = setting.getString(value);
        if (descriptionRes == null) {
            Log.w("BaseControlBarItem", "Got null description res for " + value + ", " + setting);
            description = "";
        } else {
            String name = context.getResources().getString(setting.mSettingDialogTitleRes);
            String description = context.getResources().getString(descriptionRes);
            SettingsManager.Key settingKey = SettingsManager.getKey(setting.mKey);
            String status;
            if (Objects.equals(settingKey, SettingsManager.TIMER)) {
                // Compares against boxed Integer constants, so only Integer values match; for
                // example 10 gives the ten-second phrase, while 7 falls back to the generic
                // description.
                if (value.equals(10)) {
                    status = context.getResources().getString(R.string.talkback_control_panel_timer_10);
                } else if (value.equals(8)) {
                    status = context.getResources().getString(R.string.talkback_control_panel_timer_8);
                } else if (value.equals(5)) {
                    status = context.getResources().getString(R.string.talkback_control_panel_timer_5);
                } else if (value.equals(3)) {
                    status = context.getResources().getString(R.string.talkback_control_panel_timer_3);
                } else {
                    status = description;
                }
            } else if (Objects.equals(settingKey, SettingsManager.ASPECT_RATIO)
                    || Objects.equals(settingKey, SettingsManager.VIDEO_ASPECT_RATIO)
                    || Objects.equals(settingKey, SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO)) {

                // Aspect ratios are compared by reference: STANDARD, CLI_PHOTO and CLI_PHOTO_ALT
                // map to the 3x4 phrase, HD_WIDESCREEN and CLI_VIDEO to 9x16, and anything else
                // keeps the generic description.
                if (value == PreviewSize.AspectRatio.STANDARD || value == PreviewSize.AspectRatio.CLI_PHOTO) {
                    status = context.getResources().getString(R.string.talkback_picture_aspect_ratio_3x4);
                } else if (value == PreviewSize.AspectRatio.HD_WIDESCREEN || value == PreviewSize.AspectRatio.CLI_VIDEO) {
                    status = context.getResources().getString(R.string.talkback_picture_aspect_ratio_9x16);
                } else if (value == PreviewSize.AspectRatio.CLI_PHOTO_ALT) {
                    status = context.getResources().getString(R.string.talkback_picture_aspect_ratio_3x4);
                } else {
                    status = description;
                }
            } else {
                status = description;
            }

            // The format string receives the dialog title as its first argument and the chosen
            // status as its second.
            this.description = context.getResources()
                    .getString(R.string.talkback_control_panel_sub_item_description, name, status);
        }
        isLocked = setting.mLocked;
        isPermanentLock = setting.mIsPermanentLock;
        //noinspection ConstantConditions
        icon = setting.getAndroidIcon(value).intValue();
    }

    /**
     * True when the copied lock flag is set or the setting is disabled right now; mEnabled is read
     * at call time, while isLocked is not.
     */
    public boolean shouldIgnoreClick() {
        return isLocked || !setting.mEnabled;
    }

}

/*
 * Builds the camera app's table of settings. getSettingsMap first asks JsonConfig to parse the
 * device configuration, then fills a fresh HashMap with one Setting per SettingsManager key and
 * returns it. Each Setting comes from a SettingBuilder, which holds a default value, a persist
 * type, a cache type, an update type, an optional list of allowed values, and optional label,
 * toast and icon resource arrays that line up by index with that list. The addSetting overloads
 * fill a builder in fixed ways and put the result in the map, so the argument list chosen at a
 * call site decides which fields get set. A few entries drive a SettingBuilder directly, and
 * build() must come last because it reads every field only at that moment.
 */
package com.motorola.camera.settings;

import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.util.Log;
import android.util.MalformedJsonException;
import android.util.Size;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.AppFeatures.Feature;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize.AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.launch.OnLaunchAction;
import com.motorola.camera3.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Abstract and made of static methods plus the nested builder, so callers use it only through its
 * static entry points and never create an instance.
 */
public abstract class SettingsFactory {
    /**
     * Registers a Size-valued setting with persist type 2 and the caller's update type, and no
     * allowed values. build() therefore skips all label, toast and icon work, and the cache type,
     * dialog title and content description keep the builder defaults (1, -1, -1). Java picks this
     * overload when the fourth argument is an UpdateType. For example, PICTURE_SIZE_REAR with
     * updateType lands here, while PICTURE_SIZE_PREVIOUS with the int 1 goes to the generic
     * persist-type overload.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<Size> key, Size size, Setting.UpdateType updateType) {
        // Every overload names the Setting after the key's mName, so the map key and the Setting
        // name always come from the same SettingsManager.Key.
        SettingBuilder settingBuilder = new SettingBuilder(size, key.mName);
        settingBuilder.persistType(2);
        settingBuilder.updateType(updateType);
        map.put(key, settingBuilder.build());
    }

    /**
     * Integer overload that takes labels and icons but no title argument. It fixes persist type 2,
     * update type PARAM and cache type 3, and always uses the file-format string as the dialog
     * title. A six-argument call whose last two arguments are int arrays resolves here, as
     * FILE_FORMAT does. build() indexes resources and icons by each allowed value's position, so
     * both arrays need at least allowedValues.size() entries or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<Integer> key, Integer defValue, List<Integer> allowedValues, int[] resources, int[] icons) {
        SettingBuilder<Integer> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(2);
        settingBuilder.allowedValues(allowedValues);
        settingBuilder.resources(resources);
        settingBuilder.mAndroidIcons = icons;
        // The title does not depend on the key, so any other key sent through this overload would
        // show the file-format dialog title too.
        settingBuilder.mDialogTitle = R.string.setting_control_panel_format;
        // -1 is the sentinel that build() tests, so the Setting's content description field is
        // left as the Setting itself set it.
        settingBuilder.contentDescription(-1);
        settingBuilder.updateType(Setting.UpdateType.PARAM);
        // Writing the field directly gives the same result as calling cacheType(), which also
        // stores 3.
        settingBuilder.mCacheType = 3;
        map.put(key, settingBuilder.build());
    }

    /**
     * Integer overload with labels, toasts and icons. It fixes persist type 1, cache type 2,
     * update type PARAM, the video night-vision dialog title and its talkback content description.
     * The seven-argument call with three int arrays resolves here (VIDEO_NIGHT_VISION below). Each
     * of the three arrays must be at least as long as allowedValues, because build() reads them at
     * the same index.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<Integer> key, Integer defValue, List<Integer> allowedValues, int[] resources, int[] toasts, int[] icons) {
        SettingBuilder<Integer> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(1);
        settingBuilder.allowedValues(allowedValues);
        settingBuilder.resources(resources);
        settingBuilder.mToast = toasts;
        settingBuilder.mAndroidIcons = icons;
        settingBuilder.mDialogTitle = R.string.setting_control_panel_video_night_vision;
        settingBuilder.contentDescription(R.string.talkback_video_night_vision);
        settingBuilder.updateType(Setting.UpdateType.PARAM);
        // Cache type 2 can only be set by assigning the field, because cacheType() takes no
        // argument and always writes 3.
        settingBuilder.mCacheType = 2;
        map.put(key, settingBuilder.build());
    }

    /**
     * Smallest overload: only a default and a persist type, so the Setting has no allowed values,
     * cache type 1 and update type NONE. Java infers T from the key and the default. For example,
     * EXITED_COUNT with 0 and 2 becomes an Integer setting with persist type 2. A null default, as
     * for RTBOKEH_ROI, is accepted because T then comes from the key alone.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<T> key, T defValue, int persistType) {
        SettingBuilder<T> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(persistType);
        map.put(key, settingBuilder.build());
    }

    /**
     * Adds an allowed-value list but no arrays. build() stores the list, and its per-value loop
     * adds nothing because mResources, mToast and mAndroidIcons are all null. build() never checks
     * that defValue appears in allowedValues.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<T> key, T defValue, int persistType, List<T> allowedValues) {
        SettingBuilder<T> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(persistType);
        settingBuilder.allowedValues(allowedValues);
        map.put(key, settingBuilder.build());
    }

    /**
     * Full overload without toasts. It takes labels, icons, a dialog title, a content description
     * and the caller's update type. Passing -1 for title or contentDescription makes build() leave
     * that Setting field untouched. resources and icons are read at the index of each allowed
     * value, so their order must match allowedValues exactly.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<T> key, T defValue, int persistType, List<T> allowedValues, int[] resources, int[] icons, int title, int contentDescription, Setting.UpdateType updateType) {
        SettingBuilder<T> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(persistType);
        settingBuilder.allowedValues(allowedValues);
        settingBuilder.resources(resources);
        settingBuilder.mAndroidIcons = icons;
        settingBuilder.mDialogTitle = title;
        settingBuilder.contentDescription(contentDescription);
        settingBuilder.updateType(updateType);
        map.put(key, settingBuilder.build());
    }

    /**
     * Like the full overload, but it adds toast strings and always uses update type PARAM. toasts
     * comes before icons and both are int[], so the compiler cannot catch swapped arguments. A
     * swap would put drawable ids in the toast map and string ids in the icon entries.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<T> key, T defValue, int persistType, List<T> allowedValues, int[] resources, int[] toasts, int[] icons, int title, int contentDescription) {
        SettingBuilder<T> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(persistType);
        settingBuilder.allowedValues(allowedValues);
        settingBuilder.resources(resources);
        settingBuilder.mToast = toasts;
        settingBuilder.mAndroidIcons = icons;
        settingBuilder.mDialogTitle = title;
        settingBuilder.contentDescription(contentDescription);
        // Fixed here, so no toast-carrying setting can get PARAM_AND_RESTART or NONE through this
        // path.
        settingBuilder.updateType(Setting.UpdateType.PARAM);
        map.put(key, settingBuilder.build());
    }

    /**
     * Persist type is always 2, with labels and an update type but no icons, toasts or title. Many
     * of the simple true/false switches below use it with updateType NONE. resources may be null,
     * as for DEBUG_PREVIEW_ERROR_DELAY_TIME, because build() reads mResources only when it is
     * non-null.
     */
    public static <T> void addSetting(HashMap<SettingsManager.Key<?>, Setting<?>> map, SettingsManager.Key<T> key, T defValue, List<T> allowedValues, int[] resources, Setting.UpdateType updateType) {
        SettingBuilder<T> settingBuilder = new SettingBuilder<>(defValue, key.mName);
        settingBuilder.persistType(2);
        settingBuilder.allowedValues(allowedValues);
        settingBuilder.resources(resources);
        settingBuilder.updateType(updateType);
        map.put(key, settingBuilder.build());
    }

    /**
     * Each call parses the JSON config again and returns a new map with new Setting objects, so
     * two calls never share Setting instances. Keys are added through HashMap.put, so a later line
     * with the same key would replace the earlier Setting.
     */
    public static HashMap<SettingsManager.Key<?>, Setting<?>> getSettingsMap() {
        // Start time for the KPI debug log at the end. elapsedRealtime counts milliseconds, so the
        // logged duration is in milliseconds.
        long startTime = SystemClock.elapsedRealtime();
        HashMap<SettingsManager.Key<?>, Setting<?>> map = new HashMap<>();
        try {
            // Runs before any setting is added, ahead of the display-flash lux defaults further
            // down that read JsonConfig.mDeviceConfigHolder.
            JsonConfig.parseJson(CameraApp.getInstance());
        } catch (JSONException | MalformedJsonException e) {
            // A parse failure is only logged. The method goes on and still builds and returns the
            // whole map.
            Log.e("SettingsFactory", "Error: JSON parsing exception ", e);
        }
        // One shared Boolean.TRUE reference serves as the default for every flag that starts on.
        Boolean trueValue = Boolean.TRUE;
        // First-use tutorial flags start true, use persist type 2, and restrict values to
        // TRUE_FALSE through the allowed-list overload. They get no labels because build() has no
        // resource arrays for them.
        addSetting(map, SettingsManager.FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_MACRO_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_USE_WIDGET_SETTING_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Unlike its neighbours, this flag's default comes from
        // SettingsHelper.isDualCaptureAudioLensSwitchSupported(false), so it starts true or false
        // depending on that check at map-build time.
        addSetting(map, SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_VIDEO, Boolean.valueOf(SettingsHelper.isDualCaptureAudioLensSwitchSupported(false)), 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_VSTAB_IHC, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_MIRROR_MODE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_PHOTO_BOOTH_TUTORIAL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_SMART_EIS, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_MOTION_CAPTURE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_SHOW_EXTERNAL_ANIMATION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_GET_FACE_BEAUTY_DATA, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Counters start at zero with no allowed list. EXITED_COUNT uses persist type 2 while the
        // two mode counters below use 1, so identical defaults do not mean identical persistence.
        addSetting(map, SettingsManager.EXITED_COUNT, 0, 2);
        addSetting(map, SettingsManager.MODE_LAUNCH_COUNT, 0, 1);
        addSetting(map, SettingsManager.MODE_SORT_COUNT, 0, 1);
        addSetting(map, SettingsManager.FIRST_TIME_USE_TIMELAPSE_PHOTO, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_MODE_DRAG, trueValue, 2, SettingsManager.TRUE_FALSE);
        // These two first-time flags start false, unlike the true default used by the other
        // first-time entries.
        addSetting(map, SettingsManager.FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_EXITED_SUB_MODE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CINEMAGRAPH, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_LEVELER_STEP, 0, 2);
        addSetting(map, SettingsManager.FIRST_NO_LEVELER_CAPTURE_IMAGE_COUNT, 0, 2);
        // No TRUE_FALSE list is passed here or on the next line, so these Booleans carry no
        // allowed values, unlike most flags around them.
        addSetting(map, SettingsManager.FIRST_TIME_USE_CLI, trueValue, 2);
        addSetting(map, SettingsManager.SECOND_TIME_USE_CLI, Boolean.FALSE, 2);
        // This launch counter starts at 1, not 0.
        addSetting(map, SettingsManager.AUTO_ENHANCE_LAUNCH_COUNT, 1, 2);
        addSetting(map, SettingsManager.FIRST_TIME_REQUEST_DND_PERMISSION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_SDCARD_INSERTED, trueValue, 2);
        addSetting(map, SettingsManager.FIRST_TIME_USE_SELECT_COLOR, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION_EDIT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_SLIDE_SCAN, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CONTROL_PANEL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 0, 2);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CLI_DUAL_SCREEN_COUNT, 0, 2);
        addSetting(map, SettingsManager.FACE_DETECT_ALWAYS_SHOW, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.CTA_PERMISSION_CLICK, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.CTA_ALL_PERMISSIONS, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.CTA_BASIC_PERMISSIONS, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.CTA_ADVANCE_PERMISSIONS, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CLI_VIDEO_TOOLTIP, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_CLI_FLIP_TOOLTIP, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_VIDEO_DV, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_INTRO_VIDEO_DV, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_ADOBE_SCAN_EDIT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_ADOBE_SCAN, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_LAUNCH_ADOBE_SCAN_APP, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Flash uses persist type 4 with four labels and four icons, matched by position to
        // AUTO_ON_TORCH_OFF. The title argument is setting_control_panel_flash and the content
        // description is setting_flash_dialog_title, in the order the full overload expects. The
        // default is the Integer 0.
        addSetting(map, SettingsManager.FLASH, 0, 4, SettingsManager.AUTO_ON_TORCH_OFF, new int[]{R.string.setting_control_panel_flash_auto, R.string.setting_control_panel_flash_on, R.string.setting_control_panel_torch_on, R.string.setting_control_panel_flash_off}, new int[]{R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_torch_on, R.drawable.ic_flash_off}, R.string.setting_control_panel_flash, R.string.setting_flash_dialog_title, Setting.UpdateType.PARAM);
        // The software and hardware flash entries keep only a default and an allowed list, with
        // persist type 1. HW_FLASH allows the same list as FLASH, and SW_FLASH allows the shorter
        // AUTO_ON_OFF.
        addSetting(map, SettingsManager.SW_FLASH, 0, 1, SettingsManager.AUTO_ON_OFF);
        addSetting(map, SettingsManager.HW_FLASH, 0, 1, SettingsManager.AUTO_ON_TORCH_OFF);
        // Torch pairs three labels and three icons with AUTO_ON_OFF. It shares the flash
        // dialog-title string as its content description.
        addSetting(map, SettingsManager.TORCH, 0, 4, SettingsManager.AUTO_ON_OFF, new int[]{R.string.setting_control_panel_flash_auto, R.string.setting_control_panel_torch_on, R.string.setting_control_panel_torch_off}, new int[]{R.drawable.ic_flash_torch_auto, R.drawable.ic_flash_torch_on, R.drawable.ic_flash_torch_off}, R.string.setting_control_panel_torch, R.string.setting_flash_dialog_title, Setting.UpdateType.PARAM);
        // Goes through the toast overload, so its update type is PARAM. The default is 1 with
        // persist type 4, and each ON_OFF value gets the label, toast and icon at its own index.
        addSetting(map, SettingsManager.AUTO_NIGHT_VISION, 1, 4, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_auto_night_vision_on, R.string.setting_control_panel_auto_night_vision_off}, new int[]{R.string.auto_night_vision_triggered, R.string.toast_auto_night_vision_off}, new int[]{R.drawable.ic_auto_night_vision_on, R.drawable.ic_auto_night_vision_off}, R.string.setting_control_panel_auto_night_vision, R.string.setting_control_panel_auto_night_vision);
        addSetting(map, SettingsManager.AUTO_NIGHT_VISION_LIT, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AUTO_NIGHT_VISION_LL_LIT, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        // HDR, HDR_FRONT and HDR_BACK are registered with identical values. Each call builds its
        // own new arrays, so the three Settings do not share array objects. The default is 2 and
        // the update type is PARAM from the toast overload.
        addSetting(map, SettingsManager.HDR, 2, 2, SettingsManager.HDR_VALUES, new int[]{R.string.setting_hdr_auto, R.string.setting_hdr_on, R.string.setting_hdr_off}, new int[]{R.string.toast_setting_auto_hdr_on, R.string.toast_setting_hdr_on, R.string.toast_setting_auto_hdr_off}, new int[]{R.drawable.hdr_auto, R.drawable.hdr_on, R.drawable.hdr_off}, R.string.setting_hdr_dialog_title, R.string.setting_hdr_dialog_title);
        addSetting(map, SettingsManager.HDR_FRONT, 2, 2, SettingsManager.HDR_VALUES, new int[]{R.string.setting_hdr_auto, R.string.setting_hdr_on, R.string.setting_hdr_off}, new int[]{R.string.toast_setting_auto_hdr_on, R.string.toast_setting_hdr_on, R.string.toast_setting_auto_hdr_off}, new int[]{R.drawable.hdr_auto, R.drawable.hdr_on, R.drawable.hdr_off}, R.string.setting_hdr_dialog_title, R.string.setting_hdr_dialog_title);
        addSetting(map, SettingsManager.HDR_BACK, 2, 2, SettingsManager.HDR_VALUES, new int[]{R.string.setting_hdr_auto, R.string.setting_hdr_on, R.string.setting_hdr_off}, new int[]{R.string.toast_setting_auto_hdr_on, R.string.toast_setting_hdr_on, R.string.toast_setting_auto_hdr_off}, new int[]{R.drawable.hdr_auto, R.drawable.hdr_on, R.drawable.hdr_off}, R.string.setting_hdr_dialog_title, R.string.setting_hdr_dialog_title);
        addSetting(map, SettingsManager.HDR_WRAPPER, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_HDR_SETTING, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_OIS_BOKEH_FORCE_SETTING, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Looked up once and reused by the four dual-screen defaults that follow, so all four are
        // set from the same feature answer.
        boolean supportDualScreenDualView = AppFeatures.getInstance().supports(Feature.CLI_DUAL_SCREEN_DEFAULT_PREVIEW_REVIEW_ON);
        boolean isDualScreenPreviewOff = SettingsHelper.isDualScreenPreviewOff();
        // NONE is shared by every plain switch below that passes updateType. PARAM is taken later
        // from the separate paramUpdateType variable.
        Setting.UpdateType updateType = Setting.UpdateType.NONE;
        // With dual view supported, review starts true, animation false, preview mode 2 and mode
        // 1. Without it and with preview not off, review is false, animation true, preview mode 0
        // and mode 0. Without it and with preview off, animation is false as well.
        addSetting(map, SettingsManager.DUAL_SCREEN_REVIEW, Boolean.valueOf(supportDualScreenDualView), SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.DUAL_SCREEN_ANIMATION, Boolean.valueOf(!supportDualScreenDualView && !isDualScreenPreviewOff), SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.DUAL_SCREEN_PREVIEW_MODE, Integer.valueOf(supportDualScreenDualView ? 2 : 0), SettingsManager.DUAL_SCREEN_PREVIEW_VALUES, new int[]{R.string.main_setting_dual_screen_preview_off, R.string.main_setting_dual_screen_preview_on, R.string.main_setting_dual_screen_preview_on_crop}, updateType);
        // Uses the toast overload with the same three string ids as both labels and toasts, so
        // choosing a value shows its label text again as the toast. The update type is PARAM.
        addSetting(map, SettingsManager.DUAL_SCREEN_MODE, Integer.valueOf(supportDualScreenDualView ? 1 : 0), 2, SettingsManager.DUAL_SCREEN_VALUES, new int[]{R.string.toast_external_display_camera_preview_on, R.string.toast_external_display_camera_cartoon_on, R.string.settings_list_off}, new int[]{R.string.toast_external_display_camera_preview_on, R.string.toast_external_display_camera_cartoon_on, R.string.settings_list_off}, new int[]{R.drawable.ic_cli_live, R.drawable.ic_cli_selfie, R.drawable.ic_cli_image}, R.string.main_setting_external_display, R.string.main_setting_external_display);
        addSetting(map, SettingsManager.TIPS_TO_SHOW_QUANTITY, 0, 2);
        // The unread badge count starts at -1, not 0, so a stored 0 can be told apart from a count
        // never written.
        addSetting(map, SettingsManager.TIPS_UNREAD_BADGE_COUNT, -1, 2);
        // The label arrays here hold only setting_true and setting_false. build() maps them by
        // index onto TRUE_FALSE, so their order must follow that list.
        addSetting(map, SettingsManager.SHUTTER_TONE, trueValue, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.WATER_MARK, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.WATERMARK_TIMESTAMP, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.ASSISTIVE_GRID, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.PRO_LEVELER, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.KEEP_LAST_MODE, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        // Front mirror takes the full overload with persist type 2 and update type PARAM, so a
        // change is applied as a parameter update, unlike the NONE switches around it.
        addSetting(map, SettingsManager.FRONT_MIRROR, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_control_panel_front_mirror_on, R.string.setting_control_panel_front_mirror_off}, new int[]{R.drawable.ic_selfie_mirror_on, R.drawable.ic_selfie_mirror_off}, R.string.main_setting_front_mirror, R.string.main_setting_front_mirror, Setting.UpdateType.PARAM);
        addSetting(map, SettingsManager.CAPTURE_TAP_ANYWHERE, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.GOOGLE_LENS, trueValue, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.AI_LENS_MODE, 0, SettingsManager.AI_LENS_VALUES, new int[]{R.string.main_setting_microsoft_copilot, R.string.main_setting_google_lens, R.string.main_setting_ai_none}, updateType);
        // The default comes from SettingsHelper.getAMSDefaultValue() at map-build time, not from a
        // constant.
        addSetting(map, SettingsManager.AUTO_MACRO, Boolean.valueOf(SettingsHelper.getAMSDefaultValue()), 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AUTO_SMILE_CAPTURE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_control_panel_auto_capture_on, R.string.setting_control_panel_auto_capture_off}, new int[]{R.drawable.ic_auto_smile_capture_on, R.drawable.ic_auto_smile_capture_off}, R.string.main_setting_auto_capture_smile, R.string.main_setting_auto_capture_smile, Setting.UpdateType.PARAM);
        // Starts on only when FeaturesUtil.SUPPORT_CLI is true. The update type is PARAM.
        addSetting(map, SettingsManager.GESTURE_CAPTURE, Boolean.valueOf(FeaturesUtil.SUPPORT_CLI), 2, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_control_panel_auto_capture_on, R.string.setting_control_panel_auto_capture_off}, new int[]{R.drawable.ic_gesture_capture_on, R.drawable.ic_gesture_capture_off}, R.string.main_setting_auto_capture_gesture, R.string.main_setting_auto_capture_gesture, Setting.UpdateType.PARAM);
        addSetting(map, SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.SMART_COMPOSITION, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        // Storage uses update type PERMISSION_CHECK and passes -1 as the content description, so
        // build() leaves that field unset. Both values share the ic_storage icon. The default is
        // 1.
        addSetting(map, SettingsManager.STORAGE, 1, 2, SettingsManager.STORAGE_VALUES, new int[]{R.string.storage_location_internal, R.string.storage_location_external}, new int[]{R.drawable.ic_storage, R.drawable.ic_storage}, R.string.setting_storage_dialog_title, -1, Setting.UpdateType.PERMISSION_CHECK);
        addSetting(map, SettingsManager.HEVC, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DOC_POINTS, SettingsManager.DEFAULT_DOC_POINT, 1);
        // DTFE uses PARAM_AND_ROI, the only entry here with that update type. Its labels name tap
        // and automatic focus instead of true and false.
        addSetting(map, SettingsManager.DTFE, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_focus_tap, R.string.setting_focus_automatic}, Setting.UpdateType.PARAM_AND_ROI);
        // Produces the same Setting as addSetting(map, QUICK_DRAW, trueValue, 2, TRUE_FALSE):
        // persist type 2, the TRUE_FALSE list, and every other field at the builder default.
        SettingBuilder<Boolean> quickDrawBuilder = new SettingBuilder<>(trueValue, SettingsManager.QUICK_DRAW.mName);
        quickDrawBuilder.persistType(2);
        quickDrawBuilder.allowedValues(SettingsManager.TRUE_FALSE);
        map.put(SettingsManager.QUICK_DRAW, quickDrawBuilder.build());
        addSetting(map, SettingsManager.GEO_LOCATION_STATE, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.GEO_LOCATION_ALLOW, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        // Timer has six labels and six icons, matched by position to ALL_TIMER_VALUES, with
        // persist type 4 and update type NONE. The first two positions carry the same 3s label and
        // icon.
        addSetting(map, SettingsManager.TIMER, 0, 4, SettingsManager.ALL_TIMER_VALUES, new int[]{R.string.setting_control_panel_timer_3s, R.string.setting_control_panel_timer_3s, R.string.setting_control_panel_timer_5s, R.string.setting_control_panel_timer_8s, R.string.setting_control_panel_timer_10s, R.string.setting_control_panel_timer_off}, new int[]{R.drawable.ic_timer_3s, R.drawable.ic_timer_3s, R.drawable.ic_timer_5s, R.drawable.ic_timer_8s, R.drawable.ic_timer_10s, R.drawable.ic_timer_off}, R.string.setting_control_panel_timer, R.string.setting_timer_dialog_title, updateType);
        // Passes 0 as the title and -1 as the content description. Because 0 is not the -1
        // sentinel, build() sets mSettingDialogTitleRes to 0 and leaves the content description
        // unset. There are 28 labels and 28 icons, so MODE_VALUES can hold at most 28 values
        // before build() runs past the arrays.
        addSetting(map, SettingsManager.MODE, 0, 2, SettingsManager.MODE_VALUES, new int[]{R.string.setting_mode_normal, R.string.setting_mode_video, R.string.setting_mode_panorama, R.string.setting_mode_wide_angle_selfie, R.string.setting_mode_select_color, R.string.setting_mode_slow_motion, R.string.setting_mode_pro, R.string.setting_mode_portrait, R.string.setting_mode_layer, R.string.setting_mode_timelapse, R.string.setting_mode_portrait, R.string.setting_mode_cinemagraph, R.string.setting_mode_night_vision, R.string.setting_mode_document_scan, R.string.setting_mode_high_mp_remosaic, R.string.setting_mode_night_vision, R.string.setting_mode_video_depth, R.string.setting_mode_high_mp_remosaic, R.string.setting_mode_spot_color_video, R.string.setting_mode_dual_capture_video, R.string.setting_mode_slide_scan, R.string.setting_mode_dual_capture, R.string.setting_mode_mirror, R.string.setting_mode_video, R.string.setting_mode_photo_booth, R.string.setting_mode_tilt_shift, R.string.setting_mode_arc_long_exposure, R.string.setting_mode_document_scan}, new int[]{R.drawable.ic_mode_photo, R.drawable.ic_mode_video, R.drawable.ic_mode_panorama, R.drawable.ic_mode_group_selfie, R.drawable.ic_mode_spot_color, R.drawable.ic_mode_slow_motion, R.drawable.ic_mode_pro_mode, R.drawable.ic_mode_portrait, R.drawable.ic_mode_cutout, R.drawable.ic_mode_timelapse, R.drawable.ic_mode_portrait, R.drawable.ic_mode_cinemagraph, R.drawable.ic_mode_night_vision, R.drawable.ic_mode_doc_scanner, R.drawable.ic_mode_remosaic64, R.drawable.ic_mode_night_vision, R.drawable.ic_mode_portrait_video, R.drawable.ic_mode_remosaic64, R.drawable.spot_color_video, R.drawable.ic_mode_dual_capture_video, R.drawable.ic_mode_slide_scanner, R.drawable.ic_mode_dual_capture, R.drawable.ic_mode_mirror, R.drawable.ic_mode_video, R.drawable.ic_mode_photo_booth, R.drawable.ic_mode_tilt_shift, R.drawable.ic_mode_long_exposure, R.drawable.ic_mode_doc_scanner}, 0, -1, updateType);
        // The mode-menu value starts at 1000. The list and order strings start empty.
        addSetting(map, SettingsManager.MODE_MENU, 1000, 2);
        addSetting(map, SettingsManager.MODE_MENU_LIST, "", 2);
        addSetting(map, SettingsManager.MODE_MENU_ORDER, "", 2);
        // Capture action defaults to 1 and has two labels, tap anywhere and shutter button,
        // matched by index to CAPTURE_ACTION_VALUES.
        addSetting(map, SettingsManager.CAPTURE_ACTION, 1, SettingsManager.CAPTURE_ACTION_VALUES, new int[]{R.string.main_setting_sub_item_tap_anywhere, R.string.main_setting_sub_item_shutter_button}, updateType);
        // Dual camera mode needs PARAM_AND_RESTART with an allowed list and no labels, so it
        // drives the builder directly with persist type 2.
        SettingBuilder<Integer> dualCameraModeBuilder = new SettingBuilder<>(0, SettingsManager.DUAL_CAMERA_MODE.mName);
        dualCameraModeBuilder.persistType(2);
        dualCameraModeBuilder.allowedValues(SettingsManager.DUAL_MODE_VALUES_1);
        dualCameraModeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.DUAL_CAMERA_MODE, dualCameraModeBuilder.build());
        // The video sizes start at VideoFormat.EMPTY with persist type 3, cache type 3 and
        // PARAM_AND_RESTART. No allowed list is set, so any VideoFormat can be stored.
        SettingBuilder<VideoFormat> videoSizeBuilder = new SettingBuilder<>(VideoFormat.EMPTY, SettingsManager.VIDEO_SIZE.mName);
        videoSizeBuilder.persistType(3);
        videoSizeBuilder.cacheType();
        videoSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.VIDEO_SIZE, videoSizeBuilder.build());
        SettingBuilder<VideoFormat> videoSlowMoSizeBuilder = new SettingBuilder<>(VideoFormat.EMPTY, SettingsManager.VIDEO_SLOW_MO_SIZE.mName);
        videoSlowMoSizeBuilder.persistType(3);
        videoSlowMoSizeBuilder.cacheType();
        videoSlowMoSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.VIDEO_SLOW_MO_SIZE, videoSlowMoSizeBuilder.build());
        // Shared PARAM update type for the video, stabilization, aspect-ratio and picture entries
        // below.
        Setting.UpdateType paramUpdateType = Setting.UpdateType.PARAM;
        // Video aspect ratio starts at HD_WIDESCREEN with 18 labels and 18 icons.
        // ASPECT_RATIO_VALUES must not be longer than 18, because build() reads both arrays at
        // each value's index.
        addSetting(map, SettingsManager.VIDEO_ASPECT_RATIO, AspectRatio.HD_WIDESCREEN, 2, SettingsManager.ASPECT_RATIO_VALUES, new int[]{R.string.picture_aspect_ratio_square, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_9x22, R.string.picture_aspect_ratio_16x9, R.string.picture_aspect_ratio_22x9, R.string.picture_aspect_ratio_square_1x1}, new int[]{R.drawable.ic_ratio_1x1, R.drawable.ic_ratio_3x4, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_9x22, R.drawable.ic_ratio_16x9, R.drawable.ic_ratio_22x9, R.drawable.ic_ratio_1x1}, R.string.setting_control_panel_aspect_ratio, R.string.setting_control_panel_aspect_ratio, paramUpdateType);
        // Read once so both resolution entries use the same list and the same first element as
        // their default.
        List<Size> videoResolutions = SettingsManager.VIDEO_RESOLUTION_VALUES;
        // The default is the first element of VIDEO_RESOLUTION_VALUES, so an empty list throws
        // IndexOutOfBoundsException here. The label and icon arrays are produced by mapping each
        // Size in list order, so they always match the list length.
        // Each video resolution gets its name and icon from VideoSizeFactoryHelper.Companion.
        addSetting(map, SettingsManager.VIDEO_RESOLUTION, (Size) videoResolutions.get(0), 2, videoResolutions, videoResolutions.stream().mapToInt(new VideoResolutionResIdFunction(0, VideoSizeFactoryHelper.Companion::getResolutionTitleRes)).toArray(), videoResolutions.stream().mapToInt(new VideoResolutionResIdFunction(1, VideoSizeFactoryHelper.Companion::getResolutionIconRes)).toArray(), R.string.setting_control_panel_resolution, R.string.setting_control_panel_resolution, Setting.UpdateType.PARAM);
        // Both DV switches start true with persist type 2 and no labels.
        addSetting(map, SettingsManager.VIDEO_DV, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.VIDEO_DV_AUTO_RECORD, trueValue, 2, SettingsManager.TRUE_FALSE);
        // The DV start delay defaults to 0 and has two labels, immediate and three seconds,
        // through the persist-type-2 overload.
        addSetting(map, SettingsManager.VIDEO_DV_START_DELAY, 0, SettingsManager.VIDEO_DV_START_VALUES, new int[]{R.string.settings_list_video_dv_start_record_immediately, R.string.settings_list_video_dv_start_record_3_seconds}, updateType);
        // Frame rate defaults to the Integer 30 with persist type 4. Seven labels and seven icons
        // line up with FRAME_RATE_VALUES, so that list can have at most seven entries.
        addSetting(map, SettingsManager.VIDEO_FRAME_RATE, 30, 4, SettingsManager.FRAME_RATE_VALUES, new int[]{R.string.setting_control_panel_frame_rate_24, R.string.setting_control_panel_frame_rate_30, R.string.setting_control_panel_frame_rate_60, R.string.setting_control_panel_frame_rate_120, R.string.setting_control_panel_frame_rate_240, R.string.setting_control_panel_frame_rate_360, R.string.setting_control_panel_frame_rate_960}, new int[]{R.drawable.ic_fps_24, R.drawable.ic_fps_30, R.drawable.ic_fps_60, R.drawable.ic_fps_120, R.drawable.ic_fps_240, R.drawable.ic_fps_360, R.drawable.ic_fps_960}, R.string.setting_control_panel_frame_rate, R.string.setting_control_panel_frame_rate, paramUpdateType);
        // Slow-motion aspect ratio repeats the video aspect ratio's default, list and arrays, but
        // as separate array objects.
        addSetting(map, SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO, AspectRatio.HD_WIDESCREEN, 2, SettingsManager.ASPECT_RATIO_VALUES, new int[]{R.string.picture_aspect_ratio_square, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_9x22, R.string.picture_aspect_ratio_16x9, R.string.picture_aspect_ratio_22x9, R.string.picture_aspect_ratio_square_1x1}, new int[]{R.drawable.ic_ratio_1x1, R.drawable.ic_ratio_3x4, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_9x22, R.drawable.ic_ratio_16x9, R.drawable.ic_ratio_22x9, R.drawable.ic_ratio_1x1}, R.string.setting_control_panel_aspect_ratio, R.string.setting_control_panel_aspect_ratio, paramUpdateType);
        // Uses the same videoResolutions list and mapping functions as VIDEO_RESOLUTION, so the
        // two settings get identical allowed values, labels, icons and first-element default.
        addSetting(map, SettingsManager.VIDEO_SLOW_MO_RESOLUTION, (Size) videoResolutions.get(0), 2, videoResolutions, videoResolutions.stream().mapToInt(new VideoResolutionResIdFunction(0, VideoSizeFactoryHelper.Companion::getResolutionTitleRes)).toArray(), videoResolutions.stream().mapToInt(new VideoResolutionResIdFunction(1, VideoSizeFactoryHelper.Companion::getResolutionIconRes)).toArray(), R.string.setting_control_panel_resolution, R.string.setting_control_panel_resolution, paramUpdateType);
        // Goes through the toast overload, so its update type is PARAM, not paramUpdateType. The
        // first three toasts reuse the frame-rate label strings, and the last four use the
        // slow-motion frame-rate toast strings.
        addSetting(map, SettingsManager.VIDEO_SLOW_MO_FRAME_RATE, 30, 4, SettingsManager.FRAME_RATE_VALUES, new int[]{R.string.setting_control_panel_frame_rate_24, R.string.setting_control_panel_frame_rate_30, R.string.setting_control_panel_frame_rate_60, R.string.setting_control_panel_frame_rate_120, R.string.setting_control_panel_frame_rate_240, R.string.setting_control_panel_frame_rate_360, R.string.setting_control_panel_frame_rate_960}, new int[]{R.string.setting_control_panel_frame_rate_24, R.string.setting_control_panel_frame_rate_30, R.string.setting_control_panel_frame_rate_60, R.string.toast_setting_slow_motion_frame_rate_120, R.string.toast_setting_slow_motion_frame_rate_240, R.string.toast_setting_slow_motion_frame_rate_360, R.string.toast_setting_slow_motion_frame_rate_960}, new int[]{R.drawable.ic_fps_24, R.drawable.ic_fps_30, R.drawable.ic_fps_60, R.drawable.ic_fps_120, R.drawable.ic_fps_240, R.drawable.ic_fps_360, R.drawable.ic_fps_960}, R.string.setting_control_panel_frame_rate, R.string.setting_control_panel_frame_rate);
        // Timelapse holds a Float, 7.5f, with persist type 4, checked only against
        // TIMELAPSE_VALUES with no labels.
        addSetting(map, SettingsManager.VIDEO_TIMELAPSE, Float.valueOf(7.5f), 4, SettingsManager.TIMELAPSE_VALUES);
        // Stabilization defaults to 1 with persist type 4. Three labels, toasts and icons are
        // matched to VSTAB_IHC_ON_OFF, and the talkback string is the content description.
        addSetting(map, SettingsManager.VIDEO_STABILIZATION, 1, 4, SettingsManager.VSTAB_IHC_ON_OFF, new int[]{R.string.setting_control_panel_stabilization_ihc, R.string.setting_control_panel_stabilization_on, R.string.setting_control_panel_stabilization_off}, new int[]{R.string.toast_vstab_ihc_on, R.string.toast_stabilization_on, R.string.toast_stabilization_off}, new int[]{R.drawable.ic_stabilize_ihc_on, R.drawable.ic_stabilize_on, R.drawable.ic_stabilize_off}, R.string.setting_control_panel_stabilization, R.string.talkback_stabilization);
        // persistType is never called here, so this entry keeps the builder default of 1 while its
        // cache type is 3.
        SettingBuilder<Integer> vstabIhcSupportBuilder = new SettingBuilder<>(0, SettingsManager.VSTAB_IHC_SUPPORT.mName);
        vstabIhcSupportBuilder.allowedValues(SettingsManager.ON_OFF);
        vstabIhcSupportBuilder.cacheType();
        map.put(SettingsManager.VSTAB_IHC_SUPPORT, vstabIhcSupportBuilder.build());
        addSetting(map, SettingsManager.VSTAB_IHC_TYPE, 1, 2, SettingsManager.ON_OFF);
        // Built the same way as the video sizes: EMPTY default, persist type 3, cache type 3,
        // PARAM_AND_RESTART.
        SettingBuilder<VideoFormat> vstabIhcResolutionBuilder = new SettingBuilder<>(VideoFormat.EMPTY, SettingsManager.VSTAB_IHC_RESOLUTION.mName);
        vstabIhcResolutionBuilder.persistType(3);
        vstabIhcResolutionBuilder.cacheType();
        vstabIhcResolutionBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.VSTAB_IHC_RESOLUTION, vstabIhcResolutionBuilder.build());
        // Seven arguments with three int arrays select the night-vision overload. That gives
        // persist type 1, cache type 2 and that overload's fixed title and content description.
        addSetting(map, SettingsManager.VIDEO_NIGHT_VISION, 0, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_video_night_vision_on, R.string.setting_control_panel_video_night_vision_off}, new int[]{R.string.toast_video_night_vision_on, R.string.toast_video_night_vision_off}, new int[]{R.drawable.ic_video_night_vision_on, R.drawable.ic_video_night_vision_off});
        // The microphone default is 2 with four labels and four icons. Positions 0 and 2 share
        // ic_mic_on. Update type NONE is passed explicitly.
        addSetting(map, SettingsManager.MICROPHONE, 2, 2, SettingsManager.MIC_INTERNAL_EXTERNAL_ON_OFF, new int[]{R.string.setting_internal_microphone_on, R.string.setting_external_microphone_on, R.string.setting_microphone_on, R.string.setting_microphone_off}, new int[]{R.drawable.ic_mic_on, R.drawable.ic_mic_external, R.drawable.ic_mic_on, R.drawable.ic_mic_off}, R.string.setting_control_panel_mic, R.string.talkback_microphone, Setting.UpdateType.NONE);
        addSetting(map, SettingsManager.EXTERNAL_MICROPHONE, 1, 2, SettingsManager.MIC_INTERNAL_EXTERNAL);
        addSetting(map, SettingsManager.PHOTOS_APP_STABILIZATION, 1, 2, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_stabilization_on, R.string.setting_control_panel_stabilization_off}, new int[]{R.drawable.ic_stabilize_on, R.drawable.ic_stabilize_off}, R.string.setting_control_panel_stabilization, R.string.talkback_stabilization, paramUpdateType);
        addSetting(map, SettingsManager.DTFE_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        // The ROI weight starts at 700 with persist type 2 and no range list, so nothing in the
        // builder bounds it.
        addSetting(map, SettingsManager.ROI_WEIGHT, 700, 2);
        // toArray with a zero-length array returns a new MeteringRectangle[] sized to the list.
        // Each call of getSettingsMap creates its own default array.
        addSetting(map, SettingsManager.ROI, SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]), 1);
        addSetting(map, SettingsManager.ROI_LOCK, Boolean.FALSE, 1);
        addSetting(map, SettingsManager.AF_LOCK, Boolean.FALSE, 1);
        addSetting(map, SettingsManager.GEO_LOCATION_EULA, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // Location and its status use persist type 1, like the other runtime state near them.
        addSetting(map, SettingsManager.GEO_LOCATION, SettingsManager.DEFAULT_LOCATION, 1);
        addSetting(map, SettingsManager.GEO_LOCATION_STATUS, 0, 1);
        // The three calibration strings start empty with persist type 1.
        addSetting(map, SettingsManager.AF_CALIBRATION, "", 1);
        addSetting(map, SettingsManager.AWB_CALIBRATION, "", 1);
        addSetting(map, SettingsManager.LENS_SHADING_CALIBRATION, "", 1);
        addSetting(map, SettingsManager.QUICK_DRAW_TUTORIAL, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        // Quick-capture facing defaults to 1 and quick-view display mode to 0, both with persist
        // type 2 and their own allowed lists.
        addSetting(map, SettingsManager.QUICK_CAPTURE_CAMERA_FACING, 1, 2, SettingsManager.QUICK_CAPTURE_CAMERA_FACING_VALUES);
        addSetting(map, SettingsManager.QUICK_VIEW_DISPLAY_MODE, 0, 2, SettingsManager.QUICK_VIEW_DISPLAY_MODE_VALUES);
        // The output YUV, input YUV, surface texture and picture sizes are built the same way:
        // DEFAULT_SIZE, persist type 3, cache type 3, PARAM_AND_RESTART, no allowed list.
        SettingBuilder<Size> outputYuvSizeBuilder = new SettingBuilder<>(SettingsManager.DEFAULT_SIZE, SettingsManager.OUTPUT_YUV_SIZE.mName);
        outputYuvSizeBuilder.persistType(3);
        outputYuvSizeBuilder.cacheType();
        outputYuvSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.OUTPUT_YUV_SIZE, outputYuvSizeBuilder.build());
        SettingBuilder<Size> inputYuvSizeBuilder = new SettingBuilder<>(SettingsManager.DEFAULT_SIZE, SettingsManager.INPUT_YUV_SIZE.mName);
        inputYuvSizeBuilder.persistType(3);
        inputYuvSizeBuilder.cacheType();
        inputYuvSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.INPUT_YUV_SIZE, inputYuvSizeBuilder.build());
        SettingBuilder<Size> outputSurfaceTexSizeBuilder = new SettingBuilder<>(SettingsManager.DEFAULT_SIZE, SettingsManager.OUTPUT_SURFACE_TEX_SIZE.mName);
        outputSurfaceTexSizeBuilder.persistType(3);
        outputSurfaceTexSizeBuilder.cacheType();
        outputSurfaceTexSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.OUTPUT_SURFACE_TEX_SIZE, outputSurfaceTexSizeBuilder.build());
        SettingBuilder<Size> pictureSizeBuilder = new SettingBuilder<>(SettingsManager.DEFAULT_SIZE, SettingsManager.PICTURE_SIZE.mName);
        pictureSizeBuilder.persistType(3);
        pictureSizeBuilder.cacheType();
        pictureSizeBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.PICTURE_SIZE, pictureSizeBuilder.build());
        // A Size with an UpdateType selects the Size overload (persist type 2). The same Size with
        // an int on the lines below selects the generic overload (persist type 1).
        addSetting(map, SettingsManager.PICTURE_SIZE_REAR, SettingsManager.DEFAULT_SIZE, updateType);
        addSetting(map, SettingsManager.PICTURE_SIZE_FRONT, SettingsManager.DEFAULT_SIZE, updateType);
        addSetting(map, SettingsManager.PICTURE_SIZE_CLI, SettingsManager.DEFAULT_SIZE, paramUpdateType);
        addSetting(map, SettingsManager.PICTURE_SIZE_PREVIOUS, SettingsManager.DEFAULT_SIZE, 1);
        addSetting(map, SettingsManager.PREVIEW_SIZE, SettingsManager.DEFAULT_SIZE, 1);
        addSetting(map, SettingsManager.PREVIEW_SIZE_DEBUG_ENABLE, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        // Photo aspect ratio starts at STANDARD, while the two video aspect ratios start at
        // HD_WIDESCREEN. The label and icon arrays are the same.
        addSetting(map, SettingsManager.ASPECT_RATIO, AspectRatio.STANDARD, 2, SettingsManager.ASPECT_RATIO_VALUES, new int[]{R.string.picture_aspect_ratio_square, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_full, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_3x4, R.string.picture_aspect_ratio_9x16, R.string.picture_aspect_ratio_9x22, R.string.picture_aspect_ratio_16x9, R.string.picture_aspect_ratio_22x9, R.string.picture_aspect_ratio_square_1x1}, new int[]{R.drawable.ic_ratio_1x1, R.drawable.ic_ratio_3x4, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_full, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_4x3, R.drawable.ic_ratio_9x16, R.drawable.ic_ratio_9x22, R.drawable.ic_ratio_16x9, R.drawable.ic_ratio_22x9, R.drawable.ic_ratio_1x1}, R.string.setting_control_panel_aspect_ratio, R.string.setting_control_panel_aspect_ratio, paramUpdateType);
        addSetting(map, SettingsManager.AE_FPS_DEBUG_ENABLE, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        // The three AE FPS ranges share AE_FPS_DEFAULT as their default, with persist type 1.
        addSetting(map, SettingsManager.AE_FPS_RANGE, SettingsManager.AE_FPS_DEFAULT, 1);
        addSetting(map, SettingsManager.AE_FPS_RANGE_FRNT_OVR, SettingsManager.AE_FPS_DEFAULT, 1);
        addSetting(map, SettingsManager.AE_FPS_RANGE_BACK_OVR, SettingsManager.AE_FPS_DEFAULT, 1);
        // Exposure compensation sets only persist type 3 and a talkback content description. It
        // has no allowed list and keeps update type NONE.
        SettingBuilder<Integer> aeCompensationBuilder = new SettingBuilder<>(0, SettingsManager.AE_COMPENSATION.mName);
        aeCompensationBuilder.persistType(3);
        aeCompensationBuilder.contentDescription(R.string.talkback_pro_mode_exposure);
        map.put(SettingsManager.AE_COMPENSATION, aeCompensationBuilder.build());
        addSetting(map, SettingsManager.AE_COMPENSATION_PRO, 0, 3);
        addSetting(map, SettingsManager.ALWAYS_AWARE, 1, 2, SettingsManager.AA_OCR_VALUES);
        addSetting(map, SettingsManager.APP_INFO, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MEMORY_STATS, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // A new CaptureIntent object is the default on each getSettingsMap call.
        addSetting(map, SettingsManager.CAPTURE_INTENT, new CaptureIntent(), 1);
        // Camera facing starts at -1, checked against FACING_VALUES with persist type 2.
        addSetting(map, SettingsManager.CAMERA_FACING, -1, 2, SettingsManager.FACING_VALUES);
        // One Float 1.0 is the default for every zoom and zoom-limit entry below.
        Float defaultZoom = Float.valueOf(1.0f);
        addSetting(map, SettingsManager.ZOOM, defaultZoom, 1);
        addSetting(map, (SettingsManager.Key) SettingsManager.ZOOM_UI_ANALYTICS, defaultZoom, 1);
        addSetting(map, SettingsManager.ZOOM_LIMIT_MAX, defaultZoom, 1);
        addSetting(map, SettingsManager.ZOOM_CROP_REGION, SettingsManager.SCALAR_CROP_DEFAULT, 1);
        addSetting(map, SettingsManager.ZOOM_CROP_REGION_SLV, SettingsManager.SCALAR_CROP_DEFAULT_SLV, 1);
        addSetting(map, SettingsManager.ZOOM_SEGMENT, SettingsManager.ZOOM_SEGMENT_DEFAULT, 1);
        addSetting(map, SettingsManager.COMPOSITION_GUIDE, 0, 2, SettingsManager.COMPOSITION_GUIDE_VALUES);
        // Post-capture review defaults to 3 with persist type 2 and PARAM_AND_RESTART, set
        // directly on the builder.
        SettingBuilder<Integer> postCaptureReviewBuilder = new SettingBuilder<>(3, SettingsManager.POST_CAPTURE_REVIEW.mName);
        postCaptureReviewBuilder.persistType(2);
        postCaptureReviewBuilder.allowedValues(SettingsManager.POST_CAPTURE_REVIEW_VALUES);
        postCaptureReviewBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.POST_CAPTURE_REVIEW, postCaptureReviewBuilder.build());
        // The default follows FeaturesUtil.SUPPORT_REPROC, and MCF_ALLOW on the next line follows
        // SUPPORT_MCF, both read when the map is built.
        addSetting(map, SettingsManager.REPROC_ALLOW, Boolean.valueOf(FeaturesUtil.SUPPORT_REPROC), 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MCF_ALLOW, Boolean.valueOf(FeaturesUtil.SUPPORT_MCF), 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MCF_DEBUG_MASK0, 0, 2);
        addSetting(map, SettingsManager.MCF_DEBUG_MASK1, 0, 2);
        addSetting(map, SettingsManager.MCF_DEBUG_MASK2, 0, 2);
        addSetting(map, SettingsManager.MCF_DEBUG_LOGDD_MASK, 0, 2);
        // This mask holds the String "0", while the masks around it hold Integer 0. The default's
        // type follows the key's type parameter.
        addSetting(map, SettingsManager.MCF_DEBUG_LOGAD_MASK, "0", 2);
        addSetting(map, SettingsManager.MCF_DEBUG_LOGML_MASK, 0, 2);
        addSetting(map, SettingsManager.MCF_SN_ENABLE, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MCF_SP_ENABLE, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.ACTIVITY_TIMEOUT, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Average capture time starts at 333 with persist type 3.
        addSetting(map, SettingsManager.MS_AVG_CAPTURE_TIME, 333, 3);
        addSetting(map, SettingsManager.BATTERY_SAVER_LIMIT_OVR, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.BATTERY_LIMIT_OVR, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, trueValue, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.LIMITED_TOAST_PANO_CONTROL, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.CINEMAGRAPH_DEBUG, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // OIS defaults to 2 with persist type 3, allowed values AUTO_ON_OFF.
        addSetting(map, SettingsManager.OIS, 2, 3, SettingsManager.AUTO_ON_OFF);
        addSetting(map, SettingsManager.MCF_AISD, trueValue, 2, SettingsManager.TRUE_FALSE);
        // Both JPEG qualities start at 95 with persist type 2 and no allowed list.
        addSetting(map, SettingsManager.JPEG_QUALITY, 95, 2);
        addSetting(map, SettingsManager.THUMBNAIL_JPEG_QUALITY, 95, 2);
        addSetting(map, SettingsManager.DEBUG_DUMP_PREVIEW_ON_SHUTTER_UP, Boolean.FALSE, 2);
        // Focus mode defaults to 0 with persist type 3 and FOCUS_MODE_VALUES.
        addSetting(map, SettingsManager.FOCUS_MODE, 0, 3, SettingsManager.FOCUS_MODE_VALUES);
        // Manual focus holds a Float 0.0 with persist type 3 and only a talkback content
        // description, with no allowed list.
        SettingBuilder<Float> manualFocusBuilder = new SettingBuilder<>(Float.valueOf(0.0f), SettingsManager.MANUAL_FOCUS.mName);
        manualFocusBuilder.persistType(3);
        manualFocusBuilder.contentDescription(R.string.talkback_pro_mode_auto_focus);
        map.put(SettingsManager.MANUAL_FOCUS, manualFocusBuilder.build());
        addSetting(map, SettingsManager.FACE_BEAUTY_REGION_CONFIG, "", 1);
        // The default is 1 when SettingsManager.shouldFaceBeautyDefaultAuto() is true at map-build
        // time, otherwise 0. Persist type 5 appears only on this entry.
        addSetting(map, SettingsManager.FACE_BEAUTY, Integer.valueOf(SettingsManager.shouldFaceBeautyDefaultAuto() ? 1 : 0), 5, SettingsManager.FACE_BEAUTY_VALUES, new int[]{R.string.setting_face_beauty_auto, R.string.setting_face_beauty_manual, R.string.setting_face_beauty_off}, new int[]{R.drawable.ic_beauty_auto, R.drawable.ic_beauty_on, R.drawable.ic_beauty_off}, R.string.setting_control_panel_face_beauty, R.string.talkback_face, Setting.UpdateType.PARAM);
        // Face beauty level defaults to 4, with persist type 3, FACE_BEAUTY_LEVEL_VALUES and
        // update type PARAM.
        SettingBuilder<Integer> faceBeautyLevelBuilder = new SettingBuilder<>(4, SettingsManager.FACE_BEAUTY_LEVEL.mName);
        faceBeautyLevelBuilder.persistType(3);
        faceBeautyLevelBuilder.allowedValues(SettingsManager.FACE_BEAUTY_LEVEL_VALUES);
        faceBeautyLevelBuilder.updateType(Setting.UpdateType.PARAM);
        map.put(SettingsManager.FACE_BEAUTY_LEVEL, faceBeautyLevelBuilder.build());
        addSetting(map, SettingsManager.FACE_BEAUTY_LEVEL_ENABLE, trueValue, 2);
        // Each fine-tune level starts at -1 with persist type 3, so an unset level can be told
        // apart from any stored value of 0 or more.
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_WHITE, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TAN, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_RED, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_NATURAL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL, -1, 3);
        addSetting(map, SettingsManager.FACE_BEAUTY_FIRST_USE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.FACE_BEAUTY_DEFAULT_FEATURES, "", 2);
        // Face beauty version starts as the String "V8" with persist type 2.
        addSetting(map, SettingsManager.FACE_BEAUTY_VERSION, "V8", 2);
        addSetting(map, SettingsManager.CURRENT_PHYSICAL_CAMERA_ID, "", 2);
        addSetting(map, SettingsManager.FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL, -1, 3);
        // Tap-preview toggle and video portrait both use persist type 4 with TRUE_FALSE.
        addSetting(map, SettingsManager.TOGGLE_TAP_PREVIEW, Boolean.FALSE, 4, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.VIDEO_PORTRAIT, Boolean.FALSE, 4, SettingsManager.TRUE_FALSE);
        // Video portrait level holds a Float 0.3 with persist type 4 and
        // VIDEO_PORTRAIT_LEVEL_VALUES, and keeps update type NONE.
        SettingBuilder<Float> videoPortraitLevelBuilder = new SettingBuilder<>(Float.valueOf(0.3f), SettingsManager.VIDEO_PORTRAIT_LEVEL.mName);
        videoPortraitLevelBuilder.persistType(4);
        videoPortraitLevelBuilder.allowedValues(SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES);
        map.put(SettingsManager.VIDEO_PORTRAIT_LEVEL, videoPortraitLevelBuilder.build());
        // The VOIDE_ keys are used as spelled in SettingsManager. Slider flag, zoom and blur
        // result use persist types 2, 1 and 1.
        addSetting(map, SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.VOIDE_PORTRAIT_ZOOM, defaultZoom, 1);
        addSetting(map, SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT, -1, 1);
        // Both mirror effect entries start from the same SettingsManager.DEFAULT_EFFECT_TYPE
        // object.
        addSetting(map, SettingsManager.MIRROR_EFFECT_TYPE, SettingsManager.DEFAULT_EFFECT_TYPE, 1);
        addSetting(map, SettingsManager.MIRROR_EFFECT_SAVE_STATE, SettingsManager.DEFAULT_EFFECT_TYPE, 1);
        addSetting(map, SettingsManager.MINIATURE_BOKEH, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.MINIATURE_BOKEH_PARAMS, SettingsManager.DEFAULT_MINIATURE_BOKEH_PARAMS, 1);
        // Each bokeh level starts at -1 with persist type 2. SINGLE_BOKEH_LEVEL below uses -1 with
        // persist type 4.
        addSetting(map, SettingsManager.CUTOUT_DEFAULT_LEVEL, -1, 2);
        addSetting(map, SettingsManager.RTBOKEH_LEVEL, -1, 2);
        addSetting(map, SettingsManager.PORTRAIT_LENS_FV_BOKEH_LEVEL, -1, 2);
        addSetting(map, SettingsManager.PORTRAIT_LENS_WIDE_BOKEH_LEVEL, -1, 2);
        addSetting(map, SettingsManager.PORTRAIT_LENS_ST_BOKEH_LEVEL, -1, 2);
        addSetting(map, SettingsManager.PORTRAIT_LENS_CU_BOKEH_LEVEL, -1, 2);
        // A null default is stored as is. The generic overload takes T from the key, so the
        // literal null compiles.
        addSetting(map, SettingsManager.RTBOKEH_ROI, null, 1);
        addSetting(map, SettingsManager.RTBOKEH_STATES, 0, 2);
        addSetting(map, SettingsManager.SINGLE_BOKEH_LEVEL, -1, 4);
        addSetting(map, SettingsManager.SINGLE_BOKEH, 1, 1);
        addSetting(map, SettingsManager.PORTRAIT_LENS_ZOOM, defaultZoom, 1);
        // The default is the ordinal of SettingsHelper.getPortraitLensDefaultOption(), so
        // reordering that enum's constants changes the stored Integer.
        addSetting(map, SettingsManager.PORTRAIT_LENS_FOCAL_SEGMENT, Integer.valueOf(SettingsHelper.getPortraitLensDefaultOption().ordinal()), 2);
        addSetting(map, SettingsManager.SELECTIVE_COLOR, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        // The selective color threshold starts at 500 and the pixel at 0, both persist type 2. The
        // ROI starts null with persist type 1.
        addSetting(map, SettingsManager.SELECTIVE_COLOR_THRESHOLD, 500, 2);
        addSetting(map, SettingsManager.SELECTIVE_COLOR_PIXEL, 0, 2);
        addSetting(map, SettingsManager.SELECTIVE_COLOR_ROI, null, 1);
        // Model and capture dialog flags start true with persist type 2 and TRUE_FALSE.
        addSetting(map, SettingsManager.GESTURE_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_CUD_MODEL_DISPLAY_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_DOC_SCAN_CAPTURE_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_SLIDE_SCAN_CAPTURE_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        // White balance defaults to 1, with persist type 3, WHITE_BALANCE_VALUES, a talkback
        // description and update type PARAM.
        SettingBuilder<Integer> whiteBalanceBuilder = new SettingBuilder<>(1, SettingsManager.WHITE_BALANCE.mName);
        whiteBalanceBuilder.persistType(3);
        whiteBalanceBuilder.allowedValues(SettingsManager.WHITE_BALANCE_VALUES);
        whiteBalanceBuilder.contentDescription(R.string.talkback_pro_mode_white_balance);
        whiteBalanceBuilder.updateType(Setting.UpdateType.PARAM);
        map.put(SettingsManager.WHITE_BALANCE, whiteBalanceBuilder.build());
        // Kelvin starts at 2300 with persist type 3 and no allowed list.
        addSetting(map, SettingsManager.WHITE_BALANCE_KELVIN, 2300, 3);
        // ISO defaults to 0 with nine labels, the first being pro_side_bar_auto. build() reads the
        // labels by each value's index in ISO_ALLOW_VALUES, so that list can hold at most nine
        // values.
        SettingBuilder<Integer> isoBuilder = new SettingBuilder<>(0, SettingsManager.ISO.mName);
        isoBuilder.persistType(3);
        isoBuilder.allowedValues(SettingsManager.ISO_ALLOW_VALUES);
        isoBuilder.resources(new int[]{R.string.pro_side_bar_auto, R.string.setting_ISO_50, R.string.setting_ISO_60, R.string.setting_ISO_100, R.string.setting_ISO_200, R.string.setting_ISO_400, R.string.setting_ISO_800, R.string.setting_ISO_1600, R.string.setting_ISO_3200});
        isoBuilder.contentDescription(R.string.talkback_pro_mode_iso);
        isoBuilder.updateType(Setting.UpdateType.PARAM);
        map.put(SettingsManager.ISO, isoBuilder.build());
        // Exposure time is a Long starting at 0L. It has 34 labels, the first pro_side_bar_auto
        // and the rest shutter-speed strings, so EXPOSURE_TIME_VALUES can hold at most 34 entries.
        SettingBuilder<Long> exposureTimeBuilder = new SettingBuilder<>(0L, SettingsManager.EXPOSURE_TIME.mName);
        exposureTimeBuilder.persistType(3);
        exposureTimeBuilder.allowedValues(SettingsManager.EXPOSURE_TIME_VALUES);
        exposureTimeBuilder.resources(new int[]{R.string.pro_side_bar_auto, R.string.shutter_speed_1_6000, R.string.shutter_speed_1_4000, R.string.shutter_speed_1_3000, R.string.shutter_speed_1_2000, R.string.shutter_speed_1_1500, R.string.shutter_speed_1_1000, R.string.shutter_speed_1_750, R.string.shutter_speed_1_500, R.string.shutter_speed_1_350, R.string.shutter_speed_1_250, R.string.shutter_speed_1_180, R.string.shutter_speed_1_125, R.string.shutter_speed_1_90, R.string.shutter_speed_1_60, R.string.shutter_speed_1_45, R.string.shutter_speed_1_30, R.string.shutter_speed_1_20, R.string.shutter_speed_1_15, R.string.shutter_speed_1_10, R.string.shutter_speed_1_8, R.string.shutter_speed_1_6, R.string.shutter_speed_1_4, R.string.shutter_speed_1_3, R.string.shutter_speed_1_2, R.string.shutter_speed_1_1, R.string.shutter_speed_2_1, R.string.shutter_speed_3_1, R.string.shutter_speed_4_1, R.string.shutter_speed_6_1, R.string.shutter_speed_8_1, R.string.shutter_speed_12_1, R.string.shutter_speed_16_1, R.string.shutter_speed_32_1});
        exposureTimeBuilder.contentDescription(R.string.talkback_pro_mode_shutter_speed);
        exposureTimeBuilder.updateType(Setting.UpdateType.PARAM);
        map.put(SettingsManager.EXPOSURE_TIME, exposureTimeBuilder.build());
        // Stored as a Long, 0L, to match the key's type.
        addSetting(map, SettingsManager.NATIVE_MAX_EXPOSURE_TIME, 0L, 2);
        // The pano entries use String defaults with String allowed lists and persist type 1.
        // build() never checks that the default string is one of the allowed values.
        addSetting(map, SettingsManager.PANO_FOCUS_MODE, "Auto", 1, SettingsManager.PANO_FOCUS_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_SENSOR_MODE, "GyroScope", 1, SettingsManager.SENSOR_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_AUTO_END_SENSOR_MODE, "GyroScope", 1, SettingsManager.SENSOR_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_PROJECTION_MODE, "Equirectangular", 1, SettingsManager.PROJECTION_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_MOTION_DETECTION_MODE, "HighQuality", 1, SettingsManager.MOTION_DETECTION_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_PREVIEW_SIZE, SettingsManager.DEFAULT_SIZE, 1);
        addSetting(map, SettingsManager.PANO_CAPTURE_MODE, "REPEATING_REQUEST", 1, SettingsManager.PANO_CAPTURE_MODE_VALUES);
        addSetting(map, SettingsManager.PANO_AUTO_ROUND_END, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.PANO_MAKE_360_MODE, trueValue, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.PANO_SAVE_OUTPUT_BY_ENGINE, trueValue, 1, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.PANO_DUMP_INPUT_IMAGE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // The goal angle is a Float 450.0 and the aspect gain a Float 1.07, each limited by its
        // own list.
        addSetting(map, SettingsManager.PANO_GOAL_ANGLE, Float.valueOf(450.0f), 1, SettingsManager.GOAL_ANGLE_VALUES);
        addSetting(map, SettingsManager.PANO_ASPECT_RATION_GAIN, Float.valueOf(1.07f), 1, SettingsManager.ASPECT_RATIO_GAIN_VALUES);
        addSetting(map, SettingsManager.PANO_SELFIE_PICTURE_SIZE, SettingsManager.DEFAULT_SIZE, 1);
        addSetting(map, SettingsManager.PANO_SELFIE_PREVIEW_SIZE, SettingsManager.DEFAULT_SIZE, 1);
        addSetting(map, SettingsManager.PANO_SELFIE_DUMP_INPUT_IMAGE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.PANO_ANTI_FLICKER_MODE, 0, 1, SettingsManager.ON_OFF);
        addSetting(map, SettingsManager.PANO_AUTO_EX_MODE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DUAL_RT_DEPTH, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DUAL_SUPPORT_ALL_SIZES, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // BACK_TYPE uses persist type 2, while the physical back and front types use 1, even
        // though BACK_TYPE and BACK_PHYSICAL_TYPE start from the same CameraType.
        addSetting(map, SettingsManager.BACK_TYPE, CameraType.BACK_MAIN, 2);
        addSetting(map, SettingsManager.BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN, 1);
        addSetting(map, SettingsManager.FRONT_PHYSICAL_TYPE, CameraType.FRONT_MAIN, 1);
        // Ultra-wide facing defaults to 1 with persist type 3.
        addSetting(map, SettingsManager.ULTRA_WIDE_FACING, 1, 3, SettingsManager.ULTRA_WIDE_FACING_VALUES);
        addSetting(map, SettingsManager.CAMERA_STOP_COUNT, 0, 2);
        // The QCFA session defaults to 0 within QCFA_SESSIONS with persist type 1.
        addSetting(map, SettingsManager.QCFA_SESSION, 0, 1, SettingsManager.QCFA_SESSIONS);
        addSetting(map, SettingsManager.QCFA_REMOSAIC_FINISHED, Boolean.FALSE, 1, SettingsManager.TRUE_FALSE);
        // Motion photos defaults to 0 with persist type 4. Three labels and icons are matched to
        // AUTO_ON_OFF, and the update type is PARAM.
        addSetting(map, SettingsManager.MOTION_PHOTOS, 0, 4, SettingsManager.AUTO_ON_OFF, new int[]{R.string.setting_control_panel_active_photo_auto, R.string.setting_control_panel_active_photo_on, R.string.setting_control_panel_active_photo_off}, new int[]{R.drawable.ic_active_photos_auto, R.drawable.ic_active_photos_on, R.drawable.ic_active_photos_off}, R.string.setting_control_panel_active_photo, R.string.talkback_motion, Setting.UpdateType.PARAM);
        // The duration is a Long, 4000L, through the persist-type-2 overload, with seven labels
        // and update type PARAM. MOTION_PHOTOS_DURATIONS_VALUES can hold at most seven entries.
        addSetting(map, SettingsManager.MOTION_PHOTOS_DURATIONS, 4000L, SettingsManager.MOTION_PHOTOS_DURATIONS_VALUES, new int[]{R.string.motion_photos_durations_4, R.string.motion_photos_durations_5, R.string.motion_photos_durations_6, R.string.motion_photos_durations_7, R.string.motion_photos_durations_8, R.string.motion_photos_durations_9, R.string.motion_photos_durations_10}, Setting.UpdateType.PARAM);
        // Ground truths start as an empty String with persist type 2 and PARAM_AND_RESTART, and
        // are limited to MLRN_GROUND_TRUTHS_VALUES.
        SettingBuilder<String> groundTruthsBuilder = new SettingBuilder<>("", SettingsManager.MCF_MLRN_GROUND_TRUTHS.mName);
        groundTruthsBuilder.persistType(2);
        groundTruthsBuilder.allowedValues(SettingsManager.MLRN_GROUND_TRUTHS_VALUES);
        groundTruthsBuilder.updateType(Setting.UpdateType.PARAM_AND_RESTART);
        map.put(SettingsManager.MCF_MLRN_GROUND_TRUTHS, groundTruthsBuilder.build());
        addSetting(map, SettingsManager.MCF_ML_MODEL_SCENE_DETECTION, Boolean.FALSE, 2);
        // The smile and gesture auto-capture defaults are 0 within AUTO_ON_OFF. Composition
        // capture is 0 within ON_OFF.
        addSetting(map, SettingsManager.MCF_AUTO_CAPTURE_SMILE, 0, 2, SettingsManager.AUTO_ON_OFF);
        addSetting(map, SettingsManager.MCF_AUTO_CAPTURE_GESTURE, 0, 2, SettingsManager.AUTO_ON_OFF);
        addSetting(map, SettingsManager.MCF_COMPOSITION_CAPTURE, 0, 2, SettingsManager.ON_OFF);
        // Six arguments whose last two are int arrays select the format overload, giving persist
        // type 2, cache type 3 and update type PARAM.
        addSetting(map, SettingsManager.FILE_FORMAT, 0, SettingsManager.FILE_FORMATS, new int[]{R.string.setting_control_panel_format_jpg, R.string.setting_control_panel_format_raw, R.string.setting_control_panel_format_jpg_raw}, new int[]{R.drawable.ic_format_jpg, R.drawable.ic_format_raw, R.drawable.ic_format_raw_jpg});
        addSetting(map, SettingsManager.AI_SCENE_DETECTION_DEBUG, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.AI_SCENE_DETECTION_AUTO_CAPTURE_DEBUG, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_DETECTION_GROUPSHOT_JUMP, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_DETECTION, trueValue, 2, SettingsManager.TRUE_FALSE);
        // The detected scene type starts as the String "NONE", with no allowed list.
        addSetting(map, SettingsManager.AI_SCENE_DETECT_TYPE, "NONE", 2);
        // Every scene adjustment and suggestion starts true with persist type 2 and TRUE_FALSE.
        // The debug pill flag starts false.
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_FOOD, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_PET_MOTION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_PET_STILL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_STILL, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_MOTION, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_MOON, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_FIREWORKS, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_MACRO, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_TEXT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_BLUESKY, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_FLOWER, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_ADJUSTMENT_GREENERY, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_AI_SCENE_ADJUSTMENT_SHOW_PILL, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_NIGHT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_PORTRAIT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_MACRO, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_PHOTO, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_GROUPSHOT, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_SCENE_SUGGESTION_NONE, trueValue, 2, SettingsManager.TRUE_FALSE);
        // The best-shot entries for low-light selfie, image stabilization and CUD start as "AUTO"
        // with persist type 1, each with its own allowed list.
        addSetting(map, SettingsManager.AI_LOW_LIGHT_SELFIE_BESTSHOT, "AUTO", 1, SettingsManager.AI_LOW_LIGHT_SELFIE_VALUES);
        addSetting(map, SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT, "AUTO", 1, SettingsManager.AI_IMAGE_STABILIZATION_VALUES);
        addSetting(map, SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AI_CUD_BESTSHOT, "AUTO", 1, SettingsManager.AI_CUD_VALUES);
        // Audio zoom starts on unless SettingsHelper.isAudioZoomDefaultOff() returns true.
        addSetting(map, SettingsManager.AUDIO_ZOOM_ENABLED, Boolean.valueOf(!SettingsHelper.isAudioZoomDefaultOff()), SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        // The HDR10 icons and title start as the plain HDR10 ones. The feature check below swaps
        // in the HDR10+ icons and title when supported.
        int[] hdr10Icons = {R.drawable.ic_hdr10, R.drawable.ic_hdr10_off};
        int hdr10Title;
        if (AppFeatures.getInstance().supports(Feature.VIDEO_HDR10_PLUS)) {
            hdr10Icons = new int[]{R.drawable.ic_hdr10_plus, R.drawable.ic_hdr10_plus_off};
            hdr10Title = R.string.main_setting_video_hdr10_plus;
        } else {
            hdr10Title = R.string.main_setting_video_hdr10;
        }
        // hdr10Title is both the dialog title and the content description. This goes through the
        // toast overload, so the update type is PARAM.
        addSetting(map, SettingsManager.VIDEO_HDR10, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_control_panel_hdr10_on, R.string.setting_control_panel_hdr10_off}, new int[]{R.string.toast_turn_on_hdr10, R.string.toast_turn_off_hdr10}, hdr10Icons, hdr10Title, hdr10Title);
        addSetting(map, SettingsManager.MTK_VIDEO_SHDR_ENABLE, Boolean.FALSE, SettingsManager.TRUE_FALSE, new int[]{R.string.setting_true, R.string.setting_false}, updateType);
        addSetting(map, SettingsManager.AUTO_FOCUS_TRACKING, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.AUTO_FOCUS_TRACKING_MODE, 0, 1);
        addSetting(map, SettingsManager.AUTO_FPS, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_CAMERA_ID_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // The debug camera id is the String "7", not an Integer.
        addSetting(map, SettingsManager.DEBUG_CAMERA_ID, "7", 2);
        addSetting(map, SettingsManager.DUMP_CAPTURE_INFO, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DUMP_FACE_DETECT_INFO_PER_FRAME, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.BG_SERVICE_PROCESSING, 0, 2, SettingsManager.ON_OFF);
        addSetting(map, SettingsManager.SEQ_ID, 0, 2);
        // The launch action starts at OnLaunchAction.NONE with persist type 1.
        addSetting(map, SettingsManager.ON_LAUNCH_ACTION, OnLaunchAction.NONE, 1);
        addSetting(map, SettingsManager.CINEMAGRAPH_FILE_FORMAT, 0, 2, SettingsManager.CINEMAGRAPH_FILE_FORMATS);
        // The timestamps are Long 0L so they match the key's Long type.
        addSetting(map, SettingsManager.FILES_GO_DIALOG_LAST, 0L, 2);
        addSetting(map, SettingsManager.FILES_GO_DIALOG_TIME, 0L, 2);
        addSetting(map, SettingsManager.FILES_GO_DIALOG_COUNT, 0, 2);
        addSetting(map, SettingsManager.QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_INITIAL_PREVIEW, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_INITIAL_PREVIEW_MAX_COUNT, 30, 2);
        // The cache tag strings start empty with persist type 2.
        addSetting(map, SettingsManager.CACHE_TAG, "", 2);
        addSetting(map, SettingsManager.CACHE_SHORTCUT_TAG, "", 2);
        addSetting(map, SettingsManager.FACE_BEAUTY_REGION_CONFIG_CACHE, "", 2);
        addSetting(map, SettingsManager.CACHE_VERSION_TAG, "", 2);
        addSetting(map, SettingsManager.QCFA_DEBUG_IGNORE_SHOT_CONDITIONS, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.LIMIT_SURFACE_SIZE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_ALWAYS_LOG_SHUTTER_LAG, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_DISABLE_BG_SERVICE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DISPLAY_FLASH_PROCESS, Boolean.FALSE, 1);
        addSetting(map, SettingsManager.AUTO_DISPLAY_FLASH_FIRE, Boolean.FALSE, 1);
        // Index 0 of mFlashLuxRange sets the turn-on lux and index 1 the turn-off lux, so the
        // array needs at least two entries when this runs.
        addSetting(map, SettingsManager.AUTO_DISPLAY_FLASH_TURN_ON_LUX, Float.valueOf(JsonConfig.mDeviceConfigHolder.mFlashLuxRange[0]), 2);
        addSetting(map, SettingsManager.AUTO_DISPLAY_FLASH_TURN_OFF_LUX, Float.valueOf(JsonConfig.mDeviceConfigHolder.mFlashLuxRange[1]), 2);
        // The three dual-capture camera types start at CameraType.UNKNOWN with persist type 2.
        addSetting(map, SettingsManager.DUAL_CAPTURE_FRONT_CAMERA_TYPE, CameraType.UNKNOWN, 2);
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, CameraType.UNKNOWN, 2);
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, CameraType.UNKNOWN, 2);
        addSetting(map, SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE, 1, 2);
        addSetting(map, SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE, 0, 2);
        addSetting(map, SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE, 1, 2);
        // All dual-capture zoom and zoom-limit entries start from the shared defaultZoom with
        // persist type 1.
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_FRONT_ZOOM, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX, defaultZoom, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, Boolean.FALSE, 1);
        addSetting(map, SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW, trueValue, 1);
        // Starts at -1 with persist type 1.
        addSetting(map, SettingsManager.BACK_KNIFE_SWITCH, -1, 1);
        addSetting(map, SettingsManager.SELFIE_ANIMATION_ENABLE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.SELFIE_ANIMATION_SCALE, 0, 2);
        addSetting(map, SettingsManager.SCAN_AUTO_ZOOM_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.SCAN_SLIDE_ROW_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.SCAN_AUTO_CAPTURE_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // The migration flag starts true with persist type 2.
        addSetting(map, SettingsManager.MIGRATE_CAMERA_ID_TO_CAMERA_TYPE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.UPDATE_PROMPT_TIMES_SHOWN, 0, 2);
        addSetting(map, SettingsManager.UPDATE_PROMPT_LAST_AVAILABLE_VERSION, 0, 2);
        addSetting(map, SettingsManager.UPDATE_INSTALLED_NEW_VERSION, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.UPDATE_LAST_CHECK, 0L, 2);
        addSetting(map, SettingsManager.UPDATE_DOWNLOAD_STARTED, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.MTK_SMVR_MODE_AVAILABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.SUPER_SLOW_MOTION_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_SUPER_SLOW_MOTION_KEEP_FILE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.MTK_QUICK_PREVIEW, trueValue, 2);
        addSetting(map, SettingsManager.LAST_DEBUG_UI_SETTING_SEARCH_QUERY, "", 2);
        addSetting(map, SettingsManager.MEISHE_LUT_FILE_NAME, "Original", 2);
        addSetting(map, SettingsManager.MCF_MEISHE_EFFECTS_MODE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE, trueValue, 2);
        addSetting(map, SettingsManager.MCF_BST_DSLR_MODE, trueValue, 2);
        // The transition scale starts at the Float -1.0, with persist type 2.
        addSetting(map, SettingsManager.GLOBAL_SYSTEM_SETTING_TRANSITION_ANIMATION_SCALE, Float.valueOf(-1.0f), 2);
        addSetting(map, SettingsManager.DEBUG_SHDR_MANUAL_CONTROL, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_SHDR_ENABLE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_VIDEO_HDR_STATE_ENABLE, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_VSTAB_IHC_3_OPTIONS, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED, Boolean.FALSE, 1);
        addSetting(map, SettingsManager.HIGH_RES_SWITCH_PHOTO_REMINDER, Boolean.FALSE, 1);
        // The default is 1 only when Util.isPrcBuild() is true and
        // SettingsHelper.isSmartHighResDefaultOff() is false. A non-PRC build gets 0, and so does
        // a PRC build with the default-off flag set.
        addSetting(map, SettingsManager.SMART_HIGH_RES, Integer.valueOf((!Util.isPrcBuild() || SettingsHelper.isSmartHighResDefaultOff()) ? 0 : 1), 2, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_smart_high_res_on, R.string.setting_control_panel_smart_high_res_off}, new int[]{R.string.toast_high_res_on, R.string.toast_high_res_off}, new int[]{R.drawable.ic_smart_high_res_on, R.drawable.ic_smart_high_res_off}, R.string.setting_control_panel_smart_high_res, R.string.setting_control_panel_smart_high_res);
        // The default is the first element of PREVIEW_ERROR_DELAY_TIMES, so an empty list throws
        // IndexOutOfBoundsException. Labels are null, so build() stores only the allowed values.
        addSetting(map, SettingsManager.DEBUG_PREVIEW_ERROR_DELAY_TIME, SettingsManager.PREVIEW_ERROR_DELAY_TIMES.get(0), SettingsManager.PREVIEW_ERROR_DELAY_TIMES, null, Setting.UpdateType.NONE);
        // The session id starts at 0L with persist type 2.
        addSetting(map, SettingsManager.GLOBAL_SESSION_UUID, 0L, 2);
        addSetting(map, SettingsManager.DEBUG_SMOOTH_ZOOM_JUMP, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_TO_HIGH_RES_RG_THRESHOLD, Float.valueOf(0.0f), 2);
        addSetting(map, SettingsManager.DEBUG_TO_NORMAL_RES_RG_THRESHOLD, Float.valueOf(0.0f), 2);
        addSetting(map, SettingsManager.DEBUG_ISP_HIDL, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_OFFLINE_POSTPROC, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.MCF_DEBUG_RAW_HDR, Boolean.FALSE, 2);
        addSetting(map, SettingsManager.DEBUG_DISABLE_BRIGHTNESS_BUMP, Boolean.FALSE, 2);
        // Goes through the toast overload with 1 as the default. The title argument is the on
        // label and the content description is the off label, in that parameter order.
        addSetting(map, SettingsManager.ADOBE_AUTO_CAPTURE, 1, 2, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_adobe_scan_auto_capture_on, R.string.setting_control_panel_adobe_scan_auto_capture_off}, new int[]{R.string.setting_top_bar_adobe_scan_auto_capture_on, R.string.setting_top_bar_adobe_scan_auto_capture_off}, new int[]{R.drawable.ic_adobe_auto_scan_on, R.drawable.ic_adobe_auto_scan_off}, R.string.setting_control_panel_adobe_scan_auto_capture_on, R.string.setting_control_panel_adobe_scan_auto_capture_off);
        // Also uses the toast overload, but defaults to 0, and the title and content description
        // are both the enhance title string.
        addSetting(map, SettingsManager.GOOGLE_AUTO_ENHANCE, 0, 2, SettingsManager.ON_OFF, new int[]{R.string.setting_control_panel_google_auto_enhance_on, R.string.setting_control_panel_google_auto_enhance_off}, new int[]{R.string.setting_top_bar_google_auto_enhance_on, R.string.setting_top_bar_google_auto_enhance_off}, new int[]{R.drawable.ic_google_auto_enhance, R.drawable.ic_natural_no_enhance}, R.string.setting_control_panel_google_auto_enhance, R.string.setting_control_panel_google_auto_enhance);
        addSetting(map, SettingsManager.GOOGLE_AUTO_ENHANCE_SHOW_DIALOG, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.DEBUG_AUTO_ENHANCE_KEEP_FILE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.PENDING_MEDIA_URIS, SettingsManager.DEFAULT_PENDING_URIS, 2);
        addSetting(map, SettingsManager.NOTIFICATION_PERMISSION_STATE, Boolean.FALSE, 2);
        // The long exposure type starts at 0 and the countdown duration at 0L.
        addSetting(map, SettingsManager.LONG_EXPOSURE_TYPE, 0, 2);
        addSetting(map, SettingsManager.LONGEXPOSURE_COUNTDOWN_DURATION, 0L, 2);
        // The water, traffic and light shutter speeds start at 5. The star speed starts at 2. All
        // use persist type 2.
        addSetting(map, SettingsManager.LP_WATER_SHUTTER_SPEED, 5, 2);
        addSetting(map, SettingsManager.LP_TRAFFIC_SHUTTER_SPEED, 5, 2);
        addSetting(map, SettingsManager.LP_LIGHT_SHUTTER_SPEED, 5, 2);
        addSetting(map, SettingsManager.LP_STAR_SHUTTER_SPEED, 2, 2);
        addSetting(map, SettingsManager.CMS_ENABLE, trueValue, 2, SettingsManager.TRUE_FALSE);
        addSetting(map, SettingsManager.MOTION_CAPTURE_ENABLE, Boolean.FALSE, 2, SettingsManager.TRUE_FALSE);
        // The profile level starts at 1 with persist type 2.
        addSetting(map, SettingsManager.PROFILE_LEVEL, 1, 2);
        // The elapsed time is logged only when Util.KPI_DEBUG is set, measured from the start of
        // this method, including the JSON parse.
        if (Util.KPI_DEBUG) {
            Log.d("SettingsFactory", new StringBuilder("getSettingsMap dur:").append(SystemClock.elapsedRealtime() - startTime).toString());
        }
        return map;
    }

/**
 * Mutable holder for one Setting's fields, filled through setters or public fields and turned into
 * a Setting by build(). The type parameter only shapes call sites: the stored default is an Object
 * and the allowed list is a raw List.
 */
public static final class SettingBuilder<T> {
    /**
     * Label string ids, matched by index to mAllowedValues in build().
     */
    public int[] mResources;
    /**
     * Icon ids, matched by index to mAllowedValues. This field has no setter, so the overloads
     * assign it directly.
     */
    public int[] mAndroidIcons;
    /**
     * Dialog title resource. -1 means build() leaves the Setting's title unset.
     */
    public int mDialogTitle;
    public int mContentDescription;
    /**
     * Toast string ids, matched by index to mAllowedValues. Like the icons, it is assigned
     * directly.
     */
    public int[] mToast;
    /**
     * When null, build() skips the whole per-value loop, so the label, toast and icon arrays are
     * ignored even if set.
     */
    public List mAllowedValues;
    public final Object mDefaultValue;
    public final String mName;
    /**
     * Starts at 1 from the constructor. Overloads and direct callers pass 1 to 5.
     */
    public int mPersistType;
    /**
     * Starts at 1. cacheType() sets 3, and 2 is reachable only by assigning the field.
     */
    public int mCacheType;
    /**
     * Always copied into the Setting by build(). Starts as NONE.
     */
    public Setting.UpdateType mUpdateType;

    public final void allowedValues(final List mAllowedValues) {
        this.mAllowedValues = mAllowedValues;
    }

    /**
     * Takes no argument and always writes 3.
     */
    public final void cacheType() {
        this.mCacheType = 3;
    }

    public final void persistType(final int mPersistType) {
        this.mPersistType = mPersistType;
    }

    public final void resources(final int[] mResources) {
        this.mResources = mResources;
    }

    public final void updateType(final Setting.UpdateType mUpdateType) {
        this.mUpdateType = mUpdateType;
    }

    /**
     * Sets every optional field to its "absent" form: null arrays and list, -1 for the title and
     * content description, persist and cache type 1, update type NONE. mAndroidIcons is not
     * assigned here and so starts null by Java's field default.
     */
    public SettingBuilder(final Object mDefaultValue, final String mName) {
        this.mAllowedValues = null;
        this.mPersistType = 1;
        this.mCacheType = 1;
        this.mUpdateType = Setting.UpdateType.NONE;
        this.mToast = null;
        this.mResources = null;
        this.mDialogTitle = -1;
        this.mContentDescription = -1;
        this.mDefaultValue = mDefaultValue;
        this.mName = mName;
    }

    /**
     * -1 is the sentinel build() treats as "leave unset".
     */
    public final void contentDescription(final int mContentDescription) {
        this.mContentDescription = mContentDescription;
    }

    /**
     * Each call creates a new Setting. It copies name, default, persist type and cache type into
     * the constructor, then the per-value resources, then the title and content description when
     * they are not -1, and finally the update type.
     */
    public final Setting build() {
        final Setting setting = new Setting(this.mName, this.mDefaultValue, this.mPersistType,
                this.mCacheType);

        // Allowed values are attached before any resource mapping, and the resource maps are
        // filled only when a list exists.
        if (mAllowedValues != null) {
            setting.setAllowedValues(mAllowedValues);

            // One pass over the allowed list fills all three mappings, using index i in every
            // array. For example, with values [0, 1, 2] and labels [a, b, c], value 1 maps to b.
            // An array shorter than the list throws ArrayIndexOutOfBoundsException at the first
            // missing index.
            for (int i = 0; i < mAllowedValues.size(); ++i) {
                final Object value = mAllowedValues.get(i);

                if (mResources != null) {
                    // The int is boxed to Integer before going into the value-to-label map, which
                    // is keyed by the allowed value object.
                    Integer res = mResources[i];
                    setting.mValueToResMap.put(value, res);
                }
                // Toasts use their own map, so a setting can have labels without toasts or toasts
                // without labels.
                if (mToast != null) {
                    Integer res = mToast[i];
                    setting.mValueToToastResMap.put(value, res);
                }
                // Icons go through addValueToAndroidIconEntry instead of direct map access.
                if (mAndroidIcons != null) {
                    setting.addValueToAndroidIconEntry(value, mAndroidIcons[i]);
                }
            }
        }

        // 0 is not the sentinel, so a title of 0, as MODE passes, is still copied into the
        // Setting.
        if (mDialogTitle != -1) {
            setting.mSettingDialogTitleRes = mDialogTitle;
        }

        if(mContentDescription != -1) {
            setting.mContentDescriptionRes = mContentDescription;
        }

        // Copied without a check, so a builder never given an update type yields NONE.
        setting.mUpdateType = mUpdateType;

        return setting;
    }
}
}

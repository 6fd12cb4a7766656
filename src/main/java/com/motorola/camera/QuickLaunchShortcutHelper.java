/*
 * Publishes the app's dynamic launcher shortcuts, each an explicit intent aimed at this package.
 * It keeps a locale-based tag in a cached setting so that the work can be skipped when nothing
 * changed. The list holds a portrait shortcut, then either a night or a scan shortcut, then selfie
 * and video, with each optional entry depending on feature flags and device checks. The new ids
 * are compared with the ones already published: the same id set is refreshed in place, and any
 * other set replaces the published list. It relies on the app singleton already being initialized.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class QuickLaunchShortcutHelper {
    /**
     * When force is false, the shortcuts are rebuilt only if the cached tag no longer matches the
     * current locale, so labels follow a language change.
     */
    public static void editQuickLaunchShortcuts(boolean force) {
        Setting setting = SettingsManager.get(SettingsManager.CACHE_SHORTCUT_TAG);
        // Reloads the value from storage before mValue is read, so the comparison below sees the
        // last stored tag rather than a stale in-memory one.
        setting.mPersistBehavior.performRead(setting);
        String shortcutTag = (String) setting.mValue;
        // With an en-US default locale this builds "90015260-en-US-1", which changes whenever the
        // default language tag changes.
        String tag = "90015260-" + Locale.getDefault().toLanguageTag() + "-1";
        if (tag.equals(shortcutTag)) {
            // An empty tag marks the cache as current; it is also the value stored at the end, so
            // a later call with the same locale and force false returns early.
            tag = "";
        }
        if (tag.isEmpty() && !force) {
            return;
        }
        // Returning here leaves the cached tag untouched, so the next call tries again.
        ShortcutManager shortcutManager = (ShortcutManager) CameraApp.sInstance.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }
        Context context = CameraApp.sInstance;
        ArrayList<ShortcutInfo> newShortcuts = new ArrayList<>();
        Intent videoIntent = new Intent("android.media.action.VIDEO_CAMERA");
        videoIntent.setPackage(context.getPackageName());
        ShortcutInfo videoShortcut = new ShortcutInfo.Builder(context, "Video").setShortLabel(context.getString(R.string.shortcut_desc_video)).setIcon(Icon.createWithResource(context, R.drawable.ic_camera_quick_action_video)).setIntent(videoIntent).build();
        Intent selfieIntent = new Intent("motorola.camera.intent.action.FRONT_CAMERA");
        selfieIntent.setPackage(context.getPackageName());
        ShortcutInfo selfieShortcut = new ShortcutInfo.Builder(context, "Selfie").setShortLabel(context.getString(R.string.shortcut_desc_selfie)).setIcon(Icon.createWithResource(context, R.drawable.ic_camera_quick_action_selfie)).setIntent(selfieIntent).build();
        AppFeatures features = AppFeatures.LazyLoader.INSTANCE;
        if (features.supports(AppFeatures.Feature.DEPTH_ENABLED) || features.supports(AppFeatures.Feature.SINGLE_REAR_BOKEH)) {
            Intent depthIntent = new Intent("motorola.camera.intent.action.DEPTH_CAPTURE");
            depthIntent.setPackage(context.getPackageName());
            // Chooses the label text only; the id, icon and intent stay the same.
            int labelId = features.supports(AppFeatures.Feature.GAO_DING) ? R.string.setting_mode_portrait_lens : R.string.shortcut_desc_portrait;
            newShortcuts.add(new ShortcutInfo.Builder(context, "Depth").setShortLabel(context.getString(labelId)).setIcon(Icon.createWithResource(context, R.drawable.ic_camera_quick_action_portrait)).setIntent(depthIntent).build());
        }
        boolean superNightSupported = features.supports(AppFeatures.Feature.SUPER_NIGHT);
        boolean adobeScanSupported = SettingsHelper.isAdobeScanSupported();
        // Night and scan are mutually exclusive in the list, and scan wins when both are
        // supported.
        if (superNightSupported && !adobeScanSupported) {
            // Leaves out the night shortcut on the device whose variant-stripped name equals
            // "lake", except on white-label products.
            boolean isLakeLite = Intrinsics.areEqual("lake", com.motorola.camera.shared.Util.stripVariant(com.motorola.camera.shared.Util.getDevice())) && !com.motorola.camera.shared.Util.isProductWhiteLabel();
            if (!isLakeLite) {
                Intent superNightIntent = new Intent("motorola.camera.intent.action.SUPER_NIGHT_CAMERA");
                superNightIntent.setPackage(context.getPackageName());
                newShortcuts.add(new ShortcutInfo.Builder(context, "SuperNight").setShortLabel(context.getString(R.string.shortcut_desc_super_night)).setIcon(Icon.createWithResource(context, R.drawable.ic_camera_quick_action_night)).setIntent(superNightIntent).build());
            }
        }
        if (adobeScanSupported) {
            Intent adobeScanIntent = new Intent("motorola.camera.intent.action.ADOBE_SCAN_CAMERA");
            adobeScanIntent.setPackage(context.getPackageName());
            newShortcuts.add(new ShortcutInfo.Builder(context, "AdobeScan").setShortLabel(context.getString(R.string.shortcut_desc_adobe_scan)).setIcon(Icon.createWithResource(context, R.drawable.ic_camera_quick_action_scan)).setIntent(adobeScanIntent).build());
        }
        newShortcuts.add(selfieShortcut);
        newShortcuts.add(videoShortcut);
        List<ShortcutInfo> current = shortcutManager.getDynamicShortcuts();
        HashSet<String> obsoletes = new HashSet<>();
        // Every currently published id starts in the set; each match with a new shortcut is
        // removed below.
        for (ShortcutInfo oShortcutInfo : current) {
            obsoletes.add(oShortcutInfo.getId());
        }
        // Only update in place when the new set matches the current ids exactly
        boolean empty = true;
        Iterator<ShortcutInfo> it = newShortcuts.iterator();
        while (it.hasNext()) {
            // Example: current {Depth, Selfie, Video} and new {Depth, SuperNight, Selfie, Video};
            // SuperNight is not found, so the list is replaced.
            if (!obsoletes.remove(it.next().getId())) {
                empty = false;
                break;
            }
        }
        // Covers shortcuts that are no longer wanted. Example: current {Depth, SuperNight, Selfie,
        // Video} and new {Selfie, Video} match every new id but leave two ids behind.
        if (!obsoletes.isEmpty()) {
            empty = false;
        }
        if (empty) {
            // Keeps the existing ids and refreshes their labels, icons and intents, for example
            // after a language change.
            shortcutManager.updateShortcuts(newShortcuts);
        } else {
            shortcutManager.setDynamicShortcuts(newShortcuts);
        }
        // Stores the full locale tag after a change, or the empty string when the cache already
        // matched and the rebuild was forced.
        SettingsManager.set(SettingsManager.CACHE_SHORTCUT_TAG, tag);
    }
}

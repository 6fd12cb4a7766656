/*
 * Builds the ordered list of setting keys for the camera control bar and control panel, based on
 * the current mode and camera as read from SettingsHelper and SettingsManager at call time.
 * getAllSettings works in stages. It drops the keys that the per-key rules hide, keeps only keys
 * that allow several values on the current camera, and places those keys into the mode's slot
 * template. It then fills any empty slots with leftover keys and may put DUAL_SCREEN_MODE first.
 * getControlPanelSettings uses getControlBarMaxItems to cut that list, returning only the part
 * beyond the control bar unless every item is requested.
 */
package com.motorola.camera.ui.controls_2020;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

/**
 * Helper class to sort icons in control panel.
 * Depending on the number of settings keys available to be displayed,
 * this helper would sort key by hidden or show and change the order
 * of them on ControlPanel.
 */
public abstract class ControlPanelHelper {

    /**
     * getControlPanelSettings subtracts one from these counts, so with 5 the first 4 keys of
     * getAllSettings are left out of the panel list, and with 6 the first 5.
     */
    private static final int MAX_ITEMS_CONTROL_BAR_WITH_HIDDEN_FOR_NON_CLI = 5;
    private static final int MAX_ITEMS_CONTROL_BAR_WITH_HIDDEN_FOR_CLI = 6;

    /**
     * Slot template: a non-null key is pinned to its index if it survives filtering, and each null
     * slot takes the next leftover key. In photo mode FLASH stays at index 0 and ASPECT_RATIO at
     * index 3.
     */
    public static final List<SettingsManager.Key> PHOTO_MODE_ORDER_ITEMS = Arrays.asList(
            SettingsManager.FLASH,
            SettingsManager.AUTO_NIGHT_VISION,
            null,
            SettingsManager.ASPECT_RATIO
    );

    public static final List<SettingsManager.Key> VIDEO_MODE_ORDER_ITEMS = Arrays.asList(
            SettingsManager.TORCH,
            null,
            null,
            SettingsManager.VIDEO_RESOLUTION
    );

    public static final List<SettingsManager.Key> SLOW_MO_VIDEO_MODE_ORDER_ITEMS = Arrays.asList(
            SettingsManager.TORCH,
            null,
            null,
            SettingsManager.VIDEO_SLOW_MO_RESOLUTION
    );

    /**
     * Candidate keys, in the order in which leftover keys fill the template's null slots and then
     * follow it; a key absent from this list appears only if it is DUAL_SCREEN_MODE.
     */
    public static final List<SettingsManager.Key> ALL_SETTINGS_KEYS = Arrays.asList(
            SettingsManager.FLASH,
            SettingsManager.TORCH,
            SettingsManager.AUTO_NIGHT_VISION,
            SettingsManager.ASPECT_RATIO,
            SettingsManager.PICTURE_SIZE_CLI,
            SettingsManager.GOOGLE_AUTO_ENHANCE,
            SettingsManager.TIMER,
            SettingsManager.MOTION_PHOTOS,
            SettingsManager.SMART_HIGH_RES,
            SettingsManager.VIDEO_NIGHT_VISION,
            SettingsManager.VIDEO_STABILIZATION,
            SettingsManager.PHOTOS_APP_STABILIZATION,
            SettingsManager.VIDEO_RESOLUTION,
            SettingsManager.VIDEO_SLOW_MO_RESOLUTION,
            SettingsManager.VIDEO_ASPECT_RATIO,
            SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO,
            SettingsManager.VIDEO_FRAME_RATE,
            SettingsManager.VIDEO_SLOW_MO_FRAME_RATE,
            SettingsManager.VIDEO_HDR10,
            SettingsManager.MICROPHONE,
            SettingsManager.FILE_FORMAT,
            SettingsManager.FACE_BEAUTY,
            SettingsManager.AUTO_SMILE_CAPTURE,
            SettingsManager.GESTURE_CAPTURE,
            SettingsManager.FRONT_MIRROR,
            SettingsManager.ADOBE_AUTO_CAPTURE
    );

    /**
     * Example: non-CLI max of 5 gives 4; if getAllSettings(false) yields 7 keys, indices 4 to 6
     * come back as a subList view of that new ArrayList; with 4 or fewer keys the Kotlin empty
     * list is returned.
     */
    public static List getControlPanelSettings(final boolean alwaysShowAllItems) {
        ArrayList<SettingsManager.Key> allSettings = getAllSettings(alwaysShowAllItems);
        int itemsOutsideForMaxTheme = ControlPanelHelper.getControlBarMaxItems() - 1;

        return (alwaysShowAllItems
                ? allSettings
                : (allSettings.size() <= itemsOutsideForMaxTheme) ? EmptyList.INSTANCE
                : allSettings.subList(itemsOutsideForMaxTheme, allSettings.size()));
    }

    /**
     * It returns all the settings available to display. Depending <code>alwaysShowAllItems</code>
     * value it hide or not other settings.
     *
     * @param alwaysShowAllItems Determines if any control bar max items should
     *                           be shown in Control panel.
     * @return Returns settings keys
     */
    public static final ArrayList<SettingsManager.Key> getAllSettings(final boolean alwaysShowAllItems) {
        List<SettingsManager.Key> orderItems;

        // Slow motion is tested before the general video check, so if both checks are true the
        // slow-motion template wins.
        if (SettingsHelper.isSlowMotionMode()) {
            orderItems = SLOW_MO_VIDEO_MODE_ORDER_ITEMS;
        } else if (SettingsHelper.isAnyVideoMode()) {
            orderItems = VIDEO_MODE_ORDER_ITEMS;
        } else {
            orderItems = PHOTO_MODE_ORDER_ITEMS;
        }
        // work on a copy so the shared order lists stay untouched
        orderItems = CollectionsKt.toMutableList(orderItems);

        Collection<SettingsManager.Key> key_collection = new ArrayList<>();

        // Here bool true means the key is hidden in the current state; keys with no rule, such as
        // FLASH, TORCH or MOTION_PHOTOS, reach the else branch and pass this stage.
        for (SettingsManager.Key key : ALL_SETTINGS_KEYS) {

            boolean bool;
            if (SettingsManager.TIMER.equals(key)) {
                bool = (SettingsHelper.isMirrorMode() || SettingsHelper.isAdobeScanMode());
            } else if (SettingsManager.FRONT_MIRROR.equals(key)
                    || SettingsManager.PICTURE_SIZE_CLI.equals(key)) {
                // FRONT_MIRROR and PICTURE_SIZE_CLI survive only when all items are requested and
                // the mode is neither video family, codec video nor mirror.
                bool = (!alwaysShowAllItems
                        || SettingsHelper.isCurrentVideoFamilyMode()
                        || SettingsHelper.isCodecVideoMode()
                        || SettingsHelper.isMirrorMode());
            } else if (SettingsManager.ASPECT_RATIO.equals(key)) {
                // When all items are requested ASPECT_RATIO is always hidden; its pinned photo
                // slot is then set to null and filled by a leftover key.
                bool = (alwaysShowAllItems
                        || SettingsHelper.isCurrentVideoFamilyMode()
                        || SettingsHelper.isCodecVideoMode()
                        || SettingsHelper.isAdobeScanMode()
                        || (SettingsHelper.isStandardAspectRatioMode(SettingsHelper.getCurrentMode(),
                       SettingsManager.getCurrentCameraType(), false)
                        || SettingsHelper.isPanoramaMode()
                        || (SettingsHelper.getCurrentMode() == 9)
                        || SettingsHelper.isSpotColorVideoMode()
                        || SettingsHelper.isDualCaptureMode()
                        || SettingsHelper.isSlideScanMode()
                        || SettingsHelper.isCinemagraphMode())
                        || SettingsHelper.isMirrorMode());
            } else if (SettingsManager.AUTO_SMILE_CAPTURE.equals(key)) {
                // Smile capture, and gesture capture below, need all three: the full list, device
                // capability, and support from the current mode.
                bool = (!alwaysShowAllItems
                        || !SettingsHelper.isAutoCaptureCapable(
                        SettingsManager.MCF_AUTO_CAPTURE_SMILE, true)
                        || !SettingsHelper.isAutoCaptureSupportedByCurrentMode());
            } else if (SettingsManager.GESTURE_CAPTURE.equals(key)) {
                bool = (!alwaysShowAllItems
                        || !SettingsHelper.isAutoCaptureCapable(
                        SettingsManager.MCF_AUTO_CAPTURE_GESTURE, true)
                        || !SettingsHelper.isGestureCaptureSupportedByCurrentMode());
            } else if (SettingsManager.VIDEO_ASPECT_RATIO.equals(key)) {
                // Outside video-type modes this key is always hidden; inside them the full list
                // also hides it when the CLI square resolution feature is unsupported.
                bool = ((alwaysShowAllItems
                        && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_VIDEO_SQUARE_RESOLUTION))
                        || !SettingsHelper.isCurrentVideoTypeMode());
            } else if (SettingsManager.VIDEO_RESOLUTION.equals(key)) {
                bool = ((alwaysShowAllItems
                        && (!SettingsHelper.isCliHdWidescreenAspectRatioSupported(SettingsManager.getCurrentCameraType())
                        || SettingsHelper.isCodecVideoMode())) || !SettingsHelper.isCurrentVideoTypeMode());
            } else if (SettingsManager.VIDEO_FRAME_RATE.equals(key)) {
                // Frame rate is kept only in video-type modes other than timelapse.
                bool = !SettingsHelper.isCurrentVideoTypeMode()
                        || SettingsHelper.isTimelapseMode();
            } else if (SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO.equals(key)
                    || SettingsManager.VIDEO_SLOW_MO_RESOLUTION.equals(key)) {
                bool = (alwaysShowAllItems || !SettingsHelper.isSlowMotionMode());
            } else if (SettingsManager.VIDEO_SLOW_MO_FRAME_RATE.equals(key)) {
                bool = !SettingsHelper.isSlowMotionMode();
            } else if (SettingsManager.VIDEO_STABILIZATION.equals(key)) {
                // Shown only in plain video or video depth mode.
                bool = (!SettingsHelper.isVideoMode() && !SettingsHelper.isVideoDepthMode());
            } else if (SettingsManager.PHOTOS_APP_STABILIZATION.equals(key)) {
                bool = !SettingsHelper.isTimelapseMode();
            } else if (SettingsManager.VIDEO_HDR10.equals(key)) {
                bool = (alwaysShowAllItems
                        || !SettingsHelper.isVideoHDR10OrHDR10PlusSupported()
                        || !SettingsHelper.isVideoMode()
                        || !SettingsManager.isCurrentBackFacing());
            } else if (SettingsManager.MICROPHONE.equals(key)) {
                bool = SettingsHelper.isMtkSmvrMode();
            } else if (SettingsManager.FACE_BEAUTY.equals(key)) {
                bool = (!alwaysShowAllItems || FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI);
            } else {
                bool = false;
            }

            if (!bool) {
                key_collection.add(key);
            }
        }
        //get control panel keys that can display multiple values
        Collection<SettingsManager.Key> allMultiValueKeys = new ArrayList<>();
        // Only keys whose setting allows multiple values for the current camera type survive, so a
        // key with a single possible value never takes a slot.
        for (SettingsManager.Key key : key_collection) {
            if (SettingsHelper.isMultiValuesAllowed(SettingsManager.get(key),
                    SettingsManager.getCurrentCameraType())) {
                allMultiValueKeys.add(key);
            }
        }

        Collection<SettingsManager.Key> convertedKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allMultiValueKeys, 10));
        for (SettingsManager.Key key : allMultiValueKeys) {
            // Each key is looked up again by its mName, so the list holds whatever instance
            // SettingsManager.getKey returns for that name.
            SettingsManager.Key convertedKey = SettingsManager.getKey(key.mName);
            convertedKeys.add(convertedKey);
        }
        List<SettingsManager.Key> remainingKeys = CollectionsKt.toMutableList(convertedKeys);
        int position = 0;

        // First pass: a pinned key found in remainingKeys is removed from there and keeps its
        // slot; a pinned key not found clears its slot to null. Example: if AUTO_NIGHT_VISION did
        // not survive, the photo template becomes [FLASH, null, null, ASPECT_RATIO].
        for (SettingsManager.Key key : orderItems) {
            int i = position++;
            // Throws if the index counter wraps past Integer.MAX_VALUE and turns negative.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            if (key != null) {
                Iterator<SettingsManager.Key> keyIterator = remainingKeys.iterator();

                // Linear search by equality; foundIndex ends at -1 when the iterator runs out
                // without a match.
                int foundIndex = 0;
                while (true) {
                    if (!keyIterator.hasNext()) {
                        foundIndex = -1;
                        break;
                    }

                    if (Intrinsics.areEqual(keyIterator.next(), key)) {
                        break;
                    }

                    ++foundIndex;
                }
                if (foundIndex >= 0) {
                    remainingKeys.remove(foundIndex);
                } else {
                    // set replaces an element without changing the list's size, so the enhanced
                    // for loop over orderItems keeps iterating normally.
                    orderItems.set(i, null);
                }
            }
        }
        int index = 0;

        // Second pass fills each null slot with the head of remainingKeys. Example: [FLASH, null,
        // null, ASPECT_RATIO] with leftovers [TIMER, MOTION_PHOTOS, SMART_HIGH_RES] becomes
        // [FLASH, TIMER, MOTION_PHOTOS, ASPECT_RATIO], with [SMART_HIGH_RES] left over; slots
        // still null when leftovers run out are dropped later.
        for (SettingsManager.Key orderItem : orderItems) {
            int i = index++;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            if (orderItem == null) {
                SettingsManager.Key key = !remainingKeys.isEmpty() ? remainingKeys.remove(0) : null;
                if (key != null) {
                    orderItems.set(i, key);
                }
            }
        }

        // DUAL_SCREEN_MODE is not in ALL_SETTINGS_KEYS, so adding it here at index 0 cannot
        // duplicate an earlier key, and it shifts every template slot one place right.
        SettingsManager.Key dualScreenKey = SettingsManager.DUAL_SCREEN_MODE;
        if (SettingsHelper.isMultiValuesAllowed(SettingsManager.get(dualScreenKey),
                SettingsManager.getCurrentCameraType())) {
            orderItems.add(0, dualScreenKey);
        }

        // The filled slots without nulls come first, then leftover keys. For example, slots
        // [FLASH, B, null, ASPECT_RATIO], leftovers [A] give [FLASH, B, ASPECT_RATIO, A].
        List<SettingsManager.Key> mergedKeys = CollectionsKt.plus(
                CollectionsKt.filterNotNull(orderItems), remainingKeys);

        ArrayList<SettingsManager.Key> all_items =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mergedKeys, 10));
        for (SettingsManager.Key key : mergedKeys) {
            // The merged keys are looked up by name once more, and each call returns a new
            // ArrayList.
            all_items.add(SettingsManager.getKey(key.mName));
        }

        return all_items;
    }

    /**
     * @return Returns how many items the control bar will show.
     */
    public static int getControlBarMaxItems() {
        // Six items are used only with a CLI display on the back camera; any other case, including
        // the front camera, uses five.
        return (SettingsHelper.hasCliDisplay() && SettingsHelper.isCurrentBackCamera()
                ? MAX_ITEMS_CONTROL_BAR_WITH_HIDDEN_FOR_CLI
                : MAX_ITEMS_CONTROL_BAR_WITH_HIDDEN_FOR_NON_CLI);
    }
}

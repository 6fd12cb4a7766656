package com.motorola.camera;

import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Class to manage notifications for each of the notifier type
 * @see Notifier.TYPE
 */
public final class Notifier {

    public static final Notifier sNotifier = new Notifier();

    /**
     * Notifications are always delivered on the main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Method to get the {@link Notifier} instance.
     *
     * @return the {@link Notifier} instance.
     */
    public static Notifier getInstance() {
        return sNotifier;
    }

    /**
     * Method to add an {@link Notifier.Listener} to the list of listeners
     * to be notified on a particular notifier type.
     *
     * @param type the {@link Notifier.TYPE} to add listener to.
     * @param listener the {@link Notifier.Listener} to add to the list of listeners.
     */
    public static void addListener(Notifier.TYPE type, Notifier.Listener listener) {
        // Locks on the enum constant, the same lock notifyListeners holds, so registration does
        // not race with delivery.
        synchronized (type) {
            type.mListeners.add(listener);
        }
    }
    public static void removeListener(Notifier.TYPE type, Notifier.Listener listener) {
        synchronized (type) {
            type.mListeners.remove(listener);
        }
    }

    /**
     * Method to synchronously notify listeners registered with respect to a
     * particular notifier type; they run on the calling thread before this returns.
     *
     * @param type the {@link Notifier.TYPE}
     * @param data the additional information
     */
    public final void notify(final Notifier.TYPE type, final Object data) {
        Notifier.TYPE.notifyListeners(type, data);
    }

    /**
     * Method to asynchronously notify listeners registered with respect to a
     * particular notifier type.
     *
     * @param type the {@link Notifier.TYPE}
     * @param data the additional information
     */
    public final void postNotify(final Notifier.TYPE type, final Object data) {
        // Returns immediately; listeners run later on the main looper.
        mHandler.post(() -> Notifier.TYPE.notifyListeners(type, data));
    }

    /**
     * Synchronously shows the string as a toast through the listeners of the given type
     * (SHOW_TOAST).
     *
     * @param textResId the string resource of the message
     * @param type the {@link Notifier.TYPE}
     */
    public final void notifyEvent(int textResId, Notifier.TYPE type) {
        notify(type, new com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder(textResId).build());
    }

    /**
     * The same toast as notifyEvent, from callers without the instance: the string is shown
     * through the listeners of the given type (SHOW_TOAST).
     */
    public static void send(Notifier.TYPE type, int textResId) {
        sNotifier.notifyEvent(textResId, type);
    }

/**
 * Enum used by {@link Notifier.Listener} and {@link Notifier} to notify.
 * Some notifier can have the resulting data attached with them.
 */
public enum TYPE {
    AI_SCENE,
    APPLY_PREVIEW_DONE,
    AUTO_DISPLAY_FLASH_FIRE,
    BANNER_PROMPT_TRIGGERED,
    CAPTURE_QUEUE,
    CLI_TUTORIAL,
    CONTROL_PANEL_TRIGGERED,
    CONTROL_PANEL_ITEM_TRIGGERED,
    DISMISS_TOAST,
    DUAL_CAPTURE_AUDIO_LENS_SWITCH,
    DUAL_CAPTURE_AUDIO_LENS_SWITCH_FIRST_TIME_USE,
    DUAL_CAPTURE_CAMERA_GROUP_SELECT,
    DUAL_CAPTURE_LAYOUT_SWITCH,
    DUAL_CAPTURE_PREVIEW_SWAP,
    DUAL_PREVIEW_ENABLE,
    DV_POSTURE_CHANGE,
    ENV_THERMAL_LEVEL,
    FACE_BEAUTY_SLIDER_TRIGGERED,
    FACE_MOVE,
    GESTURE,
    GL_FRAME_RATE,
    HEADSET_PLUG,
    HELP_TOOLTIP_LEVELER,
    HIDE_TOAST,
    HOLD_STILL_POPUP,
    INSTRUCTIONAL_TOAST,
    INVALID_TYPE,
    KEYGUARD_DISMISS_CANCELLED,
    KEYGUARD_DISMISS_FAILED,
    MEDIA_CONTROL,
    NV_FRAME_COLLECTED_FINISHED,
    OPT_IN_PILL_TRIGGERED,
    PIP_PREVIEW_DRAG,
    PIP_PREVIEW_DRAG_END,
    REVIEW_LAYOUT,
    SCALE,
    SCAN_BAR_TRIGGERED,
    SECURE_LAUNCH_SETTINGS_FINISH,
    SELECTIVE_COLOR_ROI_PIXEL,
    // Bundle with IS_SELECTED: the settings tutorial is shown (true) or closed
    SETTING_TUTORIAL,
    SHOW_AUTO_ENHANCE_DIALOG,
    SHOW_BANNER_PROMPT,
    SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT,
    SHOW_FILTER_COMPONENT,
    SHOW_LP_COMPONENT,
    SHOW_MODE_COMPONENT,
    SHOW_MODE_TUTORIAL,
    SHOW_PRO_MODE_SLIDER,
    SHOW_STEADY_COMPONENT,
    SHOW_TOAST,
    SHOW_VIDEO_PORTRAIT_SLIDER,
    SHUTTER,
    SHUTTER_BLOCKED_TIMEOUT,
    SHUTTER_CLICKED,
    SHUTTER_PENDING,
    SYSTEM_POPUP,
    TILT_SHIFT_PARAMS_UPDATE,
    TIMER,
    TOGGLE_TAP_PREVIEW,
    UX_DUMP,
    UPDATE_TALKBACK,
    UPDATE_TALKBACK_FROM_TALKBACK,
    UPDATE_MENU,
    UPDATE_CAROUSEL,
    UPDATE_MODE_MENU,
    UPDATE_TIMEOUT,
    VIEWFINDER_FRAME_RATE,
    VISIBLE_CAROUSEL,
    ZOOM_SLIDER_TRIGGERED,
    ZOOM_TOGGLE_TOUCH_DOWN,
    ZOOM_TOGGLE_TOUCH_UP,
    // The motion capture toggle was tapped (so other controls can hide), and its setting was set.
    SHOW_MOTION_CAPTURE_COMPONENT,
    MOTION_CAPTURE_SET;

    /**
     * Backed by a WeakHashMap, so listeners are held weakly and drop out once otherwise
     * unreferenced; removal is not required to avoid leaks.
     */
    public final Set<Notifier.Listener> mListeners =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Method to execute the callback for all listeners registered with the given
     * {@link TYPE} meaning that their {@link Notifier.Listener#onUpdate(TYPE, Object)}
     * method gets triggered.
     * @param type the {@link TYPE}.
     * @param data the additional {@link Object} data which may be passed along.
     */
    static void notifyListeners(TYPE type, Object data) {
        synchronized (type) {
            // Iterates over a copy so a listener may add or remove listeners during its callback
            // without a ConcurrentModificationException. The lock is re-entrant, so that works on
            // the same thread.
            final var listeners = new LinkedList<>(type.mListeners);
            for (Notifier.Listener listener : listeners) {
                listener.onUpdate(type, data);
            }
        }
    }
}

/**
 * Interface that acts as a contract enforcing implementation classes to override the
 * {@link Listener#onUpdate(Notifier.TYPE, Object)} method which gets notified whenever an update
 * of their registered type is noted.
 * @see Notifier.TYPE
 * @see Notifier
 */
public interface Listener {

    /**
     * Method to be overridden in implementation classes to receive a callback when an update of
     * {@link Notifier.TYPE} registered is triggered from within the {@link Notifier}.
     * @param type the {@link Notifier.TYPE} on which an update emanates.
     * @param data the additional {@link Object} data which may be registered
     */
    void onUpdate(Notifier.TYPE type, Object data);
}
}

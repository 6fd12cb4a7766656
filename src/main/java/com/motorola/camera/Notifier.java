package com.motorola.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Class to manage notifications for each of the notifier type
 * @see Notifier$TYPE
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
     * Method to add an {@link Notifier$Listener} to the list of listeners
     * to be notified on a particular notifier type.
     *
     * @param type the {@link Notifier$TYPE} to add listener to.
     * @param listener the {@link Notifier$Listener} to add to the list of listeners.
     */
    public static void addListener(Notifier$TYPE type, Notifier$Listener listener) {
        // Locks on the enum constant, the same lock notifyListeners holds, so registration does
        // not race with delivery.
        synchronized (type) {
            type.mListeners.add(listener);
        }
    }
    public static void removeListener(Notifier$TYPE type, Notifier$Listener listener) {
        synchronized (type) {
            type.mListeners.remove(listener);
        }
    }

    /**
     * Method to asynchronously notify listeners registered with respect to a
     * particular notifier type.
     *
     * @param type the {@link Notifier$TYPE}
     * @param data the additional information
     */
    public final void postNotify(final Notifier$TYPE type, final Object data) {
        // Returns immediately; listeners run later on the main looper.
        mHandler.post(() -> Notifier$TYPE.notifyListeners(type, data));
    }
}

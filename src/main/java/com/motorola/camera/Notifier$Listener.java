package com.motorola.camera;

/**
 * Interface that acts as a contract enforcing implementation classes to override the
 * {@link Notifier$Listener#onUpdate(Notifier$TYPE, Object)} method which gets notified whenever an update
 * of their registered type is noted.
 * @see Notifier$TYPE
 * @see Notifier
 */
public interface Notifier$Listener {

    /**
     * Method to be overridden in implementation classes to receive a callback when an update of
     * {@link Notifier$TYPE} registered is triggered from within the {@link Notifier}.
     * @param type the {@link Notifier$TYPE} on which an update emanates.
     * @param data the additional {@link Object} data which may be registered
     */
    void onUpdate(Notifier$TYPE type, Object data);
}

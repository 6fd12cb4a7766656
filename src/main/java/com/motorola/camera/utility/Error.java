package com.motorola.camera.utility;

import com.motorola.camera.settings.SettingsManager;

/**
 * <code>Error</code> models the source of an error as a combination of bit flags.
 */
public final class Error {
    /**
     * The detail as to why there is an error using the camera sensor.
     */
    public final int mSensor;
    /**
     * The detail as to why there is an error using the storage device.
     */
    public final int mStorage;
    /**
     * The detail as to why there is an error using the display.
     */
    public final int mDisplay;
    /**
     * The description as to what went wrong with the camera device.
     */
    public final int mErrorDescription;

    /**
     * A builder field of zero means unspecified. Sensor and storage are then derived from current
     * settings, while display and description are copied as given.
     */
    public Error(Error.ErrorBuilder builder) {

        if (builder.sensor == 0) {
            int cameraFacing = (Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue;

            // Map the current camera facing to its sensor error flag
            switch (cameraFacing) {
                // Facing values 0 and 1 map to distinct single-bit flags; any other facing sets no
                // sensor bit.
                case 0:
                    mSensor = 33554432;
                    break;
                case 1:
                    mSensor = 16777216;
                    break;
                default:
                    mSensor = 0;
            }
        } else {
            mSensor = builder.sensor;
        }

        if (builder.storage == 0) {
            int storageType = (Integer) SettingsManager.get(SettingsManager.STORAGE).mValue;

            // Map the current storage setting to its storage error flag
            switch (storageType) {
                // Storage values 1 and 2 each get their own bit; other values set none.
                case 1:
                    mStorage = 4194304;
                    break;
                case 2:
                    mStorage = 8388608;
                    break;
                default:
                    mStorage = 0;
            }
        } else {
            mStorage = builder.storage;
        }
        mDisplay = builder.display;
        mErrorDescription = builder.errorDescription;
    }

    /**
     * Combines the error description with the current camera ID, storage type ID, and display to get a comprehensive
     * description of the current condition of the communication among the camera hardware, storage device, and User
     * Interface.
     * @return The comprehensive error.
     */
    public final int getError() {
        // Combined with OR, so the single-bit sensor and storage flags stay distinguishable only
        // while the other fields avoid those bits.
        return mStorage | mDisplay | mErrorDescription | mSensor;
    }

/**
 * Holds the fields used to construct an <code>Error</code>.
 */
public static final class ErrorBuilder {

    /**
     * The error specific to the camera sensor.
     */
    public int sensor = 0;
    /**
     * The error specific to the storage used.
     */
    public int storage = 0;
    /**
     * The error specific to the dimensions of the display.
     */
    public int display = 0;
    /**
     * The error specific to the camera hardware.
     */
    public int errorDescription = 1;

    public ErrorBuilder(int sensor, int storage, int display, int errorDescription) {
        this.sensor = sensor;
        this.storage = storage;
        this.display = display;
        this.errorDescription = errorDescription;
    }

    /**
     * Keeps the field defaults: sensor, storage and display 0, errorDescription 1.
     */
    public ErrorBuilder(Object object) {
    }

    /**
     * All fields at their defaults; callers set the ones they know.
     */
    public ErrorBuilder() {
    }
}
}

package com.motorola.camera.shared;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DeviceProperties {

    // Enum for SystemProperties 's key to get their integer value
    public enum DEV_PROP_INT {
        MMC_ENCRYPTION("persist.sys.mot.encrypt.mmc"),
        /** Whether or not the device forces the shutter sound. */
        SOUND_FORCED("ro.camera.sound.forced"),
        /** Secure hardware flag */
        SECURE_DEVICE("ro.boot.secure_hardware"),
        /** Logical Density (DPI) of the device. */
        LCD_DENSITY("ro.sf.lcd_density"),
        /** Device Hardware Revision from bootloader (index) */
        DEVICE_HW_REV("ro.boot.hwrev"),
        /** Vendor device Hardware Revision (index)*/
        DEV_VENDOR_HW_REV("ro.vendor.hw.hwrev"),
        /** Memory size to kill in low mem situations*/
        LOW_MEM_KILL_SIZE("persist.camera.mot.lowmemkillsize"),
        /** Extra memory to free in low mem situations*/
        EXTRA_FREE_MEM_SIZE("persist.camera.mot.extrafreememsize"),
        /** Requested swappiness value for the kernel*/
        VM_REQUEST_SWAPPINESS("persist.camera.mot.vmrequestswappiness"),
        /** Time for swappiness value to stay high based on request*/
        VM_REQUEST_DURATION_MS("persist.camera.mot.vmrequestdurationms"),
        /** Test builds: 1 loads the override MCF config (same name as the "mcf.override.config" log tag) */
        MCF_OVERRIDE("persist.camera.mot.mcf.override.config");


        final public String mSystemProperty;
        /**
         * mValue is both the default passed to SystemProperties and the cached result; -1 until
         * read.
         */
        public int mValue;
        /**
         * Once true, the property is never read again during the process lifetime.
         */
        public boolean mSet;

        /**
         * Constructor
         *
         * @param systemProperty system property key
         */
        DEV_PROP_INT(String systemProperty) {
            this.mSystemProperty = systemProperty;
            this.mValue = -1;  // default
            this.mSet = false;
        }
    }

    /* Enum for SystemProperties 's key to get their string value */
    public enum DEV_PROP_STR {
        /** Default storage location for camera */
        DEFAULT_STORAGE_LOC("ro.camera.storage.default"),
        /**
         * Its value is read only as a string; this class gives it no other meaning.
         */
        ROOTED_DEVICE("persist.qe"),
        /** Build target device name */
        TARGET_DEVICE("ro.product.device"),
        /** Vendor partition's target device name */
        TARGET_VENDOR_DEVICE("ro.product.vendor.device"),
        /** Build display */
        PRODUCT_DISPLAY("ro.product.display"),
        /** Vendor product name */
        PRODUCT_DISPLAY_VENDOR("ro.vendor.product.display"),
        /** Vendor product name as plain text. */
        PRODUCT_DISPLAY_VENDOR_TEXT("ro.vendor.product.display.plain_text"),
        /** Build model */
        PRODUCT_DISPLAY_MODEL("ro.product.model"),
        /** white label */
        PRODUCT_IS_WHITE_LABEL("ro.product.white_label"),
        /** Build brand -- ro.product.brand */
        PRODUCT_BRAND("ro.product.brand"),
        /** Build manufacturer -- ro.product.manufacturer */
        PRODUCT_MANUFACTURER("ro.product.manufacturer"),
        /** for prc device */
        PRODUCT_IS_PRC("ro.product.is_prc"),
        /** Qualcomm build version */
        QCOM_VERSION("ro.build.version.qcom"),
        /** Hardware SKU name */
        HARDWARE_SKU("ro.boot.hardware.sku"),
        /** Radio variant of the hardware, for example INDIA or EU */
        HARDWARE_RADIO("ro.boot.radio"),
        /** Build characteristics */
        BUILD_CHARACTERISTICS("ro.build.characteristics"),
        /** Switch mode between Photo/Video */
        CAMERA_SWITCH_MODE("camera.mot.switch"),
        /** Camera Hardware Variant */
        CAMERA_VARIANT("ro.vendor.hw.cam_variant"),
        /** Build Version Release */
        RELEASE_VERSION("ro.build.version.release"),
        /** Build configuration*/
        PROPERTY_KEY_IS_PRODUCTION("ro.product.is_production"),
        /** Customer from build parameters*/
        PROPERTY_KEY_CUSTOMERID("ro.mot.build.customerid"),
        /** Region from build parameters*/
        PROPERTY_KEY_REGION("ro.lenovo.region"),
        /** 64 bit abilist property */
        PRODUCT_KEY_CPU_ABILIST64("ro.product.cpu.abilist64"),
        /** SoC manufacturer */
        SOC_MANUFACTURER("ro.hardware.soc.manufacturer"),
        /** device carrier */
        CARRIER_INFO("ro.carrier");

        /** This property's value, read as by DeviceProperties.getString. */
        public String getString() {
            return DeviceProperties.getString(this);
        }


        final public String mSystemProperty;
        /**
         * Null default, so an unset property gives whatever SystemProperties returns for a null
         * default.
         */
        public String mValue;
        public boolean mSet;

        /**
         * Constructor
         *
         * @param systemProperty system property key
         */
        DEV_PROP_STR(String systemProperty) {
            this.mSystemProperty = systemProperty;
            this.mValue = null;
            this.mSet = false;
        }
    }

    /* Enum for SystemProperties 's key to get their boolean value */
    public enum DEV_PROP_BOOL {
        /** Audio recorded by the camera is HDR.*/
        AUDIO_HDR("vendor.audio.hdr.record.enable"),
        /** Forced camera sound */
        AUDIO_SOUND_FORCED("audio.camerasound.force"),
        /** Camera video recording supports AI noise reduction */
        AUDIO_AINR("ro.vendor.audio.camera_video_ainr.supported");

        final public String mSystemProperty;
        /**
         * The boolean keys have no getter here; mValue stays false unless set elsewhere.
         */
        public boolean mValue;
        public boolean mSet;

        /**
         * Constructor
         *
         * @param systemProperty system property key
         */
        DEV_PROP_BOOL(String systemProperty) {
            this.mSystemProperty = systemProperty;
            this.mValue = false;
            this.mSet = false;
        }


    }


    /**
     * Reads a system property as an integer; the result is cached in the key.
     *
     * @param key property to read
     * @return value
     */
    public static int getInt(DEV_PROP_INT key) {
        // The check and the write are not synchronized, so two threads can both read the property;
        // both store the same result.
        if (!key.mSet) {
            String sysProp = key.mSystemProperty;
            int defVal = key.mValue;
            int ret = defVal;
            try {
                // Reflection is used because android.os.SystemProperties is not part of the public
                // SDK.
                Method m = Class.forName("android.os.SystemProperties").getMethod(
                        "getInt",
                        new Class[] {
                                String.class, int.class
                        });
                if (m != null) {
                    ret = (Integer) m.invoke(null, sysProp, defVal);
                }
            } catch (IllegalAccessException | InvocationTargetException |
                    IllegalArgumentException e) {
                Log.e("SystemSetting", "getInt", e);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // SystemProperties not reachable: keep the default value
            }
            // Even after an error the default is cached and mSet is set, so a failed read is never
            // retried.
            key.mValue = ret;
            key.mSet = true;
        }
        return key.mValue;
    }

    /**
     * Reads a system property as a String; the result is cached in the key.
     *
     * @param key property to read
     * @return value
     */
    public static String getString(DEV_PROP_STR key) {
        if (!key.mSet) {
            String sysProp = key.mSystemProperty;
            String defVal = key.mValue;
            String ret = defVal;
            try {
                Method m = Class.forName("android.os.SystemProperties").getMethod(
                        "get",
                        new Class[]{
                                String.class, String.class
                        });
                if (m != null) {
                    ret = (String) m.invoke(null, sysProp, defVal);
                }
            } catch (IllegalAccessException | InvocationTargetException |
                    IllegalArgumentException e) {
                Log.e("SystemSetting", "getString", e);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // SystemProperties not reachable: keep the default value
            }
            // Same caching rule as getInt: a failed read caches the default.
            key.mValue = ret;
            key.mSet = true;
        }
        return key.mValue;
    }

}

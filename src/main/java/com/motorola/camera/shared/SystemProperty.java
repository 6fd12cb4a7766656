/*
 * getInt and getBoolean each look up the matching static getter through getMethod and invoke it
 * with the key and the default, so the platform does the actual reading. Either step can fail:
 * when the class or method is missing, getMethod returns null and the default comes back with no
 * log line, while a failed invoke is logged under TAG and also gives the default. The two readers
 * take their arguments in different orders: getInt takes the default first, getBoolean takes the
 * key first.
 */
package com.motorola.camera.shared;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and finds android.os.SystemProperties methods by reflection, for properties that have no
 * DeviceProperties key. Nothing is cached: each call reads the property again.
 */
public final class SystemProperty {
    private static final String TAG = "SystemSetting";

    /**
     * No instances are made; every member is static.
     */
    private SystemProperty() {
    }

    /**
     * Finds a static method of android.os.SystemProperties.
     *
     * @return the method, or null when the class or the method can not be found
     */
    public static Method getMethod(String name, Class[] parameterTypes) {
        try {
            // Class.getMethod matches parameter types exactly and finds only public methods, so
            // callers pass primitive int.class and boolean.class to reach the (String, int) and
            // (String, boolean) overloads.
            return Class.forName("android.os.SystemProperties").getMethod(name, parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Reads a system property as an integer.
     *
     * @param defValue value returned when the property is unset or can not be read
     * @param key property to read
     */
    public static int getInt(int defValue, String key) {
        int ret = defValue;
        Method m = getMethod("getInt", new Class[] {String.class, int.class});
        if (m != null) {
            try {
                ret = (Integer) m.invoke(null, key, defValue);
            } catch (IllegalAccessException | InvocationTargetException |
                    IllegalArgumentException e) {
                // ret still holds defValue here, so a failed call returns the default instead of
                // throwing.
                Log.e(TAG, "getInt", e);
            }
        }
        return ret;
    }

    /**
     * Reads a system property as a boolean.
     *
     * @param key property to read
     * @param defValue value returned when the property is unset or can not be read
     */
    public static boolean getBoolean(String key, boolean defValue) {
        boolean ret = defValue;
        Method m = getMethod("getBoolean", new Class[] {String.class, boolean.class});
        if (m != null) {
            try {
                ret = (Boolean) m.invoke(null, key, defValue);
            } catch (IllegalAccessException | InvocationTargetException |
                    IllegalArgumentException e) {
                Log.e(TAG, "getBoolean", e);
            }
        }
        return ret;
    }
}

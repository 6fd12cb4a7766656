/*
 * Writes a string to the camera-switch-mode system property by calling a "set" method found by
 * reflection on SystemProperty. Reflection failures are logged, and the call returns an empty
 * result whether or not the write worked.
 */
package com.motorola.camera.device.callables;

import android.util.Log;

import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import com.motorola.camera.shared.SystemProperty;

public final class SetSystemPropertyCallable extends CameraCallable
{
    public final DeviceProperties.DEV_PROP_STR mKey;
    public final String mValue;

    /**
     * No camera id, listener or handler is passed to the base class; only the property key and the
     * given value are used.
     */
    public SetSystemPropertyCallable(final String value)
    {
        super(null, null, null);
        mKey = DeviceProperties.DEV_PROP_STR.CAMERA_SWITCH_MODE;
        mValue = value;
    }

    @Override
    public PanoCallableReturn call()
    {
        final String value = mValue;
        final String key = mKey.mSystemProperty;
        try
        {
            final Method method = SystemProperty.getMethod("set", new Class[]{String.class, String.class});
            if (method != null)
            {
                // A null receiver works only for a static method; if getMethod returned null,
                // nothing is written and no error is logged.
                method.invoke(null, key, value);
                List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            }
        }
        catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException exception)
        {
            // Errors are only logged, so the caller cannot tell a failed write from a successful
            // one.
            Log.e("SystemSetting", "setString error ", exception);
        }
        return new PanoCallableReturn((Object) null);
    }

    @Override
    public String getTag()
    {
        return "SetSystemPropertyCallable";
    }
}

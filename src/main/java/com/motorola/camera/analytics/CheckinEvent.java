/*
 * Wraps a platform checkin event class that may not exist on the device, and reaches it only
 * through reflection. A static block looks up the event constructor, a publish method and the
 * typed setValue overloads once per class load, and records in sOk whether every lookup succeeded.
 * The constructor then builds the underlying event object or throws UnsupportedException.
 */
package com.motorola.camera.analytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class CheckinEvent {
    public static Constructor sConstructorMtd;
    public static Method sPublishMtd;
    public static Method sSetValueArrayListMtd;
    public static Method sSetValueBooleanMtd;
    public static Method sSetValueDoubleMtd;
    public static Method sSetValueIntMtd;
    public static Method sSetValueLongMtd;
    public static Method sSetValueStringMtd;
    /**
     * True only when both class lookups and all seven member lookups below succeeded; the
     * constructor checks it before it touches sConstructorMtd.
     */
    public static boolean sOk;
    public final Object mInstance;

    static {
        try {
            Class<?> c = Class.forName("com.motorola.android.provider.CheckinEvent");
            sConstructorMtd = c.getDeclaredConstructor(new Class[]{String.class, String.class, String.class, Long.TYPE});
            sPublishMtd = c.getDeclaredMethod("publish", new Class[]{Object.class});
            c = Class.forName("com.motorola.data.event.api.Event");
            sSetValueStringMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, String.class});
            sSetValueDoubleMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, Double.TYPE});
            sSetValueLongMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, Long.TYPE});
            sSetValueIntMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, Integer.TYPE});
            sSetValueBooleanMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, Boolean.TYPE});
            sSetValueArrayListMtd = c.getDeclaredMethod("setValue", new Class[]{String.class, ArrayList.class});
            // Set last, so a lookup that throws part way through leaves sOk false even though
            // earlier fields may already hold methods.
            sOk = true;
        } catch (ClassNotFoundException e) {
            sOk = false;
        } catch (NoSuchMethodException e2) {
            sOk = false;
        }
    }

    public CheckinEvent(String tag, String value, Long timestamp) throws UnsupportedException {
        if (sOk) {
            try {
                // The first constructor argument is always the fixed stats string, and tag, value
                // and timestamp fill the rest. Reflection unboxes the Long, so a null timestamp
                // cannot be passed to the long parameter.
                this.mInstance = sConstructorMtd.newInstance(new Object[]{"MOT_CAMERA_STATS", tag, value, timestamp});
                return;
            } catch (InstantiationException e) {
                throw new UnsupportedException();
            } catch (IllegalAccessException e2) {
                throw new UnsupportedException();
            } catch (InvocationTargetException e3) {
                throw new UnsupportedException();
            }
        }
        throw new UnsupportedException();
    }
}

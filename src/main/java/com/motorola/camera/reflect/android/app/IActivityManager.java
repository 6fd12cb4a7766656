package com.motorola.camera.reflect.android.app;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This class implements {@link IActivityManager} in a reflection safe manner
 * by enclosing all calls to private/removed API in a try..catch block.
 */
public final class IActivityManager {

    /**
     * The receiver for every reflected method below; it must be non-null, since the constructor
     * reads its class.
     */
    public final Object mIActivityManager;

    /**
     * Each Method stays null when this platform lacks it, so callers must null-check before
     * invoking.
     */
    public Method mKillAllBackgroundProcesses;
    public Method mSetReserveFreeKbytes;
    public Method mSetReserveFreeKbytesWhitelist;
    public Method mSetExtraFreeKbytes;
    public Method mSetSwappiness;

    public IActivityManager(Object iActivityManager) {
        mIActivityManager = iActivityManager;
        // getDeclaredMethod searches only this exact runtime class, not its superclasses or
        // interfaces.
        Class<?> cIAMgr = iActivityManager.getClass();
        try {
            mKillAllBackgroundProcesses = cIAMgr.getDeclaredMethod("killAllBackgroundProcesses");
        } catch (LinkageError | NoSuchMethodException e) {
            // Method not available; leave it unset.
        }
        try {
            // The name's spelling ("KBytes") must match the platform exactly; this field's own
            // name spells it differently.
            mSetReserveFreeKbytes = cIAMgr.getDeclaredMethod(
                    "setReserveFreeKBytes", new Class[] { int.class });
        } catch (LinkageError | NoSuchMethodException e) {
            // Method not available; leave it unset.
        }
        try {
            // Matched on the exact parameter types (int, List); any other signature leaves the
            // field null.
            mSetReserveFreeKbytesWhitelist = cIAMgr.getDeclaredMethod(
                    "setReserveFreeKBytesWithWhitelist", new Class[] { int.class, List.class });
        } catch (LinkageError | NoSuchMethodException e) {
            // Method not available; leave it unset.
        }
        try {
            mSetExtraFreeKbytes = cIAMgr.getDeclaredMethod(
                    "setExtraFreeKBytes", new Class[] { int.class, int.class });
        } catch (LinkageError | NoSuchMethodException e) {
            // Method not available; leave it unset.
        }
        try {
            mSetSwappiness = cIAMgr.getDeclaredMethod(
                    "setSwappiness", new Class[] { int.class, int.class });
        } catch (LinkageError | NoSuchMethodException e) {
            // Method not available; leave it unset.
        }
    }
}

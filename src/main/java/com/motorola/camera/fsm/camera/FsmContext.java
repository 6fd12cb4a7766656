package com.motorola.camera.fsm.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.BeautyVideoMode;
import com.motorola.camera.fsm.camera.modes.CUDVideoMode;
import com.motorola.camera.fsm.camera.modes.CinemagraphMode;
import com.motorola.camera.fsm.camera.modes.DualCaptureMode;
import com.motorola.camera.fsm.camera.modes.MirrorMode;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.PortraitVideoMode;
import com.motorola.camera.fsm.camera.modes.ProCameraMode;
import com.motorola.camera.fsm.camera.modes.ProPhotoMode;
import com.motorola.camera.fsm.camera.modes.SpotColorVideoMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.settings.SettingsHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CameraFsm context. Context gives access to FSM components from inside the
 * states.
 */
public final class FsmContext {
    public final iCameraFsm mCameraFsm;
    public final Handler mHandler;
    public final Integer mIdentifier;

    /**
     * Filled in outside this class; the methods here assume these maps are set before use and
     * throw on a null map or on a missing Bundle entry.
     */
    public ConcurrentHashMap mBundles;
    public LinkedHashMap mSubStateMachineMap;
    public Object mLastError;
    public SurfaceManager mSurfaceManager;
    public SparseArray mModeSetupMap;
    public VideoSessionData mVideoSessionData;

    /**
     * Constructor. Instantiate context with reference to camera state machine,
     * the worker thread of the camera state machine and the unique ID of the
     * worker thread.
     *
     * @param cameraFsm
     *          the camera state machine
     */
    public FsmContext(iCameraFsm cameraFsm) {
        // Held as the interface, but sendTrigger casts it to CameraFsm, so any other
        // implementation fails there with a ClassCastException.
        mCameraFsm = cameraFsm;

        // Create and initiate thread.
        HandlerThread worker = new HandlerThread("FsmContext", Process.THREAD_PRIORITY_FOREGROUND);
        worker.start();
        mHandler = new Handler(worker.getLooper());
        // The worker's thread id is kept so callers can check whether they are already on the FSM
        // thread.
        mIdentifier = worker.getThreadId();
    }

    /** Clears a Bundle given its type. */
    public final void clearBundle(FsmContext.BundleType type) {
        ((Bundle) mBundles.get(type)).clear();
    }

    /** Clears all the request builders in all mode setups */
    public final void clearModesBuilders() {
        if (Util.STABILITY_DEBUG) {
            Log.d("FsmContext", "clearModesBuilders");
        }
        AbstractMode modeSetup;
        // Modes that share one AbstractMode appear under several keys, so a shared instance is
        // cleared more than once; clearing is idempotent, so this is harmless.
        for (int i = 0; i < mModeSetupMap.size(); i++) {
            if (mModeSetupMap.valueAt(i) != null) {
                modeSetup = (AbstractMode) mModeSetupMap.valueAt(i);
                RequestBuilders requestBuilders = modeSetup.mRequestBuilders;
                // Lock on the builders object itself so the clear cannot interleave with other
                // code that locks it while adding requests.
                synchronized (requestBuilders) {
                    requestBuilders.mBuilders.clear();
                    requestBuilders.mAddAllHistory.clear();
                }
            }
        }
    }

    /** Close all the sessions surfaces in all modes */
    public final void closeAllModeSessionSurfaces() {
        for (int i = 0; i < mModeSetupMap.size(); i++) {
            AbstractMode modeSetup = (AbstractMode) mModeSetupMap.valueAt(i);
            if (modeSetup != null) {
                // The closed flag keeps a shared instance reached through several keys from having
                // its surfaces closed twice in one pass.
                if (!modeSetup.mSessionSurfacesClosed) {
                    modeSetup.onCloseSessionSurfaces(this);
                }
            }
        }
    }

    /** Return the current Bundle given its type. */
    public final Bundle getBundle(FsmContext.BundleType type) {
        return (Bundle) mBundles.get(type);
    }

    /**
     * Return handler for the camera FSM worker thread.
     */
    public final Handler getHandler() {
        return mHandler;
    }

    /** Returns the sub state machine for the camera state machine by type. */
    public final SubStateMachine getSubStateMachine(FsmContext.SubStateMachineType type) {
        return (SubStateMachine) mSubStateMachineMap.get(type);
    }

    /**
     * Returns all {@link SubStateMachine}s registered by the CameraStateMachine.
     */
    public final Collection<SubStateMachine> getSubStateMachines() {
        return mSubStateMachineMap.values();
    }

    /**
     * Returns the current {@link VideoSessionData}.
     *
     * @return a reference to the {@link VideoSessionData}.
     */
    public final VideoSessionData getVideoSessionData() {
        return mVideoSessionData;
    }

    /** Gets the current mode builder setup */
    public final AbstractMode getModeSetup() {
        return getModeSetup(SettingsHelper.getCurrentMode());
    }

    /** Gets the mode setup of the specified mode */
    public final synchronized AbstractMode getModeSetup(int mode) {
        // Codec video modes replace the requested mode
        if (SettingsHelper.isCodecVideoMode()) {
            // Portrait is checked after beauty, so when both are reported, 46 wins over 37.
            if (SettingsHelper.isFaceBeautyVideoMode()) {
                mode = 37;
            }
            if (SettingsHelper.isPortraitVideoMode()) {
                mode = 46;
            }
        }
        // Lazy creation: an instance is built only the first time its mode, or a mode that shares
        // it, is requested.
        if (mModeSetupMap.get(mode) == null) {
            initModeSetup(mode);
        }
        return (AbstractMode) mModeSetupMap.get(mode);
    }

    /** Creates the mode setup for the given mode and registers it with its sharing modes. */
    public final void initModeSetup(int mode) {
        // Modes 1, 13 and 34 share one VideoMode instance, so builders and surface state set
        // through one of them are seen by the others.
        if (mode == 1 || mode == 13 || mode == 34) {
            mModeSetupMap.put(1, new VideoMode());
            mModeSetupMap.put(13, mModeSetupMap.get(1));
            mModeSetupMap.put(34, mModeSetupMap.get(1));
        } else if (mode == 2) {
            mModeSetupMap.put(2, new PanoramaMode());
        } else if (mode == 9) {
            // 2 and 9 each get their own PanoramaMode instance, as 1 and 3 each get their own
            // VideoMode; they share nothing.
            mModeSetupMap.put(9, new PanoramaMode());
        } else if (mode == 3) {
            mModeSetupMap.put(3, new VideoMode());
        } else if (mode == 4) {
            mModeSetupMap.put(4, new ProPhotoMode(0));
        } else if (mode == 49) {
            mModeSetupMap.put(49, new ProCameraMode());
        } else if (mode == 19) {
            mModeSetupMap.put(19, new CinemagraphMode());
        } else if (mode == 37) {
            mModeSetupMap.put(37, new BeautyVideoMode());
        } else if (mode == 36) {
            mModeSetupMap.put(36, new SpotColorVideoMode());
        } else if (mode == 46) {
            mModeSetupMap.put(46, new PortraitVideoMode());
        } else if (mode == 47) {
            mModeSetupMap.put(47, new MirrorMode());
        } else if (mode == 50) {
            mModeSetupMap.put(50, new ProPhotoMode(1));
        } else if (mode == 38 || mode == 41) {
            mModeSetupMap.put(38, new DualCaptureMode());
            mModeSetupMap.put(41, mModeSetupMap.get(38));
        } else if (mode == 44) {
            mModeSetupMap.put(44, new CUDVideoMode());
        } else {
            // Any mode not listed above falls back to the shared PhotoMode under key 0. An unknown
            // mode gets no entry of its own, so getModeSetup returns null for it and rebuilds the
            // photo group on every such call.
            mModeSetupMap.put(0, new PhotoMode());
            mModeSetupMap.put(6, mModeSetupMap.get(0));
            mModeSetupMap.put(16, mModeSetupMap.get(0));
            mModeSetupMap.put(18, mModeSetupMap.get(0));
            mModeSetupMap.put(12, mModeSetupMap.get(0));
            mModeSetupMap.put(39, mModeSetupMap.get(0));
            mModeSetupMap.put(40, mModeSetupMap.get(0));
            mModeSetupMap.put(24, mModeSetupMap.get(0));
            mModeSetupMap.put(31, mModeSetupMap.get(0));
            mModeSetupMap.put(29, mModeSetupMap.get(0));
            mModeSetupMap.put(35, mModeSetupMap.get(0));
            mModeSetupMap.put(48, mModeSetupMap.get(0));
            mModeSetupMap.put(51, mModeSetupMap.get(0));
        }
    }

    public final boolean isCliDisplay() {
        // Throws if the ACTIVITY bundle has not been put into mBundles; a missing key reads as
        // false.
        return getBundle(FsmContext.BundleType.ACTIVITY).getBoolean("IS_CLI_DISPLAY");
    }

    /**
     * Send a {@link Trigger} to the camera state machine.
     *
     * @param trigger
     *          the trigger to send
     */
    public final void sendTrigger(Trigger trigger) {
        ((CameraFsm) mCameraFsm).sendTrigger(trigger);
    }

    @Override
    public final String toString() {
        return "FsmContext{}";
    }

/**
 * Bundle identifier.
 */
public enum BundleType {
    ACTIVITY,
    BOKEH,
    CINEMAGRAPH,
    EXP_COMP,
    ERROR_RETRY,
    FIRST_USE,
    GALLERY,
    HISTORY,
    MODE,
    MULTI_SHOT,
    PANO_SHOT,
    PERMISSIONS,
    PHOTO_ROLL,
    ROI,
    SESSION,
    SETTINGS,
    SINGLE_SHOT,
    SMART_CAMERA,
    TOP_BAR_TORCH_AUTO,
    VIDEO,
    VIEWFINDER,
    ZOOM,
    WIFI,
}

/**
 * The type of a sub state machine.
 */
public enum SubStateMachineType {
    AUTO_FOCUS,
    AUTO_FOCUS_TRACKING,
    ENV_INFO,
    EXPOSURE,
    FACE_DETECT,
    MCF,
    MCF_ML,
    MULTI_CAMERA,
    MULTISHOT,
    ROI,
    TORCH_CONTROL,
    ZOOM
}
}

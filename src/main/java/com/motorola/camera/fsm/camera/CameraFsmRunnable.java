/*
 * Runs one of three jobs for the camera state machine, picked by classId: building the whole
 * machine from scratch, delivering a trigger and handing its result back to a thread blocked on a
 * latch, or detaching a state change listener from a set of keys. The two untyped arguments are
 * cast to whatever the chosen job expects, so whoever creates an instance must pair each id with
 * matching argument types. Building fills the Fsm and its FsmContext in a fixed order. It first
 * makes fresh maps and containers, then the sub-state machines and bundles, then every built
 * state, and last the delayed reset and mode states.
 */
package com.motorola.camera.fsm.camera;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.Fsm;
import com.motorola.camera.fsm.camera.states.AlwaysAwareStates;
import com.motorola.camera.fsm.camera.states.AutoFocusTrackingStates;
import com.motorola.camera.fsm.camera.states.BokehStates;
import com.motorola.camera.fsm.camera.states.CameraInit;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.ExposureStates;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.HistoryState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.OnlineHelpStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.SceneDetectionStates;
import com.motorola.camera.fsm.camera.states.SecondUseStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.iCameraState;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusTrackingStateMachine;
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiShotStateMachine;
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine;
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The work CameraFsm posts to its FsmContext handler thread; classId picks the job: 8 builds the
 * state machine, 9 handles a synchronous trigger, 10 removes a state change listener.
 */
public final class CameraFsmRunnable implements Runnable {
    /**
     * Selects the job in run(): 8 and 9 are matched explicitly, and any other value falls through
     * to listener removal.
     */
    public final int classId;
    public final CameraFsm mCameraFsm;
    /**
     * Job argument: the Trigger for 9 and the StateChangeListener for listener removal; run()
     * casts it without a check, so a wrong type throws ClassCastException there.
     */
    public final Object mFirst;
    /**
     * Job argument: the ChangeEvent for 8, the CountDownLatch for 9 and the Collection of listener
     * keys for removal.
     */
    public final Object mSecond;

    public CameraFsmRunnable(int classId, CameraFsm cameraFsm, Object first, Object second) {
        this.classId = classId;
        this.mCameraFsm = cameraFsm;
        this.mFirst = first;
        this.mSecond = second;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 8:
                // The ChangeEvent both collects the built states and carries the delayed-state map
                // that load reads.
                load((ChangeEvent) mSecond);
                return;
            case 9: {
                Trigger trigger = (Trigger) mFirst;
                CountDownLatch latch = (CountDownLatch) mSecond;
                // The event is handled under the CameraFsm monitor, and the result is stored on the
                // trigger before the latch is released, so the waiting thread sees the result.
                synchronized (mCameraFsm) {
                    trigger.mResult = mCameraFsm.mCameraFsm.handleEvent(trigger, trigger.mData);
                }
                latch.countDown();
                return;
            }
            // Reached for every classId other than 8 and 9, so listener removal is the fallback
            // job.
            default: {
                StateChangeListener listener = (StateChangeListener) mFirst;
                Collection keys = (Collection) mSecond;
                // This is the live map held by the Fsm, not a copy, so a listener removed here is
                // gone for those keys; an empty key collection changes nothing.
                Map changeListenersMap = mCameraFsm.mCameraFsm.mChangeListenersMap;
                for (Object key : keys) {
                    // Keys with no registered listener set are skipped. For a present key,
                    // requireNonNull fails fast if the key maps to null.
                    if (changeListenersMap.containsKey(key)) {
                        ((Set) Objects.requireNonNull(changeListenersMap.get(key))).remove(listener);
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds the sub-state machines, the bundles and every state, then adds the delayed reset and
     * mode states.
     */
    private void load(ChangeEvent event) {
        // The start time is taken before init, so the debug log can report how long init took.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The Fsm held by the CameraFsm is the object every later step of load fills.
        Fsm cameraFsm = mCameraFsm.mCameraFsm;
        // The state and listener maps and the context containers are replaced with new instances,
        // so any state from a previous init is discarded before states are built.
        cameraFsm.mStates = new HashMap(StateKey.Key.values().length);
        cameraFsm.mChangeListenersMap = new HashMap();
        // The context is cast to FsmContext because the mode setup map, surface manager, bundles
        // and sub-state machine map all live there.
        FsmContext fsmContext = (FsmContext) cameraFsm.mFsmContext;
        fsmContext.mModeSetupMap = new SparseArray();
        fsmContext.mSurfaceManager = new SurfaceManager();
        // ConcurrentHashMap allows bundle lookups and puts from several threads without an outside
        // lock; its capacity is the number of bundle types.
        fsmContext.mBundles = new ConcurrentHashMap(FsmContext.BundleType.values().length);
        // A LinkedHashMap keeps the sub-state machines in insertion order. AI and torch machines
        // are added only when their feature flags are on, so lookups for those types may return
        // null.
        LinkedHashMap subStateMachines = new LinkedHashMap(FsmContext.SubStateMachineType.values().length);
        // The map is stored on the context before it is filled, so the entries put below land in
        // the instance the context already holds.
        fsmContext.mSubStateMachineMap = subStateMachines;
        // Insertion order is the map's iteration order: AUTO_FOCUS comes first and TORCH_CONTROL,
        // when enabled, comes last.
        subStateMachines.put(FsmContext.SubStateMachineType.AUTO_FOCUS, new AutoFocusStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.ENV_INFO, new EnvInfoStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.EXPOSURE, new ExposureStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.MULTISHOT, new MultiShotStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.ROI, new RoiStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.ZOOM, new ZoomStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.FACE_DETECT, new FaceDetectStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.MCF, new McfStateMachine());
        subStateMachines.put(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING, new AutoFocusTrackingStateMachine());
        if (FeaturesUtil.SUPPORT_AI) {
            subStateMachines.put(FsmContext.SubStateMachineType.MCF_ML, new McfMlStateMachine());
        }
        subStateMachines.put(FsmContext.SubStateMachineType.MULTI_CAMERA, new MultiCameraStateMachine());
        if (TorchControlStateMachine.mEnable) {
            subStateMachines.put(FsmContext.SubStateMachineType.TORCH_CONTROL, new TorchControlStateMachine());
        }
        // Every bundle type gets its own empty Bundle up front, so getBundle can be called for any
        // type without a null check.
        for (FsmContext.BundleType type : FsmContext.BundleType.values()) {
            fsmContext.mBundles.put(type, new Bundle());
        }
        // Each buildState call hands the event one state group to configure, and the event
        // receives the groups in exactly this order, starting with Main.
        event.buildState(new Main());
        event.buildState(new ErrorState());
        event.buildState(new CameraInit());
        event.buildState(new CameraModeSwitch());
        event.buildState(new SingleShotStates());
        event.buildState(new Zoom());
        event.buildState(new SettingsStates());
        event.buildState(new FirstUseStates());
        event.buildState(new SecondUseStates());
        event.buildState(new MultiShotStates());
        event.buildState(new RoiStates());
        event.buildState(new ExposureStates());
        event.buildState(new PhotoStates());
        event.buildState(new ProPhotoStates());
        event.buildState(new VideoStates());
        event.buildState(new PanoStates());
        event.buildState(new PanoShotStates());
        event.buildState(new WideSelfieStates());
        event.buildState(new WideSelfieShotStates());
        event.buildState(new ControlPanelStates());
        event.buildState(new HistoryState());
        event.buildState(new AlwaysAwareStates());
        event.buildState(new SmartCameraStates());
        event.buildState(new CinemagraphModeStates());
        event.buildState(new GalleryStates());
        event.buildState(new BokehStates());
        event.buildState(new OnlineHelpStates());
        event.buildState(new SceneDetectionStates());
        event.buildState(new SpotColorState());
        event.buildState(new AutoFocusTrackingStates());
        // A new EnumMap keyed by StateKey.Key replaces any delayed states left over from an
        // earlier load.
        mCameraFsm.mDelayStates = new EnumMap(StateKey.Key.class);
        // The event's delayed-state map is copied when present. When it is null the map stays
        // empty, remove returns null and both addDelayedStates calls below do nothing.
        if (event.mFsmContext != null) {
            mCameraFsm.mDelayStates.putAll((Map) event.mFsmContext);
        }
        // Each delayed state configures a fresh event, and every CameraState it collects is added
        // to the main state machine: first the reset states, then the mode states.
        addDelayedStates(cameraFsm, (iCameraState) mCameraFsm.mDelayStates.remove(StateKey.Key.RESET));
        // After these two removals, any entries other than RESET and MODE stay in mDelayStates.
        addDelayedStates(cameraFsm, (iCameraState) mCameraFsm.mDelayStates.remove(StateKey.Key.MODE));
        // A new AUTO_ADVANCE trigger replaces any from an earlier load, and it is made only after
        // all states exist.
        cameraFsm.mAutoTransEvent = new Trigger(Trigger.Event.AUTO_ADVANCE);
        if (Util.KPI_DEBUG) {
            Log.d("CameraFsm", "fsm init dur:" + (SystemClock.elapsedRealtime() - elapsedRealtime));
        }
    }

    /**
     * Configures one delayed state group on its own ChangeEvent and adds every state it yields to
     * the Fsm. A null group, which is what remove returns for an absent key, is ignored.
     */
    private static void addDelayedStates(Fsm cameraFsm, iCameraState state) {
        if (state == null) {
            return;
        }
        // With a null load callback, this event serves only as a collector for the group's states.
        ChangeEvent delayedEvent = new ChangeEvent((CameraFsm.LoadCallback) null);
        state.configure(delayedEvent);
        // mState is read as a Set of CameraState, and each state is added directly with addState
        // rather than going through buildState.
        for (Object cameraState : (Set) delayedEvent.mState) {
            cameraFsm.addState((CameraState) cameraState);
        }
    }
}

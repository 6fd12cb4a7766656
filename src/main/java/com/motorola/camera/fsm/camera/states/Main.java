/*
 * Builds the top-level reset, close, close-wait, exit and inactivity states of the camera state
 * machine, and defines the runnables and guards those states and their transitions run. configure
 * fills one CameraStateBuilder per state, chains each state's transitions through the
 * TransitionHelpersKt helpers, and registers the finished states on the ChangeEvent.
 * CleanBuilderRunnable and CtaPermissionCheckRunnable each hold many small behaviours, and the
 * constructor overload that is called fixes which one an instance runs. SingleInstanceRunnable and
 * its shared ActiveInstance let only one FSM context hold the host slot at a time: entering reset
 * releases the slot and leaving reset claims it. RestartCameraRunnable and the retry lambda read
 * that same slot under its lock.
 */
package com.motorola.camera.fsm.camera.states;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.runnables.AddOrRemoveAvailabilityCallbackRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CloseAppRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ModeTeardownRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RetryCheckRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.util.Size;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.panorama.PanoCleanupCallable;
import com.motorola.camera.panorama.PanoramaService;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;
import java.util.Objects;
import com.motorola.camera.utility.SizeUtility;
import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.LocationManager;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.launch.OnLaunchAction;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.service.CameraForegroundServiceManager;
import android.os.BaseBundle;
import android.os.SystemClock;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * State definitions for the top level of the camera FSM. Every call to configure creates new
 * builders and runnables, so the only objects shared between calls are the static StateKey
 * constants below and the static fields of SingleInstanceRunnable.
 */
public final class Main implements iCameraState {
    /**
     * Keys for the five states built in configure. Transitions elsewhere can name them as end
     * states, as the close-to-reset transition does with RESET_KEY and the auto-advance
     * transitions do with CLOSE_KEY and EXIT_KEY.
     */
    public static final StateKey RESET_KEY = new StateKey(StateKey.Key.RESET);
    public static final StateKey CLOSE_KEY = new StateKey(StateKey.Key.CLOSE_APP);
    public static final StateKey CLOSE_WAIT_KEY = new StateKey(StateKey.Key.CLOSE_WAIT);
    public static final StateKey EXIT_KEY = new StateKey(StateKey.Key.EXIT);
    public static final StateKey INACTIVITY_KEY = new StateKey(StateKey.Key.INACTIVITY);

    /**
     * Builds the states in a fixed order. Each TransitionHelpersKt call takes the builder just
     * filled together with its state's transition set, and returns the builder that the following
     * lines fill next. Moving a block of assignments therefore changes which transition receives
     * them. addStateAndTransition also takes the finished state and returns the next state's
     * builder. closeWaitState and inactivityState are registered directly through
     * changeEvent.addState.
     */
    @Override
    public final void configure(ChangeEvent changeEvent) {
        CameraStateBuilder resetState = new CameraStateBuilder();
        resetState.mStateKey = RESET_KEY;
        // On entry to reset, this FSM leaves sFsmMap and gives up the host slot if it holds it.
        // That wakes one context blocked in its own SingleInstanceRunnable(true).
        resetState.mEntryCode = new Main.SingleInstanceRunnable(false);
        // Checks on every pass through reset whether destruction was requested and all cameras are
        // closed. The looper quits only when both hold.
        resetState.mAlwaysRunCode = new Main.DestroyContextRunnable();
        // On leaving reset, the FSM waits up to 2000 ms for the host slot, sends CLOSE_APP to
        // every other registered FSM, and then records itself as host.
        resetState.mExitCode = new Main.SingleInstanceRunnable(true);
        // Permission flow
        CameraTransitionBuilder permissionsBuilder = new CameraTransitionBuilder();
        // Three INIT transitions leave reset, all kept in the insertion-ordered LinkedHashSet:
        // this one is guarded by REQUIRED permissions, the next by the two-check list, and the
        // third by GRANTED permissions. Each puts its own request code or check in place before it
        // moves.
        permissionsBuilder.mEvent = Trigger.Event.INIT;
        permissionsBuilder.mEndState = CameraInit.INIT_PERMISSIONS_KEY;
        permissionsBuilder.mGuard = new Lib3AGuardRunnable(Main.PermissionType.REQUIRED, 1);
        // The null cast to the IA3 marker type picks the overload that passes 17. Case 17 stores
        // perm_request_code 1 in the PERMISSIONS bundle.
        permissionsBuilder.mDoBefore =
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA3) null);
        CameraTransition permissionsTransition = new CameraTransition(permissionsBuilder);
        LinkedHashSet resetTransitions = resetState.mTransitions;
        CameraTransitionBuilder permissionsOptBuilder =
                TransitionHelpersKt.addTransition(resetTransitions, permissionsTransition);
        permissionsOptBuilder.mEvent = Trigger.Event.INIT;
        permissionsOptBuilder.mEndState = CameraInit.INIT_PERMISSIONS_OPT_KEY;
        // The IA1 marker selects guard id 24, the location-permission prompt check. The IA15
        // marker selects id 0, the CTA check that passes on any non-PRC build.
        List permissionChecks = new ArrayList<>();
        permissionChecks.add(
                new Main.CtaPermissionCheckRunnable(
                        (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA1) null));
        permissionChecks.add(
                new Main.CtaPermissionCheckRunnable(
                        (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA15) null));
        permissionsOptBuilder.mGuard = new GuardedTransitionListRunnable(permissionChecks);
        // The IA11 marker selects id 16, so this path stores perm_request_code 2 where the
        // required-permission path stores 1.
        permissionsOptBuilder.mDoBefore =
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA11) null);
        // First frame drawn
        CameraTransitionBuilder firstDrawBuilder =
                TransitionHelpersKt.addTransitionToSet(permissionsOptBuilder, resetTransitions);
        // No end state is set for this event. With mFireChangeEvent false, its only visible effect
        // is recording in the ACTIVITY bundle that the first frame finished loading.
        firstDrawBuilder.mEvent = Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        firstDrawBuilder.mFireChangeEvent = false;
        firstDrawBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(
                        FsmContext.BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);
        CameraTransitionBuilder characteristicsBuilder =
                TransitionHelpersKt.addTransitionToSet(firstDrawBuilder, resetTransitions);
        characteristicsBuilder.mEvent = Trigger.Event.INIT;
        characteristicsBuilder.mEndState = CameraInit.INIT_GET_CHARACTERISTICS_KEY;
        characteristicsBuilder.mGuard =
                new Lib3AGuardRunnable(Main.PermissionType.GRANTED, 1);
        // The IA12 marker selects id 15. Once location permission is already granted, that case
        // turns geotagging on and clears the first-time location check before characteristics are
        // fetched.
        characteristicsBuilder.mDoBefore =
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA12) null);
        // Retry and restart handling
        CameraTransitionBuilder retryBuilder =
                TransitionHelpersKt.addTransitionToSet(characteristicsBuilder, resetTransitions);
        // ERROR_RETRY is handed a supplier instead of the host value itself. The supplier reads
        // the current owner each time it runs, not the owner at the moment configure ran.
        retryBuilder.mEvent = Trigger.Event.ERROR_RETRY;
        retryBuilder.mFireChangeEvent = false;
        retryBuilder.mDoBefore =
                new RetryCheckRunnable(
                        () -> {
                            Main.ActiveInstance activeInstance =
                                    Main.SingleInstanceRunnable.sActiveInstance;
                            // Locks the same monitor that SingleInstanceRunnable holds while it
                            // changes mHost, so the read never sees a half-finished hand-off.
                            synchronized (activeInstance) {
                                return activeInstance.mHost;
                            }
                        });
        CameraTransitionBuilder closeCompleteBuilder =
                TransitionHelpersKt.addTransitionToSet(retryBuilder, resetTransitions);
        closeCompleteBuilder.mEvent = Trigger.Event.CLOSE_CAMERA_COMPLETE;
        closeCompleteBuilder.mFireChangeEvent = false;
        // DestroyContextRunnable runs before RestartCameraRunnable. If destruction is pending and
        // every camera is now closed, the looper is told to quit first. Otherwise the restart
        // checks decide whether INIT is sent again.
        closeCompleteBuilder.mDoBefore = new Main.DestroyContextRunnable();
        closeCompleteBuilder.mDoAfter = new Main.RestartCameraRunnable();
        CameraTransitionBuilder destroyBuilder =
                TransitionHelpersKt.addTransitionToSet(closeCompleteBuilder, resetTransitions);
        destroyBuilder.mEvent = Trigger.Event.ON_DESTROY;
        destroyBuilder.mFireChangeEvent = false;
        // The ON_DESTROY flag is written in mDoBefore so that the DestroyContextRunnable in
        // mDoAfter reads it as true. It lets the looper quit now if all cameras are already
        // closed, or later on CLOSE_CAMERA_COMPLETE.
        destroyBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "ON_DESTROY", true);
        destroyBuilder.mDoAfter = new Main.DestroyContextRunnable();

        // Close state; the outline adds the reset state to the event and starts the next one
        CameraStateBuilder closeState =
                TransitionHelpersKt.addStateAndTransition(
                        destroyBuilder, resetTransitions, resetState, changeEvent);
        closeState.mStateKey = CLOSE_KEY;
        CameraListRunnableBuilder closeEntryCode = new CameraListRunnableBuilder();
        // Close entry runs in list order: the lock runnable, then CloseAppRunnable, then
        // FgServiceControl(false). The last one removes the "Fg Service" entry that
        // FgServiceControl(true) would add.
        closeEntryCode.add(new RoiLockUnlockRunnable(26, false));
        closeEntryCode.add(new CloseAppRunnable());
        closeEntryCode.add(new Main.FgServiceControl(false));
        closeState.mEntryCode = closeEntryCode.build();
        closeState.mAlwaysRunCode = new AddOrRemoveAvailabilityCallbackRunnable(false);
        CameraListRunnableBuilder closeExitCode = new CameraListRunnableBuilder();
        // The IA0 marker selects id 18. It increments EXITED_COUNT up to a cap of 3 each time the
        // close state is left.
        closeExitCode.add(new SceneLockRunnable(9));
        closeExitCode.add(
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA0) null));
        closeState.mExitCode = closeExitCode.build();
        CameraTransitionBuilder closeToResetBuilder = new CameraTransitionBuilder();
        // Two transitions leave close on CLOSE_APP_COMPLETE. This one goes to reset. The next one,
        // guarded by ReInitRunnable, requires OPEN_AFTER_CLOSE to be true and goes straight back
        // to fetching characteristics.
        closeToResetBuilder.mEvent = Trigger.Event.CLOSE_APP_COMPLETE;
        closeToResetBuilder.mEndState = RESET_KEY;
        closeToResetBuilder.mGuard =
                new BooleanBundleGuardRunnable(
                        FsmContext.BundleType.SESSION, "OPEN_AFTER_CLOSE", false, false);
        CameraListRunnableBuilder closeToResetPost = new CameraListRunnableBuilder();
        // The mode is torn down first. Then the IA20 marker (id 0) clears the mode builders, so a
        // later init starts with none left from the closed session.
        closeToResetPost.add(new ModeTeardownRunnable(true));
        closeToResetPost.add(
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        closeToResetBuilder.mDoBefore = closeToResetPost.build();
        CameraTransition closeToResetTransition = new CameraTransition(closeToResetBuilder);
        LinkedHashSet closeTransitions = closeState.mTransitions;
        CameraTransitionBuilder reInitBuilder =
                TransitionHelpersKt.addTransition(closeTransitions, closeToResetTransition);
        reInitBuilder.mEvent = Trigger.Event.CLOSE_APP_COMPLETE;
        // Reopening skips reset and the permission transitions. ReInitRunnable still requires
        // GRANTED permissions and the OPEN_AFTER_CLOSE flag.
        reInitBuilder.mEndState = CameraInit.INIT_GET_CHARACTERISTICS_KEY;
        reInitBuilder.mGuard = new Main.ReInitRunnable();
        CameraListRunnableBuilder reInitPost = new CameraListRunnableBuilder();
        // The flag is cleared before the reopen, so the next close finishes in reset unless
        // another INIT arrives while the app is closing.
        reInitPost.add(
                new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "OPEN_AFTER_CLOSE", false));
        reInitPost.add(
                new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        reInitBuilder.mDoBefore = reInitPost.build();
        CameraTransitionBuilder closeInitBuilder =
                TransitionHelpersKt.addTransitionToSet(reInitBuilder, closeTransitions);
        // An INIT that arrives while close is running is recorded, not acted on. The flag it sets
        // is what lets ReInitRunnable pass once the close completes.
        closeInitBuilder.mEvent = Trigger.Event.INIT;
        closeInitBuilder.mFireChangeEvent = false;
        closeInitBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "OPEN_AFTER_CLOSE", true);
        CameraTransitionBuilder closeDestroyBuilder =
                TransitionHelpersKt.addTransitionToSet(closeInitBuilder, closeTransitions);
        // Only the flag is stored in close. No DestroyContextRunnable runs here; the reset state's
        // CLOSE_CAMERA_COMPLETE and always-run code read the flag later.
        closeDestroyBuilder.mEvent = Trigger.Event.ON_DESTROY;
        closeDestroyBuilder.mFireChangeEvent = false;
        closeDestroyBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "ON_DESTROY", true);
        CameraTransitionBuilder closeFirstDrawBuilder =
                TransitionHelpersKt.addTransitionToSet(closeDestroyBuilder, closeTransitions);
        closeFirstDrawBuilder.mEvent = Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        closeFirstDrawBuilder.mFireChangeEvent = false;
        closeFirstDrawBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(
                        FsmContext.BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);

        // Close wait state
        CameraStateBuilder closeWaitState =
                TransitionHelpersKt.addStateAndTransition(
                        closeFirstDrawBuilder, closeTransitions, closeState, changeEvent);
        closeWaitState.mStateKey = CLOSE_WAIT_KEY;
        // Close-wait moves to close only on CAPTURE_COMPLETE and only when its guard passes, so a
        // capture in progress can finish before the app closes.
        CameraTransitionBuilder captureCompleteBuilder = new CameraTransitionBuilder();
        captureCompleteBuilder.mEvent = Trigger.Event.CAPTURE_COMPLETE;
        captureCompleteBuilder.mEndState = CLOSE_KEY;
        captureCompleteBuilder.mGuard = new IsTouchExpComUp(3, false);
        CameraTransition captureCompleteTransition = new CameraTransition(captureCompleteBuilder);
        closeWaitState.mTransitions.add(captureCompleteTransition);
        changeEvent.addState(closeWaitState.build());

        // Exit state
        CameraStateBuilder exitState = new CameraStateBuilder();
        // The exit state advances by itself. AUTO_ADVANCE takes it to close, so exit and close
        // share the same teardown entry code.
        exitState.mStateKey = EXIT_KEY;
        exitState.mAutoTransitionState = true;
        CameraTransitionBuilder exitAdvanceBuilder = new CameraTransitionBuilder();
        exitAdvanceBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        exitAdvanceBuilder.mEndState = CLOSE_KEY;
        CameraTransition exitAdvanceTransition = new CameraTransition(exitAdvanceBuilder);
        LinkedHashSet exitTransitions = exitState.mTransitions;
        CameraTransitionBuilder exitDestroyBuilder =
                TransitionHelpersKt.addTransition(exitTransitions, exitAdvanceTransition);
        // ON_DESTROY in exit only records the flag. The transition to close is still driven by
        // AUTO_ADVANCE.
        exitDestroyBuilder.mEvent = Trigger.Event.ON_DESTROY;
        exitDestroyBuilder.mFireChangeEvent = false;
        exitDestroyBuilder.mDoBefore =
                new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "ON_DESTROY", true);

        // Inactivity state
        CameraStateBuilder inactivityState =
                TransitionHelpersKt.addStateAndTransition(
                        exitDestroyBuilder, exitTransitions, exitState, changeEvent);
        // Inactivity also advances by itself, to exit, so the full path is inactivity, then exit,
        // then close.
        inactivityState.mStateKey = INACTIVITY_KEY;
        inactivityState.mAutoTransitionState = true;
        CameraTransitionBuilder inactivityAdvanceBuilder = new CameraTransitionBuilder();
        inactivityAdvanceBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        inactivityAdvanceBuilder.mEndState = EXIT_KEY;
        CameraTransition inactivityAdvanceTransition = new CameraTransition(inactivityAdvanceBuilder);
        inactivityState.mTransitions.add(inactivityAdvanceTransition);
        changeEvent.addState(inactivityState.build());
    }

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.RESET;
    }

/**
 * One runnable type with many independent actions. $r8$classId, fixed by the constructor, selects
 * the action. Every case first calls super.run with the same arguments and then does its own work,
 * mostly adjusting settings through SettingsManager or writing FsmContext bundles. Cases 3 and 5
 * cast data to Bundle without a check, so they need a Bundle argument.
 */
public static final class CleanBuilderRunnable extends CameraRunnable {
    // Selects which state action this runnable performs.
    public int $r8$classId;

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        switch (this.$r8$classId) {
            case 0:
                super.run(stateKey, fsmContext, data);
                // Case 0 drops every mode's request builders held by the context. The
                // close-to-reset and reopen paths rely on this.
                fsmContext.clearModesBuilders();
                return;
            case 1:
                super.run(stateKey, fsmContext, data);
                VideoFormat videoSizeSetting = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                int faceBeautyLevelSetting = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue).intValue();
                int faceBeautySetting = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue();
                boolean vstabOn = ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue).intValue() == 1;
                boolean isPortraitVideoMode = SettingsHelper.isPortraitVideoEnabled();
                // Face beauty counts as assisting the mode in face-beauty video mode, in timelapse
                // mode, or in video mode when the level is 0 and FACE_BEAUTY is 1.
                boolean isModeAssistedByFB = SettingsHelper.isFaceBeautyVideoMode() || SettingsHelper.isTimelapseMode() || (SettingsHelper.isVideoMode() && faceBeautyLevelSetting == 0 && faceBeautySetting == 1);
                boolean isFHDOrBelow = SizeUtility.getArea(videoSizeSetting.mVideoSize) <= SizeUtility.getArea(VideoFormat.FHD);
                // Example: assisted video at 3840x2160 has an area of 8,294,400, which is above
                // the FHD area, so face beauty is turned off. At FHD or below it is turned off
                // only for portrait video or when stabilization is 1.
                if (isPortraitVideoMode || vstabOn || (isModeAssistedByFB && !isFHDOrBelow)) {
                    SettingsManager.set(SettingsManager.FACE_BEAUTY, 0);
                    return;
                }
                return;
            case 2:
                super.run(stateKey, fsmContext, data);
                // Case 2 forces HEVC to false when the chosen video format does not support it. It
                // never turns HEVC on.
                if (!((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mIsHevcSupported) {
                    SettingsManager.set(SettingsManager.HEVC, Boolean.FALSE);
                    return;
                }
                return;
            case 3:
                super.run(stateKey, fsmContext, data);
                SwitchCase switchCase = (SwitchCase) ((Bundle) data).getSerializable("HDR10_SWITCH_CASE");
                Context appContext = CameraApp.sInstance;
                // The toast text is built before the switch case is checked. The HDR10+ label is
                // used when supported and the plain HDR10 label otherwise. It is shown only for
                // CONTROL_PANEL_ENTER_HDR10.
                Object[] formatArgs = {appContext.getString(SettingsHelper.isVideoHDR10PlusSupported()
                        ? R.string.main_setting_video_hdr10_plus : R.string.main_setting_video_hdr10)};
                String toastMessage = String.format(appContext.getString(R.string.toast_turn_on_hdr10), formatArgs);
                if (switchCase == SwitchCase.CONTROL_PANEL_ENTER_HDR10) {
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, toastMessage);
                    return;
                }
                return;
            case 4:
                super.run(stateKey, fsmContext, data);
                if (SettingsHelper.shouldDisplayZoomLimitedToast()) {
                    // A resource id of 0 means no toast. On the CLI display a toast appears only
                    // when the zoom limit comes from the frame rate; on other displays the general
                    // zoom-limited toast is always used.
                    int toastResId = 0;
                    if (fsmContext.isCliDisplay()) {
                        if (SettingsHelper.isZoomRangeLimitedDueToFrameRate((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue)) {
                            toastResId = R.string.toast_cli_switch_lens_limited;
                        }
                    } else {
                        toastResId = R.string.toast_zoom_range_limited;
                    }
                    if (toastResId != 0) {
                        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(toastResId).build());
                        return;
                    }
                    return;
                }
                return;
            case 5:
                super.run(stateKey, fsmContext, data);
                Bundle modeBundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                Bundle dataBundle = (Bundle) data;
                // Copies the changed setting name and the HDR10 switch case out of the trigger
                // data into the MODE bundle, so later states can read them once the trigger data
                // is gone.
                modeBundle.putString("SETTING", dataBundle.getString("SETTING"));
                modeBundle.putSerializable("HDR10_SWITCH_CASE", dataBundle.getSerializable("HDR10_SWITCH_CASE"));
                return;
            case 6:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("MODE", 1);
                return;
            case 7:
                super.run(stateKey, fsmContext, data);
                // Stabilization is written both as the current and the user value, so the user
                // preference is 1 as well. Face beauty is turned off alongside it.
                SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 1);
                SettingsManager.setUserSetting(SettingsManager.VIDEO_STABILIZATION, 1);
                SettingsManager.set(SettingsManager.FACE_BEAUTY, 0);
                return;
            case 8:
                super.run(stateKey, fsmContext, data);
                // Example: face beauty on in video at 60 fps drops the frame rate to 30. Portrait
                // video drops it to 30 at any rate.
                boolean is60Fps = SettingsHelper.isVideoMode() && ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue).intValue() == 60;
                boolean isModeAssistedByFB2 = SettingsHelper.isFaceBeautyEnabled() && is60Fps;
                boolean isPortraitVideoMode2 = SettingsHelper.isPortraitVideoMode();
                if (isModeAssistedByFB2 || isPortraitVideoMode2) {
                    SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, 30);
                }
                return;
            case 9:
                super.run(stateKey, fsmContext, data);
                // Portrait video needs a video area no larger than HD when VIDEO_PORTRAIT_HD is
                // supported, and otherwise no larger than FHD.
                boolean isPortraitSizeSupported = SizeUtility.getArea(((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mVideoSize) <= SizeUtility.getArea(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD) ? VideoFormat.HD : VideoFormat.FHD);
                boolean isVideo60Fps = SettingsHelper.isVideoMode() && ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue).intValue() == 60;
                boolean isModeAssistedByFB3 = SettingsHelper.isFaceBeautyEnabled();
                boolean isVideoNightVisionOn = SettingsHelper.isVideoNightVisionOn();
                boolean isVstabIhcVideoMode = SettingsHelper.isVstabIhcVideoMode();
                boolean isHdr10On = SettingsHelper.isVideoHDR10OrHDR10PlusSupported() && ((Boolean) SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue).booleanValue();
                // Any one of the six conflicts turns portrait video off: face beauty, 60 fps
                // video, an oversized video, night vision, HDR10 on, or IHC stabilization mode.
                if (isModeAssistedByFB3 || isVideo60Fps || !isPortraitSizeSupported || isVideoNightVisionOn || isHdr10On || isVstabIhcVideoMode) {
                    SettingsManager.set(SettingsManager.VIDEO_PORTRAIT, Boolean.FALSE);
                    return;
                }
                return;
            case 10:
                super.run(stateKey, fsmContext, data);
                SettingsManager.Key videoSizeKey = SettingsManager.VIDEO_SIZE;
                List allowedVideoFormats = SettingsManager.get(videoSizeKey).getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
                // With VIDEO_PORTRAIT_HD, the allowed list is replaced by the normal video formats
                // and stored back before the search. The search then scans that list and not the
                // earlier one.
                if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)) {
                    allowedVideoFormats = SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType());
                    SettingsManager.setAllowedValues(videoSizeKey, allowedVideoFormats);
                }
                VideoFormat optimalFormat = (VideoFormat) SettingsManager.get(videoSizeKey).mValue;
                Size codecVideoPortraitSize = SettingsHelper.getCodecVideoPortraitSize();
                // Takes the first format in list order whose top capture rate is 30 and whose area
                // fits the codec's portrait size. If none matches, the current format is kept and
                // written back unchanged.
                for (VideoFormat format : (List<VideoFormat>) allowedVideoFormats) {
                    if (Objects.equals(format.mVideoCaptureRate.getUpper(), 30) && SizeUtility.getArea(format.mVideoSize) <= SizeUtility.getArea(codecVideoPortraitSize)) {
                        optimalFormat = format;
                        break;
                    }
                }
                // The video size, aspect ratio, resolution and frame rate are all set from the
                // same chosen format, so the four settings stay consistent with each other.
                SettingsManager.set(videoSizeKey, optimalFormat);
                SettingsManager.set(SettingsManager.VIDEO_ASPECT_RATIO, PreviewSize.getSupportedAspectRatio(optimalFormat.mVideoSize));
                SettingsManager.set(SettingsManager.VIDEO_RESOLUTION, optimalFormat.mVideoSize);
                SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, (Integer) optimalFormat.mVideoCaptureRate.getUpper());
                return;
            case 11:
                super.run(stateKey, fsmContext, data);
                boolean isPortraitVideoMode3 = SettingsHelper.isPortraitVideoMode();
                // On the CLI display the current zoom is kept as PREVIOUS_ZOOM in the MODE bundle,
                // even when portrait video is off.
                if (fsmContext.isCliDisplay()) {
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putFloat("PREVIOUS_ZOOM", ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
                }
                if (isPortraitVideoMode3) {
                    SettingsManager.Key nightVisionKey = SettingsManager.VIDEO_NIGHT_VISION;
                    Setting setting = SettingsManager.get(nightVisionKey);
                    // Night vision is re-read from its persisted value before the check, so a
                    // stored value of 1 is turned off even if the value in memory differs.
                    setting.mPersistBehavior.performRead(setting);
                    if (((Integer) setting.mValue).intValue() == 1) {
                        SettingsManager.set(nightVisionKey, 0);
                    }
                    SettingsManager.set(SettingsManager.VIDEO_HDR10, Boolean.FALSE);
                    // When IHC stabilization is on, stabilization is set to 1, because portrait
                    // video cannot run with IHC (see case 9).
                    if (SettingsHelper.isVstabIhcOn()) {
                        SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 1);
                    }
                    ToastUIComponent.ToastFeatureBuilder toastBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_portrait_enabled);
                    toastBuilder.mAlignment = ToastUIComponent.Align.TOP;
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, toastBuilder.build());
                    return;
                }
                return;
            case 12:
                super.run(stateKey, fsmContext, data);
                // Case 12 does nothing on the CLI display, or when the current video area already
                // fits the codec size.
                if (!fsmContext.isCliDisplay()) {
                    Setting currentVideoSize = SettingsManager.get(SettingsManager.VIDEO_SIZE);
                    VideoFormat optimalFormat2 = (VideoFormat) currentVideoSize.mValue;
                    Size codecSupportedVideoSize = SettingsHelper.getCodecVideoSize();
                    if (SizeUtility.getArea(optimalFormat2.mVideoSize) > SizeUtility.getArea(codecSupportedVideoSize)) {
                        List<VideoFormat> allowedVideoFormats2 = (List<VideoFormat>) currentVideoSize.getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
                        for (VideoFormat format2 : allowedVideoFormats2) {
                            // A replacement must keep the same aspect ratio and the same
                            // capture-rate range, and its area must fit the codec. Example:
                            // 3840x2160 (8,294,400) against a 1920x1080 codec (2,073,600) takes
                            // the first 16:9 format at the same rates that is 1920x1080 or
                            // smaller.
                            if (SizeUtility.isSameAspectRatio(SizeUtility.getAspectRatio(optimalFormat2.mVideoSize), SizeUtility.getAspectRatio(format2.mVideoSize)) && Objects.equals(format2.mVideoCaptureRate, optimalFormat2.mVideoCaptureRate) && SizeUtility.getArea(format2.mVideoSize) <= SizeUtility.getArea(codecSupportedVideoSize)) {
                                optimalFormat2 = format2;
                                break;
                            }
                        }
                        // If no replacement matched, optimalFormat2 is still the current oversized
                        // format, and these four writes store the same values again.
                        SettingsManager.set(SettingsManager.VIDEO_SIZE, optimalFormat2);
                        SettingsManager.set(SettingsManager.VIDEO_ASPECT_RATIO, PreviewSize.getSupportedAspectRatio(optimalFormat2.mVideoSize));
                        SettingsManager.set(SettingsManager.VIDEO_RESOLUTION, optimalFormat2.mVideoSize);
                        SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, (Integer) optimalFormat2.mVideoCaptureRate.getUpper());
                        return;
                    }
                    return;
                }
                return;
            case 13:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext.BundleType.FIRST_USE).putBoolean("keep_tutorial_up", true);
                return;
            case 14:
                super.run(stateKey, fsmContext, data);
                Bundle galleryBundle = fsmContext.getBundle(FsmContext.BundleType.GALLERY);
                // The && short-circuits, so Util.setupGalleryWithCustomAnimation is called only
                // when the gallery has visible data. Otherwise the flag is stored as false.
                galleryBundle.putBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", galleryBundle.getBoolean("OPEN_GALLERY_HAS_VISIBLE_DATA") && Util.setupGalleryWithCustomAnimation());
                return;
            case 15:
                super.run(stateKey, fsmContext, data);
                SettingsManager.Key firstCheckKey = SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION;
                Setting locationCheckSetting = SettingsManager.get(firstCheckKey);
                // The first-time flag is read from persisted storage first. Geotagging is switched
                // on, and the flag cleared, only when geotagging is off and some location
                // permission is already granted. In every other case the flag stays set, so the
                // check runs again next time.
                locationCheckSetting.mPersistBehavior.performRead(locationCheckSetting);
                if (((Boolean) locationCheckSetting.mValue).booleanValue()) {
                    SettingsManager.Key geoLocationKey = SettingsManager.GEO_LOCATION_ALLOW;
                    if (!((Boolean) SettingsManager.get(geoLocationKey).mValue).booleanValue() && PermissionsManager.getInstance().isAnyPermissionGranted(PermissionsManager.LOCATION_PERMISSIONS)) {
                        SettingsManager.set(geoLocationKey, Boolean.TRUE);
                        SettingsManager.set(firstCheckKey, Boolean.FALSE);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                super.run(stateKey, fsmContext, data);
                // Cases 16 and 17 differ only in the request code they store: 2 for the optional
                // permission path and 1 for the required one.
                fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 2);
                return;
            case 17:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 1);
                return;
            case 18:
                super.run(stateKey, fsmContext, data);
                SettingsManager.Key exitedCountKey = SettingsManager.EXITED_COUNT;
                int count = ((Integer) SettingsManager.get(exitedCountKey).mValue).intValue();
                // The count saturates: 0, 1 and 2 each move up by one, and once it reaches 3 it
                // stays at 3.
                if (count < 3) {
                    SettingsManager.set(exitedCountKey, Integer.valueOf(count + 1));
                }
                // A slider mode other than 1000 counts as a sub mode, and leaving the camera from
                // one sets the flag.
                if (ModeSettingsHelper.getSliderMenuMode() != 1000) {
                    SettingsManager.set(SettingsManager.FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE, Boolean.TRUE);
                    return;
                }
                return;
            case 19:
                super.run(stateKey, fsmContext, data);
                WaitForMemoryRunnable.handleStorageFull();
                return;
            case 20:
                super.run(stateKey, fsmContext, data);
                // The save-queue-full flag is reset on every run. The MTK lookups below happen
                // only on MTK hardware.
                ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull = false;
                if (Util.isHardwareMtk()) {
                    CustomKeyHelper.CaptureResultKey csModes = CustomKeyHelper.CS_KEY_AVAILABLE_MODES_KEY;
                    String csCameraId = SettingsManager.getCurrentCameraId();
                    int[] cshotModes = (int[]) csModes.getValue(SettingsManager.getCurrentCharacteristics(), csCameraId);
                    CustomKeyHelper.CaptureResultKey p2Modes = CustomKeyHelper.P2_KEY_SUPPORT_MODES_KEY;
                    String p2CameraId = SettingsManager.getCurrentCameraId();
                    int[] speedUpModes = (int[]) p2Modes.getValue(SettingsManager.getCurrentCharacteristics(), p2CameraId);
                    // Neither flag changes unless both custom-key arrays are present. A flag is
                    // set true when any element of its array equals 1. Nothing here sets a flag
                    // back to false.
                    if (cshotModes != null && speedUpModes != null) {
                        for (int cshotMode : cshotModes) {
                            if (cshotMode == 1) {
                                MultiShotStates.mMtkCshotSupport = true;
                                break;
                            }
                        }
                        // The speed-up check runs whether or not a continuous-shot value was
                        // found.
                        for (int speedUpMode : speedUpModes) {
                            if (speedUpMode == 1) {
                                MultiShotStates.mMtkSpeedUpSupported = true;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 21:
                super.run(stateKey, fsmContext, data);
                ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull = false;
                FsmContext.BundleType bundleType = FsmContext.BundleType.MULTI_SHOT;
                // Drops the capture record of the current multi-shot sequence, if one was stored,
                // together with its SEQ_ID key.
                SequenceIdentifier id = (SequenceIdentifier) fsmContext.getBundle(bundleType).getParcelable("SEQ_ID");
                if (id != null) {
                    ImageCaptureManager.removeCaptureRecord(id);
                    fsmContext.getBundle(bundleType).remove("SEQ_ID");
                }
                SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
                String cameraId = SettingsManager.getCameraId(SettingsManager.getCurrentCameraType());
                CaptureRequest.Builder request = fsmContext.getModeSetup().getBuilder(3);
                SurfaceManager.SurfaceType surfaceType = SurfaceManager.SurfaceType.PREVIEW;
                // The preview target is removed from builder 3 only if it is present, for the
                // current camera type's id.
                if (RequestBuilderHelper.containsTarget(surfaceManager, cameraId, request, surfaceType)) {
                    RequestBuilderHelper.removeTarget(surfaceManager, cameraId, request, surfaceType);
                }
                // The MULTI_SHOT bundle is cleared last, after SEQ_ID has already been consumed
                // above.
                new ClearBundleRunnable(bundleType, true).run(stateKey, fsmContext, data);
                return;
            case 22:
                super.run(stateKey, fsmContext, data);
                // Case 22 sends AUTO_ADVANCE, which moves auto-transition states such as exit and
                // inactivity on to their next state.
                fsmContext.sendTrigger(new Trigger(Trigger.Event.AUTO_ADVANCE));
                return;
            case 23:
                super.run(stateKey, fsmContext, data);
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoCleanupCallable());
                return;
            case 24:
                super.run(stateKey, fsmContext, data);
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.dailog_panorama_not_taken).build());
                return;
            case 25:
                super.run(stateKey, fsmContext, data);
                SequenceIdentifier panoSeqId = (SequenceIdentifier) fsmContext.getBundle(FsmContext.BundleType.PANO_SHOT).getParcelable("SEQ_ID");
                if (panoSeqId != null) {
                    // The record removed for the panorama sequence is passed on so its image
                    // processing is also removed. Nothing happens when no SEQ_ID is stored.
                    SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(panoSeqId));
                    return;
                }
                return;
            case 26:
                super.run(stateKey, fsmContext, data);
                // Clears the capturing flag in both places it is kept: the MorphoEngine instance
                // and the mode setup bundle.
                MorphoEngine.getInstance().mIsCapturing = false;
                fsmContext.getModeSetup().mBundle.putBoolean("CAPTURING", false);
                return;
            case 27:
                super.run(stateKey, fsmContext, data);
                fsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                return;
            case 28:
                super.run(stateKey, fsmContext, data);
                // Case 28 only runs the base behaviour.
                return;
            default:
                super.run(stateKey, fsmContext, data);
                // The default branch looks up the current mode once. It sets the preview size from
                // that mode's session stream request and the CLI flag, and then asks the same mode
                // to create its session surfaces.
                AbstractMode mode = fsmContext.getModeSetup(SettingsHelper.getCurrentMode());
                SettingsManager.setupPreviewSize(mode.getSessionStreamRequest(), fsmContext.isCliDisplay());
                mode.onCreateSessionSurfaces(fsmContext);
                return;
        }
    }

    /**
     * Every constructor below forwards a fixed id to the int constructor. A marker parameter's
     * value is never read; only its static type picks the id, which is why configure passes a null
     * cast to a marker type. A bare null argument would match several overloads and not compile.
     */
    public CleanBuilderRunnable() {
        this(1);
    }

    /**
     * Accepts any argument, including a null cast to Object, and selects id 2.
     */
    public CleanBuilderRunnable(Object marker) {
        this(2);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA20 marker) {
        this(0);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA1 marker) {
        this(7);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA9 marker) {
        this(4);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA4 marker) {
        this(13);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA19 marker) {
        this(11);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA5 marker) {
        this(27);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA7 marker) {
        this(22);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA6 marker) {
        this(23);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA8 marker) {
        this(29);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA2 marker) {
        this(28);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA0 marker) {
        this(18);
    }

    /**
     * The only constructor that stores the id. All the others pass through it.
     */
    public CleanBuilderRunnable(int classId) {
        super();
        this.$r8$classId = classId;
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA13 marker) {
        this(21);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA12 marker) {
        this(15);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA3 marker) {
        this(17);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA11 marker) {
        this(16);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA21 marker) {
        this(19);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA17 marker) {
        this(24);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA10 marker) {
        this(26);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA18 marker) {
        this(20);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA14 marker) {
        this(14);
    }

    public CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA15 marker) {
        this(25);
    }
}

/**
 * A transition guard holding many independent checks, selected by classId. The Object overload
 * casts its context to FsmContext and hands the call to the typed canTransition. Several checks
 * have side effects as well as a result: case 5 adjusts the slider, case 14 clears WAIT_MODE, case
 * 24 re-reads location settings, case 25 shows toasts, and case 28 records the shutter time.
 */
public static final class CtaPermissionCheckRunnable implements GuardedTransitionRunnable {
    /**
     * Ids 0 to 28 each have a case, and any other value, such as the 29 from the IA19 constructor,
     * falls to the default branch. Ids 3, 5, 10, 16, 19, 23, 26, 27 and 28 have no marker
     * constructor and are reached only through the int constructor.
     */
    public int classId;

    /**
     * The no-argument form selects id 1, the auto-focus tracking check.
     */
    public CtaPermissionCheckRunnable() {
        this(1);
    }

    public CtaPermissionCheckRunnable(int classId) {
        this.classId = classId;
    }

    /**
     * As in CleanBuilderRunnable, each marker overload maps its parameter type to one fixed id and
     * never reads the argument.
     */
    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA15 marker) {
        this(0);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA12 marker) {
        this(4);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA1 marker) {
        this(24);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA10 marker) {
        this(11);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA7 marker) {
        this(22);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13 marker) {
        this(14);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA0 marker) {
        this(15);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA17 marker) {
        this(7);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA3 marker) {
        this(21);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA8 marker) {
        this(20);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA2 marker) {
        this(13);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA16 marker) {
        this(25);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA19 marker) {
        this(29);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA5 marker) {
        this(17);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA9 marker) {
        this(8);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA14 marker) {
        this(9);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA18 marker) {
        this(12);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA11 marker) {
        this(18);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA6 marker) {
        this(6);
    }

    public /* synthetic */ CtaPermissionCheckRunnable(Object marker) {
        this(2);
    }

    /**
     * Returns whether the transition may proceed. Most cases read current settings through
     * SettingsManager and SettingsHelper. Others read FsmContext bundles or sub state machines.
     * Only cases 17, 20 and 27 look at data.
     */
    public final boolean canTransition(FsmContext context, Object data) {
        switch (this.classId) {
            // Non-PRC builds always pass. On PRC builds the persisted CTA_ALL_PERMISSIONS value is
            // re-read and returned.
            case 0: {
                boolean userdebugBuild = Util.USERDEBUG_BUILD;
                boolean prcBuild = com.motorola.camera.shared.Util.isPrcBuild();
                if (!prcBuild) {
                    return true;
                }
                Setting ctaSetting = SettingsManager.get(SettingsManager.CTA_ALL_PERMISSIONS);
                ctaSetting.mPersistBehavior.performRead(ctaSetting);
                return (Boolean) ctaSetting.mPersistBehavior.mPersistedValue;
            }
            case 1: {
                boolean autoFocusTrackingEnabled = SettingsHelper.isAutoFocusTrackingEnabled();
                boolean enabled = false;
                if (!autoFocusTrackingEnabled) {
                    return false;
                }
                boolean isLight = ZoomHelper.sIsLight;
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                // Passes only when tracking is enabled and ZoomHelper allows it at the current
                // zoom for the current camera type.
                boolean shouldEnableAutoFocusTracking = ZoomHelper.shouldEnableAutoFocusTracking(
                        SettingsManager.getZoomValue(currentCameraType), currentCameraType);
                if (shouldEnableAutoFocusTracking) {
                    enabled = true;
                }
                return enabled;
            }
            case 2: {
                PermissionsManager instance = PermissionsManager.getInstance();
                synchronized (instance) {
                    // Reads the missing-critical-permissions flag under the PermissionsManager
                    // lock, the same lock case 24 uses.
                    return instance.mMissingCriticalPermissions;
                }
            }
            case 3: {
                CaptureIntent captureIntent = SettingsHelper.getCaptureIntent();
                // A null intent action is treated as an empty string, so isPhotoCaptureAction
                // never receives null.
                String action = captureIntent.mIntent.getAction() != null
                        ? captureIntent.mIntent.getAction()
                        : "";
                boolean voiceAssistantCapture = captureIntent.isVoiceAssistantCapture();
                if (!voiceAssistantCapture || !CaptureIntent.isPhotoCaptureAction(action)) {
                    return false;
                }
                boolean state =
                        SettingsHelper.isPhotoMode() || SettingsHelper.isProPhotoMode();
                boolean state2 =
                        captureIntent.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                // Passes once for a voice-assistant photo capture in photo or pro photo mode. The
                // TRIGGERED_LAUNCH_ACTION extra being true makes it fail, so an intent already
                // marked as triggered does not pass again.
                return state && !state2;
            }
            case 4: {
                CaptureIntent captureIntent2 = SettingsHelper.getCaptureIntent();
                String action2 = captureIntent2.mIntent.getAction() != null
                        ? captureIntent2.mIntent.getAction()
                        : "";
                boolean voiceAssistantCapture2 = captureIntent2.isVoiceAssistantCapture();
                if (!voiceAssistantCapture2 || !CaptureIntent.isVideoCaptureAction(action2)) {
                    return false;
                }
                // The video counterpart of case 3. It requires a video capture action and the
                // current mode to be mode 1.
                boolean state3 = SettingsHelper.isCurrentMode(1);
                boolean state4 =
                        captureIntent2.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                return state3 && !state4;
            }
            case 5: {
                Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
                int requestMode = bundle.getInt("NEW_INTENT_REQUEST_MODE", -1);
                int requestFacing = bundle.getInt("NEW_INTENT_REQUEST_FACING", -1);
                // Both the requested mode and facing must be present, with -1 meaning absent.
                // Example: mode 6 with SUPPORT_GAO_DING_NAME adjusts the slider even when facing
                // is -1 and the guard then returns false.
                if (requestMode != 6 || !FeaturesUtil.SUPPORT_GAO_DING_NAME) {
                    return !(requestMode == -1 || requestFacing == -1);
                }
                ModeSettingsHelper.adjustSliderMode(18, 6);
                return !(requestMode == -1 || requestFacing == -1);
            }
            case 6: {
                Bundle bundle2 = context.getBundle(FsmContext.BundleType.MODE);
                // When DUAL_CAPTURE_SWITCH_CLOSE_CAMERA is supported, this guard always fails, and
                // the layout-change switch is left to other transitions.
                if (AppFeatures.LazyLoader.INSTANCE
                        .supports(AppFeatures.Feature.DUAL_CAPTURE_SWITCH_CLOSE_CAMERA)) {
                    return false;
                }
                return SettingsManager.switchInDualCaptureModeByLayoutChange(bundle2);
            }
            case 7: {
                // Passes when the slider does not contain the current mode.
                boolean containMode =
                        ModeSettingsHelper.sliderContainMode(SettingsHelper.getCurrentMode());
                return !containMode;
            }
            case 8: {
                Bundle bundle3 = context.getBundle(FsmContext.BundleType.MODE);
                // Passes, with a warning in the log, when the MODE bundle names a mode different
                // from the current one or when the preview builders are empty. A bundle without
                // MODE skips the first test.
                boolean inconsistentMode = bundle3.containsKey("MODE")
                        && bundle3.getInt("MODE") != SettingsHelper.getCurrentMode();
                if (inconsistentMode) {
                    StateKey modeKey = CameraModeSwitch.MODE_KEY;
                    Log.w("CameraModeSwitch",
                            "Inconsistent mode, restart it. " + bundle3.getInt("MODE"));
                    return true;
                } else if (context.getModeSetup().isEmptyPreviewBuilders()) {
                    StateKey modeKey = CameraModeSwitch.MODE_KEY;
                    Log.w("CameraModeSwitch",
                            "Builders are empty, restart current mode.");
                    return true;
                } else {
                    return false;
                }
            }
            case 9: {
                CaptureIntent captureIntent3 = SettingsHelper.getCaptureIntent();
                OnLaunchAction onLaunchAction =
                        (OnLaunchAction) SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION)
                                .mValue;
                // Passes when the launch action is to open location settings and the intent is not
                // yet marked as having triggered its launch action.
                boolean equals = OnLaunchAction.OPEN_LOCATION_SETTINGS.equals(onLaunchAction);
                boolean state5 =
                        captureIntent3.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                return equals && !state5;
            }
            case 10: {
                boolean userdebugBuild = Util.USERDEBUG_BUILD;
                boolean prcBuild = com.motorola.camera.shared.Util.isPrcBuild();
                // Passes only on PRC builds when the last permission request reported no rationale
                // to show.
                boolean noRationale = !PermissionsManager.getInstance().mLastAskShouldShowRationale;
                return prcBuild && noRationale;
            }
            case 11: {
                Byte trueByte = SettingsHelper.TRUE_BYTE;
                boolean supports =
                        AppFeatures.LazyLoader.INSTANCE.supports(
                                AppFeatures.Feature.PRESS_KEY_SWITCH_MODE);
                // Requires the key-press mode switch feature and fails in service mode.
                return supports && !SettingsHelper.isServiceMode();
            }
            case 12: {
                Bundle bundle4 = context.getBundle(FsmContext.BundleType.SESSION);
                // Passes when either session flag is set. Both default to false when absent.
                boolean closeAfterOpen = bundle4.getBoolean("CLOSE_AFTER_OPEN", false);
                boolean closeEnter =
                        bundle4.getBoolean("CLOSE_ENTER", false);
                return closeAfterOpen || closeEnter;
            }
            case 13: {
                // Passes in CTS mode or when any launch action other than NONE is set.
                boolean hasLaunchAction =
                        SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION).mValue !=
                                OnLaunchAction.NONE;
                CaptureIntent captureIntent4 =
                        (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT)
                                .mValue;
                boolean ctsMode =
                        CaptureIntent.isCTSMode(captureIntent4.mIntent);
                return ctsMode || hasLaunchAction;
            }
            case 14: {
                Bundle bundle5 = context.getBundle(FsmContext.BundleType.MODE);
                int waitMode = bundle5.getInt("WAIT_MODE", -1);
                int currentMode = SettingsHelper.getCurrentMode();
                // -1 means no pending wait, and 1000 is also treated as none. Modes 6 and 18 count
                // as the same mode. Example: waiting for 18 while in 6 clears WAIT_MODE and fails;
                // waiting for 5 while in 3 passes.
                if (waitMode == -1 || waitMode == 1000) {
                    return false;
                } else if (((waitMode == 6 || waitMode == 18) &&
                        (currentMode == 6 || currentMode == 18)) || currentMode == waitMode) {
                    bundle5.putInt("WAIT_MODE", -1);
                    return false;
                } else {
                    return true;
                }
            }
            case 15: {
                Bundle bundle6 = context.getBundle(FsmContext.BundleType.MODE);
                // Passes until MCF_INIT is stored as true in the MODE bundle.
                boolean mcfInit = bundle6.getBoolean("MCF_INIT", false);
                return !mcfInit;
            }
            case 16: {
                Setting setting =
                        SettingsManager.get(SettingsManager.DUAL_SCREEN_MODE);
                int dualScreenMode = ((Integer) setting.mValue).intValue();
                boolean state6 = SettingsHelper.isVideoMode();
                boolean state7 = dualScreenMode != 0;
                // Applies only in video mode with a non-zero dual-screen mode. It then passes when
                // VideoHelper reports that the chosen video size disables the external display.
                if (state6 && state7) {
                    return VideoHelper.isDisableExternalDisplayVideoSize(
                            (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE)
                                    .mValue);
                } else {
                    return false;
                }
            }
            case 17: {
                boolean state8 = SettingsHelper.isVideoMode();
                if (!state8) {
                    return false;
                }
                // This branch expects data to be a Bundle; a null data throws when the bundle is
                // read.
                Bundle bundle7 = (Bundle) data;
                String settingName = bundle7.getString("SETTING");
                // A change to any setting other than face beauty passes at once.
                if (!TextUtils.equals(settingName, SettingsManager.FACE_BEAUTY.mName)) {
                    return true;
                }
                int faceBeautyLevel =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL)
                                .mValue)
                                .intValue();
                // PREVIOUS_VALUE must hold an integer string. A missing or non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                int previousValue = Integer.parseInt(bundle7.getString("PREVIOUS_VALUE"));
                int faceBeautyValue =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY)
                                .mValue)
                                .intValue();
                // With a non-zero level, the guard passes on turning face beauty on from 0, or on
                // going from 1 to 0. With level 0, it passes on going from 1 to any non-zero
                // value, or from 0 to a value other than 1.
                if (faceBeautyLevel != 0) {
                    if (previousValue != 0) {
                        return previousValue == 1 && faceBeautyValue == 0;
                    }
                    return faceBeautyValue != 0;
                } else if (previousValue != 0) {
                    return previousValue == 1 && faceBeautyValue != 0;
                } else if (faceBeautyValue == 1) {
                    VideoFormat videoFormat =
                            (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                    Size codecVideoSize = SettingsHelper.getCodecVideoSize();
                    // Frame rate other than 30 or a size beyond the codec video size
                    boolean unsupportedByCodec =
                            ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() != 30
                                    || SizeUtility.getArea(videoFormat.mVideoSize)
                                    > SizeUtility.getArea(codecVideoSize);
                    if (!SettingsHelper.isPortraitVideoMode()) {
                        return unsupportedByCodec;
                    }
                }
                return true;
            }
            case 18: {
                boolean faceBeauty = SettingsHelper.isFaceBeautyVideoMode();
                return faceBeauty;
            }
            case 19: {
                Setting setting2 = SettingsManager.get(SettingsManager.TORCH);
                return ((Integer) setting2.mValue).intValue() == 1 &&
                        setting2.mUpdateType == Setting.UpdateType.PARAM_AND_REOPEN;
            }
            case 20: {
                // Unlike case 17, a null data is tolerated here: the key becomes null and the guard
                // passes.
                Bundle bundle8 = (Bundle) data;
                SettingsManager.Key key = bundle8 != null ?
                        SettingsManager.getKey(bundle8.getString("SETTING")) : null;
                // Only slow-motion frame rate changes are examined. Every other setting, and a
                // null data, passes.
                boolean equals3 = Objects.equals(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE, key);
                if (!equals3) {
                    return true;
                }
                int frameRate =
                        ((Integer) SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE)
                                .mValue)
                                .intValue();
                int previousFrameRate = Integer.parseInt(bundle8.getString("PREVIOUS_VALUE"));
                boolean isSuperSlowMotionFrameRate =
                        VideoHelper.isSuperSlowMotionFrameRate(previousFrameRate);
                boolean toBaseRate = frameRate ==
                        VideoHelper.getSuperSlowMotionBaseFrameRate();
                boolean fromSuperToBase =
                        isSuperSlowMotionFrameRate && toBaseRate;
                // Fails only for a move between a super-slow-motion rate and the base rate, in
                // either direction. Example: super rate to base fails, base to super fails, and
                // any other change of rate passes.
                boolean fromBaseToSuper = previousFrameRate == VideoHelper.getSuperSlowMotionBaseFrameRate() &&
                        VideoHelper.isSuperSlowMotionFrameRate(frameRate);
                if (!fromSuperToBase && !fromBaseToSuper) {
                    return true;
                } else {
                    return false;
                }
            }
            case 21: {
                int vstabValue =
                        ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION)
                                .mValue)
                                .intValue();
                int faceBeautyLevel =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL)
                                .mValue)
                                .intValue();
                int faceBeautyValue =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY)
                                .mValue)
                                .intValue();
                boolean state9 = SettingsHelper.isVideoMode();
                boolean vstabOn = vstabValue == 1;
                // Requires video mode with stabilization at 1. It then passes in face-beauty video
                // mode, or when the level is 0 and FACE_BEAUTY is 1, the same pairing case 1
                // checks.
                if (!state9 || !vstabOn) {
                    return false;
                }
                boolean isFaceBeautyVideoMode =
                        SettingsHelper.isFaceBeautyVideoMode();
                if (isFaceBeautyVideoMode) {
                    return true;
                }
                return faceBeautyLevel == 0 && faceBeautyValue == 1;
            }
            case 22: {
                boolean vstabIhcSupported =
                        SettingsHelper.isVstabIhcSupported();
                boolean currentFacingBack =
                        SettingsManager.isCurrentBackFacing();
                boolean desktopMode =
                        CameraApp.sInstance.mDesktopMode;
                boolean videoMode =
                        SettingsHelper.isVideoMode();
                // Only a back-facing, non-desktop video session on hardware that supports IHC
                // stabilization is considered at all.
                boolean eligible = vstabIhcSupported && currentFacingBack && !desktopMode && videoMode;
                if (!eligible) {
                    return false;
                }
                Setting setting3 =
                        SettingsManager.get(SettingsManager.VIDEO_STABILIZATION);
                // Reads the stabilization value persisted for BACK_WIDE, with 0 when none is
                // stored, and not the current camera's value. Restoring needs that value to be 2
                // and restoring to IHC to be allowed.
                int backWideVstab =
                        ((Integer) setting3.mPersistBehavior
                                .load(CameraType.BACK_WIDE, setting3, 0)).intValue();
                boolean canRestoreVstabToIhc =
                        SettingsHelper.canRestoreVstabToIhc();
                boolean restore = backWideVstab == 2 && canRestoreVstabToIhc;
                if (!restore) {
                    return false;
                }
                return true;
            }
            case 23: {
                // A missing VALUE reads as 0. The value must lie within the camera's AE
                // compensation range, and ROI must not be disabled for the current display.
                int expCompValue = context.getBundle(FsmContext.BundleType.EXP_COMP).getInt("VALUE");
                Range aeCompensationRange = (Range) SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                boolean disableRoiMode =
                        SettingsHelper.isDisableRoiMode(context.isCliDisplay());
                return !disableRoiMode && aeCompensationRange.contains(Integer.valueOf(expCompValue));
            }
            case 24: {
                CaptureIntent captureIntent5 =
                        (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT)
                                .mValue;
                Setting setting4 =
                        SettingsManager.get(SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION);
                // The first-time flag is re-read from storage, and the persisted location values
                // are applied, before the decision is made. Those side effects happen even when
                // the guard fails.
                setting4.mPersistBehavior.performRead(setting4);
                LocationManager.applyLocationPersistedValues();
                boolean quickDrawLaunch = captureIntent5.isQuickDrawLaunch();
                boolean state10 =
                        captureIntent5.mIntent.getBooleanExtra(
                                "android.intent.extra.IS_CLI_DISPLAY", false);
                PermissionsManager instance2 = PermissionsManager.getInstance();
                boolean optionalPermissionsRequested;
                synchronized (instance2) {
                    optionalPermissionsRequested = instance2.mMissingOptionalPermissions &&
                            instance2.mRequestAlwaysOptionalPermissions;
                }
                boolean geoLocationAllowed = optionalPermissionsRequested && ((Boolean) SettingsManager.get(
                        SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue();
                // The check is wanted when it is the first time, or when optional permissions are
                // still missing with the always-request flag set and geotagging allowed. It is
                // skipped for a secure launch, service mode, a quick-draw launch or a CLI-display
                // intent.
                boolean shouldCheckLocation = (((Boolean) setting4.mValue).booleanValue() || geoLocationAllowed) &&
                        !CameraApp.sInstance.mSecure && !SettingsHelper.isServiceMode() &&
                        !quickDrawLaunch && !state10;
                boolean isAnyPermissionGranted =
                        PermissionsManager.getInstance().isAnyPermissionGranted(
                                PermissionsManager.LOCATION_PERMISSIONS);
                // Passes only when the check is wanted and no location permission is granted yet.
                return shouldCheckLocation && !isAnyPermissionGranted;
            }
            case 25: {
                boolean isCliDisplay = context.isCliDisplay();
                boolean burstAllowed = false;
                // On a small CLI display burst is refused with no toast. Elsewhere each known
                // reason (filters, RAW, pro long exposure, high-resolution remosaic or long
                // exposure, oversized pictures) shows its own toast. Other refusals, such as dual
                // capture, mode 48, night vision or the mode list below, stay silent.
                if (!FeaturesUtil.SUPPORT_SMALL_CLI || !isCliDisplay) {
                    boolean filterMode = SettingsHelper.isPhotoFilterMode(
                            SettingsHelper.getCurrentMode()) &&
                            !SettingsHelper.isMeisheOriginalFilter();
                    if (filterMode) {
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg_for_filters);
                    } else if (SettingsHelper.isFileFormatRaw()) {
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg_for_file_format);
                    } else if (!SettingsHelper.isHighMPRemosaicFamilyMode()
                            && !SettingsHelper.isArcLongExposureMode()) {
                        int currentModeValue =
                                (Integer) SettingsManager.get(SettingsManager.MODE).mValue;
                        if (SettingsHelper.isProPhotoMode(currentModeValue)
                                && SettingsHelper.isLongExposureSupported()
                                && !SettingsHelper.isExposureTimeAuto()) {
                            showUnavailableBurstModeToast(
                                    R.string.dialog_burst_shot_error_msg_for_pro_exposure);
                        } else if (!SettingsHelper.isDualCaptureMode(currentModeValue)
                                && currentModeValue != 48
                                && !SettingsHelper.isNightVisionMode()
                                && !SettingsHelper.isEnableMotionCapture()) {
                            String currentCameraId =
                                    SettingsManager.getCurrentCameraId();
                            Byte trueByte = RequestBuilderHelper.TRUE_BYTE;
                            CameraCharacteristics cameraCharacteristics =
                                    SettingsManager.getCharacteristics(currentCameraId);
                            Byte burstShotSupport = (Byte) CustomKeyHelper.MOT_IS_SUPPORT_BURST_SHOT_KEY.getValue(
                                    cameraCharacteristics, currentCameraId);
                            // A camera that does not report the burst key counts as supporting
                            // burst. Only an explicit value other than TRUE_BYTE refuses it.
                            boolean burstShotSupported = burstShotSupport == null
                                    || RequestBuilderHelper.TRUE_BYTE.equals(burstShotSupport);
                            if (burstShotSupported
                                    && currentModeValue != 12 && currentModeValue != 18
                                    && currentModeValue != 39 && currentModeValue != 40
                                    && currentModeValue != 51
                                    && !(SettingsHelper.isPhotoFilterMode(currentModeValue)
                                            && !SettingsHelper.isMeisheOriginalFilter())
                                    && !AppFeatures.LazyLoader.INSTANCE.supports(
                                            AppFeatures.Feature.DISABLE_BURST_SHOT)
                                    && !SettingsHelper.isFileFormatRaw()
                                    && !SettingsHelper.isHighMPRemosaicFamilyMode()
                                    && !SettingsHelper.isHighResInPhotoModeEnabled()
                                    && !SettingsHelper.isTiltShiftMode()
                                    && !(SettingsHelper.isCurrentFrontCamera()
                                            && AppFeatures.LazyLoader.INSTANCE.supports(
                                                    AppFeatures.Feature.DISABLE_BURST_SHOT_FRONT))) {
                                AppFeatures features = AppFeatures.LazyLoader.INSTANCE;
                                // A limit of 0 or less, including the default -1, means no area
                                // limit. Example: with a limit of 12,000,000, a 4000x3000 picture
                                // (12,000,000) is allowed, while 8000x6000 gets the generic toast.
                                int highResLimit = (Integer) features.getValue(
                                        AppFeatures.Feature.HIGH_RES_BURST_DISABLE, -1);
                                if (highResLimit <= 0
                                        || SizeUtility.getArea(
                                                (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue)
                                        <= highResLimit) {
                                    // On the front camera with the front high-resolution limit,
                                    // the picture must be no larger than the QCFA binning size. If
                                    // no binning size is known, burst is allowed. A larger picture
                                    // is refused without a toast.
                                    if (!SettingsHelper.isCurrentFrontCamera()
                                            || !features.supports(
                                                    AppFeatures.Feature.HIGH_RES_BURST_DISABLE_FRONT)) {
                                        burstAllowed = true;
                                    } else {
                                        Size qcfaBinningSize =
                                                SettingsHelper.getQcfaBinningSize(
                                                        SettingsManager.getCurrentCameraId());
                                        Size pictureSize =
                                                (Size) SettingsManager.get(
                                                        SettingsManager.PICTURE_SIZE).mValue;
                                        if (qcfaBinningSize == null
                                                || SizeUtility.getArea(pictureSize)
                                                <= SizeUtility.getArea(qcfaBinningSize)) {
                                            burstAllowed = true;
                                        }
                                    }
                                } else {
                                    showUnavailableBurstModeToast(
                                            R.string.dialog_burst_shot_error_msg);
                                }
                            }
                        }
                    } else {
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg);
                    }
                }

                if (!burstAllowed) {
                    return false;
                }
                boolean mtkCshotSupport = MultiShotStates.mMtkCshotSupport;
                Size size2 = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                // The save queue needs room for the current picture size
                int bufferSize = size2.getHeight() * size2.getWidth() * 2;
                boolean saveQueueFull = ImageCaptureManager.checkSaveQueueIsFull(bufferSize);
                if (saveQueueFull) {
                    Log.w("MultiShotStates",
                            "Save queue is full now, please wait for a while.");
                    return false;
                }
                return true;
            }
            case 26: {
                AutoFocusStateMachine autoFocusStateMachine = (AutoFocusStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
                // Reads the AF mode under the auto-focus state machine's lock and passes only for
                // mode 1.
                synchronized (autoFocusStateMachine) {
                    return autoFocusStateMachine.mCurrentAfMode == 1;
                }
            }
            case 27: {
                // A null or non-Bundle data fails. Otherwise the guard passes only for a
                // shutter-button trigger.
                if (data instanceof Bundle) {
                    Bundle bundle12 = (Bundle) data;
                    return Trigger.TriggerType.SHUTTER_BTN ==
                            bundle12.getSerializable("CAPTURE_TRIGGER");
                }
                return false;
            }
            case 28: {
                McfStateMachine mcfStateMachine =
                        (McfStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
                boolean mfnrBurstEnabled = SettingsHelper.isMfnrBurstEnabled(SceneModeManager.isFlashExpected());
                boolean enabledForCurrentMode = SettingsHelper.isMfnrEnabledForCurrentMode();
                // With MFNR burst off, or MFNR not enabled for this mode, the guard always passes
                // and leaves the throttle untouched.
                if (mfnrBurstEnabled && enabledForCurrentMode) {
                    McfStateMachine.ShutterThrottle shutterThrottle = mcfStateMachine.mShutterThrottle;
                    boolean shutterBlocked;
                    synchronized (shutterThrottle) {
                        shutterBlocked = shutterThrottle.mShutterBlocked;
                    }
                    if (shutterBlocked) {
                        return false;
                    }
                    McfStateMachine.ShutterThrottle shutterThrottle1 = mcfStateMachine.mShutterThrottle;
                    boolean withinThrottle;
                    synchronized (shutterThrottle1) {
                        // Example: with mDuration 500 and the last shutter at 1000 ms, a press at
                        // 1300 ms (300 < 500) fails. A press at 1600 ms passes and moves
                        // mLastShutterTime to 1600, so calling this guard counts as a shutter
                        // press.
                        withinThrottle = System.currentTimeMillis() - shutterThrottle1.mLastShutterTime
                                < shutterThrottle1.mDuration;
                    }
                    if (withinThrottle) {
                        return false;
                    }
                    McfStateMachine.ShutterThrottle shutterThrottle2 =
                            mcfStateMachine.mShutterThrottle;
                    synchronized (shutterThrottle2) {
                        shutterThrottle2.mLastShutterTime = System.currentTimeMillis();
                    }
                }
                return true;
            }
            default:
                // Id 29 and any other unmatched id pass only in the long-exposure mode.
                return SettingsHelper.isArcLongExposureMode();
        }
    }

    /**
     * Posts the toast with postNotify, where the runnables above call notify directly. The toast
     * is aligned to the top and dismissed when a capture starts.
     */
    public static void showUnavailableBurstModeToast(int messageId) {
        Notifier notifier = Notifier.sNotifier;
        ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(messageId);
        builder.mAlignment = ToastUIComponent.Align.TOP;
        builder.mDismissOnCaptureStart = true;
        notifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
    }

    /**
     * Every classId is handled by the typed overload. context must be an FsmContext, otherwise the
     * cast throws ClassCastException.
     */
    @Override
    public final boolean canTransition(Object context, Object data) {
        switch (this.classId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return canTransition((FsmContext) context, data);
            default:
                return canTransition((FsmContext) context, data);
        }
    }
}

/**
 * Quits the FSM looper only when the SESSION bundle's ON_DESTROY flag is set and every camera is
 * already closed. With the flag set and a camera still open it only logs, and a later
 * CLOSE_CAMERA_COMPLETE in reset runs this check again. quitSafely lets messages already due run
 * and discards later ones.
 */
public static final class DestroyContextRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        if (fsmContext.getBundle(FsmContext.BundleType.SESSION).getBoolean("ON_DESTROY", false) && CameraService.getCameraStateManager().allCamerasClosed()) {
            fsmContext.mHandler.getLooper().quitSafely();
        } else if (fsmContext.getBundle(FsmContext.BundleType.SESSION).getBoolean("ON_DESTROY", false)) {
            Log.w("Main.DestroyContextRunnable", "Wait for close camera and destroy FSM context");
        }
    }
}

/**
 * Refreshes BG_SERVICE_PROCESSING, when supported, to 1 only if photos processing is also
 * supported. It then adds or removes the "Fg Service" entry. The add and remove calls must use the
 * same string.
 */
public static final class FgServiceControl extends CameraRunnable {
    public final boolean mEnter;

    public FgServiceControl(boolean enter) {
        this.mEnter = enter;
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        if (SettingsHelper.isBGServiceProcessingSupported()) {
            SettingsManager.set(SettingsManager.BG_SERVICE_PROCESSING, Integer.valueOf((SettingsHelper.isBGServiceProcessingSupported() && LaunchGalleryTask.isPhotosProcessingSupported()) ? 1 : 0));
        }
        if (this.mEnter) {
            CameraForegroundServiceManager.add("Fg Service");
        } else {
            CameraForegroundServiceManager.remove("Fg Service");
        }
    }
}

/**
 * The permission condition passed to Lib3AGuardRunnable: configure uses REQUIRED for the request
 * path and GRANTED for the characteristics path.
 */
public enum PermissionType {
    REQUIRED,
    GRANTED
}

/**
 * A GRANTED-permission guard that also requires OPEN_AFTER_CLOSE in the SESSION bundle. The &&
 * short-circuits, so the bundle is read only once the inherited check passes.
 */
public static final class ReInitRunnable extends Lib3AGuardRunnable {
    public ReInitRunnable() {
        super(Main.PermissionType.GRANTED, 1);
    }

    @Override
    public final boolean canTransition(Object fsmContext, Object obj) {
        return super.canTransition(fsmContext, obj) && ((FsmContext) fsmContext).getBundle(FsmContext.BundleType.SESSION).getBoolean("OPEN_AFTER_CLOSE", false);
    }
}

/**
 * Re-sends INIT after the camera closes, but only while the app is both resumed and started (each
 * reference count above 0), this context is the host or no host is set, and SKIP_FSM_REINIT is not
 * set.
 */
public static final class RestartCameraRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        CameraApp cameraApp = CameraApp.sInstance;
        boolean isResumed = cameraApp.mResumeRefCount > 0;
        boolean isStarted = cameraApp.mStartRefCount > 0;
        fsmContext.getBundle(FsmContext.BundleType.SESSION).getBoolean("OPEN_AFTER_CLOSE", false);
        fsmContext.getBundle(FsmContext.BundleType.SESSION).getBoolean("CLOSE_AFTER_OPEN", false);
        Main.ActiveInstance fragmentController = Main.SingleInstanceRunnable.sActiveInstance;
        Object activeHost;
        synchronized (fragmentController) {
            activeHost = fragmentController.mHost;
        }
        // Only the active FSM instance (or any, if none is active) may re-init
        boolean isActiveInstance = activeHost == null || fsmContext.mIdentifier == activeHost;
        boolean skipReinit = fsmContext.getBundle(FsmContext.BundleType.ACTIVITY).getBoolean("SKIP_FSM_REINIT", false);
        // SKIP_FSM_REINIT is consumed on every run, even when another check already blocks the
        // restart, so it suppresses at most one restart attempt.
        fsmContext.getBundle(FsmContext.BundleType.ACTIVITY).remove("SKIP_FSM_REINIT");
        if (!isResumed || !isStarted || !isActiveInstance || skipReinit) {
            return;
        }
        fsmContext.sendTrigger(new Trigger(Trigger.Event.INIT));
    }
}

/**
 * Holds the identifier of the FSM that owns the camera, or null when none owns it.
 */
public static final class ActiveInstance {
    /**
     * Every shown read and write of this field holds the ActiveInstance monitor, and
     * SingleInstanceRunnable waits and notifies on that same monitor.
     */
    public Integer mHost;
}

/**
 * mEnter true claims the host slot for the running FSM context, and mEnter false releases it. In
 * configure these are the exit and entry code of reset, so a context holds the slot from leaving
 * reset until it returns there.
 */
public static final class SingleInstanceRunnable extends CameraRunnable {
    public static final Main.ActiveInstance sActiveInstance = new Main.ActiveInstance();
    /**
     * Maps each FSM identifier to a WeakReference to its context, so the map does not keep a
     * destroyed context reachable. A context is added when it claims the slot and removed when it
     * releases it.
     */
    public static final HashMap sFsmMap = new HashMap();
    public final boolean mEnter;

    public SingleInstanceRunnable(boolean enter) {
        this.mEnter = enter;
    }

    /**
     * Sends CLOSE_APP, with FINISH_APP and an error message, to every registered context except
     * num. Entries whose reference is already cleared are skipped. All the triggers share one
     * Bundle instance.
     */
    public static void sendCloseApp(Integer num) {
        StringBuilder sb = new StringBuilder();
        sb.append(num);
        String sb2 = sb.toString();
        HashMap hashMap = sFsmMap;
        Log.d("Main.SingleInstanceRunnable", "Sending close app event to other FSMs. Current fsm ID: " + sb2 + ". Running FSMs " + hashMap.keySet());
        BaseBundle baseBundle = new Bundle();
        baseBundle.putBoolean("FINISH_APP", true);
        baseBundle.putString("error_message", CameraApp.sInstance.getString(R.string.dialog_camera_error_requested_by_another_process));
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (entry.getKey() != num) {
                FsmContext fsmContext = (FsmContext) ((WeakReference) entry.getValue()).get();
                if (fsmContext != null) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_APP, baseBundle, false));
                }
            }
        }
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        Integer fsmId = fsmContext.mIdentifier;
        if (this.mEnter) {
            sFsmMap.put(fsmId, new WeakReference(fsmContext));
            synchronized (sActiveInstance) {
                // The wait is bounded at 2000 ms of uptime from the first check. The loop re-tests
                // mHost after each wake-up and waits only for the time left, so an early wake-up
                // does not restart the full 2000 ms.
                long deadline = SystemClock.uptimeMillis() + 2000;
                while (sActiveInstance.mHost != null) {
                    long remaining = deadline - SystemClock.uptimeMillis();
                    if (remaining <= 0) {
                        Log.e("Main.SingleInstanceRunnable", String.format("timed out (waiting on %s)", sActiveInstance.mHost));
                        break;
                    }
                    try {
                        // A timeout or an interrupt ends the wait, and the code below still closes
                        // the other contexts and claims the slot.
                        sActiveInstance.wait(remaining);
                    } catch (InterruptedException unused) {
                        break;
                    }
                }
                // Other contexts are told to close while the lock is still held, just before this
                // one becomes the host.
                sendCloseApp(fsmId);
                sActiveInstance.mHost = fsmId;
            }
            return;
        }
        // Releases the slot only if this context is the recorded host. notify wakes a single
        // waiting context, which then takes the slot. A mismatch only logs and leaves mHost as it
        // is.
        sFsmMap.remove(fsmId);
        synchronized (sActiveInstance) {
            if (fsmId.equals(sActiveInstance.mHost)) {
                sActiveInstance.mHost = null;
                sActiveInstance.notify();
            } else {
                Log.e("Main.SingleInstanceRunnable", String.format("instance mismatch (expected %s, got %s)", fsmId, sActiveInstance.mHost));
            }
        }
    }
}

/**
 * The side of a control visibility listener that has nothing to do: several components react
 * only when the other control opens, or only when it closes.
 */
public static final class NoAction implements Function0<Unit> {
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
}

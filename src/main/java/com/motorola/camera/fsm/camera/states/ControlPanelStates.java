/*
 * Builds the camera state machine's control-panel part. configure registers a CONTROL_PANEL state
 * and its UPDATE child. getControlPanelTransitions returns an ordered list of transitions that
 * react to control-panel setting changes, video portrait switches and video stabilization updates.
 * Each transition either moves to the mode-change state after a list of KPI, scene-lock,
 * builder-cleaning and stabilization steps, or stays in the UPDATE state after saving the previous
 * state's name in the HISTORY bundle. From UPDATE, SET_REPEATING_COMPLETE leads to the history
 * state, while CLOSE_APP and ERROR clear that bundle first. The two nested runnables copy the
 * update type into the SETTINGS bundle and call SettingsManager.restoreVstabPersistValue when a
 * settings change or a qualifying switch is under way.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreNotNullStringRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import android.os.Bundle;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.settings.SettingsHelper;

/**
 * The two keys below are the only state keys this class defines. The transition list comes from a
 * static method that takes the caller's previous state, so it can be built without an instance.
 */
public final class ControlPanelStates implements iCameraState {
    /**
     * Key of the parent state. configure registers the UPDATE state with this state as its parent.
     */
    public static final StateKey CONTROL_PANEL_KEY = new StateKey(StateKey.Key.CONTROL_PANEL);
    /**
     * Two-part key, CONTROL_PANEL then UPDATE. It is given to the child state in configure, and
     * every in-place update transition ends here.
     */
    public static final StateKey CONTROL_PANEL_UPDATE_KEY = new StateKey(StateKey.Key.CONTROL_PANEL, StateKey.Key.UPDATE);

    /*
     * Control Panel
     * States: CONTROL_PANEL, UPDATE
     */
    @Override
    public final void configure(ChangeEvent changeEvent) {
        // The parent is registered first because the child builder below takes the built
        // CameraState object as its mParent. The parent gets no transitions or run code here.
        CameraStateBuilder controlPanelBuilder = new CameraStateBuilder();
        controlPanelBuilder.mStateKey = CONTROL_PANEL_KEY;
        CameraState controlPanelState = controlPanelBuilder.build();
        changeEvent.addState(controlPanelState);

        CameraStateBuilder controlPanelUpdateBuilder = new CameraStateBuilder();
        controlPanelUpdateBuilder.mStateKey = CONTROL_PANEL_UPDATE_KEY;
        controlPanelUpdateBuilder.mParent = controlPanelState;
        // The child state runs VideoStates.UpdateRequestsOnRotationRunnable as its mAlwaysRunCode.
        controlPanelUpdateBuilder.mAlwaysRunCode = new VideoStates.UpdateRequestsOnRotationRunnable();

        // SET_REPEATING_COMPLETE leaves the UPDATE state for HistoryState.HISTORY_KEY. This
        // transition is built directly and handed to the helper below, which returns the next
        // builder to fill in.
        CameraTransitionBuilder repeatingComplete = new CameraTransitionBuilder();
        repeatingComplete.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        repeatingComplete.mEndState = HistoryState.HISTORY_KEY;
        CameraTransition repeatingCompleteTransition = new CameraTransition(repeatingComplete);
        // The child's own transition set. A LinkedHashSet keeps insertion order, so the
        // transitions stay in the order they are chained below.
        LinkedHashSet updateTransitions = controlPanelUpdateBuilder.mTransitions;

        // MCF_FULL_FRAME_CONFIG_UPDATE runs ZoomJumpRunnable(9) before the transition and sets
        // mFireChangeEvent to false.
        CameraTransitionBuilder fullFrameConfigUpdate = TransitionHelpersKt.addTransition(updateTransitions, repeatingCompleteTransition);
        fullFrameConfigUpdate.mEvent = Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE;
        fullFrameConfigUpdate.mFireChangeEvent = false;
        fullFrameConfigUpdate.mDoBefore = new ZoomJumpRunnable(9);

        // CLOSE_APP leaves for Main.CLOSE_KEY. The HISTORY bundle is cleared before the focus is
        // stored in the ACTIVITY bundle, so the previous-state string written by in-place updates
        // is dropped on close.
        CameraTransitionBuilder closeApp = TransitionHelpersKt.addTransitionToSet(fullFrameConfigUpdate, updateTransitions);
        closeApp.mEvent = Trigger.Event.CLOSE_APP;
        closeApp.mEndState = Main.CLOSE_KEY;
        CameraListRunnableBuilder closeAppCode = new CameraListRunnableBuilder();
        FsmContext.BundleType historyType = FsmContext.BundleType.HISTORY;
        closeAppCode.add(new ClearBundleRunnable(historyType));
        closeAppCode.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeApp.mDoBefore = closeAppCode.build();

        // ERROR goes to ErrorState.ERROR_KEY after SceneLockRunnable(20) and the same HISTORY
        // clear. This is the last builder in the chain, so it is wrapped and added to the set
        // directly below rather than through the helper.
        CameraTransitionBuilder error = TransitionHelpersKt.addTransitionToSet(closeApp, updateTransitions);
        error.mEvent = Trigger.Event.ERROR;
        error.mEndState = ErrorState.ERROR_KEY;
        CameraListRunnableBuilder errorCode = new CameraListRunnableBuilder();
        errorCode.add(new SceneLockRunnable(20));
        errorCode.add(new ClearBundleRunnable(historyType));
        error.mDoBefore = errorCode.build();
        updateTransitions.add(new CameraTransition(error));

        // The child is built only after all of its transitions are in the set.
        changeEvent.addState(controlPanelUpdateBuilder.build());
    }

    /**
     * Reports CONTROL_PANEL, the first key part of both states configured here.
     */
    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.CONTROL_PANEL;
    }

    /**
     * Builds a fresh list on each call, so a caller may change the list it gets. Entries are
     * chained: each builder is configured, then passed with the list to
     * TransitionHelpersKt.addTransitionToList, which returns the next builder. The last builder,
     * otherUpdate, is wrapped and added directly. Many entries share CONTROL_PANEL_UPDATE and
     * differ only in guard, end state and run steps. The list keeps this chained order and ends
     * with the only unguarded CONTROL_PANEL_UPDATE entry.
     */
    public static ArrayList<CameraTransition> getControlPanelTransitions(StateKey previousState) {
        // Computed once and shared by the four in-place entries below. A call with previousState
        // null hands each of their StoreNotNullStringRunnable steps a null value.
        String previousStateString = previousState != null ? previousState.toString() : null;
        ArrayList<CameraTransition> transitions = new ArrayList<>();

        // transition for video portrait switch
        CameraTransitionBuilder portraitSwitch = new CameraTransitionBuilder();
        // The only VIDEO_PORTRAIT_SWITCH entry. It has no guard and goes to the mode-change state.
        // Its steps run in list order: builder cleaning, the reopen and change KPI starts, another
        // clean, a scene lock and one more clean. The stabilization setup comes last, so it reads
        // the MODE bundle after all earlier steps have run.
        portraitSwitch.mEvent = Trigger.Event.VIDEO_PORTRAIT_SWITCH;
        // MODE_CHANGE_KEY is the end state of every entry in this list that does not stay in the
        // UPDATE state.
        StateKey modeChangeKey = CameraModeSwitch.MODE_CHANGE_KEY;
        portraitSwitch.mEndState = modeChangeKey;
        CameraListRunnableBuilder portraitSwitchCode = new CameraListRunnableBuilder();
        portraitSwitchCode.add(new Main.CleanBuilderRunnable());
        portraitSwitchCode.add(new Main.CleanBuilderRunnable(10));
        portraitSwitchCode.add(new Main.CleanBuilderRunnable(5));
        UseCase reopenUseCase = UseCase.CONTROL_PANEL_REOPEN;
        portraitSwitchCode.add(new StartKPIRunnable(reopenUseCase, 7));
        // changeCase is the first argument of each StartKPIRunnable(…, 6) in this list.
        SwitchCase changeCase = SwitchCase.CONTROL_PANEL_CHANGE_CASE;
        portraitSwitchCode.add(new StartKPIRunnable(changeCase, 6));
        portraitSwitchCode.add(new Main.CleanBuilderRunnable(8));
        portraitSwitchCode.add(new SceneLockRunnable(21));
        portraitSwitchCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA19) null));
        // Every stabilization setup in this list passes false, false, so restoreVstabPersistValue
        // is reached from here only with those two values.
        portraitSwitchCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        portraitSwitch.mDoBefore = portraitSwitchCode.build();

        // transition for Face Beauty with mode change
        CameraTransitionBuilder faceBeautyChange = TransitionHelpersKt.addTransitionToList(portraitSwitch, transitions);
        Trigger.Event updateEvent = Trigger.Event.CONTROL_PANEL_UPDATE;
        // First CONTROL_PANEL_UPDATE entry. FACE_BEAUTY with a permission check goes to mode
        // change. The later faceBeautyUpdate entry uses the same Lib3AGuardRunnable alone and
        // stays in the UPDATE state.
        faceBeautyChange.mEvent = updateEvent;
        faceBeautyChange.mEndState = modeChangeKey;
        List faceBeautyGuards = new ArrayList<>();
        SettingsManager.Key faceBeauty = SettingsManager.FACE_BEAUTY;
        faceBeautyGuards.add(new Lib3AGuardRunnable(faceBeauty, 10));
        faceBeautyGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA5) null));
        // The guards are wrapped in one GuardedTransitionListRunnable, which becomes the
        // transition's single mGuard. Every multi-guard entry below is wrapped the same way.
        faceBeautyChange.mGuard = new GuardedTransitionListRunnable(faceBeautyGuards);
        CameraListRunnableBuilder faceBeautyChangeCode = new CameraListRunnableBuilder();
        faceBeautyChangeCode.add(new Main.CleanBuilderRunnable(9));
        faceBeautyChangeCode.add(new Main.CleanBuilderRunnable(8));
        faceBeautyChangeCode.add(new Main.CleanBuilderRunnable(12));
        faceBeautyChangeCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        faceBeautyChangeCode.add(new StartKPIRunnable(changeCase, 6));
        UseCase changeUseCase = UseCase.CONTROL_PANEL_CHANGE;
        // Starts a KPI for CONTROL_PANEL_CHANGE and copies the event's SETTING_UPDATE_TYPE into
        // the SETTINGS bundle. Entries that pass reopenUseCase start the KPI for
        // CONTROL_PANEL_REOPEN instead.
        faceBeautyChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        faceBeautyChangeCode.add(new SceneLockRunnable(21));
        faceBeautyChange.mDoBefore = faceBeautyChangeCode.build();

        // transition for ASPECT_RATIO, FILE_FORMAT, PICTURE_SIZE_CLI
        CameraTransitionBuilder pictureFormatChange = TransitionHelpersKt.addTransitionToList(faceBeautyChange, transitions);
        // Covers ASPECT_RATIO, FILE_FORMAT and PICTURE_SIZE_CLI with IsTouchExpComUp(14, false)
        // and stores the change use case. The next entry covers ASPECT_RATIO alone with
        // IsTouchExpComUp(14, true) and stores the reopen use case.
        pictureFormatChange.mEvent = updateEvent;
        pictureFormatChange.mEndState = modeChangeKey;
        List pictureFormatGuards = new ArrayList<>();
        SettingsManager.Key aspectRatio = SettingsManager.ASPECT_RATIO;
        List pictureFormatKeys = Arrays.asList(aspectRatio, SettingsManager.FILE_FORMAT, SettingsManager.PICTURE_SIZE_CLI);
        // The settings-key guard takes the number 1 and the key list. ASPECT_RATIO appears in both
        // this list and the next entry's, so the two entries are told apart by IsTouchExpComUp's
        // second argument.
        pictureFormatGuards.add(new GuardedTransitionListRunnable(1, pictureFormatKeys));
        pictureFormatGuards.add(new IsTouchExpComUp(14, false));
        pictureFormatChange.mGuard = new GuardedTransitionListRunnable(pictureFormatGuards);
        CameraListRunnableBuilder pictureFormatChangeCode = new CameraListRunnableBuilder();
        UseCase modeSwitchUseCase = UseCase.MODE_SWITCH;
        pictureFormatChangeCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        pictureFormatChangeCode.add(new StartKPIRunnable(changeCase, 6));
        pictureFormatChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        pictureFormatChangeCode.add(new SceneLockRunnable(21));
        pictureFormatChange.mDoBefore = pictureFormatChangeCode.build();

        // transition for ASPECT_RATIO
        CameraTransitionBuilder aspectRatioReopen = TransitionHelpersKt.addTransitionToList(pictureFormatChange, transitions);
        aspectRatioReopen.mEvent = updateEvent;
        aspectRatioReopen.mEndState = modeChangeKey;
        List aspectRatioGuards = new ArrayList<>();
        // Collections.singletonList gives an immutable one-element list holding only ASPECT_RATIO.
        List aspectRatioKeys = Collections.singletonList(aspectRatio);
        aspectRatioGuards.add(new GuardedTransitionListRunnable(1, aspectRatioKeys));
        aspectRatioGuards.add(new IsTouchExpComUp(14, true));
        aspectRatioReopen.mGuard = new GuardedTransitionListRunnable(aspectRatioGuards);
        CameraListRunnableBuilder aspectRatioReopenCode = new CameraListRunnableBuilder();
        aspectRatioReopenCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        aspectRatioReopenCode.add(new StartKPIRunnable(changeCase, 6));
        aspectRatioReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        aspectRatioReopenCode.add(new SceneLockRunnable(21));
        aspectRatioReopen.mDoBefore = aspectRatioReopenCode.build();

        //transition for SmartHighRes
        CameraTransitionBuilder smartHighResReopen = TransitionHelpersKt.addTransitionToList(aspectRatioReopen, transitions);
        // SMART_HIGH_RES alone, with IsTouchExpComUp(15, true) and the reopen use case. No other
        // entry here uses 15.
        smartHighResReopen.mEvent = updateEvent;
        smartHighResReopen.mEndState = modeChangeKey;
        List smartHighResGuards = new ArrayList<>();
        List smartHighResKeys = Collections.singletonList(SettingsManager.SMART_HIGH_RES);
        smartHighResGuards.add(new GuardedTransitionListRunnable(1, smartHighResKeys));
        smartHighResGuards.add(new IsTouchExpComUp(15, true));
        smartHighResReopen.mGuard = new GuardedTransitionListRunnable(smartHighResGuards);
        CameraListRunnableBuilder smartHighResReopenCode = new CameraListRunnableBuilder();
        smartHighResReopenCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        smartHighResReopenCode.add(new StartKPIRunnable(changeCase, 6));
        smartHighResReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        smartHighResReopenCode.add(new SceneLockRunnable(21));
        smartHighResReopen.mDoBefore = smartHighResReopenCode.build();

        //transition for VIDEO_FRAME_RATE, VIDEO_RESOLUTION, VIDEO_ASPECT_RATIO (normal and slow motion)
        CameraTransitionBuilder videoFormatReopen = TransitionHelpersKt.addTransitionToList(smartHighResReopen, transitions);
        // Six video keys: normal and slow-motion frame rate, resolution and aspect ratio. The
        // guard adds IsTouchExpComUp(16, true) and one permission check. videoFormatChange further
        // down has an equal key list and the same steps except the stored use case, and passes
        // false as the second argument.
        videoFormatReopen.mEvent = updateEvent;
        videoFormatReopen.mEndState = modeChangeKey;
        List videoFormatReopenGuards = new ArrayList<>();
        SettingsManager.Key videoFrameRate = SettingsManager.VIDEO_FRAME_RATE;
        SettingsManager.Key videoSlowMoFrameRate = SettingsManager.VIDEO_SLOW_MO_FRAME_RATE;
        SettingsManager.Key videoResolution = SettingsManager.VIDEO_RESOLUTION;
        SettingsManager.Key videoSlowMoResolution = SettingsManager.VIDEO_SLOW_MO_RESOLUTION;
        SettingsManager.Key videoAspectRatio = SettingsManager.VIDEO_ASPECT_RATIO;
        SettingsManager.Key videoSlowMoAspectRatio = SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO;
        // A separate but equal list is built later for videoFormatChange.
        List videoFormatKeys = Arrays.asList(videoFrameRate, videoSlowMoFrameRate, videoResolution,
                videoSlowMoResolution, videoAspectRatio, videoSlowMoAspectRatio);
        videoFormatReopenGuards.add(new GuardedTransitionListRunnable(1, videoFormatKeys));
        videoFormatReopenGuards.add(new IsTouchExpComUp(16, true));
        videoFormatReopenGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA8) null));
        videoFormatReopen.mGuard = new GuardedTransitionListRunnable(videoFormatReopenGuards);
        CameraListRunnableBuilder videoFormatReopenCode = new CameraListRunnableBuilder();
        videoFormatReopenCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        videoFormatReopenCode.add(new StartKPIRunnable(changeCase, 6));
        videoFormatReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        videoFormatReopenCode.add(new SceneLockRunnable(21));
        // After the scene lock come builder-cleaning steps, the stabilization setup and two more
        // cleans, all before the mode-change state is reached.
        videoFormatReopenCode.add(new Main.CleanBuilderRunnable(5));
        videoFormatReopenCode.add(new Main.CleanBuilderRunnable());
        videoFormatReopenCode.add(new Main.CleanBuilderRunnable(9));
        videoFormatReopenCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        videoFormatReopenCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA9) null));
        videoFormatReopenCode.add(new Main.CleanBuilderRunnable((Object) null));
        videoFormatReopen.mDoBefore = videoFormatReopenCode.build();

        //transition for VIDEO_ASPECT_RATIO
        CameraTransitionBuilder videoAspectRatioReopen = TransitionHelpersKt.addTransitionToList(videoFormatReopen, transitions);
        // Guards VIDEO_ASPECT_RATIO alone through Lib3AGuardRunnable rather than the settings-key
        // guard, with IsTouchExpComUp(16, false) and two permission checks. It stores the reopen
        // use case, unlike videoFormatChange, which shares the false argument but stores the
        // change use case.
        videoAspectRatioReopen.mEvent = updateEvent;
        videoAspectRatioReopen.mEndState = modeChangeKey;
        List videoAspectRatioGuards = new ArrayList<>();
        videoAspectRatioGuards.add(new Lib3AGuardRunnable(videoAspectRatio, 10));
        videoAspectRatioGuards.add(new IsTouchExpComUp(16, false));
        videoAspectRatioGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA8) null));
        videoAspectRatioGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA7) null));
        videoAspectRatioReopen.mGuard = new GuardedTransitionListRunnable(videoAspectRatioGuards);
        CameraListRunnableBuilder videoAspectRatioReopenCode = new CameraListRunnableBuilder();
        videoAspectRatioReopenCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        videoAspectRatioReopenCode.add(new StartKPIRunnable(changeCase, 6));
        videoAspectRatioReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        videoAspectRatioReopenCode.add(new SceneLockRunnable(21));
        videoAspectRatioReopenCode.add(new Main.CleanBuilderRunnable(5));
        // The stabilization setup runs after CleanBuilderRunnable(5) and is the final step, so it
        // sees the MODE bundle after the KPI starts and the scene lock.
        videoAspectRatioReopenCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        videoAspectRatioReopen.mDoBefore = videoAspectRatioReopenCode.build();

        //transition for VIDEO_FRAME_RATE, VIDEO_RESOLUTION, VIDEO_ASPECT_RATIO update
        CameraTransitionBuilder videoFormatChange = TransitionHelpersKt.addTransitionToList(videoAspectRatioReopen, transitions);
        // Same six keys as videoFormatReopen, guarded with IsTouchExpComUp(16, false) and the same
        // single permission check. It stores CONTROL_PANEL_CHANGE.
        videoFormatChange.mEvent = updateEvent;
        videoFormatChange.mEndState = modeChangeKey;
        List videoFormatChangeGuards = new ArrayList<>();
        List videoFormatChangeKeys = Arrays.asList(videoFrameRate, videoSlowMoFrameRate, videoResolution,
                videoSlowMoResolution, videoAspectRatio, videoSlowMoAspectRatio);
        videoFormatChangeGuards.add(new GuardedTransitionListRunnable(1, videoFormatChangeKeys));
        videoFormatChangeGuards.add(new IsTouchExpComUp(16, false));
        videoFormatChangeGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA8) null));
        videoFormatChange.mGuard = new GuardedTransitionListRunnable(videoFormatChangeGuards);
        CameraListRunnableBuilder videoFormatChangeCode = new CameraListRunnableBuilder();
        videoFormatChangeCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        videoFormatChangeCode.add(new StartKPIRunnable(changeCase, 6));
        videoFormatChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        videoFormatChangeCode.add(new SceneLockRunnable(21));
        videoFormatChangeCode.add(new Main.CleanBuilderRunnable(5));
        videoFormatChangeCode.add(new Main.CleanBuilderRunnable());
        videoFormatChangeCode.add(new Main.CleanBuilderRunnable(9));
        videoFormatChangeCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        videoFormatChangeCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA9) null));
        videoFormatChangeCode.add(new Main.CleanBuilderRunnable((Object) null));
        videoFormatChange.mDoBefore = videoFormatChangeCode.build();

        //transition for VIDEO_HDR10
        CameraTransitionBuilder videoHdr10Reopen = TransitionHelpersKt.addTransitionToList(videoFormatChange, transitions);
        // VIDEO_HDR10 has only the Lib3AGuardRunnable, with no IsTouchExpComUp or permission
        // check. Its steps include CleanBuilderRunnable(3), which no other entry here uses.
        videoHdr10Reopen.mEvent = updateEvent;
        videoHdr10Reopen.mEndState = modeChangeKey;
        List videoHdr10Guards = new ArrayList<>();
        SettingsManager.Key videoHdr10 = SettingsManager.VIDEO_HDR10;
        videoHdr10Guards.add(new Lib3AGuardRunnable(videoHdr10, 10));
        videoHdr10Reopen.mGuard = new GuardedTransitionListRunnable(videoHdr10Guards);
        CameraListRunnableBuilder videoHdr10ReopenCode = new CameraListRunnableBuilder();
        videoHdr10ReopenCode.add(new StartKPIRunnable(modeSwitchUseCase, 7));
        videoHdr10ReopenCode.add(new StartKPIRunnable(changeCase, 6));
        videoHdr10ReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        videoHdr10ReopenCode.add(new SceneLockRunnable(21));
        videoHdr10ReopenCode.add(new Main.CleanBuilderRunnable(5));
        videoHdr10ReopenCode.add(new Main.CleanBuilderRunnable(3));
        videoHdr10ReopenCode.add(new Main.CleanBuilderRunnable(9));
        videoHdr10ReopenCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        videoHdr10Reopen.mDoBefore = videoHdr10ReopenCode.build();

        //transition for Night Vision,EIS
        CameraTransitionBuilder nightVisionReopen = TransitionHelpersKt.addTransitionToList(videoHdr10Reopen, transitions);
        // Night vision and stabilization keys with IsTouchExpComUp(17, true). Unlike the entries
        // above, the use case is stored before the change KPI starts, and no separate MODE_SWITCH
        // KPI is started.
        nightVisionReopen.mEvent = updateEvent;
        nightVisionReopen.mEndState = modeChangeKey;
        List nightVisionReopenGuards = new ArrayList<>();
        SettingsManager.Key videoNightVision = SettingsManager.VIDEO_NIGHT_VISION;
        SettingsManager.Key videoStabilization = SettingsManager.VIDEO_STABILIZATION;
        List nightVisionReopenKeys = Arrays.asList(videoNightVision, videoStabilization);
        nightVisionReopenGuards.add(new GuardedTransitionListRunnable(1, nightVisionReopenKeys));
        nightVisionReopenGuards.add(new IsTouchExpComUp(17, true));
        nightVisionReopen.mGuard = new GuardedTransitionListRunnable(nightVisionReopenGuards);
        CameraListRunnableBuilder nightVisionReopenCode = new CameraListRunnableBuilder();
        nightVisionReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        nightVisionReopenCode.add(new StartKPIRunnable(changeCase, 6));
        nightVisionReopenCode.add(new SceneLockRunnable(21));
        nightVisionReopenCode.add(new Main.CleanBuilderRunnable(5));
        nightVisionReopenCode.add(new Main.CleanBuilderRunnable(9));
        nightVisionReopenCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        nightVisionReopen.mDoBefore = nightVisionReopenCode.build();

        //transition for Night Vision,EIS,VSTAB_IHC_TYPE update
        CameraTransitionBuilder nightVisionChange = TransitionHelpersKt.addTransitionToList(nightVisionReopen, transitions);
        // Adds VSTAB_IHC_TYPE to the same two keys and passes false. Here the scene lock comes
        // after the stabilization setup, while in nightVisionReopen the setup runs after the lock.
        nightVisionChange.mEvent = updateEvent;
        nightVisionChange.mEndState = modeChangeKey;
        List nightVisionChangeGuards = new ArrayList<>();
        List nightVisionChangeKeys = Arrays.asList(videoNightVision, videoStabilization, SettingsManager.VSTAB_IHC_TYPE);
        nightVisionChangeGuards.add(new GuardedTransitionListRunnable(1, nightVisionChangeKeys));
        nightVisionChangeGuards.add(new IsTouchExpComUp(17, false));
        nightVisionChange.mGuard = new GuardedTransitionListRunnable(nightVisionChangeGuards);
        CameraListRunnableBuilder nightVisionChangeCode = new CameraListRunnableBuilder();
        nightVisionChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        nightVisionChangeCode.add(new StartKPIRunnable(changeCase, 6));
        nightVisionChangeCode.add(new Main.CleanBuilderRunnable(9));
        nightVisionChangeCode.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        nightVisionChangeCode.add(new SceneLockRunnable(21));
        nightVisionChangeCode.add(new Main.CleanBuilderRunnable(5));
        nightVisionChange.mDoBefore = nightVisionChangeCode.build();

        //transition for EIS with permission check
        CameraTransitionBuilder stabilizationCheckedChange = TransitionHelpersKt.addTransitionToList(nightVisionChange, transitions);
        stabilizationCheckedChange.mEvent = updateEvent;
        stabilizationCheckedChange.mEndState = modeChangeKey;
        List stabilizationCheckedGuards = new ArrayList<>();
        // This uses the same Lib3AGuardRunnable as stabilizationChange below. This entry is listed
        // first, also needs the permission check, and additionally runs
        // Main.CleanBuilderRunnable().
        stabilizationCheckedGuards.add(new Lib3AGuardRunnable(videoStabilization, 10));
        // This permission-check variant appears only in this entry's guard list.
        stabilizationCheckedGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA3) null));
        stabilizationCheckedChange.mGuard = new GuardedTransitionListRunnable(stabilizationCheckedGuards);
        CameraListRunnableBuilder stabilizationCheckedChangeCode = new CameraListRunnableBuilder();
        stabilizationCheckedChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        stabilizationCheckedChangeCode.add(new Main.CleanBuilderRunnable());
        stabilizationCheckedChangeCode.add(new Main.CleanBuilderRunnable(9));
        stabilizationCheckedChangeCode.add(new StartKPIRunnable(changeCase, 6));
        stabilizationCheckedChangeCode.add(new SceneLockRunnable(21));
        stabilizationCheckedChange.mDoBefore = stabilizationCheckedChangeCode.build();

        //transition for EIS
        CameraTransitionBuilder stabilizationChange = TransitionHelpersKt.addTransitionToList(stabilizationCheckedChange, transitions);
        // VIDEO_STABILIZATION guarded by Lib3AGuardRunnable alone. It goes to mode change with the
        // change use case, and unlike most video entries it has no stabilization setup step.
        stabilizationChange.mEvent = updateEvent;
        stabilizationChange.mEndState = modeChangeKey;
        List stabilizationGuards = new ArrayList<>();
        stabilizationGuards.add(new Lib3AGuardRunnable(videoStabilization, 10));
        stabilizationChange.mGuard = new GuardedTransitionListRunnable(stabilizationGuards);
        CameraListRunnableBuilder stabilizationChangeCode = new CameraListRunnableBuilder();
        stabilizationChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        stabilizationChangeCode.add(new Main.CleanBuilderRunnable(9));
        stabilizationChangeCode.add(new StartKPIRunnable(changeCase, 6));
        stabilizationChangeCode.add(new SceneLockRunnable(21));
        stabilizationChange.mDoBefore = stabilizationChangeCode.build();

        //transition for Torch
        CameraTransitionBuilder torchReopen = TransitionHelpersKt.addTransitionToList(stabilizationChange, transitions);
        // TORCH with CtaPermissionCheckRunnable(19) and IsTouchExpComUp(17, true), storing the
        // reopen use case. torchChange below has the same guards with false, stores the change use
        // case and skips CleanBuilderRunnable(9).
        torchReopen.mEvent = updateEvent;
        torchReopen.mEndState = modeChangeKey;
        List torchReopenGuards = new ArrayList<>();
        SettingsManager.Key torch = SettingsManager.TORCH;
        torchReopenGuards.add(new Lib3AGuardRunnable(torch, 10));
        torchReopenGuards.add(new Main.CtaPermissionCheckRunnable(19));
        torchReopenGuards.add(new IsTouchExpComUp(17, true));
        torchReopen.mGuard = new GuardedTransitionListRunnable(torchReopenGuards);
        CameraListRunnableBuilder torchReopenCode = new CameraListRunnableBuilder();
        torchReopenCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(reopenUseCase));
        torchReopenCode.add(new StartKPIRunnable(changeCase, 6));
        torchReopenCode.add(new Main.CleanBuilderRunnable(9));
        torchReopenCode.add(new SceneLockRunnable(21));
        torchReopen.mDoBefore = torchReopenCode.build();

        //transition for Torch update
        CameraTransitionBuilder torchChange = TransitionHelpersKt.addTransitionToList(torchReopen, transitions);
        torchChange.mEvent = updateEvent;
        torchChange.mEndState = modeChangeKey;
        List torchChangeGuards = new ArrayList<>();
        torchChangeGuards.add(new Lib3AGuardRunnable(torch, 10));
        torchChangeGuards.add(new Main.CtaPermissionCheckRunnable(19));
        torchChangeGuards.add(new IsTouchExpComUp(17, false));
        torchChange.mGuard = new GuardedTransitionListRunnable(torchChangeGuards);
        CameraListRunnableBuilder torchChangeCode = new CameraListRunnableBuilder();
        torchChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        torchChangeCode.add(new StartKPIRunnable(changeCase, 6));
        torchChangeCode.add(new SceneLockRunnable(21));
        torchChange.mDoBefore = torchChangeCode.build();

        //transition for Face Beauty
        CameraTransitionBuilder faceBeautyUpdate = TransitionHelpersKt.addTransitionToList(torchChange, transitions);
        // Ends in the UPDATE state instead of mode change and stores the previous state's name in
        // the HISTORY bundle. From that state, SET_REPEATING_COMPLETE moves to the history state,
        // while CLOSE_APP and ERROR clear the bundle.
        faceBeautyUpdate.mEvent = updateEvent;
        StateKey updateKey = CONTROL_PANEL_UPDATE_KEY;
        faceBeautyUpdate.mEndState = updateKey;
        // The single Lib3AGuardRunnable is used as mGuard directly, with no list wrapper.
        faceBeautyUpdate.mGuard = new Lib3AGuardRunnable(faceBeauty, 10);
        CameraListRunnableBuilder faceBeautyUpdateCode = new CameraListRunnableBuilder();
        faceBeautyUpdateCode.add(new Main.CleanBuilderRunnable(8));
        // A local with the same value as the one in configure. All four in-place entries below
        // write to this bundle type.
        FsmContext.BundleType historyType = FsmContext.BundleType.HISTORY;
        faceBeautyUpdateCode.add(new StoreNotNullStringRunnable(historyType, previousStateString));
        faceBeautyUpdate.mDoBefore = faceBeautyUpdateCode.build();

        // transition for video stabilization update with mode change
        CameraTransitionBuilder stabilizationEventChange = TransitionHelpersKt.addTransitionToList(faceBeautyUpdate, transitions);
        Trigger.Event stabilizationEvent = Trigger.Event.VIDEO_STABILIZATION_UPDATE;
        // VIDEO_STABILIZATION_UPDATE has two entries. This one, guarded by a permission check,
        // goes to mode change; the unguarded one after it stays in the UPDATE state.
        stabilizationEventChange.mEvent = stabilizationEvent;
        stabilizationEventChange.mEndState = modeChangeKey;
        stabilizationEventChange.mGuard = new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA11) null);
        CameraListRunnableBuilder stabilizationEventChangeCode = new CameraListRunnableBuilder();
        stabilizationEventChangeCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA1) null));
        stabilizationEventChangeCode.add(new StartKPIRunnable(changeCase, 6));
        stabilizationEventChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        stabilizationEventChangeCode.add(new Main.CleanBuilderRunnable(6));
        stabilizationEventChange.mDoBefore = stabilizationEventChangeCode.build();

        // transition for video stabilization update in place
        CameraTransitionBuilder stabilizationEventUpdate = TransitionHelpersKt.addTransitionToList(stabilizationEventChange, transitions);
        // No guard is set, so this entry carries no condition of its own for this event.
        stabilizationEventUpdate.mEvent = stabilizationEvent;
        stabilizationEventUpdate.mEndState = updateKey;
        CameraListRunnableBuilder stabilizationEventUpdateCode = new CameraListRunnableBuilder();
        stabilizationEventUpdateCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA1) null));
        stabilizationEventUpdateCode.add(new StoreNotNullStringRunnable(historyType, previousStateString));
        stabilizationEventUpdate.mDoBefore = stabilizationEventUpdateCode.build();

        //transition for Dual Screen
        CameraTransitionBuilder dualScreenChange = TransitionHelpersKt.addTransitionToList(stabilizationEventUpdate, transitions);
        // DUAL_SCREEN_MODE with CtaPermissionCheckRunnable(16) goes to mode change. Its last step
        // is CameraInit.SendInitTrigger(29), the only init trigger in this list.
        dualScreenChange.mEvent = updateEvent;
        dualScreenChange.mEndState = modeChangeKey;
        List dualScreenGuards = new ArrayList<>();
        SettingsManager.Key dualScreenMode = SettingsManager.DUAL_SCREEN_MODE;
        dualScreenGuards.add(new Lib3AGuardRunnable(dualScreenMode, 10));
        dualScreenGuards.add(new Main.CtaPermissionCheckRunnable(16));
        dualScreenChange.mGuard = new GuardedTransitionListRunnable(dualScreenGuards);
        CameraListRunnableBuilder dualScreenChangeCode = new CameraListRunnableBuilder();
        dualScreenChangeCode.add(new StartKPIRunnable(changeCase, 6));
        dualScreenChangeCode.add(new ControlPanelStates.StoreUpdateTypeAndUseCaseRunnable(changeUseCase));
        dualScreenChangeCode.add(new SceneLockRunnable(21));
        dualScreenChangeCode.add(new CameraInit.SendInitTrigger(29));
        dualScreenChange.mDoBefore = dualScreenChangeCode.build();

        //transition for Dual Screen Update
        CameraTransitionBuilder dualScreenUpdate = TransitionHelpersKt.addTransitionToList(dualScreenChange, transitions);
        // Same Lib3AGuardRunnable without the permission check, staying in UPDATE.
        // StartKPIRunnable(5) is the only single-argument KPI start here.
        dualScreenUpdate.mEvent = updateEvent;
        dualScreenUpdate.mEndState = updateKey;
        dualScreenUpdate.mGuard = new Lib3AGuardRunnable(dualScreenMode, 10);
        CameraListRunnableBuilder dualScreenUpdateCode = new CameraListRunnableBuilder();
        dualScreenUpdateCode.add(new StoreNotNullStringRunnable(historyType, previousStateString));
        dualScreenUpdateCode.add(new StartKPIRunnable(5));
        dualScreenUpdate.mDoBefore = dualScreenUpdateCode.build();

        // unguarded update stays in the control panel update state
        CameraTransitionBuilder otherUpdate = TransitionHelpersKt.addTransitionToList(dualScreenUpdate, transitions);
        // The only CONTROL_PANEL_UPDATE entry without a guard. It stays in the UPDATE state and
        // only stores the previous state's name. As the last builder, it is wrapped and added here
        // instead of through the helper.
        otherUpdate.mEvent = updateEvent;
        otherUpdate.mEndState = updateKey;
        otherUpdate.mDoBefore = new StoreNotNullStringRunnable(historyType, previousStateString);
        transitions.add(new CameraTransition(otherUpdate));
        return transitions;
    }

/**
 * Starts a KPI for the given use case with the number 7 through StartKPIRunnable, then copies
 * SETTING_UPDATE_TYPE from the event's Bundle into the SETTINGS bundle.
 */
public static final class StoreUpdateTypeAndUseCaseRunnable extends StartKPIRunnable {

    public StoreUpdateTypeAndUseCaseRunnable(UseCase useCase) {
        super(useCase, 7);
    }

    @Override
    public void run(StateKey currentState, FsmContext machineContext, Object context) {
        // The KPI start runs before the copy, so a failure in the copy comes after the KPI has
        // already started.
        super.run(currentState, machineContext, context);
        // Expects a non-null SETTINGS bundle and a Bundle as context. Any other context type
        // throws ClassCastException at the cast, and a null context throws NullPointerException on
        // the read. If the key is absent, getSerializable returns null and null is stored,
        // replacing any earlier value.
        Bundle settingsBundle = machineContext.getBundle(FsmContext.BundleType.SETTINGS);
        Bundle contextBundle = (Bundle) context;
        settingsBundle.putSerializable("SETTING_UPDATE_TYPE", contextBundle.getSerializable("SETTING_UPDATE_TYPE"));
    }
}

/**
 * Calls SettingsManager.restoreVstabPersistValue with its two constructor flags, but only when the
 * MODE bundle or the event context shows a settings change, or a qualifying switch in video mode.
 */
public static final class VideoStabilizationSetupRunnable extends CameraRunnable {
    /**
     * Passed unchanged as the first argument of restoreVstabPersistValue.
     */
    public final boolean mFacingSwitching;
    /**
     * Passed unchanged as the second argument of restoreVstabPersistValue.
     */
    public final boolean mSensorOpened;
    public VideoStabilizationSetupRunnable(boolean isFacingSwitching, boolean hasSensorOpened) {
        mFacingSwitching = isFacingSwitching;
        mSensorOpened = hasSensorOpened;
    }

    @Override
    public void run(StateKey currentState, FsmContext machineContext, Object context) {
        super.run(currentState, machineContext, context);
        // Starts false. Either check below can set it to true, and nothing sets it back.
        boolean isInControlPanel = false;
        // A null MODE bundle skips the first check, leaving only the context check.
        Bundle modeBundle = machineContext.getBundle(FsmContext.BundleType.MODE);
        if (modeBundle != null) {
            // USE_CASE may be absent, giving null, which matches none of the five use cases below.
            UseCase useCase = modeBundle.getParcelable("USE_CASE");
            // True when the MODE bundle holds a SETTING string, or when video mode is on and the
            // use case is CAMERA_SWITCH, MODE_SWITCH, CAMERA_INIT, CONTROL_PANEL_REOPEN or
            // SAME_FACING_SWITCH. Example: no SETTING, video mode on and USE_CASE MODE_SWITCH
            // gives true; the same with CONTROL_PANEL_CHANGE gives false, since that use case is
            // not listed.
            if (modeBundle.getString("SETTING") != null || (SettingsHelper.isVideoMode() && (UseCase.CAMERA_SWITCH
                    == useCase || UseCase.MODE_SWITCH == useCase || UseCase.CAMERA_INIT == useCase || UseCase.CONTROL_PANEL_REOPEN == useCase
                    || UseCase.SAME_FACING_SWITCH == useCase))) {
                isInControlPanel = true;
            }
        }

        // The event's Bundle holding a SETTING string also counts. A non-Bundle or null context
        // fails the instanceof test and is ignored.
        if (!isInControlPanel && context instanceof Bundle && ((Bundle)context).getString("SETTING") != null) {
            isInControlPanel = true;
        }
        // Example: with a null MODE bundle and a context Bundle holding SETTING, the flag becomes
        // true above and the restore runs with the stored flags. Every instance created in this
        // class stores false, false.
        if (isInControlPanel) {
            SettingsManager.restoreVstabPersistValue(mFacingSwitching, mSensorOpened);
        }
    }
}
}

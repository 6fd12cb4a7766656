/*
 * Routes each click to one of many actions, chosen by an integer kind fixed at construction, and
 * casts the stored target to the type that kind expects. Some branches call straight into the
 * target. Others change values through SettingsManager, or build a Bundle of extras, wrap it in a
 * Trigger and dispatch it through the target's event handler or the camera state machine. Some
 * post to Notifier instead. The state they share is global: SettingsManager values, SettingsHelper
 * mode checks and the SceneDetectionManager queue are read and written here. Kinds 1 to 6 have no
 * branch and, like any other unlisted value, fall into the sequential tooltip case.
 */
package com.motorola.camera

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.motorola.camera.cinemagraph.CinemagraphMaskActivity
import com.motorola.camera.cli.content.CliContentManager
import com.motorola.camera.cli.content.presentation.CliDualPreviewPresentation
import com.motorola.camera.cli.onboard.component.CliOnboardComponent
import com.motorola.camera.fragments.ReportFragment
import com.motorola.camera.fragments.SettingsManagerFragment
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.factory.SceneFactory
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.OnlineHelpWebViewClient
import com.motorola.camera.ui.controls_2020.VstabIhcComponent
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarCameraSwitchComponent
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureControlButtonComponent
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent
import com.motorola.camera.ui.controls_2020.dualcapture.CaptureBarDualCaptureControlComponent
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapComponent
import com.motorola.camera.ui.controls_2020.indicatorbar.SceneDetectionPillComponent
import com.motorola.camera.ui.controls_2020.multicamera.ZoomToggleCliComponent
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.OnlineHelpPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundBgSwitchPreference
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheAdapter
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyComponent
import com.motorola.camera.ui.controls_2020.tutorial.SequentialTooltip
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R
import androidx.core.os.BundleCompat.getParcelable

/**
 * Click listener shared by several screens; [kind] selects which action runs on [target].
 */
class CtaPrivacyClickListener(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    /**
     * Each branch casts target to the type that matches kind, so a mismatched pair
     * throws ClassCastException on the first click.
     */
    override fun onClick(view: View) {
        // kind is a val, so a given listener always takes the same branch, and every branch
        // returns once its action is done.
        when (kind) {
            // Kind 0 treats the click as a back press on the privacy activity.
            0 -> {
                (target as CtaPrivacyActivity).onBackPressed()
                return
            }
            // Kind 7 dismisses the cinemagraph mask tooltip.
            7 -> {
                (target as CinemagraphMaskActivity.TooltipWindow).dismissTooltip()
                return
            }
            // Kind 8 turns a tap on the CLI dual preview into a SINGLE_TAP_UP_CLI_DISPLAY trigger
            // tagged as a touch capture. It is sent to the camera state machine only when the
            // controller's layout manager is a LayoutManager and hasTrait(4) is true; otherwise
            // the tap is dropped.
            8 -> {
                val cliDualPreviewPresentation = target as CliDualPreviewPresentation
                val bundle = Bundle()
                bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.TOUCH)
                val tapTrigger = Trigger(Trigger.Event.SINGLE_TAP_UP_CLI_DISPLAY, bundle, false)
                // The presentation's event listener must be a CliContentManager or this cast
                // throws; its FSM context supplies the face detect sub-machine.
                val cliContentManager = cliDualPreviewPresentation.eventListener as CliContentManager
                val subStateMachineType = FsmContext.SubStateMachineType.FACE_DETECT
                val subStateMachine = cliContentManager.fsmContext.getSubStateMachine(subStateMachineType)
                var facesDetected = false
                if (subStateMachine != null) {
                    val faceDetectStateMachine = subStateMachine as FaceDetectStateMachine
                    // Faces count only when face detection is allowed and the sub-machine holds a
                    // face list. A missing sub-machine, a null list or an empty one all leave
                    // facesDetected false. For example, three faces with detection allowed give
                    // faceCount 3 and facesDetected true.
                    val faceCount = if (FaceDetectStateMachine.isFaceDetectionAllowed(false)) {
                        faceDetectStateMachine.mFaces?.size ?: 0
                    } else {
                        0
                    }
                    if (faceCount > 0) {
                        facesDetected = true
                    }
                }
                val controller = cliContentManager.controller
                val layoutManager = controller.layoutManager
                if ((layoutManager as? LayoutManager)?.hasTrait(4) == true) {
                    // The face flag is added only on the path that sends the trigger, just before
                    // it is sent.
                    bundle.putBoolean("FACES_DETECTED", facesDetected)
                    controller.mCameraFsm.sendTrigger(tapTrigger)
                }
                return
            }
            // Kind 9 advances the CLI onboarding fragment to its next page.
            9 -> {
                val cliOnboardComponent = target as CliOnboardComponent
                cliOnboardComponent.cliOnboardFragment.showNextPage()
                return
            }
            // Kind 10 runs two operations through the report fragment's doDataIO, in the order
            // written.
            10 -> {
                val reportFragment = target as ReportFragment
                // The KPI rows are deleted, then the report is queried again (the null argument
                // picks the query).
                reportFragment.doDataIO(ReportFragment.ClearDataDBOperation(reportFragment))
                reportFragment.doDataIO(ReportFragment.ClearDataDBOperation(reportFragment, null))
                return
            }
            // Kind 11 lets a tap anywhere on a settings row toggle its switch. The value view must
            // be a SwitchCompat. A click on the switch itself is skipped because the switch
            // toggles itself, and a disabled switch is left alone.
            11 -> {
                val viewHolderGeneric = target as SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric
                val valueSwitch = viewHolderGeneric.mValueTextView as SwitchCompat
                if (view != valueSwitch && valueSwitch.isEnabled) {
                    valueSwitch.toggle()
                }
                return
            }
            // Kind 12 opens the setting dialog for the row's key through the fragment that owns
            // the adapter; outer must be a SettingsManagerAdapter or the cast throws.
            12 -> {
                val viewHolderGeneric = target as SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric
                val settingsManagerFragment = (viewHolderGeneric.outer as SettingsManagerFragment.SettingsManagerAdapter).mFragment
                val keySimpleName = viewHolderGeneric.keySimpleName
                settingsManagerFragment.showSettingDialog(viewHolderGeneric.mKey, keySimpleName)
                return
            }
            // Kind 13 runs exactly the same steps as kind 12.
            13 -> {
                val viewHolderGeneric = target as SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric
                val settingsManagerFragment = (viewHolderGeneric.outer as SettingsManagerFragment.SettingsManagerAdapter).mFragment
                val keySimpleName = viewHolderGeneric.keySimpleName
                settingsManagerFragment.showSettingDialog(viewHolderGeneric.mKey, keySimpleName)
                return
            }
            // Kind 14 flips the VSTAB IHC type, stores it, refreshes the component's icon and then
            // tells the control panel through a CONTROL_PANEL_UPDATE trigger.
            14 -> {
                val vstabIhcComponent = target as VstabIhcComponent
                val key = SettingsManager.VSTAB_IHC_TYPE
                val setting = SettingsManager.get(key)
                // Adding 1 and taking the remainder by 2 alternates the value: 0 becomes 1 and 1
                // becomes 0. The stored value must be a Number or the cast throws.
                val ihcType = ((setting.mValue as Number).toInt() + 1) % 2
                SettingsManager.set(key, ihcType)
                vstabIhcComponent.freshIconRes(ihcType)
                val bundle = Bundle()
                // Only the key of the earlier read is used from here on; the new value travels as
                // ihcType.
                val settingKey = setting.mKey
                bundle.putString("SETTING", settingKey)
                bundle.putInt("MODE", SettingsHelper.getCurrentMode())
                // It is given the key, the new value and the bundle before the update trigger is
                // built from that same bundle.
                SettingsManager.updateHDR10SwitchCase(settingKey, ihcType, bundle)
                val updateTrigger = Trigger(Trigger.Event.CONTROL_PANEL_UPDATE, bundle, false)
                vstabIhcComponent.mEventHandler.dispatchEvent(updateTrigger)
                return
            }
            // Kind 15 switches cameras. In CUD video mode it sends SWITCH_MODE from source mode 44
            // to mode 1 with a null camera type. In video mode, when CUD preview is supported for
            // the front camera and desktop mode is off, it sends SWITCH_MODE from mode 1 to mode
            // 44 on FRONT_MAIN. In every other case it sends a plain CAMERA_SWITCH.
            15 -> {
                val captureBarCameraSwitchComponent = target as CaptureBarCameraSwitchComponent
                val bundle = Bundle()
                val cudVideoMode = SettingsHelper.isCUDVideoMode()
                val eventHandler = captureBarCameraSwitchComponent.mEventHandler
                val trigger: Trigger
                if (cudVideoMode) {
                    bundle.putInt("SRC_MODE", 44)
                    bundle.putInt("MODE", 1)
                    bundle.putParcelable("CAMERA_TYPE", null)
                    bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH)
                    trigger = Trigger(Trigger.Event.SWITCH_MODE, bundle, false)
                } else {
                    if (!SettingsHelper.isVideoMode()
                            || !SettingsHelper.isCudPreviewSupported(SettingsManager.getFrontCameraType())
                            || CameraApp.sInstance.mDesktopMode) {
                        // This path dispatches its own trigger and returns early, so the shared
                        // dispatch at the end of the branch is not reached. When KPI is on, it
                        // also starts the toggle-camera KPI record.
                        bundle.putInt("SWITCH_TYPE", 0)
                        eventHandler.dispatchEvent(Trigger(Trigger.Event.CAMERA_SWITCH, bundle, false))
                        if (Util.KPI) {
                            CameraApp.sInstance.cameraKpi.startKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL)
                        }
                        return
                    }
                    bundle.putInt("SRC_MODE", 1)
                    bundle.putInt("MODE", 44)
                    bundle.putParcelable("CAMERA_TYPE", CameraType.FRONT_MAIN)
                    bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH)
                    trigger = Trigger(Trigger.Event.SWITCH_MODE, bundle, false)
                }
                // Only the two SWITCH_MODE paths reach this dispatch.
                eventHandler.dispatchEvent(trigger)
                return
            }
            // Kind 16 forwards the click, with the same view, to the gallery component's thumbnail
            // listener.
            16 -> {
                val captureBarGalleryComponent = target as CaptureBarGalleryComponent
                captureBarGalleryComponent.thumbnailClickListener.onClick(view)
                return
            }
            17 -> {
                val captureControlButtonComponent = target as CaptureControlButtonComponent
                // Kind 17 passes the inverse of the view's current selected state, so each click
                // asks for the opposite state.
                captureControlButtonComponent.selectButtonAction(view, true, !view.isSelected)
                return
            }
            // Kind 18 opens the settings list only while the control bar has clicks enabled; other
            // clicks are ignored.
            18 -> {
                val controlBarComponent = target as ControlBarComponent
                if (controlBarComponent.clickEnabled) {
                    val openTrigger = Trigger(Trigger.Event.SETTINGS_LIST_OPENED)
                    controlBarComponent.mEventHandler.dispatchEvent(openTrigger)
                }
                return
            }
            // Kind 19 first claims the click through setAllowClickState(false). If that returns
            // false, the press highlight is cleared and nothing else happens.
            19 -> {
                val captureBarDualCaptureControlComponent = target as CaptureBarDualCaptureControlComponent
                if (captureBarDualCaptureControlComponent.dualCaptureStateHelper.setAllowClickState(false)) {
                    // This branch does not make the view clickable again.
                    view.isClickable = false
                    var index = 1
                    // The parity of the group type picks the index: an even type gives 1 and an
                    // odd type gives 2. For example, type 1 yields 2 and type 2 yields 1.
                    if (SettingsManager.getDualCaptureCameraGroupType() % 2 != 0) {
                        index = 2
                    }
                    // Listeners are notified of the chosen index before the button drawable is
                    // updated to match it.
                    Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, index)
                    captureBarDualCaptureControlComponent.updateCameraGroupDrawable(index)
                } else {
                    view.isPressed = false
                }
                return
            }
            // Kind 20 swaps the dual capture previews after the same click claim as kind 19, but
            // it leaves the view clickable.
            20 -> {
                val previewSwapComponent = target as PreviewSwapComponent
                if (previewSwapComponent.dualCaptureStateHelper.setAllowClickState(false)) {
                    var index = 1
                    // Same parity rule as kind 19: an even preview type stores 1 and an odd one
                    // stores 2. The saved setting and the notification carry the same index.
                    if (SettingsManager.getDualCapturePreviewType() % 2 != 0) {
                        index = 2
                    }
                    SettingsManager.set(SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE, index)
                    val bundle = Bundle()
                    bundle.putInt("DUAL_CAPTURE_PREVIEW_TYPE", index)
                    bundle.putBoolean("DUAL_CAPTURE_PREVIEW_SWAP_TRIGGER_BY_BUTTON", true)
                    Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, bundle)
                    val viewGroup = previewSwapComponent.mParentView
                    val resources = viewGroup?.resources
                    // Without a parent view the flip animation runs with a duration of 0.
                    val animationDuration = if (resources != null) resources.getInteger(R.integer.rotation_animation_duration).toLong() else 0L
                    previewSwapComponent.startFlipAnimation(view, animationDuration)
                } else {
                    view.isPressed = false
                }
                return
            }
            // Kind 21 handles the scene detection pill. Only a current scene with optType 2 is
            // toggled. Anything else, including no scene at all, runs the optional noSceneDetected
            // callback instead.
            21 -> {
                val sceneDetectionPillComponent = target as SceneDetectionPillComponent
                var currentScene = sceneDetectionPillComponent.currentScene
                if (currentScene != null && currentScene.optType == 2) {
                    sceneDetectionPillComponent.isEnabled = !sceneDetectionPillComponent.isEnabled
                    // The new on/off state is saved under that scene's adjustment setting before
                    // anything is dispatched.
                    SettingsManager.set(SettingsHelper.getSceneAdjustmentSetting(currentScene), sceneDetectionPillComponent.isEnabled)
                    val enabled = sceneDetectionPillComponent.isEnabled
                    val macroType = Scene.Type.MACRO
                    // When the toggle turns the scene off, a macro scene is replaced by the
                    // focus-too-far scene and any other scene by null. That value becomes the
                    // queued scene.
                    if (!enabled) {
                        currentScene = if (currentScene.sceneType == macroType) {
                            SceneFactory.getFocusTooFarScene()
                        } else {
                            null
                        }
                    }
                    val eventListener = sceneDetectionPillComponent.eventListener
                    if (currentScene?.sceneType == Scene.Type.NONE) {
                        SceneDetectionManager.currentScene?.persistOnLensSwitch
                    }
                    // The queued scene is set before SCENE_UPDATE is dispatched, so the event is
                    // sent with the queue already filled.
                    SceneDetectionManager.queuedScene = currentScene
                    eventListener.dispatchEvent(Trigger(Trigger.Event.SCENE_UPDATE))
                    val enabledNow = sceneDetectionPillComponent.isEnabled
                    // The talkback text needs the parent view's resources, so without a parent
                    // view no toast is shown.
                    if (sceneDetectionPillComponent.mParentView != null) {
                        val shownScene = sceneDetectionPillComponent.currentScene
                        // Focus-too-far and macro scenes show no on/off toast
                        val isFocusOrMacroScene = if (shownScene?.sceneType != Scene.Type.FOCUS_TOO_FAR) {
                            sceneDetectionPillComponent.currentScene?.sceneType == macroType
                        } else {
                            true
                        }
                        if (!isFocusOrMacroScene) {
                            val toastText = if (enabledNow) R.string.ai_scene_toast_scene_on
                                    else R.string.ai_scene_toast_scene_off
                            val talkbackText = if (enabledNow) R.string.talkback_scene_detection_toast_on
                                    else R.string.talkback_scene_detection_toast_off
                            val builder = ToastUIComponent.ToastFeatureBuilder(toastText)
                            builder.mToastStyle = 1
                            builder.mContentDescription = sceneDetectionPillComponent.mParentView.resources.getString(talkbackText)
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
                        }
                    }
                    // Visibility is refreshed last, after the scene update and any toast.
                    sceneDetectionPillComponent.updateVisibility()
                } else {
                    val noSceneDetected = sceneDetectionPillComponent.noSceneDetected
                    noSceneDetected?.invoke()
                }
                return
            }
            // Kind 22 toggles lenses for the CLI display. From CLI_ZOOM_BLENDING it jumps to
            // ZOOM_BLENDING and stores CLI_WIDE or CLI_MAIN as the front physical type. From any
            // other type it swaps between CLI_MAIN and CLI_WIDE.
            22 -> {
                val zoomToggleCliComponent = target as ZoomToggleCliComponent
                val currentCameraType = SettingsManager.getCurrentCameraType()
                val zoomBlendingType = CameraType.CLI_ZOOM_BLENDING
                val trigger: Trigger
                if (currentCameraType == zoomBlendingType) {
                    val bundle = Bundle()
                    // With default zoom the jump goes to the minimum real zoom of
                    // CLI_ZOOM_BLENDING; otherwise it goes to 1.0x.
                    val zoomJumpX = if (SettingsHelper.isDefaultZoom()) ZoomHelper.getMinRealZoomX(zoomBlendingType, false) else 1.0f
                    bundle.putParcelable("CAMERA_TYPE", CameraType.ZOOM_BLENDING)
                    bundle.putFloat("ZOOM_JUMP_X", zoomJumpX)
                    bundle.putBoolean("VIDEO_RECORDING", zoomToggleCliComponent.isVideoRecording)
                    // A smooth jump is requested exactly when video is recording.
                    bundle.putBoolean("SMOOTH_ZOOM_JUMP", zoomToggleCliComponent.isVideoRecording)
                    val cameraType = if (SettingsHelper.isDefaultZoom()) CameraType.CLI_WIDE else CameraType.CLI_MAIN
                    SettingsManager.set(SettingsManager.FRONT_PHYSICAL_TYPE, cameraType)
                    trigger = Trigger(Trigger.Event.ZOOM_JUMP, bundle, false)
                } else {
                    // On CLI_MAIN in zoom blending video mode, when the video size limits the zoom
                    // range, the switch is refused with a toast and no trigger is sent. The
                    // VIDEO_SIZE value must be a VideoFormat or the cast throws.
                    if (ZoomHelper.isCliZoomBlendingApplicableToVideoMode()
                            && SettingsHelper.isZoomBlendingVideoMode()
                            && SettingsManager.getCurrentCameraType() == CameraType.CLI_MAIN
                            && SettingsHelper.isZoomRangeLimitedDueToFrameRate(SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue as VideoFormat)) {
                        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                                ToastUIComponent.ToastFeatureBuilder(R.string.toast_cli_switch_lens_limited).build())
                        return
                    }
                    val currentLensType = SettingsManager.getCurrentCameraType()
                    var targetType = CameraType.CLI_MAIN
                    val originType: CameraType
                    // From CLI_MAIN the target becomes CLI_WIDE with CLI_MAIN as origin. From any
                    // other type the target is CLI_MAIN with CLI_WIDE as origin. For example, a
                    // current CLI_WIDE gives target CLI_MAIN and origin CLI_WIDE.
                    if (currentLensType == targetType) {
                        val wideType = CameraType.CLI_WIDE
                        originType = targetType
                        targetType = wideType
                    } else {
                        originType = CameraType.CLI_WIDE
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("CAMERA_TYPE", targetType)
                    bundle.putParcelable("ORIGIN_CAMERA_TYPE", originType)
                    bundle.putBoolean("IS_MANUAL_JUMP", true)
                    // The camera type is read back from the bundle it was just written to, and
                    // stored as the front physical type when present.
                    val parcelable = getParcelable(bundle, "CAMERA_TYPE", CameraType::class.java) as CameraType?
                    if (parcelable != null) {
                        SettingsManager.set(SettingsManager.FRONT_PHYSICAL_TYPE, parcelable)
                    }
                    trigger = Trigger(Trigger.Event.SAME_FACING_SWITCH, bundle, false)
                }
                // The zoom jump and the same-facing switch both end here; the refused switch
                // returned earlier.
                zoomToggleCliComponent.mEventHandler.dispatchEvent(trigger)
                return
            }
            // Kind 23 treats the click as a back press on the settings activity.
            23 -> {
                val settingsActivity = target as SettingsActivity
                settingsActivity.onBackPressed()
                return
            }
            24 -> {
                val onlineHelpPreference = target as OnlineHelpPreference
                onlineHelpPreference.updateState(OnlineHelpWebViewClient.States.LOADING)
                // Kind 24 shows the loading state at once but posts the reload to the preference's
                // handler, so the reload runs afterwards. With a null web view the reload is
                // skipped.
                onlineHelpPreference.handler.post { onlineHelpPreference.webView?.reload() }
                return
            }
            // Kind 25 toggles the boolean setting named by the preference key. The new value is
            // the inverse of the stored setting, not of the switch widget. It is applied to the
            // switch, to the round background's activated state, to the stored setting and finally
            // to the change listener.
            25 -> {
                val roundBgSwitchPreference = target as RoundBgSwitchPreference
                val switchKey = SettingsManager.getKey(roundBgSwitchPreference.key) as SettingsManager.Key<Boolean>
                val checked = !(SettingsManager.get(switchKey).mValue as Boolean)
                // Both child views are optional, and a missing one is skipped.
                val switchCompat = view.findViewById<View>(R.id.switch_widget) as SwitchCompat?
                if (switchCompat != null) {
                    switchCompat.isChecked = checked
                }
                val roundBg = view.findViewById<View>(R.id.title_round_bg)
                if (roundBg != null) {
                    roundBg.isActivated = checked
                }
                SettingsManager.set(switchKey, checked)
                // The listener's return value is ignored, and by this point the setting is already
                // saved.
                roundBgSwitchPreference.callChangeListener(checked)
                return
            }
            26 -> {
                val filterMeisheAdapter = target as FilterMeisheAdapter
                // Kind 26 selects the adapter's item at position 0.
                filterMeisheAdapter.onItemSelected(0)
                return
            }
            27 -> {
                val faceBeautyComponent = target as FaceBeautyComponent
                // Kind 27 opens manual face beauty, unless clicks are disabled or the modes slider
                // is showing.
                if (faceBeautyComponent.disableClick || faceBeautyComponent.mToggleBarStateHelper.isShowModesSliderState()) {
                    return
                }
                val beautyToggle = faceBeautyComponent.beautyToggle
                if (beautyToggle != null) {
                    // The toggle is hidden before manual mode is enabled.
                    beautyToggle.visibility = View.GONE
                }
                faceBeautyComponent.enableManual(true)
                // When manual multi mode is unsupported, the on/off face beauty setting follows
                // the level. Outside face beauty video mode, a level above 0 turns it on (1). A
                // level of exactly 0 turns it off (0). Any other case returns with no change.
                if (!SettingsHelper.isFaceBeautyManualMultiSupported()) {
                    val beautyLevel = SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue as Int?
                    if (!SettingsHelper.isFaceBeautyVideoMode() && beautyLevel!! > 0) {
                        SettingsManager.set(SettingsManager.FACE_BEAUTY, 1)
                        // In video mode the on state is applied through triggerFaceBeautyVideo,
                        // and the branch returns before setFaceBeautyState.
                        if (SettingsHelper.isVideoMode()) {
                            faceBeautyComponent.triggerFaceBeautyVideo(1)
                            return
                        }
                        faceBeautyComponent.setFaceBeautyState(1)
                    } else {
                        if (beautyLevel == null || beautyLevel != 0) {
                            return
                        }
                        SettingsManager.set(SettingsManager.FACE_BEAUTY, 0)
                        faceBeautyComponent.setFaceBeautyState(0)
                    }
                }
                return
            }
            28 -> {
                val dualCaptureAudioLensSwitchToast = target as TutorialComponent.DualCaptureAudioLensSwitchToast
                // Kind 28 dismisses the tutorial toast's popup window; the !! throws if no window
                // is set.
                dualCaptureAudioLensSwitchToast.popWindow!!.dismiss()
                return
            }
            else -> {
                // Every kind value not listed above is treated as a sequential tooltip
                // click.
                val sequentialTooltip = target as SequentialTooltip
                sequentialTooltip.clickControl()
                return
            }
        }
    }
}

/*
 * Runnable that performs one Controller task, picked by the id given at construction. The tasks
 * are a high-thermal trigger for the camera state machine, joining or leaving the media-volume
 * holder, copying algorithm assets, bulk registration (4) or teardown (5) of listeners and
 * receivers, star-searching mode changes, a split-layout check, and two permission alerts. Ids 4
 * and 5 are paired through controller.mRegistered. Id 4 runs only while the flag is false and sets
 * it last. Id 5 runs only while it is true and clears it last. A repeated post of either is
 * therefore a no-op until the other one has run. Helpers that id 4 creates lazily stay in
 * controller fields and are reused on the next registration.
 */
package com.motorola.camera

import android.content.IntentFilter
import android.os.SystemClock
import android.util.ArraySet
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.camera.cli.content.CliContentManager
import com.motorola.camera.cli.content.CliContentViewModel
import com.motorola.camera.cli.content.CliPresentationHolderCallback
import com.motorola.camera.editor.ui.FilterButtonClickListener
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.instrumentreport.CalibrationData
import com.motorola.camera.instrumentreport.DeveloperMenu
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor
import com.motorola.camera.instrumentreport.MeasureKpi
import com.motorola.camera.jms.BgJobRunnable
import com.motorola.camera.mcf.McfAlgoAssets
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.shared.ReceiverUtil
import com.motorola.camera.storage.MediaVolumesChangeDetectorRunnable
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.storage.MediaVolumesHolderWorkerRunnable
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel
import com.motorola.camera.ui.uicomponents.widgets.CliAlertDialog
import com.motorola.camera.ui.widgets.AlertPopup
import com.motorola.camera3.R

/**
 * Holds no state of its own beyond the controller and id, so each instance performs the same
 * single task every time it runs.
 */
class ControllerRunnable(
    private val controller: Controller,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            2 -> {
                // A high-thermal-level event is wrapped in a Trigger and handed to the
                // controller's camera state machine.
                val trigger = Trigger(Trigger.Event.HIGH_THERMAL_LEVEL)
                controller.mCameraFsm.sendTrigger(trigger)
            }
            1 -> {
                // Ids 1 and 0 are the register and unregister halves of the controller's
                // membership as a MediaVolumesHolder client.
                MediaVolumesHolder.registerClient(controller)
            }
            0 -> {
                MediaVolumesHolder.unregisterClient(controller)
            }
            3 -> {
                val activity = controller.mActivityContext
                // Copies algorithm assets from the APK into the activity's private files
                // directory, found through the absolute path of filesDir.
                McfAlgoAssets.copyAssets(activity.assets, activity.filesDir.absolutePath, true)
            }
            4 -> {
                // Guard that makes registration idempotent. A second post while already registered
                // does nothing.
                if (!controller.mRegistered) {
                    // Start time captured only for the optional KPI debug log at the end of this
                    // branch.
                    val currentTime = SystemClock.elapsedRealtime()
                    if (controller.mcfOrientationListener == null) {
                        // The orientation listener is created once and kept. Whether the
                        // controller is on the cli display is fixed at creation time.
                        controller.mcfOrientationListener = ControllerMcfOrientationListener(controller.isCliDisplay())
                    }

                    // mUI must already be set here. The UI, the orientation listener and the
                    // controller itself all get rotation events, and id 5 deregisters the same
                    // three.
                    controller.registerForRotationEvents(controller.mUI!!)
                    controller.registerForRotationEvents(controller.mcfOrientationListener!!)
                    controller.registerForRotationEvents(controller)

                    if (controller.mFilterViewModel == null) {
                        // ViewModelProvider keyed on the activity's ViewModelStore returns the
                        // same FilterMeisheViewModel for as long as that store lives. Because id 5
                        // clears this field, the next registration fetches the stored instance
                        // again.
                        controller.mFilterViewModel = ViewModelProvider(controller.mActivityContext as ViewModelStoreOwner).get(FilterMeisheViewModel::class.java) as FilterMeisheViewModel
                    }
                    controller.registerForRotationEvents(controller.mFilterViewModel!!)

                    val hasCliDisplay = SettingsHelper.hasCliDisplay()
                    // All cli content wiring below happens only on devices that report a cli
                    // display.
                    if (hasCliDisplay) {
                        if (controller.mCliContentManager == null) {
                            // The content manager is built once with the activity, the controller,
                            // the cli-display flag and the state machine's FsmContext.
                            controller.mCliContentManager = CliContentManager(controller.mActivityContext,
                                controller, controller.isCliDisplay(),
                                controller.mCameraFsm.mCameraFsm.mFsmContext as FsmContext
                            )
                        }

                        val cliContentManager = controller.mCliContentManager!!
                        val cliPresentationHolder = cliContentManager.cliPresentationHolder
                        // One-time setup of the presentation holder. A missing view model is
                        // created, the holder is marked initialized, and only then does the view
                        // model get onCreate with the holder's context and its callback.
                        if (!cliPresentationHolder.isInitialized) {
                            val viewModel = cliPresentationHolder.viewModel
                            if (viewModel == null) {
                                cliPresentationHolder.viewModel = CliContentViewModel()
                            }
                            cliPresentationHolder.isInitialized = true
                            cliPresentationHolder.viewModel?.onCreate(cliPresentationHolder.context, null)
                            cliPresentationHolder.viewModel?.callback = CliPresentationHolderCallback(cliPresentationHolder)
                        }

                        // These two listeners are the ones id 5 removes from SettingsManager and
                        // Notifier, so the pairs must stay matched.
                        SettingsManager.registerChangeListener(SettingsManager.DUAL_SCREEN_ANIMATION, cliContentManager.animationSettingChangeListener)
                        Notifier.addListener(Notifier.TYPE.DUAL_PREVIEW_ENABLE, cliContentManager.dualPreviewListener)
                    }

                    // Uses let so devices without a cli display, where the manager stays null,
                    // skip these registrations.
                    controller.mCliContentManager?.let { controller.registerStateChangeListener(it) }
                    controller.mCliContentManager?.let { controller.registerForRotationEvents(it) }

                    if (controller.mLocation == null) {
                        controller.mLocation = LocationManager()
                    }
                    // Location updates restart on every registration, even when the
                    // LocationManager instance is reused.
                    controller.mLocation!!.startLocationUpdates(controller.mActivityContext)

                    // Enables the orientation source. Id 5 disables it again.
                    controller.getOrientation().enable()

                    if (controller.mHeadsetReceiver == null) {
                        controller.mHeadsetReceiver = HeadsetReceiver(controller)
                    }
                    // One receiver covers headset plug events and USB device attach and detach.
                    val intentFilter = IntentFilter("android.intent.action.HEADSET_PLUG").apply {
                        addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
                        addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
                    }
                    ReceiverUtil.registerReceiver(controller.mActivityContext, controller.mHeadsetReceiver, intentFilter, false)

                    // The command-line and UX-dump receivers are optional and registered only when
                    // present. Only the UX-dump one passes true as the last ReceiverUtil argument.
                    controller.mCommandLineReceiver?.let {
                        val commandLineFilter = IntentFilter("com.motorola.camera.ACTION_SET_ZOOM")
                        ReceiverUtil.registerReceiver(controller.mActivityContext, it, commandLineFilter, false)
                    }

                    controller.mUXDumpReceiver?.let {
                        val uxDumpFilter = IntentFilter("com.motorola.actions.camera.DUMP_XML")
                        ReceiverUtil.registerReceiver(controller.mActivityContext, it, uxDumpFilter, true)
                    }

                    // The storage detector and save listener are created once and kept across
                    // unregister and register cycles.
                    if (controller.mStorageChangedEventDetector == null) {
                        controller.mStorageChangedEventDetector = StorageChangedEventDetector(controller)
                    }
                    if (controller.mControllerSaveListener == null) {
                        controller.mControllerSaveListener = ControllerSaveListener(controller)
                    }

                    val storageChangedEventDetector = controller.mStorageChangedEventDetector!!
                    // Two detector runnables, ids 0 and 1, are posted to the media-volume worker
                    // handler around adding the detector's volume-change listener. Id 5 hands that
                    // same listener to a worker runnable when tearing down.
                    MediaVolumesHolder.workerHandler.post(MediaVolumesChangeDetectorRunnable(storageChangedEventDetector, 0))
                    MediaVolumesHolder.addMediaVolumesChangedListener(storageChangedEventDetector.onMediaVolumesChangedListener)
                    MediaVolumesHolder.workerHandler.post(MediaVolumesChangeDetectorRunnable(storageChangedEventDetector, 1))

                    controller.mControllerSaveListener?.let {
                        // The skip counter is reset to 0 each time, before the listener is
                        // attached to the save service.
                        it.mUpdateFreeBytesSkipCount = 0
                        SaveImageService.addSaveListener(it)
                    }

                    if (controller.shouldHaveSecureMediaIds()) {
                        val secureMediaIdsManager = SecureMediaIdsManager.getInstance()
                        // Secure media id listener registration is posted through the app rather
                        // than done inline. Id 1 here pairs with id 0 in the teardown.
                        CameraApp.sInstance.postRunnable(SecureMediaIdsSaveListenerRegistrar(secureMediaIdsManager, 1))
                    }

                    // true here and false in id 5 switch the hinge angle listeners on and off.
                    controller.registerHingeAngleListeners(true)

                    // KPI measurement and calibration debug hooks exist only while the developer
                    // menu is enabled.
                    if (DeveloperMenu.isMenuEnabled()) {
                        if (controller.mCalibrationDataDebugUiListener == null) {
                            controller.mCalibrationDataDebugUiListener = CalibrationData.DebugUiListener()
                        }
                        controller.mCalibrationDataDebugUiListener!!.debugBroadcastHelper.registerActionReceiver()

                        if (controller.mMeasureKpi == null) {
                            controller.mMeasureKpi = MeasureKpi(controller.mCameraFsm)
                        }

                        val measureKpi = controller.mMeasureKpi!!
                        // The state-change subscription is posted to the state machine's own
                        // handler, and only when there are states to watch. Id 5 removes it on
                        // that same handler.
                        if (!(measureKpi.statesToListenFor as ArraySet<*>).isEmpty()) {
                            val cameraFsm = measureKpi.cameraFsm
                            (cameraFsm.mCameraFsm.mFsmContext as FsmContext).mHandler.post(BgJobRunnable(4, cameraFsm, measureKpi))
                        }

                        measureKpi.debugBroadcastHelper?.registerActionReceiver()

                        // Points the camera KPI tracker at this MeasureKpi for the static KPI
                        // list. The stopped flag of the report DB loader is cleared after that.
                        CameraApp.sInstance.getCameraKpi().setKpiListener(controller.mMeasureKpi, MeasureKpi.mKpiList)
                        InstrumentReportDBAccessor.LazyLoader.INSTANCE.mStopped = false
                    }

                    // Set only after every registration above has finished, so id 5 can assume all
                    // of it is in place.
                    controller.mRegistered = true
                    if (Util.KPI_DEBUG) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val currentOrientation = OrientationEvent.mCurrentOrientation
                        // Elapsed time since entry. For example, start 5000 ms and now 5012 ms
                        // logs dur:12.
                        val elapsedTime = elapsedRealtime - currentTime
                        Log.d("MotoCameraController", java.lang.String.format("orientation:%s registerListeners dur:%s", currentOrientation, elapsedTime))
                    }
                }
            }
            5 -> {
                if (controller.mRegistered) {
                    // Start time used only for the optional debug log at the end of teardown.
                    val startTime = SystemClock.elapsedRealtime()

                    // Mirrors the three registrations in id 4. mRegistered being true means id 4
                    // has already set these fields.
                    controller.deregisterForRotationEvents(controller.mUI!!)
                    controller.deregisterForRotationEvents(controller.mcfOrientationListener!!)
                    controller.deregisterForRotationEvents(controller)

                    controller.mFilterViewModel?.let {
                        controller.deregisterForRotationEvents(it)
                        // Cleared so the next registration fetches the view model from
                        // ViewModelProvider again.
                        controller.mFilterViewModel = null
                    }

                    controller.mCliContentManager?.let {
                        controller.deregisterForRotationEvents(it)
                        controller.unregisterStateChangeListener(it)
                        SettingsManager.unregisterChangeListener(SettingsManager.DUAL_SCREEN_ANIMATION, it.animationSettingChangeListener)
                        Notifier.removeListener(Notifier.TYPE.DUAL_PREVIEW_ENABLE, it.dualPreviewListener)
                    }

                    // mLocation was created by id 4, which must have run for mRegistered to be
                    // true.
                    val locationManager = controller.mLocation!!
                    // Star-searching mode on the location manager is switched off on every
                    // teardown.
                    locationManager.mIsStarSearchingMode = false

                    val activityContext = controller.mActivityContext
                    PermissionsManager.getInstance()
                    val isPermissionGranted = PermissionsManager.isAnyPermissionGranted(
                        PermissionsManager.LOCATION_PERMISSIONS, activityContext)

                    // Only when any location permission is granted does teardown drop the
                    // geo-location setting listener, stop updates and post the stop callback. The
                    // provider-changed receiver below is unregistered in either case.
                    if (isPermissionGranted) {
                        SettingsManager.unregisterChangeListener(SettingsManager.GEO_LOCATION_ALLOW, locationManager.mGeoLocationStateListener)
                        locationManager.stopReceivingLocationUpdates()
                        LocationManager.postStopReceiveLocationCallback(locationManager.mStopReceiveLocationRunnable, false)
                    }

                    ReceiverUtil.unregisterReceiver(activityContext, locationManager.mProviderChangedReceiver)
                    // Disables the orientation source that id 4 enabled. The headset, command-line
                    // and UX-dump receivers go through ReceiverUtil with the activity context they
                    // were registered with.
                    controller.getOrientation().disable()
                    ReceiverUtil.unregisterReceiver(activityContext, controller.mHeadsetReceiver)
                    ReceiverUtil.unregisterReceiver(activityContext, controller.mCommandLineReceiver)
                    ReceiverUtil.unregisterReceiver(activityContext, controller.mUXDumpReceiver)

                    controller.mStorageChangedEventDetector?.let {
                        // The volume-change listener is handed to a worker runnable (id 1) on the
                        // media-volume worker handler, not removed inline.
                        MediaVolumesHolder.workerHandler.post(MediaVolumesHolderWorkerRunnable(it.onMediaVolumesChangedListener, 1))
                    }
                    controller.mControllerSaveListener?.let {
                        // Detaches the save listener but keeps it in its field for the next
                        // registration.
                        SaveImageService.removeSaveListener(it)
                    }

                    if (controller.shouldHaveSecureMediaIds()) {
                        val secureMediaIdsManager = SecureMediaIdsManager.getInstance()
                        CameraApp.sInstance.postRunnable(SecureMediaIdsSaveListenerRegistrar(secureMediaIdsManager, 0))
                    }

                    controller.registerHingeAngleListeners(false)

                    if (DeveloperMenu.isMenuEnabled()) {
                        // Debug receivers are unregistered through LocalBroadcastManager on the
                        // app instance.
                        controller.mCalibrationDataDebugUiListener?.let {
                            val broadcastHelper = it.debugBroadcastHelper
                            LocalBroadcastManager.getInstance(CameraApp.sInstance).unregisterReceiver(broadcastHelper.debugActionReceiver)
                        }

                        controller.mMeasureKpi?.let { kpi ->
                            val statesToListenFor = kpi.statesToListenFor
                            if (!statesToListenFor.isEmpty()) {
                                val cameraFsm = kpi.cameraFsm
                                (cameraFsm.mCameraFsm.mFsmContext as FsmContext).mHandler.post { cameraFsm.unregisterStateChangeListener(kpi, statesToListenFor) }
                            }
                            kpi.debugBroadcastHelper?.let {
                                LocalBroadcastManager.getInstance(CameraApp.sInstance).unregisterReceiver(it.debugActionReceiver)
                            }
                            kpi.mExecutor?.let {
                                // Shuts down the KPI executor. A SecurityException from shutdown
                                // is ignored so the rest of the teardown still runs.
                                try {
                                    it.shutdown()
                                } catch (e: SecurityException) {
                                }
                            }
                        }

                        CameraApp.sInstance.getCameraKpi().unsetKpiListener(controller.mMeasureKpi, MeasureKpi.mKpiList)
                    }

                    // Cleared last, which lets a later id 4 post register everything again.
                    controller.mRegistered = false
                    if (Util.KPI_DEBUG) {
                        val endTime = SystemClock.elapsedRealtime()
                        val currentOrientation = OrientationEvent.mCurrentOrientation
                        val duration = endTime - startTime
                        Log.d("MotoCameraController", String.format("orientation:%s unregisterListeners dur:%s", currentOrientation, duration))
                    }
                }
            }
            10 -> {
                // Builds a non-cancelable permission alert for the cli display. Its single neutral
                // button sends CLOSE_APP and finishes (ControllerCloseAppClickListener, id 1).
                val alertDialog = CliAlertDialog(controller.mActivityContext, controller.mRootView)
                // The message and button text are read through the dialog's own activity context,
                // which may be null.
                val scanContext = alertDialog.activityContext
                val message = scanContext?.getString(R.string.cli_perm_required_alert_msg)
                alertDialog.setMessage(message.toString())
                alertDialog.setTitle(R.string.perm_required_alert_title)

                val cliPresentationHolderCallback = ControllerCloseAppClickListener(controller, 1)
                alertDialog.buttonNeutral?.let { button ->
                    button.text = scanContext?.getString(R.string.dialog_got_it)
                    // 0 is View.VISIBLE.
                    button.visibility = 0
                    // The close-app listener and the dialog are wrapped in a
                    // FilterButtonClickListener with id 10 before being set on the button.
                    button.setOnClickListener(FilterButtonClickListener(10, cliPresentationHolderCallback, alertDialog))
                }

                alertDialog.setCancelable(false)
                alertDialog.show()
            }
            7 -> {
                // Ids 7 and 6 force star-searching mode on and off. Id 8 makes it follow the ARC
                // long-exposure mode setting.
                controller.enableStarSearchingMode(true)
            }
            6 -> {
                controller.enableStarSearchingMode(false)
            }
            8 -> {
                controller.enableStarSearchingMode(SettingsHelper.isArcLongExposureMode())
            }
            9 -> {
                // Asks the controller to recheck whether its layout matches the split-screen
                // state.
                controller.checkLayoutMatchSplit()
            }
            else -> {
                // Any id not matched above, for example 11, posts a permission-required system
                // popup through the Notifier. Its positive button shows the app-info label and is
                // handled by ControllerAlertPopupClickListener id 1.
                val alertPopupData = AlertPopup.AlertPopupData()
                alertPopupData.title = R.string.perm_required_alert_title
                alertPopupData.message = R.string.perm_required_alert_msg
                alertPopupData.positiveCallback = ControllerAlertPopupClickListener(controller, 1)
                alertPopupData.positiveButtonText = R.string.perm_required_alert_button_app_info
                Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, alertPopupData)
            }
        }
    }
}

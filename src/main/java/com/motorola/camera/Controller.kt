package com.motorola.camera

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.ArraySet
import android.util.Log
import android.util.MalformedJsonException
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import com.motorola.camera.provider.concrete.PointDisplayCutoutProvider
import androidx.core.util.Consumer
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.motorola.camera.instrumentreport.CalibrationData

import com.motorola.camera.analytics.UserExitAppEvent.ExitType
import com.motorola.camera.cli.content.CliContentManager
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.CameraFsm
import com.motorola.camera.fsm.camera.Constants.SwitchCase
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateChangeListener
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.Trigger.DragDirection
import com.motorola.camera.fsm.camera.Trigger.Event
import com.motorola.camera.fsm.camera.Trigger.TriggerType
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.instrumentreport.DeveloperMenu
import com.motorola.camera.instrumentreport.MeasureKpi
import com.motorola.camera.limitfunctionality.ThermalHandler
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcfmanagers.McfMlSettingManager
import com.motorola.camera.mcfmanagers.McfSettingManager
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.meishe.MeisheEffects
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider
import com.motorola.camera.reflect.DisplayFW
import com.motorola.camera.reflect.MotorolaSettingsSecure
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.CaptureIntent.ReturnResult
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.shared.OrientationEvent.OnRotationChangeListener
import com.motorola.camera.ui.UIManager
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyHelper
import com.motorola.camera.ui.layoutmanager.ILayoutManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.uicomponents.UIComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder
import com.motorola.camera.ui.widgets.AlertPopup
import com.motorola.camera.ui.widgets.AlertPopup.AlertPopupData
import com.motorola.camera.ui.widgets.gl.CameraPreview
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.utility.ColdStartHelper
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera.utility.ForegroundRunner
import com.motorola.camera.utility.KeyguardHelper
import com.motorola.camera3.R

import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import com.motorola.camera.provider.concrete.NoDisplayCutoutProvider
import com.motorola.camera.shared.SystemProperty

import org.json.JSONException

class Controller(@JvmField val mActivityContext: Activity,
                 @JvmField val mRootView: ViewGroup,
                 @JvmField val mCameraFsm: CameraFsm,
                 @JvmField var mActivityCallback: ActivityCallbackInterface?) :
    StateChangeListener(),
    EventListener,
    OnRotationChangeListener,
    OnBackInvokedCallbackImpl {

    @JvmField var mMeasureKpi: MeasureKpi? = null
    @JvmField val mHandler: Handler
    @Volatile
    @JvmField var mOrientationEventListener: OrientationEvent? = null
    @JvmField var mDelayInit  = false
    @JvmField var mLayoutManager: LayoutManager? = null
    @JvmField var mIsSplitScreen = false
    @JvmField var mShouldHideWhenLocked = false
    @JvmField var mIsCapturing = false
    @JvmField var mInitOnResumeState = 1
    @JvmField var mWaitCapture: CountDownLatch? = null
    @JvmField var mLocation: LocationManager? = null
    @JvmField var mIsUiResumed = false
    @JvmField val mWindowLock = Any()
    @JvmField var mWindowInfoAdapter: WindowInfoTrackerCallbackAdapter? = null
    @JvmField val mWindowInfoListener = Consumer<WindowLayoutInfo> { info: WindowLayoutInfo? ->
        val foldingFeature: FoldingFeature? = info?.run {
            if (displayFeatures.isNotEmpty()) {
                displayFeatures[0] as? FoldingFeature
            } else {
                null
            }
        }
        synchronized(mWindowLock) {
            val isSplitScreen = foldingFeature?.state == FoldingFeature.State.HALF_OPENED
            setLayoutChanged(isSplitScreen, false)
        }
    }
    @JvmField val mSensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            hingeAngleChanged(event.values[0].toInt())
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }
    @JvmField var mCommandLineReceiver: CommandLineReceiver? = null
    @JvmField var mUXDumpReceiver: UXDumpReceiver? = null
    @JvmField val mMultiCameraListener = ControllerPhysicalCameraIdListener(this)

    @JvmField var mFeatureLimiterListener: FeatureLimiter.FeatureLimiterListener? = null
    @JvmField var mFeatureLimiterRunnable: Runnable? = null

    @Volatile
    @JvmField var mDisplayCutoutProvider: DisplayCutoutProvider? = null
    @JvmField var mCliContentManager: CliContentManager? = null
    @Volatile
    @JvmField var mIsAllowFolding = true
    @JvmField var mCanShowDialogs = false
    @JvmField var mActivityChanging = false
    @Volatile
    @JvmField var mIsIdle = false
    @JvmField var mRegistered = false
    @JvmField var mStorageChangedEventDetector : StorageChangedEventDetector? = null
    @JvmField var mControllerSaveListener: ControllerSaveListener? = null
    @JvmField var mFilterViewModel : FilterMeisheViewModel? = null

    @Volatile
    @JvmField var mPendingIntent: Intent? = null
    @JvmField var mHeadsetReceiver: HeadsetReceiver? = null

    @JvmField var mSceneModeManager: SceneModeManager? = null
    @JvmField var mMcfSettingManager: McfSettingManager? = null
    @JvmField var mMcfMlSettingManager: McfMlSettingManager? = null
    @JvmField var mCalibrationDataDebugUiListener: CalibrationData.DebugUiListener? = null

    @JvmField val mLock = Any()
    @JvmField var mUI: UIManager? = null
    @JvmField var mcfOrientationListener: ControllerMcfOrientationListener? = null
    // Set by onDestroy; a registration still waiting for the cold start is then dropped.
    @Volatile
    private var mDestroyed = false


    init {
        mHandler = Handler(Looper.getMainLooper())
        mLayoutManager = LayoutManagerFactory.createLayoutManager(mActivityContext,
            mLayoutManager,
            false,
            isCliDisplay(),
            CameraApp.sInstance.mDesktopMode)
        try {
            val startTimestamp = SystemClock.elapsedRealtime()
            JsonConfig.parseJson(mActivityContext)
            if (Util.KPI_DEBUG) {
                Log.d(
                    TAG,
                    "parseJson dur:" +
                            (SystemClock.elapsedRealtime() - startTimestamp)
                )
            }
        } catch (jsonExcepion : JSONException) {
            Log.e(TAG, "Error: JSON parsing exception ", jsonExcepion)
            if (!DeveloperMenu.isMenuEnabled()) {
                mHandler.post(mActivityContext::finish)
            }
        } catch (jsonExcepion: MalformedJsonException) {
            Log.e(TAG, "Error: JSON parsing exception ", jsonExcepion)
            if (!DeveloperMenu.isMenuEnabled()) {
                mHandler.post(mActivityContext::finish)
            }
        }

        registerStateChangeListener(this)
        mRootView.setOnApplyWindowInsetsListener { _, insets ->
            setScreenParameters(true)
            insets
        }
        setScreenParameters(false)

        if (DeveloperMenu.isMenuEnabled()) {
            mCommandLineReceiver = CommandLineReceiver(this)
        }

        if (Util.KPI) {
            mUXDumpReceiver = UXDumpReceiver()
        }
        val modeSetting = SettingsManager.get(SettingsManager.MODE)
        modeSetting.mPersistBehavior.performRead(modeSetting)
        val modeMenuSetting = SettingsManager.get(SettingsManager.MODE_MENU)
        modeMenuSetting.mPersistBehavior.performRead(modeMenuSetting)
        val facingSetting = SettingsManager.get(SettingsManager.CAMERA_FACING)
        facingSetting.mPersistBehavior.performRead(facingSetting)
        val modeListSetting = SettingsManager.get(SettingsManager.MODE_MENU_LIST)
        modeListSetting.mPersistBehavior.performRead(modeListSetting)
        val keepUsageSetting = SettingsManager.get(SettingsManager.KEEP_LAST_MODE)
        keepUsageSetting.mPersistBehavior.performRead(keepUsageSetting)
        if ((keepUsageSetting.mValue as Boolean) && SettingsHelper.isPhotoMode()) {
            val cliDisplay = isCliDisplay()
            val filterSetting = SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME)
            if (FeaturesUtil.SUPPORT_SMALL_CLI) {
                if (cliDisplay) {
                    if ("Original" != filterSetting.mValue) {
                        val base = filterSetting.mValue as String?
                        MeisheEffects.mKeepLiveFilter = base
                    }
                } else {
                    val keepFilter = MeisheEffects.mKeepLiveFilter
                    if (keepFilter == null) {
                        filterSetting.mPersistBehavior.performRead(filterSetting)
                    } else {
                        SettingsManager.set(
                            SettingsManager.MEISHE_LUT_FILE_NAME,
                            keepFilter
                        )
                        MeisheEffects.mKeepLiveFilter = null
                    }
                }
            } else {
                filterSetting.mPersistBehavior.performRead(filterSetting)
            }
        }
        if (!(keepUsageSetting.mValue as Boolean) &&
            facingSetting.mValue as Int != 1
        ) {
            SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
        }
        SettingsManager.set(SettingsManager.VIDEO_HDR10, false)
        SettingsManager.set(SettingsManager.HDR_WRAPPER, true)
        SettingsManager.resetVstabIhcSettings()
    }

    fun activeRender(isActive: Boolean) {
        mUI?.apply {
            val uiComponent = mCameraPreviewComponent.get()
            val previewComponent = uiComponent as GlCameraPreviewComponent?
            previewComponent?.apply {
                val preview = mPreviewSurfaceView.mTextureManager
                    .getComponent(DrawOrder.CAMERA_PREVIEW) as CameraPreview?
                if (null != preview) {
                    preview.setActive(isActive)
                }
            }
        }
    }

    override fun registerStateChangeListener(listener: StateChangeListener) {
        (mCameraFsm.mCameraFsm.mFsmContext as FsmContext)
        .mHandler
        .post { mCameraFsm.registerStateChangeListener(listener) }
    }

    fun unregisterStateChangeListener(listener: StateChangeListener) {
        val states = listener.statesToListenFor
        if (states.size > 0) {
            (mCameraFsm.mCameraFsm.mFsmContext as FsmContext)
                .mHandler
                .post { mCameraFsm.unregisterStateChangeListener(listener, states) }
        }
    }

    override fun registerStateChangeListener(listeners: Collection<StateChangeListener>) {
        for (listener in listeners) { registerStateChangeListener(listener) }
    }

    override fun unregisterStateChangeListener(listeners: Collection<StateChangeListener>) {
        for (listener in listeners) {  unregisterStateChangeListener(listener) }
    }

    fun checkLayoutMatchSplit() {
        if (mLayoutManager!!.hasTrait(4) != mIsSplitScreen &&
           FeaturesUtil.SUPPORT_CLI) {
            val latch = CountDownLatch(1)
            mHandler.post {
                setLayoutChanged(mIsSplitScreen, true)
                latch.countDown()
            }
            try {
                latch.await(300, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                // ignored
            }
        }
    }

    fun handleIntent(intent: Intent) {
        val captureIntent = CaptureIntent(intent, mActivityContext.callingPackage)
        val mode = captureIntent.getMatchingMode()
        val facing = captureIntent.getMatchingCameraFacing(mode)
        val currentFacing = SettingsManager.get(SettingsManager.CAMERA_FACING).mValue as Int
        val currentMode = SettingsHelper.getCurrentMode()
        intent.removeCategory("motorola.intent.category.QUICK_LAUNCH")

        SettingsManager.set(SettingsManager.CAPTURE_INTENT, captureIntent)
        val modeBundle = Bundle()

        val trigger =
        if (facing == currentFacing && mode == currentMode && captureIntent.isVoiceAssistantCapture) {
            intent.run {
                putExtra("motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", true)
                action = null
            }
            modeBundle.apply {
                putSerializable("CAPTURE_TRIGGER", TriggerType.VOICE_ASSISTANT)
                putInt("TIMER",
                    captureIntent.timerVoiceAssistant
                )
            }
            Trigger(Event.VOICE_ASSISTANT_CAPTURE, modeBundle, false)
        } else if (facing != currentFacing && mode != currentMode) {
            modeBundle.apply {
                putInt("MODE", mode)
                putSerializable("MODE_DIRECTION", DragDirection.LEFT)
                putSerializable("SWITCH_CASE", SwitchCase.NORMAL_CASE)
                putInt("FACING", facing)
                putBoolean("INTENT_LAUNCH", true)
                putParcelable("USE_CASE", UseCase.CAMERA_AND_MODE_SWITCH)
            }
            Trigger(Event.VOICE_ASSISTANT_SWITCH, modeBundle, false)
        } else if (mode != currentMode) {
            modeBundle.run {
                putInt("MODE", mode)
                if ("motorola.camera.intent.action.CINEMAGRAPH_CAMERA" == intent.action &&
                    !ModeSettingsHelper.sliderContainMode(19)) {
                    putSerializable("MODE_DIRECTION", DragDirection.DOWN)
                    putSerializable("SWITCH_CASE", SwitchCase.MENU_SWITCH)
                } else {
                    putSerializable("MODE_DIRECTION", DragDirection.LEFT)
                    putSerializable("SWITCH_CASE", SwitchCase.NORMAL_CASE)
                }
            }
            Trigger(Event.SWITCH_MODE, modeBundle, false)
        } else if (!isCliDisplay() && facing != currentFacing){
            modeBundle.putInt("FACING", facing)
            Trigger(Event.CAMERA_SWITCH, modeBundle, false)
        }else {
            null
        }
        trigger?.apply { mCameraFsm.sendTrigger(this) }
        intent.removeExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED")

        mActivityContext.intent = intent
    }

    fun handleHighThermalFeatureLimit() {
        Notifier.sNotifier.notify(
                Notifier.TYPE.SHOW_TOAST,
                ToastFeatureBuilder(R.string.toast_camera_exit_high_thermal)
                    .duration(5000)
                    .build())
        mFeatureLimiterRunnable?.let { mHandler.postDelayed(it, 5000) }
    }

    fun handlePermissionRequired(permArgs: Bundle) {
        val cliDisplay = isCliDisplay()
        if (cliDisplay && LidStateHelper.getLidState(mActivityContext) == 0) {
            mHandler.post { (mActivityCallback as Camera).finish() }
            return
        }

        val permissionManager = PermissionsManager.getInstance()
        val requestCode = permArgs.getInt("perm_request_code")
        if (!permissionManager.mCriticalPermissionsDenied &&
            (!CameraApp.sInstance.mSecure || requestCode == 5)) {
            val requestPermissions: Array<String>? = when (requestCode) {
                4 -> arrayOf(Manifest.permission.RECORD_AUDIO)
                1 -> {
                    val permissions = ArrayList<String>()
                    permissions.add(Manifest.permission.CAMERA)
                    permissions.addAll(PermissionsManager.MEDIA_PERMISSIONS as Collection<String>)
                    permissions.toTypedArray()
                }
                else -> null
            }

            var showRationale = false
            if (requestPermissions != null) {
                showRationale = requestPermissions
                    .map {mActivityContext.shouldShowRequestPermissionRationale(it)}
                    .reduce { a, b -> a || b }
            }

            if (!showRationale) {
                if (!permissionManager.mWaitingUserAction) {
                    val activity = mActivityCallback as Camera
                    // Do not overwrite session settings
                    activity.mKeepSessionSettingOnExit = true
                    if (requestCode == 5) {
                        val popupData = AlertPopupData().apply {
                            backgroundColor = Color.TRANSPARENT
                            title = R.string.dialog_permission_requested
                            messageHTML = CameraApp.sInstance.getString(R.string.dialog_request_notification_policy_access)
                            negativeOnCancel = false
                            positiveCallback = AlertPopup.OnClickListener {
                                activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                            }
                            positiveButtonText = R.string.dialog_dnd_permission_request_settings
                            negativeCallback = AlertPopup.OnClickListener { activity.finish() }
                            negativeButtonText = R.string.dialog_disagree
                        }
                        Notifier.sNotifier.notify(
                            Notifier.TYPE.SYSTEM_POPUP,
                            popupData)
                        return
                    }

                    val requestManager = PermissionsManager.getInstance()

                    requestManager.apply {
                        mCriticalPermissionsDenied = false
                        mOptionalPermissionsDenied = false
                    }

                    when (requestCode) {
                        1 -> {
                            val permissions = ArrayList<String>()
                            for (permission in PermissionsManager.PERMISSIONS as List<String>) {
                                if ((permission == Manifest.permission.CAMERA ||
                                            PermissionsManager.MEDIA_PERMISSIONS.contains(permission)) &&
                                    activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add(permission)
                                }
                            }
                            if (permissions.size == 0) {
                                return
                            }
                            val missingPermissions = permissions.toTypedArray()
                            requestManager.mWaitingUserAction = true
                            activity.requestPermissions(missingPermissions, requestCode)
                        }
                        2, 3 -> {
                            requestManager.mWaitingUserAction = true
                            activity.requestPermissions(PermissionsManager.LOCATION_PERMISSIONS, requestCode)
                        }
                        4 -> {
                            requestManager.mWaitingUserAction = true
                            activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), requestCode)
                        }
                        7 -> {
                            requestManager.mWaitingUserAction = true
                            if (Util.isAtLeastBuildVersion(33)) {
                                activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
                            }
                        }
                    }
                }
                return
            }
        }
        mHandler.post { (mActivityCallback as Camera).finish() }
    }

    fun enableStarSearchingMode(enable: Boolean?) {
        mLocation!!.mIsStarSearchingMode = enable!!
        if (enable!!) {
            mLocation!!.startLocationUpdates(mActivityContext)
        }
    }

    override fun dispatchEvent(trigger: Trigger): Boolean = mCameraFsm.sendTrigger(trigger)

    override fun getDisplayCutoutProvider(): DisplayCutoutProvider? {
        if (null == mDisplayCutoutProvider) {
            synchronized(mLock) {
                if (null == mDisplayCutoutProvider) {
                    mDisplayCutoutProvider = initDisplayCutoutProvider()
                }
            }
        }
        return mDisplayCutoutProvider
    }

    fun initDisplayCutoutProvider() : DisplayCutoutProvider {
        if (isCliDisplay()) {
            return NoDisplayCutoutProvider()
        }

        try {
            val cutoutCoordinates = JsonConfig.mDeviceConfigHolder.mDisplayCutoutsCoordinates
            val realDisplaySize = DisplayMetricsHelper.getMainDisplayRealSize()

            if (cutoutCoordinates != null) {
                val points = ArrayList<PointF>()
                for (i in 0 until cutoutCoordinates.length()) {
                    val dc = cutoutCoordinates.getJSONObject(i)
                    val x = dc.getDouble("x")
                    val y = dc.getDouble("y")

                    val point =  if (dc.has("width")) {
                        val width = dc.getDouble("width")

                        if (realDisplaySize.x.toDouble() == width) {
                            PointF(x.toFloat(), y.toFloat())  // coordinates match real display size
                        } else {
                            val height = dc.getDouble("height")
                            PointF((x * realDisplaySize.x / width).toFloat(),
                                    (y * realDisplaySize.y / height).toFloat())
                        }
                    } else {
                        PointF(x.toFloat(), y.toFloat())
                    }

                    points.add(point)
                }
                return PointDisplayCutoutProvider(points)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Improperly formatted cutout display values array", e)
        }

        return NoDisplayCutoutProvider()
    }

    fun checkIntent(incomingIntent: Intent, allowImplicitSwitch: Boolean, isSwitchEvent: Boolean) {
        val captureIntent = CaptureIntent(incomingIntent, mActivityContext.callingPackage)
        SettingsManager.set(SettingsManager.CAPTURE_INTENT, captureIntent)
        SettingsManager.set(SettingsManager.ON_LAUNCH_ACTION, captureIntent.getOnLaunchAction())

        if (allowImplicitSwitch) {
            val mode = captureIntent.getMatchingMode()
            // force add new mode to the slider menu
            when (mode) {
                24, 18, 6, 19, 3, 41, 39, 51 -> {
                    if (!ModeSettingsHelper.sliderContainMode(mode)) {
                        ModeSettingsHelper.setSliderMenuMode(mode)
                    }
                }
            }

            val sliderMode = ModeSettingsHelper.getSliderMenuMode()
            if (sliderMode != 1000 && sliderMode != mode) {
                ModeSettingsHelper.resetSliderMenuMode()
            }

            SettingsManager.set(SettingsManager.MODE, mode)
            SettingsManager.set(SettingsManager.DUAL_CAMERA_MODE,
                    SettingsHelper.getDualCameraModeByMode(mode))
            val facing = captureIntent.getMatchingCameraFacing(mode)
            if (facing != -1) {
                SettingsManager.set(SettingsManager.CAMERA_FACING, facing)
            }

            // update correct facing when quick draw launches
            if (captureIntent.isQuickDrawLaunch) {
                val currentFacing = SettingsManager.get(SettingsManager.CAMERA_FACING).mValue as Int
                if (facing != currentFacing) {
                    SettingsManager.set(SettingsManager.CAMERA_FACING, facing)
                }
            } else {
                if (mode == 6 && FeaturesUtil.SUPPORT_GAO_DING_NAME) {
                    ModeSettingsHelper.adjustSliderMode(18, 6)
                }
            }
        } else {
            val facing = 0
            if (isSwitchEvent && SettingsHelper.hasCliDisplay() && !isCliDisplay()) {
                val launchOnFlipChanged = incomingIntent.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false)
                if (launchOnFlipChanged &&
                        !(SettingsManager.get(SettingsManager.KEEP_LAST_MODE).mValue as Boolean) &&
                            SettingsHelper.getCameraFacing() == 0 ) {
                    SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
                }
            } else {
                if (isSwitchEvent && SettingsHelper.hasCliDisplay() && isCliDisplay()) {
                    SettingsManager.set(SettingsManager.CAMERA_FACING, facing)
                }
            }
        }

        incomingIntent.removeCategory("motorola.intent.category.QUICK_LAUNCH")
        incomingIntent.removeExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED")

    }

    fun deregisterForRotationEvents(listener: OnRotationChangeListener) {
        getOrientation().run {
            synchronized(this) {
                mOnRotationChangeListeners.remove(listener)
            }
        }
    }

    fun registerForRotationEvents(listener: OnRotationChangeListener) {
        getOrientation().run {
            synchronized(this) {
                mOnRotationChangeListeners.add(listener)
            }
        }
        mActivityContext.runOnUiThread {
            listener.onRotationChanged(0,
                OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation))
        }
    }

    fun registerHingeAngleListeners(register: Boolean?) {
        if (!FeaturesUtil.SUPPORT_CLI) {
            return
        }
        val sensorManager = CameraApp.sInstance.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val hingeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE)
        if (hingeSensor != null) {
            if (register!!) {
                sensorManager.registerListener(mSensorEventListener, hingeSensor, SensorManager.SENSOR_DELAY_NORMAL)
                mWindowInfoAdapter?.removeWindowLayoutInfoListener(mWindowInfoListener)
                val tracker = WindowInfoTracker.getOrCreate(mActivityContext)
                val adapter = WindowInfoTrackerCallbackAdapter(tracker)
                mWindowInfoAdapter = adapter
                adapter.addWindowLayoutInfoListener(mActivityContext,
                    mActivityContext.mainExecutor,
                    mWindowInfoListener)
            } else {
                sensorManager.unregisterListener(mSensorEventListener)
                mWindowInfoAdapter?.removeWindowLayoutInfoListener(mWindowInfoListener)
            }
        }
    }

    fun getOrientation(): OrientationEvent {
        if (mOrientationEventListener == null) {
            synchronized(mLock) {
                if (mOrientationEventListener == null) {
                    val displayId = if (SettingsHelper.hasCliDisplay()) DisplayFW.CLI_DISPLAY else -1
                    val sensorDelay = if (FeaturesUtil.SUPPORT_GRAVITY_SENSOR_RATE_UI) {
                        SensorManager.SENSOR_DELAY_UI
                    } else {
                        SensorManager.SENSOR_DELAY_NORMAL
                    }
                    mOrientationEventListener = OrientationEvent(mActivityContext,
                        displayId,
                        Util.isDesktopModeWithLidClosed(),
                        CameraApp.sInstance.mDesktopMode,
                        sensorDelay)
                }
            }
        }
        return mOrientationEventListener!!
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        val states = ArraySet<StateKey>()
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        states.addAll(StateHelper.STATE_KEYS_IDLE)
        states.addAll(listOf(CameraInit.INIT_PERMISSIONS_KEY, CameraInit.INIT_PERMISSIONS_OPT_KEY,
            CameraInit.INIT_GET_CHARACTERISTICS_KEY, CameraModeSwitch.MODE_CANNOT_SWITCH_KEY,
            CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_PRC_EXPLAIN_PERMISSIONS_KEY,
            CameraModeSwitch.MODE_SHOW_UI_KEY, CameraModeSwitch.MODE_REQUEST_PERMISSIONS_KEY,
            CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY,
            CameraModeSwitch.MODE_WAIT_FOR_RESUME_ACTIVITY_KEY, CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY,
            CinemagraphModeStates.CINEMAGRAPH_DRAW_MASK_KEY, GalleryStates.GALLERY_OPEN_KEY,
            SingleShotStates.SS_REVIEW_EXIT_KEY, SingleShotStates.SS_WAIT_FOR_AE_KEY,
            SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY, SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
            SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY, SingleShotStates.SS_CAPTURE_KEY,
            VideoStates.VIDEO_REVIEW_EXIT_KEY, Main.EXIT_KEY, Main.RESET_KEY, SettingsStates.SETTINGS_OPEN_KEY,
            VideoStates.VIDEO_DV_TIMER_KEY, VideoStates.VIDEO_DV_TUTORIAL_KEY, VideoStates.VIDEO_REQ_PERMISSIONS,
            VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS, VideoStates.VIDEO_TIMELAPSE_POSTPROCESS_VIDEO,
            VideoStates.VIDEO_CAPTURING_KEY))
        return states
    }

    fun setScreenParameters(needUpdate: Boolean) {
        val display = mActivityContext.windowManager.defaultDisplay
        val bounds = DisplayMetricsHelper.getRealSizeWithDecor(mActivityContext, isCliDisplay())
        val realSize = Point()
        display.getSize(realSize)
        CameraApp.sInstance.setScreenParameters(bounds, realSize, display.rotation, isCliDisplay())
        mLayoutManager!!.updateDisplayCutout(mRootView.context,
            OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation))
        if (needUpdate && mUI != null) {
            for (com in mUI!!.mComponents as ArrayList<UIComponent>) {
                com.onConfigurationChanged(false)
            }
        }
    }

    fun shouldHaveSecureMediaIds(): Boolean {
        if (SettingsHelper.getCaptureIntent().mSecure) {
            return true
        }
        if (FeaturesUtil.SUPPORT_CLI) {
            return MotorolaSettingsSecure.getInt(mActivityContext,
                mActivityContext.packageName + ".cli_continuity", 0) == 2
        }
        return false
    }

    override fun startActivity(info: Util.ActivityLaunchRequestInfo) {
        val callback = mActivityCallback
        if (callback != null) {
            if (info.requestCode == 12) {
                mActivityChanging = true
                mShouldHideWhenLocked = false
            }
            (callback as Camera).startActivity(info)
        }
    }

    /**
     * Method stateChanged()
     *
     * This method will be called when an app (this app) changes state.
     * ChangeEvent supports 3 different types of checks - isEntering(), isReentering(), and
     * isExiting(). You pass the state key you want to check into the appropriate check
     * operation and it will return true if the event was the type of change and included
     * that state key.
     */
    override fun stateChanged(event: ChangeEvent) {
        synchronized(this) {
            if (event.isEntering(ErrorState.ERROR_KEY)) {
                if (SettingsManager.isAnyCameraFacingAllowed()) { return }
                val errorMessage = getCameraErrorMessage()
                createErrorDialog(errorMessage, true, R.string.dialog_camera_na_error_title, false)
                Log.e(TAG, errorMessage)
                return
            }
            if (event.isExiting(Main.EXIT_KEY) || event.isExiting(ErrorState.ERROR_KEY) ) {
                val retry = (event.mFsmContext as FsmContext)
                    .getBundle(BundleType.ERROR_RETRY)
                    .getBoolean("error_retry")
                if (retry) { return }
                val bundle = (event.mFsmContext as FsmContext).getBundle(BundleType.ACTIVITY)
                val shouldExit = bundle.getBoolean("SHOULD_EXIT", true)
                if (shouldExit) {
                    val activity = mActivityCallback as Camera
                    val result = bundle.getParcelable<ReturnResult>("ACTIVITY_RESULT")
                    if (null != result) {
                        val data = result.mIntent
                        if (null != data) {
                            activity.setResult(result.mResult, data)
                        } else {
                            activity.setResult(result.mResult)
                        }
                    }
                    activity.finish()
                }
                if (event.isExiting(ErrorState.ERROR_KEY)) {
                    (event.mFsmContext as FsmContext).getBundle(BundleType.ACTIVITY).putSerializable(
                        "EXITTYP", ExitType.ERROR)
                }
                return
            }
            if (event.isEntering(SingleShotStates.SS_REVIEW_EXIT_KEY) ||
                event.isEntering(VideoStates.VIDEO_REVIEW_EXIT_KEY)) {
                val retry = (event.mFsmContext as FsmContext).getBundle(BundleType.ERROR_RETRY).getBoolean("error_retry")
                if (retry) { return }
                val activityBundle = (event.mFsmContext as FsmContext).getBundle(BundleType.ACTIVITY)
                activityBundle.putBoolean("SHOULD_EXIT", false)
                val activity = mActivityCallback as Camera
                val bundle = activityBundle.getParcelable<ReturnResult>("ACTIVITY_RESULT")
                if (null != bundle) {
                    val data = bundle.mIntent
                    if (null != data) {
                        activity.setResult(bundle.mResult, data)
                    } else {
                        activity.setResult(bundle.mResult)
                    }
                }
                activity.finish()
                return
            }
            if (event.isExiting(StateHelper.STATE_KEYS_IDLE)) {
                mIsIdle = false
                val currentMode = SettingsHelper.getCurrentMode()
                mIsAllowFolding = currentMode == 2 || !SettingsHelper.isPhotoFamilyMode(currentMode)
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
                ForegroundRunner.getHandler().post { ColdStartHelper.mainThreadCountDown() }
                return
            }
            if (event.isExiting(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
                mHandler.post { mUI?.changeMode() }
                return
            }

            if (event.isEntering(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
                mIsAllowFolding = true
                (event.mFsmContext as FsmContext).getBundle(BundleType.ACTIVITY).let {
                    it.putBoolean("IS_CLI_DISPLAY", isCliDisplay())
                }
                ForegroundRunner.getHandler().post { setLayoutChanged(mIsSplitScreen, true) }
                if (cachePhotosInfoFuture != null) {
                    return
                }
                cachePhotosInfoFuture = CompletableFuture.supplyAsync {
                    SingleShotStates.getPhotosInfo()
                }
                return
            }
            if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                ForegroundRunner.getHandler().post { registerHingeAngleListeners(false) }
                (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.MULTI_CAMERA)
                    .removeStateListener(mMultiCameraListener)
                mHandler.post {
                    ColdStartHelper.reset()
                }
                cachePhotosInfoFuture = null
                return
            }
            if (event.isEntering(CameraInit.INIT_PERMISSIONS_KEY) ||
                    event.isEntering(CameraInit.INIT_PERMISSIONS_OPT_KEY) ||
                    event.isEntering(VideoStates.VIDEO_REQ_PERMISSIONS) ||
                    event.isReentering(CameraInit.INIT_PERMISSIONS_KEY) ||
                    event.isEntering(CameraModeSwitch.MODE_REQUEST_PERMISSIONS_KEY)) {
                (event.mFsmContext as FsmContext)
                    .getBundle(BundleType.PERMISSIONS).let { handlePermissionRequired(it) }
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_PRC_EXPLAIN_PERMISSIONS_KEY)) {
                mHandler.post { (mActivityCallback as Camera).finish() }
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_WAIT_FOR_RESUME_ACTIVITY_KEY)) {
                if (CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT) &&
                    mPendingIntent != null) {
                    val intent = mPendingIntent!!
                    mPendingIntent = null
                    SettingsManager.clearSessionSettings(false,
                        intent.getBooleanExtra("android.intent.extra.IS_CLI_DISPLAY", false))
                    checkIntent(intent, true, false)
                    mActivityContext.intent = intent
                    mActivityContext.runOnUiThread { mUI?.onCaptureIntentReceived() }
                }
                return
            }
            if (event.isEntering(SingleShotStates.SS_WAIT_FOR_AE_KEY)) {
                if (!SettingsHelper.isArcLongExposureMode()) {
                    return
                }
                ForegroundRunner.getHandler().post {
                    mUI?.showLongExposureTips()
                }
                return
            }
            if (event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)) {
                mIsCapturing = true
                return
            }
            if (event.isExiting(SingleShotStates.SS_CAPTURE_KEY)) {
                mWaitCapture?.countDown()
                return
            }
            if (event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY)) {
                mWaitCapture = CountDownLatch(1)
                return
            }
            if (event.isExiting(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)) {
                ForegroundRunner.getHandler().post { mUI?.hideATLayout() }
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                mIsCapturing = false
                ForegroundRunner.getHandler().post { registerHingeAngleListeners(true) }
                (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.MULTI_CAMERA)
                    .addStateListener(mMultiCameraListener)
                if (mInitOnResumeState == 3) {
                    mInitOnResumeState = 1
                    val loadingBundle = (event.mFsmContext as FsmContext).getBundle(BundleType.MODE)

                    if (loadingBundle != null && loadingBundle.getBoolean("LOADING_COMPLETE")) {
                        val trigger = Trigger(Event.LOADING_COMPLETE)
                        mCameraFsm.sendTrigger(trigger)
                    }
                }
                val useCase = CameraModeSwitch.getUseCase(event.mFsmContext as FsmContext)
                if (isCliDisplay() && !FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI) {
                    FaceBeautyHelper.initData(useCase,
                        SettingsManager.get(SettingsManager.CURRENT_PHYSICAL_CAMERA_ID).mValue as String?, true)
                }
                val version = SettingsManager.get(SettingsManager.CACHE_VERSION_TAG)
                version.mPersistBehavior.performRead(version)
                val versionValue = version.mValue as String?
                val currentVersion = Build.FINGERPRINT + "-90015260-6"
                if (!TextUtils.equals(versionValue, currentVersion)) {
                    SettingsManager.set(SettingsManager.CACHE_VERSION_TAG, currentVersion)
                }
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                mIsAllowFolding = true
                return
            }
            if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
                mIsIdle = true
                mIsCapturing = false
                if (!CameraApp.sInstance.mDesktopMode) {
                    mIsAllowFolding = true
                    checkLayoutMatchSplit()
                }
                mInitOnResumeState = 1
                if (!mActivityChanging || !SettingsHelper.getCaptureIntent().mSecure) {
                    mShouldHideWhenLocked = true
                }
                if (mPendingIntent != null &&
                    CaptureIntent(mPendingIntent, mActivityContext.callingPackage).isGoogleAssistantLaunch()) {
                    val handleIntent = mPendingIntent
                    mPendingIntent = null
                    mActivityContext.runOnUiThread { handleIntent(handleIntent!!) }
                }
                checkFilesGoVersion()
                return
            }

            if (event.isEntering(VideoStates.VIDEO_DV_TIMER_KEY) || event.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
                mIsAllowFolding = true
                (event.mFsmContext as FsmContext).mHandler.post {
                    mUI?.hideLifeTimeHint()
                }
                return
            }

            if (event.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
                if (SettingsManager.getNumberOfCameras() > 0 &&
                        !SettingsManager.hasAllPhysicalCameras() &&
                        SettingsManager.isAnyCameraFacingAllowed()) {
                    Log.e(TAG, String.format("stateChanged: sensor missing, getNumberOfCameras: %d",
                            SettingsManager.getNumberOfCameras()))
                    displayCameraErrorDialog(false)
                }
                return
            }
            if (event.isEntering(CameraModeSwitch.MODE_CANNOT_SWITCH_KEY)) {
                val modeBundle = (event.mFsmContext as FsmContext).getBundle(BundleType.MODE)
                if (modeBundle != null && modeBundle.getBoolean("IS_EXTERNAL_CAMERA")) {
                    if (!mCanShowDialogs) { return }
                    val builder = AlertDialog.Builder(mActivityContext,
                            android.R.style.Theme_Material_Light_Dialog)
                    builder.setTitle(R.string.dialog_ext_error_title)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_ext_error_message)
                    builder.setPositiveButton(R.string.dialog_got_it
                    ) { _, _ -> mActivityContext.finish() }
                    val dialog = builder.create()
                    dialog.show()
                    return
                }
                displayCameraErrorDialog(true)
                if (Util.USER_BUILD) {
                    Log.e(TAG, "sensor error, error code: " + SettingsManager.getCamerasErrors().getError())
                    val errorTrigger = Trigger(Event.ERROR)
                    (event.mFsmContext as FsmContext).sendTrigger(errorTrigger)
                }
                return
            }

            if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY) ||
                event.isExiting(GalleryStates.GALLERY_OPEN_KEY) ||
                event.isEntering(CinemagraphModeStates.CINEMAGRAPH_DRAW_MASK_KEY) ||
                event.isEntering(SettingsStates.SETTINGS_OPEN_KEY) ||
                event.isEntering(VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS) ||
                event.isEntering(VideoStates.VIDEO_TIMELAPSE_POSTPROCESS_VIDEO)) {
                mActivityChanging = true
                var hideWhenLocked = false
                if (!SettingsHelper.getCaptureIntent().mSecure) {
                    if (event.isExiting(GalleryStates.GALLERY_OPEN_KEY) ||
                            event.isEntering(CinemagraphModeStates.CINEMAGRAPH_DRAW_MASK_KEY) ||
                        event.isEntering(VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS)) {
                        mInitOnResumeState = 2
                    }
                    hideWhenLocked = !KeyguardHelper.isKeyguardLocked()
                }
                mShouldHideWhenLocked = hideWhenLocked
                return
            }
            if (event.isEntering(VideoStates.VIDEO_CAPTURING_KEY)) {
                // show toast about high thermal limitation
                if (Util.isSoftBankSKU() && ThermalHandler.mThermalLevel >= 3) {
                    handleHighThermalFeatureLimit()
                }
                return
            }

            if (event.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
                val version = SettingsManager.get(SettingsManager.CACHE_VERSION_TAG)
                version.mPersistBehavior.performRead(version)
                val versionValue = version.mValue as String?
                val currentVersion = Build.FINGERPRINT + "-90015260-6"
                if (!TextUtils.equals(versionValue, currentVersion) &&
                    CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT)) {
                    SettingsManager.set(SettingsManager.FIRST_TIME_GET_FACE_BEAUTY_DATA, true)
                    SettingsManager.set(SettingsManager.FACE_BEAUTY_FIRST_USE, true)
                }
                return
            }

            if (!event.isEntering(Main.RESET_KEY)) { return }
            val bundle = (event.mFsmContext as FsmContext).getBundle(BundleType.ACTIVITY)
            val shouldFinishApp = bundle.getBoolean("FINISH_APP")
            if (!shouldFinishApp) { return }
            val errorMessage = bundle.getString("error_message")
            if (Util.USERDEBUG_BUILD && !TextUtils.isEmpty(errorMessage)) {
                createErrorDialog(errorMessage!!,
                                  true,
                                  R.string.dialog_camera_error_open_title,
                                  true)
            } else {
                if (bundle.getBoolean("RECREATE_ACTIVITY", false)) {
                    CameraApp.sInstance.postRunnable(mActivityContext::recreate)
                } else {
                    mActivityContext.finish()
                }
            }
            Log.e(TAG, "errorMessage:" + errorMessage)
            return
        }
    }

    fun hingeAngleChanged(hingeAngle: Int) {
        var angle = hingeAngle
        if (mCliContentManager != null) {
            if (!FeaturesUtil.SUPPORT_SMART_CLI) {
                mCliContentManager!!.showContentAllowed = angle > 80
            } else {
                mCliContentManager!!.alwaysShowPreview = angle <= 95
                mCliContentManager!!.changeBrightness = angle > CHANGE_BRIGHTNESS_ANGLE
            }

            if (angle == 0) {
                mCliContentManager!!.finishPresentationHolder()
            }
            if (!isCliDisplay()) {
                if (FeaturesUtil.ENABLE_SPLIT_SCREEN) {
                    angle = 100
                }
                when {
                    angle < 135 -> setLayoutChanged(true, false)
                    angle > 145 -> setLayoutChanged(false, false)
                }
            }
            if (Mcf.isInitialized() && SettingsHelper.isSmartCompositionSupported()) {
                val smartComposition = SettingsManager.get(SettingsManager.SMART_COMPOSITION)
                if (angle < 160 && !smartComposition.mLocked) {
                    SettingsManager.updateCompositionValue(false, true)
                    SettingsManager.get(SettingsManager.SMART_COMPOSITION)?.setLocked(true)
                } else if (angle == 180 && smartComposition.mLocked) {
                    SettingsManager.setLocked(SettingsManager.SMART_COMPOSITION, null, false)
                    SettingsManager.updateCompositionValue(
                        true == smartComposition.mPersistBehavior.load(
                            SettingsManager.getCurrentCameraType(), smartComposition, false),
                        true)
                }
            }
        }
    }

    override fun onRotationChanged(oldRotation: Int, newRotation: Int) {
        val surfaceRotation = OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation)
        if (surfaceRotation != newRotation) {
            setScreenParameters(true)
        }

        val isDesktopMode = CameraApp.sInstance.mDesktopMode &&
                com.motorola.camera.shared.Util.hasNaturalOrientationFeature(mActivityContext)
        val isTentMode = if (isCliDisplay()) {
            Util.isCLIState(mActivityContext, 4)
        } else {
            false
        }
        if (isDesktopMode || (FeaturesUtil.SUPPORT_SMALL_CLI && isCliDisplay())) {
            val splitScreen = mIsSplitScreen && !Util.isDesktopModeWithLidClosed()
            val enableSensor = Util.isCLIState(mActivityContext, 3)
                    || isTentMode
                    || splitScreen
            getOrientation().switchSensor(enableSensor)
        }

        val event = Trigger(Event.ORIENTATION_CHANGE)
        mCameraFsm.sendTrigger(event)
    }

    fun setLayoutChanged(isSplitScreen: Boolean, forced: Boolean) {
        if (mIsSplitScreen != isSplitScreen || forced) {
            mIsSplitScreen = isSplitScreen
            if (mIsAllowFolding) {
                mLayoutManager = LayoutManagerFactory.createLayoutManager(mActivityContext,
                    mLayoutManager,
                    isSplitScreen,
                    isCliDisplay(),
                    CameraApp.sInstance.mDesktopMode)
                if (mUI != null) {
                    val event = Trigger(Event.TRIPOD_LAYOUT_CHANGED)
                    mCameraFsm.sendTrigger(event)
                    for (c in mUI!!.mComponents as ArrayList<UIComponent>) {
                        c.onConfigurationChanged(true)
                    }
                }
                mCliContentManager?.updateAutoGestureCapture()

                if (!Util.isDesktopModeWithLidClosed() || Util.isCLIState(mActivityContext, 3)) {
                    getOrientation().switchSensor(mIsSplitScreen)
                }
            }
        }
    }

    fun displayCameraErrorDialog(noGetHelp: Boolean) {
        if (!mCanShowDialogs) { return }
        val errors = SettingsManager.getCamerasErrors()
        val errorCont = Integer.bitCount(errors.mSensor)
        val errorFacing: Int
        val titleId: Int
        if (errorCont > 1) {
            errorFacing = errors.getError()
            titleId = R.string.dialog_multiple_cameras_error_title
        } else {
            val hasOptionalMissing = JsonConfig.mDeviceConfigHolder.mCameraTypes.any {
                if (it ==  CameraType.BACK_SLAVE)
                    !SettingsManager.hasBackSlaveCamera()
                else
                    false

            }
            when {
                (hasOptionalMissing ||
                    !Collections.disjoint(
                        SettingsManager.SECONDARY_CAMERA_TYPES as Collection<Any>,
                        SettingsManager.LazyLoader.INSTANCE.mCameraTypeErrorSet as Collection<Any>
                                        )) &&
                                                !noGetHelp -> {
                    errorFacing = 67108864
                    titleId = R.string.dialog_rear_aux_error_title
                }
                (SettingsManager.isCurrentFrontMainCamera() ||
                    SettingsManager.isCurrentFrontWideCamera()) -> {
                        errorFacing = 16777216
                        titleId = R.string.dialog_rear_error_title
                    }
                (SettingsManager.isCurrentBackMainCamera() ||
                    SettingsManager.isCurrentBackWideCamera() ||
                    SettingsManager.isCurrentBackFacing()) -> {
                        errorFacing = 33554432
                        titleId = R.string.dialog_front_error_title
                    }
                else -> {
                        return
                    }
            }
        }
        val messageId = if (com.motorola.camera.shared.Util.isProductWhiteLabel()) {
            when (errorFacing) {
                16777216 -> R.string.dialog_rear_error_message_revvl
                33554432 -> R.string.dialog_front_error_message_revvl
                67108864 -> R.string.dialog_rear_aux_error_message_revvl
                else -> R.string.dialog_multiple_cameras_error_message_revvl
            }
        } else {
            when (errorFacing) {
                16777216 -> R.string.dialog_rear_error_message
                33554432 -> R.string.dialog_front_error_message
                67108864 -> R.string.dialog_rear_aux_error_message
                else -> R.string.dialog_multiple_cameras_error_message
            }
        }
        val errorMessage = String.format(
            mActivityContext.resources.getString(messageId), errors.getError()
        )
        createErrorDialog(errorMessage, false, titleId, false)
    }

    fun checkFilesGoVersion() {
        val packageManager = CameraApp.sInstance.packageManager
        val needUpdateFilesGo = try {
            val packageInfo = packageManager.getPackageInfo("com.google.android.apps.nbu.files", 0)
            packageInfo.applicationInfo!!.enabled && packageInfo.longVersionCode < 26796L
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (needUpdateFilesGo) {
            val time = System.currentTimeMillis()
            val lastTime = SettingsManager.get(SettingsManager.FILES_GO_DIALOG_LAST)
            if (time >= lastTime.mValue as Long + MS_TWO_HOURS) {
                var count = SettingsManager.get(SettingsManager.FILES_GO_DIALOG_COUNT).mValue as Int
                val lastDialogDate = SettingsManager.get(SettingsManager.FILES_GO_DIALOG_TIME).mValue as Long
                if (time >= lastDialogDate + MS_TWENTY_FOUR_HOUR) {
                    SettingsManager.set(SettingsManager.FILES_GO_DIALOG_TIME, time)
                    count =0
                }
                count += 1
                SettingsManager.set(SettingsManager.FILES_GO_DIALOG_COUNT, count)

                if (count <= MAX_FILES_GO_DIALOG_COUNT) {
                    val data = AlertPopupData().apply {
                        title = R.string.dialog_app_update_title
                        message = R.string.dialog_mandatory_files_go_update
                        positiveCallback = AlertPopup.OnClickListener {
                            mActivityContext.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.nbu.files")))
                        }
                        positiveButtonText = R.string.dialog_update
                        negativeCallback = AlertPopup.OnClickListener { }
                        negativeButtonText = R.string.dialog_not_now
                    }
                    Notifier.sNotifier.notify(
                    Notifier.TYPE.SYSTEM_POPUP,
                    data)
                    SettingsManager.set(SettingsManager.FILES_GO_DIALOG_LAST, time)
                }
            }
        }
    }

    fun createErrorDialog(errorMessage: String,
                                  finishActivity: Boolean,
                                  titleId: Int,
                                  forceNoGetHelp: Boolean ) {
        if (!mCanShowDialogs) { return }
        val builder = AlertDialog.Builder(mActivityContext,
            android.R.style.Theme_Material_Light_Dialog).apply {
            setTitle(titleId)
            setCancelable(false)
            setMessage(errorMessage)
        }

        if (!com.motorola.camera.shared.Util.isProductWhiteLabel() && !forceNoGetHelp) {
            val mUrl = String.format("https://help.camera.example/hc/apps/camera/index.php?m=&v=%s&t=help_hardware_error",
                                    90015260)
            builder.setPositiveButton(R.string.dialog_get_help) { _, _ ->
                    mActivityContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))) }
                   .setNeutralButton(R.string.dialog_not_now) { _, _ ->
                        if (finishActivity) { mActivityContext.finish() } }
        } else {
            builder.setPositiveButton(R.string.dialog_got_it) { _, _ ->
                if (finishActivity) { mActivityContext.finish() } }
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun getCameraErrorMessage(): String {
        val errors = SettingsManager.getCamerasErrors()
        val errorMsgId = if (com.motorola.camera.shared.Util.isProductWhiteLabel()) {
            R.string.dialog_camera_na_error_message_revvl
        } else {
            R.string.dialog_camera_na_error_message
        }
        return String.format(mActivityContext.resources.getString(errorMsgId), errors.getError())
    }

    fun windowHasFocus() {
        val components = mUI?.mComponents as ArrayList<UIComponent>?
        if (components != null) {
            for (c in components) {
                c.hasFocus()
            }
        }
    }

    /**
     * Called on resume right after OPEN_CAMERA is sent. Registers the controller as a media
     * volumes client and runs the listener registration pass (ControllerRunnable ids 1 and 4) on
     * the foreground thread; the pass is guarded by mRegistered, so a second resume adds nothing.
     * On a cold start both wait until the first mode waits for its UI components
     * (ColdStartHelper.mainThreadLatch, at most COLD_START_REGISTER_WAIT_MS), so they stay off the
     * start-up path.
     */
    fun onCameraOpened(isColdStart: Boolean) {
        val handler = ForegroundRunner.getHandler()
        if (!isColdStart) {
            handler.post(ControllerRunnable(this, 1))
            handler.post(ControllerRunnable(this, 4))
            return
        }
        val latch = ColdStartHelper.mainThreadLatch
        CompletableFuture.runAsync {
            try {
                latch.await(COLD_START_REGISTER_WAIT_MS, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Log.w(TAG, "onCameraOpened: interrupted while waiting for the first mode")
            }
            handler.post {
                if (!mDestroyed) {
                    ControllerRunnable(this, 1).run()
                    ControllerRunnable(this, 4).run()
                }
            }
        }
    }

    /**
     * Runs on the foreground thread when the activity is destroyed (posted before ON_DESTROY is
     * sent): undoes what onCameraOpened registered, the listener pass (id 5, a no-op unless it
     * completed) and the media volumes client (id 0).
     */
    fun onDestroy() {
        mDestroyed = true
        ControllerRunnable(this, 5).run()
        ControllerRunnable(this, 0).run()
    }

    /**
     * mFeatureLimiterRunnable: runs 5 s after the high thermal exit toast and sends
     * HIGH_THERMAL_LEVEL (id 2), which stops the recording and brings the camera device back under
     * the thermal limit.
     */
    fun rebindCameraDevice() {
        ControllerRunnable(this, 2).run()
    }

    /**
     * Posted on the foreground thread on the first start after an app version change: copies the
     * MCF algorithm assets again over the old copies in the files directory (id 3), as
     * BootReceiver does when the package is replaced.
     */
    fun cleanDev() {
        ControllerRunnable(this, 3).run()
    }

    override fun getLayoutManager(): ILayoutManager? = mLayoutManager
    override fun getUiContext(): Context = mRootView.context

    /**
     * Implement OnBackInvokedCallbackImpl.onBackInvoked, send to FSM to decide which function will be
     * taken next.
     *
     */
    override fun onBackInvoked() {
        val trigger = Trigger(Event.BACK_KEY, null, true)
        if (!mCameraFsm.sendTrigger(trigger)) {
            mActivityContext?.apply {
                (this as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun isSplitScreen(): Boolean = mIsSplitScreen
    override fun isCliDisplay(): Boolean = (mActivityCallback as Camera).isCliDisplay(mActivityCallback as Camera)

    /** The UI manager holds the touch and zoom gesture state. */
    override fun getZoomStep(): Float = mUI?.zoomStep ?: 0f

    override fun isZooming(): Boolean = mUI?.isZooming ?: false

    override fun onScanError() {
        mUI?.onScanError()
    }

    override fun updateThumbnail(capture: java.io.File) {
        mUI?.updateThumbnail(capture)
    }
    override fun playHaptic(feedbackConstants: Int) {
        mRootView?.performHapticFeedback(feedbackConstants)
    }

    override fun onTouchEvent(view: View, event: MotionEvent) {
    }

    companion object {
        private const val TAG = "MotoCameraController"
        private const val MS_TWO_HOURS = 2 * 60 * 60 * 1000
        private const val MS_TWENTY_FOUR_HOUR = 24 * 60 * 60 * 1000
        private const val MAX_FILES_GO_DIALOG_COUNT = 3
        private const val COLD_START_REGISTER_WAIT_MS = 2000L
        @JvmField
        val CHANGE_BRIGHTNESS_ANGLE = SystemProperty.getInt(70, "debug.camera.hide.hinge")
        // The photos info fetched ahead when the camera opens; dropped when the app closes.
        @JvmField
        var cachePhotosInfoFuture: CompletableFuture<*>? = null
    }

/**
 * Declares no members, so implementing it adds no obligations.
 */
interface ActivityCallbackInterface {

}
}

/*
 * Sets up the host-side phone a camera-screen test runs on, and drives it. startCamera calls
 * install, which resets static state left by an earlier test and registers the feature, battery,
 * gyroscope, both cameras, permissions and media provider. It then builds the activity, advances
 * time with pump, hands the preview a surface and pumps again. characteristics builds each
 * camera's static metadata and includes any square sizes that addOuterDisplay set. The nested
 * application classes prepare a process whose configuration the app reads once at start.
 */
package com.motorola.camera.phone

import com.motorola.camera.JsonConfig
import com.motorola.camera.mcf.Mcf
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import android.telephony.TelephonyManager
import android.provider.MediaStore
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SizeF
import android.view.SurfaceView
import android.view.WindowManager
import com.motorola.android.provider.MotorolaSettings
import com.motorola.camera.AppFeatures
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera3.R
import motorola.core_services.cli.CLIManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * The stand-in phone (the host's part, for the camera-screen tests): the kind of phone the app is made for. Its system
 * image declares the camera's system feature; the user has granted the permissions the app asks for; it has the sticky
 * battery broadcast, a gyroscope, a back camera "0" and a front camera "1" with the characteristics the app reads, and it hands
 * the preview's surface holder a surface of the display's size. Its capture session is [StandInCaptureSession], its
 * media store [StandInMediaProvider].
 */
object StandInPhone {
    const val CAMERA_FEATURE = "com.motorola.camera3"

    fun install() {
        // a frame is a few microseconds long: the app's vsync thread asks for the next frame at every frame, and each
        // request moves the clock on by one frame, so longer frames race the clock far ahead of the app's threads
        ShadowChoreographer.setFrameDelay(Duration.ofNanos(4000))
        // Cleared, so nothing from an earlier test remains in it.
        StandInCaptureSession.REQUESTS.clear()
        // the app's media volumes holder outlives a test's phone: this phone's storage is measured afresh
        MediaVolumesHolder.isFreeBytesUpdated = false
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(CAMERA_FEATURE, true)
        // Level 80 of scale 100, unplugged, 300 tenths of a degree (30 °C), discharging. The
        // broadcast is sticky, so a receiver registered later still gets it.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        // the gyroscope a phone has (Robolectric's sensor manager forgets its sensors after each test)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK))
        cameras.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT))
        // the grant lets the app's cold start read the cameras, so it comes once both are there
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty()
        // Grants exactly what the manifest requests, so a permission added there is granted with
        // no change here.
        shadowOf(app).grantPermissions(*requested)
        // Registered on MediaStore's authority, so the app's resolver calls reach it.
        Robolectric.setupContentProvider(StandInMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    fun characteristics(facing: Int): CameraCharacteristics {
        val back = facing == CameraCharacteristics.LENS_FACING_BACK
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        // c is the framework object the app receives; s is its shadow, through which each key is
        // set.
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        // Largest first, from the 4000x3000 full sensor down to 320x240. outerDisplaySizes stays
        // empty unless addOuterDisplay ran before this.
        val sizes = listOf(Size(4000, 3000), Size(4000, 2250), Size(3840, 2160), Size(1920, 1440), Size(1920, 1080),
            Size(1440, 1080), Size(1280, 960), Size(1280, 720), Size(640, 480), Size(320, 240)) + outerDisplaySizes
        val map = StreamConfigurationMapBuilder.newBuilder()
        // HAL format codes: BLOB (JPEG), YCbCr_420_888, IMPLEMENTATION_DEFINED (PRIVATE), RAW16
        for (format in intArrayOf(0x21, 0x23, 0x22, 0x20)) for (size in sizes) map.addOutputSize(format, size)
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, if (back) 90 else 270)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0, 1, 2, 3, 5, 6))
        // The active array equals the pixel array and the largest output size, 4000x3000.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(4000, 3000))
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(100, 3200))
        // In nanoseconds: 100 µs up to 1 s.
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(100_000L, 1_000_000_000L))
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, 1)
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        // 12 steps of 1/6 EV each way, so compensation spans -2 to +2 EV.
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 6))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30), Range(60, 60)))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(0, 1, 2, 3))
        // Only the back camera gets focus modes beyond 0, an AF region, a minimum focus distance
        // and a flash; a 0 focus distance makes the front fixed-focus.
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, if (back) intArrayOf(0, 1, 2, 3, 4) else intArrayOf(0))
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(0, 1, 2, 3, 5, 6))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, if (back) 1 else 0)
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
        s.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true)
        s.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true)
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, intArrayOf(0, 1))
        s.set(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE, Range(100, 100))
        // 1x to 8x both as a ratio range and as the older maximum digital zoom, so whichever key
        // is read, the two agree.
        s.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 8f))
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, if (back) 10f else 0f)
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(if (back) 4.7f else 3.0f))
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, floatArrayOf(if (back) 1.8f else 2.2f))
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, intArrayOf(0))
        s.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, intArrayOf(0, 1))
        s.set(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT, 10)
        s.set(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES, intArrayOf(0, 1, 2))
        s.set(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, intArrayOf(0, 1, 2))
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, back)
        // Size(0, 0) in this list stands for no thumbnail, as the camera2 key defines it.
        s.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, arrayOf(Size(0, 0), Size(320, 240)))
        return c
    }

    /**
     * Lets [rounds] steps of [stepMs] pass: the clock and the main looper move on by one step while the app's worker
     * threads run for up to 100 ms in real time.
     */
    fun pump(rounds: Int = 20, stepMs: Long = 100) {
        // With the defaults, 20 rounds of 100 ms move the clock 2 s, with up to 2 s of real sleep.
        repeat(rounds) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            // Real sleep is capped at 100 ms, so large steps move the clock far ahead of wall
            // time.
            Thread.sleep(minOf(stepMs, 100))
        }
        // A last idle runs what the workers posted during the final sleep, without moving the
        // clock.
        ShadowLooper.idleMainLooper()
    }

    /** Hands the preview's holder callbacks a surface of the display's size, as the window system does. */
    fun showPreviewSurface(activity: Camera) {
        val view = activity.findViewById<SurfaceView>(R.id.preview_surface)
        val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
        val size = Point()
        @Suppress("DEPRECATION")
        activity.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealSize(size)
        // The list is copied first, so a callback that adds or removes callbacks does not disturb
        // the loop.
        for (callback in holder.callbacks.toList()) callback.surfaceCreated(holder)
        // Created comes before changed, in the order the window system uses, and changed carries
        // the display's real size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, size.x, size.y)
    }

    /**
     * Launches the launcher activity on this phone and waits for the camera screen to settle; [reopen] launches it
     * again on the phone an earlier launch set up.
     */
    fun startCamera(intent: Intent? = null, reopen: Boolean = false): ActivityController<Camera> {
        // A reopen skips install, which would otherwise add the cameras, provider and battery
        // broadcast a second time.
        if (!reopen) install()
        val controller = Robolectric.buildActivity(Camera::class.java, intent).setup()
        // The first pump lets the work the launch started run before the preview gets a surface;
        // the second lets the work the surface starts run.
        pump()
        showPreviewSurface(controller.get())
        pump()
        return controller
    }

    /**
     * The app as it starts on a phone with an outer display: the phone's feature file declares that display
     * (CLI_DISPLAY), which the app reads once, when it starts (FeaturesUtil). Tests of that phone name it with
     * `@Config(application = OuterDisplayApp::class, shadows = [ShadowFieldReflector::class],
     * instrumentedPackages = ["com.motorola.camera.reflect"])`, which also gives them a sandbox of their own.
     */
    class OuterDisplayApp : CameraApp() {
        override fun attachBaseContext(base: Context?) {
            super.attachBaseContext(base)
            // the SIM's country, so that the features are read once, as on a phone with its SIM in
            shadowOf(getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
            // Set in attachBaseContext, which runs before onCreate, so the app's static instance
            // and the forced feature are already in place when startup code reads them.
            sInstance = this
            AppFeatures.set(AppFeatures.Feature.CLI_DISPLAY, true)
        }
    }

    /**
     * The app as it starts on a phone whose camera engine (MCF) has its configuration. That configuration is the
     * device's own (its image's asset mcf_config_<device>, not in the app): this phone is a test build ("test-keys"),
     * which reads it from the app's files dir while the log tag mcf.override.config is on (McfJsonConfig), as the
     * device's file and the base file of its sensor count. Tests of that phone name it with
     * `@Config(application = McfApp::class, instrumentedPackages = ["com.motorola.camera.phone.StandInPhone\$McfApp"])`,
     * which also gives them a sandbox of their own: the engine, once started, stays for the process.
     */
    class McfApp : CameraApp() {
        override fun attachBaseContext(base: Context?) {
            super.attachBaseContext(base)
            // All of these run before onCreate, so the test build, the log flag and the files
            // exist before anything reads the configuration.
            ShadowBuild.setTags("test-keys")
            ShadowLog.setLoggable("mcf.override.config", Log.DEBUG)
            File(filesDir, "mcf_config_${Build.DEVICE}").writeText(MCF_CONFIG)
            // The base file is an empty object, so the device file alone supplies the
            // capabilities.
            File(filesDir, "mcf_config_base_two_sensor").writeText("{}")
            // the device's own configuration (the asset config_device_<device>, not in the app): what an MCF photo reads
            JsonConfig.mDeviceConfigHolder = JsonConfig.DeviceConfigHolder.Builder().apply {
                setFastCaptureUITimeoutMap(HashMap<String, Long>())
                // One interval entry for the default scene: a single zero.
                setSnapshotMinInterval(hashMapOf(Mcf.SceneMode.DEFAULT.toString() to IntArray(1)))
            }.build()
        }
    }

    /** Both cameras' capabilities: the photo filters (the app's LUT assets msluts/, their ids, thumbnails). */
    private val MCF_CONFIG = """{"${Build.DEVICE}": {"imagers": [${listOf("0", "1").joinToString { """{"name": "$it",
        "capabilities": {"AVAILABLE_MEISHE_EFFECTS_LIB_NAME": "meishe-nv-effects", "AVAILABLE_MEISHE_EFFECTS_MODES": [0, 1],
        "AVAILABLE_MEISHE_EFFECTS_LUT_FILES_NAMES_ORDER": ["Vivid.cube", "Warm.cube", "Cool.cube", "Mono.cube",
            "Vintage.cube", "Film.cube", "Fade.cube"], "AVAILABLE_MEISHE_EFFECTS_LUT_FILES_IDS": [0, 1, 2, 3, 4, 5, 6],
        "AVAILABLE_MEISHE_THUMBNAILS_THREADS": [2], "AVAILABLE_MEISHE_THUMBNAIL_SIZE_DP": [56]}}""" }}]}}"""

    /** The square sizes that the cameras of a phone with an outer display also give, for that display's camera. */
    private var outerDisplaySizes = emptyList<Size>()

    /**
     * Gives the phone its outer display (id CLIManager.CLI_DISPLAY, a small square screen) with the lid closed, and
     * square picture sizes to its cameras; call it before [install].
     */
    fun addOuterDisplay() {
        // 3000x3000 and 1440x1440, which characteristics adds to both cameras' outputs.
        outerDisplaySizes = listOf(Size(3000, 3000), Size(1440, 1440))
        // The new display must receive the id the app looks for; check fails the test at once if
        // some other display was added first.
        check(ShadowDisplayManager.addDisplay("w260dp-h260dp-xhdpi") == CLIManager.CLI_DISPLAY)
        SettingsHelper.sHasCliDisplay = null // the app looks for that display once; this test's phone has it
        // The lid starts closed; a later setLid call opens it.
        setLid(CLIManager.LID_CLOSED)
    }

    /** Closes or opens the lid: the maker's "lid_state" setting and its lid and device state broadcasts. */
    fun setLid(state: Int) {
        val app = RuntimeEnvironment.getApplication()
        // The setting is written before the broadcasts, so a receiver that reads it sees the new
        // state.
        MotorolaSettings.Global.putInt(app.contentResolver, "lid_state", state)
        app.sendBroadcast(Intent(CLIManager.ACTION_LID_STATE_CHANGE).putExtra(CLIManager.EXTRA_LID_STATE, state))
        app.sendBroadcast(Intent(CLIManager.ACTION_DEVICE_STATE_CHANGE)
            .putExtra(CLIManager.EXTRA_DEVICE_STATE, CLIManager.getInstance(app).deviceState))
        // Runs the queued receivers now, so the lid change has taken effect when this returns.
        ShadowLooper.idleMainLooper()
    }
}

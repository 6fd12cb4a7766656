package com.motorola.camera.phone

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SizeF
import android.view.SurfaceView
import android.view.WindowManager
import com.motorola.camera.Camera
import com.motorola.camera3.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * The stand-in phone (the host's part, for the camera-screen tests): the kind of phone the app is made for. Its system
 * image declares the camera's system feature; the user has granted the permissions the app asks for; it has the sticky
 * battery broadcast, a back camera "0" and a front camera "1" with the characteristics the app reads, and it hands
 * the preview's surface holder a surface of the display's size. Its capture session is [StandInCaptureSession].
 */
object StandInPhone {
    const val CAMERA_FEATURE = "com.motorola.camera3"

    fun install() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(CAMERA_FEATURE, true)
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*requested)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK))
        cameras.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT))
    }

    fun characteristics(facing: Int): CameraCharacteristics {
        val back = facing == CameraCharacteristics.LENS_FACING_BACK
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        val sizes = listOf(Size(4000, 3000), Size(4000, 2250), Size(3840, 2160), Size(1920, 1440), Size(1920, 1080),
            Size(1440, 1080), Size(1280, 960), Size(1280, 720), Size(640, 480), Size(320, 240))
        val map = StreamConfigurationMapBuilder.newBuilder()
        // HAL format codes: BLOB (JPEG), YCbCr_420_888, IMPLEMENTATION_DEFINED (PRIVATE), RAW16
        for (format in intArrayOf(0x21, 0x23, 0x22, 0x20)) for (size in sizes) map.addOutputSize(format, size)
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, if (back) 90 else 270)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0, 1, 2, 3, 5, 6))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(4000, 3000))
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(100, 3200))
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(100_000L, 1_000_000_000L))
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, 1)
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 6))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30), Range(60, 60)))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(0, 1, 2, 3))
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, if (back) intArrayOf(0, 1, 2, 3, 4) else intArrayOf(0))
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(0, 1, 2, 3, 5, 6))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, if (back) 1 else 0)
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
        s.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true)
        s.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true)
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, intArrayOf(0, 1))
        s.set(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE, Range(100, 100))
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
        s.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, arrayOf(Size(0, 0), Size(320, 240)))
        return c
    }

    /** Runs the main looper and lets the app's worker threads answer, [rounds] times. */
    fun pump(rounds: Int = 20, sleepMs: Long = 100) {
        repeat(rounds) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(sleepMs)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Hands the preview's holder callbacks a surface of the display's size, as the window system does. */
    fun showPreviewSurface(activity: Camera) {
        val view = activity.findViewById<SurfaceView>(R.id.preview_surface)
        val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
        val size = Point()
        @Suppress("DEPRECATION")
        activity.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealSize(size)
        for (callback in holder.callbacks.toList()) callback.surfaceCreated(holder)
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, size.x, size.y)
    }

    /** Launches the launcher activity on this phone and waits for the camera screen to settle. */
    fun startCamera(intent: Intent? = null): ActivityController<Camera> {
        install()
        val controller = Robolectric.buildActivity(Camera::class.java, intent).setup()
        pump()
        showPreviewSurface(controller.get())
        pump()
        return controller
    }
}

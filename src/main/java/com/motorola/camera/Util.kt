/*
 * Gathers the camera app's static helpers in one object: build-type flags computed once at class
 * load, orientation math that adds desktop and CLI display state to the shared sensor-orientation
 * routines, bitmap loading and rotation for thumbnails, and small device, intent and view
 * utilities. Thumbnail loading runs from loadPostViewThumbnail or drawContent into
 * loadThumbnailByTargetSize, which decodes from the media store and falls back to the content
 * resolver, then to legacy MediaStore thumbnails. loadThumbnail instead decodes an in-memory image
 * through ByteBufferInputStream in three passes, rewinding the buffer between them. Many helpers
 * reach global state through CameraApp.sInstance, so the application object must exist before they
 * are called, and IS_SAMPLE_APK caches its answer after the first check.
 */
package com.motorola.camera

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.core.graphics.BitmapCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.DeviceProperties.DEV_PROP_STR
import com.motorola.camera.shared.DeviceProperties.getString
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera.utility.ExifUtility
import com.motorola.camera.utility.SizeUtility.convertSize
import com.motorola.camera3.R

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

import motorola.core_services.cli.CLIManager

object Util {
    @JvmField
    val USERDEBUG_BUILD = "userdebug" == Build.TYPE
    /**
     * A user build is any build type that is neither eng nor userdebug.
     */
    val USER_BUILD = ("eng" != Build.TYPE) && !USERDEBUG_BUILD
    @JvmField
    val TEST_BUILD = Build.TAGS!!.contains("test-keys")
    @JvmField
    val USER_SIGNED_BUILD = USER_BUILD && !TEST_BUILD

    @JvmField
    val KPI = !com.motorola.camera.shared.Util.isProductionBuild() || Log.isLoggable("CameraKpiTag", Log.DEBUG)
    @JvmField
    val AUTO_TEST = !com.motorola.camera.shared.Util.isProductionBuild() && Log.isLoggable("CAMERA_AUTO_TEST", Log.DEBUG)

    @JvmField
    val KPI_DEBUG = KPI
    @JvmField
    val STABILITY_DEBUG = KPI
    @JvmField
    val KPI_TIMELINE = KPI
    /**
     * Tri-state cache for isSampleApk: -1 means not yet computed, 1 means sample APK, 0 means not.
     */
    var IS_SAMPLE_APK = -1
    @JvmField
    var sHighTextContrastEnable = false
    @JvmField
    val LOW_DEVICES = ArrayList<String>()

    /**
     * Runs after the property initializers above it, so KPI already has its value when it is
     * copied into the shared Util flag.
     */
    init {
        LOW_DEVICES.add("paros_4GB")
        com.motorola.camera.shared.Util.KPI_DEBUG = KPI
    }

    @JvmStatic
    fun correctOrientationRelativeToSensor(
        orientation: Int,
        lensFacing: Int,
        sensorOrientation: Int,
        adjustwithVrMode: Boolean,
    ): Int {
        // Counts only while the device is not held at 90 or 270 degrees in desktop mode.
        val desktopNaturalOrientationMode: Boolean =
            isDesktopNaturalOrientationMode() && !isDeviceOnLandscapeOnDesktopMode()
        // The flag passed on is true when a VR adjustment is requested and there is no CLI camera,
        // or when desktop natural orientation applies.
        return com.motorola.camera.shared.Util.correctOrientationRelativeToSensor(
            orientation,
            lensFacing,
            sensorOrientation,
            ((adjustwithVrMode && !SettingsManager.hasCliCamera()) or desktopNaturalOrientationMode),
        )
    }

    @JvmStatic
    fun isSampleApk(): Boolean {
        // Reads the cached answer if there is one; otherwise computes and caches it from the
        // application context.
        return if (IS_SAMPLE_APK != -1) IS_SAMPLE_APK == 1
        else isSampleApk(CameraApp.sInstance)
    }

    @JvmStatic
    fun correctOrientationRelativeToSensor(adjustWithVrMode: Boolean): Int {
        // Uses the live device orientation and the current camera's lens facing and sensor
        // orientation; both characteristics are required, and the !! throws if either is missing.
        return correctOrientationRelativeToSensor(
            OrientationEvent.mCurrentOrientation,
            SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING)!!,
            SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION)!!,
            adjustWithVrMode,
        )
    }

    @JvmStatic
    fun rotateImage(bitmap: Bitmap?, degree: Float): Bitmap? {
        // Rotates without flipping and recycles the source whenever a new bitmap is produced.
        return rotateImage(bitmap, degree, flipped = false, horizontally = false, recycle = true)
    }

    @JvmStatic
    fun undoCorrectOrientationRelativeToSensor(
        orientation: Int,
        lensFacing: Int,
        sensorOrientation: Int,
        adjustWithVrMode: Boolean,
    ): Int {
        // Same conditions as correctOrientationRelativeToSensor, applied in reverse to get back
        // the device orientation from a sensor-relative one.
        val correctOrientationRelativeToSensor =
            adjustWithVrMode && !SettingsManager.hasCliCamera()
        var adjustedOrientation = sensorOrientation
        // Under either condition the sensor orientation is turned by 180 degrees and wrapped to
        // 0..359, e.g. 90 becomes (-90 + 360) % 360 = 270.
        if ((isDesktopNaturalOrientationMode() && !isDeviceOnLandscapeOnDesktopMode()) or correctOrientationRelativeToSensor) {
            adjustedOrientation -= 180
            adjustedOrientation = (adjustedOrientation + 360) % 360
        }
        // Back lens without VR adjustment: sensor 90 with orientation 270 gives (-90 + 270 + 360)
        // % 360 = 180. Otherwise the sign flips: front sensor 270 with orientation 90 gives (270 -
        // 90 + 360) % 360 = 180.
        return if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT && !adjustWithVrMode)
            (-adjustedOrientation + orientation + 360) % 360
        else (adjustedOrientation - orientation + 360) % 360
    }

    @JvmStatic
    fun rotateImage(
        bitmap: Bitmap?,
        degree: Float,
        flipped: Boolean,
        horizontally: Boolean,
        recycle: Boolean,
    ): Bitmap? {
        // A null or already recycled bitmap is returned as is, without any work.
        if (bitmap == null || bitmap.isRecycled) {
            return bitmap
        }
        // rotate
        val matrix = Matrix()
        // Rotation is posted first and the flip afterwards, so the flip acts on the rotated image.
        if (degree != 0f) {
            // rotate around the center instead of top left
            matrix.postRotate(degree, bitmap.width * 0.5f, bitmap.height * 0.5f)
        }
        // flip
        if (flipped) {
            if (horizontally) {
                matrix.postScale(-1f, 1f)
            } else {
                matrix.postScale(1f, -1f)
            }
        }
        try {
            // Bitmap.createBitmap may hand back the source itself when the matrix changes nothing,
            // which is why the identity check below guards the recycle.
            val rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (recycle && rotatedBitmap !== bitmap) {
                bitmap.recycle()
            }
            return rotatedBitmap
        } catch (t: Throwable) {
            Log.w("MotoCameraUtil", "Failed to rotate thumbnail", t)
            return bitmap
        }
    }

    @JvmStatic
    fun isSampleApk(context: Context): Boolean {
        // Queries the installed split modules only once; every later call reads IS_SAMPLE_APK.
        if (IS_SAMPLE_APK == -1) {
            var hasDeviceModule = false
            var hasSampleModule = false
            val modules = SplitInstallManagerFactory.create(context).installedModules
            val device = com.motorola.camera.shared.Util.stripVariant(
                com.motorola.camera.shared.Util.getDevice()
            )
            val iter = modules.iterator()
            while (iter.hasNext()) {
                val module = iter.next()
                // The device check runs first, so a module whose name contains both the device and
                // "sample" counts only as a device module.
                if (module.contains(device)) {
                    hasDeviceModule = true
                } else if (module.contains("sample")) {
                    hasSampleModule = true
                }
            }
            // Sample only when some module names "sample" and none names this device.
            IS_SAMPLE_APK = if (!hasDeviceModule && hasSampleModule) 1 else 0
        }
        return IS_SAMPLE_APK == 1
    }

    @JvmStatic
    fun closeSilently(c: Closeable?) {
        // A null closeable is ignored, and any close failure is logged rather than thrown.
        if (c == null) return
        try {
            c.close()
        } catch (t: Throwable) {
            Log.e("MotoCameraUtil", t.message, t)
        }
    }

    @JvmStatic
    fun combineDeviceWithRAM(device: String): String {
        val context: Context = CameraApp.sInstance
        // total RAM rounded up to whole GiB
        return com.motorola.camera.shared.Util.getDeviceNameWithRAM(
            (com.motorola.camera.shared.Util.getTotalRAMMiB(context)
                    + 1023)
                    / 1024,
            device,
        )
    }

    @Throws(IOException::class)
    fun copyStream(`in`: InputStream, out: OutputStream) {
        // Allocates a 1 MiB buffer on each call and copies until read returns -1; neither stream
        // is closed here, so the caller keeps ownership of both.
        val buffer = ByteArray(1024 * 1024)
        while (true) {
            var offset: Int = `in`.read(buffer)
            if (offset == -1) {
                break
            }
            out.write(buffer, 0, offset)
        }
    }

    fun createMicroKindThumbnail(context: Context, srcBm: Bitmap?, recycle: Boolean): Bitmap {
        if (srcBm == null || srcBm.isRecycled) {
            throw RuntimeException("Try to using recycled bitmap")
        }
        // The thumbnail width is fixed to the capture bar button size, and the height keeps the
        // source aspect ratio.
        val actualSize = context.resources.getDimensionPixelSize(R.dimen.capture_bar_button_size)
        // For example, a 4000x3000 source with a 150 px button gives 3000 * 150 / 4000 = 112 px of
        // height.
        val actualHeight = srcBm.height * actualSize / srcBm.width
        val thumbnail = BitmapCompat.createScaledBitmap(
            srcBm,
            actualSize,
            actualHeight,
            Rect(0, 0, srcBm.width, srcBm.height),
            false,
        )
        // The source is recycled only on request, only when a separate bitmap came back, and only
        // if it is still live.
        if (recycle && srcBm !== thumbnail && !srcBm.isRecycled) {
            srcBm.recycle()
        }
        return thumbnail
    }

    @JvmStatic
    fun dismissKeyboard(view: View?): Boolean {
        if (view == null) {
            throw RuntimeException("View can't be null")
        }
        // From API 35 on, the window insets are checked first; when root insets are unavailable
        // the result is null, which also returns false.
        if (isAtLeastBuildVersion(35)) {
            val keyboardInset =
                ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime())
            // nothing to hide when the keyboard isn't showing
            if (keyboardInset != true) return false
        }
        val inputMethodManager =
            view.context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null && inputMethodManager.isActive) {
            return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
        }
        return false
    }

    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        // The result is truncated toward zero: 3 dp at density 2.625 is 7.875, which becomes 7.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            context.resources.displayMetrics,
        ).toInt()
    }

    @JvmStatic
    fun getDevice(): String {
        return com.motorola.camera.shared.Util.getDevice()
    }

    @JvmStatic
    fun getHardWare(): String? {
        // Lowercases with an English locale, so matching does not depend on the device language.
        var hardware = Build.HARDWARE.lowercase(Locale.ENGLISH)
        if (TextUtils.isEmpty(hardware)) {
            return null
        }
        // The order matters: a name containing both "qcom" and "mt" maps to "qcom", and
        // unrecognised names are returned lowercased but otherwise unchanged.
        hardware =
            if (hardware.contains("qcom")) {
                "qcom"
            } else if (hardware.contains("exynos")) {
                "exynos"
            } else if (hardware.contains("mt")) {
                "mt"
            } else {
                hardware
            }
        return hardware
    }

    @JvmStatic
    fun getIntentSource(intent: Intent): String? {
        // The launch source may arrive as either a string or an int extra under the same key; the
        // string form is preferred.
        var source = intent.getStringExtra("com.android.systemui.camera_launch_source")
        if (source == null) {
            source =
                when (intent.getIntExtra("com.android.systemui.camera_launch_source", -1)) {
                    0 -> "wiggle_gesture"
                    1 -> "power_double_tap"
                    2 -> "flip_changed"
                    else -> source
                }
        }
        return source
    }

    @JvmStatic
    fun getMediaDataFromUri(uri: Uri?, columnName: String): String? {
        var mediaData: String? = null
        try {
            // A null uri throws at the !! and, like a missing column, ends in the catch, so the
            // method returns null; only the first row is read.
            MediaStoreClient.queryOrNull(uri!!, arrayOf(columnName), null)?.use { c ->
                if (c.moveToNext()) {
                    mediaData = c.getString(c.getColumnIndexOrThrow(columnName))
                }
            }
        } catch (e: Exception) {
            Log.e("MotoCameraUtil", e.message, e)
        }
        return mediaData
    }

    @JvmStatic
    fun getProductDisplay(): String {
        // Tries the properties in the order given by getProductDisplayPropNames and skips empty
        // ones.
        for (property in getProductDisplayPropNames()) {
            val value = getString(property)
            if (!TextUtils.isEmpty(value)) {
                // Without the feature, the first non-empty value wins, trimmed.
                if (!AppFeatures.LazyLoader.supports(AppFeatures.Feature.DISABLE_ASCII_WATERMARK)) return value!!.trim()
                // With the feature, values made up only of ASCII characters are skipped and the
                // search moves on to the next property.
                if (!value!!.matches("\\A\\p{ASCII}*\\z".toRegex())) return value.trim()
            }
        }
        // Used when every property is empty or, with the feature on, every value is pure ASCII.
        return "Phone"
    }

    @JvmStatic
    fun getProductDisplayPropNames(): ArrayList<DEV_PROP_STR?> {
        val props = ArrayList<DEV_PROP_STR?>()
        // On PRC products the vendor text property is listed first, so it takes priority over the
        // others.
        if (com.motorola.camera.shared.Util.isProductPrc()) {
            props.add(DEV_PROP_STR.PRODUCT_DISPLAY_VENDOR_TEXT)
        }
        props.add(DEV_PROP_STR.PRODUCT_DISPLAY_MODEL)
        props.add(DEV_PROP_STR.PRODUCT_DISPLAY)
        props.add(DEV_PROP_STR.PRODUCT_DISPLAY_VENDOR)
        return props
    }

    @JvmStatic
    fun <T> getSplitList(splitSize: Int, targetList: List<T>): LinkedList<List<T>> {
        val splitList = LinkedList<List<T>>()
        // The number of chunks is the ceiling of size / splitSize: 7 items split by 3 gives 3
        // chunks, [0,3), [3,6) and [6,7).
        val mod = targetList.size % splitSize
        val number = targetList.size
        val size = if (mod == 0) number / splitSize else number / splitSize + 1
        for (i in 1..size) {
            val end = i * splitSize
            if (end <= targetList.size) {
                // Each chunk is a subList view backed by targetList, not a copy, so later changes
                // to the list show through.
                splitList.add(targetList.subList(end - splitSize, end))
            } else if (end > targetList.size) {
                splitList.add(targetList.subList(end - splitSize, targetList.size))
            }
        }
        return splitList
    }

    @JvmStatic
    fun getUriForFile(intent: Intent, file: File): Uri {
        // Replaces all existing flags on the intent with the read grant rather than adding to
        // them.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // FileProvider only resolves files under paths configured for this authority, and throws
        // IllegalArgumentException for any others.
        return FileProvider.getUriForFile(
            CameraApp.sInstance,
            "com.motorola.camera3.FileProvider",
            file,
        )
    }

    fun getVideoFrame(context: Context?, uri: Uri?, crop: Boolean): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            // Reads from CameraApp.sInstance rather than the context argument; that argument is
            // used only when crop is set.
            retriever.setDataSource(CameraApp.sInstance, uri)
            // A missing width or height throws at the !!, and, like a bad number, is caught below
            // as a RuntimeException, so the result is null.
            val w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!
                .toInt()
            val h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
                .toInt()
            var r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val rotation = if (r == null) 0 else r.toInt()
            val options = MediaMetadataRetriever.BitmapParams().apply {
                preferredConfig = Bitmap.Config.ARGB_8888
            }
            // When cropping, the short side is twice the capture bar button size; otherwise it is
            // the video's short side, capped by mRawSize.x.
            val actualSize = if (crop) {
                context!!.resources.getDimensionPixelSize(R.dimen.capture_bar_button_size) * 2
            } else {
                min(min(w, h), CameraApp.sInstance.mRawSize.x)
            }
            // The long side keeps the aspect ratio: 1920x1080 with a 200 px short side gives 1920
            // * 200 / 1080 = 355.
            val scaleSize = max(w, h) * actualSize / min(w, h)
            // With no rotation, the 1920x1080 example asks for 355x200; at 90 or 270 degrees the
            // sides swap to 200x355.
            val width = if (rotation != 90 && rotation != 270) scaleSize else actualSize
            val height = if (rotation != 90 && rotation != 270) actualSize else scaleSize
            // Returns the sync frame closest to time 0, scaled to the computed size.
            return retriever.getScaledFrameAtTime(
                0,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                width,
                height,
                options,
            )
        } catch (e: RuntimeException) {
            Log.e("MotoCameraUtil", e.message, e)
        } finally {
            try {
                // release runs on every path, so the retriever is freed even when extraction
                // fails.
                retriever.release()
            } catch (e: IOException) {
                Log.e("MotoCameraUtil", e.message, e)
            }
        }

        return null
    }

    @JvmStatic
    fun hasGyroSensor(): Boolean {
        val sensorGyro =
            (CameraApp.sInstance.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
                .getSensorList(Sensor.TYPE_GYROSCOPE)
        return sensorGyro.isNotEmpty()
    }

    @JvmStatic
    fun isAtLeastBuildVersion(version: Int): Boolean {
        return Build.VERSION.SDK_INT >= version
    }

    @JvmStatic
    fun isBrandLenovo(): Boolean {
        return getString(DEV_PROP_STR.PRODUCT_BRAND)
            .lowercase(Locale.US)
            .contains("lenovo")
    }

    @JvmStatic
    fun isCLIState(context: Context?, deviceState: Int): Boolean {
        var result = false
        val isCliAvailable = SettingsHelper.hasCliDisplay()
        if (!isCliAvailable) {
            return result
        }
        try {
            // A NullPointerException from the CLI manager is treated as not being in the state.
            result = CLIManager.getInstance(context).deviceState == deviceState
        } catch (e: NullPointerException) {
        }
        return result
    }

    @JvmStatic
    fun isDesktopModeWithLidClosed(): Boolean {
        val cameraApp = CameraApp.sInstance
        // Requires desktop mode together with a lid state of 0 from LidStateHelper.
        return cameraApp.mDesktopMode && LidStateHelper.getLidState(cameraApp) == 0
    }

    @JvmStatic
    fun isDesktopNaturalOrientationMode(): Boolean {
        val cameraApp = CameraApp.sInstance
        // All four conditions must hold, the first being API 33 or later.
        return isAtLeastBuildVersion(Build.VERSION_CODES.TIRAMISU) &&
                isCLIState(cameraApp, 3)
                && cameraApp.mDesktopMode &&
                com.motorola.camera.shared.Util.hasNaturalOrientationFeature(cameraApp)
    }

    @JvmStatic
    fun isDeviceOnLandscapeOnDesktopMode(): Boolean {
        return CameraApp.sInstance.mDesktopMode &&
                (OrientationEvent.mCurrentOrientation == 90 ||
                        OrientationEvent.mCurrentOrientation == 270)
    }

    /** Shows the string resId as a short platform toast; call it on the UI thread. */
    @JvmStatic
    fun toastOnUiThread(resId: Int) {
        android.widget.Toast.makeText(CameraApp.sInstance, resId, android.widget.Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun isHardwareMtk(): Boolean {
        val hardware = getHardWare()
        // Matches the normalised name from getHardWare, so any hardware name containing "mt" and
        // neither "qcom" nor "exynos" counts.
        return hardware != null && hardware.contains("mt")
    }

    @JvmStatic
    fun isHardwareQCom(): Boolean {
        val hardware = getHardWare()
        return hardware != null && hardware.contains("qcom")
    }

    @JvmStatic
    fun isKpiWarning(costTime: Long): Boolean {
        // Always false unless KPI_DEBUG is on; otherwise warns when costTime is above 5.
        return KPI_DEBUG && costTime > 5
    }

    @JvmStatic
    fun isPrcBuild(): Boolean {
        return com.motorola.camera.shared.Util.isPrcBuild()
    }

    @JvmStatic
    fun isSoftBankSKU(): Boolean {
        val info = getString(DEV_PROP_STR.CARRIER_INFO)
        // Needs an exact match against the listed carrier values.
        return info != null &&
                SettingsManager.SOFTBANK_PROPERTY_CARRIER_VALUES.contains(info)
    }

    fun loadPostViewThumbnail(
        context: Context,
        data: CameraData,
        srcSize: Size,
    ): Bitmap? {
        val screenSize = DisplayMetricsHelper.getMainDisplayRealSize()
        // Fits portrait proportions to the screen width first: a 1080x2400 screen and a 4000x3000
        // source give 1080 * 4000 / 3000 = 1440 of height.
        var targetWidth = screenSize.x
        var targetHeight = targetWidth *
                Math.max(srcSize.width, srcSize.height) /
                Math.min(srcSize.width, srcSize.height)
        // When that height exceeds the screen, the screen height is fitted instead: a 1080x1920
        // screen and a 1000x2000 source give 960x1920.
        if (targetHeight > screenSize.y) {
            targetWidth = Math.min(srcSize.width, srcSize.height) * screenSize.y /
                    Math.max(srcSize.width, srcSize.height)
            targetHeight = screenSize.y
        }

        // For landscape media, if it is extracted with portrait orientation, get the target size
        // based on the rotated srcSize
        val targetSize =
            if ((
                    srcSize.width < srcSize.height &&
                        (
                            data.orientation == 90 ||
                                data.orientation == 270
                            )
                    ) ||
                (
                    srcSize.width > srcSize.height &&
                        (
                            data.orientation == 0 ||
                                data.orientation == 180
                            )
                    )
            ) {
                // Swaps to landscape when the stored pixels and the orientation together describe
                // a landscape image: 4000x3000 at orientation 0 gives 1440x1080.
                Size(targetHeight, targetWidth)
            } else {
                Size(targetWidth, targetHeight)
            }

        return loadThumbnailByTargetSize(
            context,
            data,
            if (data.dataType == 1) {
                // Video takes its size from convertSize, with rotation 0 for portrait or square
                // sources and 90 for landscape ones, instead of the orientation test above.
                val rotation =
                    if (srcSize.width <= srcSize.height) 0 else 90
                convertSize(Size(targetWidth, targetHeight), rotation)
            } else {
                targetSize
            },
        )
    }

    @JvmStatic
    fun loadThumbnail(targetSize: Int, buffer: ByteBuffer): Bitmap? {
        var orientation = 0
        // First pass: reads only the EXIF orientation; a read failure leaves it at 0.
        try {
            val stream = ByteBufferInputStream(buffer)
            stream.use { ostream ->
                val exif = ExifInterface(ostream)
                orientation =
                    ExifUtility.getOrientationFromExif(
                        exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL,
                        ),
                    )
            }
        } catch (ignored: IOException) {
        } finally {
            // Each pass moves the buffer position, so rewinding after every pass lets the next one
            // start again from position 0; this assumes the buffer starts at position 0.
            buffer.rewind()
        }

        var dimension: Size? = null
        try {
            val stream = ByteBufferInputStream(buffer)
            stream.use { sizeStream ->
                val opts = BitmapFactory.Options()
                // Second pass decodes only the bounds, giving the image size without allocating
                // pixels.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeStream(sizeStream, null, opts)
                dimension = Size(opts.outWidth, opts.outHeight)
            }
        } catch (ignored: IOException) {
        } finally {
            buffer.rewind()
        }

        var bitmap: Bitmap? = null
        try {
            val stream = ByteBufferInputStream(buffer)
            stream.use {
                val opts = BitmapFactory.Options()
                // Picks a power-of-two sample size from the short side: 3000 / 500 = 6, and
                // highestOneBit(6) = 4; BitmapFactory treats values of 1 or less as no
                // subsampling.
                opts.inSampleSize = if (dimension != null) {
                    Math.max(
                        0,
                        Integer.highestOneBit(
                            Math.min(
                                dimension!!.width,
                                dimension!!.height,
                            ) / targetSize,
                        ),
                    )
                } else {
                    0
                }
                bitmap = BitmapFactory.decodeStream(it, null, opts)
            }
        } catch (ignored: IOException) {
        } finally {
            buffer.rewind()
        }
        // The result keeps the scale chosen by sampling and is rotated by the EXIF orientation; a
        // failed decode returns null.
        return rotateImage(bitmap, orientation.toFloat())
    }

    fun loadThumbnailByMediaStore(
        context: Context,
        id: Long,
        type: Int,
        uri: Uri,
    ): Bitmap? {
        var bitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        // Type 1 takes the video path: first a cropped frame from getVideoFrame, then the legacy
        // MINI_KIND video thumbnail if that fails.
        if (type == 1) {
            bitmap = getVideoFrame(context, uri, true)
            if (bitmap == null) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    CameraApp.sInstance.contentResolver,
                    id, MediaStore.Video.Thumbnails.MINI_KIND, options,
                )
            }
        } else {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                CameraApp.sInstance.contentResolver,
                id,
                MediaStore.Images.Thumbnails.MINI_KIND, options,
            )
        }
        return bitmap
    }

    /**
     * The photo of data scaled to fill target (a photo booth collage cell), loaded as
     * loadThumbnailByTargetSize does. When it cannot be loaded, failed is set and a white cell of
     * that size is returned.
     */
    @Throws(IOException::class)
    fun drawContent(target: Rect, context: Context, data: CameraData, failed: Ref.BooleanRef): Bitmap {
        val size = Size(target.width(), target.height())
        loadThumbnailByTargetSize(context, data, size)?.let { return it }
        // Only ever set to true, never reset, so one ref can collect failures across several
        // calls.
        failed.element = true
        return Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
        }
    }

    fun loadThumbnailByTargetSize(
        context: Context,
        data: CameraData,
        targetSize: Size,
    ): Bitmap? {
        var bitmap: Bitmap? = null
        // Data type 1 is loaded as a video frame at its own scaled size, not at targetSize.
        if (data.dataType == 1) {
            bitmap = getVideoFrame(context, data.uri, false)
        } else {
            val mediaStoreItemUri = StorageUtils.getMediaStoreUri(data)
            val cameraDataOrientation = data.orientation
            try {
                MediaStoreClient.openMediaItem(mediaStoreItemUri, "r").use { pfd ->
                    if (pfd == null) {
                        throw FileNotFoundException("Failed to open: $mediaStoreItemUri")
                    }
                    FileInputStream(pfd.fileDescriptor).use { input ->
                        bitmap = BitmapFactory.decodeStream(input, null, null)
                        bitmap = bitmap?.let {
                            val scaledBitmap = Bitmap.createScaledBitmap(
                                it, targetSize.width, targetSize.height, true,
                            )
                            // The full-size decode is recycled as soon as a separate scaled copy
                            // exists, to free its memory early.
                            if (!it.isRecycled && it !== scaledBitmap) {
                                it.recycle()
                            }
                            return@let scaledBitmap
                        }
                    }
                }
            } catch (t: Exception) {
                // fall through to the content resolver thumbnail below
            }
            // Rotation happens after scaling, so at 90 or 270 degrees the width and height of
            // targetSize come out swapped.
            bitmap = rotateImage(bitmap, cameraDataOrientation.toFloat())
        }
        // Either path can reach this fallback; a failure in the media store path leaves bitmap
        // null.
        if (bitmap == null) {
            val deleteUri = data.uri
            val deleteId = data.id
            val deleteDataType = data.dataType
            try {
                val contentResolver: ContentResolver = CameraApp
                    .sInstance
                    .contentResolver
                // A null data.uri throws at the !!; only IOException is caught here and leads to
                // the MediaStore fallback.
                bitmap = contentResolver.loadThumbnail(deleteUri!!, targetSize, null)
            } catch (ex: IOException) {
                Log.e(
                    "MotoCameraUtil",
                    "ContentResolver loadThumbnail failed, uri:$deleteUri",
                )
                bitmap = loadThumbnailByMediaStore(
                    context,
                    deleteId,
                    deleteDataType,
                    deleteUri,
                )
            }
            // Only .dng thumbnails are rotated on this fallback path.
            if (bitmap != null && data.fileName.endsWith(".dng")) {
                bitmap = rotateImage(bitmap, data.orientation.toFloat())
            }
        }
        return bitmap
    }

    @Throws(IOException::class)
    @JvmStatic
    fun readFile(file: File?): ByteBuffer {
        var `is`: FileInputStream? = null
        var os: ByteArrayOutputStream? = null
        try {
            `is` = FileInputStream(file)
            os = ByteArrayOutputStream()
            // Reads the whole file into memory; the wrapped buffer starts at position 0, as
            // loadThumbnail requires.
            copyStream(`is`, os)
            return ByteBuffer.wrap(os.toByteArray())
        } finally {
            // Both streams are closed even when the copy throws, and the exception still reaches
            // the caller.
            closeSilently(os)
            closeSilently(`is`)
        }
    }

    @JvmStatic
    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun recycleImageView(imageView: ImageView?) {
        if (imageView == null) {
            return
        }
        val d = imageView.drawable
        if (d == null) {
            return
        } else if (d is BitmapDrawable) {
            val bitmap = d.bitmap
            if (bitmap != null) {
                // The bitmap is removed from the view before it is recycled, so the view never
                // draws a recycled bitmap.
                imageView.setImageBitmap(null)
                bitmap.recycle()
            }
            d.setCallback(null)
        }
    }

    @JvmStatic
    fun roundToFour(value: Int): Int {
        // Rounds up to a multiple of 4: values of 0 or less give 0, 1 to 4 give 4, 5 gives 8 and 8
        // stays 8.
        if (value <= 0) {
            return 0
        }

        if (value <= 4) {
            return 4
        }

        return if (value % 4 != 0) value + (4 - value % 4) else value
    }

    @JvmStatic
    fun setupGalleryWithCustomAnimation(): Boolean {
        // Needs the feature flag and never applies in desktop mode.
        return AppFeatures.LazyLoader.supports(AppFeatures.Feature.LAUNCH_GALLERY_CUSTOMER_ANIMATION) &&
                !CameraApp.sInstance.mDesktopMode
    }

    @JvmStatic
    fun stripVariant(device: String?): String {
        // device must not be null; the !! throws otherwise.
        return com.motorola.camera.shared.Util.stripVariant(device!!)
    }

    fun toString(obj: Any?): String {
        // Each primitive array type needs its own branch because Arrays.toString is overloaded per
        // array type.
        if (obj is ByteArray) {
            return java.util.Arrays.toString(obj)
        } else if (obj is IntArray) {
            return java.util.Arrays.toString(obj)
        } else if (obj is LongArray) {
            return java.util.Arrays.toString(obj)
        } else if (obj is FloatArray) {
            return java.util.Arrays.toString(obj)
        } else if (obj is DoubleArray) {
            return java.util.Arrays.toString(obj)
        } else if (obj is Array<*>) {
            return java.util.Arrays.toString(obj)
        }
        // Anything else, including null, uses Kotlin's toString, which gives "null" for null.
        return obj.toString()
    }

    /**
     * Holds what is needed to start an activity for a result: the intent, its request code, and an
     * orientation and extras bundle that can be changed after creation.
     */
    class ActivityLaunchRequestInfo(
        @JvmField val intent: Intent?,
        @JvmField val requestCode: Int, @JvmField var orientation: Int, @JvmField var bundle: Bundle?,
    ) {
        /**
         * Launch request types; a type's code is its ordinal plus one (Camera starts the activity
         * with the ordinal as the platform request code).
         */
        object LAUNCH_REQUEST_CODE {
            const val GALLERY = 1
        }

        /**
         * The className part always prints null.
         */
        override fun toString(): String {
            return "ActivityLaunchRequestInfo{" +
                    "intent=" + intent +
                    ", className=" + null +
                    ", requestCode=" + requestCode +
                    ", orientation=" + orientation +
                    ", bundle=" + bundle +
                    '}'
        }
    }

    @JvmField
    val GET_TARGETS_MTD: Method? =
        try {
            val clazz = Class.forName("android.hardware.camera2.CaptureRequest")
            clazz.getDeclaredMethod("getTargets")
        } catch (e: Exception) {
            null
        }
}

/**
 * Reads straight from the buffer, moving its position; loadThumbnail rewinds it after each pass.
 */
private class ByteBufferInputStream(private val buffer: ByteBuffer) : InputStream() {
    /**
     * Masking with 0xFF turns signed bytes into 0..255, so that -1 only ever signals the end of
     * the stream.
     */
    override fun read(): Int = if (buffer.hasRemaining()) buffer.get().toInt() and 0xFF else -1

    override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
        // A zero-length request returns 0 even at the end of the buffer, as InputStream requires.
        if (length == 0) {
            return 0
        }
        if (!buffer.hasRemaining()) {
            return -1
        }
        // Never reads more than remains, so a short final read returns only the bytes left.
        val count = min(length, buffer.remaining())
        buffer.get(bytes, offset, count)
        return count
    }
}

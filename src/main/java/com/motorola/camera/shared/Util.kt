/*
 * Static helpers shared by the camera code: device identification from system properties (device
 * name, region and build flags), orientation arithmetic for the camera sensor, store intents and
 * URIs, sensor lookup, memory and asset checks, and cutout points read from the device config. The
 * object holds no state apart from the KPI_DEBUG flag and constant values, so its methods can be
 * called in any order. The property-based methods read DeviceProperties on every call rather than
 * caching the result.
 */
package com.motorola.camera.shared

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.motorola.camera.JsonConfig
import com.motorola.camera.utility.DisplayMetricsHelper
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import org.json.JSONException

/** Collection of utility functions used in this package.  */
object Util {
    /**
     * The number of bytes in one mebibyte (2^20), used to turn ActivityManager's byte count into
     * MiB.
     */
    const val MEGABYTE = 1048576
    const val LOW_RAM_DEVICE_CONFIG_LIMIT_GB = 4

    @JvmField
    var KPI_DEBUG = false

    @JvmField
    val INDIA_PROPERTY_CARRIER_VALUES =
        Collections.unmodifiableList(
            listOf("retin", "amzin", "jioin", "airin", "retjio"),
        )

    @JvmStatic
    fun closeSilently(c: InputStream?) {
        // Any Throwable from close is swallowed, so callers in cleanup paths never see an
        // exception.
        if (c == null) return
        try {
            c.close()
        } catch (t: Throwable) {
            // do nothing
        }
    }

    @JvmStatic
    fun correctOrientationRelativeToSensor(
        nRdwDeviceOrientation: Int,
        nCameraFacingType: Int,
        nCameraOrientation: Int,
        isMirrorFlipEnabled: Boolean,
    ): Int {
        // Rounds the raw angle to the nearest multiple of 90, with halfway values rounding up. For
        // example, 44 gives 0, 100 gives 90, and -1 gives 0. An input of 315 gives 360, which the
        // modulo below maps back to the same result as 0.
        val nCrtDeviceOrientation = ((nRdwDeviceOrientation + 45) / 90) * 90

        fun baseCameraOrientation(): Int {
            // Mirror flip turns the sensor orientation by 180, so 90 becomes 270 and 270 becomes
            // 90.
            if (!isMirrorFlipEnabled) return nCameraOrientation
            return (nCameraOrientation - 180 + 360) % 360
        }

        // Non-front cameras without mirror flip add the device rotation, e.g. 90 + 90 gives 180.
        // Front cameras and mirrored ones subtract it instead, e.g. a front camera at 270 with the
        // device at 90 gives 180. The +360 keeps the result non-negative.
        if (CameraCharacteristics.LENS_FACING_FRONT != nCameraFacingType && !isMirrorFlipEnabled) {
            return (baseCameraOrientation() + nCrtDeviceOrientation) % 360
        }

        return (baseCameraOrientation() - nCrtDeviceOrientation + 360) % 360
    }

    @JvmStatic
    fun createGooglePlayStoreIntent(packageName: String): Intent =
        createStoreIntent(
            "https://play.google.com/store/apps/details?id=%s",
            "com.android.vending",
            packageName,
        )

    @JvmStatic
    fun getCamAlignedSensor(
        manager: SensorManager,
        type: Int,
    ): Sensor? {
        // The first sensor of this type whose name marks it as camera-aligned wins. Without one,
        // the default sensor for the type is returned, which may be null.
        manager.getSensorList(type).forEach { sensor ->
            if (isCamAlignedSensor(sensor)) return sensor
        }
        return manager.getDefaultSensor(type)
    }

    @JvmStatic
    fun getCountry(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // CDMA phones skip the network country and go straight to the SIM country. If both are
        // empty, the result becomes null.
        var countryId = if (TelephonyManager.PHONE_TYPE_CDMA != telephonyManager.phoneType) telephonyManager.networkCountryIso else null
        if (TextUtils.isEmpty(countryId)) countryId = telephonyManager.simCountryIso
        if (TextUtils.isEmpty(countryId)) countryId = null

        return countryId
    }

    @JvmStatic
    fun getDevice(): String {
        val carrierInfo = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CARRIER_INFO)
        // One carrier value switches the lookup to the vendor device property.
        val device: String =
            if (Objects.equals(carrierInfo, "docomo")) {
                DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.TARGET_VENDOR_DEVICE)
            } else {
                DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.TARGET_DEVICE)
            }
        val deviceShortName = stripVariant(device)
        // For these four names the variant suffix is dropped, and a second-variant name is picked
        // from the camera variant property. For cancunf it is picked instead from a non-null radio
        // value that does not start with INDIA or EU. Otherwise the short name is returned.
        if (deviceShortName == "hanoip" || deviceShortName == "pstar" ||
            deviceShortName == "cancunf" || deviceShortName == "scout"
        ) {
            val cameraVariant = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CAMERA_VARIANT)
            val radio = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.HARDWARE_RADIO)
            if (deviceShortName == "hanoip" && "2" == cameraVariant) {
                return "hanoip2"
            } else if (deviceShortName == "pstar" && "2" == cameraVariant) {
                return "pstar2"
            } else if (deviceShortName == "cancunf" && radio != null &&
                !radio.startsWith("INDIA") &&
                !radio.startsWith("EU")
            ) {
                return "cancunf2"
            } else if (deviceShortName == "scout" && "2" == cameraVariant) {
                return "scout2"
            }
            return deviceShortName
        }
        // Other devices are matched on the full, unstripped name, so only exact aliases are
        // renamed and every other name passes through unchanged.
        return when (device) {
            "arcfox" -> "arcf"
            "corfup" -> "corfur"
            "corfuq" -> "corfur"
            "cuscoi" -> "cusco"
            "rhodei" -> "rhodec"
            "taipei" -> "cancunf_taipei"
            "paro" -> "paros"
            "ctwov" -> "ctwo"
            "cypfg" -> "cypfq"
            "monai" -> "mona"
            "oneli" -> "li"
            "sorap" -> "paros"
            else -> device
        }
    }

    @JvmStatic
    fun getDeviceNameWithRAM(
        totalRAMGb: Int,
        deviceName: String,
    ) = if (totalRAMGb <= Util.LOW_RAM_DEVICE_CONFIG_LIMIT_GB) {
        // For example, 4 and "x" give "x_4GB", while 6 and "x" give "x".
        deviceName + "_" + totalRAMGb + "GB"
    } else {
        deviceName
    }

    @JvmStatic
    fun getGooglePlayMarketUri(applicationPackage: String) =
        Uri.parse(
            String.format("market://details?id=%s", applicationPackage),
        )

    @JvmStatic
    fun getTotalRAMMiB(context: Context): Int {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memInfo = ActivityManager.MemoryInfo()
        var totalRAMInMb = 0
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo)
            // totalMem is in bytes, so 8589934592 bytes gives 8192. With no ActivityManager the
            // result stays 0.
            totalRAMInMb = (memInfo.totalMem / Util.MEGABYTE).toInt()
        }
        return totalRAMInMb
    }

    @JvmStatic
    fun hasAsset(
        context: Context,
        file: String,
    ): Boolean {
        var found = false
        try {
            // Only names directly in the asset root are listed, so a path into a subfolder is
            // reported as missing.
            val assetList = context.assets.list("")
            if (true == assetList?.contains(file)) found = true
            if (!found && !Util.isProductionBuild()) {
                Log.i(
                    "camera2.shared",
                    "asset not found: /$file in ${Arrays.toString(assetList)}",
                )
            }
        } catch (e: IOException) {
            Log.e("camera2.shared", "failed to check /$file, err:$e")
        }
        return found
    }

    @JvmStatic
    fun hasNaturalOrientationFeature(context: Context?): Boolean {
        context?.packageManager?.let { packageManager ->
            return packageManager.hasSystemFeature("com.motorola.camera.stand_mode")
        }
        return false
    }

    @JvmStatic
    fun isAtLeastBuildVersion(buildVersion: Int) = Build.VERSION.SDK_INT >= buildVersion

    @JvmStatic
    fun isCamAlignedSensor(sensor: Sensor) = sensor.name.contains("CAM_ALIGNED")

    @JvmStatic
    fun isPrcBuild(): Boolean {
        val carrier_id = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PROPERTY_KEY_CUSTOMERID)
        val region = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PROPERTY_KEY_REGION)
        val isProductPrc = isProductPrc()

        // Any one of the three is enough to count as a PRC build: the customer id, the region, or
        // the product flag.
        return TextUtils.equals("retcn", carrier_id) ||
            TextUtils.equals(
                "prc",
                region,
            ) ||
            isProductPrc
    }

    @JvmStatic
    fun isProductPrc(): Boolean {
        val productIsPrc = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PRODUCT_IS_PRC)
        return !TextUtils.isEmpty(productIsPrc) && "true" == productIsPrc
    }

    @JvmStatic
    fun isProductWhiteLabel() = "true" == DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PRODUCT_IS_WHITE_LABEL)

    /**
     * Only the exact value "false" marks a non-production build. Any other value, including null
     * or empty, counts as production.
     */
    @JvmStatic
    fun isProductionBuild() = "false" != DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PROPERTY_KEY_IS_PRODUCTION)

    @JvmStatic
    fun stripVariant(name: String): String {
        var deviceShortName = name
        if (!TextUtils.isEmpty(name)) {
            // Keeps the text before the first underscore, so "abc_def" gives "abc". A name without
            // an underscore, or an empty one, comes back unchanged.
            val parts = deviceShortName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isNotEmpty()) {
                deviceShortName = parts[0]
            }
        }
        return deviceShortName
    }

    /**
     * URLFormat must contain one %s for the package. setPackage limits the intent to the given
     * store app, so starting it fails if that app is not installed.
     */
    @JvmStatic
    fun createStoreIntent(
        URLFormat: String,
        marketPackage: String,
        applicationPackage: String,
    ) = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(String.format(URLFormat, applicationPackage)),
    ).setPackage(marketPackage)

    /**
     * The display cutout centres of the device config: "x"/"y" of each entry, scaled to the real
     * display when the entry gives another "width"/"height" reference size (the same points
     * Controller builds its cutout provider from). No list, or a malformed one, gives no points.
     */
    @JvmStatic
    fun retrieveCutoutsPosition(): ArrayList<PointF> {
        val points = ArrayList<PointF>()
        val cutoutCoordinates = JsonConfig.mDeviceConfigHolder.mDisplayCutoutsCoordinates ?: return points
        val realDisplaySize = DisplayMetricsHelper.getMainDisplayRealSize()
        try {
            for (i in 0 until cutoutCoordinates.length()) {
                val dc = cutoutCoordinates.getJSONObject(i)
                val x = dc.getDouble("x")
                val y = dc.getDouble("y")
                // A missing width means the point is already in real display pixels. When the
                // width differs from the display width, height becomes required, and a missing
                // height throws a JSONException.
                val width = if (dc.has("width")) dc.getDouble("width") else realDisplaySize.x.toDouble()
                if (realDisplaySize.x.toDouble() == width) {
                    points.add(PointF(x.toFloat(), y.toFloat()))
                } else {
                    val height = dc.getDouble("height")
                    // Each axis is scaled by real size over reference size. For example, x 540 on
                    // a 1080-wide reference with a 1440-wide display gives 720.
                    points.add(PointF((x * realDisplaySize.x / width).toFloat(),
                            (y * realDisplaySize.y / height).toFloat()))
                }
            }
        } catch (e: JSONException) {
            Log.e("Util", "Improperly formatted cutout display values array", e)
            // One bad entry discards the points already read, so the result is either every point
            // or none.
            points.clear()
        }
        return points
    }
}

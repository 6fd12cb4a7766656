/*
 * Loads the camera's mcf JSON configuration either from an encrypted, GZIP-compressed app asset or
 * from override files in a directory, and merges JSON objects. For the asset path, readMcfConfig
 * picks an asset name through getFeasibleDeviceName, which tries a RAM-specific name, then an
 * India-carrier name, then a plain name, and decryptJSonConfig turns that asset into plain bytes.
 * For the directory path, readOverrideMcfConfig parses one or two matching files with
 * parseJsonFile and minifyJson and merges them with consolidateJson. It then counts imagers to
 * choose a per-sensor-count base file and merges that file's common-device section into the device
 * entry. The merge helpers mutate and return their second argument, and getRegion derives a region
 * string from the country and caches it in REGION.
 */
package com.motorola.camera.shared

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import com.motorola.camera.CameraApp
import com.motorola.camera.tuning.content.TuningProviderHelper
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
object McfUtil {
    @JvmField
    val TAG: String = McfUtil::class.java.simpleName
    /**
     * Names of the per-sensor-count base files that readOverrideMcfConfig reads from the override
     * directory; the imagers count picks one of them.
     */
    private const val ASSET_MCF_CONFIG_BASE_FOUR_SENSOR = "mcf_config_base_four_sensor"
    private const val ASSET_MCF_CONFIG_BASE_FIVE_SENSOR = "mcf_config_base_five_sensor"
    private const val ASSET_MCF_CONFIG_BASE_SIX_SENSOR = "mcf_config_base_six_sensor"
    private const val ASSET_MCF_CONFIG_BASE_SEVEN_SENSOR = "mcf_config_base_seven_sensor"
    private const val ASSET_MCF_CONFIG_BASE_TWO_SENSOR = "mcf_config_base_two_sensor"
    private const val ASSET_MCF_CONFIG_BASE_THREE_SENSOR = "mcf_config_base_three_sensor"
    private const val ASSET_MCF_CONFIG_BASE_NINE_SENSOR = "mcf_config_base_nine_sensor"
    private const val ASSET_MCF_CONFIG_BASE_EIGHT_SENSOR = "mcf_config_base_eight_sensor"
    /**
     * Every asset and override file name that this code looks up starts with this prefix.
     */
    private const val ASSET_MCF_CONFIG_PREFIX = "mcf_config_"
    /**
     * Appended to the device name to form the India-carrier asset candidate.
     */
    private const val ASSET_MCF_CONFIG_SUFFIX = "_india"
    /**
     * Used both as the Cipher transformation and as the key algorithm, so the provider's defaults
     * decide the mode and padding.
     */
    private const val ENCRYPTION_METHOD = "Blowfish"
    private const val ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER"
    private const val DEFAULT_ENCRYPTION_KEY = "MOT_DFT_"
    /**
     * Top-level key in a base sensor file whose object is merged into the device entry.
     */
    private const val JSON_COMMON_DEVICE = "common-device"
    /**
     * Array key whose length gives the sensor count used to pick a base file.
     */
    private const val JSON_IMAGERS = "imagers"

    /**
     * Cached result of getRegion; it stays empty until the first call computes a region.
     */
    @JvmField
    var REGION: String = ""


    /**
     * Read mcf config from either the asset directory or external directory
     *
     * @return JSON file in byte array
     */
    @JvmStatic
    fun readMcfConfig(context: Context, deviceName: String, useExternalDir: Boolean): ByteArray {
        // The variant is stripped before both lookups, and the asset name is resolved even when
        // the external directory is used, so the asset checks in getFeasibleDeviceName run on both
        // paths.
        val strippedDeviceName = Util.stripVariant(deviceName)
        val feasibleDeviceName = getFeasibleDeviceName(context, strippedDeviceName)
        try {
            return if (useExternalDir) {
                // Override files are looked up in the app's files directory by the stripped name;
                // the resolved asset name is not used on this path.
                readOverrideMcfConfig(context.filesDir, strippedDeviceName)
            } else {

                // mcf config assets are shipped encrypted and GZIP-compressed
                decryptJSonConfig(context, feasibleDeviceName)
            }
        } catch (e: IOException) {
            throw e
        }

    }


    @JvmStatic
    @Throws(JSONException::class, IOException::class)
    fun readMcfConfig(context: CameraApp, deviceName: String): ByteArray {
        // The CameraApp overload always reads from the assets, never from the override directory.
        return readMcfConfig(context as Context, deviceName, false)
    }


    /**
     * merge base json and override json, base json first, override json later.
     *
     * @return consolidated json
     */
    @JvmStatic
    fun consolidateJson(baseJson: JSONObject?, overrideJson: JSONObject?): JSONObject? {
        // If either side is null or empty, the other is returned unchanged. Otherwise overrideJson
        // is modified in place and returned, and names() cannot be null because base has at least
        // one key.
        if (baseJson == null || baseJson.length() == 0) return overrideJson
        if (overrideJson == null || overrideJson.length() == 0) return baseJson

        val baseJsonKeys = baseJson.names()

        var key: String
        var value: Any

        var i = 0
        val accNumber = baseJsonKeys!!.length()
        while (i < accNumber) {
            key = baseJsonKeys.optString(i)
            value = baseJson.get(key)
            // Keys missing from override are copied over. For a key present in both whose base
            // value is not an object, the base value replaces the override value, and only object
            // values recurse. Example: base {a:1,b:{x:1}} with override {a:2,b:{y:2}} gives
            // {a:1,b:{x:1,y:2}}.
            if (!overrideJson.has(key) || value !is JSONObject) {
                overrideJson.put(key, value)
            } else {
                // The recursive call merges into the override's nested object in place;
                // getJSONObject throws JSONException if the override holds a non-object under this
                // key.
                consolidateJson(value, overrideJson.getJSONObject(key))
            }
            i++
        }

        return overrideJson
    }


    /**
     * Consolidate common-device view with device view specified in the given
     * overrideJson.
     *
     * @return consolidated json
     * @throws JSONException
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun consolidateJsonForDevice(baseJson: JSONObject?, overrideJson: JSONObject?, device: String): JSONObject? {
        if (baseJson == null || baseJson.length() == 0) return overrideJson
        if (overrideJson == null || overrideJson.length() == 0) return baseJson

        val baseJsonKeys = baseJson.names()

        var key: String
        var value: Any

        var i = 0
        val accNumber = baseJsonKeys!!.length()
        while (i < accNumber) {
            key = baseJsonKeys.optString(i)
            value = baseJson.get(key)
            // Only the base's common-device object is used; every other base key is ignored, and
            // the loop stops after the first match.
            if (key == JSON_COMMON_DEVICE && value is JSONObject) {
                // Merges common-device into the override's entry named by device while keeping
                // values already there; getJSONObject throws JSONException if that entry is
                // missing or not an object. Without a common-device object in base, overrideJson
                // is returned untouched.
                consolidateJsonWithoutOverlay(value, overrideJson.getJSONObject(device))
                break
            }
            i++
        }

        return overrideJson
    }

    /**
     * The function to consolidate json without replacing for any
     * key existing in both jsonObjects
     *
     * @param currentObject jsonObject to consolidate
     * @param overrideObject jsonObject to consolidate against
     * @exception JSONException
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun consolidateJsonWithoutOverlay(currentObject: JSONObject?, overrideObject: JSONObject?) {
        if (currentObject == null || currentObject.length() == 0) return
        if (overrideObject == null || overrideObject.length() == 0) return

        val currentKeys: JSONArray? = currentObject.names()

        var key: String
        var value: Any

        for (i in 0 until currentKeys!!.length()) {
            key = currentKeys.optString(i)
            value = currentObject.get(key)
            // Existing override values always win. A missing key takes the current value, and a
            // key present in both recurses only when the current value is an object. Example:
            // current {a:1,b:{x:1}} into override {a:2,b:{y:2}} gives {a:2,b:{x:1,y:2}}.
            if (!overrideObject.has(key)) {
                overrideObject.put(key, value)
            } else if (value is JSONObject) {
                // getJSONObject throws JSONException when the override's value under this key is
                // not an object.
                consolidateJsonWithoutOverlay(value, overrideObject.getJSONObject(key))
            }
        }
    }

    /**
     * Blowfish decryption
     *
     * @return byte array of decrypted JSON file
     */
    @JvmStatic
    fun decryptJSonConfig(context: Context, device: String): ByteArray {
        try {
            val keyString = ENCRYPTION_KEY.ifEmpty { DEFAULT_ENCRYPTION_KEY }
            val cipher = Cipher.getInstance(ENCRYPTION_METHOD)

            val keyBytes = keyString.toByteArray(StandardCharsets.UTF_8)
            val key = SecretKeySpec(keyBytes, ENCRYPTION_METHOD)
            cipher.init(Cipher.DECRYPT_MODE, key)

            // device here is the full asset name produced by getFeasibleDeviceName, not a bare
            // device name.
            val `in`: InputStream = context.assets.open(device)
            val cipherInputStream = CipherInputStream(`in`, cipher)
            // Bytes flow from the asset through Blowfish decryption and then GZIP decompression
            // into memory; closing the outer GZIP stream through use also closes the cipher and
            // asset streams beneath it.
            GZIPInputStream(cipherInputStream).use { gzipInputStream ->
                ByteArrayOutputStream().use { out ->
                    gzipInputStream.copyTo(out)
                    return out.toByteArray()
                }
            }
        } catch (e: Exception) {
            // Every failure, including a missing algorithm, a rejected key, a missing asset or
            // corrupt GZIP data, reaches the caller as an IOException, with non-IO causes wrapped.
            throw if (e !is IOException) IOException(e) else e
        }
    }
    /*
     * Picks the mcf config asset for the device, in this order:
     *
     *    mcf_config_<device name with RAM size>
     *    mcf_config_<device>_india (only for India carriers)
     *    mcf_config_<device>
     *
     * The first asset that exists wins; the last one is the default.
     */
    @JvmStatic
    fun getFeasibleDeviceName(context: Context, device: String): String {
        var feasibleDeviceName: String
        val carrier = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CARRIER_INFO)

        feasibleDeviceName = ASSET_MCF_CONFIG_PREFIX
        // Check if India carrier, if yes then build fallback device name with _india
        if (!TextUtils.isEmpty(carrier) && Util.INDIA_PROPERTY_CARRIER_VALUES.contains(carrier)) {
            // The India name is only a candidate: it is returned below only if that asset exists.
            feasibleDeviceName += "$device$ASSET_MCF_CONFIG_SUFFIX"
        } else {
            feasibleDeviceName += device
        }
        // total RAM rounded up to whole GiB
        val ramInGiB = (Util.getTotalRAMMiB(context) + 1023) / 1024
        // The RAM-specific name uses the rounded-up GiB count, for example 5800 MiB gives (5800 +
        // 1023) / 1024 = 6 in integer division, while 6145 MiB gives 7.
        val fallbackDeviceName = ASSET_MCF_CONFIG_PREFIX + Util.getDeviceNameWithRAM(ramInGiB, device)

        // Check if fallback is available, else default is mcf_config_<device>
        feasibleDeviceName = when {
            // The order decides priority, so the RAM-specific asset beats the carrier-based name.
            // If neither exists, the plain name is returned without checking it, and a missing
            // asset then makes decryptJSonConfig throw IOException.
            Util.hasAsset(context, fallbackDeviceName) -> fallbackDeviceName
            Util.hasAsset(context, feasibleDeviceName) -> feasibleDeviceName
            else -> ASSET_MCF_CONFIG_PREFIX + device
        }
        return feasibleDeviceName
    }

    @JvmStatic
    @Suppress("unused")
    fun readTuningMcfConfig(context: Context, deviceName: String): ByteArray {
        val strippedDeviceName = Util.stripVariant(deviceName)
        getFeasibleDeviceName(context, strippedDeviceName)

        synchronized(TuningProviderHelper::class.java) {
            val bytes = "{}".toByteArray()
            // the whitelist lookup does not change the result, an empty JSON object is returned
            TuningProviderHelper.WHITE_LIST.contains(strippedDeviceName)
            return bytes
        }
    }

    @JvmStatic
    fun getRegion(context: Context): String {
        // Once REGION is set, later calls return it without consulting the country again, and
        // assigning REGION directly bypasses the lookup.
        if (REGION.isNotEmpty()) {
            return REGION
        }
        val AFRICA = arrayOf(
            "ao", "bf", "bj", "bw", "bi", "cm", "cv", "cf", "cd", "cg", "ci", "dz", "dj", "eg", "eh", "er",
            "et", "ga", "gq", "gh", "gm", "gn", "gw", "km", "ls", "lr", "ly", "mg", "mw", "ml", "mr", "mu",
            "ma", "mz", "na", "ng", "ne", "re", "rw", "sh", "st", "sn", "sc", "sl", "so", "ss", "sd", "sz",
            "tz", "tg", "tn", "ug", "yt", "za", "zm", "zw"
        )
        val LATAM = arrayOf(
            "ag", "ar", "bb", "bo", "br", "bs", "bz", "cl", "cu", "cr", "do", "gd", "gt", "gy", "hn", "ht",
            "jm", "kn", "lc", "mx", "ni", "pa", "pe", "py", "sr", "sv", "tt", "uy", "vc", "ve"
        )
        val EUROPE = arrayOf(
            "ax", "al", "ae", "ad", "at", "by", "be", "ba", "bh", "bg", "ch", "co", "cy", "cz", "de", "dk",
            "ee", "es", "fo", "fi", "fr", "gb", "gi", "gr", "gg", "hr", "hu", "ie", "is", "im", "iq", "ir",
            "it", "il", "je", "jo", "kw", "lb", "li", "lt", "lv", "mk", "mt", "md", "mc", "me", "nl", "no",
            "nk", "om", "pl", "ps", "pt", "qa", "ro", "ru", "sa", "se", "sm", "sy", "rs", "sj", "se", "sk",
            "si", "tr", "ua", "uk", "va", "ye"
        )
        val NORTHAMERICA = arrayOf(
            "ai",
            "ca",
            "us"
        )
        val OCEANIA = arrayOf(
            "au",
            "nc",
            "nz",
            "nf",
            "um"
        )
        val ASIA = arrayOf(
            "cn",
            "hk",
            "in",
            "jp",
            "kp",
            "kr",
            "lk",
            "mn",
            "mo",
            "pf",
            "tw",
            "vn"
        )

        // A null country becomes the literal string null, which maps to latam below.
        val country = Util.getCountry(context) ?: "null"

        // Matching is exact and case-sensitive against lowercase codes, and the first matching
        // list wins. For example, de gives us, in gives asia and ng gives latam, while an unlisted
        // or uppercase code such as DE falls through to latam.
        if (country == "null") REGION = "latam"
        else if (country in LATAM) REGION = "latam"
        else if (country in AFRICA) REGION = "latam"
        else if (country in EUROPE) REGION = "us"
        else if (country in NORTHAMERICA) REGION = "us"
        else if (country in OCEANIA) REGION = "us"
        else if (country in ASIA) REGION = "asia"
        else REGION = "latam"

        return REGION
    }

    /**
     * minify json string of mcf config
     *
     * @param jsonByteArray
     * @return minified json string
     * @throws JsonSyntaxException
     * @throws JsonIOException
     */
    @JvmStatic
    fun minifyJson(jsonByteArray: ByteArray): String {
        // Gson parses the UTF-8 text into a tree and toString writes it back without whitespace,
        // so { "a": 1 } becomes {"a":1}.
        val jsonStr = String(jsonByteArray, StandardCharsets.UTF_8)
        val `in` = StringReader(jsonStr)
        val json: JsonElement = try {
            val jsonReader = JsonReader(`in`)
            val parsed = JsonParser.parseReader(jsonReader)
            // Rejects trailing content after the first value, such as two objects back to back; a
            // document parsed as JSON null skips this check.
            if (!parsed.isJsonNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonSyntaxException("Did not consume the entire document.")
            }
            parsed
        } catch (e: MalformedJsonException) {
            // Reader and number errors are rethrown as Gson's unchecked JsonSyntaxException or
            // JsonIOException, so callers see no checked exception from this method.
            throw JsonSyntaxException(e)
        } catch (e: IOException) {
            throw JsonIOException(e)
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }

        return json.toString()
    }

    /**
     * simple util functions to parse JSON file into JSONObject
     *
     * @return JSONObject parsed from JSON file, null if fileName is "" or the file is empty
     * @throws IOException
     * @throws JSONException
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun parseJsonFile(dir: File, fileName: String?): JSONObject? {
        // A null fileName throws NullPointerException through !!, while an empty name returns
        // null; readOverrideMcfConfig relies on this for an absent second file.
        if (fileName!!.isEmpty()) {
            return null
        }

        var fis: FileInputStream? = null
        var dis: DataInputStream? = null
        val minified: String
        try {
            val jsonFile = File(dir, fileName)
            fis = FileInputStream(jsonFile)
            // available() is taken as the full file size, and readFully throws EOFException if
            // fewer bytes arrive.
            val length = fis.available()
            val results = ByteArray(length)
            dis = DataInputStream(fis)
            dis.readFully(results)
            // An empty file yields null rather than an empty object, which the consolidate helpers
            // treat as absent.
            if (length == 0) return null
            minified = minifyJson(results)
        } finally {
            // Both streams are closed on every path, including the early return and parse
            // failures.
            Util.closeSilently(fis)
            Util.closeSilently(dis)
        }
        // minifyJson has already checked the syntax with Gson; JSONObject still throws
        // JSONException if the top-level value is not an object.
        return JSONObject(minified)
    }

    /**
     * function to read override mcf config files from the given directory, files will be overriden
     * based on file name, with override file specified later
     *
     * @return byte array of json
     * @throws IOException
     * @throws JSONException
     */
    @JvmStatic
    fun readOverrideMcfConfig(dir: File?, newDevice: String): ByteArray {
        var override1Json: JSONObject?
        var override2Json: JSONObject?
        var baseJson: JSONObject?
        var override1File = ""
        var override2File = ""
        val deviceName = Util.stripVariant(newDevice)
        val jsonFile = ASSET_MCF_CONFIG_PREFIX + deviceName
        // Matches any regular file whose name starts with mcf_config_ plus the device name, so
        // longer names sharing that prefix also count.
        val fileFilter = FileFilter { pathname ->
            pathname.isFile && pathname.name.startsWith(jsonFile)
        }

        if (dir == null) {
            throw IOException("dir is null")
        }

        val fileCount: Int

        // check override file count constraint
        val mcfOverrideFiles = dir.listFiles(fileFilter)

        // listFiles returns null when dir is not a readable directory, and that case is counted as
        // zero files.
        fileCount = mcfOverrideFiles?.size ?: 0

        // Exactly one or two matching files are accepted; zero, or more than two, throws
        // IOException.
        if (mcfOverrideFiles != null && (fileCount == 1 || fileCount == 2)) {
            if (fileCount == 1) override1File = mcfOverrideFiles[0].name
            if (fileCount == 2) {
                override2File = mcfOverrideFiles[1].name
                override1File = mcfOverrideFiles[0].name
            }
        } else {
            Log.e(TAG, "MCF config override file not found")
            throw IOException("MCF config override file not found")
        }

        try {
            // The second listed file is the merge base and the first is the override, in whatever
            // order listFiles returned them. With a single file, the second name stays empty,
            // parseJsonFile returns null and consolidateJson returns the first file's object
            // unchanged.
            override1Json = parseJsonFile(dir, override2File)
            override2Json = parseJsonFile(dir, override1File)
            /*
          consolidate override jsons based on their order
         */
            baseJson = consolidateJson(override1Json, override2Json)

            // get the mcf config sensor count
            var numSensors = 0
            // numSensors stays 0 when the merged config is null or empty, and becomes 3 when no
            // top-level entry has an imagers array; otherwise the first entry with imagers sets
            // the count. Each top-level value must be an object, or getJSONObject throws
            // JSONException.
            if (baseJson != null && baseJson.length() != 0) {
                numSensors = 3
                val phoneKeys = baseJson.names()
                for (i in 0 until phoneKeys!!.length()) {
                    val key = phoneKeys.optString(i)
                    val phoneJSon = baseJson.getJSONObject(key)
                    if (phoneJSon.has(JSON_IMAGERS)) {
                        numSensors = phoneJSon.getJSONArray(JSON_IMAGERS).length()
                        break
                    }
                }
            }
            // Counts 2, 3 and 5 to 9 each pick their own base file, and any other count, including
            // 0, 1 and 4, uses the four-sensor base. For example, six imagers select
            // mcf_config_base_six_sensor. That file is read from dir like the overrides, so if it
            // is missing the FileNotFoundException is not caught here.
            val mcfConfigBaseSensor = when (numSensors) {
                2 -> ASSET_MCF_CONFIG_BASE_TWO_SENSOR
                3 -> ASSET_MCF_CONFIG_BASE_THREE_SENSOR
                5 -> ASSET_MCF_CONFIG_BASE_FIVE_SENSOR
                6 -> ASSET_MCF_CONFIG_BASE_SIX_SENSOR
                7 -> ASSET_MCF_CONFIG_BASE_SEVEN_SENSOR
                8 -> ASSET_MCF_CONFIG_BASE_EIGHT_SENSOR
                9 -> ASSET_MCF_CONFIG_BASE_NINE_SENSOR
                else -> ASSET_MCF_CONFIG_BASE_FOUR_SENSOR
            }

            // merge the base config for the sensor count into the device entry
            baseJson = consolidateJsonForDevice(parseJsonFile(dir, mcfConfigBaseSensor), baseJson, deviceName)

            // just str conversion, no json validation
            val minifiedConfigBytes = baseJson.toString().toByteArray()

            return minifiedConfigBytes
        } catch (e: JSONException) {
            // Only JSON errors are logged here; IOExceptions from reading the files pass straight
            // through.
            Log.e(TAG, "fail to consolidate and override MCF config")
            throw e
        }
    }
}

/*
 * One class takes several roles, each branching on classId: a Dynamite VersionPolicy together with
 * the IVersions it can be handed, a Gson ObjectConstructor, and a Lottie gradient parser. The
 * constructors fix classId, but parse may overwrite it with a stop count, which then changes what
 * the other roles return for that instance. The companion's static helpers are independent of any
 * instance. They forward a capture stream call, build the ML model list JSON, and open the Wi-Fi
 * panel. They also map degrees to Surface rotations and decode a job's JSON contexts into
 * AlgContext and JpegContext values.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService

import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.graphics.Point
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.view.Surface
import com.motorola.camera.background.common.ModuleSelection as ChunkHeaderHolder
import androidx.core.os.BundleCompat
import com.airbnb.lottie.model.content.GradientColor
import com.airbnb.lottie.utils.GammaEvaluator
import com.airbnb.lottie.parser.moshi.JsonReader
import com.google.android.gms.dynamite.DynamiteModule
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Util.ActivityLaunchRequestInfo
import com.motorola.camera.background.common.msg.`MsgProcessJobCompleteImage$Companion$Params` as Params
import com.motorola.camera.background.provider.BgJobContext.AlgContext
import com.motorola.camera.background.provider.BgJobContext.JpegContext
import com.motorola.camera.background.provider.BgJobContext.JpegFileId
import com.motorola.camera.camerax_extensions.ExtensionEngine
import java.util.ArrayList
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class BgServiceCompanion :
    DynamiteModule.VersionPolicy, ObjectConstructor<Any>,
    DynamiteModule.VersionPolicy.IVersions {
    /**
     * Every role reads this; parse treats -1 as a stop count not yet known and replaces it.
     */
    var classId = -1

    constructor(id: Int) {
        // Stored as given, with no range check.
        classId = id
    }

    /**
     * Example: an id of 17 or 30 stores 9, while 12 stores 12.
     */
    constructor(id: Int, clsType: Int) {
        // Only 10..29 other than 17 is kept; every other value becomes 9. clsType is not read.
        classId = if (id in 10..29 && id != 17) { id } else { 9 }
    }

    constructor(id: Int, dynamiteVersion: Int, flag: Int) {
        // flag 2 selects dynamiteVersion; any other flag keeps id.
        classId = if (flag != 2) {
            // Example: (12, 40, 1) keeps 12, while (12, 40, 2) stores 40.
            id
        } else {
            dynamiteVersion
        }
    }

    /**
     * Only classId 0 gives 8; every other value, including -1 and a stop count left by parse,
     * gives 16.
     */
    fun entityType(): Int {
        return when (classId) {
            0 -> 8
            else -> 16
        }
    }

    /**
     * classId 5 gives a TreeSet, 6 a ConcurrentSkipListMap, anything else an insertion-ordered
     * LinkedTreeMap.
     */
    override fun construct(): Any {
        // Returns a new empty collection on every call, so objects built by Gson never share
        // storage.
        return when (classId) {
            5 -> TreeSet<Any>()
            6 -> ConcurrentSkipListMap<Any,Any>()
            else -> LinkedTreeMap<Any, Any>(true)
        }
    }

    companion object {
        /**
         * Returns whatever ExtensionEngine returns, null included; rotation, formats and the MSR
         * flag pass through unchanged.
         */
        @JvmStatic
        fun configureCaptureStreamNative(
            surfaceFormat: Long,
            surfaceSize: Point,
            rotation: Int,
            previewSurface: Surface?,
            imageFormat: Int,
            enableMSR: Boolean
        ): Surface? {
            // Two fixed arguments, 0 and false, are passed between the preview surface and the
            // image format.
            return ExtensionEngine.configureCaptureStreamNative(surfaceFormat,
                surfaceSize, rotation, previewSurface, 0, false, imageFormat, enableMSR)
        }

        /**
         * Example: a key FACE holding hash ab and a descriptor numbered 42, with offset 0 and
         * length 100, gives {"model-list":{"Face" : {"hash":"ab","fd":42,"offset":0,"size":100}}}.
         */
        @JvmStatic
        fun createModelResourcesList(mlModels: Bundle): String {
            // Builds {"model-list":{"Name":{"hash":...,"fd":N,"offset":N,"size":N}, ...}}. An
            // empty bundle gives {"model-list":{}}.
            var modelsJson = "{\"model-list\":{"
            // Decides whether the next written entry needs a leading comma; skipped entries leave
            // it unchanged.
            var isFirstModel = true
            for ((i, _) in mlModels.keySet().withIndex()) {
                // Keys are taken by position in the key set, so entries are written in the key
                // set's iteration order.
                val modelName = mlModels.keySet().elementAt(i)
                // getBundle gives null for a missing or non-bundle value, which leaves fd null and
                // skips the entry.
                val model = mlModels.getBundle(modelName)
                val fd: AssetFileDescriptor? = model?.let {
                    BundleCompat.getParcelable(
                        it, "fd",
                        AssetFileDescriptor::class.java
                    )
                }
                // Entries without a model bundle or an "fd" descriptor are left out, and a comma
                // is added only after the first written entry.
                if (fd != null) {
                    // Without a hash, the entry starts directly with fd.
                    val hash = model?.getString("hash")
                    // Keeps the first character as it is and lowercases the rest: "FACE_MODEL"
                    // becomes "Face_model". An empty key throws here.
                    val name = mapOf(Pair(modelName.substring(0, 1), "")).entries.first()
                        .key + modelName.substring(1).lowercase(Locale.ROOT)
                    // The first written entry opens without a comma; later ones start with a comma
                    // and a space.
                    modelsJson =
                        if (isFirstModel) "$modelsJson\"$name\" : {" else "$modelsJson, \"$name\" : {"
                    if (hash != null)
                        // This trailing comma is always followed by fd, which every entry writes
                        // next.
                        modelsJson = "$modelsJson\"hash\":\"$hash\","
                    // detachFd hands the raw descriptor number over to whoever reads this string;
                    // the ParcelFileDescriptor no longer closes it.
                    modelsJson += "\"fd\":" + fd.parcelFileDescriptor.detachFd() + ","
                    // Offset and length are truncated to Int.
                    modelsJson += "\"offset\":" + fd.startOffset.toInt() + ","
                    // Closes this entry's object; size is always its last field.
                    modelsJson += "\"size\":" + fd.length.toInt() + "}"
                    isFirstModel = false
                }
            }
            // Closes model-list and the outer object, also when no entry was written.
            modelsJson += "}}"
            return modelsJson
        }

        @JvmStatic
        fun enableWiFiPanel(listener: EventListener) {
            // Reads the Wi-Fi state through the application instance, and leaves launching to the
            // listener.
            val wifiMgr = CameraApp.sInstance
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Only the disabled state opens the panel; enabling, enabled and unknown states do
            // nothing.
            if (wifiMgr.wifiState == WifiManager.WIFI_STATE_DISABLED) {
                // open wifi settings panel
                val panelIntent = Intent(Settings.Panel.ACTION_WIFI)
                // The panel intent is wrapped in an ActivityLaunchRequestInfo and started by the
                // listener, not here.
                listener.startActivity(
                    ActivityLaunchRequestInfo(
                        panelIntent,
                        18, 0, null
                    )
                )
            }
        }

        @JvmStatic
        fun getSurfaceRotation(degrees: Int): Int {
            // Any value other than 90, 180 or 270, including 360 and negatives, maps to
            // ROTATION_0.
            when (degrees) {
                // The Surface.ROTATION_* constants are indices, not degrees: 90 gives ROTATION_90,
                // whose value is 1.
                90 -> {
                    return Surface.ROTATION_90
                }

                180 -> {
                    return Surface.ROTATION_180
                }

                270 -> {
                    return Surface.ROTATION_270
                }

                else -> {
                    return Surface.ROTATION_0
                }
            }
        }

        /**
         * Each known mime keeps the fid of its last occurrence, and -1 marks one that never
         * appears. Null entries and unknown mimes pass through in their original order.
         */
        @JvmStatic
        fun parseAlgContext(jpegFileIds: ArrayList<JpegFileId>): AlgContext {
            // -1 stays for any mime that never appears. That includes depthAux when no json entry
            // carries that category.
            var exifId = -1L
            var makernoteId = -1L
            var app6Id = -1L
            var depthAuxFid = -1L
            var thumbId = -1L
            // Receives only the entries not captured into one of the five ids, in their original
            // order.
            val newJpegFids = ArrayList<JpegFileId>()
            // Example: exif 3, null, json with category depthAux and fid 8, and a jpeg entry give
            // exifId 3 and depthAuxFid 8. The list then holds the null and the jpeg entry.
            for (item in jpegFileIds) {
                if (item == null) {
                    newJpegFids.add(item)
                    continue
                }
                when (item.mime) {
                    "exif" -> {
                        // A later exif entry overwrites an earlier one: exif fids 3 then 7 give
                        // exifId 7. The other known mimes behave the same way.
                        exifId = item.fid
                    }

                    "makernote" -> {
                        makernoteId = item.fid
                    }

                    "app6" -> {
                        app6Id = item.fid
                    }

                    "json" -> {
                        // A json entry with any other category is neither recorded nor passed
                        // through.
                        if (item.category == "depthAux")
                            depthAuxFid = item.fid
                    }

                    "thumb" -> {
                        thumbId = item.fid
                    }

                    else -> {
                        newJpegFids.add(item)
                    }
                }
            }
            // The constructor takes thumbId first, ahead of exifId, unlike the order the locals
            // are declared in.
            return AlgContext(
                thumbId,
                exifId,
                makernoteId,
                app6Id,
                depthAuxFid,
                newJpegFids
            )
        }

        @JvmStatic
        fun parseMsg(msg: String): Params {
            // Uses the default Json, so a payload with unknown keys throws.
            val decoded =
                Json.decodeFromString<Params>(msg)
            // The result is a new Params built from the decoded one's appContext, jobContext and
            // status.
            return Params(decoded.appContext, decoded.jobContext, decoded.status)
        }

        /**
         * Entries are keyed by slot, so a later entry with the same slot replaces an earlier one.
         * A missing key throws JSONException.
         */
        @JvmStatic
        fun parseJobContext(jobContext: String): HashMap<Long, JpegContext> {
            // Malformed text throws JSONException here. Example:
            // {"jpegImageContext":[{"slot":1,"intanceId":2,"intanceTag":3,"jpegFids":[{"category":"c","mime":"exif","fid":5}]}]}
            // maps 1 to JpegContext(1, 2, 3, [JpegFileId(c, exif, 5)]).
            val json = JSONObject(jobContext)
            val map = HashMap<Long, JpegContext>()
            // A missing jpegImageContext array throws; an empty one gives an empty map.
            val iJpegs = json.getJSONArray("jpegImageContext")
            for (index in 0 until iJpegs.length()) {
                val jpegObj = iJpegs.getJSONObject(index)
                // Used as the map key; the same value is read again for the JpegContext.
                val slot = jpegObj.getLong("slot")
                val jpegFids = jpegObj.getJSONArray("jpegFids")
                val fids = ArrayList<JpegFileId>()
                for (i in 0 until jpegFids.length()) {
                    val fidObj = jpegFids.getJSONObject(i)
                    val category = fidObj.getString("category")
                    val mime = fidObj.getString("mime")
                    val fid = fidObj.getLong("fid")
                    // Each entry keeps category, mime and fid exactly as read, in array order.
                    val fidctx =
                        JpegFileId(category, mime, fid)
                    fids.add(fidctx)
                }
                val jpeg = JpegContext(
                    jpegObj.getLong("slot"),
                    jpegObj.getLong("intanceId"),
                    jpegObj.getLong("intanceTag"),
                    fids
                )
                map[slot] = jpeg
            }
            return map
        }
    }

    /**
     * With classId 0 only the version from zzb matters: 0 gives listType 0, anything else 1.
     */
    override fun selectModule(context: Context, moduleName: String, localVersions: DynamiteModule.VersionPolicy.IVersions): ChunkHeaderHolder {
        // This branch calls zzb once, with false, and never asks zza.
        if (classId == 0) {
            // ChunkHeaderHolder is ModuleSelection under another name; its constructor argument is
            // not read.
            val chunkHeader = ChunkHeaderHolder(2)
            // When localVersions is this object, zzb always returns 0, so a classId 0 instance
            // always yields listType 0.
            val sModuleVersion: Int = localVersions.zzb(context, moduleName, false)
            chunkHeader.size = sModuleVersion
            chunkHeader.listType = if (0 == sModuleVersion) 0 else 1
            return chunkHeader
        } else {
            var sModuleVersion: Int
            var needUp = 0
            val chunkHeader = ChunkHeaderHolder(2)
            // The value zza returns decides both which flag zzb gets and the threshold the version
            // is compared against.
            chunkHeader.chunkType = localVersions.zza(context, moduleName)
            // zzb is asked with true only when zza returned 0.
            if (chunkHeader.chunkType != 0) {
                sModuleVersion = localVersions.zzb(context, moduleName, false)
            } else {
                sModuleVersion = localVersions.zzb(context, moduleName, true)
            }
            chunkHeader.size = sModuleVersion
            // Example: zza 0 with zzb(true) 0 returns listType 0 here. zza 0 with zzb 4 falls
            // through with needUp 0 and gets 1.
            if (chunkHeader.chunkType == 0) {
                if (sModuleVersion == 0) {
                    chunkHeader.listType = 0
                    return chunkHeader
                }
            } else {
                needUp = chunkHeader.chunkType
            }
            // needUp is 0 unless zza returned non-zero, so listType is -1 only when the version is
            // below that value: zza 3 with version 2 gives -1.
            if (sModuleVersion >= needUp) {
                chunkHeader.listType = 1
            } else {
                // Traced with this object as localVersions and classId 5: zza gives 5 and
                // zzb(false) gives 0. Since 0 is below 5, listType is -1.
                chunkHeader.listType = -1
            }
            return chunkHeader
        }
    }


    /**
     * Returns classId regardless of context or module name.
     */
    override  fun zza(context: Context, moduleName: String): Int  {
        return classId
    }

    /**
     * Both branches return 0 for every classId.
     */
    override  fun zzb(context: Context, moduleName: String, flag: Boolean): Int {
        return when (classId) {
            0 -> 0
            else -> 0
        }
    }

    /**
     * Reads a flat list of numbers, with or without an enclosing array: each color stop is four
     * values (position, red, green, blue, each channel 0..1), optionally followed by opacity
     * pairs. When classId is -1 the stop count becomes array.size / 4 and is stored in classId, so
     * later calls on this instance reuse that count; 8 values give 2 stops.
     */
    fun parse(reader: JsonReader, scale: Float): GradientColor {
        // Holds all numbers of the gradient: the color stops first, then any opacity pairs.
        val array = ArrayList<Float>()
        // Peeking first lets the same code read values when the caller has already stepped inside
        // the array.
        val inArray = reader.peek() === JsonReader.Token.BEGIN_ARRAY
        if (inArray) {
            reader.beginArray()
        }
        while (reader.hasNext()) {
            // Each number is read as a double and narrowed to Float; a non-number throws from the
            // reader.
            array.add(reader.nextDouble().toFloat())
        }
        // [1, r, g, b] becomes [0, r, g, b, 1, r, g, b], so a single color still yields two stops
        // spanning 0..1.
        if (array.size == 4 && array[0] == 1.0f) {
            // A 4-value array starting with 1 is read as two color stops of the same color.
            array[0] = 0f
            array.add(1f)
            array.add(array[1])
            array.add(array[2])
            array.add(array[3])
            // Overrides any count from the constructor or an earlier call, since this input has
            // exactly two stops.
            classId = 2 // two color stops
        }
        // Only an array this method opened is closed, leaving the reader where the caller expects
        // it.
        if (inArray) {
            reader.endArray()
        }
        if (classId == -1) {
            // Integer division: 10 values give 2 stops and leave 2 values for one opacity pair.
            classId = array.size / 4
        }
        // Sized by classId, not by the input. If classId * 4 exceeds the values read, array[i]
        // throws IndexOutOfBoundsException.
        val positions = FloatArray(classId)
        val colors = IntArray(classId)
        // r and g are held between steps until the blue value of the same stop completes the
        // color.
        var r = 0
        var g = 0
        for (i in 0 until classId * 4) {
            val colorIndex = i / 4
            val `val` = array[i]
            when (i % 4) {
                0 -> {
                    if (colorIndex > 0) {
                        // Don't modify the color stop value for the first one.
                        val lastProgress = positions[colorIndex - 1]
                        // Keeps positions strictly increasing against the previous stop: 0.5 after
                        // 0.5 becomes 0.51.
                        positions[colorIndex] =
                            if (lastProgress >= `val`) `val` + 0.01f else `val`.toFloat()
                    } else {
                        positions[colorIndex] = `val`.toFloat()
                    }
                }

                // Channels in 0..1 scale to 0..255 and truncate: 0.5 gives 127.
                1 -> r = (`val` * 255.0).toInt()
                2 -> g = (`val` * 255.0).toInt()
                // Color stops always get alpha 255; opacity only enters through the pairs handled
                // below.
                3 -> colors[colorIndex] = Color.argb(255, r, g, (`val` * 255.0).toInt())
            }
        }
        var gradientColor = GradientColor(positions, colors)
        // Without values past the color stops, the color-only gradient is returned as built.
        if (array.size > classId * 4) {
            // Values after the color stops are pairs of opacity stop position and opacity.
            val opacityCount = (array.size - classId * 4) / 2
            val newOpacityPositions = FloatArray(opacityCount)
            val opacities = FloatArray(opacityCount)
            // index advances only after an opacity value, so each pair fills one slot.
            var index = 0
            var i = classId * 4
            while (i < array.size) {
                // Parity uses the absolute index; classId * 4 is even, so even indices are
                // positions and odd ones opacities.
                if (i % 2 == 0) {
                    newOpacityPositions[index] = array[i]
                } else {
                    opacities[index] = array[i]
                    index++
                }
                i++
            }
            val xPositions = gradientColor.positions
            val mergedPositions: FloatArray
            // When the color stops give no positions, as with classId 0, the opacity positions are
            // used alone.
            if (xPositions == null || xPositions.isEmpty()) {
                mergedPositions = newOpacityPositions
            } else if (opacityCount == 0) {
                mergedPositions = xPositions
            } else {
                // Merge the opacity stop positions with the color stop positions.
                val newPositionsCount = xPositions.size + opacityCount
                val tmpPositions = FloatArray(newPositionsCount)
                var xIndex = 0
                var opacityIndex = 0
                var mergedIndex = 0
                for (i in 0 until newPositionsCount) {
                    // NaN marks a list that has run out. The isNaN checks steer the choice,
                    // because every comparison with NaN is false.
                    val x = if (xIndex < xPositions.size) xPositions[xIndex] else Float.NaN
                    val opacityX = if (opacityIndex < opacityCount) {
                        newOpacityPositions[opacityIndex]
                    } else {
                        Float.NaN
                    }
                    // Once both lists run out, the remaining slots get NaN. There is one such slot
                    // per duplicate, and copyOf below cuts them off.
                    if (opacityX.isNaN() || x < opacityX) {
                        tmpPositions[i] = x
                        xIndex++
                    } else if (x.isNaN() || opacityX < x) {
                        tmpPositions[i] = opacityX
                        opacityIndex++
                    } else {
                        tmpPositions[i] = x
                        xIndex++
                        opacityIndex++
                        mergedIndex++
                    }
                }
                mergedPositions =
                    if (mergedIndex == 0) {
                        tmpPositions
                    } else {
                        // Example: color stops 0, 0.5, 1 and opacity stops 0, 0.25 merge to 0,
                        // 0.25, 0.5, 1. The shared 0 makes mergedIndex 1, so five slots shrink to
                        // four.
                        tmpPositions.copyOf(newPositionsCount - mergedIndex)
                    }
            }
            // One color per merged position, built either from interpolated colors or from an
            // existing stop with interpolated opacity.
            val mergedColors = IntArray(mergedPositions.size)
            for (i in mergedPositions.indices) {
                val pos = mergedPositions[i]
                // binarySearch relies on positions being ascending, which the 0.01 nudge keeps for
                // neighbouring stops; it returns a negative value when pos is not a color stop.
                var colorIndex = positions.binarySearch(pos)
                var opacityIndex =
                    newOpacityPositions.binarySearch(pos)
                // Taken when pos is not a color stop. It is also taken when pos is found among the
                // opacity stops at an index above 0.
                if (colorIndex < 0 || opacityIndex > 0) {
                    // This is a new position that didn't exist before and we need to linearly interpolate the new color.
                    if (opacityIndex < 0) {
                        // A miss returns -(insertionPoint) - 1, so -3 maps back to index 2.
                        opacityIndex = -opacityIndex - 1
                    }
                    // The opacity taken here is the one at or after pos among the opacity stops.
                    val opacity = opacities[opacityIndex]
                    // With fewer than two colors, or pos at the first color stop, colors[0] is
                    // returned as is, keeping its alpha of 255.
                    val c: Int =
                        if (colors.size >= 2 && pos != positions[0]) {
                            var topRightIndex = -1
                            // Picks the first stop at or after pos, or the last stop if none is.
                            for (j in 1 until classId) {
                                val p = positions[j]
                                if (p >= pos || j == classId - 1) {
                                    topRightIndex = j
                                    break
                                }
                            }
                            // colors.size >= 2 means classId >= 2, so the loop runs and its last
                            // iteration always sets topRightIndex.
                            if (topRightIndex == -1) {
                                throw IllegalArgumentException("Unreachable code.")
                            }
                            // Interpolates unless pos lies at or beyond the last stop.
                            if (topRightIndex != classId - 1 || pos < positions[topRightIndex]) {
                                // Linearly interpolate between the two closest colors.
                                val bottomLeftIndex = topRightIndex - 1
                                val bl = positions[bottomLeftIndex]
                                // Fraction of the way from the lower stop to the upper one: stops
                                // at 0.2 and 0.6 with pos 0.3 give t = 0.25.
                                val t = (pos - bl) / (positions[topRightIndex] - bl)
                                // Lottie's GammaEvaluator blends the two ARGB colors by the
                                // fraction t.
                                val interpolated = GammaEvaluator.evaluate(
                                    t, colors[bottomLeftIndex],
                                    colors[topRightIndex]
                                )
                                // Opacity is scaled to 0..255 and truncated; the RGB comes from
                                // the interpolated color.
                                Color.argb(
                                    (opacity * 255).toInt(),
                                    Color.red(interpolated),
                                    Color.green(interpolated),
                                    Color.blue(interpolated),
                                )
                            } else {
                                // Extrapolate to the right.
                                Color.argb(
                                    (opacity * 255).toInt(),
                                    Color.red(colors[topRightIndex]),
                                    Color.green(colors[topRightIndex]),
                                    Color.blue(colors[topRightIndex]),
                                )
                            }
                        } else {
                            // Extrapolate to the left.
                            colors[0]
                        }
                    mergedColors[i] = c
                } else {
                    // This color already existed in gradientColor. Directly access the color
                    // and interpolate its opacity between the closest opacity stops.
                    val opacity: Float =
                        if (opacityCount >= 2 && !(pos <= newOpacityPositions[0])) {
                            var interpolatedOpacity: Float? = null
                            for (j in 1 until opacityCount) {
                                val opacityPos = newOpacityPositions[j]
                                // Stops left of pos are skipped, except the last, which always
                                // ends the search.
                                if (opacityPos < pos && j != opacityCount - 1) {
                                    continue
                                }
                                // An exact hit, or a last stop still left of pos, gives that
                                // stop's opacity without interpolating.
                                interpolatedOpacity = if (opacityPos <= pos) {
                                    opacities[j]
                                } else {
                                    val prevPos = newOpacityPositions[j - 1]
                                    val prevOpacity = opacities[j - 1]
                                    // Opacity stops 0.0 -> 1.0 at positions 0 and 1 give 0.3 at
                                    // pos 0.3.
                                    val t = (pos - prevPos) / (opacityPos - prevPos)
                                    (opacities[j] - prevOpacity) * t + prevOpacity
                                }
                                break
                            }
                            // With at least two opacity stops, the loop always reaches a break, so
                            // the fallback throw does not run.
                            interpolatedOpacity ?: throw IllegalArgumentException("Unreachable code.")
                        } else {
                            opacities[0]
                        }
                    // colorIndex is non-negative here because the other branch takes every
                    // negative result.
                    val originalColor = colors[colorIndex]
                    mergedColors[i] = Color.argb(
                        (opacity * 255).toInt(), Color.red(originalColor),
                        Color.green(originalColor), Color.blue(originalColor)

                    )
                }
            }
            // The merged gradient replaces the color-only one.
            gradientColor = GradientColor(mergedPositions, mergedColors)
        }
        return gradientColor
    }
}

/*
 * Acts as the binder stub for camera extension clients, loading the extension JNI library and
 * forwarding setup, capture and teardown to native functions that share a long handle. Per-client
 * state sits in clients, keyed by process id, and getExtension looks up only the calling process's
 * entry. removeApp deinitializes and drops one client's extensions, and its callers hold the
 * clients lock. Construction merges the device JSON config and parses an IQ asset, publishing lux
 * tuning to IqConfigManager when the device section is found.
 */
package com.motorola.camera.camerax_extensions

import android.content.Context
import android.graphics.Point
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.Surface
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore
import com.motorola.camera.shared.IqUtil
import com.motorola.camera.shared.McfUtil
import com.motorola.camera.shared.Util
import java.io.BufferedInputStream
import java.io.IOException
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class ExtensionEngine constructor(_context: Context) : IExtensionEngine.Stub() {
    companion object {
        /**
         * Runs when the companion is first initialized, so the JNI library is loaded before any
         * external function below is called.
         */
        init {
            System.loadLibrary("camerax_extension_jni")
        }

        @JvmField
        val TAG: String = ExtensionEngine::class.java.simpleName
        /**
         * Maps extension names to integer ids 0 through 3; removeApp deinitializes ids 0 and 1 for
         * each extension.
         */
        @JvmField
        val EXTENSION_MAP = mapOf(
            "hdr" to 0,
            "supernight" to 1,
            "bokeh" to 2,
            "beauty" to 3,
        )

        @JvmStatic
        external fun initializeNative(config: String): Long
        @JvmStatic
        external fun processNative(handle: Long, yuv: String, flip: Boolean, exposure:Int):Boolean
        @JvmStatic
        external fun configureCaptureStreamNative(handle: Long, resolution: Point?, mode: Int, surface: Surface?, streamId: Int, isTorchOn: Boolean, ototRotation: Int, flip: Boolean): Surface?

        /**
         * For extensions with no sensor rotation or facing of their own: those two arguments go
         * to the engine as 0 and false.
         */
        @JvmStatic
        fun configureCaptureStreamNative(handle: Long, resolution: Point?, mode: Int, surface: Surface?, ototRotation: Int, flip: Boolean): Surface? =
            configureCaptureStreamNative(handle, resolution, mode, surface, 0, false, ototRotation, flip)
        @JvmStatic
        external fun deinitializeNative(handle: Long): Boolean

    }

    /**
     * Keyed by client pid; each value pairs a nullable binder with that client's extensions keyed
     * by native handle, and access is guarded by synchronizing on this array.
     */
    @JvmField
    val clients: SparseArray<Pair<IBinder?, LongSparseArray<Extension>>>
    @JvmField
    val jsonConfig: JSONObject?

    @JvmField
    val context: Context = _context

    fun getExtension(handle: Long): Extension? {
        // The pid comes from the current binder call, so a handle registered by another process
        // resolves to null.
        val identity = Binder.getCallingPid()
        return synchronized(clients) { clients.get(identity)?.second?.get(handle) }
    }

    //
    //  removeApp()
    //
    //  remove the extensions for the associated client (app)
    //
    fun removeApp( identity : Int ) {
        // Takes no lock itself, so callers synchronize on clients; the binder half of the pair is
        // ignored, and an unknown pid only logs a warning and returns.
        val (_, extensions ) = clients.get(identity) ?: let {
            Log.w(TAG,"No client found, expecting client to exist $identity")
            return
        }
        logInfo { "Removing all extensions for client $identity: " }
        for (i in 0 until extensions.size()) {
            val key = extensions.keyAt(i)
            val value = extensions.valueAt(i)
            logInfo { "  extensions at $identity: " }
            // Both HDR and SuperNight will be deleted
            value.deinitialize(0)
            value.deinitialize(1)
        }
        // Clearing the map and removing the entry means later getExtension calls from this pid
        // find nothing.
        extensions.clear()
        clients.remove(identity)
    }



    init {
        val device = Util.stripVariant(Util.getDevice())
        val coreJson = JsonUtils.getJson(context, device, false)
        val overlayJson = JsonUtils.getJson(context, device, true)
        // jsonConfig is null when consolidateJson returns null; otherwise the entry for the
        // stripped device name is cast to JSONObject.
        jsonConfig = McfUtil.consolidateJson(overlayJson, coreJson)?.get(device) as JSONObject?
        clients = SparseArray()
        // Load IQ config at startup for all clients
        // The config does not change per client - so, put in root engine - out of Extension specific class
        val device2 = Util.stripVariant(Util.getDevice())
        // An IOException opening or reading the asset, or a parse or cast failure inside, yields
        // null, and each of these ends at the error log below.
        val iqJson: JSONObject? = try {
            context.resources.assets.open("iq_config_$device2").use { stream ->
                BufferedInputStream(stream).use { buffered ->
                    val bytes = ByteArray(buffered.available())
                    buffered.read(bytes)
                    val text = String(bytes, Charsets.UTF_8)
                    try {
                        // nextValue returns whatever the top-level JSON value is; if it is an
                        // array or a string, the cast throws ClassCastException, which is caught
                        // below.
                        JSONTokener(text).nextValue() as JSONObject
                    } catch (e: JSONException) {
                        Log.e(IqUtil.TAG, "Couldn't tokenize file iq_config_: $e")
                        null
                    } catch (e: ClassCastException) {
                        Log.e(IqUtil.TAG, "Couldn't cast iq_config_ from String to JSONObject: $e")
                        null
                    }
                }
            }
        } catch (e: IOException) {
            Log.e(IqUtil.TAG, "Couldn't read file iq_config_: $e")
            null
        }
        var deviceConfig: JSONObject? = null
        if (iqJson != null) {
            try {
                // getJSONObject throws when the device key is absent or not an object, which
                // leaves deviceConfig null.
                deviceConfig = iqJson.getJSONObject(device2)
            } catch (e: JSONException) {
                Log.e(IqUtil.TAG, "Couldn't find $device2 in iq_config_: $e")
            }
        }
        // The lux tuning store is set on IqConfigManager and shared by all clients; it is set only
        // when the device section exists.
        deviceConfig?.let {
            IqConfigManager.iqTuningLuxStdStore = IqTuningLuxStdStore.createFromJson(it)
        } ?: Log.e(TAG, "Unable to initialize json Iq config")
    }

}

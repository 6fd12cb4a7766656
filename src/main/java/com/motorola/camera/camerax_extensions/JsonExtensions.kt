/*
 * Extension functions that let request JSON and result-interest lists be built by calling on the
 * JSONObject or JSONArray itself, each passing the receiver on as JsonUtils' first argument.
 */
package com.motorola.camera.camerax_extensions

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/** Puts the request key with its value into this request object, as JsonUtils.buildJsonRequest. */
fun JSONObject.buildJsonRequest(key: CaptureRequest.Key<*>, value: Serializable) {
    JsonUtils.buildJsonRequest(this, key, value)
}

/**
 * Adds the result key to this list of results of interest, as JsonUtils.buildJsonResult; the
 * value only gives the type the key is reported as.
 */
fun JSONArray.buildJsonResult(key: CaptureResult.Key<*>, value: Any) {
    // The receiver array is the list the key is added to.
    JsonUtils.buildJsonResult(this, key, value)
}

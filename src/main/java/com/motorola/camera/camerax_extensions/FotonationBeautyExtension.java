package com.motorola.camera.camerax_extensions;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import kotlin.collections.ArraysKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fotonation Beauty extension class backed by the native extension engine
 */
public final class FotonationBeautyExtension implements Extension {
    public static final String TAG =
        FotonationBeautyExtension.class.getSimpleName();

    // Maximum number of input frames passed to the native stream
    public final int maxInputFrameCount = 1;

    // Json configuration
    public final JSONObject jsonConfig;

    // JSON index for correct input
    public final int jsonIndex;

    // Store the jni IDs
    public long jniClientIdPreview;
    public long jniClientIdCapture;

    public final CameraCharacteristics characteristics;

    public final String region;
    public final String device;

    public JSONObject algoConfig;

    public FotonationBeautyExtension(int jsonIndex, JSONObject jsonConfig,
                 CameraCharacteristics characteristics, String region, String device) {
        this.jsonIndex = jsonIndex;
        this.jsonConfig = jsonConfig;
        this.characteristics = characteristics;
        this.region = region;
        this.device = device;
    }

    /**
     * Initialize pipe of specified type (0 = preview, 1 = capture)
     * @param typeId The ID for the pipe
     * @return True if the pipe was initialized successfully, otherwise False
     */
    @Override
    public boolean initialize(int typeId) {
        switch (typeId) {
            case 0:
                // Deinitialize preview
                if (jniClientIdPreview != 0) {
                    deinitialize(typeId);
                }
                jniClientIdPreview = ExtensionEngine.initializeNative(
                    "fotonation-beauty"
                );
                // On failure the field stays 0, so later calls treat the pipe as not initialized.
                if (jniClientIdPreview == 0) {
                    return false;
                }
                break;
            case 1:
                // Deinitialize capture
                if (jniClientIdCapture != 0) {
                    deinitialize(typeId);
                }
                jniClientIdCapture = ExtensionEngine.initializeNative(
                    "fotonation-beauty"
                );
                if (jniClientIdCapture == 0) {
                    return false;
                }
                break;
            default:
                Log.e(TAG, "Unknown stream type");
                return false;
        }

        return true;
    }

    /**
     * Deinitialize pipe of specified type (0 = preview, 1 = capture)
     * @param typeId The ID for the pipe
     */
    @Override
    public void deinitialize(int typeId) {
        long clientId = getJniClient(typeId);

        // Deinitializing a pipe that was never initialized, or an unknown type, does nothing.
        if (clientId == 0) {
            return;
        }

        // The native client is released before its field is cleared, so the id is never lost while
        // still live.
        ExtensionEngine.deinitializeNative(clientId);
        switch (typeId) {
            case 0:
                jniClientIdPreview = 0;
                break;
            case 1:
                jniClientIdCapture = 0;
                break;
        }
    }

    /**
     * Check if the extension is supported
     * @return True if it is supported, otherwise False
     */
    @Override
    public boolean isSupported() {
        // -1 marks an unusable index; the config is not read in that case and algoConfig stays
        // unset.
        if (jsonIndex == -1) {
            return false;
        }
        // Sets algoConfig as a side effect, which getExtensionConfig and processStream depend on.
        JSONObject config = (JSONObject) JsonUtils.parse("beauty-shot-fotonation", jsonConfig, -1);
        if (config != null) {
            algoConfig = config;
            // "enable" must be present and true; "extension-enable" only turns the extension off
            // when it is explicitly false, so if it is missing the extension stays enabled.
            Boolean isEnabledPropStreamingOff =
                (Boolean) JsonUtils.parse("enable", algoConfig, jsonIndex);
            Boolean isExtEnabled =
                (Boolean) JsonUtils.parse("extension-enable", algoConfig, jsonIndex);

            return Boolean.TRUE.equals(isEnabledPropStreamingOff) &&
                !Boolean.FALSE.equals(isExtEnabled);
        } else {
            Log.e(TAG, "Config missing for algo");
            return false;
        }
    }

    /**
     * Get information about the extension
     * @return JSON string with the following structure:
     * {
     *     "previewResultCount": n,
     *     "previewProcessorType": x,
     *     "previewCaptureRequests": "{ "requests": [ { <request_key>: <value> } ] }",
     *     "previewResultsOfInterest": [ <request_key> ],
     *     "captureResultsOfInterest": [ <request_key> ],
     *     "previewSupportedResolutions": [ [width, height], [width, height],...],
     *     "captureRequestCount": y,
     * }
     * <p>
     * REQUIRED ENTRIES:
     * previewResultCount: The number of previous frames required for processing
     * previewProcessorType: The type of data that the extension can process
     *      0 = image data, 1 = metadata (default),
     * previewCaptureRequests: Any capture request keys (in Json format) required for the extension
     *      Supported request keys: CaptureRequest.EDGE_MODE, CaptureRequest.NOISE_REDUCTION_MODE,
     *                              CaptureRequest.STATISTICS_FACE_DETECT_MODE
     * previewResultsOfInterest: Preview results to pass to the extension during processing
     * captureResultsOfInterest: Capture results to pass to the extension during processing
     * captureRequestCount: The number of capture requests required
     * OPTIONAL ENTRIES:
     * previewSupportedResolutions: The resolutions that the extension supports
     */
    @Override
    public String getExtensionConfig() {
        try {
            JSONObject json = new JSONObject();
            JSONObject request = new JSONObject();
            JSONArray requestsArray = new JSONArray();
            JSONObject requestImpl = new JSONObject();

            // This may be null when the camera reports no face detect modes; the request is then
            // left empty but is still added as one entry.
            int[] faceDetectModes =
                characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            json.put("previewResultCount", 0);
            // 1 = metadata
            json.put("previewProcessorType", 1);

            // Build the request json
            if (faceDetectModes != null) {
                // Use the last available face detection mode
                JsonUtils.buildJsonRequest(
                    requestImpl,
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                    ArraysKt.last(faceDetectModes)
                );
            }

            // The requests array always has exactly one entry, even when it holds no keys.
            requestsArray.put(requestImpl);
            request.put("requests", requestsArray);
            json.put("previewCaptureRequests", request.toString());

            json.put("previewResultsOfInterest", new JSONArray());
            json.put("captureResultsOfInterest", new JSONArray());
            json.put("captureRequestCount", maxInputFrameCount);

            // Falls back to 20 fps when no max-fps is configured
            Integer previewFps = (Integer) JsonUtils.parse("max-fps", algoConfig, jsonIndex);
            int previewHeight;
            // Example: max-fps 30 gives height 1080 and width 1440; max-fps 20 or less, or none,
            // gives 720 by 960.
            if ((previewFps != null ? previewFps : 20) > 20)
                previewHeight = 1080;
            else
                previewHeight = 720;
            // Integer math keeps a 4:3 width; both chosen heights are multiples of 3, so nothing
            // is truncated.
            int previewWidth = previewHeight * 4 / 3;

            json.put(
                "previewSupportedResolutions", JsonUtils.getLimitedStreamSizeArray(
                    previewWidth, previewHeight, characteristics
                )
            );

            String jsonString = json.toString();
            return jsonString;
        } catch (JSONException e) {
            // JSONException is passed on unwrapped even though this override declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * Build a Json request string from a given capture request and frame count
     * @param captureRequest The capture request to build the Json request from
     *                       Must be a Json string with the following structure:
     *                       { "requests":
     *                       [
     *                         { <request_key>: <value> },
     *                         { <request_key>: <value> },
     *                       ]}
     * @param frameCount Frame count
     * @return Json request string
     */
    @Override
    public String buildRequest(int frameCount, String captureRequest) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray requestsArray = new JSONArray();
        JSONObject previewRequest = new JSONObject();

        // Defaults
        JsonUtils.buildJsonRequest(
            previewRequest, CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY
        );
        // Both edge and noise reduction are always requested in high quality, whatever the input
        // capture request holds.
        JsonUtils.buildJsonRequest(
            previewRequest,
            CaptureRequest.NOISE_REDUCTION_MODE,
            CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY
        );

        int[] faceDetectModes =
            characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        // The last entry of the available modes is used, as in getExtensionConfig, so the two stay
        // consistent.
        if (faceDetectModes != null) {
            // Use the last available face detection mode
            JsonUtils.buildJsonRequest(
                previewRequest,
                CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                ArraysKt.last(faceDetectModes)
            );
        }

        // Set items to preview request
        requestsArray.put(previewRequest);

        json.put("requests", requestsArray);
        return json.toString();
    }

    /**
     * Configure the stream by passing the provided Surface
     * @param typeId The ID for the output surface
     * @param outputSurface The output surface to be configured
     * @return A surface if the stream was configured, otherwise null
     */
    @Override
    public Surface configureStream(Surface outputSurface, int typeId) {
        int rotation = 0;
        boolean frontCamera = false;
        long clientId = getJniClient(typeId);

        if (clientId == 0) {
            Log.e(TAG, "client id is invalid");
            return null;
        }

        // Sensor orientation and facing are only looked up for the preview pipe; capture always
        // gets rotation 0 and not-front.
        if (typeId == 0) {
            Object result = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Throws NullPointerException if the characteristics do not report this key.
            rotation = ((Number)result).intValue();

            result = characteristics.get(CameraCharacteristics.LENS_FACING);
            frontCamera = ((Number)result).intValue() == CameraCharacteristics.LENS_FACING_FRONT;
        }

        int alignment = DeviceSpecificAlignment.Companion.fromConfigs(jsonConfig).getAlignment();
        McfCameraXConfig mcfCameraXConfig = new McfCameraXConfig(jsonConfig);
        // The cache must be filled before swapChroma is read in the native call below, because it
        // is a static field.
        mcfCameraXConfig.cacheConfig();

        // Returns whatever surface the native engine gives back, which may be null on failure.
        return ExtensionEngine.configureCaptureStreamNative(
            clientId,
            null,
            maxInputFrameCount,
            outputSurface,
            rotation,
            frontCamera,
            alignment,
            McfCameraXConfig.swapChroma);
    }

    /**
     * Process and provide capture frames to the extension
     * @param typeId The ID the input frame belongs to
     * @param jsonCaptureResults Capture result from the processed frame
     * @return True if process succeeded, otherwise False
     */
    @Override
    public boolean processStream(int typeId, String jsonCaptureResults) {
        try {
            String json;
            long clientId = getJniClient(typeId);

            if (clientId == 0) {
                Log.e(TAG, "client id is invalid");
                return false;
            }

            // nextValue() returns whatever the text holds; a non-object top level makes this cast
            // throw ClassCastException, which the JSONException handler below does not catch.
            JSONObject result = (JSONObject) (new JSONTokener(jsonCaptureResults)).nextValue();
            // The "results" array is read only for its length, which becomes the row count given
            // to the native processor.
            JSONArray jsonArray = (JSONArray) JsonUtils.parse("results", result, -1);
            if (jsonArray == null) {
                Log.e(TAG, "Unable to parse input results");
                return false;
            }

            boolean isRealTime = (typeId == 0);
            JSONObject json_in_pair = new JSONObject();
            JSONObject beautyParamsJson = new JSONObject();
            // Beauty mode, level and enabled flag are fixed here and do not depend on the input
            // results.
            beautyParamsJson.put("beauty_mode", 2);
            beautyParamsJson.put("beauty_level",4);
            beautyParamsJson.put("beauty_enabled",true);
            beautyParamsJson.put("region",region);
            beautyParamsJson.put("device",device);

            json_in_pair.put("mBeautyParams",beautyParamsJson);
            // algoConfig is set only by isSupported(); if that was never called, or found no
            // config, this line throws NullPointerException.
            json_in_pair.put("mBeautyJsonConfig",algoConfig.toString());
            json_in_pair.put("mJsonIndex",jsonIndex);
            json_in_pair.put("mIsRealTimePreview",isRealTime);

            JSONObject jsonVideoBeautyPair = new JSONObject();
            jsonVideoBeautyPair.put("in-params", json_in_pair);
            json = jsonVideoBeautyPair.toString();

            // The third argument is true only for the capture pipe, so the preview pipe is always
            // processed as real time.
            return ExtensionEngine.processNative(
                clientId, json, !isRealTime, jsonArray.length()//numRows
            );
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Get stored jni client ID
     * @param typeId The ID of the jni client
     * @return The client ID
     */
    public long getJniClient(int typeId) {
        long clientIdResult = 0;

        // Any type other than 0 or 1 returns 0, which callers treat as an invalid client.
        switch (typeId) {
            case 0:
                clientIdResult = jniClientIdPreview;
                break;
            case 1:
                clientIdResult = jniClientIdCapture;
                break;
            default:
                Log.e(TAG, "Unknown stream type");
        }
        return clientIdResult;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the checked exception escapes
        // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler sees every path end.
        throw (T) thrown;
    }
}

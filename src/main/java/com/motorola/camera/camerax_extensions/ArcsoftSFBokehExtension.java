/*
 * Adapts a single-frame bokeh algorithm held in native code to a JSON-driven extension interface,
 * with one native client for the preview stream (type 0) and one for capture (type 1). isSupported
 * must run first, because it stores the preview and capture sections of the JSON config.
 * getExtensionConfig and processStream read those sections and throw when the preview section was
 * never stored. A caller then initializes a stream to get a native client id and configures its
 * output surface. For each frame it passes capture results as JSON to processStream, which turns
 * lux, face, crop and orientation data into an in-params object for the native engine. Face
 * rectangles, the largest face seen and a short lux history are kept in fields across frames.
 */
package com.motorola.camera.camerax_extensions;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.camerax_extensions.AlignmentConfigFactory;
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.motorola.camera.mcf.McfCustomKeyHelper;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.shared.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ArcsoftSFBokehExtension implements Extension {
    public static final String TAG = Reflection.getOrCreateKotlinClass(ArcsoftSFBokehExtension.class)
            .getSimpleName();
    public final CameraCharacteristics characteristics;
    /**
     * Native client ids per stream; 0 means no client, and configureStream, deinitialize and
     * processStream all treat 0 from getJniClient as nothing to act on.
     */
    public long jniClientIdCapture;
    public long jniClientIdPreview;
    public final int jsonIndex;
    public final JSONObject jsonConfig;
    public final String mSensorName;
    /**
     * Always 1 here; it is reported as captureRequestCount and passed to the native engine when
     * configuring and when processing.
     */
    public final int maxInputFrameCount;
    /**
     * Both sections are set only by isSupported; processStream reads the preview section on the
     * capture path too.
     */
    public JSONObject algoConfigCapture;
    public JSONObject algoConfigPreview;
    /**
     * previewSize is not changed anywhere in this class, so it stays 0x0; configuring the preview
     * stream makes size refer to this same Point object.
     */
    public final Point previewSize = new Point(0, 0);
    public Point size = new Point(0, 0);
    /**
     * Holds at most three recent averaged lux readings, oldest first, which processStream uses to
     * smooth the lux it passes to the engine.
     */
    public final LinkedList prvsLuxVals = new LinkedList();
    /**
     * Largest scaled face found so far; getFaceData replaces it only with a strictly larger face,
     * and nothing here clears it between frames, so focus can point at a face from an earlier
     * frame.
     */
    public Rect largestFace = new Rect();

    /**
     * Stores its arguments and reads the sensor name through a vendor key;
     * CameraCharacteristics.get returns null for an absent key, so the name can be null when it
     * reaches the lux averaging helper. characteristics is dereferenced here, so a null one fails
     * with a NullPointerException rather than through the Kotlin parameter check.
     */
    public ArcsoftSFBokehExtension(int jsonIndex, JSONObject jsonConfig,
            CameraCharacteristics characteristics) {
        Intrinsics.checkNotNullParameter(jsonConfig, "jsonConfig");
        this.jsonIndex = jsonIndex;
        this.jsonConfig = jsonConfig;
        this.characteristics = characteristics;
        this.mSensorName = (String)characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY);
        this.maxInputFrameCount = 1;
    }

    /**
     * Ignores both arguments and always returns the same JSON: one entry under "requests" asking
     * for high-quality edge and noise reduction and the device's last listed face detect mode.
     */
    @Override
    public final String buildRequest(int streamType, String request)
            throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray requests = new JSONArray();
        JSONObject captureRequest = new JSONObject();
        Object faceDetectModes = this.characteristics.get(
                CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        // checkNotNull throws if the key is absent; ArraysKt.last then throws
        // NoSuchElementException if the array is empty.
        Intrinsics.checkNotNull(faceDetectModes);
        int[] modes = (int[])faceDetectModes;
        String jsonTag = JsonUtils.TAG;
        CaptureRequest.Key edgeModeKey = CaptureRequest.EDGE_MODE;
        Intrinsics.checkNotNullExpressionValue(edgeModeKey, "EDGE_MODE");
        // 2 is the Camera2 HIGH_QUALITY value for both EDGE_MODE and NOISE_REDUCTION_MODE.
        Integer highQualityMode = 2;
        JsonUtils.buildJsonRequest(captureRequest, edgeModeKey, highQualityMode);
        CaptureRequest.Key noiseReductionKey = CaptureRequest.NOISE_REDUCTION_MODE;
        Intrinsics.checkNotNullExpressionValue(noiseReductionKey, "NOISE_REDUCTION_MODE");
        JsonUtils.buildJsonRequest(captureRequest, noiseReductionKey, highQualityMode);
        CaptureRequest.Key faceDetectKey = CaptureRequest.STATISTICS_FACE_DETECT_MODE;
        Intrinsics.checkNotNullExpressionValue(faceDetectKey, "STATISTICS_FACE_DETECT_MODE");
        // Takes the last element, so an array of [0, 1, 2] yields 2, the FULL face detect mode.
        JsonUtils.buildJsonRequest(captureRequest, faceDetectKey, ArraysKt.last(modes));
        requests.put(captureRequest);
        json.put("requests", requests);
        return json.toString();
    }

    /**
     * Returns null without calling the engine when the stream has no client; otherwise it returns
     * whatever configureCaptureStreamNative returns for the given surface.
     */
    @Override
    public final Surface configureStream(Surface surface, int streamType) {
        long jniClient = getJniClient(streamType);
        if (jniClient == 0) {
            Log.e(TAG, "client id is invalid");
            return null;
        }
        int sensorOrientation = 0;
        boolean isFrontFacing = false;
        // Only preview supplies sensor orientation and facing and switches size to the preview
        // size; capture passes orientation 0, not front facing, and whatever size already holds.
        if (streamType == 0) {
            CameraCharacteristics cameraCharacteristics = this.characteristics;
            Object orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Intrinsics.checkNotNull(orientation);
            sensorOrientation = ((Number)orientation).intValue();
            Object lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            Intrinsics.checkNotNull(lensFacing);
            // Camera2 reports LENS_FACING_FRONT as 0, so this is true for a front camera.
            isFrontFacing = ((Number)lensFacing).intValue() == 0;
            this.size = this.previewSize;
        }
        String alignmentTag = DeviceSpecificAlignment.TAG;
        // The alignment comes from the same JSON config passed to the constructor.
        int alignment = AlignmentConfigFactory.fromConfigs(this.jsonConfig).getAlignment();
        // cacheConfig runs before the static swapChroma field is read on the next line, so that
        // read comes after this extension's config has been cached.
        new McfCameraXConfig(this.jsonConfig).cacheConfig();
        boolean swapChroma = McfCameraXConfig.swapChroma;
        ExtensionEngine.Companion companion = ExtensionEngine.Companion;

        return ExtensionEngine.configureCaptureStreamNative(jniClient, this.size,
                this.maxInputFrameCount, surface, sensorOrientation, isFrontFacing, alignment, swapChroma);
    }

    /**
     * Frees the native client for the stream and zeroes its id so getJniClient reports it gone.
     * With no client, or an unknown type for which getJniClient returns 0, it does nothing.
     */
    @Override
    public final void deinitialize(int streamType) {
        long jniClient = getJniClient(streamType);
        if (jniClient == 0) {
            return;
        }
        ExtensionEngine.Companion companion = ExtensionEngine.Companion;
        ExtensionEngine.deinitializeNative(jniClient);
        if (streamType != 0) {
            if (streamType == 1) {
                this.jniClientIdCapture = 0;
            }
        } else {
            this.jniClientIdPreview = 0;
        }
    }

    /**
     * Builds a JSON object with preview request settings, the result keys of interest for preview
     * and capture, the capture request count and, when configured, the preview resolutions. Any
     * exception, including the uninitialized-config one, is rethrown unchanged.
     */
    @Override
    public final String getExtensionConfig() {
        try {
            JSONObject json = new JSONObject();
            json.put("previewResultCount", 0);
            json.put("previewProcessorType", 1);
            JSONObject previewRequests = new JSONObject();
            CameraCharacteristics.Key faceDetectModesKey = CameraCharacteristics
                    .STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES;
            CameraCharacteristics cameraCharacteristics = this.characteristics;
            Object faceDetectModes = cameraCharacteristics.get(faceDetectModesKey);
            Intrinsics.checkNotNull(faceDetectModes);
            int[] modes = (int[])faceDetectModes;
            JSONArray requests = new JSONArray();
            JSONObject previewRequest = new JSONObject();
            String jsonTag = JsonUtils.TAG;
            CaptureRequest.Key faceDetectKey = CaptureRequest.STATISTICS_FACE_DETECT_MODE;
            Intrinsics.checkNotNullExpressionValue(faceDetectKey, "STATISTICS_FACE_DETECT_MODE");
            JsonUtils.buildJsonRequest(previewRequest, faceDetectKey, ArraysKt.last(modes));
            requests.put(previewRequest);
            previewRequests.put("requests", requests);
            // The preview requests are stored as a nested JSON string rather than an object, so a
            // reader must parse this value again.
            json.put("previewCaptureRequests", previewRequests.toString());
            JSONArray previewResults = new JSONArray();
            // Preview asks for the two vendor lux keys plus faces and crop region, while capture
            // asks only for faces and crop region; processStream reads faces and crop on both
            // paths and lux only on preview.
            CaptureResult.Key luxStdKey = McfCustomKeyHelper.LUX_STD_KEY;
            Intrinsics.checkNotNullExpressionValue(luxStdKey, "LUX_STD_KEY");
            Float floatSample = Float.valueOf(1.0f);
            JsonUtils.buildJsonResult(previewResults, luxStdKey, floatSample);
            CaptureResult.Key luxIdxKey = McfCustomKeyHelper.LUX_IDX_KEY;
            Intrinsics.checkNotNullExpressionValue(luxIdxKey, "LUX_IDX_KEY");
            JsonUtils.buildJsonResult(previewResults, luxIdxKey, floatSample);
            CaptureResult.Key facesKey = CaptureResult.STATISTICS_FACES;
            Intrinsics.checkNotNullExpressionValue(facesKey, "STATISTICS_FACES");
            JsonUtils.buildJsonResult(previewResults, facesKey, "Face[");
            CaptureResult.Key cropRegionKey = CaptureResult.SCALER_CROP_REGION;
            Intrinsics.checkNotNullExpressionValue(cropRegionKey, "SCALER_CROP_REGION");
            JsonUtils.buildJsonResult(previewResults, cropRegionKey, "Rect");
            json.put("previewResultsOfInterest", previewResults);
            JSONArray captureResults = new JSONArray();
            CaptureResult.Key captureFacesKey = CaptureResult.STATISTICS_FACES;
            Intrinsics.checkNotNullExpressionValue(captureFacesKey, "STATISTICS_FACES");
            JsonUtils.buildJsonResult(captureResults, captureFacesKey, "Face[");
            CaptureResult.Key captureCropRegionKey = CaptureResult.SCALER_CROP_REGION;
            Intrinsics.checkNotNullExpressionValue(captureCropRegionKey, "SCALER_CROP_REGION");
            JsonUtils.buildJsonResult(captureResults, captureCropRegionKey, "Rect");
            json.put("captureResultsOfInterest", captureResults);
            json.put("captureRequestCount", this.maxInputFrameCount);
            // algoConfigPreview stays null until isSupported finds a preview section; the Kotlin
            // helper then throws and the catch below rethrows it.
            JSONObject previewConfig = this.algoConfigPreview;
            if (previewConfig == null) {
                Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                throw null;
            }
            // A missing resolution means no previewSupportedResolutions entry is written.
            Integer resolution = (Integer)JsonUtils.parse("resolution", previewConfig, this.jsonIndex);
            if (resolution != null) {
                int intValue = resolution.intValue();
                // Width is resolution * 4 / 3 in integer math, so 1080 gives 1440 and 720 gives
                // 960; the helper receives that width and the resolution as height.
                json.put("previewSupportedResolutions", JsonUtils.getLimitedStreamSizeArray(
                        (intValue * 4) / 3, intValue, this.characteristics));
            }
            String configString = json.toString();
            Intrinsics.checkNotNullExpressionValue(configString, "json.toString()");
            return configString;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the crop region and face list from one result and scales each face into a rectangle
     * from 0 to size. It appends each face as left/top/width/height to faces and writes the
     * largest face so far into largestFaceJson. Both processStream paths call it with fresh output
     * containers.
     */
    public final void getFaceData(
            JSONObject result, JSONArray faces, JSONObject largestFaceJson)
            throws JSONException {
        String jsonTag = JsonUtils.TAG;
        CaptureResult.Key cropRegionKey = CaptureResult.SCALER_CROP_REGION;
        // A missing crop region is passed to parseRect as an empty string rather than null.
        String cropRegion = (String)JsonUtils.parse(cropRegionKey.getName(), result, -1);
        if (cropRegion == null) {
            cropRegion = "";
        }
        Rect cropRect = JsonUtils.parseRect(cropRegion);
        CameraCharacteristics cameraCharacteristics = this.characteristics;
        Object activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Intrinsics.checkNotNull(activeArray);
        Rect activeArrayRect = (Rect)activeArray;
        CaptureResult.Key facesKey = CaptureResult.STATISTICS_FACES;
        String name = facesKey.getName();
        Intrinsics.checkNotNullExpressionValue(name, "STATISTICS_FACES.name");
        ArrayList faceList = new ArrayList();
        // Keys read straight from the result object use index -1, as elsewhere in this class.
        JSONArray faceArray = (JSONArray)JsonUtils.parse(name, result, -1);
        int i = 0;
        if (faceArray != null) {
            int length = faceArray.length();
            for (int j = 0; j < length; j++) {
                Object face = faceArray.get(j);
                // Entries that are not JSON objects are skipped without a log.
                if (face instanceof JSONObject) {
                    faceList.add((JSONObject)face);
                } else {
                }
            }
        }
        Rect[] scaledFaceRects = JsonUtils.getScaledFaceRects(
                faceList, activeArrayRect, cropRect, new Rect(0, 0, this.size.x, this.size.y));
        if (scaledFaceRects.length != 0) {
            int faceCount = scaledFaceRects.length;
            while (i < faceCount) {
                Rect faceRect = scaledFaceRects[i];
                // Strictly greater area wins, so between equal faces the earlier stays; a 100x100
                // face replaces a 90x90 largestFace but not another 100x100 one.
                if (faceRect.width() * faceRect.height() > this.largestFace.height() * this.largestFace.width()) {
                    this.largestFace = faceRect;
                }
                JSONObject faceJson = new JSONObject();
                faceJson.put("left", faceRect.left);
                faceJson.put("top", faceRect.top);
                faceJson.put("width", faceRect.right - faceRect.left);
                faceJson.put("height", faceRect.bottom - faceRect.top);
                faces.put(faceJson);
                i++;
            }
            // This reports the field, which can still be a face from an earlier call if no face in
            // this frame is larger.
            largestFaceJson.put("left", this.largestFace.left);
            largestFaceJson.put("top", this.largestFace.top);
            largestFaceJson.put("width", this.largestFace.right - this.largestFace.left);
            largestFaceJson.put("height", this.largestFace.bottom - this.largestFace.top);
        } else {
            // With no faces this frame zeros are written, but the largestFace field keeps its old
            // value, and processStream still uses it for focus.
            largestFaceJson.put("left", 0);
            largestFaceJson.put("top", 0);
            largestFaceJson.put("width", 0);
            largestFaceJson.put("height", 0);
        }
    }

    /**
     * Maps 0 to the preview id and 1 to the capture id; any other type is logged and yields 0,
     * which every caller here treats as no client.
     */
    public final long getJniClient(int streamType) {
        if (streamType != 0) {
            if (streamType != 1) {
                Log.e(TAG, "Unknown stream type");
                return 0;
            }
            return this.jniClientIdCapture;
        }
        return this.jniClientIdPreview;
    }

    @Override
    public final boolean initialize(int streamType) {
        if (streamType != 0) {
            if (streamType == 1) {
                if (this.jniClientIdCapture != 0) {
                    deinitialize(streamType);
                }
                ExtensionEngine.Companion companion = ExtensionEngine.Companion;
                this.jniClientIdCapture = ExtensionEngine.initializeNative(
                        "as-bokeh-capture");
                if (this.jniClientIdCapture == 0) {
                    return false;
                }
            } else {
                Log.e(TAG, "Unknown stream type");
                return false;
            }
        } else {
            if (this.jniClientIdPreview != 0) {
                deinitialize(streamType);
            }
            ExtensionEngine.Companion companion2 = ExtensionEngine.Companion;
            this.jniClientIdPreview = ExtensionEngine.initializeNative(
                    "as-bokeh-preview");
            if (this.jniClientIdPreview == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isSupported() {
        int jsonIndex = this.jsonIndex;
        // A jsonIndex of -1 returns before any section is stored, so later getExtensionConfig or
        // processStream calls will throw.
        if (jsonIndex == -1) {
            return false;
        }
        int rootIndex = -1;
        boolean supported = false;
        String jsonTag = JsonUtils.TAG;
        JSONObject config = this.jsonConfig;
        // Sections are looked up at the root with index -1, while the keys inside them use
        // jsonIndex.
        JSONObject previewConfig = (JSONObject)JsonUtils.parse(
                "arcsoft-sfbokeh-preview", config, rootIndex);
        String tag = TAG;
        if (previewConfig != null) {
            this.algoConfigPreview = previewConfig;
            Object previewEnable = JsonUtils.parse("enable", previewConfig, jsonIndex);
            JSONObject previewAlgoConfig = this.algoConfigPreview;
            if (previewAlgoConfig == null) {
                Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                throw null;
            }
            Object previewExtensionEnable = JsonUtils.parse("extension-enable", previewAlgoConfig, jsonIndex);
            Boolean trueValue = Boolean.TRUE;
            // enable must parse to Boolean.TRUE, so a missing enable fails; a missing
            // extension-enable passes because only Boolean.FALSE blocks.
            if (Intrinsics.areEqual(previewEnable, trueValue) && !Intrinsics.areEqual(
                    previewExtensionEnable, Boolean.FALSE)) {
                JSONObject captureConfig = (JSONObject)JsonUtils.parse(
                        "arcsoft-sfbokeh-capture", config, rootIndex);
                if (captureConfig != null) {
                    this.algoConfigCapture = captureConfig;
                    Object captureEnable = JsonUtils.parse("enable", captureConfig, jsonIndex);
                    JSONObject captureAlgoConfig = this.algoConfigCapture;
                    if (captureAlgoConfig == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("algoConfigCapture");
                        throw null;
                    }
                    Object captureExtensionEnable = JsonUtils.parse("extension-enable", captureAlgoConfig, jsonIndex);
                    if (Intrinsics.areEqual(captureEnable, trueValue) && !Intrinsics.areEqual(
                            captureExtensionEnable, Boolean.FALSE)) {
                        supported = true;
                    }
                } else {
                    Log.e(tag, "Config missing for algo");
                }
            }
        } else {
            Log.e(tag, "Config missing for algo");
        }
        return supported;
    }

    @Override
    public final boolean processStream(int streamType, String results) {
        Object value;
        String key;
        try {
            long jniClient = getJniClient(streamType);
            String tag = TAG;
            if (jniClient == 0) {
                Log.e(tag, "client id is invalid");
                return false;
            }
            String jsonTag = JsonUtils.TAG;
            // results must be a JSON object; a missing "results" array returns false, while get(0)
            // on an empty array throws JSONException, which is rethrown.
            JSONArray resultArray = (JSONArray)JsonUtils.parse("results",
                    (JSONObject)new JSONTokener(results).nextValue(), -1);
            JSONObject result = (JSONObject)(resultArray != null ? resultArray.get(0)
                    : null);
            if (result == null || resultArray == null) {
                Log.e(tag, "Unable to parse input results");
                return false;
            }
            // Preview builds its in-params and falls through to the shared put and send after the
            // if; capture finishes and returns inside its own branch.
            boolean isPreview = streamType == 0;
            JSONObject inParams = new JSONObject();
            int jsonIndex = this.jsonIndex;
            CameraCharacteristics cameraCharacteristics = this.characteristics;
            if (isPreview) {
                inParams.put("enable", true);
                JSONObject previewConfig = this.algoConfigPreview;
                if (previewConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
                JSONArray blurLevels = (JSONArray)JsonUtils.parse(
                        "bokeh-blur-level-mapping", previewConfig, jsonIndex);
                // Uses the last value of bokeh-blur-level-mapping as intensity, so [0.2, 0.5, 0.9]
                // gives 0.9; with no mapping it is 0.8.
                Object intensity = blurLevels != null ? blurLevels.get(
                        blurLevels.length() - 1) : null;
                if (intensity == null) {
                    intensity = Double.valueOf(0.8d);
                }
                inParams.put("intensity", intensity);
                JSONObject previewConfig1 = this.algoConfigPreview;
                if (previewConfig1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
                // If parse returns another type, these casts throw ClassCastException; a missing
                // key puts null, which JSONObject.put treats as removing the key.
                inParams.put("lowLuxThres", (Double)JsonUtils.parse("low-light-lux", previewConfig1,
                        jsonIndex));
                JSONObject previewConfig2 = this.algoConfigPreview;
                if (previewConfig2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
                inParams.put("faceDistThres", (Double)JsonUtils.parse("face-too-far-percentage",
                        previewConfig2, jsonIndex));
                JSONObject previewConfig3 = this.algoConfigPreview;
                if (previewConfig3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
                inParams.put("skipFrameNumber", (Integer)JsonUtils.parse("skipped-frame-number",
                        previewConfig3, jsonIndex));
                // Averages lux over the recent frames in resultArray for this sensor, then pushes
                // that value into a three-slot history.
                float recentFramesAverageLux = ExposureBracketUtil.INSTANCE
                        .getRecentFramesAverageLux(this.mSensorName, resultArray);
                LinkedList luxValues = this.prvsLuxVals;
                // Dropping the head once three values are held keeps the list at three after the
                // add, oldest first.
                if (luxValues.size() >= 3) {
                    luxValues.poll();
                }
                luxValues.add(Float.valueOf(recentFramesAverageLux));
                Intrinsics.checkNotNullParameter(luxValues, "<this>");
                Iterator it = luxValues.iterator();
                float luxSum = 0.0f;
                while (it.hasNext()) {
                    luxSum += ((Number)it.next()).floatValue();
                }
                // The sum is always divided by 3: with 90, 120 and 150 held this gives 120.0, and
                // while only 90 is held it gives 30.0.
                inParams.put("curAverageLux", Float.valueOf(luxSum / 3));
                String jsonTag2 = JsonUtils.TAG;
                CaptureResult.Key cropRegionKey = CaptureResult.SCALER_CROP_REGION;
                String cropRegion = (String)JsonUtils.parse(cropRegionKey.getName(), result, -1);
                if (cropRegion == null) {
                    cropRegion = "";
                }
                Rect cropRect = JsonUtils.parseRect(cropRegion);
                Integer facing = (Integer)cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // 0 for a front camera (LENS_FACING 0), and 1 for any other facing or when the key
                // is absent.
                inParams.put("mfacingCode", (facing == null || facing.intValue() != 0) ? 1 : 0);
                int currentOrientation = OrientationEvent.mCurrentOrientation;
                Object lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                Intrinsics.checkNotNull(lensFacing);
                int intValue = ((Number)lensFacing).intValue();
                Object sensorOrientation = cameraCharacteristics.get(
                        CameraCharacteristics.SENSOR_ORIENTATION);
                Intrinsics.checkNotNull(sensorOrientation);
                // The device orientation from OrientationEvent is passed with lens facing and
                // sensor orientation to get an angle relative to the sensor.
                inParams.put("orientation",
                        Util.correctOrientationRelativeToSensor(
                                currentOrientation, intValue, ((Number)sensorOrientation).intValue(), false));
                Object activeArray = cameraCharacteristics.get(
                        CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Intrinsics.checkNotNull(activeArray);
                Rect activeArrayRect = (Rect)activeArray;
                CaptureResult.Key facesKey = CaptureResult.STATISTICS_FACES;
                String name = facesKey.getName();
                Intrinsics.checkNotNullExpressionValue(name, "STATISTICS_FACES.name");
                ArrayList faceList = new ArrayList();
                JSONArray faceArray = (JSONArray)JsonUtils.parse(name, result, -1);
                if (faceArray != null) {
                    int length = faceArray.length();
                    for (int j = 0; j < length; j++) {
                        Object face = faceArray.get(j);
                        if (face instanceof JSONObject) {
                            faceList.add((JSONObject) face);
                        } else {
                        }
                    }
                }
                // These rects are scaled by previewSize, while getFaceData scales by size; after
                // the preview stream is configured both refer to the same Point.
                Rect[] scaledFaceRects = JsonUtils.getScaledFaceRects(
                        faceList, activeArrayRect, cropRect, new Rect(0, 0, this.previewSize.x,
                                this.previewSize.y));
                // Only the first face is reported here, as edges (right/bottom), whereas faces and
                // largestFace use width and height.
                if (scaledFaceRects.length != 0) {
                    inParams.put("motFaceDetected", true);
                    inParams.put("faceLeft", scaledFaceRects[0].left);
                    inParams.put("faceTop", scaledFaceRects[0].top);
                    inParams.put("faceRight", scaledFaceRects[0].right);
                    inParams.put("faceBottom", scaledFaceRects[0].bottom);
                } else {
                    inParams.put("motFaceDetected", false);
                    inParams.put("faceLeft", 0);
                    inParams.put("faceTop", 0);
                    inParams.put("faceRight", 0);
                    inParams.put("faceBottom", 0);
                }
                JSONArray faces = new JSONArray();
                JSONObject largestFaceJson = new JSONObject();
                // getFaceData also updates the largestFace field, which the focus object below
                // reads.
                getFaceData(result, faces, largestFaceJson);
                inParams.put("faces", faces);
                inParams.put("largestFace", largestFaceJson);
                JSONObject focus = new JSONObject();
                // Focus is the largest face's centre with integer halving: a face spanning
                // 100..300 across and 200..400 down gives left 200 and top 300; width and height
                // are the full size.
                focus.put("left", (this.largestFace.right + this.largestFace.left) / 2);
                focus.put("top", (this.largestFace.bottom + this.largestFace.top) / 2);
                focus.put("width", this.size.x);
                focus.put("height", this.size.y);
                inParams.put("focus", focus);
                String jsonTag3 = JsonUtils.TAG;
                JSONObject previewConfig4 = this.algoConfigPreview;
                if (previewConfig4 != null) {
                    inParams.put("libName", JsonUtils.parse("lib-name", previewConfig4, jsonIndex));
                    JSONObject previewConfig5 = this.algoConfigPreview;
                    if (previewConfig5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                        throw null;
                    }
                    // Kept in key and value so the shared code after the branch adds modelMode
                    // before sending.
                    key = "modelMode";
                    value = JsonUtils.parse("model-mode", previewConfig5, jsonIndex);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
            } else {
                // Capture uses fixed values: intensity 80 rather than a config value, and depth
                // map generation and rotation off under both spellings.
                inParams.put("enabled", true);
                inParams.put("intensity", 80);
                inParams.put("generate-depthmap", false);
                inParams.put("rotate-depthmap", false);
                inParams.put("generateDepthMap", false);
                inParams.put("rotateDepthMap", false);
                int currentOrientation = OrientationEvent.mCurrentOrientation;
                Object lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                Intrinsics.checkNotNull(lensFacing);
                int intValue = ((Number)lensFacing).intValue();
                Object sensorOrientation = cameraCharacteristics.get(
                        CameraCharacteristics.SENSOR_ORIENTATION);
                Intrinsics.checkNotNull(sensorOrientation);
                inParams.put("orientation",
                        Util.correctOrientationRelativeToSensor(
                                currentOrientation, intValue, ((Number)sensorOrientation).intValue(), false));
                JSONArray faces = new JSONArray();
                JSONObject largestFaceJson = new JSONObject();
                getFaceData(result, faces, largestFaceJson);
                inParams.put("faces", faces);
                inParams.put("largestFace", largestFaceJson);
                // Same rule as mfacingCode on the preview path: 0 for front, 1 otherwise or when
                // absent.
                Integer facing = (Integer)cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing.intValue() != 0) {
                    inParams.put("facingCode", 1);
                } else {
                    inParams.put("facingCode", 0);
                }
                String jsonTag2 = JsonUtils.TAG;
                JSONObject previewConfig = this.algoConfigPreview;
                if (previewConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("algoConfigPreview");
                    throw null;
                }
                // The capture path reads the library name from the preview section as well.
                inParams.put("libName", JsonUtils.parse("lib-name", previewConfig, jsonIndex));
                inParams.put("focusType", 1);
                CaptureResult.Key cropRegionKey = CaptureResult.SCALER_CROP_REGION;
                String cropRegion = (String)JsonUtils.parse(cropRegionKey.getName(), result, -1);
                if (cropRegion == null) {
                    cropRegion = "";
                }
                Rect cropRect = JsonUtils.parseRect(cropRegion);
                // jpegCrop carries the crop region from the result as parsed, unscaled, as
                // left/top/width/height.
                JSONObject jpegCrop = new JSONObject();
                jpegCrop.put("left", cropRect.left);
                jpegCrop.put("top", cropRect.top);
                jpegCrop.put("width", cropRect.width());
                jpegCrop.put("height", cropRect.height());
                inParams.put("jpegCrop", jpegCrop);
                JSONObject focus = new JSONObject();
                focus.put("left", (this.largestFace.right + this.largestFace.left) / 2);
                focus.put("top", (this.largestFace.bottom + this.largestFace.top) / 2);
                focus.put("width", this.size.x);
                focus.put("height", this.size.y);
                value = focus;
                key = "focus";
                inParams.put(key, value);
                JSONObject request = new JSONObject();
                request.put("in-params", inParams);
                ExtensionEngine.Companion companion = ExtensionEngine.Companion;
                String requestString = request.toString();
                Intrinsics.checkNotNullExpressionValue(requestString, "json.toString()");
                // !isPreview is true here, marking this call to processNative as capture.
                return ExtensionEngine.processNative(
                        jniClient, requestString, !isPreview, this.maxInputFrameCount);
            }
            // Reached only from the preview branch, which left modelMode in key and value.
            inParams.put(key, value);
            JSONObject request = new JSONObject();
            request.put("in-params", inParams);
            ExtensionEngine.Companion companion = ExtensionEngine.Companion;
            String requestString = request.toString();
            Intrinsics.checkNotNullExpressionValue(requestString, "json.toString()");
            return ExtensionEngine.processNative(
                    jniClient, requestString, !isPreview, this.maxInputFrameCount);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // declared RuntimeException is never returned and only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}

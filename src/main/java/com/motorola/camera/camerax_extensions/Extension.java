package com.motorola.camera.camerax_extensions;

import android.view.Surface;

import org.json.JSONException;

/**
 * Base interface for extensions
 */
public interface Extension {
    /**
     * Initialize pipe of specified type (0 = preview, 1 = capture)
     * @param typeId The ID for the pipe
     * @return True if the pipe was initialized successfully, otherwise False
     */
    boolean initialize(int typeId);

    /**
     * Deinitialize pipe of specified type (0 = preview, 1 = capture)
     * @param typeId The ID for the pipe
     */
    void deinitialize(int typeId);

    /**
     * Check if the extension is supported
     * @return True if it is supported, otherwise False
     */
    boolean isSupported() throws JSONException;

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
    String getExtensionConfig() throws JSONException;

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
    String buildRequest(int frameCount, String captureRequest) throws JSONException;

    /**
     * Configure the stream by passing the provided output surface
     * @param typeId The ID for the output surface
     * @param outputSurface The output surface to be configured
     * @return A surface if the stream was configured, otherwise null
     */
    Surface configureStream(Surface outputSurface, int typeId);

    /**
     * Process and provide capture frames to the extension
     * @param typeId The ID the input frame belongs to
     * @param jsonCaptureResults Capture result from the processed frame
     * @return True if process succeeded, otherwise False
     */
    boolean processStream(int typeId, String jsonCaptureResults);

}

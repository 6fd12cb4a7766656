package com.motorola.camera.mcf;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;
import android.util.Pair;

import com.motorola.camera.shared.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Native access for Stand Alone Subject Motion library.
 */
public abstract class McfStandAloneSubjectMotion {

    /**
     * These static fields are shared by every caller and are not guarded here apart from turnOff
     * being synchronized.
     */
    public static final ArrayList<ImageInfo> sImagesInfo = new ArrayList<ImageInfo>();

    public static boolean sStarted = false;

    public static boolean sFirstPlaneSent = false;

    static {
        // A failed load is logged and rethrown, so the class fails to initialize and any later use
        // of it throws as well.
        try {
            // Touches Util so that its static initialization runs first
            List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            System.loadLibrary("mcf-stand-alone-sm");
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            Log.w("McfStandAloneSubjectMotion", "Could not load libmcf-stand-alone-sm.so : " + e);
            throw e;
        }
    }

    /**
     * Creates the lib's initial status.
     * @param width  Image width
     * @param height  Image height
     * @param rowStride  Buffer's row stride (may differ from width)
     */
    private static native void initialize(int width, int height, int rowStride);

    /**
     * Deinitializes the lib's status.
     */
    private static native void deinitialize();

    /**
     * Analyzes the plane with the buffer given
     * @param planeBuffer buffer of the plane to analyze
     * @return Score regarding subject motion level
     */
    private static native float analyzePlane(ByteBuffer planeBuffer);

    /**
     * Analyze image plane
     * @param image Image with planes to be analyzed
     * @return May return -1 on error
     */
    public static float analyzeImage(final Image image) {

        // Returns -1 on bad input; a return of 0 marks the first frame, which is used only to set
        // up the native state.
        final int format = image.getFormat();

        // We expect YUV_420_888
        if (format != ImageFormat.YUV_420_888) {
            Log.e("McfStandAloneSubjectMotion", "bad image format sent to Stand Alone Subject Motion: " + format);
            return -1.f;
        }

        final Image.Plane[] planes = image.getPlanes();

        if (planes.length < 1) {
            Log.e("McfStandAloneSubjectMotion", "bad Image.Planes[] length: ");
            return -1.f;
        }

        // Only the Y plane is used, so only it is analyzed
        final Image.Plane currPlane = planes[0];

        final ByteBuffer buffer = currPlane.getBuffer();

        // The native state is sized from the first frame's width, height and row stride; later
        // frames must keep the same dimensions, because the state is only reset through turnOff.
        if (!sFirstPlaneSent) {
            sFirstPlaneSent = true;
            initialize(image.getWidth(), image.getHeight(), currPlane.getRowStride());
            // The first analysis result is discarded and 0 is returned instead.
            analyzePlane(buffer);
            return 0.0f;
        } else {
            return analyzePlane(buffer);
        }
    }

    /**
     * Stops the use of this lib.
     */
    public static synchronized void turnOff() {
        sStarted = false;
        deinitialize();
    }

    /**
     * Picks the window of at most durationMs whose motion, weighted toward its midpoint, scores
     * highest, and returns its start and end in ms from the first analysed frame. Without a full
     * window of analysed frames, a window of durationMs centred on the recording is returned
     * instead, for example 600 in 1800 gives 600 to 1200.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Pair<Integer, Integer> getSuggestedWindow(int durationMs, long wholeDurationMs) {
        Window best = null;
        float bestScore = 0.0f;
        for (int start = 0; start < sImagesInfo.size(); ++start) {
            final Window window = new Window(durationMs, wholeDurationMs);
            window.startIndex = start;
            window.endIndex = start;
            while (window.increaseEndIfPossible()) {
                // grows the window up to durationMs
            }
            // Later starts end even further out, so none of them can close a window either.
            if (window.isEndExceeded()) {
                break;
            }
            final float score = window.getCloserToMidpointScore();
            if (best == null || score > bestScore) {
                best = window;
                bestScore = score;
            }
        }
        if (best == null) {
            final int start = (int) Math.max(0L, (wholeDurationMs - durationMs) / 2);
            return new Pair<>(start, (int) Math.min(wholeDurationMs, start + durationMs));
        }
        return (Pair<Integer, Integer>) best.getRange();
    }

    public static final class ImageInfo {
        public final long timestamp;
        public final float motion;

        public ImageInfo(final float motion, final long timestamp) {
            this.timestamp = timestamp;
            this.motion = motion;
        }
    }

    /**
     * A window covers sImagesInfo indices from startIndex up to but not including endIndex; an
     * empty list leaves every index out of range.
     */
    public static final class Window {
        public final int durationMs; // requested duration for this window in ms
        public final long wholeDurationMs;
        public int startIndex;
        public int endIndex; // one past the last index

        public Window(final int durationMs, final long wholeDurationMs) {
            this.durationMs = durationMs;
            this.wholeDurationMs = wholeDurationMs;
            this.startIndex = 0;
            this.endIndex = 0;
        }

        /**
         * Once this is true, get(endIndex) would throw, so callers must check it before reading
         * the end timestamp.
         */
        public boolean isEndExceeded() {
            return endIndex >= sImagesInfo.size();
        }

        // increases the end of the interval if the total duration didn't exceed
        public boolean increaseEndIfPossible() {
            // Timestamps are in nanoseconds. With start at 0 ns, an end at 150,000,000 ns is 150
            // ms, so the window grows when durationMs is at least 150.
            if (isEndExceeded()) {
                return false;
            }

            final long startTime = sImagesInfo.get(startIndex).timestamp;
            final long endTime = sImagesInfo.get(endIndex).timestamp;
            final long diffMs = (endTime - startTime) / 1000000; // nanoseconds to milliseconds
            // The frame at endIndex is measured against the start before it is added, so a window
            // can span exactly durationMs but never more.
            if (diffMs <= durationMs) {
                ++endIndex;
                return true;
            } else {
                return false;
            }
        }

        // Returns the range on the current Window. The range is timestamp from the beginning of the sequence.
        public Pair getRange() {
            // Offsets are in ms from the first frame. The end is the last frame inside the window,
            // so the range spans at most durationMs, and it is capped at wholeDurationMs.
            final int start = (int)((sImagesInfo.get(startIndex).timestamp - sImagesInfo.get(0).timestamp) / 1000000);
            long end = (sImagesInfo.get(endIndex - 1).timestamp - sImagesInfo.get(0).timestamp) / 1000000;
            end = Math.min(end, wholeDurationMs);
            return new Pair<>(start, (int) end);
        }

        /**
         * A frame's motion is divided by its distance from the midpoint, so frames near the middle
         * weigh most. For indices 0 to 3 the midpoint is 2, and the weights are 1/2, 1, 1 and 1.
         */
        public float getCloserToMidpointScore() {
            // An empty window, where startIndex equals endIndex, scores 0.
            int firstMidpoint = startIndex + (endIndex - startIndex) / 2;
            float score = 0.0f;

            for (int i = startIndex; i < endIndex; ++i) {
                final float motionScore = sImagesInfo.get(i).motion;
                if (i < firstMidpoint) {
                    score += (motionScore / (firstMidpoint - i));
                } else if (i > firstMidpoint) {
                    score += (motionScore / (i - firstMidpoint));
                }
                else {
                    score += motionScore;
                }
            }

            return score;
        }
    }
}

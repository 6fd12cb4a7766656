/*
 * Wraps a native star-tracking library behind static Java methods. initSt, or initParams which
 * unpacks a StellarTrackParams, configures the library with frame size, location, capture time,
 * fields of view and a rotation matrix. interpolateSt, or interpolateParams, then processes each
 * NV12 input/output buffer pair with its exposure metadata, getPreviewSt fetches the tracked
 * preview once a frame has succeeded, and deinitSt releases the native side. The library is loaded
 * once in a static block, and the outcome of the last init is kept in a static flag that
 * isInitialized reads. Native failure codes are logged and returned unchanged, and all Java-side
 * state is static and shared by every caller.
 */
package com.motorola.camera.arcsoft;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.motorola.camera.JsonConfig;

import java.nio.ByteBuffer;

/**
 * Class responsible for calling as-stellar-track native library methods:
 * init, interpolate and deinit.
 */
@Keep
public class ArcsoftStellarTrack {
    private static final String TAG = ArcsoftStellarTrack.class.getSimpleName();
    /**
     * Native success code that initSt, getPreviewSt and interpolateSt compare their results
     * against.
     */
    private static final int MOK = 0;
    /**
     * These two failure codes get their own log message in interpolateSt, while any other non-zero
     * result gets a generic one.
     */
    private static final int SEARCH_STAR_FAILED = 0x7007;
    private static final int SKY_AREA_TOO_SMALL = 0x7006;

    /**
     * Written only by initSt, so it reflects the outcome of the most recent native init call.
     */
    private static boolean sIsInitialized = false;

    static {
        // Runs once, when the class is first used. A missing library is only logged, so the class
        // still loads, and the first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("as-stellar-track");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG,"error loading as-stellar-track", e);
        }
    }

     /**
      * Native entry point; initSt fills the three reserved slots, srcFormat and previewOrientation
      * with fixed values, so callers never supply them.
      */
     private static native int init(int inWidth, int inHeight,
                           @NonNull String stellarTrackLib,
                           double latitude,
                           double longitude,
                           double height,
                           int year,
                           int month,
                           int dayOfMonth,
                           int hour,
                           int minute,
                           int second,
                           double horAngleOfView,
                           double verAngleOfView,
                           double[] rotationMatrix,
                           int reserved1,
                           int reserved2,
                           int reserved3,
                           int srcFormat,
                           int previewOrientation);

     /**
      * Maps altitude to the native height argument and day to dayOfMonth; the frame size comes
      * from the caller, not from the params object.
      */
     public static void initParams(int inWidth, int inHeight, @NonNull StellarTrackParams params) {
        initSt(inWidth, inHeight,
                params.latitude,
                params.longitude,
                params.altitude,
                params.year,
                params.month,
                params.day,
                params.hour,
                params.minute,
                params.second,
                params.horFov,
                params.verFov,
                params.mRotationMatrix);
    }

    public static void initSt(int inWidth, int inHeight,
                           double latitude,
                           double longitude,
                           double altitude,
                           int year,
                           int month,
                           int day,
                           int hour,
                           int minute,
                           int second,
                           double horFov,
                           double verFov,
                           @NonNull double[] rotationMatrix) {
        // The library path comes from the device JSON config rather than from the caller; the
        // reserved arguments are zero, and srcFormat and previewOrientation are constants.
        int result = init(inWidth, inHeight,
                JsonConfig.mDeviceConfigHolder.mStarTrailsLib,
                latitude,
                longitude,
                altitude,
                year,
                month,
                day,
                hour,
                minute,
                second,
                horFov,
                verFov,
                rotationMatrix,
                0,
                0,
                0,
                0xF0,
                5);
        // Any non-MOK result leaves the class marked uninitialized, and the code itself is not
        // kept.
        sIsInitialized = result == MOK;
    }

    private static native int deinit();

    /**
     * The native result is discarded, so a failed deinit is not reported.
     */
    public static void deinitSt() {
        deinit();
    }

    private static native int interpolate(@NonNull ByteBuffer inputNV12,
                               @NonNull ByteBuffer outputNV12,
                               int exposureTime,
                               int iso,
                               float adrc,
                               float ispDgain,
                               float gain,
                               float focus,
                               float ev,
                               int orientation,
                               double timestamp,
                               boolean computeLuma,
                               float luminance,
                               double latitude,
                               double longitude,
                               double height,
                               int year,
                               int month,
                               int dayOfMonth,
                               int hour,
                               int minute,
                               int second,
                               double horAngleOfView,
                               double verAngleOfView,
                               double[] rotationMatrix);

    /**
     * mLastExp must fit in an int, or Math.toIntExact throws ArithmeticException. mLastEv is
     * truncated by intValue before it is widened to the float ev parameter, so 1.7 becomes 1.0 and
     * -0.5 becomes 0.0. mLastLuxIdx fills the luminance slot.
     */
    public static int interpolateParams(@NonNull ByteBuffer inputNV12,
                                     @NonNull ByteBuffer outputNV12, @NonNull StellarTrackParams params, boolean computeLuma) {
        return interpolateSt(inputNV12, outputNV12,
                Math.toIntExact(params.mLastExp),
                params.mLastIso,
                params.mLastLuxIdx,
                params.mLastAdrc,
                params.mLastIspGain,
                params.mLastSensorGain,
                params.mLastFocal,
                params.mLastEv.intValue(),
                params.mLastOrientation,
                params.mLastTimestamp,
                params.latitude,
                params.longitude,
                params.altitude,
                params.year,
                params.month,
                params.day,
                params.hour,
                params.minute,
                params.second,
                params.horFov,
                params.verFov,
                params.mRotationMatrix,
                computeLuma);
    }

    private static native int getPreview(@NonNull ByteBuffer inputNV12,
                               @NonNull ByteBuffer outputNV12);

    /**
     * Fetches the tracked preview into the given frame planes once interpolateSt has returned MOK
     * for that frame; a non-zero native result is logged and returned unchanged.
     */
    public static int getPreviewSt(@NonNull ByteBuffer inputNV12,
                                   @NonNull ByteBuffer outputNV12) {
        int result = getPreview(inputNV12, outputNV12);
        if (result != MOK) {
            Log.e(TAG, "Star Trails getPreview failed: " + result);
        }
        return result;
    }

    /**
     * Only reports whether the last initSt succeeded; interpolateSt and getPreviewSt do not check
     * it and call the native side regardless.
     */
    public static boolean isInitialized() {
        return sIsInitialized;
    }

    public static int interpolateSt(@NonNull ByteBuffer inputNV12,
                                    @NonNull ByteBuffer outputNV12,
                                    int exposureTime, int iso,
                                    float luminance,
                                    float adrc,
                                    float ispDgain,
                                    float gain,
                                    float focus,
                                    float ev,
                                    int orientation,
                                    double timestamp,
                                    double latitude,
                                    double longitude,
                                    double height,
                                    int year,
                                    int month,
                                    int dayOfMonth,
                                    int hour,
                                    int minute,
                                    int second,
                                    double horAngleOfView,
                                    double verAngleOfView,
                                    @NonNull double[] rotationMatrix,
                                    boolean computeLuma) {
        // In the Java signature, luminance comes right after iso and computeLuma comes last, but
        // the native call takes computeLuma and then luminance after timestamp. Each argument is
        // placed by name here, so any change to either parameter list must keep this mapping.
        int result = interpolate(inputNV12,
                outputNV12,
                exposureTime,
                iso,
                adrc,
                ispDgain,
                gain,
                focus,
                ev,
                orientation,
                timestamp,
                computeLuma,
                luminance,
                latitude,
                longitude,
                height,
                year,
                month,
                dayOfMonth,
                hour,
                minute,
                second,
                horAngleOfView,
                verAngleOfView,
                rotationMatrix);
        // The result is logged by category but returned unchanged, so the caller decides how to
        // react; for example, SKY_AREA_TOO_SMALL comes back as that same code.
        if (SEARCH_STAR_FAILED == result) {
            Log.e(TAG, "Star Trails Failed processing: SEARCH_STAR_FAILED");
        }
        else if (SKY_AREA_TOO_SMALL == result) {
            Log.e(TAG, "Star Trails Failed processing: SKY_AREA_TOO_SMALL");
        }
        else if (result != MOK) {
            Log.e(TAG, "Star Trails Failed processing: unknown issue!");
        }
        return result;
    }
}

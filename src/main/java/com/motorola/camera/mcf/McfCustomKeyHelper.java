/*
 * Builds camera2 metadata keys for vendor tag names by looking up the (String, Class) constructors
 * of CameraCharacteristics.Key, CaptureResult.Key and CaptureRequest.Key through reflection once,
 * in the static initializer, and calling them with each tag name and value class. The keys are
 * published as public static fields: each holds a key or null, where null means the constructor
 * lookup or that key's creation failed, so readers must check for null before using a key with
 * characteristics, results or requests. The two helper methods share the cached constructors,
 * which the static block finds before it calls them.
 */
package com.motorola.camera.mcf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Declared abstract so it can't be instantiated directly; everything in it is reached statically.
 */
public abstract class McfCustomKeyHelper
{
    //==============================================================================
    //
    // Constants
    //
    //==============================================================================

    // **************************************************
    //
    // C L A S S
    //
    private static final String CNAME = "McfCustomKeyHelper";


    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    // **************************************************
    //
    // PUBLIC
    //
    //char_tag: "com.lenovo.moto.sensor.info.name"
    // char_tag: "org.codeaurora.qcamera3.dualcam_calib_meta_data.dualcam_calib_meta_data_blob"
    // char_tag: "com.lenovo.moto.sensor.info.arcsoft_dual_calib_blob"
    // char_tag: "com.lenovo.moto.sensor.info.jigan_dual_calib_blob"
    // cap_req_tag: "com.lenovo.moto.clientapp.is_motcamera2"
    // cap_result_tag: "com.lenovo.moto.envinfo.lux_idx"
    // cap_result_tag: "com.lenovo.moto.envinfo.lux_std"
    // cap_result_tag: "com.lenovo.moto.adrc.gain"
    // cap_result_tag: "com.qti.sensorbps.gain"
    // cap_result_tag: "org.quic.camera2.statsconfigs.AECLinearGain"
    // cap_result_tag: "com.lenovo.moto.aux.bps_gain"
    // cap_result_tag: "com.lenovo.moto.aux.linear_gain"
    // cap_result_tag: "com.lenovo.moto.envinfo.iso100_gain"
    // cap_result_tag: "com.lenovo.moto.envinfo.afd_submode"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.bsgc_available"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.blink_detected"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.blink_degree"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.smile_degree"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.smile_confidence"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.gaze_angle"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.gaze_direction"
    // cap_result_tag: "org.codeaurora.qcamera3.stats.gaze_degree"
    // cap_result_tag: "org.codeaurora.qcamera3.ae_bracket.mode"
    // cap_result_tag: "org.codeaurora.qcamera3.hal_private_data.reprocess_data_blob" and "com.lenovo.moto.frameinfo.sof_counter"
    // cap_result_tag: "com.lenovo.moto.frameinfo.pproc_done"
    // cap_result_tag: "android.statistics.faceIds"
    // cap_result_tag: "org.codeaurora.qcamera3.dualcam_calib_meta_data.dac_info"
    public static CameraCharacteristics.Key<?>    SYSTEM_ARCSOFT_DUAL_CALIBRATION_KEY;
    public static CameraCharacteristics.Key<?>    SYSTEM_JIIGAN_DUAL_CALIBRATION_KEY;
    public static CaptureResult.Key<Float>        LUX_IDX_KEY;
    public static CaptureResult.Key<Float>        LUX_STD_KEY;
    public static CaptureResult.Key<Float>        MOT_ADRC_GAIN_KEY;
    public static CaptureResult.Key<Float>        QTI_SENSOR_BPS_GAIN_KEY;
    public static CaptureResult.Key<float[]>      QCOM_AEC_LINEAR_GAIN_KEY;
    public static CaptureResult.Key<Float>        MOT_AUX_BPS_GAIN_KEY;
    public static CaptureResult.Key<float[]>      MOT_AUX_LINEAR_GAIN_KEY;
    public static CaptureResult.Key<Float>        ISO100_GAIN_KEY;
    public static CaptureResult.Key<Byte>         ANTIBANDING_SUBMODE_KEY;
    public static CameraCharacteristics.Key<?>    SENSOR_INFO_NAME_KEY;
    public static CameraCharacteristics.Key<int[]> MTK_AVAILABLE_CSHOT_MODES_KEY;
    public static CaptureRequest.Key<int[]>       MTK_CSHOT_MODE_KEY;
    /**
     * The only final key: Java requires it to be assigned exactly once on every path through the
     * static block, which is why it is set both in a finally clause and in the else branch below.
     */
    public static final CaptureRequest.Key<Byte>  ISMOTCAMERA_KEY;

    //==============================================================================
    //
    // Variables
    //
    // **************************************************
    //
    //
    public static Constructor mCharacteristicsCst;
    /**
     * Like mCharacteristicsCst, these cache the raw (String, Class) constructors found by the
     * static block and are null when the lookup threw NoSuchMethodException; they are public and
     * non-final, so the helpers use whatever value is current.
     */
    public static Constructor mCaptureResultCst;
    public static Constructor mCaptureRequestCst;

    //==============================================================================
    //
    // Static Initialization block
    //
    //==============================================================================

    static
    {
        // Retrieve the hidden key constructors via reflection and create the vendor keys through them.
        try
        {
            // This lookup has to run before any key is created, because getCharacteristicKey reads
            // this field; getDeclaredConstructor also finds non-public constructors, unlike
            // getConstructor.
            mCharacteristicsCst = CameraCharacteristics.Key.class.getDeclaredConstructor(
                    String.class,
                    Class.class);
        }
        catch (NoSuchMethodException e)
        {
            // Leaving the handle null sends the finally block below down its else path.
            Log.e(CNAME, "Unable to find CameraCharacteristics.Key");
            mCharacteristicsCst = null;
        }
        finally
        {
            // finally runs after either the try or the catch, so the key fields are assigned
            // whether or not the lookup succeeded.
            if (mCharacteristicsCst != null)
            {
                // Each helper call fails on its own and returns null, so one tag that can't be
                // created leaves only its own field null while the others are still built.
                SENSOR_INFO_NAME_KEY =
                        getCharacteristicKey(String.class, "com.lenovo.moto.sensor.info.name");
                getCharacteristicKey(byte[].class, "org.codeaurora.qcamera3.dualcam_calib_meta_data" +
                        ".dualcam_calib_meta_data_blob");
                SYSTEM_ARCSOFT_DUAL_CALIBRATION_KEY =
                        getCharacteristicKey(byte[].class, "com.lenovo.moto.sensor.info.arcsoft_dual_calib_blob");
                SYSTEM_JIIGAN_DUAL_CALIBRATION_KEY =
                        getCharacteristicKey(byte[].class, "com.lenovo.moto.sensor.info.jigan_dual_calib_blob");
                MTK_AVAILABLE_CSHOT_MODES_KEY =
                    getCharacteristicKey(int[].class, "com.mediatek.cshotfeature.availableCShotModes");
            }
            else
            {
                // Explicit nulls put the fields in a known state when no constructor exists;
                // static reference fields would already default to null.
                SENSOR_INFO_NAME_KEY = null;
                SYSTEM_ARCSOFT_DUAL_CALIBRATION_KEY = null;
                SYSTEM_JIIGAN_DUAL_CALIBRATION_KEY = null;
                MTK_AVAILABLE_CSHOT_MODES_KEY = null;
            }
        }

        try
        {
            // Same pattern as the characteristics lookup, feeding getCaptureResultKey through
            // mCaptureResultCst.
            mCaptureResultCst = CaptureResult.Key.class.getDeclaredConstructor(
                    String.class,
                    Class.class);
        }
        catch (NoSuchMethodException e)
        {
            Log.e(CNAME, "Unable to find CaptureResult.Key");
            mCaptureResultCst = null;
        }
        finally
        {
            if (mCaptureResultCst != null)
            {
                // The first argument fixes the value class the key is created with; float.class
                // here is the primitive class, while the field is typed Key<Float>.
                LUX_IDX_KEY = getCaptureResultKey(float.class, "com.lenovo.moto.envinfo.lux_idx");
                LUX_STD_KEY = getCaptureResultKey(float.class, "com.lenovo.moto.envinfo.lux_std");
                ISO100_GAIN_KEY = getCaptureResultKey(float.class, "com.lenovo.moto.envinfo.iso100_gain");
                ANTIBANDING_SUBMODE_KEY = getCaptureResultKey(byte.class, "com.lenovo.moto.envinfo.afd_submode");
                // Values not used
                getCaptureResultKey(byte.class, "org.codeaurora.qcamera3.stats.bsgc_available");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.blink_detected");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.blink_degree");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.smile_degree");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.smile_confidence");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.gaze_angle");
                getCaptureResultKey(int[].class, "org.codeaurora.qcamera3.stats.gaze_direction");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.stats.gaze_degree");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.hal_private_data.reprocess_data_blob");
                getCaptureResultKey(int.class, "com.lenovo.moto.frameinfo.sof_counter");
                getCaptureResultKey(byte.class, "com.lenovo.moto.frameinfo.pproc_done");
                getCaptureResultKey(int[].class, "android.statistics.faceIds");
                getCaptureResultKey(float.class,"org.codeaurora.qcamera3.dualcam_calib_meta_data.dac_info");
                MOT_ADRC_GAIN_KEY = getCaptureResultKey(float.class, "com.lenovo.moto.adrc.gain");
                QTI_SENSOR_BPS_GAIN_KEY = getCaptureResultKey(float.class, "com.qti.sensorbps.gain");
                QCOM_AEC_LINEAR_GAIN_KEY = getCaptureResultKey(float[].class, "org.quic.camera2.statsconfigs.AECLinearGain");
                MOT_AUX_BPS_GAIN_KEY = getCaptureResultKey(float.class, "com.lenovo.moto.aux.bps_gain");
                MOT_AUX_LINEAR_GAIN_KEY = getCaptureResultKey(float[].class, "com.lenovo.moto.aux.linear_gain");
                getCaptureResultKey(byte[].class, "org.codeaurora.qcamera3.ae_bracket.mode");
            }
            else
            {
                // The else branch nulls only the nine capture result fields that keep a key.
                LUX_IDX_KEY = null;
                LUX_STD_KEY = null;
                ISO100_GAIN_KEY = null;
                ANTIBANDING_SUBMODE_KEY = null;
                MOT_ADRC_GAIN_KEY = null;
                QTI_SENSOR_BPS_GAIN_KEY = null;
                QCOM_AEC_LINEAR_GAIN_KEY = null;
                MOT_AUX_BPS_GAIN_KEY = null;
                MOT_AUX_LINEAR_GAIN_KEY = null;
            }
        }

        try
        {
            // Request keys follow the same lookup, but are created inline below because there is
            // no request-key helper.
            mCaptureRequestCst = CaptureRequest.Key.class.getDeclaredConstructor(
                    String.class,
                    Class.class);
        }
        catch (NoSuchMethodException e)
        {
            Log.e(CNAME, "Unable to find CaptureRequest.Key");
            mCaptureRequestCst = null;
        }
        finally
        {
            if(mCaptureRequestCst != null)
            {
                // A local holds the result so the field is written once after the try, and stays
                // null if newInstance throws one of the caught exceptions.
                CaptureRequest.Key<int[]> cshotModeKey = null;
                try
                {
                    // Raw cast of the reflective instance; an exception thrown inside the
                    // constructor arrives wrapped as InvocationTargetException and is swallowed
                    // here.
                    cshotModeKey = (CaptureRequest.Key) mCaptureRequestCst.newInstance(
                            "com.mediatek.cshotfeature.capture", int[].class);
                }
                catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
                {
                    //NA
                }
                MTK_CSHOT_MODE_KEY = cshotModeKey;

                // Same local-then-assign pattern, needed here because the target field is final
                // and must be assigned exactly once.
                CaptureRequest.Key<Byte> key = null;
                try
                {
                    key = (CaptureRequest.Key) mCaptureRequestCst.newInstance(
                            "com.lenovo.moto.clientapp.is_motcamera2", Byte.class);
                }
                catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
                {
                    //NA
                }
                finally
                {
                    // Running in finally guarantees the single assignment whether newInstance
                    // returned or threw one of the caught exceptions.
                    ISMOTCAMERA_KEY = key;
                }
            }
            else
            {
                // Completes the definite assignment of the final ISMOTCAMERA_KEY when no
                // request-key constructor was found.
                MTK_CSHOT_MODE_KEY = null;
                ISMOTCAMERA_KEY = null;
            }
        }
    }

    /**
     * Creates a characteristics key from the cached constructor and returns null when that
     * constructor throws, is inaccessible or can't instantiate. Precondition: mCharacteristicsCst
     * must be non-null, since a null handle raises a NullPointerException that isn't caught; the
     * static block only calls this after that check.
     */
    public static CameraCharacteristics.Key getCharacteristicKey(final Class<?> clazz,
            final String name)
    {
        CameraCharacteristics.Key key = null;
        try
        {
            // The order of the arguments is swapped here: the constructor takes the name first and
            // then the class, while this method takes the class first.
            key = (CameraCharacteristics.Key) mCharacteristicsCst.newInstance(name, clazz);
        }
        catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            //NA
        }

        return key;
    }

    /**
     * Same contract as getCharacteristicKey, but it uses mCaptureResultCst, which must be
     * non-null; a failed creation returns null rather than throwing.
     */
    public static CaptureResult.Key getCaptureResultKey(final Class<?> clazz,
            final String name)
    {
        CaptureResult.Key key = null;
        try
        {
            key = (CaptureResult.Key) mCaptureResultCst.newInstance(name, clazz);
        }
        catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            //NA
        }

        return key;
    }
}

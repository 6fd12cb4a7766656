/*
 * Wraps the native MorphoPanoramaGP3 stitcher together with the Android sensors it needs, held as
 * a process-wide singleton created on first use. Setup follows a fixed order. mSettings must be
 * assigned first, then initSensorFusion finds the sensors and builds SensorFusion,
 * initializeEngine and applySettings prepare the native engine, and registerSensorListeners starts
 * the sensor feeds. During capture, gravity events accumulate in this object, and gyroscope or
 * rotation-vector samples buffer in SensorFusion until setSensorFusionValue passes them to the
 * engine. Preview updates, output-size reads and saving lock on this instance so they do not
 * overlap one another.
 */
package com.motorola.camera.panorama.morpho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.galvetec.app.panoramagp3.GyroscopeRoundDetector;
import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import com.galvetec.app.panoramagp3.PerformanceCounter;
import com.galvetec.app.panoramagp3.PositionDetector;
import com.galvetec.app.panoramagp3.RoundDetector;
import com.galvetec.app.panoramagp3.SensorFusion;
import com.galvetec.app.panoramagp3.UpDirectionFunction;
import com.galvetec.core.MorphoSensorFusion;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.panorama.PanoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class MorphoEngine implements SensorEventListener {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    public static MorphoEngine sMorphoEngine = null;
    public MorphoPanoramaGP3 mMorphoPanoramaGP3 = null;
    /**
     * input_width and input_height set the display size that the scale helpers divide by, and
     * output_rotation selects the branch in createDirection.
     */
    public final MorphoPanoramaGP3.InitParam mInitParam = new MorphoPanoramaGP3.InitParam();
    public final PerformanceCounter.PerformanceCounterOff mPc = new PerformanceCounter.PerformanceCounterOff();
    public SensorManager mSensorManager = null;
    public Sensor mGyroscope = null;
    public Sensor mAccelerometer = null;
    public Sensor mRotationVector = null;
    public Sensor mMagnetic = null;
    /**
     * These three 9-element buffers receive copies of SensorFusion.mSensorMatrix slots 0, 3 and 1
     * in setSensorFusionValue. Each copy uses the source row's length, so a source row longer than
     * nine values would overflow them.
     */
    public final double[] mGyroMatrix = new double[9];
    public final double[] mRVMatrix = new double[9];
    public final double[] mACMatrix = new double[9];
    /**
     * Gravity x, y and z from onSensorChanged. They hold either a running sum or the latest
     * sample, depending on mIsSensorAverage. registerSensorListeners replaces the array and resets
     * the count.
     */
    public float[] mGravities;
    public int mSensorCnt;
    public boolean mIsSensorAverage;
    public Settings mSettings;
    public SensorFusion mSensorFusion = null;
    public int mPreviewImageWidth;
    public int mPreviewImageHeight;
    /**
     * Largest output panorama size. It feeds the scale helpers and the landscape test when saving,
     * and getMaxOutputSize reads it under the instance lock.
     */
    public int mMaxWidth;
    public int mMaxHeight;
    /**
     * createDirection only distinguishes 90 from every other value.
     */
    public int mCameraOrientation;
    public boolean mIsDirectionDecided;
    public boolean mIsCapturing;
    public UpDirectionFunction mDirectionFunction;
    public RoundDetector mRoundDetector;
    public Bitmap mPreviewBitmap;
    /**
     * Capture start at index 0 and end at index 1, read as epoch milliseconds by new Date in
     * saveOutputImage.
     */
    public final long[] mDateTaken = new long[2];

    public PositionDetector mPositionDetector;

    public MorphoEngine() {}

    /**
     * The method is synchronized on the class, so two threads making the first call together still
     * create a single instance.
     */
    public static synchronized MorphoEngine getInstance() {
        if (sMorphoEngine == null) {
            sMorphoEngine = new MorphoEngine();
        }
        return sMorphoEngine;
    }

    /**
     * Native calls return 0 on success. Each failure is only logged, so initialize still runs
     * after createNativeOutputInfo fails, and the caller gets no error signal.
     */
    public static void initializeEngine(MorphoPanoramaGP3 morphoPanoramaGP3, MorphoPanoramaGP3.InitParam initParam) {
        int result = morphoPanoramaGP3.createNativeOutputInfo();
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US,
                    "MorphoPanoramaGP3.createNativeOutputInfo error ret:0x%08X", result));
        }
        result = morphoPanoramaGP3.initialize(initParam);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.initialize error ret:0x%08X", result));
        }
    }

    /**
     * Passes buffered sensor samples into the engine. It does nothing without an engine or a
     * SensorFusion, or when sensor_mode is -1, the same value that makes registerSensorListeners
     * skip the fusion sensors. mSettings must already be set, because it is read without a null
     * check.
     */
    public void setSensorFusionValue() {
        int result = 0;
        MorphoSensorFusion.SensorData panoRotationVector;
        if (mMorphoPanoramaGP3 != null) {
            if (mSensorFusion != null) {
                if (mSettings.sensor_mode != -1) {
                    int[] panoRotationVectorEventIdxs = new int[4];
                    double[] gyroMatrix = mGyroMatrix;
                    double[] rvMatrix = mRVMatrix;
                    double[] acMatrix = mACMatrix;
                    int ret = 0;
                    // The matrix refresh and the three copies happen under the SensorFusion lock,
                    // so they read one consistent set of rows.
                    synchronized (mSensorFusion) {
                        if (mSensorFusion.isUpdateSensorMatrix()) {
                            // The OR keeps ret nonzero if any refresh failed, and the log below
                            // reports it once.
                            ret |= mSensorFusion.updateSensorMatrix();
                        }
                        // sensor matrix slots: 0 gyroscope, 1 accelerometer, 3 rotation vector
                        if (gyroMatrix != null) {
                            System.arraycopy(mSensorFusion.mSensorMatrix[0], 0, gyroMatrix, 0, mSensorFusion.mSensorMatrix[0].length);
                        }
                        if (rvMatrix != null) {
                            System.arraycopy(mSensorFusion.mSensorMatrix[3], 0, rvMatrix, 0, mSensorFusion.mSensorMatrix[3].length);
                        }
                        if (acMatrix != null) {
                            System.arraycopy(mSensorFusion.mSensorMatrix[1], 0, acMatrix, 0, mSensorFusion.mSensorMatrix[1].length);
                        }
                        if (mSensorFusion.mStock && 4 == mSensorFusion.mAllValueList.size()) {
                            for (int index = 0; index < mSensorFusion.mAllValueList.size(); index++) {
                                panoRotationVectorEventIdxs[index] = mSensorFusion.mAllValueList.get(index).size() - 1;
                            }
                        }
                    }
                    if (ret != 0) {
                        Log.e("MorphoEngine", String.format(Locale.US, "SensorFusion.getSensorMatrix error ret:0x%08X", ret));
                    }
                    // Stock data is read outside the lock. List 0 holds gyroscope samples and list
                    // 3 holds rotation-vector samples, the same slots used for the matrices above.
                    ArrayList<ArrayList<MorphoSensorFusion.SensorData>> panoSensorDataList = mSensorFusion.getStockData();
                    // Mode 1 sends the entire gyroscope batch, but only once the engine has
                    // attached at least one frame. Mode 4 sends just the newest rotation-vector
                    // sample. Any other mode sends nothing.
                    if (mSettings.sensor_mode == 1) {
                        long panoAttachCount = mMorphoPanoramaGP3.getAttachCount();
                        int panoGyroEventIdx = panoSensorDataList.get(0).size();
                        if (panoGyroEventIdx > 0 && panoAttachCount > 0) {
                            MorphoSensorFusion.SensorData[] panoGyroData = panoSensorDataList.get(0).toArray(new MorphoSensorFusion.SensorData[panoGyroEventIdx]);
                            result = mMorphoPanoramaGP3.setGyroscopeData(panoGyroData);
                            if (result != 0) {
                                Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setGyroscopeData error ret:0x%08X", result));
                            }
                        }
                    } else if (mSettings.sensor_mode == 4) {
                        int panoRotationVectorEventIdx1 = panoSensorDataList.get(3).size();
                        if (panoRotationVectorEventIdx1 > 0) {
                            panoRotationVector = panoSensorDataList.get(3).get(panoRotationVectorEventIdx1 - 1);
                            result = mMorphoPanoramaGP3.setRotationVector(panoRotationVector.mValues);
                            if (result != 0) {
                                Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setRotationVector error ret:0x%08X", result));
                            }
                        }
                    }
                    // Clearing runs whatever was sent. For example, in mode 1 with 12 gyroscope
                    // samples buffered and an attach count of 0, nothing reaches the engine and
                    // all 12 are dropped.
                    mSensorFusion.clearStockData();
                }
            }
        }
    }

    /**
     * Fills mSettings with fixed tuning values and device-config values, then pushes each one to
     * the engine. mMorphoPanoramaGP3 and mSettings must be non-null, and mPanoDistortions needs at
     * least four entries. Every setter is called even if an earlier one fails, and failures are
     * only logged.
     */
    public void applySettings() {
        mSettings.calcseam_pixnum = 32400;
        mSettings.distortion_k1 = JsonConfig.mDeviceConfigHolder.mPanoDistortions[0];
        mSettings.distortion_k2 = JsonConfig.mDeviceConfigHolder.mPanoDistortions[1];
        mSettings.distortion_k3 = JsonConfig.mDeviceConfigHolder.mPanoDistortions[2];
        mSettings.distortion_k4 = JsonConfig.mDeviceConfigHolder.mPanoDistortions[3];
        mSettings.seamsearch_ratio = 1.0;
        mSettings.draw_threshold = 0.5;
        mSettings.unsharp_strength = 512;
        mSettings.zrotation_coeff = 0.95;
        mSettings.rotation_ratio = JsonConfig.mDeviceConfigHolder.mPanoRotationRatio;
        mSettings.noise_reduction_level = JsonConfig.mDeviceConfigHolder.mPanoNoiseReductionLevel;
        // The shrink ratio, AOV gain and sensor use mode are passed as constants and not stored in
        // mSettings. projection_mode and motion_detection_mode further down are used as mSettings
        // already holds them.
        int result = mMorphoPanoramaGP3.setShrinkRatio(7.5);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setShrinkRatio error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setCalcseamPixnum(mSettings.calcseam_pixnum);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setCalcseamPixnum error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setUseDeform(false);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setUseDeform error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setUseLuminanceCorrection(false);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setUseLuminanceCorrection error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setSeamsearchRatio(mSettings.seamsearch_ratio);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setSeamsearchRatio error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setZrotationCoeff(mSettings.zrotation_coeff);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setZrotationCoeff error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setDrawThreshold(mSettings.draw_threshold);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setDrawThreshold error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setUnsharpStrength(mSettings.unsharp_strength);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setUnsharpStrength error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setAovGain(1.0);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setAovGain error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setDistortionCorrectionParam(mSettings.distortion_k1,
                mSettings.distortion_k2, mSettings.distortion_k3, mSettings.distortion_k4);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setDistortionCorrectionParam error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setRotationRatio(mSettings.rotation_ratio);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setRotationRatio error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setSensorUseMode(0);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setSensorUseMode error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setProjectionMode(mSettings.projection_mode);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setProjectionMode error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setMotionDetectionMode(mSettings.motion_detection_mode);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setMotionDetectionMode error ret:0x%08X", result));
        }
        result = mMorphoPanoramaGP3.setNoiseReductionParam(mSettings.noise_reduction_level);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setNoiseReductionParam error ret:0x%08X", result));
        }
    }

    /**
     * outputSize must have at least two slots. It receives width at index 0 and height at index 1,
     * read under the lock that preview and save also hold.
     */
    public void getMaxOutputSize(int[] outputSize) {
        synchronized (this) {
            outputSize[0] = mMaxWidth;
            outputSize[1] = mMaxHeight;
        }
    }

    /**
     * Ceiling division of mMaxHeight by the display height, never below 1. For example, 2000 and
     * 720 give (2000 + 719) / 720 = 3, and an mMaxHeight of 0 gives 0, which is raised to 1. The
     * display height must be nonzero.
     */
    public int getScaleH() {
        int rawH = (mMaxHeight + PanoHelper.getDisplaySize(mInitParam.input_width, mInitParam.input_height).getHeight() - 1) /PanoHelper.getDisplaySize(mInitParam.input_width, mInitParam.input_height).getHeight();
        return Math.max(1, rawH);
    }

    /**
     * The same ceiling division as getScaleH, but on widths. For example, a width of 4000 over a
     * display width of 1280 gives 4.
     */
    public int getScaleV() {
        int rawW = (mMaxWidth + PanoHelper.getDisplaySize(mInitParam.input_width, mInitParam.input_height).getWidth() - 1) /PanoHelper.getDisplaySize(mInitParam.input_width, mInitParam.input_height).getWidth();
        return Math.max(1, rawW);
    }

    /**
     * Builds mDirectionFunction from the sweep type. It picks a width-based or height-based scale
     * and a direction code from 0 to 3. For output_rotation 90 or 270, types 3 and 4 use getScaleV
     * with codes 2 and 3, and types 5 and 6 use getScaleH with codes 0 and 1. For other rotations,
     * those roles swap. A camera orientation other than 90 swaps the code within each pair.
     */
    public void createDirection(int inPanoDirectionType) {
        switch (mInitParam.output_rotation) {
            case 270:
            case 90:
                // A type outside 3 to 6 hits the default case and leaves any earlier
                // mDirectionFunction in place.
                switch (inPanoDirectionType) {
                    case 3: {
                        int scaleV = getScaleV();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 3);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 2);
                        }
                        break;
                    }
                    case 4: {
                        int scaleV = getScaleV();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 2);

                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 3);
                        }
                        break;
                    }
                    case 5: {
                        int scaleH = getScaleH();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 0);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 1);
                        }
                        break;
                    }
                    case 6: {
                        int scaleH = getScaleH();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 1);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                // Example: output_rotation 0, type 5 and camera orientation 270 take case 5 below,
                // so the scale comes from getScaleV and the code is 3.
                switch (inPanoDirectionType) {
                    case 3: {
                        int scaleH = getScaleH();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 0);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 1);
                        }
                        break;
                    }
                    case 4: {
                        int scaleH = getScaleH();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 1);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleH, mInitParam.output_rotation, 0);
                        }
                        break;
                    }
                    case 5: {
                        int scaleV = getScaleV();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 2);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 3);
                        }
                        break;
                    }
                    case 6: {
                        int scaleV = getScaleV();
                        if (mCameraOrientation == 90) {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 3);
                        } else {
                            mDirectionFunction = new UpDirectionFunction(
                                    mInitParam.input_width, mInitParam.input_height,
                                    mMaxWidth, mMaxHeight, scaleV, mInitParam.output_rotation, 2);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Returns false, writing nothing, if there is no engine, the clipping rect cannot be read, or
     * it has zero width or height. It also returns false if building or saving the output fails,
     * but by that point getOutputSize already holds the rect's size. getOutputSize needs at least
     * two slots.
     */
    public boolean saveOutputImage(int szPictureQuality, int[] getOutputSize) {
        synchronized (this) {
            if (mMorphoPanoramaGP3 == null) {
                return false;
            }
            Rect r = new Rect();
            int result = mMorphoPanoramaGP3.getClippingRect(r);
            if (result != 0) {
                Log.e("MorphoEngine", String.format(Locale.US, "mMorphoPanoramaGP3.getClippingRect error ret:0x%08X", result));
                return false;
            }
            int outputWidth = r.width();
            int outputHeight = r.height();
            if (outputWidth == 0 || outputHeight == 0) {
                return false;
            } else {
                getOutputSize[0] = outputWidth;
                getOutputSize[1] = outputHeight;
            }
            // The output image is created from the same clipping rect whose size was just
            // reported, so the size passed to savePanorama360 matches it.
            result = mMorphoPanoramaGP3.createOutputImage(r);
            if (result != 0) {
                Log.e("MorphoEngine", "mMorphoPanoramaGP3.createOutputImage error ret:" + result);
                return false;
            }
            String startDateString, endDateString;
            {
                // Both times are formatted in GMT, which makes the literal Z suffix correct. For
                // example, a value of 0 formats as 1970-01-01T00:00:00.000Z.
                Date startDate = new Date(mDateTaken[0]);
                SimpleDateFormat startSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                startSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                startDateString = startSdf.format(startDate);
                Date endDate = new Date(mDateTaken[1]);
                SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                endSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                endDateString = endSdf.format(endDate);
            }
            MorphoPanoramaGP3.GalleryInfoData galleryInfo = new MorphoPanoramaGP3.GalleryInfoData();
            // The 360 entry is requested only for a landscape result, meaning max width is greater
            // than max height, and only when the device does not support the 360-view-disable
            // feature.
            boolean isLandscape = (mMaxWidth > mMaxHeight);
            boolean needInsert360Entry = (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_360_VIEW_DISABLE) && isLandscape);
            int ret_tmp = mMorphoPanoramaGP3.savePanorama360(outputWidth, outputHeight, szPictureQuality, startDateString, endDateString, false, galleryInfo, false, needInsert360Entry);
            if (ret_tmp != 0) {
                Log.e("PanoramaGP3", "savePanorama360 ret = " + ret_tmp);
                return false;
            }
            return true;
        }
    }

    /**
     * Resets the gravity accumulation, then registers listeners. Gravity events go to this object
     * at UI rate, and fusion sensors go to SensorFusion. Unless sensor_mode is -1,
     * initSensorFusion must have run first, because mSensorFusion and mSensorManager are used
     * without checks.
     */
    public void registerSensorListeners() {
        // While this stays false, each gravity event overwrites mGravities and sets the count to
        // 1.
        mIsSensorAverage = false;
        mSensorCnt = 0;
        mGravities = new float[3];
        if (mSettings.use_gravity_sensor) {
            if (mSensorManager != null) {
                // Only the first gravity sensor in the list is used.
                List<Sensor> gravities = mSensorManager.getSensorList(Sensor.TYPE_GRAVITY);
                if (gravities.size() > 0) {
                    Sensor gravity = gravities.get(0);
                    mSensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

        if (mSettings.sensor_mode != -1) {
            // The mode is reapplied here, so a sensor_mode changed since initSensorFusion takes
            // effect.
            mSensorFusion.setMode(mSettings.sensor_mode);
            if (mGyroscope != null) {
                mSensorManager.registerListener(mSensorFusion, mGyroscope,
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            // The accelerometer is added only in mode 2. The gyroscope and rotation vector
            // register whenever they were found.
            if (mAccelerometer != null && mSettings.sensor_mode == 2) {
                mSensorManager.registerListener(mSensorFusion, mAccelerometer,
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            // The rotation vector runs at the fastest rate unless the device feature asks for the
            // normal rate.
            if (mRotationVector != null) {
                mSensorManager.registerListener(mSensorFusion, mRotationVector,
                        !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_SENSOR_GRV_DELAY_NORMAL)
                                ? SensorManager.SENSOR_DELAY_FASTEST
                                : SensorManager.SENSOR_DELAY_NORMAL);
           }
        }
    }

    /**
     * Finds the sensors this class uses and creates a new SensorFusion, replacing any earlier one.
     * For gyroscope, accelerometer and game rotation vector it stores the manager's default sensor
     * of that type. For magnetic field it stores the last matching sensor in the list. mSettings
     * must be set before this call.
     */
    public void initSensorFusion() {
        mSensorManager = (SensorManager) CameraApp.sInstance.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : list) {
            if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                mRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            }
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagnetic = sensor;
            }
        }
        mSensorFusion = new SensorFusion();
        // Each configuration failure is only logged, and setup continues with the next call.
        int result = mSensorFusion.setMode(mSettings.sensor_mode);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "SensorFusion.setMode error ret:0x%08X", result));
        }
        result = mSensorFusion.setOffsetMode(0);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "SensorFusion.setOffsetMode error ret:0x%08X", result));
        }
        result = mSensorFusion.setAppState(1);
        if (result != 0) {
            Log.e("MorphoEngine", String.format(Locale.US, "SensorFusion.setAppState error ret:0x%08X", result));
        }
    }

    /**
     * Safe to call before initSensorFusion, since it does nothing when no SensorFusion exists. The
     * field keeps its reference afterward.
     */
    public void releaseSensorFusion() {
        if (mSensorFusion != null) {
            mSensorFusion.finish();
        }
    }

    /**
     * Passes the mean gravity vector to the engine: the sum divided by the event count. For
     * example, three events with x of 9.6, 9.8 and 10.0 give 29.4 / 3 = 9.8. When not averaging,
     * the count is 1, so the latest sample is used. Nothing is sent before the first event
     * arrives.
     */
    public void setInitialRotationByGravity() {
        if (mSettings.use_gravity_sensor) {
            if (mMorphoPanoramaGP3 != null) {
                if (mSensorCnt > 0) {
                    int result = mMorphoPanoramaGP3.setInitialRotationByGravity(
                            mGravities[0] / mSensorCnt, mGravities[1] / mSensorCnt,
                            mGravities[2] / mSensorCnt);
                    if (result != 0) {
                        Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setInitialRotationByGravity error ret:0x%08X", result));
                    }
                }
            }
        }
    }

    /**
     * Chooses the round-detection source. Mode 2 feeds a RoundDetector from the accelerometer and
     * magnetometer, mode 1 feeds a GyroscopeRoundDetector from the gyroscope, and any other value
     * creates a RoundDetector with no sensors. A rate of 0 is SensorManager.SENSOR_DELAY_FASTEST.
     * This needs initSensorFusion to have set mSensorManager and the sensor fields.
     */
    public void setupRoundSensorFusion() {
        switch (mSettings.use_round_auto_end_sensor_mode) {
            case 2:
                mRoundDetector = new RoundDetector();
                if (mAccelerometer != null) {
                    mSensorManager.registerListener(mRoundDetector, mAccelerometer, 0);
                }
                if (mMagnetic != null) {
                    mSensorManager.registerListener(mRoundDetector, mMagnetic, 0);
                }
                break;
            case 1:
                mRoundDetector = new GyroscopeRoundDetector();
                if (mGyroscope != null) {
                    mSensorManager.registerListener((GyroscopeRoundDetector) mRoundDetector, mGyroscope, 0);
                }

                break;
            default:
                mRoundDetector = new RoundDetector();
                break;
        }

    }

    /**
     * The engine draws into the shared mPreviewBitmap, and that same object is returned even when
     * the update fails, so callers see its previous contents. mPreviewBitmap must already be
     * allocated elsewhere.
     */
    public Bitmap getPreviewImage() {
        synchronized (this) {
            if (mMorphoPanoramaGP3 == null) {
                return null;
            } else {
                int result = mMorphoPanoramaGP3.updatePreviewImage(mPreviewBitmap);
                if (result != 0) {
                    Log.e("MorphoEngine", String.format(Locale.US, "mMorphoPanoramaGP3.updatePreviewImage error ret:0x%08X", result));
                }
                return mPreviewBitmap;
            }
        }
    }

    /**
     * Does nothing when no engine exists. Engine errors are only logged.
     */
    public void setPreviewImage(int previewImageWidth, int previewImageHeight) {
        synchronized (this) {
            if (mMorphoPanoramaGP3 == null) {
                return;
            }

            int result = mMorphoPanoramaGP3.setPreviewImage(previewImageWidth, previewImageHeight);
            if (result != 0) {
                Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.setPreviewImage error ret:0x%08X", result));
            }
        }
    }

    /**
     * In this class, only the gravity sensor is registered to this listener, so values hold
     * gravity along x, y and z. The events arrive on the sensor delivery thread.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mIsSensorAverage) {
            mGravities[0] += event.values[0];
            mGravities[1] += event.values[1];
            mGravities[2] += event.values[2];
            ++mSensorCnt;
        } else {
            mGravities[0] = event.values[0];
            mGravities[1] = event.values[1];
            mGravities[2] = event.values[2];
            mSensorCnt = 1;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Converts degrees to quarter turns. For example, 270 becomes 3. Any value that is not 0, 90,
     * 180 or 270 falls through and sends 0.
     */
    public void setSensorFusionRotation(int cameraOrientation) {
        if (mSensorFusion != null) {
            int rotation = 0;
            switch (cameraOrientation) {
                case 0:
                    rotation = 0;
                    break;
                case 90:
                    rotation = 1;
                    break;
                case 180:
                    rotation = 2;
                    break;
                case 270:
                    rotation = 3;
                    break;
            }
            int result = mSensorFusion.setRotation(rotation);
            if (result != 0) {
                Log.e("MorphoEngine", String.format(Locale.US, "SensorFusion.setRotation error ret:0x%08X", result));
            }
        }
    }

}

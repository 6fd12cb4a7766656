/*
 * Gathers the per-frame inputs for stellar processing into public fields: capture metadata
 * (exposure, ISO, EV, gains, focal length, orientation, timestamp), device rotation, location, UTC
 * time and field of view. init registers a rotation-vector listener that keeps mRotationMatrix
 * current until release unregisters it. For each capture, beginCapture clears state, addResult
 * stores each CaptureResult keyed by sensor timestamp, and updateParams matches an Image to its
 * result by timestamp and parses it into the mLast* fields. updateGpsDateFovParams then derives
 * the field of view from the last focal length, so it needs a prior successful parse. loadDebug
 * can instead fill the frame buffers and all these fields from files.
 */
package com.motorola.camera.arcsoft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.util.Log;
import android.util.Rational;

import androidx.annotation.Keep;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper class to hold parametres for Stellar processing.
 *
 */
@Keep
public class StellarTrackParams {
    public Float mLastFocal; // 镜头焦距
    /**
     * Filled by integer division of SENSOR_EXPOSURE_TIME nanoseconds by 1,000,000, so 33,333,333
     * ns becomes 33; null when the result lacks the key.
     */
    public Long mLastExp; // 曝光时间，单位：ms
    /**
     * After parseResult this is the compensation index times the AE step, truncated: index 6 with
     * a step of 1/3 gives 2.
     */
    public Integer mLastEv; // EV
    public Integer mLastIso; // Iso
    public Float mLastLuxIdx; // 环境亮度Index
    public float mLastAdrc; // 全局亮度提升算法增益Gain
    public float mLastSensorGain; // Sensor Gain 增益，该值为：TotalGain=SensorGain*IspGain;
    public float mLastIspGain; //ISP Gain，该值为：TotalGain=SensorGain*IspGain;
    /**
     * parseResult stores the shared orientation plus 90, modulo 360, so 0 becomes 90 and 270
     * becomes 0.
     */
    public int mLastOrientation; // deviceRotation，设备当前方向
    /**
     * Set by updateParams to every image's timestamp, even when no result matched; beginCapture
     * zeroes it.
     */
    public long mLastTimestamp; // 当前帧时间戳
    //GPS数据
    public int year;
    /**
     * Calendar months start at zero, so updateGpsDateFovParams adds one and this field holds 1 to
     * 12.
     */
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    /**
     * Latitude, longitude and altitude are all 0 when getLocation finds no location.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    // 陀螺仪数据
    public final double[] mRotationMatrix = new double[9];

    public int mDebugInputIndex;
    /**
     * Index of the last debug frame whose .nv21 file loadDebug found; beginCapture resets it to 0.
     */
    public int mDebugLastIndex;

    private static final String TAG = StellarTrackParams.class.getSimpleName();

    public static final boolean DEBUG_INPUT = false;
    /**
     * Prefix of the debug file names built in loadDebug.
     */
    private static final String DEBUG_TIME = "20231025105004";
    private static final int DEBUG_MAX_INPUT_INDEX = 387;

    /**
     * Element 0 of PanoHelper.getAov for mLastFocal; verFov is element 1. Both keep their previous
     * values when no focal length has been parsed.
     */
    public double horFov;
    public double verFov;
    // Keeps mRotationMatrix at the latest device rotation from the rotation vector sensor.
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        // Converts the rotation vector into a 3x3 matrix in a float array of nine, then widens
        // each entry into the shared double matrix in place.
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            for (int i = 0; i < rotationMatrix.length; i++) {
                mRotationMatrix[i] = rotationMatrix[i];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    // 需要匹配的mResults
    public final HashMap<Long, ResultParams> mResults = new HashMap<>();

    /**
     * Registers the rotation listener; it stays registered until release, so each init needs a
     * matching release.
     */
    public void init() {
        registerSensor(true);
    }

    public void release() {
        registerSensor(false);
    }

    /**
     * Clearing mResults here keeps results from an earlier capture from matching frames of this
     * one.
     */
    public void beginCapture() {
        mDebugInputIndex = 1;
        mDebugLastIndex = 0;
        //reset timestamp
        mLastTimestamp = 0;
        mResults.clear();
    }

    /**
     * Keyed by SENSOR_TIMESTAMP, so a later result with the same timestamp replaces the earlier
     * one. The logical id is kept for vendor key lookups in parseResult.
     */
    public void addResult(CaptureResult result, String logicalId) {
        ResultParams p = new ResultParams();
        p.result = result;
        p.cameraId = logicalId;
        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        mResults.put(timestamp, p);
    }

    /**
     * Returns the request tag of the stored result for this timestamp, or the string "-1" when
     * none was added.
     */
    public Object getTag(Long timestamp) {
        ResultParams p = mResults.get(timestamp);
        if (p != null) {
            return p.result.getRequest().getTag();
        }
        return "-1";
    }

    /**
     * When no stored result matches the image timestamp, the mLast* fields keep the previous
     * frame's values.
     */
    public void updateParams(Image image, ByteBuffer bufferY, ByteBuffer bufferVU) {
        ResultParams p = mResults.get(image.getTimestamp());
        if (p != null) {
            parseResult(p.result, p.cameraId);
        }
        mLastTimestamp = image.getTimestamp();
    }

    /**
     * Derives the field of view from mLastFocal, then stamps the current location and UTC time, so
     * call it after updateParams has parsed a result.
     */
    public void updateGpsDateFovParams() {
        if (mLastFocal != null) {
            float[] aovResult = PanoHelper.getAov(mLastFocal);
            horFov = aovResult[0];
            verFov = aovResult[1];
        }
        // get gps
        Location location = getLocation();
        // get utc
        Calendar calendar = Calendar.getInstance();
        // Using the GMT zone makes the fields UTC whatever the device's own zone is.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        calendar.setTimeZone(timeZone);
        Date current = new Date();
        calendar.setTime(current);
        // fill date gps
        latitude = location == null? 0: location.getLatitude();
        longitude = location == null? 0: location.getLongitude();
        altitude = location == null? 0: location.getAltitude();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Gains are read before the sensor gain is computed, because that formula divides by
     * mLastIspGain set here. Unboxing of a missing ISP gain, ISO100 gain, sensitivity or EV throws
     * NullPointerException.
     */
    private void parseResult(CaptureResult result, String cameraId) {
        // exposure
        Long ra = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        mLastExp = (ra != null) ? (ra / 1000000) : null;
        // Sensor Sensitivity
        mLastIso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        // EV
        mLastEv = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
        // mLastEv is unboxed in the multiplication, so a result without exposure compensation
        // throws here.
        Rational compensationStep = (Rational)SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        mLastEv = (int)(compensationStep.doubleValue() * mLastEv);
        // Sensor light value
        mLastLuxIdx = (Float)CustomKeyHelper.LUX_IDX_KEY.getValue(result, cameraId);
        // Analog Gain (read but not used)
        if (CustomKeyHelper.ANALOG_GAIN_KEY.getValue(result, cameraId) != null) {
            Float fs = (Float)CustomKeyHelper.ANALOG_GAIN_KEY.getValue(result, cameraId);
        }
        // ISP Gain
        if (Util.isHardwareMtk()) {
            // MediaTek hardware reports the ISP gain as an Integer, which is widened to float;
            // other hardware uses a Float key.
            float mtk = (Integer)CustomKeyHelper.MTK_ISP_GAIN.getValue(result, cameraId);
            mLastIspGain = mtk;
        } else {
            float qcom = (Float)CustomKeyHelper.QTI_SENSOR_BPS_GAIN.getValue(result, cameraId);
            mLastIspGain = qcom;
        }
        // Focal Length
        mLastFocal = result.get(CaptureResult.LENS_FOCAL_LENGTH);
        // Reads the shared orientation at parse time, not at capture time.
        mLastOrientation = (OrientationEvent.mCurrentOrientation + 90) % 360;
        // Adrc Gain
        Float af;
        // When the key is absent, mLastAdrc keeps the value from an earlier frame.
        if ((af = (Float)CustomKeyHelper.ADRC_GAIN_KEY.getValue(result, cameraId)) != null) {
            mLastAdrc = af;
        }
        float isoBase = (Float)CustomKeyHelper.ISO100_GAIN_KEY.getValue(result, cameraId);
        // A missing boost key is treated as 100, which leaves the gain unchanged after the 0.01
        // scaling.
        int boost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST) == null? 100: result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        // Worked example: isoBase 1.0, ISO 800 and boost 100 give 1.0 * 8 * 1 = 8.0, which is then
        // divided by the ISP gain. If no boost key is present, boost is taken as the neutral
        // 100. An ISP gain of 0 gives infinity or NaN. mLastIso is unboxed here, so a
        // result without sensitivity throws.
        mLastSensorGain = isoBase * mLastIso * 0.01f * boost * 0.01f / mLastIspGain;
    }

    /**
     * Both paths use the same listener instance, which is what lets unregisterListener remove the
     * registration made by init.
     */
    private void registerSensor(boolean enable) {
        SensorManager sensorManager = (SensorManager) CameraApp.sInstance.getSystemService(Context.SENSOR_SERVICE);
        if (enable) {
            Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(sensorEventListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Unregister listener
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Builds a six-digit zero-padded index for i under 1000: i = 5 gives _000005, i = 42 gives
     * _000042 and i = 387 gives _000387.
     */
    @SuppressLint("SdCardPath") private void loadDebug(Image image, ByteBuffer bufferY, ByteBuffer bufferVU, int i) {
        String path;
        if (i < 10) {
            path = "/data/data/com.motorola.camera3/files/" + DEBUG_TIME + "_4096x3072_0000" + "0" + i;
        } else if (i < 100) {
            path = "/data/data/com.motorola.camera3/files/" + DEBUG_TIME + "_4096x3072_0000" + i;
        } else {
            path = "/data/data/com.motorola.camera3/files/" + DEBUG_TIME + "_4096x3072_000" + i;
        }
        // read files
        //read data
        FileInputStream fis = null;
        boolean hasNv21File = false;
        File inFileNv21 = new File(path + ".nv21");
        try {
            if (inFileNv21.exists()) {
                hasNv21File = true;
                fis = new FileInputStream(inFileNv21);
                //Y
                byte[] temp = new byte[bufferY.capacity()];
                bufferY.rewind();
                fis.read(temp);
                bufferY.put(temp);
                bufferY.rewind();

                //VU
                temp = new byte[bufferVU.capacity() - 1];
                bufferVU.rewind();
                fis.read(temp);
                fis.close();
                bufferVU.put(temp);
                bufferVU.rewind();
            }
        } catch (FileNotFoundException e) {
            // A missing file is rethrown unchecked. Other IOExceptions are dropped, which leaves
            // hasNv21File true so the text file is still parsed.
            throw new RuntimeException(e);
        } catch (IOException e) {}
        // The .txt parameter file is parsed only when the matching .nv21 frame was found.
        if (hasNv21File) {
            BufferedReader br;
            mDebugLastIndex = i;
            try {
                File inFileTxt = new File(path + ".txt");
                br = new BufferedReader(new FileReader(inFileTxt));
                String line;
                while ((line = br.readLine()) != null) {
                    // Header lines containing ArcSoft and lines shorter than two characters are
                    // skipped.
                    if (line.contains("ArcSoft")) {
                        continue;
                    }
                    if (line.length() < 2) {
                        continue;
                    }
                    if (line.contains("year")) {
                        // parse date
                        String substring = line.substring(line.indexOf("year=") + 5, line.indexOf(",month="));
                        year = Integer.parseInt(substring);
                        substring = line.substring(line.indexOf("month=") + 6, line.indexOf(",day="));
                        month = Integer.parseInt(substring);
                        substring = line.substring(line.indexOf("day=") + 4, line.indexOf(",hour="));
                        day = Integer.parseInt(substring);
                        substring = line.substring(line.indexOf("hour=") + 5, line.indexOf(",minute="));
                        hour = Integer.parseInt(substring);
                        substring = line.substring(line.indexOf("minute=") + 7, line.indexOf(",second="));
                        minute = Integer.parseInt(substring);
                        substring = line.substring(line.indexOf("second=") + 7);
                        second = Integer.parseInt(substring);
                    }
                    if (line.contains("Lat=")) {
                        String substring;
                        substring = line.substring(line.indexOf("Lat=") + 4, line.indexOf(",Long="));
                        latitude = Double.parseDouble(substring);
                        substring = line.substring(line.indexOf("Long=") + 5, line.indexOf(",Altitude="));
                        longitude = Double.parseDouble(substring);
                        substring = line.substring(line.indexOf("Altitude=") + 9);
                        altitude = Double.parseDouble(substring);
                    }
                    if (line.contains("RotateMat=")) {
                        // fill RotateMat[9]
                        String substring = line.substring(line.indexOf("RotateMat=") + 10);
                        String[] floatStringArray = substring.split(",");
                        // The matrix is changed only when exactly nine comma-separated values are
                        // present; otherwise the sensor-fed values stay.
                        if (floatStringArray.length == 9) {
                            for (int j = 0; j < floatStringArray.length; ++j) {
                                mRotationMatrix[j] = Float.parseFloat(floatStringArray[j]);
                            }
                        }
                    }
                    if (line.contains("HorFov=")) {
                        String substring = line.substring(line.indexOf("HorFov=") + 7, line.indexOf(",VerFov="));
                        horFov = Double.parseDouble(substring);
                        substring = line.substring(line.indexOf("VerFov=") + 7);
                        verFov = Double.parseDouble(substring);
                    }

                    // Only the first matching key in this chain is applied to a line. totalGain
                    // and sensorGain both write mLastSensorGain, so whichever appears later in the
                    // file wins.
                    if (line.contains("totalGain:")) {
                        String substring = line.substring(line.indexOf("totalGain:") + 10);
                        mLastSensorGain = Float.parseFloat(substring);
                    } else if (line.contains("sensorGain:")) {
                        String substring = line.substring(line.indexOf("sensorGain:") + 11);
                        mLastSensorGain = Float.parseFloat(substring);
                    } else if (line.contains("ispGain:")) {
                        String substring = line.substring(line.indexOf("ispGain:") + 8);
                        mLastIspGain = Float.parseFloat(substring);
                    } else if (line.contains("EV:")) {
                        String substring = line.substring(line.indexOf("EV:") + 3);
                        mLastEv = Integer.valueOf(substring);
                    } else if (line.contains("shutter:")) {
                        String substring = line.substring(line.indexOf("shutter:") + 8);
                        mLastExp = Long.valueOf(substring);
                    } else if (line.contains("ISO:")) {
                        String substring = line.substring(line.indexOf("ISO:") + 4);
                        mLastIso = Integer.valueOf(substring);
                    } else if (line.contains("luxIndex:")) {
                        String substring = line.substring(line.indexOf("luxIndex:") + 9);
                        mLastLuxIdx = Float.valueOf(substring);
                    } else if (line.contains("adrc_gain:")) {
                        String substring = line.substring(line.indexOf("adrc_gain:") + 10);
                        // adrc_gain is parsed as an integer, so a decimal value makes parseInt
                        // throw NumberFormatException, which this catch does not handle.
                        mLastAdrc = Integer.parseInt(substring);
                    } else if (line.contains("device_orientation:")) {
                        String substring = line.substring(line.indexOf("device_orientation:") + 19);
                        mLastOrientation = Integer.parseInt(substring);
                    } else if (line.contains("focus:")) {
                        String substring = line.substring(line.indexOf("focus:") + 6);
                        mLastFocal = Float.valueOf(substring);
                    } else if (line.contains("timestamp:")) {
                        String substring = line.substring(line.indexOf("timestamp:") + 10);
                        mLastTimestamp = Long.parseLong(substring);
                    }
                }
                // Copies the loaded planes into the image's planes 0 and 2, rewinding each buffer
                // so later reads start at the beginning.
                if (image != null) {
                    image.getPlanes()[0].getBuffer().rewind();
                    image.getPlanes()[0].getBuffer().put(bufferY);
                    image.getPlanes()[0].getBuffer().rewind();
                    bufferY.rewind();
                    image.getPlanes()[2].getBuffer().rewind();
                    image.getPlanes()[2].getBuffer().put(bufferVU);
                    image.getPlanes()[2].getBuffer().rewind();
                    bufferVU.rewind();
                }
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            Log.d(TAG, "loadDebug error");
        }
    }

    /**
     * Tries the GPS provider, then the app's saved geo location if geotagging is on, then the
     * network provider, then the passive provider; a SecurityException yields null.
     */
    private Location getLocation() {
        Location result;
        LocationManager locationManager = (LocationManager) CameraApp.sInstance.getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();
        try {
            result = null;
            if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (result == null) {
                    Log.w(StellarTrackParams.TAG, "gps fetch by GPS_PROVIDER is null.");
                }
            }
            if (result == null && SettingsHelper.isGeoEnabled()) {
                // The saved setting value is cast to Location and may itself be null, which lets
                // the search continue.
                Location loc = (Location)SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
                result = loc;
            }
            if (result == null && allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (result == null) {
                    Log.w(StellarTrackParams.TAG, "gps fetch by NETWORK_PROVIDER is null.");
                }
            }
            // Returns as soon as a location is found, or with null when no passive provider exists
            // to try.
            if (result != null || !allProviders.contains(LocationManager.PASSIVE_PROVIDER)) {
                return result;
            }
            result = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (result != null) {
                return result;
            }

            Log.w(StellarTrackParams.TAG, "gps fetch by PASSIVE_PROVIDER is null.");
        } catch (SecurityException sex) {
            result = null;
        }
        return result;
    }

    /**
     * Pairs a capture result with its logical camera id so parseResult can read vendor keys for
     * that camera.
     */
    public static final class ResultParams {
        public CaptureResult result;
        public String cameraId;
    }
}

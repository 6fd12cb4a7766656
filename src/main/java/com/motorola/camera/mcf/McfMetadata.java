/*
 * Holds one request's table of camera metadata values, keyed by typed Key objects, plus flags for
 * which frame types, JPEG EXIF request and ISP HIDL path the request needs, and a list of physical
 * camera ids. A Key pairs a tag name string with a value class, and the static constants give the
 * tag names used: standard capture fields and vendor tags. Values go in through set or the typed
 * setX wrappers and come back through get, which casts to the key's type parameter. The static
 * getArcSoftMetadata turns a capture result into a byte buffer with ArcSoftMetadataEngine, using a
 * physical camera's result when one exists for the given id.
 */
package com.motorola.camera.mcf;

import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.Keep;

import com.arcsoft.imageengine.metadata.ArcSoftMetadataEngine;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@Keep
public class McfMetadata {
    private static final String TAG = ("MCFJV_" + McfMetadata.class.getSimpleName());
    /**
     * Each name string is the tag the value is sent under. The class passed with it is part of the
     * key's identity, because Key equality compares name and type together.
     */
    public static final Key<Integer> CONTROL_AE_EXPOSURE_COMPENSATION = new Key("android.control.aeExposureCompensation", Integer.TYPE);
    public static final Key<Boolean> CONTROL_AE_LOCK = new Key("android.control.aeLock", Boolean.TYPE);
    public static final Key<Integer> CONTROL_AE_MODE = new Key("android.control.aeMode", Integer.TYPE);
    public static final Key<Integer> CONTROL_AF_MODE = new Key("android.control.afMode", Integer.TYPE);
    public static final Key<Boolean> CONTROL_AWB_LOCK = new Key("android.control.awbLock", Boolean.TYPE);
    public static final Key<Integer> CONTROL_AWB_MODE = new Key("android.control.awbMode", Integer.TYPE);
    public static final Key<Integer> CONTROL_MODE = new Key("android.control.mode", Integer.TYPE);
    public static final Key<Boolean> CONTROL_ENABLE_ZSL = new Key("android.control.enableZsl", Boolean.TYPE);
    public static final Key<Float> CONTROL_ZOOM_RATIO = new Key("android.control.zoomRatio", Float.TYPE);
    public static final Key<Integer> CONTROL_SCENE_MODE = new Key("android.control.sceneMode", Integer.TYPE);
    public static final Key<Integer> EDGE_MODE = new Key("android.edge.mode", Integer.TYPE);
    public static final Key<Integer> JPEG_ORIENTATION = new Key("android.jpeg.orientation", Integer.TYPE);
    public static final Key<Byte> JPEG_QUALITY = new Key("android.jpeg.quality", Byte.TYPE);
    public static final Key<Byte> JPEG_THUMBNAIL_QUALITY = new Key("android.jpeg.thumbnailQuality", Byte.TYPE);
    public static final Key<Float> LENS_FOCUS_DISTANCE = new Key("android.lens.focusDistance", Float.TYPE);
    public static final Key<Integer> NOISE_REDUCTION_MODE = new Key("android.noiseReduction.mode", Integer.TYPE);
    public static final Key<Long> SENSOR_EXPOSURE_TIME = new Key("android.sensor.exposureTime", Long.TYPE);
    public static final Key<Long> SENSOR_FRAME_DURATION = new Key("android.sensor.frameDuration", Long.TYPE);
    public static final Key<Integer> CONTROL_POST_RAW_SENSITIVITY_BOOST = new Key("android.control.postRawSensitivityBoost", Integer.TYPE);
    public static final Key<Integer> CONTROL_CAPTURE_INTENT = new Key("android.control.captureIntent", Integer.TYPE);
    public static final Key<Integer> SENSOR_SENSITIVITY = new Key("android.sensor.sensitivity", Integer.TYPE);
    public static final Key<Float> REPROCESS_EFFECTIVE_EXPOSURE_FACTOR = new Key("android.reprocess.effectiveExposureFactor", Float.TYPE);
    /**
     * Non-primitive value types use their class object directly, so get on this key casts the
     * stored value to Rect.
     */
    public static final Key<Rect> SCALER_CROP_REGION = new Key("android.scaler.cropRegion", Rect.class);
    public static final Key<byte[]> MOTO_APPX_BYTE_DATA = new Key("com.lenovo.moto.snapshot.appx", byte[].class);
    public static final Key<byte[]> MOTO_EXIF_BYTE_DATA = new Key("com.lenovo.moto.snapshot.exif", byte[].class);
    public static final Key<byte[]> MOTO_MAKERNOTE_BYTE_DATA = new Key("com.lenovo.moto.snapshot.makernote", byte[].class);
    /**
     * Declared with boxed Byte.class, unlike most byte keys here, which use primitive Byte.TYPE. A
     * Key with this name built with Byte.TYPE is a different map entry, and get on it returns null
     * for a value stored under this constant.
     */
    public static final Key<Byte> REPROCESS_ALG_ASF_INDEX = new Key("com.lenovo.moto.control.asf_idx", Byte.class);
    public static final Key<Byte> REPROCESS_ALG_WNR_INDEX = new Key("com.lenovo.moto.control.wnr_idx", Byte.class);
    public static final Key<Long> REPROCESS_ALG_ASF_TYPE = new Key("com.lenovo.moto.control.asf_type", Long.TYPE);
    public static final Key<Long> REPROCESS_ALG_WNR_TYPE = new Key("com.lenovo.moto.control.wnr_type", Long.TYPE);
    public static final Key<Byte> CONTROL_ZSL_CROP = new Key("com.lenovo.moto.control.zsl_crop", Byte.TYPE);
    public static final Key<Byte> CONTROL_ENABLE_IN_SENSOR_CROP = new Key("com.lenovo.moto.in-sensor-crop.enable", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_SE_CAPTURE = new Key("com.lenovo.moto.control.raw_nv_se_capture", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_TYPE = new Key("com.lenovo.moto.control.raw_nv_type", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_CAMERA_TYPE = new Key("com.lenovo.moto.control.raw_nv_camera_type", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_SE_FRAME_NUMBER = new Key("com.lenovo.moto.control.raw_nv_se_frame_number", Byte.TYPE);
    public static final Key<Integer> MOT_CONTROL_RAW_NV_SE_EV0_EXP_TIME = new Key("com.lenovo.moto.control.raw_nv_se_ev0_exp_time", Integer.TYPE);
    public static final Key<Integer> MOT_CONTROL_RAW_NV_SE_ULTRA_LOW_EV = new Key("com.lenovo.moto.control.raw_nv_se_ultralow_ev", Integer.TYPE);
    public static final Key<Integer> MOT_CONTROL_RAW_NV_SE_LOW_EV = new Key("com.lenovo.moto.control.raw_nv_se_low_ev", Integer.TYPE);
    public static final Key<Integer> MOT_CONTROL_RAW_NV_SE_NORMAL_EV = new Key("com.lenovo.moto.control.raw_nv_se_normal_ev", Integer.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_SE_DISPLAY_FLASH_ON = new Key("com.lenovo.moto.control.raw_nv_se_disp_flash_on", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_RAW_NV_SE_FACE_TUNING = new Key("com.lenovo.moto.control.raw_nv_se_face_tuning", Byte.TYPE);
    public static final Key<Long> MOT_CONTROL_RAW_NV_SE_ALG_RESULT = new Key("com.lenovo.moto.control.raw_nv_se_alg_result", Long.TYPE);
    public static final Key<Integer> MOT_CONTROL_SR_ZOOM_LOCKED_DECISION = new Key("com.lenovo.moto.control.sr_zoom_locked_decision", Integer.TYPE);
    public static final Key<Byte> CONTROL_MOT_JPEG_ENCODE_CROP_ENABLE = new Key("com.lenovo.moto.jpeg_encode_crop.enable", Byte.TYPE);
    public static final Key<Byte> CONTROL_MOT_DISABLE_UW_DC = new Key("com.lenovo.moto.control.disable_uw_dc", Byte.TYPE);
    public static final Key<Long> MOT_CONTROL_EXP_PRI = new Key("com.lenovo.moto.control.exp_pri", Long.TYPE);
    public static final Key<Integer> MOT_CONTROL_HDR_EV0_GAP = new Key("com.lenovo.moto.control.hdr_ev0_gap", Integer.TYPE);
    public static final Key<Byte> MOT_CONTROL_SR_FACE_TUNING = new Key("com.lenovo.moto.control.sr_face_tuning", Byte.TYPE);
    public static final Key<Byte> MOT_CONTROL_SR_HDR_FRAME = new Key("com.lenovo.moto.control.sr_hdr_frame", Byte.TYPE);
    public static final Key<Byte> QCAMERA3_JPEG_ENCODE_CROP_ENABLE = new Key("org.codeaurora.qcamera3.jpeg_encode_crop.enable", Byte.TYPE);
    public static final Key<int[]> QCAMERA3_JPEG_ENCODE_CROP_RECT = new Key("org.codeaurora.qcamera3.jpeg_encode_crop.rect", int[].class);
    public static final Key<int[]> QCAMERA3_JPEG_ENCODE_CROP_ROI = new Key("org.codeaurora.qcamera3.jpeg_encode_crop.roi", int[].class);
    public static final Key<int[]> QCAMERA3_CROP_DATA = new Key("org.codeaurora.qcamera3.crop.data", int[].class);
    public static final Key<int[]> MTK_CSHOT_MODE = new Key("com.mediatek.cshotfeature.capture", int[].class);
    public static final Key<Byte> MTK_CONTROL_SUPERNIGHT = new Key("com.lenovo.moto.control.supernight", Byte.TYPE);
    public static final Key<Byte> MTK_CONTROL_MULTIFRAME_BOKEH = new Key("com.lenovo.moto.control.mbokeh", Byte.TYPE);
    public static final Key<Byte> CONTROL_LLHDR = new Key("com.lenovo.moto.control.llhdr", Byte.TYPE);
    public static final Key<Byte> CONTROL_HDR = new Key("com.lenovo.moto.control.hdr", Byte.TYPE);
    public static final Key<Long> CONTROL_TIMESTAMP = new Key("com.lenovo.moto.control.timestamp", Long.TYPE);
    public static final Key<int[]> MTK_CONTROL_HINT_FOR_ISP_TUNING = new Key("com.mediatek.control.capture.hintForIspTuning", int[].class);
    public static final Key<int[]> MTK_CONTROL_SINGLE_YUV_NR = new Key("com.mediatek.control.capture.singleYuvNr", int[].class);
    /**
     * Also declared with boxed Integer.class, so it will not match a same-named Key built with
     * Integer.TYPE.
     */
    public static final Key<Integer> MTK_MFNR = new Key("com.mediatek.mfnrfeature.mfbmode", Integer.class);
    public static final Key<Integer> MTK_CONTROL_CAPTURE_EARLY_NOTIFICATION = new Key("com.mediatek.control.capture.early.notification.trigger", Integer.class);
    public static final Key<int[]> MTK_CONTROL_HINT_FOR_CUSTOM_TUNING = new Key("com.mediatek.control.capture.hintForCustomTuning", int[].class);
    public static final Key<Integer> MTK_CONTROL_CAPTURE_HINT_FOR_ISP_FRAME_INDEX = new Key("com.mediatek.control.capture.hintForIspFrameIndex", Integer.class);
    public static final Key<Integer> MTK_CONTROL_CAPTURE_HINT_FOR_ISP_FRAME_COUNT = new Key("com.mediatek.control.capture.hintForIspFrameCount", Integer.class);
    public static final Key<Byte> ADRC_ENABLE = new Key("com.lenovo.moto.adrc.enable", Byte.TYPE);
    public static final Key<Byte> AE_BRACKET_MODE = new Key("org.codeaurora.qcamera3.ae_bracket.mode", Byte.TYPE);
    public static final Key<Byte> MOT_USE_CUSTOM_ZSL = new Key("com.lenovo.moto.postproc.use_custom_zsl", Byte.class);
    public static final Key<Byte> QC_MFNR_MODE = new Key("org.quic.camera.CustomNoiseReduction.CustomNoiseReduction", Byte.class);
    public static final Key<byte[]> QC_CHI_RAW_CB_INFO_IDEAL_RAW = new Key("com.qti.chi.rawcbinfo.IdealRaw", byte[].class);
    public static final Key<Byte> MOT_MFNR_NUM_FRAMES = new Key("com.lenovo.moto.control.mfnr_number_of_frames", Byte.class);
    public static final Key<Byte> MOT_MFNR_ANCHOR_MODE = new Key("com.lenovo.moto.control.mfnr_anchor_selection_mode", Byte.class);
    public static final Key<Byte> MOT_MFNR_ANCHOR_ALGORITHM = new Key("com.lenovo.moto.control.mfnr_anchor_selection_algo", Byte.class);
    public static final Key<Byte> MOT_CONTROL_SCENE_MODE = new Key("com.lenovo.moto.control.scene_mode", Byte.class);
    public static final Key<Byte> MOT_CONTROL_BURST_NUMBER = new Key("com.lenovo.moto.control.burst_number", Byte.class);
    public static final Key<Byte> MOT_POSTPROC_NEED_OFFLINE_RESULT = new Key("com.lenovo.moto.postproc.need_offline_result", Byte.class);
    public static final Key<Integer> CONTROL_MCF_JOB_ID = new Key("com.lenovo.moto.control.mcf_jobid", Integer.class);
    public static final Key<Long> MOT_CONTROL_TOUCH_DOWN_TIMESTAMP = new Key("com.lenovo.moto.control.touch_down_timestamp", Long.TYPE);
    /**
     * Defaults for a new instance: preview and full frames requested, while JPEG EXIF request, RAW
     * frame and ISP HIDL start off until a setNeedX call changes them.
     */
    private boolean mIsPreviewFrameNeeded = true;
    private boolean mIsJpegExifRequestNeeded = false;
    private boolean mIsFullFrameNeeded = true;
    private boolean mIsRAWFrameNeeded = false;
    private boolean mIsIspHidlNeeded = false;
    /**
     * Each key maps to a mutable Entry. set changes an existing Entry in place, so the key set
     * only grows; no method here removes a key.
     */
    private Map<Key, McfMetadata.Entry> mMetadataMap = new HashMap();
    /**
     * Ids are appended in call order, and a repeated id is stored again rather than merged.
     */
    private Vector<String> mPhyCameraIdsCaptureRequestNeeded = new Vector();

    /**
     * Immutable identity for a metadata slot, used as the HashMap key. Two Key instances address
     * the same value whenever their name and type are equal, not only when they are the same
     * object.
     */
    @Keep
    public static final class Key<T> {
        private final String mName;
        private final Class<T> mType;

        /**
         * Both arguments must be non-null, otherwise a NullPointerException is thrown. That lets
         * equals and hashCode dereference the fields without null checks.
         */
        public Key(String name, Class<T> type) {
            if (name == null) {
                throw new NullPointerException("Key needs a valid name");
            } else if (type != null) {
                this.mName = name;
                this.mType = type;
            } else {
                throw new NullPointerException("Type needs to be non-null");
            }
        }

        public final String getName() {
            return this.mName;
        }

        public final Class<T> getType() {
            return this.mType;
        }

        @Override
        public final boolean equals(Object o) {
            boolean equal = false;
            if (this == o) {
                return true;
            }
            // Requires the exact Key class; Key is final, so this matches the instanceof test.
            if (o == null || Key.class != o.getClass() || !(o instanceof Key)) {
                return false;
            }
            Key<?> lhs = (Key) o;
            // Example: Key("a", Byte.TYPE) and Key("a", Byte.class) are unequal, because
            // byte.class and Byte.class are different Class objects.
            if (this.mName.equals(lhs.mName) && this.mType.equals(lhs.getType())) {
                equal = true;
            }
            return equal;
        }

        @Override
        public final int hashCode() {
            // Combines the same two fields equals compares, so equal keys always produce equal
            // hashes, which HashMap lookup relies on.
            return 31 * this.mName.hashCode() + this.mType.hashCode();
        }
    }

    /**
     * Construction is private, so the class itself or reflection creates instances.
     */
    private McfMetadata() {
    }

    /**
     * The result argument is typed Object but is cast to TotalCaptureResult, so any other type
     * throws ClassCastException here. The checked exceptions declared are passed through from the
     * engine call.
     */
    public static byte[] getArcSoftMetadata(Object cr, String cameraId) throws IOException, IllegalAccessException, InvocationTargetException {
        TotalCaptureResult tcr = (TotalCaptureResult) cr;
        Map<String, TotalCaptureResult> physicalResultsMap = tcr.getPhysicalCameraTotalResults();
        // Example: with physical results for ids "2" and "3", cameraId "3" selects physical result
        // "3", while cameraId "5" finds nothing and keeps the logical result.
        if (!physicalResultsMap.isEmpty()) {
            TotalCaptureResult result = (TotalCaptureResult) physicalResultsMap.get(cameraId);
            if (result != null) {
                tcr = result;
            }
            // Both returns make the same engine call; the branches only decide which result object
            // it receives.
            return ArcSoftMetadataEngine.GetArcSoftMetadataBuffer(tcr);
        }
        return ArcSoftMetadataEngine.GetArcSoftMetadataBuffer(tcr);
    }

    /**
     * Appends to the synchronized Vector, so concurrent callers do not corrupt the list, but the
     * order across threads follows call timing.
     */
    public void addPhyCameraIdForCaptureRequest(String cameraId) {
        this.mPhyCameraIdsCaptureRequestNeeded.add(cameraId);
    }

    /**
     * Returns null for a null key, for a key never set, and for a key set to null; callers cannot
     * tell these apart.
     */
    public <T> T get(Key<T> key) {
        if (key == null) {
            return null;
        }
        McfMetadata.Entry entry = (McfMetadata.Entry) this.mMetadataMap.get(key);
        // The cast is unchecked. A value stored through a raw-typed key with another class fails
        // with ClassCastException only where the caller uses the result.
        return entry != null ? (T) entry.mValue : null;
    }

    /**
     * Read-only view backed by the live key set, so keys added later by set appear in it. Calling
     * a mutator on it throws UnsupportedOperationException.
     */
    public Collection<Key> getKeys() {
        return Collections.unmodifiableCollection(this.mMetadataMap.keySet());
    }

    public boolean getNeedFullFrame() {
        return this.mIsFullFrameNeeded;
    }

    public boolean getNeedIspHidl() {
        return this.mIsIspHidlNeeded;
    }

    public boolean getNeedJpegExifRequest() {
        return this.mIsJpegExifRequestNeeded;
    }

    public boolean getNeedPreviewFrame() {
        return this.mIsPreviewFrameNeeded;
    }

    public boolean getNeedRAWFrame() {
        return this.mIsRAWFrameNeeded;
    }

    /**
     * Returns the backing Vector itself, not a copy, so changes a caller makes to it change this
     * object's list.
     */
    public Vector<?> getPhyCameraIdForCaptureRequest() {
        return this.mPhyCameraIdsCaptureRequestNeeded;
    }

    /**
     * Nothing checks that t matches key.getType(), so a raw-typed Key can store any object under
     * any type. The Entry is reused when present, so the key set changes only on first insertion.
     */
    public <T> void set(Key<T> key, T t) {
        McfMetadata.Entry entry = (McfMetadata.Entry) this.mMetadataMap.get(key);
        if (entry != null) {
            entry.mValue = t;
        } else {
            this.mMetadataMap.put(key, new McfMetadata.Entry(t));
        }
    }

    /**
     * The typed setters box the primitive and delegate to set, so a value stored with them reads
     * back through get with the same key.
     */
    public void setBoolean(Key<Boolean> key, boolean value) {
        set(key, Boolean.valueOf(value));
    }

    public void setByte(Key<Byte> key, byte value) {
        set(key, Byte.valueOf(value));
    }

    public void setByteArray(Key<byte[]> key, byte[] value) {
        set(key, value);
    }

    public void setFloat(Key<Float> key, float value) {
        set(key, Float.valueOf(value));
    }

    public void setInt(Key<Integer> key, int value) {
        set(key, Integer.valueOf(value));
    }

    public void setIntArray(Key<int[]> key, int[] value) {
        set(key, value);
    }

    /**
     * Builds a Key typed byte[] from the string each call. Because Key equality is by value,
     * setKvp("x", 1) then setKvp("x", 2) updates one entry to the one-element array {2}.
     */
    public void setKvp(String key, byte value) {
        set(new Key<>(key, byte[].class), new byte[]{value});
    }

    public void setLong(Key<Long> key, long value) {
        set(key, Long.valueOf(value));
    }

    /**
     * Each setNeedX overwrites its flag alone; no flag depends on another or on the stored
     * metadata.
     */
    public void setNeedFullFrame(boolean needed) {
        this.mIsFullFrameNeeded = needed;
    }

    public void setNeedIspHidl(boolean required) {
        this.mIsIspHidlNeeded = required;
    }

    public void setNeedJpegExifRequest(boolean needed) {
        this.mIsJpegExifRequestNeeded = needed;
    }

    public void setNeedPreviewFrame(boolean needed) {
        this.mIsPreviewFrameNeeded = needed;
    }

    public void setNeedRAWFrame(boolean needed) {
        this.mIsRAWFrameNeeded = needed;
    }

    public void setRect(Key<Rect> key, Rect value) {
        set(key, value);
    }

/**
 * Mutable holder for one value, which lets set replace the value without re-inserting the map key.
 */
public static final class Entry {
    public Object mValue;

    public Entry(Object value) {
        this.mValue = value;
    }
}
}

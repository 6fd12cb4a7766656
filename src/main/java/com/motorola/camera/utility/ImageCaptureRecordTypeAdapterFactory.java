/*
 * Supplies Gson with hand-written adapters that turn a captured image, its capture record and the
 * record's nested values into JSON with short field names, and back again. create picks an adapter
 * by raw type. The media-data adapter hands its record to Gson, which comes back here for the
 * record adapter. That adapter goes through Gson again for the sequence id, file name, media-file
 * memento, location and imaging aux data, and calls the shot-bundle, metadata-bundle and
 * settings-map adapters directly. Most readers throw on an unknown field name, and the bundle
 * writers drop unknown keys, so what they write reads back.
 */
package com.motorola.camera.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxiliaryData;
import com.motorola.camera.mcf.McfImagingModelAuxData;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The adapters extend the raw TypeAdapter, so read and write take and return Object and each write
 * casts its argument. The annotation silences the raw-type warnings this causes.
 */
@SuppressWarnings("rawtypes")
class ImageCaptureRecordTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Maps a metadata Bundle to a JSON object in which each md_ name stands for one Bundle key and
     * keeps that key's value type. The touch point and the region-of-interest rectangle are
     * Parcelables, so they travel as hyphen-joined number strings.
     */
    public static class MetaDataBundleTypeAdapter extends TypeAdapter {
        public MetaDataBundleTypeAdapter() {
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Bundle metaDataBundle;
            String valuePairString;
            // These locals are reused by the two cases that split a hyphen-joined string; the
            // other cases read their value straight from the reader.
            String[] locationArray;
            String[] valuePairArray;

            // A JSON null reads back as Bundle.EMPTY rather than null, so the record always
            // receives a bundle. Any other token that is not an object is rejected with an
            // IOException.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    // Bundle.EMPTY is a shared, unmodifiable instance, so code that later puts
                    // values into the returned bundle has to copy it first.
                    return Bundle.EMPTY;
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }
            metaDataBundle = new Bundle();
            jsonReader.beginObject();
            // Fields may arrive in any order because each name is dispatched on its own. A name
            // that appears twice overwrites the earlier Bundle entry.
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "md_faces_detected":
                        metaDataBundle.putInt("FACES_DETECTED", jsonReader.nextInt());
                        break;
                    case "md_touch_location":
                        valuePairString = jsonReader.nextString();
                        // The point is stored as x and y joined by a hyphen. For example,
                        // "120.5-340.0" splits into ["120.5", "340.0"] and becomes PointF(120.5,
                        // 340.0). With fewer than two parts no TOUCH_LOCATION key is added, and
                        // reading carries on.
                        locationArray = valuePairString.split("-");
                        if (locationArray.length >= 2) {
                            try {
                                float xLoc = Float.parseFloat(locationArray[0]);
                                float yLoc = Float.parseFloat(locationArray[1]);
                                PointF touchLocation = new PointF(xLoc, yLoc);
                                metaDataBundle.putParcelable("TOUCH_LOCATION", touchLocation);
                            } catch (NumberFormatException e) {
                                Log.w("GsonUtility$" + ImageCaptureRecordTypeAdapterFactory.class.getSimpleName(), "Unable to parse CR_TOUCH_LOCATION with input: " + Arrays.toString(locationArray));
                            }
                        }
                        break;
                    case "md_caf_supported":
                        metaDataBundle.putBoolean("CAF_SUPPORTED", jsonReader.nextBoolean());
                        break;
                    case "md_timer_checkin":
                        metaDataBundle.putInt("TIMER_CHECKIN", jsonReader.nextInt());
                        break;
                    case "md_focus_success":
                        metaDataBundle.putBoolean("FOCUS_SUCCESS", jsonReader.nextBoolean());
                        break;
                    case "md_focus_time":
                        metaDataBundle.putLong("FOCUS_TIME", jsonReader.nextLong());
                        break;
                    case "md_focus_areas_supported":
                        metaDataBundle.putBoolean("FOCUS_AREAS_SUPPORTED", jsonReader.nextBoolean());
                        break;
                    case "md_motion_photos_allowed":
                        metaDataBundle.putBoolean("MOTION_PHOTOS_ALLOWED", jsonReader.nextBoolean());
                        break;
                    case "md_shutter_cb_time":
                        metaDataBundle.putLong("SHUTTER_CB_TIME", jsonReader.nextLong());
                        break;
                    case "md_roi_touch_rect":
                        valuePairString = jsonReader.nextString();
                        // The rectangle arrives as left-top-right-bottom, so "10-20-110-220"
                        // becomes Rect(10, 20, 110, 220). With fewer than four parts the
                        // ROI_TOUCH_RECT key is simply not set.
                        valuePairArray = valuePairString.split("-");
                        if (valuePairArray.length >= 4) {
                            try {
                                int left = Integer.parseInt(valuePairArray[0]);
                                int top = Integer.parseInt(valuePairArray[1]);
                                int right = Integer.parseInt(valuePairArray[2]);
                                int bottom = Integer.parseInt(valuePairArray[3]);
                                Rect roiRect = new Rect(left, top, right, bottom);
                                metaDataBundle.putParcelable("ROI_TOUCH_RECT", roiRect);
                            } catch (NumberFormatException e) {
                                Log.w("GsonUtility$" + ImageCaptureRecordTypeAdapterFactory.class.getSimpleName(), "Unable to parse CR_ROI_TOUCH_RECT with input: " + Arrays.toString(valuePairArray));
                            }
                        }
                        break;
                    case "md_auto_enhance_state":
                        metaDataBundle.putInt("ANALYTICS_AUTO_ENHANCE_STATE", jsonReader.nextInt());
                        break;
                    case "md_analytics_is_caf":
                        metaDataBundle.putBoolean("ANALYTICS_IS_CAF", jsonReader.nextBoolean());
                        break;
                    case "md_analytic_lens_foc_dist":
                        // The lens focus distance is the only double in this bundle; write emits
                        // it with getDouble, so the two sides stay the same type.
                        metaDataBundle.putDouble("ANALYTICS_LENS_FOCUS_DISTANCE", jsonReader.nextDouble());
                        break;
                    case "md_analytics_motion_viddur":
                        metaDataBundle.putLong("ANALYTICS_MOTION_VIDDUR", jsonReader.nextLong());
                        break;
                    case "md_analytics_motion_saved":
                        metaDataBundle.putBoolean("ANALYTICS_MOTION_SAVED", jsonReader.nextBoolean());
                        break;
                    case "md_analytic_sw_fl_fir_auto":
                        metaDataBundle.putBoolean("ANALYTICS_SWFLASHFIREDONAUTO", jsonReader.nextBoolean());
                        break;
                    case "md_analytic_photo_solid_time":
                        metaDataBundle.putLong("ANALYTICS_PHOTO_SOLID_TIME", jsonReader.nextLong());
                        break;
                    case "md_analytics_seq_id":
                        metaDataBundle.putLong("ANALYTICS_SEQID", jsonReader.nextLong());
                        break;
                    default:
                        // Any name without a case aborts the whole read. peek here reports the
                        // token type of the value that follows the name, not the name itself.
                        throw new IOException("Unknown field name while parsing MetaDataBundle: " + jsonReader.peek());
                }
            }
            jsonReader.endObject();
            return metaDataBundle;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            Bundle metaDataBundle = (Bundle) o;

            // A null bundle becomes a JSON null, which read turns into Bundle.EMPTY rather than
            // null.
            if (metaDataBundle == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            // Output follows the bundle's own key order, which read does not depend on. Each key
            // without a case falls to default and is not written, so every name emitted here is
            // one that read accepts.
            for (String key : metaDataBundle.keySet()) {
                switch (key) {
                    case "FACES_DETECTED":
                        jsonWriter.name("md_faces_detected").value(metaDataBundle.getInt("FACES_DETECTED"));
                        break;
                    case "TOUCH_LOCATION":
                        // A TOUCH_LOCATION entry holding null writes nothing, so the name is
                        // absent from the JSON rather than set to null.
                        PointF touchLocation = metaDataBundle.getParcelable("TOUCH_LOCATION");
                        if (touchLocation != null) {
                            // String concatenation uses float toString, so PointF(120.5, 340) is
                            // written as "120.5-340.0", the form that read splits on the hyphen.
                            jsonWriter.name("md_touch_location").value(touchLocation.x + "-" + touchLocation.y);
                        }
                        break;
                    case "CAF_SUPPORTED":
                        jsonWriter.name("md_caf_supported").value(metaDataBundle.getBoolean("CAF_SUPPORTED"));
                        break;
                    case "TIMER_CHECKIN":
                        jsonWriter.name("md_timer_checkin").value(metaDataBundle.getInt("TIMER_CHECKIN"));
                        break;
                    case "FOCUS_SUCCESS":
                        jsonWriter.name("md_focus_success").value(metaDataBundle.getBoolean("FOCUS_SUCCESS"));
                        break;
                    case "FOCUS_TIME":
                        jsonWriter.name("md_focus_time").value(metaDataBundle.getLong("FOCUS_TIME"));
                        break;
                    case "FOCUS_AREAS_SUPPORTED":
                        jsonWriter.name("md_focus_areas_supported").value(metaDataBundle.getBoolean("FOCUS_AREAS_SUPPORTED"));
                        break;
                    case "MOTION_PHOTOS_ALLOWED":
                        jsonWriter.name("md_motion_photos_allowed").value(metaDataBundle.getBoolean("MOTION_PHOTOS_ALLOWED"));
                        break;
                    case "SHUTTER_CB_TIME":
                        jsonWriter.name("md_shutter_cb_time").value(metaDataBundle.getLong("SHUTTER_CB_TIME"));
                        break;
                    case "ROI_TOUCH_RECT":
                        Rect roiRect = metaDataBundle.getParcelable("ROI_TOUCH_RECT");
                        if (roiRect != null) {
                            // Written in the left-top-right-bottom order that read expects, for
                            // example "10-20-110-220" for Rect(10, 20, 110, 220).
                            jsonWriter.name("md_roi_touch_rect").value(roiRect.left + "-" + roiRect.top + "-" + roiRect.right + "-" + roiRect.bottom);
                        }
                        break;
                    case "ANALYTICS_AUTO_ENHANCE_STATE":
                        jsonWriter.name("md_auto_enhance_state").value(metaDataBundle.getInt("ANALYTICS_AUTO_ENHANCE_STATE"));
                        break;
                    case "ANALYTICS_IS_CAF":
                        jsonWriter.name("md_analytics_is_caf").value(metaDataBundle.getBoolean("ANALYTICS_IS_CAF"));
                        break;
                    case "ANALYTICS_LENS_FOCUS_DISTANCE":
                        jsonWriter.name("md_analytic_lens_foc_dist").value(metaDataBundle.getDouble("ANALYTICS_LENS_FOCUS_DISTANCE"));
                        break;
                    case "ANALYTICS_MOTION_VIDDUR":
                        jsonWriter.name("md_analytics_motion_viddur").value(metaDataBundle.getLong("ANALYTICS_MOTION_VIDDUR"));
                        break;
                    case "ANALYTICS_MOTION_SAVED":
                        jsonWriter.name("md_analytics_motion_saved").value(metaDataBundle.getBoolean("ANALYTICS_MOTION_SAVED"));
                        break;
                    case "ANALYTICS_SWFLASHFIREDONAUTO":
                        jsonWriter.name("md_analytic_sw_fl_fir_auto").value(metaDataBundle.getBoolean("ANALYTICS_SWFLASHFIREDONAUTO"));
                        break;
                    case "ANALYTICS_PHOTO_SOLID_TIME":
                        jsonWriter.name("md_analytic_photo_solid_time").value(metaDataBundle.getLong("ANALYTICS_PHOTO_SOLID_TIME"));
                        break;
                    case "ANALYTICS_SEQID":
                        jsonWriter.name("md_analytics_seq_id").value(metaDataBundle.getLong("ANALYTICS_SEQID"));
                        break;
                    default:
                        break;
                }
            }
            jsonWriter.endObject();
        }
    }

    /**
     * Maps a shot Bundle to a JSON object with sb_ names. Ints, longs, booleans and the UUID
     * string keep their types. The capture type and trigger are stored as enum constant names, the
     * location as a hyphen-joined pair, and the document points as a JSON array.
     */
    public static class ShotBundleTypeAdapter extends TypeAdapter {
        public ShotBundleTypeAdapter() {
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Bundle shotBundle;
            String valuePairString;

            // Uses the same null rule as the metadata adapter: a JSON null yields Bundle.EMPTY,
            // and any other non-object token throws.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return Bundle.EMPTY;
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }
            shotBundle = new Bundle();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "sb_key_cod":
                        shotBundle.putInt("KEY_CODE", jsonReader.nextInt());
                        break;
                    case "sb_timer":
                        shotBundle.putInt("TIMER", jsonReader.nextInt());
                        break;
                    case "sb_multi_shot_ct":
                        shotBundle.putInt("MULTI_SHOT_COUNT", jsonReader.nextInt());
                        break;
                    case "sb_cap_typ":
                        // valueOf needs the exact constant name that write produces with name();
                        // any other string makes it throw IllegalArgumentException.
                        shotBundle.putSerializable("CAPTURE_TYPE", SingleShotStates.CaptureType.valueOf(jsonReader.nextString()));
                        break;
                    case "sb_cap_trg":
                        shotBundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.valueOf(jsonReader.nextString()));
                        break;
                    case "sb_cap_auto_cap_typ":
                        shotBundle.putInt("CAPTURE_AUTO_CAPTURE_TYPE", jsonReader.nextInt());
                        break;
                    case "sb_cap_timestmp":
                        shotBundle.putLong("CAPTURE_TIMESTAMP", jsonReader.nextLong());
                        break;
                    case "sb_alt_shot":
                        shotBundle.putBoolean("ALTERNATE_SHOT", jsonReader.nextBoolean());
                        break;
                    case "sb_alt_sht_idx":
                        // This Bundle key is lower-case with a trailing underscore, unlike its
                        // neighbours. write uses the same literal, so both sides must change
                        // together.
                        shotBundle.putInt("alternate_shot_index_", jsonReader.nextInt());
                        break;
                    case "sb_on_down":
                        shotBundle.putLong("ON_DOWN", jsonReader.nextLong());
                        break;
                    case "sb_on_up":
                        shotBundle.putLong("ON_UP", jsonReader.nextLong());
                        break;
                    case "sb_rev_req":
                        shotBundle.putBoolean("REVIEW_REQUIRED", jsonReader.nextBoolean());
                        break;
                    case "sb_rev_accept":
                        shotBundle.putBoolean("REVIEW_ACCEPT", jsonReader.nextBoolean());
                        break;
                    case "sb_uuid":
                        shotBundle.putString("UUID", jsonReader.nextString());
                        break;
                    case "sb_document_height":
                        shotBundle.putInt("DOCUMENT_HEIGHT", jsonReader.nextInt());
                        break;
                    case "sb_document_width":
                        shotBundle.putInt("DOCUMENT_WIDTH", jsonReader.nextInt());
                        break;
                    case "sb_loc":
                        PointF location = null;
                        // The value is x and y joined by a hyphen, so "12.0-48.5" becomes
                        // PointF(12.0, 48.5).
                        valuePairString = jsonReader.nextString();
                        String[] valuePairArray = valuePairString.split("-");
                        try {
                            float xLoc = Float.parseFloat(valuePairArray[0]);
                            float yLoc = Float.parseFloat(valuePairArray[1]);
                            location = new PointF(xLoc, yLoc);
                        } catch (NumberFormatException e) {
                            Log.w("GsonUtility$" + ImageCaptureRecordTypeAdapterFactory.class.getSimpleName(), "Unable to parse SB_LOCATION with input: " + valuePairArray[0]+","+valuePairArray[1]);
                        }finally{
                            // a null location is stored when parsing fails
                            shotBundle.putParcelable("LOCATION", location);
                        }
                        break;
                    case "sb_document_points":
                        // The points are collected into an ArrayList because putIntegerArrayList
                        // takes that type. An empty JSON array stores an empty list, not a missing
                        // key.
                        ArrayList<Integer> documentPointList = new ArrayList<>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            int point = jsonReader.nextInt();
                            documentPointList.add(point);
                        }
                        jsonReader.endArray();
                        shotBundle.putIntegerArrayList("DOCUMENT_POINTS", documentPointList);
                        break;
                    default:
                        // An unknown name aborts the read, as in the metadata adapter.
                        throw new IOException("Unknown field name while parsing ShotBundle: " + jsonReader.peek());
                }
            }
            jsonReader.endObject();
            return shotBundle;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            Bundle shotBundle = (Bundle) o;

            if (shotBundle == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            // As with metadata, only the listed keys are written. Any other key falls to default
            // and does not appear in the JSON.
            for (String key : shotBundle.keySet()) {
                switch (key) {
                    case "KEY_CODE":
                        jsonWriter.name("sb_key_cod").value(shotBundle.getInt("KEY_CODE"));
                        break;
                    case "TIMER":
                        jsonWriter.name("sb_timer").value(shotBundle.getInt("TIMER"));
                        break;
                    case "MULTI_SHOT_COUNT":
                        jsonWriter.name("sb_multi_shot_ct").value(shotBundle.getInt("MULTI_SHOT_COUNT"));
                        break;
                    case "CAPTURE_TYPE":
                        // Capture type and trigger are held as Serializable enums. A null entry is
                        // skipped; otherwise the name() string is written, which is what valueOf
                        // in read expects.
                        SingleShotStates.CaptureType captureType = (SingleShotStates.CaptureType) shotBundle.getSerializable("CAPTURE_TYPE");
                        if (captureType != null) {
                            jsonWriter.name("sb_cap_typ").value(captureType.name());
                        }
                        break;
                    case "CAPTURE_TRIGGER":
                        Trigger.TriggerType captureTrigger = (Trigger.TriggerType) shotBundle.getSerializable("CAPTURE_TRIGGER");
                        if (captureTrigger != null) {
                            jsonWriter.name("sb_cap_trg").value(captureTrigger.name());
                        }
                        break;
                    case "CAPTURE_AUTO_CAPTURE_TYPE":
                        jsonWriter.name("sb_cap_auto_cap_typ").value(shotBundle.getInt("CAPTURE_AUTO_CAPTURE_TYPE"));
                        break;
                    case "CAPTURE_TIMESTAMP":
                        jsonWriter.name("sb_cap_timestmp").value(shotBundle.getLong("CAPTURE_TIMESTAMP"));
                        break;
                    case "ALTERNATE_SHOT":
                        jsonWriter.name("sb_alt_shot").value(shotBundle.getBoolean("ALTERNATE_SHOT"));
                        break;
                    case "alternate_shot_index_":
                        jsonWriter.name("sb_alt_sht_idx").value(shotBundle.getInt("alternate_shot_index_"));
                        break;
                    case "ON_DOWN":
                        jsonWriter.name("sb_on_down").value(shotBundle.getLong("ON_DOWN"));
                        break;
                    case "ON_UP":
                        jsonWriter.name("sb_on_up").value(shotBundle.getLong("ON_UP"));
                        break;
                    case "REVIEW_REQUIRED":
                        jsonWriter.name("sb_rev_req").value(shotBundle.getBoolean("REVIEW_REQUIRED"));
                        break;
                    case "REVIEW_ACCEPT":
                        jsonWriter.name("sb_rev_accept").value(shotBundle.getBoolean("REVIEW_ACCEPT"));
                        break;
                    case "UUID":
                        jsonWriter.name("sb_uuid").value(shotBundle.getString("UUID"));
                        break;
                    case "DOCUMENT_HEIGHT":
                        jsonWriter.name("sb_document_height").value(shotBundle.getInt("DOCUMENT_HEIGHT"));
                        break;
                    case "DOCUMENT_WIDTH":
                        jsonWriter.name("sb_document_width").value(shotBundle.getInt("DOCUMENT_WIDTH"));
                        break;
                    case "LOCATION":
                        PointF location = shotBundle.getParcelable("LOCATION");
                        if (location != null) {
                            // Uses the same hyphen-joined x-y form that read splits, for example
                            // "12.0-48.5".
                            jsonWriter.name("sb_loc").value(location.x+"-"+location.y);
                        }
                        break;
                    case "DOCUMENT_POINTS":
                        // Points are written in list order as a JSON array, mirroring read. A null
                        // list leaves the name out.
                        ArrayList<Integer> documentPointList = shotBundle.getIntegerArrayList("DOCUMENT_POINTS");
                        if (documentPointList != null) {
                            jsonWriter.name("sb_document_points");
                            jsonWriter.beginArray();
                            for (int point :
                                    documentPointList) {
                                jsonWriter.value(point);
                            }
                            jsonWriter.endArray();
                        }
                        break;
                    default:
                        break;
                }
            }
            jsonWriter.endObject();
        }
    }

    /**
     * Maps the settings map between its SettingsManager key names and sm_ JSON names. Every value
     * is read and written as a string.
     */
    public static class SettingMapTypeAdapter extends TypeAdapter {
        public SettingMapTypeAdapter() {
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Map<String, String> settingMap;

            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    // Collections.emptyMap() is immutable, so a caller that adds settings to the
                    // map it gets back from a JSON null has to copy it first.
                    return Collections.emptyMap();
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }

            settingMap = new HashMap<>();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Each case stores the string under the mName of the matching SettingsManager
                // entry, so a JSON name and its map key can differ. For example, sm_lls_enabled
                // maps to MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.
                switch (name) {
                    case "sm_geo_loc_enable":
                        settingMap.put(SettingsManager.GEO_LOCATION_STATE.mName, jsonReader.nextString());
                        break;
                    case "sm_storage":
                        settingMap.put(SettingsManager.STORAGE.mName, jsonReader.nextString());
                        break;
                    case "sm_shutter_tone":
                        settingMap.put(SettingsManager.SHUTTER_TONE.mName, jsonReader.nextString());
                        break;
                    case "sm_preview_size":
                        settingMap.put(SettingsManager.PREVIEW_SIZE.mName, jsonReader.nextString());
                        break;
                    case "sm_mode":
                        settingMap.put(SettingsManager.MODE.mName, jsonReader.nextString());
                        break;
                    case "sm_ssm_enabled":
                        settingMap.put(SettingsManager.SUPER_SLOW_MOTION_ENABLE.mName, jsonReader.nextString());
                        break;
                    case "sm_face_beauty":
                        settingMap.put(SettingsManager.FACE_BEAUTY.mName, jsonReader.nextString());
                        break;
                    case "sm_face_beauty_level":
                        settingMap.put(SettingsManager.FACE_BEAUTY_LEVEL.mName, jsonReader.nextString());
                        break;
                    case "sm_gesture_capture":
                        settingMap.put(SettingsManager.GESTURE_CAPTURE.mName, jsonReader.nextString());
                        break;
                    case "sm_auto_smile_capture":
                        settingMap.put(SettingsManager.AUTO_SMILE_CAPTURE.mName, jsonReader.nextString());
                        break;
                    case "sm_water_mark":
                        settingMap.put(SettingsManager.WATER_MARK.mName, jsonReader.nextString());
                        break;
                    case "sm_watermark_timestamp":
                        settingMap.put(SettingsManager.WATERMARK_TIMESTAMP.mName, jsonReader.nextString());
                        break;
                    case "sm_dual_screen_review":
                        settingMap.put(SettingsManager.DUAL_SCREEN_REVIEW.mName, jsonReader.nextString());
                        break;
                    case "sm_dual_screen_animation":
                        settingMap.put(SettingsManager.DUAL_SCREEN_ANIMATION.mName, jsonReader.nextString());
                        break;
                    case "sm_dual_screen_preview":
                        settingMap.put(SettingsManager.DUAL_SCREEN_PREVIEW_MODE.mName, jsonReader.nextString());
                        break;
                    case "sm_timer":
                        settingMap.put(SettingsManager.TIMER.mName, jsonReader.nextString());
                        break;
                    case "sm_flash":
                        settingMap.put(SettingsManager.FLASH.mName, jsonReader.nextString());
                        break;
                    case "sm_focus_mode":
                        settingMap.put(SettingsManager.FOCUS_MODE.mName, jsonReader.nextString());
                        break;
                    case "sm_capture_action":
                        settingMap.put(SettingsManager.CAPTURE_ACTION.mName, jsonReader.nextString());
                        break;
                    case "sm_picture_size":
                        settingMap.put(SettingsManager.PICTURE_SIZE.mName, jsonReader.nextString());
                        break;
                    case "sm_ae_compensation":
                        settingMap.put(SettingsManager.AE_COMPENSATION.mName, jsonReader.nextString());
                        break;
                    case "sm_dtfe":
                        settingMap.put(SettingsManager.DTFE.mName, jsonReader.nextString());
                        break;
                    case "sm_zoom":
                        settingMap.put(SettingsManager.ZOOM.mName, jsonReader.nextString());
                        break;
                    case "sm_zoom_segment":
                        settingMap.put(SettingsManager.ZOOM_SEGMENT.mName, jsonReader.nextString());
                        break;
                    case "sm_smart_composition":
                        settingMap.put(SettingsManager.SMART_COMPOSITION.mName, jsonReader.nextString());
                        break;
                    case "sm_hdr":
                        settingMap.put(SettingsManager.HDR.mName, jsonReader.nextString());
                        break;
                    case "sm_dc_layout":
                        settingMap.put(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE.mName, jsonReader.nextString());
                        break;
                    case "sm_dc_cam_combo":
                        settingMap.put(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE.mName, jsonReader.nextString());
                        break;
                    case "sm_lls_enabled":
                        settingMap.put(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.mName, jsonReader.nextString());
                        break;
                    case "sm_assistive_grid":
                        settingMap.put(SettingsManager.ASSISTIVE_GRID.mName, jsonReader.nextString());
                        break;
                    case "sm_pro_leveler":
                        settingMap.put(SettingsManager.PRO_LEVELER.mName, jsonReader.nextString());
                        break;
                    case "sm_front_mirror":
                        settingMap.put(SettingsManager.FRONT_MIRROR.mName, jsonReader.nextString());
                        break;
                    case "sm_microphone_enabled":
                        settingMap.put(SettingsManager.MICROPHONE.mName, jsonReader.nextString());
                        break;
                    case "sm_audio_zoom":
                        settingMap.put(SettingsManager.AUDIO_ZOOM_ENABLED.mName, jsonReader.nextString());
                        break;
                    case "sm_auto_focus_tracking":
                        settingMap.put(SettingsManager.AUTO_FOCUS_TRACKING.mName, jsonReader.nextString());
                        break;
                    case "sm_video_portrait_enabled":
                        settingMap.put(SettingsManager.VIDEO_PORTRAIT.mName, jsonReader.nextString());
                        break;
                    case "sm_video_portrait_level":
                        settingMap.put(SettingsManager.VIDEO_PORTRAIT_LEVEL.mName, jsonReader.nextString());
                        break;
                    case "sm_face_beauty_smart_level":
                        settingMap.put(SettingsManager.FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL.mName, jsonReader.nextString());
                        break;
                    case "sm_auto_night_vision_state":
                        settingMap.put(SettingsManager.AUTO_NIGHT_VISION.mName, jsonReader.nextString());
                        break;
                    case "sm_face_beauty_version":
                        settingMap.put(SettingsManager.FACE_BEAUTY_VERSION.mName, jsonReader.nextString());
                        break;
                    case "sm_zoom_ui":
                        settingMap.put(SettingsManager.ZOOM_UI_ANALYTICS.mName, jsonReader.nextString());
                        break;
                    default:
                        // Any name not listed above throws. A new setting therefore has to be
                        // added to both read and write before JSON containing it is produced.
                        throw new IOException("Unknown field name while parsing SettingsMap:" + jsonReader.peek());

                }
            }
            jsonReader.endObject();
            return settingMap;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            @SuppressWarnings("unchecked")
            Map<String, String> settingMap = (Map<String, String>) o;

            // A null map and an empty map are both written as JSON null, so an empty map reads
            // back as the immutable empty map from read.
            if (settingMap == null || settingMap.size() == 0) {
                jsonWriter.nullValue();
                return;
            }

            // Every listed setting name is written in this fixed order whatever the map holds,
            // each with the map's value for its SettingsManager key. Map keys that are not listed
            // here are not written.
            jsonWriter.beginObject();
            jsonWriter.name("sm_geo_loc_enable").value(settingMap.get(SettingsManager.GEO_LOCATION_STATE.mName));
            jsonWriter.name("sm_storage").value(settingMap.get(SettingsManager.STORAGE.mName));
            jsonWriter.name("sm_shutter_tone").value(settingMap.get(SettingsManager.SHUTTER_TONE.mName));
            jsonWriter.name("sm_preview_size").value(settingMap.get(SettingsManager.PREVIEW_SIZE.mName));
            jsonWriter.name("sm_mode").value(settingMap.get(SettingsManager.MODE.mName));
            jsonWriter.name("sm_ssm_enabled").value(settingMap.get(SettingsManager.SUPER_SLOW_MOTION_ENABLE.mName));
            jsonWriter.name("sm_face_beauty").value(settingMap.get(SettingsManager.FACE_BEAUTY.mName));
            jsonWriter.name("sm_face_beauty_level").value(settingMap.get(SettingsManager.FACE_BEAUTY_LEVEL.mName));
            jsonWriter.name("sm_gesture_capture").value(settingMap.get(SettingsManager.GESTURE_CAPTURE.mName));
            jsonWriter.name("sm_auto_smile_capture").value(settingMap.get(SettingsManager.AUTO_SMILE_CAPTURE.mName));
            jsonWriter.name("sm_water_mark").value(settingMap.get(SettingsManager.WATER_MARK.mName));
            jsonWriter.name("sm_watermark_timestamp").value(settingMap.get(SettingsManager.WATERMARK_TIMESTAMP.mName));
            jsonWriter.name("sm_dual_screen_review").value(settingMap.get(SettingsManager.DUAL_SCREEN_REVIEW.mName));
            jsonWriter.name("sm_dual_screen_animation").value(settingMap.get(SettingsManager.DUAL_SCREEN_ANIMATION.mName));
            jsonWriter.name("sm_dual_screen_preview").value(settingMap.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE.mName));
            jsonWriter.name("sm_timer").value(settingMap.get(SettingsManager.TIMER.mName));
            jsonWriter.name("sm_flash").value(settingMap.get(SettingsManager.FLASH.mName));
            jsonWriter.name("sm_focus_mode").value(settingMap.get(SettingsManager.FOCUS_MODE.mName));
            jsonWriter.name("sm_capture_action").value(settingMap.get(SettingsManager.CAPTURE_ACTION.mName));
            jsonWriter.name("sm_picture_size").value(settingMap.get(SettingsManager.PICTURE_SIZE.mName));
            jsonWriter.name("sm_ae_compensation").value(settingMap.get(SettingsManager.AE_COMPENSATION.mName));
            jsonWriter.name("sm_dtfe").value(settingMap.get(SettingsManager.DTFE.mName));
            jsonWriter.name("sm_zoom").value(settingMap.get(SettingsManager.ZOOM.mName));
            jsonWriter.name("sm_zoom_segment").value(settingMap.get(SettingsManager.ZOOM_SEGMENT.mName));
            jsonWriter.name("sm_smart_composition").value(settingMap.get(SettingsManager.SMART_COMPOSITION.mName));
            jsonWriter.name("sm_hdr").value(settingMap.get(SettingsManager.HDR.mName));
            jsonWriter.name("sm_dc_layout").value(settingMap.get(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE.mName));
            jsonWriter.name("sm_dc_cam_combo").value(settingMap.get(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE.mName));
            jsonWriter.name("sm_lls_enabled").value(settingMap.get(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.mName));
            jsonWriter.name("sm_assistive_grid").value(settingMap.get(SettingsManager.ASSISTIVE_GRID.mName));
            jsonWriter.name("sm_pro_leveler").value(settingMap.get(SettingsManager.PRO_LEVELER.mName));
            jsonWriter.name("sm_front_mirror").value(settingMap.get(SettingsManager.FRONT_MIRROR.mName));
            jsonWriter.name("sm_microphone_enabled").value(settingMap.get(SettingsManager.MICROPHONE.mName));
            jsonWriter.name("sm_audio_zoom").value(settingMap.get(SettingsManager.AUDIO_ZOOM_ENABLED.mName));
            jsonWriter.name("sm_auto_focus_tracking").value(settingMap.get(SettingsManager.AUTO_FOCUS_TRACKING.mName));
            jsonWriter.name("sm_video_portrait_enabled").value(settingMap.get(SettingsManager.VIDEO_PORTRAIT.mName));
            jsonWriter.name("sm_video_portrait_level").value(settingMap.get(SettingsManager.VIDEO_PORTRAIT_LEVEL.mName));
            jsonWriter.name("sm_face_beauty_smart_level").value(settingMap.get(SettingsManager.FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL.mName));
            jsonWriter.name("sm_auto_night_vision_state").value(settingMap.get(SettingsManager.AUTO_NIGHT_VISION.mName));
            jsonWriter.name("sm_face_beauty_version").value(settingMap.get(SettingsManager.FACE_BEAUTY_VERSION.mName));
            jsonWriter.name("sm_zoom_ui").value(settingMap.get(SettingsManager.ZOOM_UI_ANALYTICS.mName));
            jsonWriter.endObject();
        }
    }

    /**
     * Reads and writes one ImageCaptureRecord field by field under short names. Nested objects of
     * other types are handed to mGson, and the bundle and settings adapters are called directly on
     * the same reader or writer.
     */
    public static class CaptureRecordTypeAdapter extends TypeAdapter {
        /**
         * This is the Gson that called create, so its fromJson and toJson calls reach this factory
         * again. For example, a gps_loc value is read by LocationTypeAdapter.
         */
        public final Gson mGson;

        public CaptureRecordTypeAdapter(Gson gson) {
            mGson = gson;
        }

        @Override
        public ImageCaptureRecord read(JsonReader jsonReader) throws IOException {
            // A JSON null yields a null record, and CapturedMediaDataTypeAdapter then rejects the
            // media data because it requires a record.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }

            // Fields missing from the JSON keep whatever the ImageCaptureRecord constructor gave
            // them. Because every case is looked up by name, the field order in the JSON does not
            // matter.
            ImageCaptureRecord record = new ImageCaptureRecord();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "shot_type":
                        // Enum fields are stored by constant name, so shot_type must hold exactly
                        // a ShotType name as written by write.
                        record.mShotType = ShotType.valueOf(jsonReader.nextString());
                        break;
                    case "mcf_capture":
                        record.mMcfCapture = jsonReader.nextBoolean();
                        break;
                    case "inst_typ":
                        record.mInstanceType = Mcf.InstanceType.valueOf(jsonReader.nextString());
                        break;
                    case "reproc_typ":
                        // Here the JSON name reproc_typ holds the record's shot slot.
                        // CapturedMediaDataTypeAdapter uses the same name for the media data's own
                        // slot; the two are separate values in separate objects.
                        record.mShotSlot = Mcf.ShotSlot.valueOf(jsonReader.nextString());
                        break;
                    case "scn_mod":
                        record.mSceneMode = Mcf.SceneMode.valueOf(jsonReader.nextString());
                        break;
                    case "priority":
                        record.mPriority = jsonReader.nextInt();
                        break;
                    case "raw":
                        record.mRaw = jsonReader.nextBoolean();
                        break;
                    case "ultra_wide_front":
                        record.mUltraWideFront = jsonReader.nextBoolean();
                        break;
                    case "segm":
                        record.mSegmentation = jsonReader.nextBoolean();
                        break;
                    case "is_bg_proc":
                        record.mIsBgProcessRequire = jsonReader.nextBoolean();
                        break;
                    case "is_watermark_enabled":
                        record.mNeedWatermarkSign = jsonReader.nextBoolean();
                        break;
                    case "is_watermark_ts_enabled":
                        record.mNeedWatermarkTs = jsonReader.nextBoolean();
                        break;
                    case "ms_count":
                        record.mMsCount = jsonReader.nextInt();
                        break;
                    case "seq_id":
                        // mGson reads exactly one nested value from the same reader and leaves it
                        // positioned at the next name, so the loop continues normally.
                        TypeToken<SequenceIdentifier> sequenceIdentifierTypeToken = TypeToken.get(SequenceIdentifier.class);
                        record.mSeqId = mGson.fromJson(jsonReader, sequenceIdentifierTypeToken.getType());
                        break;
                    case "ses_id":
                        record.mSessionId = jsonReader.nextInt();
                        break;
                    case "cap_time":
                        record.mCaptureTime = jsonReader.nextLong();
                        break;
                    case "file_name":
                        TypeToken<FileName> fileNameTypeToken = TypeToken.get(FileName.class);
                        FileName fileName = mGson.fromJson(jsonReader, fileNameTypeToken.getType());
                        // The parsed FileName is passed to a FileName constructor that takes a
                        // FileName, and that new object is what the record keeps.
                        record.mFileName = new FileName(fileName);
                        break;
                    case "media_file":
                        TypeToken<MediaFile.Memento> memento = TypeToken.get(MediaFile.Memento.class);
                        // The JSON holds a MediaFile.Memento, which MediaFile.fromMemento turns
                        // back into the MediaFile. write stores toMemento() for the same field.
                        record.mMediaFile = MediaFile.fromMemento(mGson.fromJson(jsonReader, memento.getType()));
                        break;
                    case "gps_loc":
                        TypeToken<Location> locationTypeToken = TypeToken.get(Location.class);
                        record.mGpsLocation = mGson.fromJson(jsonReader, locationTypeToken.getType());
                        break;
                    case "orien":
                        record.mOrientation = jsonReader.nextInt();
                        break;
                    case "shot_bndl":
                        // The shot-bundle adapter reads the nested object directly from this
                        // reader. A JSON null here gives Bundle.EMPTY, not null.
                        record.mShotBundle = (Bundle) (new ShotBundleTypeAdapter()).read(jsonReader);
                        break;
                    case "cap_mod":
                        record.mCaptureMode = jsonReader.nextInt();
                        break;
                    case "rec_ext_info":
                        record.mRecordExtendedInfo = jsonReader.nextBoolean();
                        break;
                    case "meta_data":
                        // Read in the same way as the shot bundle: directly, with a JSON null
                        // giving Bundle.EMPTY.
                        record.mMetaData = (Bundle) (new MetaDataBundleTypeAdapter()).read(jsonReader);
                        break;
                    case "elaps_intr_str":
                        record.mElapsedIntervalStart = jsonReader.nextLong();
                        break;
                    case "play_shutter":
                        record.mPlayShutter = jsonReader.nextBoolean();
                        break;
                    case "cam_typ":
                        record.mCameraType = CameraType.valueOf(jsonReader.nextString());
                        break;
                    case "cam_id":
                        record.mCameraId = jsonReader.nextString();
                        break;
                    case "cam_fac_id":
                        record.mCameraFacingId = jsonReader.nextInt();
                        break;
                    case "anly_log":
                        record.mAnalyticsLog = jsonReader.nextBoolean();
                        break;
                    case "ext_bfr_done":
                        record.mExitBeforeDone = jsonReader.nextBoolean();
                        break;
                    case "uuid":
                        // Read as an int, whereas the shot bundle keeps its own UUID as a string.
                        record.mUUID = jsonReader.nextInt();
                        break;
                    case "auto_enhance":
                        record.mIsAutoEnhance = jsonReader.nextBoolean();
                        break;
                    case "d_count":
                        record.mDownCount = jsonReader.nextInt();
                        break;
                    case "d_duration":
                        record.mDownDuration = jsonReader.nextLong();
                        break;

                    case "d_jobs":
                        record.mDownJobs = jsonReader.nextInt();
                        break;

                    case "imaging_model_aux_data":
                        TypeToken<McfImagingModelAuxData> auxDataTypeToken = TypeToken.get(McfImagingModelAuxData.class);
                        McfImagingModelAuxData auxData = mGson.fromJson(jsonReader, auxDataTypeToken.getType());
                        // The aux data goes through ImagingModelTypeAdapter via mGson and is
                        // stored in mMcfAuxData under the IMAGING_MODEL key. write reads it back
                        // from the same key.
                        record.mMcfAuxData.set(McfAuxiliaryData.IMAGING_MODEL, auxData);
                        break;
                    case "use_exif_jpeg_as_backup":
                        record.mShouldSaveExifJpegAsBackupImage = jsonReader.nextBoolean();
                        break;
                    case "setting_map":
                        // The cast is unchecked because the adapter returns Object. A JSON null
                        // gives the immutable empty map.
                        record.mSettingValues = (Map<String, String>) (new SettingMapTypeAdapter()).read(jsonReader);
                        break;
                    default:
                        // An unrecognised name aborts the read, so write must emit only names
                        // handled above.
                        throw new IOException("Unknown field name while parsing CaptureRecord " + jsonReader.peek());
                }
            }
            jsonReader.endObject();
            return record;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            ImageCaptureRecord record = (ImageCaptureRecord) o;

            if (record == null) {
                jsonWriter.nullValue();
                return;
            }

            // Write order differs from read order. This is harmless because read dispatches by
            // name.
            jsonWriter.beginObject();
            jsonWriter.name("play_shutter").value(record.mPlayShutter);
            jsonWriter.name("mcf_capture").value(record.mMcfCapture);
            // Enum and object fields are written only when non-null, so read leaves them at their
            // constructor values; primitive fields are always written.
            if (record.mInstanceType != null) {
                jsonWriter.name("inst_typ").value(record.mInstanceType.name());
            }
            if (record.mShotSlot != null) {
                jsonWriter.name("reproc_typ").value(record.mShotSlot.name());
            }
            if (record.mSceneMode != null) {
                jsonWriter.name("scn_mod").value(record.mSceneMode.name());
            }
            jsonWriter.name("priority").value(record.mPriority);
            jsonWriter.name("raw").value(record.mRaw);
            jsonWriter.name("ultra_wide_front").value(record.mUltraWideFront);
            jsonWriter.name("segm").value(record.mSegmentation);
            jsonWriter.name("is_bg_proc").value(record.mIsBgProcessRequire);
            jsonWriter.name("is_watermark_enabled").value(record.mNeedWatermarkSign);
            jsonWriter.name("is_watermark_ts_enabled").value(record.mNeedWatermarkTs);
            jsonWriter.name("ms_count").value(record.mMsCount);
            if (record.mSeqId != null) {
                // jsonValue inserts the text from mGson.toJson unchanged. Since that Gson has
                // pretty printing on, the nested object keeps its own line breaks and indentation.
                jsonWriter.name("seq_id").jsonValue(mGson.toJson(record.mSeqId));
            }
            jsonWriter.name("ses_id").value(record.mSessionId);
            jsonWriter.name("cap_time").value(record.mCaptureTime);
            if (record.mFileName != null) {
                jsonWriter.name("file_name").jsonValue(mGson.toJson(record.mFileName));
            }
            if (record.mMediaFile != null) {
                // MediaFile is stored through its memento, which read turns back with
                // MediaFile.fromMemento.
                jsonWriter.name("media_file").jsonValue(mGson.toJson(record.mMediaFile.toMemento()));
            }
            if (record.mGpsLocation != null) {
                jsonWriter.name("gps_loc").jsonValue(mGson.toJson(record.mGpsLocation));
            }
            jsonWriter.name("orien").value(record.mOrientation);
            if (record.mShotType != null) {
                jsonWriter.name("shot_type").value(record.mShotType.name());
            }
            jsonWriter.name("cap_mod").value(record.mCaptureMode);
            jsonWriter.name("rec_ext_info").value(record.mRecordExtendedInfo);
            jsonWriter.name("elaps_intr_str").value(record.mElapsedIntervalStart);
            jsonWriter.name("cam_typ").value(record.mCameraType.name());
            jsonWriter.name("cam_id").value(record.mCameraId);
            jsonWriter.name("cam_fac_id").value(record.mCameraFacingId);
            jsonWriter.name("anly_log").value(record.mAnalyticsLog);
            jsonWriter.name("ext_bfr_done").value(record.mExitBeforeDone);
            jsonWriter.name("uuid").value(record.mUUID);
            jsonWriter.name("auto_enhance").value(record.mIsAutoEnhance);
            jsonWriter.name("d_count").value(record.mDownCount);
            jsonWriter.name("d_duration").value(record.mDownDuration);
            jsonWriter.name("d_jobs").value(record.mDownJobs);
            if (record.mShotBundle != null) {
                // The name is written first and the nested adapter supplies the value on the same
                // writer, which is why the adapter is called directly rather than through mGson.
                jsonWriter.name("shot_bndl");
                (new ShotBundleTypeAdapter()).write(jsonWriter, record.mShotBundle);
            }
            if (record.mSettingValues != null) {
                // A null or empty settings map makes the nested adapter write JSON null for
                // setting_map.
                jsonWriter.name("setting_map");
                (new SettingMapTypeAdapter()).write(jsonWriter, record.mSettingValues);
            }
            if (record.mMetaData != null) {
                jsonWriter.name("meta_data");
                (new MetaDataBundleTypeAdapter()).write(jsonWriter, record.mMetaData);
            }
            // Only the IMAGING_MODEL entry of mMcfAuxData is persisted.
            McfImagingModelAuxData imaging_model = record.mMcfAuxData.get(McfAuxiliaryData.IMAGING_MODEL);
            if (imaging_model != null) {
                // Passing McfImagingModelAuxData.class makes create return ImagingModelTypeAdapter
                // for this value.
                jsonWriter.name("imaging_model_aux_data").jsonValue(mGson.toJson(imaging_model, McfImagingModelAuxData.class));
            }
            jsonWriter.name("use_exif_jpeg_as_backup").value(record.mShouldSaveExifJpegAsBackupImage);
            jsonWriter.endObject();
        }
    }

    /**
     * Top-level adapter for CapturedImageMediaData. It collects the flat fields and the nested
     * capture record, and builds the object through its constructor once the JSON object has
     * ended.
     */
    public static class CapturedMediaDataTypeAdapter extends TypeAdapter {
        public final Gson mGson;

        public CapturedMediaDataTypeAdapter(Gson gson) {
            mGson = gson;
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            CapturedImageMediaData mediaData = null;
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }

            // These defaults hold for any field the JSON omits. The motion-video offset of -1
            // marks that no offset was read.
            ImageCaptureRecord record = null;
            Mcf.ShotSlot shotSlot = Mcf.ShotSlot.DEFAULT;
            CapturedImageMediaData.SnapType snapType = CapturedImageMediaData.SnapType.UNKNOWN;
            boolean isRaw = false;
            int dataSize = 0;
            boolean isCaptureLogged = false;
            Uri byteBufferUri = null;
            String motionVideoFilePath = null;
            long motionVideoPresentationOffsetUs = -1;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "reproc_typ":
                        shotSlot = Mcf.ShotSlot.valueOf(jsonReader.nextString());
                        break;
                    case "snap_typ":
                        snapType = CapturedImageMediaData.SnapType.valueOf(jsonReader.nextString());
                        break;
                    case "cap_rec":
                        TypeToken<ImageCaptureRecord> captureRecordTypeToken = TypeToken.get(ImageCaptureRecord.class);
                        // The capture record is read by mGson, which routes back to create and so
                        // to CaptureRecordTypeAdapter.
                        record = mGson.fromJson(jsonReader, captureRecordTypeToken.getType());
                        break;
                    case "raw_dat":
                        isRaw = jsonReader.nextBoolean();
                        break;
                    case "dat_siz":
                        dataSize = jsonReader.nextInt();
                        break;
                    case "cap_log":
                        isCaptureLogged = jsonReader.nextBoolean();
                        break;
                    case "byt_buf_url":
                        byteBufferUri = Uri.parse(jsonReader.nextString());
                        break;
                    case "mp_video_path":
                        motionVideoFilePath = jsonReader.nextString();
                        break;
                    case "mp_video_duration":
                        motionVideoPresentationOffsetUs = jsonReader.nextLong();
                        break;
                    default:
                        throw new IOException("Unknown field name while parsing CapturedMediaData:" + jsonReader.peek());
                }
            }
            jsonReader.endObject();
            // The record is mandatory: without cap_rec, or with cap_rec set to null, the read
            // fails instead of returning partial data.
            if (record == null) {
                throw new IOException("Malformed Json. Failed to deserialize Image Capture Record data");
            }
            // The constructor takes the record, snap type, raw flag and shot slot. Size, logged
            // flag and byte-buffer Uri are then set on the fields afterwards.
            mediaData = new CapturedImageMediaData(record, snapType, isRaw, shotSlot);
            mediaData.mDataSize = dataSize;
            mediaData.mCaptureLogged = isCaptureLogged;
            mediaData.mByteBufferUri = byteBufferUri;
            // The motion video is attached only when both its path and its offset were read. JSON
            // with mp_video_path but no mp_video_duration leaves the offset at -1, so no motion
            // video is set. An offset of exactly -1 read from JSON is treated the same way.
            if (motionVideoFilePath != null && motionVideoPresentationOffsetUs != -1) {
                mediaData.setMotionVideoFile(new File(motionVideoFilePath));
                mediaData.mMotionVideoPresentationOffsetUs = motionVideoPresentationOffsetUs;
            }
            return mediaData;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            CapturedImageMediaData data = (CapturedImageMediaData) o;

            if (data == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.beginObject();
                // The Uri is written in its string form, which read turns back with Uri.parse. A
                // null Uri leaves the name out.
                if (data.mByteBufferUri != null)
                    jsonWriter.name("byt_buf_url").value(data.mByteBufferUri.toString());
                if (data.mShotSlot != null) {
                    jsonWriter.name("reproc_typ").value(data.mShotSlot.name());
                }
                if (data.mSnapType != null) {
                    jsonWriter.name("snap_typ").value(data.mSnapType.name());
                }
                jsonWriter.name("raw_dat").value(data.isRawData());
                jsonWriter.name("dat_siz").value(data.mDataSize);

                File motionVideoFile = data.mMotionVideo;
                // Path and offset are written together only when a motion video file exists,
                // matching the pair check in read.
                if (motionVideoFile != null) {
                    jsonWriter.name("mp_video_path").value(motionVideoFile.getPath());
                    jsonWriter.name("mp_video_duration").value(data.mMotionVideoPresentationOffsetUs);
                }

                CaptureRecord captureRecord = data.mCaptureRecord;
                if (captureRecord != null) {
                    // Passing ImageCaptureRecord.class makes create return
                    // CaptureRecordTypeAdapter, even though mCaptureRecord is declared as
                    // CaptureRecord. A null record leaves cap_rec out.
                    jsonWriter.name("cap_rec").jsonValue(mGson.toJson(captureRecord, ImageCaptureRecord.class));
                }
                jsonWriter.name("cap_log").value(data.mCaptureLogged);
                jsonWriter.endObject();
            }
        }
    }

    /**
     * Reads and writes the imaging model aux data as a width, a height and two float arrays, one
     * for lens distortion and one for lens calibration.
     */
    public static class ImagingModelTypeAdapter extends TypeAdapter {
        /**
         * Collects the JSON numbers as doubles, then narrows each to float. For example, [0.5,
         * 1.25] gives {0.5f, 1.25f}, and an empty JSON array gives a zero-length array.
         */
        public static float[] readFloatArray(JsonReader jsonReader) throws IOException {
            ArrayList<Double> values = new ArrayList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                values.add(jsonReader.nextDouble());
            }
            jsonReader.endArray();

            float[] array = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                array[i] = values.get(i).floatValue();
            }
            return array;
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            McfImagingModelAuxData auxData = null;
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                } else {
                    throw new IOException("expecting object: " + jsonReader.peek());
                }
            }

            // Arrays missing from the JSON stay null, and missing sizes stay 0, when they are
            // passed to the McfImagingModelAuxData constructor.
            float[] lensCalibrationValues = null;
            float[] lensDistortionValues = null;
            int width = 0;
            int height = 0;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // Only these four names are accepted; any other name fails the read.
                switch (jsonReader.nextName()) {
                    case "width":
                        width = jsonReader.nextInt();
                        break;
                    case "height":
                        height = jsonReader.nextInt();
                        break;
                    case "lens_dist":
                        lensDistortionValues = readFloatArray(jsonReader);
                        break;
                    case "lens_calib":
                        lensCalibrationValues = readFloatArray(jsonReader);
                        break;
                    default:
                        throw new IOException("Unknown field name while parsing ImagingModel");
                }
            }
            jsonReader.endObject();
            // The constructor takes calibration before distortion, the reverse of the order in
            // which write emits them. The JSON names, not their order, decide which array is
            // which.
            auxData = new McfImagingModelAuxData(lensCalibrationValues, lensDistortionValues, width, height);
            return auxData;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            McfImagingModelAuxData data = (McfImagingModelAuxData) o;

            if (data == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.beginObject();
                jsonWriter.name("width").value(data.getWidth());
                jsonWriter.name("height").value(data.getHeight());

                // Each float is written as a JSON number. Because read narrows the parsed double
                // back to float, the values come back unchanged.
                float[] lensDistortion = data.getLensDistortion();
                jsonWriter.name("lens_dist");
                jsonWriter.beginArray();
                for (float v : lensDistortion) {
                    jsonWriter.value(v);
                }
                jsonWriter.endArray();

                float[] lensIntrinsic = data.getLensIntrinsicCalibration();
                jsonWriter.name("lens_calib");
                jsonWriter.beginArray();
                for (float v : lensIntrinsic) {
                    jsonWriter.value(v);
                }
                jsonWriter.endArray();
                jsonWriter.endObject();
            }
        }
    }

    /**
     * Writes any type in the skip set as JSON null, and on read consumes the JSON null in its
     * place, so skipped values come back as null.
     */
    public static class SkipTypeAdapter extends TypeAdapter {
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // nextNull accepts only a null token; JSON holding a real value for a skipped type
            // makes it throw.
            jsonReader.nextNull();
            return null;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            jsonWriter.nullValue();
        }
    }

    /**
     * Keeps only the provider, altitude, latitude and longitude of a Location. Time, accuracy and
     * every other field are not written, and they come back at the defaults of a new Location.
     */
    public static class LocationTypeAdapter extends TypeAdapter {
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Location instance = null;
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                }
            }

            String provider = null;
            // Coordinates missing from the JSON default to 0, and a missing provider stays null.
            double altitude = 0;
            double latitude = 0;
            double longitude = 0;

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "loc_prov":
                        provider = jsonReader.nextString();
                        break;
                    case "loc_alt":
                        altitude = jsonReader.nextDouble();
                        break;
                    case "loc_lat":
                        latitude = jsonReader.nextDouble();
                        break;
                    case "loc_long":
                        longitude = jsonReader.nextDouble();
                        break;
                }
            }
            jsonReader.endObject();
            // The Location is built only after the object has ended because its constructor needs
            // the provider, which may appear after the coordinates.
            instance = new Location(provider);
            instance.setAltitude(altitude);
            instance.setLatitude(latitude);
            instance.setLongitude(longitude);
            return instance;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            Location instance = (Location) o;
            if (instance == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.beginObject();
                jsonWriter.name("loc_prov").value(instance.getProvider());
                jsonWriter.name("loc_alt").value(instance.getAltitude());
                jsonWriter.name("loc_lat").value(instance.getLatitude());
                jsonWriter.name("loc_long").value(instance.getLongitude());
                jsonWriter.endObject();
            }
        }
    }

    /**
     * Stores a Uri as its string form and parses it back with Uri.parse. A JSON null maps to a
     * null Uri in both directions.
     */
    public static class UriTypeAdapter extends TypeAdapter {
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Uri uri = null;
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            } else {
                uri = Uri.parse(jsonReader.nextString());
            }
            return uri;
        }

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            Uri uri = (Uri) o;
            if (uri == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(uri.toString());
            }
        }
    }

    //We don't want to serialize these classes
    public final Set SKIP_FIELD_SET = Collections.unmodifiableSet(new HashSet(Arrays.asList(new Type[]{
            Method.class,
            Byte[].class,
            Byte.class,
            byte[].class,
            byte.class,
            Bitmap.class,
            CaptureHolder.class,
            (new TypeToken<Map<String, String>>() {
            }).getType(),
            (new TypeToken<byte[]>() {
            }).getType()
    })));

    /**
     * Checks run in this order and the first match wins. Location, Uri, ImageCaptureRecord,
     * CapturedImageMediaData and McfImagingModelAuxData are matched by raw type, where
     * isAssignableFrom also matches subclasses; the skip set is then matched by the full type.
     * Returning null lets Gson use its other factories for the type.
     */
    @Override
    public TypeAdapter create(Gson gson, TypeToken type) {
        // The full Type is kept for the skip-set lookup, so the Map<String, String> entry matches
        // only a map with exactly those type arguments, while the other checks use the raw class.
        Type pType = type.getType();
        if (Location.class.isAssignableFrom(type.getRawType())) {
            return new LocationTypeAdapter();
        } else if (Uri.class.isAssignableFrom(type.getRawType())) {
            return new UriTypeAdapter();
        } else if (ImageCaptureRecord.class.isAssignableFrom(type.getRawType())) {
            return new CaptureRecordTypeAdapter(gson);
        } else if (CapturedImageMediaData.class.isAssignableFrom(type.getRawType())) {
            return new CapturedMediaDataTypeAdapter(gson);
        } else if (McfImagingModelAuxData.class.isAssignableFrom(type.getRawType())) {
            return new ImagingModelTypeAdapter();
        } else if (SKIP_FIELD_SET.contains(pType)) {
            return new SkipTypeAdapter();
        }
        return null;
    }
}

/*
 * Converts camera2 capture keys and values into JSON entries, loads JSON configuration through
 * McfUtil, and reads typed values back out of JSONObjects. The request and result builders tag
 * each key name with the short type code from getJsonClassName. The three-argument parse is the
 * base reader that the generic parse, parseDoubleArray and getScaledFaceRects build on. On a
 * missing key or bad index it returns null instead of throwing. The last helpers turn camera
 * characteristics into a bounded stream-size list and map sensor-space face rectangles into
 * display space, ordered by area.
 */
package com.motorola.camera.camerax_extensions;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.shared.McfUtil;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonUtils {

    public static final String TAG = Reflection.getOrCreateKotlinClass(JsonUtils.class).getSimpleName();

    /**
     * A null value fails the check below. The value is stored as given, and a later call with the
     * same key and type code overwrites it.
     */
    public static void buildJsonRequest(JSONObject json, CaptureRequest.Key<?> key, Serializable value) throws JSONException {
        Intrinsics.checkNotNullParameter(value, "value");
        // The key is formed as name:type, for example "android.control.mode:I" for an Integer
        // value.
        json.put(key.getName() + ':' + getJsonClassName(value), value);
    }

    /**
     * Only the "name:type" tag is appended, never the value, so the array records which result
     * keys and types occurred. A value that is not Serializable fails the cast with
     * ClassCastException.
     */
    public static void buildJsonResult(JSONArray array, CaptureResult.Key<?> key, Object value) {
        Intrinsics.checkNotNullParameter(value, "value");
        array.put(key.getName() + ':' + getJsonClassName((Serializable) value));
    }

    /**
     * Returns the parsed root object, or null when the read throws IOException or yields no bytes.
     * isTuning picks which McfUtil reader is used. Parse failures propagate unchecked through
     * sneakyThrow.
     */
    public static JSONObject getJson(Context context, String name, boolean isTuning) {
        try {
            byte[] bytes = null;
            try {
                // lets the compiler accept the IOException catch below
                if (false) {
                    throw (IOException) null;
                }
                if (isTuning) {
                    bytes = McfUtil.readTuningMcfConfig(context, name);
                } else {
                    bytes = McfUtil.readMcfConfig(context, name, false);
                }
            } catch (IOException unused) {
                Log.e(TAG, "no json");
            }
            JSONObject json = null;
            if (bytes != null) {
                // Text whose top-level value is an array makes nextValue return a JSONArray, and
                // this cast then throws ClassCastException.
                json = (JSONObject) new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
            }
            return json;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Boolean maps to lowercase "b" and Byte to uppercase "B". Primitive arrays add "[", for
     * example int[] gives "I[". Short, Character, boxed arrays and any other type fall through to
     * "U".
     */
    public static String getJsonClassName(Serializable c) {
        Intrinsics.checkNotNullParameter(c, "c");
        if (c instanceof Boolean) {
            return "b";
        }
        if (c instanceof Byte) {
            return "B";
        }
        if (c instanceof Integer) {
            return "I";
        }
        if (c instanceof Long) {
            return "L";
        }
        if (c instanceof Float) {
            return "F";
        }
        if (c instanceof Double) {
            return "D";
        }
        if (c instanceof String) {
            return "S";
        }
        if (c instanceof boolean[]) {
            return "b[";
        }
        if (c instanceof byte[]) {
            return "B[";
        }
        if (c instanceof int[]) {
            return "I[";
        }
        if (c instanceof long[]) {
            return "L[";
        }
        if (c instanceof float[]) {
            return "F[";
        }
        if (c instanceof double[]) {
            return "D[";
        }
        return "U";
    }

    /**
     * An index of -1 reads json[key] directly. Any other index requires key to name an array and
     * returns its element at that position. A null json, a missing key, a non-array value or an
     * out-of-range index gives null. For example, with {"a":[1,2]}, parse("a", json, 1) returns 2
     * and parse("a", json, 5) returns null.
     */
    public static final Object parse(String key, JSONObject json, int index) {
        Object obj = null;
        if (index != -1) {
            JSONArray jsonArray;
            try {
                jsonArray = json != null ? json.getJSONArray(key) : null;
            } catch (JSONException unused) {
                return null;
            }
            if (jsonArray == null) {
                return null;
            }
            try {
                obj = jsonArray.get(index);
            } catch (JSONException unused) {
            }
        } else {
            try {
                if (json != null) {
                    obj = json.get(key);
                }
            } catch (JSONException unused) {
            }
        }
        return obj;
    }

    /**
     * json[key], typed by the caller. The cast is unchecked here: a value of another type fails
     * with ClassCastException where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String key, JSONObject json) {
        return (T) parse(key, json, -1);
    }

    /**
     * Each element goes through toString and then Double.parseDouble, so ["1", 2.5] gives [1.0,
     * 2.5], while a non-numeric element throws NumberFormatException. A missing array gives an
     * empty list, and a non-array value fails the cast.
     */
    public static final ArrayList<Double> parseDoubleArray(String key, JSONObject json, int index) throws JSONException {
        ArrayList<Double> arrayList = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) parse(key, json, index);
        if (jsonArray == null) {
            return arrayList;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            double parseDouble = Double.parseDouble(jsonArray.get(i).toString());
            arrayList.add(parseDouble);
        }
        return arrayList;
    }

    /**
     * Reads Rect.toString text, for example "Rect(10, 20 - 110, 220)" gives left 10, top 20, right
     * 110, bottom 220. The match may sit anywhere in the string. Only unsigned digits match, and
     * no match or a number beyond int range returns an empty Rect.
     */
    public static final Rect parseRect(String flatRectString) {
        Pattern pattern = Pattern.compile("Rect\\((\\d+), (\\d+) - (\\d+), (\\d+)\\)");
        Matcher matcher = pattern.matcher(flatRectString);
        kotlin.text.MatchResult matchResult = new Regex(pattern).find(flatRectString, 0);
        if (matchResult != null) {
            List<String> groupValues = matchResult.getGroupValues();
            try {
                // Group 0 is the whole match, so the four coordinates are groups 1 to 4.
                return new Rect(Integer.parseInt(groupValues.get(1)), Integer.parseInt(groupValues.get(2)), Integer.parseInt(groupValues.get(3)), Integer.parseInt(groupValues.get(4)));
            } catch (NumberFormatException unused) {
            }
        }
        return new Rect();
    }

    /**
     * Returns one {"sizes", "format"} object per output format that has at least one fitting size,
     * with the sizes stored as Size objects. The result is an empty array when the stream
     * configuration map is absent.
     */
    public static final JSONArray getLimitedStreamSizeArray(int w, int h, CameraCharacteristics characteristics) throws JSONException {
        Intrinsics.checkNotNullParameter(characteristics, "characteristics");
        JSONArray jsonStreams = new JSONArray();
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap != null) {
            int[] outputFormats = streamConfigurationMap.getOutputFormats();
            Intrinsics.checkNotNullExpressionValue(outputFormats, "formats");
            for (int format : outputFormats) {
                Size[] outputSizes = streamConfigurationMap.getOutputSizes(format);
                JSONArray sizesArray = new JSONArray();
                Intrinsics.checkNotNullExpressionValue(outputSizes, "supportedSizes");
                for (Size size : outputSizes) {
                    // Both bounds are inclusive: with w=1920 and h=1080, 1920x1080 is kept but
                    // 1920x1088 is not.
                    if (size.getWidth() <= w && size.getHeight() <= h) {
                        sizesArray.put(size);
                    }
                }
                if (sizesArray.length() != 0) {
                    JSONObject streamJson = new JSONObject();
                    streamJson.put("sizes", sizesArray);
                    streamJson.put("format", format);
                    jsonStreams.put(streamJson);
                }
            }
        }
        return jsonStreams;
    }

    /**
     * Each face's "rect" string is read with Rect.unflattenFromString, shifted by the arrayRect
     * and sensorXRect origins, then scaled by display size over sensorXRect size. For example,
     * sensorXRect (0,0,4000,3000), displayRect (0,0,1000,750) and a zero arrayRect origin scale by
     * 0.25. A face "400 300 800 700" then becomes (100,75,200,175). Faces that do not end up
     * wholly inside displayRect are dropped.
     */
    public static final Rect[] getScaledFaceRects(List<JSONObject> faces, Rect arrayRect, Rect sensorXRect, Rect displayRect) {
        // Largest faces first
        ConcurrentSkipListMap<Integer, Rect> concurrentSkipListMap = new ConcurrentSkipListMap<>(Comparator.reverseOrder());
        double width = (double) displayRect.width() / sensorXRect.width();
        double height = (double) displayRect.height() / sensorXRect.height();
        int offsetX = arrayRect.left + sensorXRect.left;
        int offsetY = arrayRect.top + sensorXRect.top;
        int size = faces.size();
        for (int i = 0; i < size; i++) {
            Rect unflattenFromString = Rect.unflattenFromString((String) parse("rect", faces.get(i), -1));
            if (unflattenFromString != null) {
                // The area is taken before scaling, so the ordering uses sensor-space size;
                // 400x400 gives 160000.
                int area = unflattenFromString.width() * unflattenFromString.height();
                unflattenFromString.left = MathKt.roundToInt((unflattenFromString.left - offsetX) * width);
                unflattenFromString.top = MathKt.roundToInt((unflattenFromString.top - offsetY) * height);
                unflattenFromString.right = MathKt.roundToInt((unflattenFromString.right - offsetX) * width);
                unflattenFromString.bottom = MathKt.roundToInt((unflattenFromString.bottom - offsetY) * height);
                if (unflattenFromString.left >= displayRect.left && unflattenFromString.top >= displayRect.top && unflattenFromString.right <= displayRect.right && unflattenFromString.bottom <= displayRect.bottom) {
                    // put returns the rect already at that key. If two faces have area 100, the
                    // newer one keeps key 100 and the older moves to 99, and any rect already at
                    // 99 moves on to 98, and so on.
                    Rect rect = concurrentSkipListMap.put(Integer.valueOf(area), unflattenFromString);
                    // Equal areas: shift the displaced rect to the next lower key
                    while (rect != null) {
                        area--;
                        rect = concurrentSkipListMap.put(Integer.valueOf(area), rect);
                    }
                }
            }
        }
        Collection<Rect> rects = concurrentSkipListMap.values();
        Intrinsics.checkNotNullExpressionValue(rects, "list.values");
        // Values come out in descending key order, so the largest face is first.
        return rects.toArray(new Rect[0]);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

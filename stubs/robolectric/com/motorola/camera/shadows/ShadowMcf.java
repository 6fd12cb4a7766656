package com.motorola.camera.shadows;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCapKey;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera engine libmcf-jni (not in the tree; the phone's image holds it): a Robolectric shadow of the
 * natives of com.motorola.camera.mcf.Mcf (package instrumented in robolectric.properties). Set-up and lifecycle calls
 * succeed. It keeps the configuration it is initialised with: a sensor's capability is the value named as the key's
 * Mcf field in that sensor's entry of the device's "imagers" ({"name": .., "capabilities": {..}}), none when absent.
 * It keeps the photo filter the app's events set (MeisheEffectFileName, MeisheEffectParams). Every other native keeps
 * Robolectric's default (0, false or null).
 */
@Implements(className = "com.motorola.camera.mcf.Mcf", isInAndroidSdk = false)
public class ShadowMcf {
    private static JSONObject sConfig = new JSONObject();
    /** The photo filter's LUT file and whether the filter is on, as the last events set them */
    static volatile String sFilter = "Original";
    static volatile boolean sFilterOn;

    @Implementation
    protected static boolean native_init(byte[] config, String path, String dataDir) throws JSONException {
        sConfig = new JSONObject(new String(config, StandardCharsets.UTF_8));
        return true;
    }

    @Implementation
    protected static Object native_getCapabilities(String sensorName, int tag) throws Exception {
        for (Field field : Mcf.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !(field.get(null) instanceof McfCapKey<?> key) || key.getMTag() != tag) continue;
            for (Iterator<String> devices = sConfig.keys(); devices.hasNext(); ) {
                JSONArray imagers = sConfig.getJSONObject(devices.next()).optJSONArray("imagers");
                for (int i = 0; imagers != null && i < imagers.length(); i++) {
                    JSONObject capabilities = imagers.getJSONObject(i).getJSONObject("capabilities");
                    if (!imagers.getJSONObject(i).getString("name").equals(sensorName)
                            || !capabilities.has(field.getName())) continue;
                    Object value = capabilities.get(field.getName());
                    if (!(value instanceof JSONArray array)) return value;
                    Object values = java.lang.reflect.Array.newInstance(key.getMType().getComponentType(), array.length());
                    for (int j = 0; j < array.length(); j++) {
                        Object v = array.get(j);
                        java.lang.reflect.Array.set(values, j, v instanceof Number n
                                ? (key.getMType() == float[].class ? (Object) n.floatValue() : (Object) n.intValue()) : v);
                    }
                    return values;
                }
            }
        }
        return null;
    }

    @Implementation
    protected static void native_setEvents(String json) throws JSONException {
        JSONArray events = new JSONArray(json);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.has("MeisheEffectFileName")) sFilter = event.getString("MeisheEffectFileName");
            if (event.has("MeisheEffectParams")) sFilterOn = "On".equals(event.getJSONObject("MeisheEffectParams").getString("mode"));
        }
    }

    @Implementation
    protected static boolean native_load() {
        return true;
    }

    @Implementation
    protected static boolean native_start(Mcf.StartConfigHolder holder) {
        return true;
    }

    @Implementation
    protected static boolean native_resumeWithConfig(Mcf.StartConfigHolder holder) {
        return true;
    }

    @Implementation
    protected static boolean native_openPreview(int width, int height, int format, int chanType, boolean isLeader) {
        return true;
    }

    @Implementation
    protected static boolean native_openReprocess(String cameraId) {
        return true;
    }
}

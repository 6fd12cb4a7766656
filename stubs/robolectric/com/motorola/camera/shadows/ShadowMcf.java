/*
 * Shared static state links the calls: native_createInputStream records the stream id that
 * startJob's full-frame request names, and native_pushInputImage keeps frames only while some job
 * waits, holding the four newest and dropping the oldest first. native_onCaptureCompleted ties the
 * capture result to its job by job id. collect runs after each of those two calls, matches a job
 * to the frame whose timestamp equals the result's SENSOR_TIMESTAMP, and clears the frames once no
 * job is left; it finishes the jobs outside the lock. native_getCapabilities finds the key through
 * the static Mcf field whose McfCapKey tag matches, and turns a JSON array into an array of the
 * key's component type, with numbers as float or int. finish samples chroma at half resolution and
 * reuses the last colour while the YUV triple repeats, so runs of equal pixels skip the LUT.
 */
package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Parcel;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCapKey;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfMetadata;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
 * It keeps the photo filter the app's events set (MeisheEffectFileName, MeisheEffectParams). A photo (the DoSnapshot
 * event) is one job of one NORMAL instance: the engine reports its sequence and state machine started and asks the app
 * for a full frame of the open input stream's camera; the frames pushed into the stream while a job waits are kept by
 * timestamp, and when the capture of the job's request completes (onCaptureCompleted) its frame is collected, turned
 * YUV -> RGB and through the job's filter LUT when the filter was on (ShadowMeisheEffects), compressed to a JPEG of the
 * event's quality and handed back (software JPEG reprocess), then the job stops. Every other native keeps
 * Robolectric's default (0, false or null).
 */
@Implements(className = "com.motorola.camera.mcf.Mcf", isInAndroidSdk = false)
public class ShadowMcf {
    private static JSONObject sConfig = new JSONObject();
    /** The photo filter's LUT file and whether the filter is on, as the last events set them */
    static volatile String sFilter = "Original";
    static volatile boolean sFilterOn;
    /** The jobs waiting for their frame, by job id; the frames pushed meanwhile, by timestamp; the last input stream */
    private static final Map<Integer, Job> sJobs = new HashMap<>();
    private static final Map<Long, Frame> sFrames = new LinkedHashMap<>();
    private static String sStreamId;
    private static long sStreams;

    private static final class Job {
        McfInstanceIdentifier mId;
        int mScene;
        String mFilter;
        int mQuality;
        TotalCaptureResult mResult;
    }

    private record Frame(int width, int height, byte[][] planes, int[] rowStrides, int[] pixelStrides) {}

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
            if (event.has("DoSnapshot")) startJob(event.getJSONObject("DoSnapshot"));
        }
    }

    private static void startJob(JSONObject snapshot) throws JSONException {
        Job job = new Job();
        job.mScene = Mcf.SceneMode.valueOf(snapshot.getString("sceneMode")).ordinal();
        job.mFilter = sFilterOn ? sFilter : null;
        job.mQuality = snapshot.getInt("imageJpegQuality");
        Parcel parcel = Parcel.obtain();
        parcel.writeString(snapshot.getString("sceneMode"));
        parcel.writeString("1");
        parcel.writeInt(snapshot.getInt("jobId"));
        parcel.writeInt(Mcf.InstanceType.NORMAL.ordinal());
        parcel.writeInt(1);
        parcel.writeInt(0);
        parcel.writeLong(0);
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        job.mId = new McfInstanceIdentifier(parcel, 0);
        parcel.recycle();
        synchronized (sJobs) {
            sJobs.put(job.mId.mJobId, job);
        }
        // SEQ_STARTED, STATE_MACHINE_STARTED, FRAME_COLLECTION_STARTED, then the full frame request
        for (int type : new int[] {1, 4, 16}) progress(type, job);
        McfMetadata metadata;
        try {
            Constructor<McfMetadata> constructor = McfMetadata.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            metadata = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Mcf.postFullFrameEventFromNative(0, sStreamId, new McfInstanceIdentifier[] {job.mId}, new McfMetadata[] {metadata});
    }

    private static void progress(int type, Job job) {
        Mcf.postProgressEventFromNative(type, job.mScene, job.mId.mInstanceType, System.nanoTime(), job.mId);
    }

    @Implementation
    protected static long native_createInputStream(String streamId, String sensorName, int width, int height,
            int maxImages, int flags, int type, int imageFormat, int mode) {
        sStreamId = streamId;
        return ++sStreams;
    }

    @Implementation
    protected static void native_pushInputImage(long handle, Image image) {
        synchronized (sJobs) {
            if (sJobs.isEmpty()) return;
            Image.Plane[] planes = image.getPlanes();
            byte[][] bytes = new byte[planes.length][];
            int[] rowStrides = new int[planes.length];
            int[] pixelStrides = new int[planes.length];
            for (int i = 0; i < planes.length; i++) {
                ByteBuffer buffer = planes[i].getBuffer().duplicate();
                bytes[i] = new byte[buffer.remaining()];
                buffer.get(bytes[i]);
                rowStrides[i] = planes[i].getRowStride();
                pixelStrides[i] = planes[i].getPixelStride();
            }
            sFrames.put(image.getTimestamp(), new Frame(image.getWidth(), image.getHeight(), bytes, rowStrides, pixelStrides));
            if (sFrames.size() > 4) sFrames.remove(sFrames.keySet().iterator().next());
        }
        collect();
    }

    @Implementation
    protected static void native_onCaptureCompleted(String cameraId, CaptureRequest request, TotalCaptureResult result,
            McfInstanceIdentifier instanceIdentifier, String extraMeta, boolean notify) {
        synchronized (sJobs) {
            Job job = instanceIdentifier == null ? null : sJobs.get(instanceIdentifier.mJobId);
            if (job != null) job.mResult = result;
        }
        collect();
    }

    /** Finishes each job whose capture completed and whose frame has come. */
    private static void collect() {
        List<Job> done = new ArrayList<>();
        List<Frame> frames = new ArrayList<>();
        synchronized (sJobs) {
            for (Iterator<Job> jobs = sJobs.values().iterator(); jobs.hasNext(); ) {
                Job job = jobs.next();
                Frame frame = job.mResult == null ? null : sFrames.get(job.mResult.get(CaptureResult.SENSOR_TIMESTAMP));
                if (frame == null) continue;
                jobs.remove();
                done.add(job);
                frames.add(frame);
            }
            if (sJobs.isEmpty()) sFrames.clear();
        }
        for (int i = 0; i < done.size(); i++) finish(done.get(i), frames.get(i));
    }

    private static void finish(Job job, Frame frame) {
        progress(32, job); // FRAME_COLLECTION_STOPPED
        float[][] lut = ShadowMeisheEffects.lut(job.mFilter);
        int[] pixels = new int[frame.width() * frame.height()];
        int lastYuv = -1;
        int argb = 0;
        for (int y = 0; y < frame.height(); y++) {
            for (int x = 0; x < frame.width(); x++) {
                int yuv = sample(frame, 0, x, y) << 16 | sample(frame, 1, x / 2, y / 2) << 8 | sample(frame, 2, x / 2, y / 2);
                if (yuv != lastYuv) {
                    argb = 0xFF000000 | ShadowMeisheEffects.filter(lut,
                            ShadowMeisheEffects.rgb(yuv >> 16, yuv >> 8 & 0xFF, yuv & 0xFF));
                    lastYuv = yuv;
                }
                pixels[y * frame.width() + x] = argb;
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, frame.width(), frame.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, job.mQuality, jpeg);
        progress(131072, job); // SWJPEG_REPROC_STARTED: one JPEG to come
        Mcf.postJpegDataEventFromNative(job.mId, jpeg.toByteArray(), null, Mcf.ShotSlot.DEFAULT.getMIntValue(),
                job.mResult, null, 1 << 16 | 1, frame.width(), frame.height(), 0);
        progress(8, job); // STATE_MACHINE_STOPPED
        progress(2, job); // SEQ_STOPPED
    }

    private static int sample(Frame frame, int plane, int x, int y) {
        return frame.planes()[plane][y * frame.rowStrides()[plane] + x * frame.pixelStrides()[plane]] & 0xFF;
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

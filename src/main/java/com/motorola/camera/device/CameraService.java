package com.motorola.camera.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.compose.ui.input.key.Key;
import androidx.core.os.CancellationSignal;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.common.util.ListenerSet$$ExternalSyntheticLambda1;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.SystemHandlerWrapper;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda0;
import androidx.media3.exoplayer.MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda1;
import androidx.media3.exoplayer.MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda2;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.SectionPayloadReader;
import androidx.media3.extractor.ts.SectionReader;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.QueryInterceptorDatabase$$ExternalSyntheticLambda1;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.transition.Transition;
import androidx.work.impl.model.Preference;
import androidx.work.multiprocess.IWorkManagerImpl;
import androidx.work.multiprocess.RemoteCallback;
import androidx.work.multiprocess.RemoteDispatcher;

import com.motorola.camera.CameraKpiRecorder;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.moduleinstall.internal.zaf;
import com.google.android.gms.common.moduleinstall.internal.zar;
import com.google.android.gms.common.moduleinstall.internal.zaz;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.mlkit_vision_barcode.zzps;
import com.google.android.gms.internal.mlkit_vision_common.zzan;
import com.google.android.gms.internal.mlkit_vision_common.zzky;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.zzw;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.motorola.camera.device.callables.CameraCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CaptureRequestCallable;
import com.motorola.camera.device.callables.CreateCaptureRequestsCallable;
import com.motorola.camera.device.callables.McfSetEventsCallable;
import com.motorola.camera.device.callables.OpenCameraCallable;
import com.motorola.camera.device.callables.SetRepeatingBurstCallable;
import com.motorola.camera.device.callables.SetRepeatingRequestCallable;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.device.callables.StopRepeatingRequestCallable;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable;
import com.motorola.camera.mcf.McfParameters;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues camera device calls so that they run one after another on a dedicated handler thread.
 */
public class CameraService implements MediaSourceEventListener, DrmSessionEventListener,
        SectionPayloadReader, CancellationSignal.OnCancelListener,
        RemoteDispatcher, OnCompleteListener,
        RemoteCall,
        ObjectConstructor {

    /**
     * Each constructor stores different kinds of objects in these two fields. Every method casts
     * them back to the types its own constructor stored, so calling a method on an instance built
     * by another constructor fails with ClassCastException.
     */
    public Object mServiceHandler;
    public Object mCameraStateManager;

    /**
     * Variant 6 sets up a growable byte buffer with a data stream writing into it. Variant 19 sets
     * up only a SparseArray and leaves mServiceHandler null. Any other value starts the camera
     * handler thread; the singleton uses 0.
     */
    public CameraService(int variant) {
        if (variant != 6) {
            if (variant != 19) {
                CameraHandlerThread thread = new CameraHandlerThread();
                // The thread is started before its looper is asked for, so the Handler below has a
                // running looper to attach to.
                thread.start();
                // Callback id 0 runs each queued CameraCallable. All callables share this one
                // looper, so they execute one at a time in the order they were sent.
                mServiceHandler = new Handler(thread.getLooper(), new CameraService$$ExternalSyntheticLambda0(0));
                mCameraStateManager = new CameraStateManager();
                return;
            }
            mCameraStateManager = new SparseArray<>();
            return;
        }
        // 512 is only the starting capacity. The stream below writes into this same buffer, which
        // grows as needed.
        mServiceHandler = new ByteArrayOutputStream(512);
        mCameraStateManager = new DataOutputStream((ByteArrayOutputStream) mServiceHandler);
    }

    public CameraService(zzan marvelMetricsTable) {
        mCameraStateManager = new zzky();
        mServiceHandler = marvelMetricsTable;
        Key.Companion.zza();
    }

    public CameraService(String tag) {
        // A 24-character tag throws here. A null tag throws NullPointerException from length().
        if (tag.length() > 23) {
            throw new IllegalArgumentException(String.format(
                    "tag \"%s\" is longer than the %d character maximum", tag, 23));
        }
        mServiceHandler = tag;
        // A null prefix means prependPrefix returns its input unchanged.
        mCameraStateManager = null;
    }

    public CameraService(Context context) {
        // The backend map starts null and is built on the first call to get().
        mCameraStateManager = null;
        mServiceHandler = context;
    }

    public CameraService(TsExtractor extractor) {
        mCameraStateManager = extractor;
        // The 4-byte array is the scratch space consume() copies each program entry into before
        // reading it bit by bit.
        mServiceHandler = new ColorInfo.Builder(new byte[4], 1, null);
    }

    public CameraService(Object serviceHandler, Object cameraStateManager) {
        mServiceHandler = serviceHandler;
        mCameraStateManager = cameraStateManager;
    }

    /**
     * overloadMarker is ignored. It only separates this overload, which takes its arguments in the
     * reverse order, from the two-argument one.
     */
    public CameraService(Object cameraStateManager, Object serviceHandler, int overloadMarker) {
        mCameraStateManager = cameraStateManager;
        mServiceHandler = serviceHandler;
    }

    public static CameraStateManager getCameraStateManager() {
        // This cast holds only for the singleton, which is built with variant 0.
        return (CameraStateManager) CameraService.LazyLoader.INSTANCE.mCameraStateManager;
    }

    /**
     * Like the other static entry points, this only enqueues work on the singleton's handler and
     * returns at once. The camera call runs later on the handler thread.
     */
    public static void openCamera(String cameraId, CameraListener callback,
            OpenCameraRunnable.OpenCameraRunnableCameraListener cameraListener, Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        self.addCallable(new OpenCameraCallable(cameraId, callback, cameraListener,
                cameraCallbackHandler, (Handler) self.mServiceHandler));
    }

    public static void createCaptureRequests(String cameraId, ArrayList requests,
            CameraListener callback, Handler cameraCallbackHandler) {
        CameraService.LazyLoader.INSTANCE.addCallable(
                new CreateCaptureRequestsCallable(cameraId, requests, callback,
                        cameraCallbackHandler));
    }

    public static void capture(String cameraId, CaptureRequest request, CameraListener callback,
            zzps imageCapture, Handler cameraCallbackHandler) {
        // refresh defaults to false.
        capture(cameraId, request, callback, imageCapture, cameraCallbackHandler, false);
    }

    public static void capture(String cameraId, CaptureRequest request, CameraListener callback,
            zzps imageCapture, Handler cameraCallbackHandler, boolean refresh) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        CaptureRequestCallable callable = new CaptureRequestCallable(cameraId, request,
                callback, imageCapture, (Handler) self.mServiceHandler, cameraCallbackHandler,
                refresh);
        self.addCallable(callable);
    }

    public static void setRepeatingRequest(String cameraId, CaptureRequest request,
            CameraListener listener, SetRepeatingRequestListener setRepeatingRequestListener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        SetRepeatingRequestCallable callable = new SetRepeatingRequestCallable(cameraId, request,
                listener, setRepeatingRequestListener, (Handler) self.mServiceHandler,
                cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void setRepeatingBurst(String cameraId, List requests, CameraListener listener,
            SetRepeatingRequestListener setRepeatingRequestListener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        SetRepeatingBurstCallable callable = new SetRepeatingBurstCallable(cameraId, requests,
                listener, setRepeatingRequestListener, (Handler) self.mServiceHandler,
                cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void stopRepeatingRequest(String cameraId,
            StopRepeatingListener stopRepeatingListener, CameraListener listener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        StopRepeatingRequestCallable callable = new StopRepeatingRequestCallable(cameraId,
                stopRepeatingListener, listener, cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void mcfSetEvents(McfParameters eventParameters) {
        CameraService.LazyLoader.INSTANCE.addCallable(new McfSetEventsCallable(eventParameters));
    }

    public final void addCallable(CameraCallable callable) {
        // This throws ClassCastException unless the instance was built with a variant that creates
        // a Handler.
        Handler serviceHandler = (Handler) mServiceHandler;
        // The callback reads only message.obj and ignores the 1 in what.
        serviceHandler.sendMessage(
                serviceHandler.obtainMessage(1, callable));
    }

    /**
     * Maps a child source's window index and period id into playlist coordinates. A null
     * mediaPeriodId maps only the index. A non-null id that matches no active period by
     * windowSequenceNumber yields null, and callers drop the event. For example, with
     * firstWindowIndexInChild 3, window 1 becomes 4.
     */
    public final Pair getEventParameters(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId) {
        MediaSource.MediaPeriodId periodId = null;
        if (mediaPeriodId != null) {
            MediaSourceList.MediaSourceHolder holder = (MediaSourceList.MediaSourceHolder) mServiceHandler;
            for (int i = 0; i < holder.activeMediaPeriodIds.size(); i++) {
                MediaSource.MediaPeriodId id = (MediaSource.MediaPeriodId) holder.activeMediaPeriodIds.get(i);
                if (id.windowSequenceNumber == mediaPeriodId.windowSequenceNumber) {
                    Object holderUid = holder.uid;
                    // The period uid becomes the pair (holder uid, child period uid), which keeps
                    // periods from different holders distinct.
                    periodId = mediaPeriodId.copyWithPeriodUid(
                            Pair.create(holderUid, mediaPeriodId.periodUid));
                    break;
                }
            }
            if (periodId == null) {
                return null;
            }
        }
        windowIndex += ((MediaSourceList.MediaSourceHolder) mServiceHandler).firstWindowIndexInChild;
        return Pair.create(windowIndex, periodId);
    }

    // MediaSourceEventListener

    @Override
    public final void onDownstreamFormatChanged(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // Every event below follows this pattern. It drops the event when mapping fails and
        // otherwise posts it to the list's event handler, so listeners run on that handler's
        // thread rather than the caller's.
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new QueryInterceptorDatabase$$ExternalSyntheticLambda1(2, this, eventParameters, mediaLoadData));
    }

    @Override
    public final void onLoadCanceled(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // This uses the same lambda class as onLoadCompleted and onLoadStarted; only the trailing
        // selector differs.
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda0(this,
                        eventParameters, loadEventInfo, mediaLoadData, 1));
    }

    @Override
    public final void onLoadCompleted(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda0(this,
                        eventParameters, loadEventInfo, mediaLoadData, 0));
    }

    @Override
    public final void onLoadError(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
            boolean wasCanceled) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda1(this,
                        eventParameters, loadEventInfo, mediaLoadData, error, wasCanceled, 0));
    }

    @Override
    public final void onLoadStarted(int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda0(this,
                        eventParameters, loadEventInfo, mediaLoadData, 2));
    }

    // DrmSessionEventListener

    @Override
    public final void onDrmKeysLoaded(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda2(this,
                        eventParameters, 3));
    }

    @Override
    public final void onDrmKeysRemoved(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda2(this,
                        eventParameters, 1));
    }

    @Override
    public final void onDrmKeysRestored(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda2(this,
                        eventParameters, 2));
    }

    @Override
    public final void onDrmSessionAcquired(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, int state) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new ListenerSet$$ExternalSyntheticLambda1(this, eventParameters, state, 1));
    }

    @Override
    public final void onDrmSessionManagerError(
                int windowIndex,
                MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new QueryInterceptorDatabase$$ExternalSyntheticLambda1(3, this, eventParameters, error));
    }

    @Override
    public final void onDrmSessionReleased(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Pair eventParameters = getEventParameters(windowIndex, mediaPeriodId);
        if (eventParameters == null) {
            return;
        }
        HandlerWrapper eventHandler = ((MediaSourceList) mCameraStateManager).eventHandler;
        ((SystemHandlerWrapper) eventHandler).post(
                new MediaSourceList$ForwardingEventListener$$ExternalSyntheticLambda2(this,
                        eventParameters, 0));
    }

    // SectionPayloadReader

    @Override
    public final void init(TimestampAdjuster timestampAdjuster, ExtractorOutput extractorOutput,
                McfParameters.ModelConfig modelConfig) {
        // do nothing
    }

    @Override
    public final void consume(ParsableByteArray data) {
        // PAT sections carry table id 0. On this early return, and on the next one, the PID 0
        // reader stays registered for a later section.
        if (data.readUnsignedByte() != 0) {
            return;
        }
        int sectionHeader = data.readUnsignedByte();
        // 0x80 is the section syntax indicator bit.
        if ((sectionHeader & 0x80) == 0) {
            return;
        }
        // These 6 bytes are the rest of the section length, the transport stream id, the version
        // byte and the two section numbers.
        data.skipBytes(6);

        // Each program entry takes 4 bytes.
        int programCount = (data.limit - data.position) / 4;
        for (int i = 0; i < programCount; i++) {
            ColorInfo.Builder bitArray = (ColorInfo.Builder) mServiceHandler;
            data.readBytes(0, 4, bitArray.hdrStaticInfo);
            bitArray.setPosition(0);
            // Each entry is a 16-bit program number, 3 reserved bits and a 13-bit PID.
            int programNumber = ((ColorInfo.Builder) mServiceHandler).readBits(16);
            ((ColorInfo.Builder) mServiceHandler).skipBits(3);
            // Program number 0 gives the network PID, so its 13 bits are skipped and no reader is
            // registered for it.
            if (programNumber == 0) {
                ((ColorInfo.Builder) mServiceHandler).skipBits(13);
            } else {
                int pid = ((ColorInfo.Builder) mServiceHandler).readBits(13);
                // Only set up a new reader for the PMT if none is registered for this PID yet.
                if (((TsExtractor) mCameraStateManager).tsPayloadReaders.get(pid) == null) {
                    SectionReader pmtReader =
                            new SectionReader(
                                    new TsExtractor.PmtReader((TsExtractor) mCameraStateManager,
                                            pid));
                    ((TsExtractor) mCameraStateManager).tsPayloadReaders.put(pid, pmtReader);
                    ((TsExtractor) mCameraStateManager).remainingPmts++;
                }
            }
        }

        TsExtractor extractor = (TsExtractor) mCameraStateManager;
        // Once a PAT has been parsed, the PID 0 reader is dropped, so later PAT sections are not
        // consumed.
        extractor.tsPayloadReaders.remove(0);
    }

    // CancellationSignal.OnCancelListener

    @Override
    public final void onCancel() {
        ((Transition) mServiceHandler).cancel();
    }

    // RemoteDispatcher

    @Override
    public final void execute(IInterface workManager, RemoteCallback remoteCallback) {
        ((IWorkManagerImpl) workManager).cancelUniqueWork((String) mServiceHandler, remoteCallback);
    }

    // OnCompleteListener

    @Override
    public final void onComplete(zzw task) {
        ((Map) ((CameraKpiRecorder) mCameraStateManager).localName).remove((TaskCompletionSource) mServiceHandler);
    }

    // RemoteCall

    @Override
    public final void accept(GmsClient client, Object result) {
        ApiFeatureRequest request = (ApiFeatureRequest) mCameraStateManager;
        zaz remoteService = (zaz) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) result;
        zar callback = new zar(taskCompletionSource, 1);
        // The parcel writes below must stay in the order the receiving side reads them.
        zaa service = (zaf) remoteService.getService();
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(service.zab);
        zac.zae(parcel, callback);
        zac.zad(parcel, request);
        // The trailing null is written as a separate value; it is not the same as skipping the
        // write.
        zac.zae(parcel, null);
        service.zac(2, parcel);
    }

    // ObjectConstructor

    @Override
    public final Object construct() {
        // The instance is allocated without running any constructor, so fields keep their default
        // values and field initializers are skipped.
        try {
            UnsafeAllocator unsafeAllocator = UnsafeAllocator.INSTANCE;
            return unsafeAllocator.newInstance(
                    (Class) mServiceHandler);
        } catch (Exception e) {
            // Every allocation failure is rethrown unchecked, naming the class and the cause.
            throw new RuntimeException("Unable to create instance of "
                    + (Class) mServiceHandler
                    + ". Registering an InstanceCreator or a "
                    + "TypeAdapter for this type, or adding a no-args constructor may "
                    + "fix this problem.", e);
        }
    }

    public final String prependPrefix(String str) {
        String prefix = (String) mCameraStateManager;
        if (prefix != null) {
            // For example, prefix "a:" and "b" give "a:b".
            str = prefix.concat(str);
        }
        return str;
    }

    public final Long getLongValue(String str) {
        // A null result means either that no row has this key or that the row's long_value is
        // NULL; callers cannot tell the two apart.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        acquire.bindString(1, str);
        ((RoomDatabase) this.mServiceHandler).assertNotSuspendingTransaction();
        Cursor query = DBUtil.query((RoomDatabase) this.mServiceHandler, acquire, false);
        try {
            Long l = null;
            // Only the first row is read.
            if (query.moveToFirst()) {
                if (!query.isNull(0)) {
                    l = Long.valueOf(query.getLong(0));
                }
            }
            return l;
        } finally {
            // The cursor is closed and the query released even if reading throws. The released
            // query must not be used again.
            query.close();
            acquire.release();
        }
    }

    public final void insertPreference(Preference preference) {
        ((RoomDatabase) this.mServiceHandler).assertNotSuspendingTransaction();
        ((RoomDatabase) this.mServiceHandler).beginTransaction();
        try {
            ((EntityInsertionAdapter) this.mCameraStateManager).insert(preference);
            ((RoomDatabase) this.mServiceHandler).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) this.mServiceHandler).internalEndTransaction();
        }
    }

    public final CctBackendFactory get(String name) {
        // The map is built once and cached, including the empty map used on failure, so metadata
        // is not read again.
        if (((Map) this.mCameraStateManager) == null) {
            Context context = (Context) this.mServiceHandler;

            BaseBundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    ServiceInfo serviceInfo =
                            packageManager.getServiceInfo(
                                    new ComponentName(context, TransportBackendDiscovery.class),
                                    PackageManager.GET_META_DATA);
                    if (serviceInfo == null) {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    } else {
                        bundle = serviceInfo.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }

            Map<String, String> map;
            if (bundle == null) {
                Log.w(
                        "BackendRegistry",
                        "Could not retrieve metadata, returning empty list of transport backends.");
                map = Collections.emptyMap();
            } else {
                HashMap<String, String> hashMap = new HashMap<>();
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    // Only String values under keys starting with "backend:" count. Other entries
                    // are ignored.
                    if (obj instanceof String && key.startsWith("backend:")) {
                        String value = (String) obj;
                        // The -1 limit keeps trailing empty pieces, which the empty check then
                        // drops. For example, key "backend:a.b.Factory" with value "cct, x," maps
                        // both "cct" and "x" to "a.b.Factory".
                        for (String trimmed : value.split(",", -1)) {
                            trimmed = trimmed.trim();
                            if (!trimmed.isEmpty()) {
                                // 8 is the length of "backend:". If a name appears under several
                                // keys, the key iterated last wins.
                                hashMap.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                map = hashMap;
            }

            this.mCameraStateManager = map;
        }

        String className = (String) ((Map) this.mCameraStateManager).get(name);
        if (className == null) {
            return null;
        }

        // Lookup or instantiation failures are logged and give null. They are not cached, so each
        // call tries again.
        try {
            return Class.forName(className)
                    .asSubclass(CctBackendFactory.class)
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (ClassNotFoundException exception) {
            Log.w("BackendRegistry", String.format("Class %s is not found.", className), exception);
        } catch (IllegalAccessException | InstantiationException exception2) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", className),
                    exception2);
        } catch (NoSuchMethodException | InvocationTargetException exception3) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", className),
                    exception3);
        }

        return null;
    }

public static abstract class LazyLoader {
    /**
     * The instance is created when this class is first used; variant 0 starts the camera handler
     * thread.
     */
    public static final CameraService INSTANCE = new CameraService(0);
}
}

package androidx.media3.common.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener$EventDispatcher;
import androidx.media3.exoplayer.source.MediaSource$MediaPeriodId;
import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView$LayoutManager;
import androidx.recyclerview.widget.SnapHelper$2;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.service.BgJobService;
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelItemAdapter;
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelItemAdapter$LocalViewHolder;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutRecyclerView;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent$inflateViewStub$layoutAdapter$1;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.io.ByteStreamsKt;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class ListenerSetRunnable implements Runnable {
    /**
     * Which action run() performs; 0 to 6 pick a named branch and any other value falls to the
     * default branch.
     */
    public final int kind;
    public final int index;
    public final Object payload;
    public final Object target;

    /**
     * Always builds the image-job action, kind 5, with index as the job code.
     */
    public ListenerSetRunnable(int i, BgJobService bgJobService, Bundle bundle) {
        this.kind = 5;
        this.index = i;
        this.target = bgJobService;
        this.payload = bundle;
    }

    /**
     * Both general constructors take the kind last; they differ only in argument order, so check
     * which one a call site matches.
     */
    public ListenerSetRunnable(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.index = i;
        this.payload = obj2;
    }

    public ListenerSetRunnable(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.payload = obj2;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CopyOnWriteArraySet holders = (CopyOnWriteArraySet) this.target;
                ListenerSet$Event event = (ListenerSet$Event) this.payload;
                int flag = this.index;
                // A CopyOnWriteArraySet iterator walks a snapshot, so listeners added or removed
                // during invoke do not change this pass.
                Iterator it = holders.iterator();
                while (it.hasNext()) {
                    ListenerSet$ListenerHolder listenerHolder = (ListenerSet$ListenerHolder) it.next();
                    // Released holders get no event and no flag.
                    if (!listenerHolder.released) {
                        // -1 means no flag is recorded, but the listener is still invoked.
                        if (flag != -1) {
                            listenerHolder.flagsBuilder.add(flag);
                        }
                        // Set before invoke, so the holder is marked even if the listener throws.
                        listenerHolder.needsIterationFinishedEvent = true;
                        event.invoke(listenerHolder.listener);
                    }
                }
                return;
            case 1:
                CameraService cameraService = (CameraService) this.target;
                Pair pair = (Pair) this.payload;
                int drmState = this.index;
                AnalyticsCollector analyticsCollector = ((MediaSourceList) cameraService.mCameraStateManager).eventListener;
                Object first = pair.first;
                Object second = pair.second;
                // The pair must hold an Integer window index and a MediaSource$MediaPeriodId, or
                // the casts throw ClassCastException.
                int intValue = ((Integer) first).intValue();
                MediaSource$MediaPeriodId mediaPeriodId = (MediaSource$MediaPeriodId) second;
                ((DefaultAnalyticsCollector) analyticsCollector).onDrmSessionAcquired(intValue, mediaPeriodId, drmState);
                return;
            case 2:
                DrmSessionEventListener$EventDispatcher dispatcher = (DrmSessionEventListener$EventDispatcher) this.target;
                DrmSessionEventListener drmSessionEventListener = (DrmSessionEventListener) this.payload;
                int state = this.index;
                // These getClass() calls throw NullPointerException on a null dispatcher or
                // listener before anything is dispatched.
                dispatcher.getClass();
                drmSessionEventListener.getClass();
                drmSessionEventListener.onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId, state);
                return;
            case 3:
                ((DeviceProfileWriter) this.target).mDiagnostics.onResultReceived(this.index, this.payload);
                return;
            case 4:
                ((ProfileInstaller$DiagnosticsCallback) this.target).onResultReceived(this.index, this.payload);
                return;
            case 5:
                BgJobService service = (BgJobService) this.target;
                Bundle data = (Bundle) this.payload;
                ByteStreamsKt.checkNotNullParameter(service, "this$0");
                ByteStreamsKt.checkNotNullParameter(data, "$data");
                // 100 saves through the background path, 200 through the normal path, 300 cancels;
                // any other code does nothing.
                switch (this.index) {
                    case 100:
                        Context applicationContext = service.getApplicationContext();
                        ByteStreamsKt.checkNotNullExpressionValue(applicationContext, "applicationContext");
                        service.saveBgProcessImage(data, applicationContext, null);
                        break;
                    case 200:
                        Context applicationContext2 = service.getApplicationContext();
                        ByteStreamsKt.checkNotNullExpressionValue(applicationContext2, "applicationContext");
                        service.saveNormalProcessImage(data, applicationContext2, null);
                        break;
                    case 300:
                        service.cancelSaveImage(data);
                        break;
                }
                return;
            case 6:
                ControlPanelItemAdapter adapter = (ControlPanelItemAdapter) this.target;
                ControlPanelItemAdapter$LocalViewHolder holder = (ControlPanelItemAdapter$LocalViewHolder) this.payload;
                ByteStreamsKt.checkNotNullParameter(adapter, "this$0");
                ByteStreamsKt.checkNotNullParameter(holder, "$holder");
                ControlPanelItemAdapter.moveSelectedPositionIndicator(holder, this.index, true);
                return;
            default:
                DualCaptureLayoutRecyclerView recycler = (DualCaptureLayoutRecyclerView) this.target;
                DualCaptureLayoutSelectComponent$inflateViewStub$layoutAdapter$1 layoutAdapter = (DualCaptureLayoutSelectComponent$inflateViewStub$layoutAdapter$1) this.payload;
                Set hideStates = DualCaptureLayoutSelectComponent.HIDE_STATES;
                ByteStreamsKt.checkNotNullParameter(recycler, "$layoutRecycler");
                ByteStreamsKt.checkNotNullParameter(layoutAdapter, "$layoutAdapter");
                recycler.disableScroll = true;
                Context context = recycler.getContext();
                LinearSmoothScroller scroller = new SnapHelper$2(recycler, context, 4);
                // index is both the scroll target position and the layout selected below.
                scroller.mTargetPosition = this.index;
                RecyclerView$LayoutManager layoutManager = recycler.getLayoutManager();
                // With no layout manager nothing scrolls, but the selected layout is still
                // updated.
                if (layoutManager != null) {
                    layoutManager.startSmoothScroll(scroller);
                }
                layoutAdapter.setSelectedLayout(this.index);
                return;
        }
    }
}

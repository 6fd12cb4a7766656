/*
 * Holds a target object, a payload and an int index, and run() picks one action by kind and
 * applies it to them. The kinds cover fanning a listener event out to a set of holders, reporting
 * an acquired DRM session, forwarding a result to a diagnostics callback, dispatching a saved
 * Bundle to a background job service, moving a control panel indicator, and smooth-scrolling a
 * dual-capture layout strip. All fields are final and set once in a constructor, so a single
 * instance always repeats the same action.
 */
package androidx.media3.common.util;

import android.content.Context;
import android.os.Bundle;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.motorola.camera.service.BgJobService;
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelItemAdapter;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutAdapter;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutRecyclerView;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.internal.Intrinsics;
import com.motorola.camera.ui.ListenerFlagsHolder;
import androidx.profileinstaller.ProfileInstaller;
import androidx.recyclerview.widget.RecyclerView;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class ListenerSetRunnable implements Runnable {
    /**
     * Which action run() performs; 0, 2 and 4 to 6 pick a named branch and any other value falls to the
     * default branch.
     */
    public final int kind;
    /**
     * Its meaning depends on kind: a listener flag, where -1 means none, a DRM state, a result
     * code, a job selector or an adapter position.
     */
    public final int index;
    /**
     * Cast in run() to the type the chosen kind expects; a mismatch throws ClassCastException when
     * run() executes.
     */
    public final Object payload;
    public final Object target;

    /**
     * Fixes kind at 5, so instances built this way always take the BgJobService branch.
     */
    public ListenerSetRunnable(int index, BgJobService bgJobService, Bundle bundle) {
        this.kind = 5;
        this.index = index;
        this.target = bgJobService;
        this.payload = bundle;
    }

    /**
     * This and the next constructor differ only in parameter order, which keeps their signatures
     * distinct.
     */
    public ListenerSetRunnable(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    public ListenerSetRunnable(Object target, Object payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CopyOnWriteArraySet holders = (CopyOnWriteArraySet) this.target;
                ListenerSet.Event event = (ListenerSet.Event) this.payload;
                int flag = this.index;
                // A CopyOnWriteArraySet iterator walks a snapshot, so listeners added or removed
                // inside invoke do not disturb this loop.
                Iterator it = holders.iterator();
                while (it.hasNext()) {
                    ListenerFlagsHolder listenerHolder = (ListenerFlagsHolder) it.next();
                    // Released holders are skipped and receive neither the flag nor the event.
                    if (!listenerHolder.released) {
                        if (flag != -1) {
                            listenerHolder.flagsBuilder.add(flag);
                        }
                        // Set before invoke, so the holder is already marked even if the listener
                        // throws.
                        listenerHolder.needsIterationFinishedEvent = true;
                        event.invoke(listenerHolder.listener);
                    }
                }
                return;
            case 2:
                DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) this.target;
                DrmSessionEventListener drmSessionEventListener = (DrmSessionEventListener) this.payload;
                int state = this.index;
                // These getClass calls throw NullPointerException on a null dispatcher or listener
                // before any callback runs.
                dispatcher.getClass();
                drmSessionEventListener.getClass();
                drmSessionEventListener.onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId, state);
                return;
            case 4:
                ((ProfileInstaller.DiagnosticsCallback) this.target).onResultReceived(this.index, this.payload);
                return;
            case 5:
                BgJobService service = (BgJobService) this.target;
                Bundle data = (Bundle) this.payload;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intrinsics.checkNotNullParameter(data, "$data");
                // Index values other than 100, 200 and 300 match no case, so the job does nothing.
                switch (this.index) {
                    case 100:
                        Context applicationContext = service.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                        // Both save calls pass the application context, not the service itself,
                        // with null as the last argument.
                        service.saveBgProcessImage(data, applicationContext, null);
                        break;
                    case 200:
                        Context applicationContext2 = service.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
                        service.saveNormalProcessImage(data, applicationContext2, null);
                        break;
                    case 300:
                        service.cancelSaveImage(data);
                        break;
                }
                return;
            case 6:
                ControlPanelItemAdapter adapter = (ControlPanelItemAdapter) this.target;
                ControlPanelItemAdapter.LocalViewHolder holder = (ControlPanelItemAdapter.LocalViewHolder) this.payload;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                // The adapter is only null-checked; the static call works from the holder and the
                // position alone.
                ControlPanelItemAdapter.moveSelectedPositionIndicator(holder, this.index, true);
                return;
            default:
                DualCaptureLayoutRecyclerView recycler = (DualCaptureLayoutRecyclerView) this.target;
                DualCaptureLayoutAdapter layoutAdapter = (DualCaptureLayoutAdapter) this.payload;
                Set hideStates = DualCaptureLayoutSelectComponent.HIDE_STATES;
                Intrinsics.checkNotNullParameter(recycler, "$layoutRecycler");
                Intrinsics.checkNotNullParameter(layoutAdapter, "$layoutAdapter");
                // The flag is set before the scroll starts and is not cleared anywhere in this
                // method.
                recycler.disableScroll = true;
                Context context = recycler.getContext();
                // For example, with a box from 0 to 1000 and a view from 100 to 300, the override
                // returns 500 - 200 = 300, the shift that brings the view's centre to the box's
                // centre.
                LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // The strip pads half its width on each side, so the target item is
                        // brought to the centre.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }
                };
                scroller.setTargetPosition(this.index);
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                // Without a layout manager no scroll happens, but the selected layout below is
                // still updated.
                if (layoutManager != null) {
                    layoutManager.startSmoothScroll(scroller);
                }
                // Runs right after the scroll starts, without waiting for it to finish.
                layoutAdapter.setSelectedLayout(this.index);
                return;
        }
    }
}

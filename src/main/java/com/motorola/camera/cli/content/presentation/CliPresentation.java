/*
 * Hosts CLI content views on a secondary display and tracks them by integer id. contentDeque keeps
 * the ids in stack order and viewMap maps each id to its view holder; hideContent takes an id out
 * of both, tells the holder, and removes its view on the view's thread, with or without a fade.
 * When a hide empties the deque and still finds it empty once the view is gone,
 * onLastContentClosed runs. onStop hides the content listed in the deque and releases the main CLI
 * wake lock.
 */
package com.motorola.camera.cli.content.presentation;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.motorola.camera.arch.view.BasePresentation;
import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.util.WakeLockHelper;

import java.util.ArrayDeque;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CliPresentation extends BasePresentation {
    public final CliEventListener eventListener;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onLastContentClosed;
    /**
     * Holds the FrameLayout that content views are added to; it is created lazily.
     */
    public final Lazy presentationContainer$delegate;
    public final java.util.ArrayDeque<java.lang.Integer> contentDeque;
    public final android.util.SparseArray<BaseCliPresentationViewHolder> viewMap;

    public CliPresentation(
            android.content.Context context,
            android.view.Display display,
            int theme,
            CliEventListener eventListener,
            Function0<Unit> onLastContentClosed
    ) {
        super(context, display, theme);
        this.eventListener = eventListener;
        this.onLastContentClosed = onLastContentClosed;
        this.contentDeque = new ArrayDeque();
        this.viewMap = new SparseArray();
        // The container is made on first use and becomes the presentation's content view.
        this.presentationContainer$delegate = LazyKt.lazy(() -> {
            FrameLayout container = new FrameLayout(getContext());
            // Creating the container also installs it as the content view, so the first call to
            // getPresentationContainer sets up the window's content.
            setContentView(container);
            return container;
        });
    }

    public final FrameLayout getPresentationContainer() {
        return (FrameLayout) this.presentationContainer$delegate.getValue();
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        Window window = this.getWindow();
        if (window != null) {
            window.setFlags(8, 8);
            View view = window.getDecorView();
            view.setSystemUiVisibility(5894);
        }

    }

    @Override
    public final void show() {
        Window window = this.getWindow();
        if (window != null) {
            // The flag is added before super.show() so the window already carries it when it first
            // appears.
            window.addFlags(524288);
        }

        super.show();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Hides content without animation, asking for the last-closed notification, so the owner
        // learns the screen is empty once the views are gone.
        Iterator iterator = contentDeque.iterator();
        while (iterator.hasNext()) {
            int it = ((Integer) iterator.next()).intValue();
            hideContent(it, false, true);
        }

        WakeLockHelper.Companion companion = WakeLockHelper.Companion;
        Context context = getContext();

        // The wake lock is released only if the shared helper currently holds one.
        PowerManager.WakeLock wakeLock = companion.getInstance(context).mMainWakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }

    }

    /**
     * Has no effect when the deque is empty, including no onViewRemoved call for the id.
     */
    public final void hideContent(int id, final boolean animated, final boolean notifyWhenEmpty) {
        if (!contentDeque.isEmpty()) {
            Integer it = (Integer) contentDeque.peek();
            // Values are compared after unboxing; the top id is popped, and any other id is
            // removed by value from elsewhere in the deque.
            if (it == null || it != id) {
                // The int is boxed here, so ArrayDeque removes the first element equal to id
                // rather than treating it as an index.
                contentDeque.remove(id);
            } else {
                contentDeque.pop();
            }
            // Captured now, before the view is removed, to mark this hide as the one that emptied
            // the deque.
            final boolean lastClosed = contentDeque.isEmpty();

            BaseCliPresentationViewHolder cliPresentationViewHolder = (BaseCliPresentationViewHolder) this.viewMap.get(id);
            viewMap.remove(id);
            if (cliPresentationViewHolder != null) {
                // The holder is told before its view leaves the container, so it can stop pending
                // work while the view is still attached.
                cliPresentationViewHolder.onViewRemoved();
            }

            if (cliPresentationViewHolder != null) {
                View view = cliPresentationViewHolder.view;
                if (view != null) {
                    // Removal is posted to the view's own thread so it runs there even if
                    // hideContent is called from elsewhere.
                    view.post(new Runnable() {
                        public void run() {
                            if (animated) {
                                // The view is removed only when the fade ends, and the empty check
                                // is repeated then because new content may have arrived during the
                                // fade.
                                view.animate().alpha(0.0F).withEndAction(() -> {
                                    ((FrameLayout) CliPresentation.this.presentationContainer$delegate.getValue()).removeView(view);
                                    if (notifyWhenEmpty && lastClosed && CliPresentation.this.contentDeque.isEmpty()) {
                                        CliPresentation.this.onLastContentClosed.invoke();
                                    }
                                }).start();
                            } else {
                                ((FrameLayout) CliPresentation.this.presentationContainer$delegate.getValue()).removeView(view);
                                // Only the hide that emptied the deque notifies, and only if no
                                // content was added again since.
                                if (notifyWhenEmpty && lastClosed && CliPresentation.this.contentDeque.isEmpty()) {
                                    CliPresentation.this.onLastContentClosed.invoke();
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}

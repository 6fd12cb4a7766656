/*
 * Routes back gestures on API 33 and later through a single shared OnBackInvokedCallback to a list
 * of OnBackInvokedCallbackImpl handlers, and only the most recently registered handler receives
 * each event. registerCallback appends a handler and registers the shared callback with the
 * activity's dispatcher. unRegisterCallback removes a handler and unregisters the shared callback
 * once the list is empty. Both methods lock mCallbackList and do nothing below API 33, and callers
 * reach the helper through getInstance.
 */
package com.motorola.camera.ui.controls_2020;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.motorola.camera.Util;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.Reflection;

public final class OnBackInvokedCallbackHelper {

    /**
     * Handlers in registration order, and all access is synchronized on this list;
     * dispatchBackInvoked uses the last entry.
     */
    public final ArrayList mCallbackList = new ArrayList();
    public OnBackInvokedCallback onBackInvokedCallback;

    static {
        Class clazz = OnBackInvokedCallbackHelper.class;
        Reflection.getOrCreateKotlinClass(clazz).getSimpleName();
    }

    /**
     * A null callback still creates the shared dispatcher callback and registers it with the
     * activity.
     */
    public final void registerCallback(Activity activity, OnBackInvokedCallbackImpl callback) {
        if (Util.isAtLeastBuildVersion(33)) {
            ArrayList callbackList = this.mCallbackList;
            synchronized (callbackList) {
                if (callback != null) {
                    this.mCallbackList.add(callback);
                }
                // created once and shared by all registrations
                if (this.onBackInvokedCallback == null) {
                    this.onBackInvokedCallback = this::dispatchBackInvoked;
                }
                if (activity != null) {
                    OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
                    OnBackInvokedCallback backCallback = this.onBackInvokedCallback;
                    if (backCallback != null) {
                        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
                    }
                }
            }
        }
    }

    /**
     * Removes the callback and unregisters the shared dispatcher callback from the activity once
     * no other callbacks remain in the list.
     */
    public final void unRegisterCallback(Activity activity, OnBackInvokedCallbackImpl callback) {
        if (Util.isAtLeastBuildVersion(33)) {
            ArrayList callbackList = this.mCallbackList;
            synchronized (callbackList) {
                ArrayList currentCallbacks = this.mCallbackList;
                // Only the first matching occurrence is removed.
                if (CollectionsKt.contains(currentCallbacks, callback)) {
                    TypeIntrinsics.asMutableCollection(this.mCallbackList).remove(callback);
                }
                // The shared callback stays registered while any handler remains, so screens
                // registered earlier still get back events.
                if (activity != null && this.mCallbackList.isEmpty()) {
                    OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
                    OnBackInvokedCallback backCallback = this.onBackInvokedCallback;
                    if (backCallback != null) {
                        dispatcher.unregisterOnBackInvokedCallback(backCallback);
                    }
                }
            }
        }
    }

    /**
     * The shared dispatcher callback: a back gesture goes to the callback registered last, the
     * innermost screen.
     */
    final void dispatchBackInvoked() {
        // The last handler is read under the lock but invoked after releasing it, so onBackInvoked
        // runs without holding mCallbackList.
        OnBackInvokedCallbackImpl last = null;
        synchronized (this.mCallbackList) {
            if (!this.mCallbackList.isEmpty()) {
                last = (OnBackInvokedCallbackImpl) this.mCallbackList.get(this.mCallbackList.size() - 1);
            }
        }
        if (last != null) {
            last.onBackInvoked();
        }
    }

    /** The shared helper (OnBackInvokedCallbackHolder.holder). */
    public static OnBackInvokedCallbackHelper getInstance() {
        return OnBackInvokedCallbackHolder.holder;
    }

public static abstract class OnBackInvokedCallbackHolder {

    /**
     * The single instance is created when this holder class is first initialized.
     */
    public static final OnBackInvokedCallbackHelper holder = new OnBackInvokedCallbackHelper();

}
}

package com.motorola.camera.ui.controls_2020;

import android.app.Activity;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentDialog$$ExternalSyntheticApiModelOutline0;
import androidx.appcompat.widget.Toolbar$Api33Impl$$ExternalSyntheticLambda0;

import com.motorola.camera.Util;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Reflection;

public final class OnBackInvokedCallbackHelper {

    /**
     * Holds the registered callbacks and is also the lock for every change to the helper's state.
     */
    public final ArrayList mCallbackList = new ArrayList();
    public Toolbar$Api33Impl$$ExternalSyntheticLambda0 onBackInvokedCallback;

    static {
        Class clazz = OnBackInvokedCallbackHelper.class;
        Reflection.getOrCreateKotlinClass(clazz).getSimpleName();
    }

    /**
     * Available only from API 33. A null callback is skipped, but the dispatcher is still
     * registered for the activity.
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
                    // One dispatcher callback is shared by all registered callbacks, so register
                    // and unregister act on the same object.
                    this.onBackInvokedCallback = new Toolbar$Api33Impl$$ExternalSyntheticLambda0(this, 2);
                }
                if (activity != null) {
                    OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
                    Toolbar$Api33Impl$$ExternalSyntheticLambda0 backCallback = this.onBackInvokedCallback;
                    if (backCallback != null) {
                        ComponentDialog$$ExternalSyntheticApiModelOutline0.m$1(dispatcher, backCallback);
                    }
                }
            }
        }
    }

    /**
     * Removes the callback and unregisters the shared dispatcher callback from the activity, even
     * while other callbacks remain in the list.
     */
    public final void unRegisterCallback(Activity activity, OnBackInvokedCallbackImpl callback) {
        if (Util.isAtLeastBuildVersion(33)) {
            ArrayList callbackList = this.mCallbackList;
            synchronized (callbackList) {
                ArrayList currentCallbacks = this.mCallbackList;
                if (CollectionsKt___CollectionsKt.contains(currentCallbacks, callback)) {
                    CloseableKt.asMutableCollection(this.mCallbackList).remove(callback);
                }
                if (activity != null) {
                    OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
                    Toolbar$Api33Impl$$ExternalSyntheticLambda0 backCallback = this.onBackInvokedCallback;
                    if (backCallback != null) {
                        dispatcher.unregisterOnBackInvokedCallback(backCallback);
                    }
                }
            }
        }
    }

public static abstract class OnBackInvokedCallbackHolder {

    /**
     * Single shared instance, so every caller uses one callback list and one dispatcher callback.
     */
    public static final OnBackInvokedCallbackHelper holder = new OnBackInvokedCallbackHelper();

}
}

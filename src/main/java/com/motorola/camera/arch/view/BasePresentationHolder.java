/*
 * Holds shared state for external-display presentations: the Activity context, an event listener,
 * a deque whose head is the current presentation, and a handler on the main looper so that Kotlin
 * lambdas can be run on the UI thread from any thread.
 */
package com.motorola.camera.arch.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.content.CliContentViewModel;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;

/**
 * Holds presentations and manages the Presentation stack.
 */
public abstract class BasePresentationHolder {

    public final Context context;
    public final CliEventListener eventListener;
    public final ArrayDeque<BasePresentation> presentationDeque;
    public CliContentViewModel viewModel;
    public final Handler mainHandler;
    public boolean isInitialized;

    public BasePresentationHolder(@NonNull Activity context,
                                  @NonNull CliEventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
        mainHandler = new Handler(context.getMainLooper());
        presentationDeque = new ArrayDeque<>();
    }

    public final BasePresentation getCurrentPresentation() {
        // peek reads the head without removing it, so the current presentation stays on the deque;
        // an empty deque yields null.
        return !presentationDeque.isEmpty() ? presentationDeque.peek() : null;
    }

    public final void runOnUiThread(Function0 runnable) {
        // The lambda runs later on the UI thread, and this call returns right away.
        mainHandler.post(() -> runnable.invoke());
    }
}

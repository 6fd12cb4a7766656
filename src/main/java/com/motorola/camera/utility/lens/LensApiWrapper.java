/*
 * Common contract for the Lens integrations: a suspend availability check, a status code, a launch
 * reported through a callback, and result-code handling.
 */
package com.motorola.camera.utility.lens;

import android.app.Activity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface LensApiWrapper {
    int getStatus();

    Object isAvailable(Continuation<? super Boolean> completion);

    void launch(Activity activity, Function1<? super Boolean, Unit> onLaunchStatus);

    boolean onLaunchResult(int resultCode);
}

/*
 * Runs one of four start-up jobs against an FsmContext, selected by $r8$classId. The jobs clear
 * the activity bundle's first-frame marker, send an open-camera timeout trigger, wait for MCF
 * initialization and report it, or reload the cached transition animation scale and store the
 * session UUID. Each run uses only the context it was built with and static singletons.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfException;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.utility.ColdStartHelper;

/**
 * One FSM task chosen by classId: 0 clears the first-frame marker, 1 fires an open-camera timeout,
 * 2 waits for MCF init, and any other value refreshes global settings.
 */
public final /* synthetic */ class FsmContextTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ FsmContext f$0;

    public /* synthetic */ FsmContextTask(FsmContext fsmContext, int classId) {
        this.$r8$classId = classId;
        this.f$0 = fsmContext;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.$r8$classId;
        FsmContext fsmContext = this.f$0;
        switch (classId) {
            case 0: {
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.ACTIVITY);
                // With no activity bundle there is nothing to clear, so the task does nothing.
                if (bundle != null) {
                    bundle.remove("LOADING_FIRST_FRAME_COMPLETE");
                }
                return;
            }
            case 1:
                // The trigger is sent with no check of camera state; the task itself never skips
                // it.
                fsmContext.sendTrigger(new Trigger(Trigger.Event.OPEN_CAMERA_TIMEOUT));
                return;
            case 2:
                try {
                    // The start time is taken before the wait, so the KPI log can report how long
                    // isInitialized took in elapsedRealtime milliseconds.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // This can block on the posting thread. MCF_INIT_COMPLETE is sent on success
                    // and on failure alike, so the state machine never stalls here.
                    boolean initialized = Mcf.isInitialized();
                    if (Util.KPI) {
                        // Logged at warning level, and only when Util.KPI is set.
                        Log.w("McfInitRunnable", String.format("isInitialized wait dur:%s, %s", Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime), Boolean.valueOf(initialized)));
                    }
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_INIT_COMPLETE));
                } catch (McfException e) {
                    Log.e("McfInitRunnable", "Could not initialize MCF", e);
                    // On test builds only, a missing native library is shown as a toast.
                    if ((e.getCause() instanceof UnsatisfiedLinkError) && Util.TEST_BUILD) {
                        Notifier notifier = Notifier.sNotifier;
                        Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                        notifier.notify(type, new ToastUIComponent.ToastFeatureBuilder(e.getCause().getMessage()).build());
                    }
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_INIT_COMPLETE));
                }
                return;
            default: {
                SettingsManager.Key key = SettingsManager.GLOBAL_SYSTEM_SETTING_TRANSITION_ANIMATION_SCALE;
                SettingsManager.get(key).clearCachedValue();
                // -1 is the fallback when the global setting is absent. In that case the cached
                // value stays cleared and nothing is stored.
                float scale = Settings.Global.getFloat(CameraApp.sInstance.getContentResolver(), "transition_animation_scale", -1.0f);
                if (scale != -1.0f) {
                    SettingsManager.set(key, Float.valueOf(scale), fsmContext.isCliDisplay());
                }
                // The session UUID is stored on every run, whether or not the scale was found.
                SettingsManager.set(SettingsManager.GLOBAL_SESSION_UUID, Long.valueOf(ColdStartHelper.globalSessionUUID));
                return;
            }
        }
    }
}

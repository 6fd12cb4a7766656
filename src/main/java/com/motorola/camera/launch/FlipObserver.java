/*
 * Watches content changes and, when the lid state from LidStateHelper differs from
 * LaunchManager.lidValue, decides whether the camera activity should close and relaunch. The
 * decision is stored in Camera.mDoLaunch and depends on desktop mode, service mode or the lid
 * value. When a relaunch or desktop recreation is wanted, it sends a CLOSE_APP trigger to the
 * camera state machine. lidValue and callback are shared with the LaunchManager that builds this
 * observer on a main-looper handler.
 */
package com.motorola.camera.launch;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Controller;
import com.motorola.camera.cli.util.LidStateHelper;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.reflect.MotorolaSettingsSecure;
import com.motorola.camera.settings.SettingsHelper;

import java.util.Objects;

import motorola.core_services.cli.CLIManager;

public final class FlipObserver extends ContentObserver {

    private final LaunchManager outer;

    public FlipObserver(LaunchManager outer, Handler handler) {
        super(handler);
        this.outer = outer;
    }

    @Override
    public void onChange(boolean selfChange) {

        int lidValue = LidStateHelper.getLidState(CameraApp.sInstance);

        // LaunchManager starts lidValue at -1, so the first change always passes this check;
        // repeated notifications with the same lid state do nothing.
        if (lidValue != outer.lidValue) {

            OnLauncherManagerCallback callback = outer.callback;

            if (callback != null) {
                // The callback must be a Camera activity, or this cast throws ClassCastException.
                Camera cameraHandle = (Camera) callback;

                boolean desktopMode = CameraApp.sInstance.mDesktopMode;
                // In desktop mode no relaunch is marked; this intent extra and the
                // RECREATE_ACTIVITY extra below make the close recreate the activity instead.
                if (desktopMode) {
                    cameraHandle.mDoLaunch = false;
                    cameraHandle.getIntent().putExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", true);
                } else if (SettingsHelper.isServiceMode()) {
                    cameraHandle.mDoLaunch = false;

                    // In service mode, lid value 1 on the CLI display finishes every app task
                    // whose base activity is in this package, then this activity's own task.
                    if (cameraHandle.isCliDisplay(cameraHandle) && lidValue == 1) {
                        Context baseContext = cameraHandle.getBaseContext();
                        Object systemService = baseContext.getSystemService("activity");
                        for (ActivityManager.AppTask task : ((ActivityManager) systemService).getAppTasks()) {
                            TaskInfo recentTaskInfo = task.getTaskInfo();
                            if (recentTaskInfo == null) {
                                continue;
                            }
                            ComponentName baseActivity = recentTaskInfo.baseActivity;
                            if (baseActivity != null && Objects.equals(baseContext.getPackageName(), baseActivity.getPackageName())) {
                                task.finishAndRemoveTask();
                            }
                        }

                        cameraHandle.finishAndRemoveTask();
                    }
                } else if (lidValue == 1) {
                    cameraHandle.mDoLaunch = true;
                } else if (lidValue == 0) {
                    try {
                        cameraHandle.mDoLaunch = CLIManager.getInstance(cameraHandle)
                                .queryCliTransition(cameraHandle.getPackageName()) == 2;
                    } catch (NoSuchMethodError e) {
                        Log.w("MotoCamera", "CLIManager doesn't support queryCliTransition, using legacy");
                        cameraHandle.mDoLaunch = MotorolaSettingsSecure.getInt(cameraHandle,
                                (cameraHandle.getPackageName() + ".cli_continuity"), 0) == 1;
                    }
                }

                // The close needs a controller; SKIP_FSM_REINIT goes with a relaunch and
                // RECREATE_ACTIVITY with desktop mode, and both can be set together.
                if ((cameraHandle.mController != null) &&
                        (cameraHandle.mDoLaunch || desktopMode)) {
                    cameraHandle.mKeepSessionSettingOnExit = true;

                    Bundle extras = new Bundle();
                    extras.putBoolean("FINISH_APP", true);
                    if (desktopMode) {
                        extras.putBoolean("RECREATE_ACTIVITY", true);
                    }
                    if (cameraHandle.mDoLaunch) {
                        extras.putBoolean("SKIP_FSM_REINIT", true);
                    }

                    Controller mController = cameraHandle.mController;
                    Trigger trigger = new Trigger(Trigger.Event.CLOSE_APP, extras, false);
                    mController.mCameraFsm.sendTrigger(trigger);
                }
            }
            // Stored even when no callback is set, so the next change is compared against the
            // current lid state.
            outer.lidValue = lidValue;
        }
    }
}

/*
 * Runs one of two startup tasks chosen by $r8$classId. For id 0, a granted camera permission
 * queues a GetCharacteristicsCallable on CameraService's lazy loader and stores the main display's
 * real size in ColdStartHelper.realSize. A denied permission counts down
 * ColdStartHelper.characteristicsLatch instead. After that, when f$0 is true and the MCF_ALLOW
 * setting holds true, Mcf.initIfNot runs with McfInitConfig.INSTANCE. Any other id starts
 * CameraForegroundService through startForegroundService, passing f$0 as the EXTRA_FINISH extra.
 */
package com.motorola.camera.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;

import com.motorola.camera.utility.McfInitConfig;
import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.GetCharacteristicsCallable;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.service.CameraForegroundService;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Case 0 repeats the cold-start characteristics load, with f$0 gating Mcf init; any other id
 * starts the foreground service with f$0 as its finish flag.
 */
public final /* synthetic */ class ColdStartRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ boolean f$0;

    public /* synthetic */ ColdStartRunnable(int classId, boolean flag) {
        this.$r8$classId = classId;
        this.f$0 = flag;
    }

    @Override
    public final void run() {
        boolean hasCameraPermission;
        switch (this.$r8$classId) {
            case 0:
                // The same flag gates only the Mcf step. The characteristics and latch work run
                // whatever its value.
                boolean finish = this.f$0;
                ColdStartHelper coldStartHelper = ColdStartHelper.INSTANCE;
                // A result of 0 equals PackageManager.PERMISSION_GRANTED.
                if (CameraApp.sInstance.checkSelfPermission("android.permission.CAMERA") == 0) {
                    hasCameraPermission = true;
                } else {
                    hasCameraPermission = false;
                }
                // The latch is counted down only on the denied path, so a granted run never counts
                // it down here.
                if (hasCameraPermission) {
                    Handler handler = ForegroundRunner.getHandler();
                    CameraService.LazyLoader.INSTANCE.addCallable(new GetCharacteristicsCallable(coldStartHelper, handler));
                    // realSize is written only when permission is granted. A denied run leaves any
                    // earlier value in place.
                    Point mainDisplayRealSize = DisplayMetricsHelper.getMainDisplayRealSize();
                    Intrinsics.checkNotNullExpressionValue(mainDisplayRealSize, "getMainDisplayRealSize()");
                    ColdStartHelper.realSize = mainDisplayRealSize;
                } else {
                    ColdStartHelper.characteristicsLatch.countDown();
                }
                // MCF_ALLOW is read even when finish is false. Its value must be a non-null
                // Boolean, or the null check or the cast throws.
                Setting setting = SettingsManager.get(SettingsManager.MCF_ALLOW);
                if (finish) {
                    Object mValue = setting.mValue;
                    Intrinsics.checkNotNullExpressionValue(mValue, "mcfAllow.value");
                    if (((Boolean) mValue).booleanValue()) {
                        Mcf.initIfNot(McfInitConfig.INSTANCE);
                        return;
                    }
                    return;
                }
                return;
            default:
                boolean finishService = this.f$0;
                Context context = CameraApp.sInstance;
                Intent intent = new Intent(context, CameraForegroundService.class);
                intent.putExtra("com.motorola.camera3.EXTRA_FINISH", finishService);
                // startForegroundService requires the service to call startForeground soon after
                // it starts.
                context.startForegroundService(intent);
                return;
        }
    }
}

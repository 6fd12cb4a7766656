/*
 * Makes camera characteristics available to the FSM. run waits on the cold-start latch and then
 * checks the characteristics against the camera types in the device config. If they are adequate,
 * it sends GET_CHARACTERISTICS_COMPLETE at once and resets camera facing and the microphone;
 * otherwise it queues a GetCharacteristicsCallable on the camera service. That callable's listener
 * processes the results into SettingsManager and replies with GET_CHARACTERISTICS_COMPLETE,
 * NO_CAMERAS or ERROR.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.GetCharacteristicsCallable;
import com.motorola.camera.device.callables.GetCharacteristicsListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ColdStartHelper;
import com.motorola.camera.utility.DisplayMetricsHelper;

import java.util.Map;

public final class GetCharacteristicsRunnable extends CameraRunnable {

    public final GetCharacteristicsListener mListener = new GetCharacteristicsListener() {

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onComplete(Object result) {
            Map cameraIdsAndCharacteristics = (Map) result;
            boolean inDisplay = mFsmContext.isCliDisplay();
            SettingsManager.clearSessionSettings(false, inDisplay);
            SettingsManager.processCharacteristics(cameraIdsAndCharacteristics, DisplayMetricsHelper.getMainDisplayRealSize(), inDisplay);
            SettingsManager.processCharacteristicsStage2();

            Trigger.Event event;
            boolean noCamerasError;

            // NO_CAMERAS is sent when no camera facing is allowed after processing. The bundle
            // flag matches the chosen event in both cases.
            if (SettingsManager.isAnyCameraFacingAllowed()) {
                noCamerasError = false;
                event = Trigger.Event.GET_CHARACTERISTICS_COMPLETE;
            } else {
                noCamerasError = true;
                event = Trigger.Event.NO_CAMERAS;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("NO_CAMERAS_ERROR", noCamerasError);
            mFsmContext.sendTrigger(new Trigger(event, bundle, false));
        }

        @Override
        public void onError(Exception e) {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
        }
    };

    @Override
    public void run(StateKey current, FsmContext context, Object newData) {
        super.run(current, context, newData);

        // Await the completion of retrieving all camera characteristics
        long start = SystemClock.elapsedRealtime();
        try {
            // This blocks the FSM thread until the latch reaches zero. An interrupt is rethrown
            // unchecked, so run stops without sending any trigger.
            ColdStartHelper.characteristicsLatch.await();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        if (Util.KPI) {
            long end = SystemClock.elapsedRealtime();
            Log.i("GetCharacteristicsRunnable", "awaitCharacteristics dur: " + (end - start) + " ms");
        }

        // Check if all the cameras that we support are present
        boolean success = false;
        CameraType[] cameras = JsonConfig.mDeviceConfigHolder.mCameraTypes;
        // success ends true only if every configured type is present; an empty list leaves it
        // false and goes to the fallback checks. For example, with types A and B where B is
        // missing, the loop stops at B with success false.
        for (CameraType cameraType : cameras) {
            if (!SettingsManager.hasCamera(cameraType)) {
                success = false;
                break;
            }
            success = true;
        }

        if (!success) {
            // Check if all the cameras that are not offline reprocessing ones are present
            boolean onlineCamerasPresent = false;
            CameraType[] cameraTypes = JsonConfig.mDeviceConfigHolder.mCameraTypes;
            // This is the same walk, skipping offline-reprocessing types. If every type is
            // offline, or the list is empty, onlineCamerasPresent stays false.
            for (CameraType cameraType : cameraTypes) {
                if (cameraType.isOfflineReproc()) {
                    continue;
                }
                if (!SettingsManager.hasCamera(cameraType)) {
                    onlineCamerasPresent = false;
                    break;
                }
                onlineCamerasPresent = true;
            }

            // Check whether any offline reprocessing camera is present
            boolean offlineCameraPresent = false;
            if (onlineCamerasPresent) {
                for (CameraType cameraType : JsonConfig.mDeviceConfigHolder.mCameraTypes) {
                    if (cameraType.isOfflineReproc() && SettingsManager.hasCamera(cameraType)) {
                        offlineCameraPresent = true;
                        break;
                    }
                }
            }

            // Sample APK always moves on
            if (!(onlineCamerasPresent && !offlineCameraPresent) && !Util.isSampleApk()) {
                // The cached characteristics are kept only when every online camera is present and
                // no offline one is, or in the sample APK. Any other mix fetches them again, for
                // example a missing online camera, or all online cameras present plus an offline
                // one.
                CameraService.LazyLoader.INSTANCE.addCallable(new GetCharacteristicsCallable(
                        mListener,
                        context.mHandler));
                // Returning here skips the immediate trigger and the setting resets below; the
                // listener sends the trigger after the refetch.
                return;
            }
        }

        // No need to get the characteristics again. We already have them!
        context.sendTrigger(new Trigger(Trigger.Event.GET_CHARACTERISTICS_COMPLETE));

        // Pick the default camera facing
        SettingsManager.setupCameraFacing(context.isCliDisplay());

        // Reset the microphone to its default
        Setting microphoneSetting = SettingsManager.get(SettingsManager.MICROPHONE);
        microphoneSetting.setValue((Integer) microphoneSetting.mDefaultValue);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the checked exception escapes
        // undeclared. The method never returns, so the caller's throw only satisfies flow
        // analysis.
        throw (T) thrown;
    }
}

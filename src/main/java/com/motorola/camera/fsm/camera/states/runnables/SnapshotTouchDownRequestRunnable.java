/*
 * Decides whether the state machine may move on after a touch-down. In photo mode, for the RAW HDR
 * scene on cameras that report ZSL frame support, it sends a custom ZSL capture request built from
 * the scene's EV list. The list and its fetch time are cached in the SINGLE_SHOT bundle; if the
 * cached list is under 200 ms old, nothing is sent and the transition is refused. Otherwise the
 * current scene parameters are packed into vendor keys on builder 1, and a request is built and
 * sent before the builder is reset.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.BaseBundle;
import android.os.SystemClock;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Guard that, for RAW HDR photos on cameras with ZSL frame support, sends a capture request
 * carrying the scene's EV list.
 */
public final class SnapshotTouchDownRequestRunnable implements GuardedTransitionRunnable {
    @Override
    public final boolean canTransition(Object context, Object payload) {
        FsmContext fsmContext = (FsmContext) context;
        boolean customZsl = false;
        // Stays true in every case except a recently cached EV list, including outside photo mode,
        // in other scenes and when scene parameters are missing.
        boolean canTransitionToWaitingRequestCompleteState = true;

        if (SettingsHelper.isPhotoMode()
                && SettingsHelper.isMetaDataTrue(
                        SettingsManager.getCurrentCameraId(), CustomKeyHelper.ZSL_FRAME_SUPPORT)) {
            Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();

            if (Mcf.SceneMode.RAW_HDR == currentScene) {
                BaseBundle singleShotBundle = fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
                int[] evList = singleShotBundle.getIntArray("RAW_HDR_EV_LIST");
                customZsl = (evList != null);

                /* Get a new EV list if the current one was not fetched recently */
                long currentTime;
                long evListTime;
                boolean updateEvList = true;
                // Example: a list saved at 5,000 ms and checked at 5,150 ms is 150 ms old, under
                // 200, so nothing is sent and false is returned. At 5,250 ms a new request is
                // made.
                if (customZsl) {
                    evListTime = singleShotBundle.getLong("RAW_HDR_EV_LIST_TIME");
                    currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - evListTime < 200L) {
                        updateEvList = false;
                        canTransitionToWaitingRequestCompleteState = false;
                    }
                }

                if (updateEvList) {
                    Object sceneParams;
                    synchronized (SceneModeManager.class) {
                        sceneParams = SceneModeManager.sSceneParams.get(Mcf.SceneMode.RAW_HDR);
                    }
                    // With no RAW HDR parameters no request is sent, but the transition is still
                    // allowed.
                    if (sceneParams != null) {
                        evList = (int[]) sceneParams;
                        /* Save the EV list and the time it was fetched. */
                        singleShotBundle.putIntArray("RAW_HDR_EV_LIST", evList);
                        singleShotBundle.putLong(
                                "RAW_HDR_EV_LIST_TIME", SystemClock.elapsedRealtime());

                        CaptureRequest.Builder cameraRequestBuilder =
                                fsmContext.getModeSetup().getBuilder(1);

                        String currentcameraId = SettingsManager.getCurrentCameraId();
                        CustomKeyHelper.USE_CUSTOM_ZSL.setValue(currentcameraId,
                                cameraRequestBuilder,
                                (byte) 1);

                        // The frame count of 7 matches the seven three-slot entries of the table
                        // below.
                        CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(currentcameraId,
                                cameraRequestBuilder,
                                (byte) 7);

                        /* Each EV takes three slots: the EV and two flags, set from the fifth EV on */
                        int evNumber = 0;
                        // Example: five EVs fill slots 0 to 14, with the fifth EV at 12 and flags
                        // of 1 at 13 and 14. Slots 15 to 20 stay 0.
                        int[] evListTable = new int[7 * 3];
                        for (int ev : evList) {
                            int index = 3 * evNumber;
                            evListTable[index] = ev;
                            if (evNumber < 4) {
                                evListTable[index + 1] = 0;
                                evListTable[index + 2] = 0;
                            } else {
                                evListTable[index + 1] = 1;
                                evListTable[index + 2] = 1;
                            }
                            evNumber++;
                        }
                        CustomKeyHelper.EV_LIST_KEY.setValue(currentcameraId, cameraRequestBuilder,
                                evListTable);
                        // build copies the builder's current values into the request, so the keys
                        // can be cleared right after without changing it.
                        CaptureRequest request = cameraRequestBuilder.build();

                        /* Reset the builder's custom ZSL keys after building the request. */
                        CustomKeyHelper.USE_CUSTOM_ZSL.setValue(currentcameraId,
                                cameraRequestBuilder,
                                (byte) 0);
                        CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(currentcameraId,
                                cameraRequestBuilder,
                                (byte) 0);
                        CustomKeyHelper.EV_LIST_KEY.setValue(currentcameraId, cameraRequestBuilder,
                                new int[1]);

                        // Both listeners get this guard and the value 3, and results arrive on the
                        // FSM handler.
                        CameraService.capture(SettingsManager.getCurrentCameraId(),
                                request,
                                new RequestErrorListener(this, 3),
                                new ShotCaptureListener(this, 3),
                                fsmContext.mHandler);
                    }
                }
            }
        }

        return canTransitionToWaitingRequestCompleteState;
    }

}

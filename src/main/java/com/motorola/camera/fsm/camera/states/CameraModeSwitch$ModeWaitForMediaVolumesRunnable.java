package com.motorola.camera.fsm.camera.states;

import android.os.Handler;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.MediaVolumesHolder$addMediaVolumesChangedListener$$inlined$runOnWorker$1;
import com.motorola.camera.storage.OnMediaVolumesChangedListener;

import java.util.Set;

/**
 * Waits until at least one media volume exists, then sends MEMORY_AVAILABLE once.
 */
public final class CameraModeSwitch$ModeWaitForMediaVolumesRunnable extends CameraRunnable
            implements OnMediaVolumesChangedListener {
        public boolean mTriggerSent;

        @Override
        public void run(StateKey stateKey, FsmContext context, Object o) {
            super.run(stateKey, context, o);

            final Handler workerHandler =
                    MediaVolumesHolder.workerHandler;
            // The flag is reset on the worker thread, ahead of the check, so both run in order on
            // that thread.
            workerHandler.post(() -> {
                mTriggerSent = false;
            });
            MediaVolumesHolder.addMediaVolumesChangedListener(this);
            workerHandler.post(this::checkMediaVolumesAvailable);
        }

        public void checkMediaVolumesAvailable() {
            Set<?> mediaVolumes = MediaVolumesHolder.mediaVolumes;
            // mTriggerSent stops repeat triggers when several volume changes arrive before the
            // listener is removed.
            if (!mediaVolumes.isEmpty() && !mTriggerSent) {
                mTriggerSent = true;
                mFsmContext.sendTrigger(new Trigger(Trigger$Event.MEMORY_AVAILABLE));
                final Handler workerHandler = MediaVolumesHolder.workerHandler;
                workerHandler.post(new MediaVolumesHolder$addMediaVolumesChangedListener$$inlined$runOnWorker$1(this, 1));
            }
        }

        @Override
        public void onMediaVolumesChanged() {
            checkMediaVolumesAvailable();
        }
    }

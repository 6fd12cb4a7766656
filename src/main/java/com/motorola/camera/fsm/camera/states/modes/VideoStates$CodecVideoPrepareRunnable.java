package com.motorola.camera.fsm.camera.states.modes;

import android.util.Log;

import com.motorola.camera.ShotType;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.storage.StorageUtils;

/**
 * Prepares a codec-based recording: warns on low storage but goes on, then takes audio focus and
 * mutes notifications.
 */
public final class VideoStates$CodecVideoPrepareRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        // Low space only logs; recording still proceeds, so callers cannot rely on this to block a
        // start.
        if (!StorageUtils.isFreeBytesSufficientWithFallback(ShotType.VIDEO)) {
            Log.e("VideoStates$CodecVideoPrepareRunnable", "Storage space is too low, " +
                    "video recording may not work properly");
        }
        VideoHelper.requestAudioFocus(true);
        DnDHandler.muteNotifications(true);
    }
}

package com.motorola.camera.ui;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.fsm.camera.states.RoiStates$RoiLockUnlockRunnable;
import com.motorola.camera.settings.SettingsManager;

/**
 * Runs in two hops: mode 0 hands itself to the executor as mode 1, so the lock and the sleeps
 * never block the posting thread.
 */
public final class SettingSoundPlayer$Task implements Runnable {

    // 0 hands the task over to the sound executor, any other value plays the sound
    public final int mode;
    public final RoiStates$RoiLockUnlockRunnable runnable;
    public final SettingSoundPlayer$Sound sound;

    public SettingSoundPlayer$Task(RoiStates$RoiLockUnlockRunnable runnable, SettingSoundPlayer$Sound sound,
            int mode) {
        this.mode = mode;
        this.runnable = runnable;
        this.sound = sound;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // If the executor is null or shut down, the sound is dropped and the callback is never
            // run.
            if (SettingSoundPlayer.mSoundExecutorService != null &&
                    !SettingSoundPlayer.mSoundExecutorService.isShutdown()) {
                SettingSoundPlayer.mSoundExecutorService.execute(new SettingSoundPlayer$Task(runnable, sound, 1));
            }
            return;
        }
        SettingSoundPlayer player = SettingSoundPlayer$LazyLoader.INSTANCE;
        // Holding the lock keeps plays in order and keeps them from overlapping a load in
        // progress.
        synchronized (player) {
            if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue && player.mLoaded == 2) {
                // Retry while the pool returns no stream, at most 10 attempts
                int attempts = 0;
                int streamId;
                do {
                    // A stream id of 0 means the pool had no stream for it, for example while the
                    // sample is still decoding.
                    streamId = player.mSoundPool[0].play(player.mSoundMap.get(sound), 1.0f, 1.0f, 100, 0, 1.0f);
                    if (streamId == 0) {
                        SystemClock.sleep(70L);
                    }
                    Log.w("SettingSoundPlayer", "play:" + sound.name() + " result:" + streamId);
                } while (streamId == 0 && ++attempts < 10);
            }
            // The callback runs even when the tone is off or the sounds are not yet loaded, so
            // waiters are always released.
            if (runnable != null) {
                runnable.onComplete();
            }
        }
    }
}

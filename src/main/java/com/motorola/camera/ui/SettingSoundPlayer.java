package com.motorola.camera.ui;

import android.media.SoundPool;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.states.RoiStates$RoiLockUnlockRunnable;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;

/**
 * Holds one shared set of UI sounds; mLoaded moves 0, then 1, then 2, and only the loader moves it
 * from 1 to 2, while holding this object's lock.
 */
public final class SettingSoundPlayer {

    public static ExecutorService mSoundExecutorService = null;

    public final SoundPool[] mSoundPool;

    public final EnumMap<SettingSoundPlayer$Sound, Integer> mSoundMap;

    // Sounds are loaded only while this is 1 and can be played once it is 2
    public int mLoaded;

    public SettingSoundPlayer() {
        // Only pool 0 is ever loaded and played here; pool 1 is built but stays empty.
        mSoundPool = new SoundPool[2];
        mSoundMap = new EnumMap<>(SettingSoundPlayer$Sound.class);
        mLoaded = 0;
    }

    /**
     * Never plays on the caller's thread: the task goes to the app first, and from there to the
     * sound executor.
     */
    public static void play(RoiStates$RoiLockUnlockRunnable runnable, SettingSoundPlayer$Sound sound) {
        CameraApp.sInstance.postRunnable(new SettingSoundPlayer$Task(runnable, sound, 0));
    }
}

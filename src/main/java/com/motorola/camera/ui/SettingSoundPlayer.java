/*
 * Plays short camera feedback sounds and sets up the photo-plugin type records. One shared player
 * holds two SoundPools and a map from each Sound to its sample id, and its monitor guards these
 * together with mLoaded. Loader in mode 0 builds the pools and loads the samples, but only when
 * mLoaded is 1; it then sets mLoaded to 2 and wakes any waiters. play posts a mode-0 Task, which
 * passes a mode-1 Task to the static executor; that task plays the sample under the lock and then
 * calls onComplete. Loader with any other mode fills PhotosProvider.SpecialType fields from
 * parallel resource arrays and then trims the edit options by feature flags.
 */
package com.motorola.camera.ui;

import android.media.SoundPool;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.states.RoiLockUnlockRunnable;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import com.motorola.camera3.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.provider.photos.PhotosProvider;
import android.os.SystemClock;
import android.util.Log;
import com.motorola.camera.settings.SettingsManager;

public final class SettingSoundPlayer {

    /**
     * Task forwards sounds here only while this is non-null and not shut down; otherwise the sound
     * is skipped.
     */
    public static ExecutorService mSoundExecutorService = null;

    /**
     * Attributes of the sounds that must be heard (the enforced-audibility pool), for players
     * outside the pools such as the video record sound.
     */
    public static AudioAttributes getNotificationSoundAttributes() {
        // Built the same way as the attributes of pool 0 in Loader.run.
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .build();
    }

    /**
     * Index 0 uses sonification attributes with enforced audibility, and index 1 uses media
     * attributes; Loader loads every Sound into index 0, and Task plays from index 0.
     */
    public final SoundPool[] mSoundPool;

    /**
     * Holds the sample ids returned by SoundPool.load. Task reads it only after mLoaded reaches 2.
     */
    public final EnumMap<SettingSoundPlayer.Sound, Integer> mSoundMap;

    // Sounds are loaded only while this is 1 and can be played once it is 2
    public int mLoaded;

    /**
     * The pools stay null and the map stays empty until a mode-0 Loader runs while mLoaded is 1.
     */
    public SettingSoundPlayer() {
        mSoundPool = new SoundPool[2];
        mSoundMap = new EnumMap<>(SettingSoundPlayer.Sound.class);
        mLoaded = 0;
    }

    /**
     * Only queues the work; runnable may be null, and when it is not, its onComplete runs whether
     * or not a sound plays.
     */
    public static void play(RoiLockUnlockRunnable runnable, SettingSoundPlayer.Sound sound) {
        CameraApp.sInstance.postRunnable(new SettingSoundPlayer.Task(runnable, sound, 0));
    }

/**
 * Each constant carries the raw resource id that Loader passes to SoundPool.load.
 */
public enum Sound {
    SHUTTER_CLICK(R.raw.camera_click),
    CAMERA_WHEEL(R.raw.camera_wheel),
    BEEP_ONCE(R.raw.beep_once),
    BEEP_TWICE(R.raw.beep_twice),
    VIDEO_RECORD(R.raw.video_record);

    public final int mRes;

    Sound(int res) {
        mRes = res;
    }
}

/**
 * Holds the single shared player; Loader and Task both lock on it.
 */
public static abstract class LazyLoader {
    public static final SettingSoundPlayer INSTANCE = new SettingSoundPlayer();
}

/**
 * Mode 0 builds the sound pools; any other mode fills in the per-slot fields of each
 * PhotosProvider.SpecialType from resource arrays.
 */
public static final class Loader implements Runnable {

    // 0 loads the sounds, any other value sets up the photo plugin types
    public final int mode;
    public final Context context;

    public Loader(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void run() {
        Context context = this.context;
        if (mode == 0) {
            // Checking for 1 under the lock means only one loader builds the pools; any later run
            // sees 2 and does nothing.
            synchronized (SettingSoundPlayer.LazyLoader.INSTANCE) {
                if (SettingSoundPlayer.LazyLoader.INSTANCE.mLoaded == 1) {
                    AudioAttributes attrs0 = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                            .build();
                    SettingSoundPlayer.LazyLoader.INSTANCE.mSoundPool[0] = new SoundPool.Builder()
                            .setAudioAttributes(attrs0)
                            .setMaxStreams(5)
                            .build();
                    AudioAttributes attrs1 = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    SettingSoundPlayer.LazyLoader.INSTANCE.mSoundPool[1] = new SoundPool.Builder()
                            .setAudioAttributes(attrs1)
                            .setMaxStreams(5)
                            .build();
                    // SoundPool.load returns an id at once and decodes in the background, so a
                    // play made right after loading may get stream id 0; Task retries for that
                    // reason.
                    for (SettingSoundPlayer.Sound sound : SettingSoundPlayer.Sound.values()) {
                        SettingSoundPlayer.LazyLoader.INSTANCE.mSoundMap.put(
                                sound,
                                SettingSoundPlayer.LazyLoader.INSTANCE.mSoundPool[0].load(context, sound.mRes, 1));
                    }
                    SettingSoundPlayer.LazyLoader.INSTANCE.mLoaded = 2;
                    // Wakes threads waiting on the player's monitor for loading to finish.
                    SettingSoundPlayer.LazyLoader.INSTANCE.notifyAll();
                }
            }
            return;
        }
        // The arrays are indexed in parallel by plugin slot, and the configs length sets the slot
        // count, so each other array needs at least that many entries.
        Resources resources = context.getResources();
        TypedArray names = resources.obtainTypedArray(R.array.photos_plugin_names);
        TypedArray descriptions = resources.obtainTypedArray(R.array.photos_plugin_descriptions);
        TypedArray editDescriptions = resources.obtainTypedArray(R.array.photos_plugin_editor_descriptions);
        TypedArray icons = resources.obtainTypedArray(R.array.photos_plugin_icons);
        String[] configs = resources.getStringArray(R.array.photos_plugin_configs);
        String[] editPackages = resources.getStringArray(R.array.photos_plugin_edit_pkg);
        String[] editClasses = resources.getStringArray(R.array.photos_plugin_edit_class);
        for (int i = 0; i < configs.length; i++) {
            // The type for this plugin slot, Unknown if none matches
            PhotosProvider.SpecialType type = PhotosProvider.SpecialType.Unknown;
            for (PhotosProvider.SpecialType candidate : PhotosProvider.SpecialType.values()) {
                if (candidate.mIndex == i) {
                    type = candidate;
                    break;
                }
            }
            // A matched type always passes. When no type matched, Unknown is updated only if its
            // own mIndex equals i; for example, if no type has mIndex 3 and Unknown's index is not
            // 3, slot 3 is skipped.
            if (type != PhotosProvider.SpecialType.Unknown || type.mIndex == i) {
                type.mNameResId = names.getResourceId(i, 0);
                type.mDescriptionResId = descriptions.getResourceId(i, 0);
                type.mEditDescriptionResId = editDescriptions.getResourceId(i, 0);
                type.mIconResId = icons.getResourceId(i, 0);
                // Bit 1 is set for "badge" or "edit". Bit 2 is added below only for "edit" when
                // the editor resolves, so an installed "edit" plugin ends with both bits set
                // (value 3).
                if ("badge".equals(configs[i]) || "edit".equals(configs[i])) {
                    type.mConfigurationInt |= 1;
                }
                String editPackage = editPackages[i];
                String editClass = editClasses[i];
                if ("edit".equals(configs[i])) {
                    // Editing is offered only when the editor activity is installed
                    if (context.getPackageManager()
                            .queryIntentActivities(new Intent().setClassName(editPackage, editClass), 0).size() > 0) {
                        type.mConfigurationInt |= 2;
                        // Key 2 matches the edit bit, and later steps read the edit activity back
                        // with get(2, "").
                        type.mActivityPackageArray.put(2, editPackage);
                        type.mActivityClassArray.put(2, editClass);
                    }
                }
            }
        }
        // These steps run after every slot is filled, and their order matters.
        AppFeatures features = AppFeatures.LazyLoader.INSTANCE;
        boolean noEditorLayer = !features.supports(AppFeatures.Feature.EDITOR_LAYER);
        boolean noScanEditor = !features.supports(AppFeatures.Feature.SCAN_EDITOR);
        boolean portraitWithoutDepthMap = features.supports(AppFeatures.Feature.PORTRAIT_NO_DEPTH_MAP);
        PhotosProvider.SpecialType depth = PhotosProvider.SpecialType.Depth;
        PhotosProvider.SpecialType layer = PhotosProvider.SpecialType.Layer;
        // Layer keeps its edit option only when EDITOR_LAYER is supported and the fixed
        // layer-editor activity resolves.
        if (layer.isEditAvailable()) {
            if (!noEditorLayer) {
                if (context.getPackageManager()
                        .queryIntentActivities(new Intent()
                        .setClassName("com.motorola.photoeditor",
                        "com.android.gallery3d.filtershow.FilterShowLayerActivity"), 0).size() == 0) {
                    layer.removeEditConfiguration();
                }
            } else {
                layer.removeEditConfiguration();
            }
        }
        PhotosProvider.SpecialType doc = PhotosProvider.SpecialType.Doc;
        // Doc loses its edit option when SCAN_EDITOR is unsupported.
        if (doc.isEditAvailable() && noScanEditor) {
            doc.removeEditConfiguration();
        }
        PhotosProvider.SpecialType portrait = PhotosProvider.SpecialType.Portrait;
        // Portrait takes Depth's editor only when it has none of its own. The "" defaults apply if
        // Depth has no entry at key 2.
        if (!portrait.isEditAvailable() && depth.isEditAvailable()) {
            portrait.mConfigurationInt |= 2;
            portrait.mActivityPackageArray.put(2, (String) depth.mActivityPackageArray.get(2, ""));
            portrait.mActivityClassArray.put(2, (String) depth.mActivityClassArray.get(2, ""));
        }
        // Depth never keeps its own edit entry; it is removed only after Portrait has had the
        // chance to take it above.
        if (depth.isEditAvailable()) {
            depth.removeEditConfiguration();
        }
        // Clears only bit 1, so any edit bit that Portrait got above stays set.
        if (portraitWithoutDepthMap) {
            portrait.mConfigurationInt &= ~1;
        }
        // The TypedArrays are recycled once all reads are done; the string arrays need no
        // recycling.
        names.recycle();
        descriptions.recycle();
        editDescriptions.recycle();
        icons.recycle();
    }
}

/**
 * Runs in two stages: mode 0 dispatches, and mode 1 plays the sound.
 */
public static final class Task implements Runnable {

    // 0 hands the task over to the sound executor, any other value plays the sound
    public final int mode;
    public final RoiLockUnlockRunnable runnable;
    public final SettingSoundPlayer.Sound sound;

    public Task(RoiLockUnlockRunnable runnable, SettingSoundPlayer.Sound sound,
            int mode) {
        this.mode = mode;
        this.runnable = runnable;
        this.sound = sound;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // If the executor is null or shut down (no sounds loaded), the sound is dropped but the
            // callback still runs, so waiters are always released.
            if (SettingSoundPlayer.mSoundExecutorService != null &&
                    !SettingSoundPlayer.mSoundExecutorService.isShutdown()) {
                SettingSoundPlayer.mSoundExecutorService.execute(new Task(runnable, sound, 1));
            } else if (runnable != null) {
                runnable.onComplete();
            }
            return;
        }
        SettingSoundPlayer player = SettingSoundPlayer.LazyLoader.INSTANCE;
        // The lock is held through every retry and sleep, so a concurrent loader or another sound
        // waits meanwhile.
        synchronized (player) {
            // If the shutter tone setting is off or loading has not finished, nothing plays, but
            // the callback below still runs.
            if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue && player.mLoaded == 2) {
                // Retry while the pool returns no stream, at most 10 attempts
                int attempts = 0;
                int streamId;
                // Trace: each attempt that returns 0 sleeps 70 ms, and the loop stops when
                // attempts reaches 10, so the worst case is 10 plays and 700 ms of sleep.
                do {
                    // Full volume on both channels, priority 100, no looping (0), normal rate.
                    streamId = player.mSoundPool[0].play(player.mSoundMap.get(sound), 1.0f, 1.0f, 100, 0, 1.0f);
                    if (streamId == 0) {
                        SystemClock.sleep(70L);
                    }
                    // Logs every attempt, including the one that succeeds with a non-zero stream
                    // id.
                    Log.w("SettingSoundPlayer", "play:" + sound.name() + " result:" + streamId);
                } while (streamId == 0 && ++attempts < 10);
            }
            // Runs once play has returned and while the lock is still held, not when the sound has
            // finished.
            if (runnable != null) {
                runnable.onComplete();
            }
        }
    }
}
}

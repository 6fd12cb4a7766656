/*
 * Starts loading camera characteristics once per app run and coordinates the threads that wait for
 * it through two static latches. The first onCreate posts a task to the foreground handler. With
 * camera permission, that task queues a characteristics request that reports back to INSTANCE and
 * records the display size; without permission, it releases characteristicsLatch at once.
 * onComplete feeds the result into the settings, releases the latch, runs the second settings
 * stage and then clears media items left pending; onError only releases the latch. reset re-arms
 * both latches and the trigger flag for the next start.
 */
package com.motorola.camera.utility;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.camera.camerax_extensions.AlignmentConfigFactory;
import com.motorola.camera.utility.McfInitConfig;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.GetCharacteristicsCallable;
import com.motorola.camera.device.callables.GetCharacteristicsListener;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaStoreClient;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Loads the camera characteristics at cold start and closes media items left pending.
 */
public final class ColdStartHelper implements GetCharacteristicsListener {
    /**
     * Unique id of the current session.
     */
    public static long globalSessionUUID;
    /**
     * Display size recorded in the posted task and passed to the characteristics processing; it
     * stays null when camera permission is missing.
     */
    public static Point realSize;
    public static boolean triggered = false;
    public static boolean cliDisplay;
    public static final ColdStartHelper INSTANCE = new ColdStartHelper();
    /**
     * Released on success, on error or when camera permission is missing, so a waiter wakes
     * however the load ends.
     */
    public static CountDownLatch characteristicsLatch = new CountDownLatch(1);
    // Released on the foreground thread once the first mode waits for its UI components.
    public static CountDownLatch mainThreadLatch = new CountDownLatch(1);

    /**
     * Characteristics loading runs only on the first call; later calls just update cliDisplay and,
     * for liveWallpaper, ask MCF to initialise and create a new session id.
     */
    public static synchronized void onCreate(boolean cliDisplay, boolean liveWallpaper) {
        // Written on every call, before the posted task runs, so onComplete reads whatever value
        // is current when it completes.
        ColdStartHelper.cliDisplay = cliDisplay;
        if (!triggered) {
            final Handler mainHandler = ForegroundRunner.getHandler();
            mainHandler.post(() -> {
                // Check camera permission
                boolean hasCameraPermission =
                        CameraApp.sInstance.checkSelfPermission(Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED;
                if (hasCameraPermission) {
                    CameraService.LazyLoader.INSTANCE.addCallable(new GetCharacteristicsCallable(INSTANCE, mainHandler));
                    realSize = DisplayMetricsHelper.getMainDisplayRealSize();
                } else {
                    characteristicsLatch.countDown();
                }
            });
            triggered = true;
        }
        if (liveWallpaper) {
            // ensure mcf initialization, also when the app's start has loaded the characteristics
            if ((Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue) {
                Mcf.initIfNot(McfInitConfig.INSTANCE);
            }
            // Each liveWallpaper call produces a new session id, even when the characteristics
            // were loaded earlier.
            globalSessionUUID = AlignmentConfigFactory.generateUniqueId();
        }
    }

    public static void mainThreadCountDown() {
        mainThreadLatch.countDown();
    }

    /**
     * Called when the app closes: the next onCreate loads the characteristics again, and waiters
     * block until it has.
     */
    public static synchronized void reset() {
        // Threads already waiting on the replaced latches are not released by these new ones.
        triggered = false;
        characteristicsLatch = new CountDownLatch(1);
        mainThreadLatch = new CountDownLatch(1);
    }

    @Override
    public void onComplete(Object rst) {
        Map characteristics = (Map) rst;
        SettingsManager.clearSessionSettings(false, cliDisplay);
        SettingsManager.processCharacteristics(characteristics, realSize, cliDisplay);
        // The latch is released before stage two, so waiters may resume while
        // processCharacteristicsStage2 is still running.
        characteristicsLatch.countDown();
        // invoke on completion
        SettingsManager.processCharacteristicsStage2();

        // Loads the image capture handler
        Handler handler = ImageCaptureManager.LazyLoader.INSTANCE.mHandler;
        closePendingMediaUris();
    }

    /**
     * For each non-empty stored URI, queries IS_PENDING and treats the item as pending only when a
     * row exists with value 1; a query exception is logged and counts as not pending. Pending
     * items get IS_PENDING set to 0, and any update that does not change exactly one row is
     * logged.
     */
    private void closePendingMediaUris() {
        Set<String> pendingUris = SettingsHelper.getPendingMediaUris();
        if (pendingUris != null && !pendingUris.isEmpty()) {
            for (String unsafeUri : pendingUris) {
                if (!TextUtils.isEmpty(unsafeUri)) {
                    Uri uri = Uri.parse(unsafeUri);
                    boolean pending = false;
                    try (Cursor cursor = MediaStoreClient.queryMediaItemOrNull(uri,
                            new String[]{MediaStore.MediaColumns.IS_PENDING})) {
                        if (cursor != null) {
                            pending = cursor.moveToFirst() && cursor.getInt(0) == 1;
                        }
                    } catch (Exception e) {
                        Log.w("FileUtility", e.getMessage(), e);
                    }

                    if (pending) {
                        ContentValues newValues = new ContentValues();
                        newValues.put(MediaStore.MediaColumns.IS_PENDING, 0);

                        if (Util.STABILITY_DEBUG) {
                            // rename the original file record
                            String displayName =
                                    Util.getMediaDataFromUri(uri, MediaStore.MediaColumns.DISPLAY_NAME);
                            String sourceString = ".jpg";

                            // Inserts the suffix before the first ".jpg", so "IMG_1.jpg" becomes
                            // "IMG_1_BACKUP.jpg". Names without that ending keep their name and
                            // only have the pending flag cleared.
                            if (!TextUtils.isEmpty(displayName) && displayName.endsWith(sourceString)) {
                                StringBuilder builder = new StringBuilder(displayName);
                                builder.insert(displayName.indexOf(sourceString), "_BACKUP");

                                newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, builder.toString());
                            }
                        }

                        int result = 0;
                        try {
                            result = MediaStoreClient.updateMediaItem(uri, newValues);
                        } catch (IOException e) {
                            Log.e("CameraApp", e.getMessage(), e);
                        }

                        if (result != 1) {
                            Log.e("CameraApp", "closePendingMediaUris: updateMediaItem " + unsafeUri + " failed");
                        }
                    }
                }
            }
            // flush only after all
            Set<String> victims = Set.of(SettingsManager.DEFAULT_PENDING_URIS);
            Setting setting = SettingsManager.get(SettingsManager.PENDING_MEDIA_URIS);
            setting.mPersistBehavior.performWrite(setting, victims.toArray(new String[victims.size()]));
        }
    }

    @Override
    public void onError(Exception e) {
        characteristicsLatch.countDown();
    }

}

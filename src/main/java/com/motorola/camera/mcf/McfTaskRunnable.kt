/*
 * Dispatches small camera-app jobs by an integer id, so one Runnable type can carry any of them to
 * an executor. Ids select Mcf lifecycle tasks, sound loading or unloading, auto-enhance refresh,
 * storage-full handling, model and version caching, setting updates, watermark cleanup, a KPI end
 * mark and startup helpers. Every id above 22, and any negative id, refreshes the capture request
 * keys. Sound load and unload share SettingSoundPlayer's mLoaded state under the player's lock, so
 * they can be posted in either order.
 */
package com.motorola.camera.mcf

import android.os.SystemClock
import android.util.Log

import com.motorola.camera.CameraApp
import com.motorola.camera.CameraIntentReceiver
import com.motorola.camera.CameraKpi
import com.motorola.camera.CameraKpiRecorder
import com.motorola.camera.CameraThreadFactory
import com.motorola.camera.JsonConfig
import com.motorola.camera.Util
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.provider.photos.AutoEnhanceManager
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.PackageUtility
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.storage.StorageFileFilter
import com.motorola.camera.ui.SettingSoundPlayer
import com.motorola.camera.utility.ailens.AiLensAccessorHelper
import com.motorola.camera.utility.lens.LensApiHelper

import java.io.File
import java.util.concurrent.Executors

/**
 * The id is fixed at construction, so each instance always runs the same branch.
 */
class McfTaskRunnable(val id: Int) : Runnable {
    override fun run() {
        when (id) {
            0 -> Mcf.runInitTask()
            1 -> {
                CameraIntentReceiver.vibrateForQuickCapture(
                    CameraApp.sInstance.applicationContext,
                    JsonConfig.mDeviceConfigHolder.mQuickCaptureVibrationConfigs[1].toLong()
                )
            }
            // A new single-thread executor replaces mSoundExecutorService on every run of this id,
            // even before the loaded check.
            2 -> {
                val context = CameraApp.sInstance
                SettingSoundPlayer.mSoundExecutorService =
                    Executors.newSingleThreadExecutor(CameraThreadFactory(5))
                val player = SettingSoundPlayer.LazyLoader.INSTANCE
                synchronized(player) {
                    // Going by how this id and id 3 use it, mLoaded is 0 when unloaded, 1 while
                    // loading and 2 once loaded; an already loaded player returns without queuing
                    // work.
                    if (player.mLoaded == 2) {
                        return
                    }
                    // The player is marked as loading under the lock, before the Loader is queued,
                    // so an unload that runs meanwhile waits for it.
                    player.mLoaded = 1
                }
                SettingSoundPlayer.mSoundExecutorService.execute(SettingSoundPlayer.Loader(context, 0))
            }
            3 -> {
                val player = SettingSoundPlayer.LazyLoader.INSTANCE
                synchronized(player) {
                    if (player.mLoaded == 0) return

                    // Wait for a pending load to finish before releasing the pools.
                    while (player.mLoaded == 1) {
                        // wait(500) releases the player's monitor so other holders of the lock can
                        // change mLoaded, and the loop rechecks at least every 500 ms.
                        try {
                            Log.i(
                                "SettingSoundPlayer",
                                "waiting for load to complete before unloading"
                            )
                            (player as Object).wait(500)
                        } catch (unused: InterruptedException) {
                        }
                    }
                    // The id of each Sound, read from mSoundMap, is unloaded from pool 0 only;
                    // pool 1 is just released below.
                    for (soundId in SettingSoundPlayer.Sound.values()) {
                        player.mSoundPool[0].unload(
                            player.mSoundMap[soundId] as Int
                        )
                    }
                    player.mSoundPool[0].release()
                    player.mSoundPool[0] = null
                    player.mSoundPool[1].release()
                    player.mSoundPool[1] = null
                    player.mSoundMap.clear()
                    player.mLoaded = 0
                }
                // The executor is shut down outside the lock, which interrupts any running loader,
                // and is then dropped, so id 2 must create a new one.
                SettingSoundPlayer.mSoundExecutorService.shutdownNow()
                SettingSoundPlayer.mSoundExecutorService = null
            }
            4 -> CameraIntentReceiver.checkVibrate()
            // Cancels a pending support check, allowing interruption, and starts a new one through
            // checkSupported.
            5 -> {
                val manager = AutoEnhanceManager.LazyLoader.INSTANCE
                val isSupported = manager.isSupported
                if (isSupported != null) {
                    isSupported.cancel(true)
                }
                manager.isSupported = null
                AutoEnhanceManager.checkSupported()
                // The provider client is closed only when no sequence ids are being processed; the
                // locks are taken in order, the set first and then the caller.
                synchronized(manager.mSeqIdProcessingSet) {
                    if (manager.mSeqIdProcessingSet.isEmpty()) {
                        val photosProviderCaller = manager.mPhotosProviderCaller
                        if (photosProviderCaller != null) {
                            synchronized(photosProviderCaller) {
                                val client = photosProviderCaller.client
                                if (client != null) {
                                    client.closeClient()
                                }
                            }
                        }
                    }
                }
            }
            // Ids 6, 7 and 14 all run the same storage-full handling.
            6 -> WaitForMemoryRunnable.handleStorageFull()
            7 -> WaitForMemoryRunnable.handleStorageFull()
            8 -> {
                ContentAiProviderHelper.initIfNot(CameraApp.sInstance)
                ContentAiProviderHelper.loadAllModels(Util.KPI_DEBUG)
            }
            9 -> Mcf.runLoadTask()
            10 -> Mcf.runUnloadTask()
            11 -> Mcf.runResumeTask()
            12 -> Mcf.runPauseTask()
            // Caches versions for four packages: two fixed names and two names supplied by
            // PackageUtility.
            13 -> {
                val instance = PackageUtility.getInstance()
                instance.cacheVersionForPackage(
                    *arrayOf(
                        "com.motorola.camera3",
                        instance.contentAiPackageName,
                        instance.imagerTuningName,
                        "com.motorola.motcameradesktop"
                    )
                )
            }
            14 -> WaitForMemoryRunnable.handleStorageFull()
            // Ids 15 and 16 store the value 2 into the smile and gesture auto capture settings.
            15 -> SettingsManager.set(
                SettingsManager.MCF_AUTO_CAPTURE_SMILE,
                2
            )
            16 -> SettingsManager.set(
                SettingsManager.MCF_AUTO_CAPTURE_GESTURE,
                2
            )
            17 -> FeatureLimiter.start()
            // Matching keys are gathered first and removed afterwards, so all removals go through
            // one editor that apply() commits once, asynchronously.
            18 -> {
                val editor = WatermarkEditorService.getWatermarkPref().edit()
                val map = WatermarkEditorService.getWatermarkPref().all
                val watermarkMap: MutableMap<String, Any?> = LinkedHashMap()
                for (entry in map.entries) {
                    // A key matches when it contains ltr or rtl anywhere, for example a key ending
                    // in _rtl.
                    if (entry.key.contains("ltr") or entry.key.contains("rtl")) {
                        watermarkMap[entry.key] = entry.value
                    }
                }
                for (watermarkKey in watermarkMap.entries) {
                    editor.remove(watermarkKey.key)
                    // The file for each removed key is deleted from the watermark folder when it
                    // exists; a missing file is skipped.
                    val fileName = WatermarkEditorService.getWatermarkFileName(watermarkKey.key)
                    val watermarkFile = File(
                        WatermarkEditorService.getWatermarkFileFolder(),
                        fileName
                    )
                    if (watermarkFile.exists()) {
                        watermarkFile.delete()
                    }
                }
                editor.apply()
            }
            19 -> {
                SettingsManager.motionPhotosUpdateLock()
            }
            20 -> {}
            21 -> {
                val cameraKpi: CameraKpiRecorder = CameraApp.sInstance.cameraKpi
                val point: CameraKpi.KPI = CameraKpi.KPI.FSM_IDLE
                // The FSM_IDLE record is ended only if one was started, and it is stamped with
                // elapsed realtime.
                if (cameraKpi.contains(point)) {
                    val currentTime = java.lang.Long.valueOf(SystemClock.elapsedRealtime())
                    cameraKpi.endKpiRecord(point, currentTime)
                }
            }
            22 -> {
                val deleteTemporaryFilesCoroutine = StorageUtils.deleteTemporaryFilesCoroutine
                // The temp file list is captured just before start(), and start() on a job that is
                // already running has no effect.
                if (!deleteTemporaryFilesCoroutine.isCompleted) {
                    StorageUtils.tempFilesList =
                        StorageUtils.getTemporaryDirectory().listFiles(StorageFileFilter())
                    deleteTemporaryFilesCoroutine.start()
                }
                synchronized(AiLensAccessorHelper) {
                    AiLensAccessorHelper.isAiLensAvailable =
                        AiLensAccessorHelper.copilotAccessor.isAvailable()
                }
                LensApiHelper.instance.initialize()
            }
            else -> {
                // The logged duration is elapsed realtime in milliseconds around
                // setupAvailableCaptureRequestKeys; for example, a start of 1000 and an end of
                // 1042 log dur:42.
                val current =
                    SystemClock.elapsedRealtime()
                SettingsManager.setupAvailableCaptureRequestKeys()
                if (Util.KPI_DEBUG) {
                    Log.d(
                        "SettingsManager",
                        "processCharacteristicsStage3 dur:" + (SystemClock.elapsedRealtime() - current)
                    )
                }
            }
        }
    }
}

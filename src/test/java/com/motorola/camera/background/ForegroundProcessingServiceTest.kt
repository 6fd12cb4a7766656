/*
 * Starts the foreground processing service with a task id and an algorithm context in its intent,
 * then checks how long it stays in the foreground. SaveImageService's shared media-data map
 * decides the outcome. If it has an entry for the job number, the service stays in the foreground
 * until handleJobComplete arrives. If the entry is missing, the service stops at once.
 */
package com.motorola.camera.background

import android.content.Intent
import com.motorola.camera.ShotType
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.service.CameraForegroundProcessingService
import com.motorola.camera.service.CameraForegroundProcessingService.Companion.handleJobComplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** Foreground post-processing as DispatchRunnable starts it; the native engine itself is not reached. */
@RunWith(RobolectricTestRunner::class)
class ForegroundProcessingServiceTest {
    /**
     * Each call builds a fresh service instance. The idle drains whatever the start posted to the
     * main looper before the caller asserts.
     */
    private fun start(jobNum: Long, startId: Int) = Robolectric.buildService(CameraForegroundProcessingService::class.java,
        Intent().putExtra("CameraForegroundProcessingService.EXTRA_ALGO_CONTEXT", "{}")
            .putExtra("CameraForegroundProcessingService.EXTRA_TASK_ID", TaskId(1, jobNum, 0L, 0, 0, 0, false, null)))
        .create().startCommand(0, startId).also { shadowMainLooper().idle() }

    @Test
    fun keepsForegroundUntilTheJobCompletes() {
        // Key 7 matches jobNum 7 of the task started below. Job 8 has no entry, which is why the
        // last check sees an immediate stop.
        SaveImageService.LazyLoader.INSTANCE.mForegroundProcessingMediaDataMap[7] =
            CapturedImageMediaData(ImageCaptureRecord(0, false, null, ShotType.SINGLE))
        val service = start(7L, 1).get()
        // Notification id 5 belongs to this service, while ServicesTest sees 3 for
        // CameraForegroundService and 4 for the job manager.
        assertEquals(5, shadowOf(service).lastForegroundNotificationId)
        assertFalse(shadowOf(service).isStoppedBySelf)

        // Completion may be handled off the test thread, so the stop is polled for up to 5 seconds
        // rather than asserted at once.
        TaskId(1, 7L, 0L, 0, 0, 0, false, null).handleJobComplete(null, service)
        val deadline = System.currentTimeMillis() + 5000
        while (!shadowOf(service).isForegroundStopped && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)

        // A task whose media data is gone leaves nothing to do: the service stops at once.
        assertTrue(shadowOf(start(8L, 1).get()).isStoppedBySelf)
    }
}

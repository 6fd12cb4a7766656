/*
 * Checks how save jobs registered with SavingFileKeepAlive turn into start and stop intents for
 * CameraSavingService, and that the service enters the foreground even when its first command asks
 * it to stop. The first test registers two jobs, ends one through
 * SaveImageService.notifySaveComplete and the other by running a SaveImageTask, and reads the
 * shadow application's started-service queue after each step.
 */
package com.motorola.camera.saving

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.ShotType
import com.motorola.camera.fsm.camera.record.SequenceIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** Pending saves hold the foreground saving service; the last one to end (saved or failed) stops it. */
@RunWith(RobolectricTestRunner::class)
class CameraSavingServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val service = ComponentName(app, CameraSavingService::class.java)

    /**
     * The sequence id goes into the bundle under SEQ_ID, which is what ties this data to the job
     * registered with that id.
     */
    private fun ended(seqId: SequenceIdentifier) = CameraData(0L, null, "IMG.jpg", Bundle()).apply { mBundle.putParcelable("SEQ_ID", seqId) }

    @Test
    fun pendingSavesHoldTheForegroundServiceUntilTheLastEnds() {
        val first = SequenceIdentifier.getNewInstance(ShotType.SINGLE)
        val second = SequenceIdentifier.getNewInstance(ShotType.SINGLE)
        SavingFileKeepAlive.addSavingJob(first.mSeqId)
        SavingFileKeepAlive.addSavingJob(second.mSeqId)
        // Idling the main looper lets any posted start request run before the queue is read.
        shadowMainLooper().idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(service, start.component)
        assertFalse(start.hasExtra(CameraSavingService.EXTRA_STOP_SERVICE))
        // Two registrations yield only one start intent.
        assertNull(shadowOf(app).nextStartedService)

        SaveImageService.notifySaveComplete(ended(first), true)
        shadowMainLooper().idle()
        // One job is still pending, so nothing is sent, not even a stop.
        assertNull(shadowOf(app).nextStartedService)
        // The second job ends by a different path: a SaveImageTask posted through the app rather
        // than a direct completion call.
        CameraApp.sInstance.postRunnable(SaveImageTask(ended(second), 2))
        shadowMainLooper().idle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(service, stop.component)
        // Stopping goes through startService with the stop extra set to true, not through
        // stopService.
        assertTrue(stop.getBooleanExtra(CameraSavingService.EXTRA_STOP_SERVICE, false))
        // After both saves end, no job is left registered.
        assertTrue(SavingFileKeepAlive.savingJobs.isEmpty())
    }

    @Test
    fun stopRequestStillEntersTheForegroundFirst() {
        // create() and then startCommand deliver the stop intent as the service's very first
        // command.
        val controller = Robolectric.buildService(CameraSavingService::class.java,
            Intent(app, CameraSavingService::class.java).putExtra(CameraSavingService.EXTRA_STOP_SERVICE, true)).create().startCommand(0, 1)

        // A foreground notification is recorded, so startForeground ran before the service stopped
        // itself.
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}

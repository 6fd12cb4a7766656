/*
 * Builds each background service with Robolectric's service controllers and drives it as the
 * system would, through start commands with extras, binder messages, bind calls and looper idling.
 * It then checks foreground state, files, preferences, message replies and bound flags. The tests
 * share the application context and global SettingsManager values, which a test sets before
 * building its service. Replies from asynchronous paths are collected into lists by handlers or
 * AIDL stubs. Those lists are asserted only after the relevant looper has been idled, so the order
 * of idling and asserting matters.
 */
package com.motorola.camera.background

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Size
import com.motorola.camera.ShotType
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.service.jms.IJobMgrService
import com.motorola.camera.background.service.jms.JobMgrService
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.SaveImageServiceHandler
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.panorama.lenovo.WideSelfieImageData
import com.motorola.camera.photometadata.PhotoMetadata
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.service.BgJobService
import com.motorola.camera.service.CameraForegroundService
import com.motorola.camera.service.JmsServiceInterface
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.service.WatermarkMetadataCallback
import com.motorola.camera.settings.SettingsManager
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** The app's services, built and started or bound as the system would. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /**
     * Robolectric's application; its filesDir holds the planted files and its shadow redirects
     * bind calls.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun cameraForegroundServiceStaysInForegroundUntilFinishRequest() {
        // Start id 1 is the first command; the service must post notification id 3 in the
        // foreground and must not have stopped itself yet.
        val controller = Robolectric.buildService(CameraForegroundService::class.java, Intent()).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals(3, service.lastForegroundNotificationId)
        assertFalse(service.isStoppedBySelf)

        // A second command, id 2, goes to the same controller with the finish extra. The service
        // must both leave the foreground and stop itself, so both shadow flags are checked.
        controller.withIntent(Intent().putExtra("com.motorola.camera3.EXTRA_FINISH", true)).startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.isStoppedBySelf)
    }

    @Test
    fun watermarkEditorMigrateRemovesOldGeneratedFiles() {
        // A file under filesDir named with a side and a size; the migrate action must delete it.
        val old = File(context.filesDir, "back_1080x1920.argb").apply { writeText("x") }
        val service = Robolectric.buildService(WatermarkEditorService::class.java).create().get()
        // onHandleIntent is called directly, so the work runs on the test thread and the check
        // below needs no idling.
        service.onHandleIntent(Intent("com.motorola.camera.service.action.MIGRATE"))
        assertFalse(old.exists())
    }

    @Test
    fun watermarkEditorCreateWritesStampFileForCachedSize() {
        val size = Size(1080, 1920)
        // The picture size setting is given the same size the item and the key below are built
        // from.
        SettingsManager.get(SettingsManager.PICTURE_SIZE).setValue(size)
        val item = WatermarkEditorService.createWatermarkItem(WideSelfieImageData(size), size, "rear")
        // The key combines the item's own layout direction with width, height and camera side; the
        // stamp file name and the preference entry checked below both derive from it.
        val key = WatermarkEditorService.WatermarkCache.generateKey(item.mLayoutDirection, 1080, 1920, "rear")
        // The cache parcel goes into a Bundle under the cache extra, and that Bundle goes under
        // the bundle extra: the nesting the create action reads.
        val cache = WatermarkEditorService.WatermarkCache().apply { mWatermarkItems[key] = item }
        val intent = Intent("com.motorola.camera.service.action.CREATE")
            .putExtra("com.motorola.camera.service.extra.BUNDLE", Bundle().apply { putParcelable("com.motorola.camera.service.extra.CACHE", cache) })

        Robolectric.buildService(WatermarkEditorService::class.java).create().get().onHandleIntent(intent)
        assertTrue(File(WatermarkEditorService.getWatermarkFileFolder(), WatermarkEditorService.getWatermarkFileName(key)).exists())
        // The preference stores the stamp's dimensions as width x height under the same key; a 300
        // by 80 stamp, for example, would read "300x80".
        assertEquals("${item.mWatermarkWidth}x${item.mWatermarkHeight}", WatermarkEditorService.getWatermarkPref().getString(key, null))
    }

    @Test
    fun watermarkMetadataOnAnUltraHdrPhotoPointsItsIndexAtTheGainMap() {
        // SOI, the multi-picture index (its TIFF header at 10), a scan ending in EOI at 108, then the gain map
        val mpf = ByteBuffer.allocate(86).putInt(0x4D504600).putShort(0x4D4D).putShort(42).putInt(8).putShort(3)
            .putShort(0xB000.toShort()).putShort(7).putInt(4).putInt(0x30313030)
            .putShort(0xB001.toShort()).putShort(4).putInt(1).putInt(2)
            .putShort(0xB002.toShort()).putShort(7).putInt(32).putInt(50).putInt(0)
            .putInt(0x20030000).putInt(108).putInt(0).putInt(0).putInt(0).putInt(4).putInt(98).putInt(0).array()
        // The segment's length bytes (0, 88) cover the 86-byte index plus the two length bytes
        // themselves.
        val photo = byteArrayOf(-1, -40, -1, -30, 0, 88) + mpf + byteArrayOf(-1, -38, 0, 8, 1, 1, 0, 0, 63, 0) +
            byteArrayOf(0x12, -1, 0, 0x34, -1, -39) + byteArrayOf(-1, -40, -1, -39)
        val container = SaveImageService.ImageContainer(
            CapturedImageMediaData(ImageCaptureRecord(0, false, null, ShotType.SINGLE)).apply {
                // PhotoMetadata parses the same bytes, so the callback sees the index it has to
                // rewrite.
                mMetadata = PhotoMetadata(ByteArrayInputStream(photo))
            }, false)

        // The rewrite adds an EXIF segment in front of the index
        val saved = ByteBuffer.wrap(WatermarkMetadataCallback(container, true, null).modifyMetadata(photo, 108))
        // ISO-8859-1 maps each byte to one char, so the string index of the tag equals its byte
        // offset. Adding 4 gives the start of the TIFF header that the index's offsets count from.
        val header = String(saved.array(), Charsets.ISO_8859_1).indexOf("MPF\u0000") + 4
        // Reads the first image's size from the entry table at a fixed distance past the header.
        val primarySize = saved.getInt(header + 50 + 4)
        // After the rewrite, the first image must span everything except the final four bytes,
        // which are the gain map.
        assertEquals(saved.limit() - 4, primarySize)
        // The second entry's offset is relative to the TIFF header, so header plus offset must
        // land exactly where the first image ends.
        assertEquals(primarySize, header + saved.getInt(header + 50 + 24))
    }

    @Test
    fun bgJobServiceAcknowledgesJobAndRepliesDoneOnCancel() {
        // The returned binder backs a Messenger, so sends through it reach the service's handler.
        val binder = Robolectric.buildService(BgJobService::class.java).create().get().onBind(Intent())
        val replies = mutableListOf<Int>()
        // Message 3 carries a task id and action 0. Replies come back through replyTo, a
        // main-looper handler that records each reply's what.
        val message = Message.obtain(null, 3).apply {
            data.putParcelable("task_id", TaskId(1, 42L, 0L, 0, 0, 0, false, null))
            data.putInt("action", 0)
            replyTo = Messenger(Handler(Looper.getMainLooper()) { replies += it.what; true })
        }
        Messenger(binder).send(message)

        // Replies can come from other threads, so the main looper is idled repeatedly until 5
        // arrives or ten seconds pass. Without the deadline, a missing reply would hang the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (5 !in replies && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Exactly two replies, in order: 7 as the acknowledgement, then 5 as done.
        assertEquals(listOf(7, 5), replies)
    }

    @Test
    fun saveImageJobGivenUpOnUnreachableBgJobServiceIsNotReportedDone() {
        // Binding BgJobService now fails, so every delivery attempt the handler makes is refused.
        shadowOf(context).declareComponentUnbindable(ComponentName(context, BgJobService::class.java))
        val handler = SaveImageServiceHandler(context)
        val replies = mutableListOf<Pair<MsgType, ReturnCode?>>()
        // Records the type and code of each processMsg call; control messages are answered OK and
        // not recorded.
        handler.mServiceCallbackHandler = object : IBgMsgIntf.Stub() {
            override fun processMsg(from: Int, code: ReturnCode?, id: TaskId?, type: MsgType, msg: String) = ReturnCode.OK.also { replies += type to code }
            override fun processCtlMsg(from: Int, code: ReturnCode?, id: TaskId?, type: MsgType, msg: String) = ReturnCode.OK
        }
        val task = TaskId(1, 42L, 0L, 0, 0, 0, false, null)
        handler.processJob(task, 100, Bundle().apply { putParcelable("task_id", task) })
        // Three tries 5 s apart, then the job is given up
        repeat(4) { shadowOf(handler.mJobProcessHandler.looper).idleFor(Duration.ofSeconds(5)) }

        // Four 5 s idles on the handler's own looper let every retry and the give-up run. Filtered
        // to completion messages, the job must be reported exactly once, with FAILED_TRANSACTION
        // rather than success.
        assertEquals(listOf(MsgType.PROCESS_JOB_COMPLETE to ReturnCode.FAILED_TRANSACTION), replies.filter { it.first == MsgType.PROCESS_JOB_COMPLETE })
    }

    @Test
    fun syncStartAndBindOfJobMgrServiceReturnsBoundOnceRegistered() {
        // Set before the service is created, so its creation and bind paths read the value 1.
        SettingsManager.get(SettingsManager.BG_SERVICE_PROCESSING).setValue(1)
        val jms = Robolectric.buildService(JobMgrService::class.java).create().get().onBind(Intent())
        // Every bindService for JobMgrService now returns this binder, so the interface under test
        // connects to the service built here.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, JobMgrService::class.java), jms)
        val jmsInterface = JmsServiceInterface()
        // The service is busy for a moment, so the app's registerClient waits for it
        val call = synchronized(jms) {
            Executors.newSingleThreadExecutor().submit<Boolean> { jmsInterface.startAndBindJMSSync(); jmsInterface.isServiceBounded() }
                .also { repeat(20) { shadowMainLooper().idle(); Thread.sleep(10) } }
        }
        assertTrue(call.get())
    }

    @Test
    fun jobMgrServiceBindsItsBinderAndGoesForegroundOnKeepAlive() {
        val controller = Robolectric.buildService(JobMgrService::class.java).create()
        // For a binder in the same process, asInterface returns the local object, so pid and
        // numPendingJobs are direct calls.
        val jms = IJobMgrService.Stub.asInterface(controller.get().onBind(Intent()))
        assertEquals(Process.myPid(), jms.pid)
        assertEquals(0, jms.numPendingJobs())

        // The keep-alive extra must put the service in the foreground with notification id 4,
        // distinct from the camera foreground service's 3.
        controller.withIntent(Intent().putExtra("com.motorola.camera3.EXTRA_KEEP_ALIVE_START", true)).startCommand(0, 1)
        assertEquals(4, shadowOf(controller.get()).lastForegroundNotificationId)
    }
}

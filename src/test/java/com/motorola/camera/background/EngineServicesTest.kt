/*
 * Robolectric tests that create three background services, call their onBind directly as their
 * callers would bind them, and check the replies. The extension engine is driven by raw Binder
 * transactions through the call helper. JsonUtils is checked on its own by building a request from
 * one capture-request key. The post-processing service is reached through a
 * PostProcServiceConnection whose start() blocks on a worker thread, while the test thread pumps
 * the paused main looper. Replies come back either in a reply parcel or in a queue filled by a
 * callback binder.
 */
package com.motorola.camera.background

import android.content.ComponentName
import android.content.Intent
import android.hardware.camera2.CaptureRequest
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgProcessJobImage
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.postproc.PostProcService
import com.motorola.camera.background.service.jms.JobMgrService
import com.motorola.camera.background.service.jms.JobMgrServiceImpl
import com.motorola.camera.background.service.jms.coprocessor.postprocService.PostProcServiceConnection
import com.motorola.camera.camerax_extensions.ExtensionEngineService
import com.motorola.camera.camerax_extensions.JsonUtils
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.shared.Util
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** The services in front of the app's native engines (their stand-ins in stubs/robolectric), bound as their callers bind them. */
@RunWith(RobolectricTestRunner::class)
class EngineServicesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun boundExtensionEngineAnswersForBeauty() {
        StandInPhone.install()
        // onBind returns the IBinder that the call helper below transacts against; the intent
        // names the service class by its full name.
        val engine = Robolectric.buildService(ExtensionEngineService::class.java).create().get()
            .onBind(Intent().setClassName(context, ExtensionEngineService::class.java.name))

        // As a camera app's extender calls IExtensionEngine: register, then ask for the extension on the back camera.
        // The engine's per-device configuration (an asset of the device build) isn't in the tree, so the stand-in phone
        // offers no extension: the id is -1.
        engine.call(1, { writeStrongBinder(Binder()); writeString("1.0") }) {}
        // The reply is read as a long only after readException, so an exception written by the
        // service fails the test here instead of being read as an id.
        val id = engine.call(3, { writeString("beauty"); writeString("0") }) { readLong() }
        assertEquals(-1L, id)
    }

    @Test
    fun requestKeyWithAStringValueIsOneKeyWhateverTheValue() {
        // an extension's request asks for a vendor mode by name, first one, then another
        val json = JSONObject()
        // A key whose value type is String, so the same key can carry different mode names.
        val key = CaptureRequest.Key("com.vendor.mode", String::class.java)
        JsonUtils.buildJsonRequest(json, key, "night")
        JsonUtils.buildJsonRequest(json, key, "day")
        // Worked case: "night" then "day" on one key leave a single JSON entry holding "day". The
        // assertion lists every key's value, so a second entry for the same key would lengthen the
        // list and fail.
        assertEquals(listOf("day"), json.keys().asSequence().map(json::get).toList())
    }

    @Test
    fun postProcServiceCompletesAJobFromTheJobManager() {
        // The service is created by hand. Its binder is then registered with the shadow
        // application, so a later bindService for that component name is answered with this
        // binder.
        val binder = Robolectric.buildService(PostProcService::class.java).create().get().onBind(Intent(context, PostProcService::class.java))
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, PostProcService::class.java), binder)
        val replies = LinkedBlockingQueue<Pair<MsgType, String>>()
        val jms = object : IBgMsgIntf.Stub() {
            // processMsg records the type and body of each message and answers OK; processCtlMsg
            // only answers OK, so control messages never reach the queue.
            override fun processMsg(from: Int, code: ReturnCode?, id: TaskId?, type: MsgType, msg: String) = ReturnCode.OK.also { replies += type to msg }
            override fun processCtlMsg(from: Int, code: ReturnCode?, id: TaskId?, type: MsgType, msg: String) = ReturnCode.OK
        }
        // The cast holds only because JobMgrService's onBind returns its JobMgrServiceImpl, which
        // the connection takes as its parent.
        val parent = Robolectric.buildService(JobMgrService::class.java).create().get().onBind(Intent()) as JobMgrServiceImpl
        val connection = PostProcServiceConnection(parent, context, RegisteredProcDef.POST_PROCESS_SERVICE,
            JobMgrServiceImpl.identity, jms, Util.getDevice(), "{}".toByteArray(), Bundle())
        // start() binds and waits for the connection, which the main looper delivers
        val started = Executors.newSingleThreadExecutor().submit<Boolean> { connection.start() }
        // Robolectric's main looper runs queued work only when idled, so the test thread idles it
        // every 10 ms until the worker's start() returns; nothing else would deliver the queued
        // connection callback.
        while (!started.isDone) shadowMainLooper().idle().also { Thread.sleep(10) }
        assertTrue(started.get())

        // As JobMgrScheduler.workerProcessRequest hands a job to the co-processor
        val task = TaskId(JobMgrServiceImpl.identity.id, 9L, 1L, 0, 0, 0, false, null)
        // The !! relies on a successful start() having set serviceIntf. The job context goes in as
        // JSON text and must come back unchanged.
        connection.serviceIntf!!.msgIntf().processMsg(JobMgrServiceImpl.identity.id, ReturnCode.OK, task,
            MsgType.PROCESS_JOB_IMAGE, MsgProcessJobImage.createMsg("app-context", """{"layer":"in"}"""))
        // poll gives up after 10 seconds and returns null, which makes !! throw, so a service that
        // never replies fails the test instead of hanging it.
        val (type, msg) = replies.poll(10, TimeUnit.SECONDS)!!
        assertEquals(MsgType.PROCESS_JOB_COMPLETE_IMAGE, type)
        val result = JSONObject(msg)
        assertEquals("app-context", result.getString("appContext"))
        assertEquals("""{"layer":"in"}""", result.getString("jobContext"))
    }

    /**
     * Writes the IExtensionEngine interface token before the arguments, because a generated AIDL
     * stub checks that token before dispatching the code. The call is synchronous (flags 0), and
     * readException rethrows any exception from the service before the typed result is read.
     */
    private fun <T> IBinder.call(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
        val data = Parcel.obtain().apply { writeInterfaceToken("com.motorola.camera.camerax_extensions.IExtensionEngine"); write() }
        val reply = Parcel.obtain()
        transact(code, data, reply, 0)
        reply.readException()
        return reply.read()
    }
}

/*
 * Registers HeadsetReceiver, UXDumpReceiver and CommandLineReceiver with their filters through
 * ReceiverUtil and sends real broadcasts to them. Headset and USB audio events are read back from
 * the queue of the Controller's state-machine looper, which is kept busy so that nothing is
 * consumed. The zoom receiver reports to an EventListener proxy instead. Uncaught exceptions from
 * loopers are ignored during each test, and this is switched off afterwards.
 */
package com.motorola.camera.entry

import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import com.motorola.camera.Camera
import com.motorola.camera.CommandLineReceiver
import com.motorola.camera.Controller
import com.motorola.camera.EventListener
import com.motorola.camera.HeadsetReceiver
import com.motorola.camera.Notifier
import com.motorola.camera.UXDumpReceiver
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.CameraFsm
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.jms.BgJobRunnable
import com.motorola.camera.shared.ReceiverUtil
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers

/** The receivers ControllerRunnable registers at start-up, registered with the same filters and reached by broadcast. */
@RunWith(RobolectricTestRunner::class)
class DynamicReceiversTest {
    private val app = RuntimeEnvironment.getApplication()

    // A Controller's state machine thread stops at the camera engine's native library while
    // loading; Robolectric is told to let that thread go, so that posts to it still queue.
    @Before
    fun letStateMachineThreadDie() = ShadowPausedLooper.setIgnoreUncaughtExceptions(true)

    @After
    fun restoreLoopers() = ShadowPausedLooper.setIgnoreUncaughtExceptions(false)

    /**
     * Idling for 1 s of looper time lets the broadcast, and anything it posts with a short delay,
     * run before the caller checks.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Builds a device with one configuration holding one interface of the given class and passes
     * it as EXTRA_DEVICE. build needs a serial reader, so a stub is given.
     */
    private fun usb(action: String, interfaceClass: Int) = Intent(action).putExtra(UsbManager.EXTRA_DEVICE,
        UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, null, null, "1.0",
            arrayOf(UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(UsbInterface(0, 0, null, interfaceClass, 0, 0))) }),
            null, false, false, false, false, false).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = ""
        }))

    @Test
    fun headsetAndUsbAudioReachTheStateMachineAsHeadsetPlug() {
        // The Controller of an activity that never passed the device check; while its state
        // machine's thread is held, the triggers the receiver hands it stay in its queue.
        val camera = Robolectric.buildActivity(Camera::class.java).get()
        val events = ChangeEvent(CameraFsm.LoadCallback())
        val controller = Controller(camera, FrameLayout(camera), CameraFsm(events.mType as CameraFsm.LoadCallback, events), camera)
        // Triggers are read from the looper queue of this FsmContext handler.
        val fsmHandler = (controller.mCameraFsm.mCameraFsm.mFsmContext as FsmContext).mHandler
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The posted runnable signals held and then blocks on release, parking the state-machine
        // thread so that later posts wait in its queue. held is awaited for up to 10 s so that the
        // thread is parked before any broadcast.
        fsmHandler.post { held.countDown(); release.await() }
        held.await(10, TimeUnit.SECONDS)
        val filter = IntentFilter("android.intent.action.HEADSET_PLUG").apply {
            addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
            addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        }
        ReceiverUtil.registerReceiver(camera, HeadsetReceiver(controller), filter, false)

        // Seven broadcasts give five triggers. In order, the expected lists fit PLUG, UNPLUG and
        // UNKNOWN for states 1, 0 and 2 with a microphone, then PLUG and UNPLUG for the USB audio
        // attach and detach. That leaves the microphone-less plug and the HID device without a
        // trigger.
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1))
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0))
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 1))
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 2).putExtra("microphone", 1))
        send(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbConstants.USB_CLASS_HID))
        send(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbConstants.USB_CLASS_AUDIO))
        send(usb(UsbManager.ACTION_USB_DEVICE_DETACHED, UsbConstants.USB_CLASS_AUDIO))

        // Walks the message queue's linked list through its mMessages and next fields and keeps
        // the HEADSET_PLUG triggers that BgJobRunnable callbacks carry. This must happen before
        // release, while the parked thread has not yet taken them.
        val sent = generateSequence(ReflectionHelpers.getField<Message?>(fsmHandler.looper.queue, "mMessages")) {
            ReflectionHelpers.getField<Message?>(it, "next")
        }.mapNotNull { (it.callback as? BgJobRunnable)?.second as? Trigger }.filter { it.mEvent == Trigger.Event.HEADSET_PLUG }.toList()
        release.countDown()
        assertEquals(List(5) { Trigger.Event.HEADSET_PLUG }, sent.map { it.mEvent })
        // mData is compared through its string form.
        assertEquals(listOf("PLUG", "UNPLUG", "UNKNOWN", "PLUG", "UNPLUG"), sent.map { it.mData.toString() })
    }

    @Test
    fun zoomAndUxDumpReceiversAreLeftOutOfAProductionBuild() {
        // Controller creates these two only with the developer menu on (which would also pass the
        // device check) or in a KPI build; this build has neither, and a UX dump request is ignored.
        val camera = Robolectric.buildActivity(Camera::class.java).get()
        val events = ChangeEvent(CameraFsm.LoadCallback())
        val controller = Controller(camera, FrameLayout(camera), CameraFsm(events.mType as CameraFsm.LoadCallback, events), camera)
        assertNull(controller.mCommandLineReceiver)
        assertNull(controller.mUXDumpReceiver)

        val dumps = mutableListOf<Any?>()
        val listener = Notifier.Listener { _, data -> dumps += data }
        Notifier.addListener(Notifier.TYPE.UX_DUMP, listener)
        // Registering the receiver by hand means the missing UX_DUMP notification comes from the
        // receiver itself, not from the receiver being absent.
        ReceiverUtil.registerReceiver(camera, UXDumpReceiver(), IntentFilter("com.motorola.actions.camera.DUMP_XML"), true)
        send(Intent("com.motorola.actions.camera.DUMP_XML"))
        Notifier.removeListener(Notifier.TYPE.UX_DUMP, listener)
        assertEquals(emptyList<Any?>(), dumps)
    }

    @Test
    fun setZoomBroadcastJumpsZoomAndDropsNegativeValues() {
        val sent = mutableListOf<Trigger>()
        // A dynamic proxy records the Trigger passed to dispatchEvent and answers true to every
        // call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventListener::class.java)) { _, m, args ->
            if (m.name == "dispatchEvent") sent += args[0] as Trigger
            true
        } as EventListener
        ReceiverUtil.registerReceiver(app, CommandLineReceiver(listener), IntentFilter("com.motorola.camera.ACTION_SET_ZOOM"), false)

        // Of 2.5, -1 and a missing extra, only 2.5 yields a trigger: ZOOM_JUMP with ZOOM_JUMP_X
        // 2.5 in a Bundle.
        send(Intent("com.motorola.camera.ACTION_SET_ZOOM").putExtra("com.motorola.camera_zoom_value", 2.5f))
        send(Intent("com.motorola.camera.ACTION_SET_ZOOM").putExtra("com.motorola.camera_zoom_value", -1f))
        send(Intent("com.motorola.camera.ACTION_SET_ZOOM"))

        assertEquals(listOf(Trigger.Event.ZOOM_JUMP), sent.map { it.mEvent })
        assertEquals(2.5f, (sent[0].mData as Bundle).getFloat("ZOOM_JUMP_X"))
    }
}

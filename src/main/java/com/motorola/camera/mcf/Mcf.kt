/*
 * Wraps the native MCF camera-processing engine behind one shared object. It loads the JNI
 * library, drives init, start, pause, resume and stop, and forwards previews, reprocess sessions,
 * capture results and input streams to native calls. Lifecycle requests go to a single-thread
 * executor, so they run in call order. Each request replaces a future in StateHolder, which the
 * static isInitialized, isStarted and isPaused queries read. Native code calls back through the
 * post…FromNative methods, which wrap each event in a Runnable and post it to the handler
 * registered for full-frame or notify listeners, and engine capabilities are cached per sensor
 * name and key.
 */
package com.motorola.camera.mcf

import android.content.Context
import android.graphics.Rect
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraThreadFactory
import com.motorola.camera.fsm.camera.states.runnables.McfJsonConfig
import com.motorola.camera.settings.SettingsManager
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The shared object getInstance returns; its fields hold the state that the companion's static
 * methods read and write, so callers work through the companion rather than through an instance of
 * their own.
 */
class Mcf {

    /**
     * Lifecycle, events and listeners of the MCF engine. Every engine call runs on the single
     * "Mcf" thread (mExecutor); the results of init, start and pause are kept as futures in
     * mStateHolder, which the static state queries read.
     */
    @JvmField
    val mStateHolder = StateHolder()

    /**
     * Runs the lifecycle Callables one at a time in submission order, so a future submitted after
     * another completes only after the earlier task has run; start relies on this when it queues
     * the isPaused reset behind a resume.
     */
    @JvmField
    val mExecutor: ExecutorService = Executors.newSingleThreadExecutor(CameraThreadFactory(2))

    /**
     * Stored by handleInitConfig and read by runInitTask, which returns without initializing while
     * this is null.
     */
    @JvmField
    var mInitConfigHolder: InitConfigHolder? = null

    /**
     * Set once by initIfNot under the instance lock and not cleared there, so after a failed init
     * a later initIfNot call still returns at once.
     */
    @JvmField
    var mInitRequested = false

    /**
     * Written by startWithConfig, resumeWithConfig and runUnloadTask: true after a successful
     * native start or resume, false after a failed one or an unload; start reads it to choose
     * between a fresh start and a resume.
     */
    @JvmField
    var mStarted = false

    /**
     * Null until the first successful start or resume fetches it from the given context, so
     * registerSensors and unregisterSensors do nothing before then.
     */
    @JvmField
    var mSensorManager: SensorManager? = null

    /**
     * One listener object for every sensor type, so the single unregisterListener call in
     * unregisterSensors removes each registration made by registerSensors.
     */
    @JvmField
    val mSensorListener = SensorListener(this)

    /**
     * Held weakly, so registering here does not keep the listener alive; the handler beside it is
     * held strongly and is where events are posted.
     */
    @JvmField
    var mFullFrameListener: WeakReference<OnFullFrameListener>? = null

    /**
     * Target of progress, JPEG, reprocess, full-frame, callback and control events and of notify
     * event 0; while it is null, post drops those events.
     */
    @JvmField
    var mFullFrameHandler: Handler? = null

    /**
     * Held weakly like mFullFrameListener and set together with mNotifyHandler by
     * setNotifyListener.
     */
    @JvmField
    var mNotifyListener: WeakReference<OnNotifyListener>? = null

    /**
     * Target of scene-mode events and of notify events other than 0.
     */
    @JvmField
    var mNotifyHandler: Handler? = null

    /**
     * Held weakly; setControlListener replaces it without setting any handler.
     */
    @JvmField
    var mControlListener: WeakReference<OnControlListener>? = null

    /** Guards mIsReprocessOpen */
    @JvmField
    val mReprocessLock = Any()

    /** Whether the reprocess session of each camera id is open */
    @JvmField
    val mIsReprocessOpen = HashMap<String?, Boolean>()

    /** The preview channels MCF was opened with */
    @JvmField
    val mPreviews = HashMap<McfPreview.PreviewChanType, McfPreview>()

    /** Capabilities read from the engine, by sensor name and key tag */
    @JvmField
    val mCapabilities = HashMap<String, HashMap<Int, Any?>>()

    /**
     * Registers the motion and light sensors whose events the engine gets (SensorListener).
     */
    fun registerSensors() {
        // Before the first successful start or resume there is no sensor manager, and nothing is
        // registered.
        val sensorManager = mSensorManager ?: return
        for (type in intArrayOf(1, 2, 5, 65578)) {
            // A sensor type the device lacks gives a null default sensor and is skipped, so
            // registration can be partial without failing.
            val sensor = sensorManager.getDefaultSensor(type) ?: continue
            sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun unregisterSensors() {
        // Removes the listener from every sensor it was registered with, and does nothing while
        // mSensorManager is null.
        mSensorManager?.unregisterListener(mSensorListener)
    }

    /**
     * Posts an event of the engine to the handler of its listener; dropped when no handler was
     * set.
     */
    fun post(handler: Handler?, event: Runnable) {
        // Events are not queued for later: one raised before a handler is set is lost.
        if (handler == null) {
            Log.w(TAG, "No handler for MCF event, dropped")
            return
        }
        // The event runs later on the handler's thread, not on the native thread that raised it.
        handler.post(event)
    }

    /**
     * Static entry points for the app and for native callbacks; most of them reach the shared
     * instance through getInstance.
     */
    companion object {
        const val TAG = "Mcf"

        @JvmStatic
        fun getInstance(): Mcf = McfLazyLoader.INSTANCE

        /**
         * Read and set only inside the synchronized loadMcfJni, so concurrent callers load the
         * library at most once.
         */
        @Volatile
        private var sJniLoaded = false

        /**
         * Loads the engine's JNI library once.
         */
        @JvmStatic
        @Synchronized
        fun loadMcfJni() {
            // If System.loadLibrary throws, the flag stays false and the next call tries again.
            if (!sJniLoaded) {
                System.loadLibrary("mcf-jni")
                sJniLoaded = true
            }
        }

        /**
         * Only names the thread; the caller starts it.
         */
        @JvmStatic
        fun createMcfThread(runnable: Runnable): Thread = Thread(runnable, "Mcf")

        /** Blocks while an init is pending */
        @JvmStatic
        fun isInitialized(): Boolean = getState(getInstance().mStateHolder.isInitialized, true)

        /** @param wait whether to wait for a pending init, as isStarted(wait) */
        @JvmStatic
        fun isInitialized(wait: Boolean): Boolean = getState(getInstance().mStateHolder.isInitialized, wait)

        /**
         * Never waits: right after start() or stop() is called and before its task runs, this
         * returns false.
         */
        @JvmStatic
        fun isStarted(): Boolean = isStarted(false)

        /**
         * @param wait whether to wait for a pending start or stop; without it a pending one
         * counts as not started
         */
        @JvmStatic
        fun isStarted(wait: Boolean): Boolean = getState(getInstance().mStateHolder.isStarted, wait)

        /** Blocks while a pause or resume is pending */
        @JvmStatic
        fun isPaused(): Boolean = getState(getInstance().mStateHolder.isPaused, true)

        /**
         * A finished future is read at once; with wait true, a pending future blocks the caller
         * until the executor has run its task.
         */
        private fun getState(state: Future<Boolean>, wait: Boolean): Boolean {
            // Example: isStarted(false) just after start() returns false even when that start will
            // succeed.
            if (!wait && !state.isDone) {
                return false
            }
            return try {
                state.get()
            } catch (e: ExecutionException) {
                // A task that threw counts as false; the cause is logged with its stack.
                Log.e(TAG, "MCF state failed: " + e.cause, e.cause)
                false
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so the calling thread still sees the interruption,
                // then reports false.
                Thread.currentThread().interrupt()
                false
            }
        }

        /**
         * Initializes the engine with the given configuration, once.
         */
        @JvmStatic
        fun initIfNot(holder: InitConfigHolder) {
            val mcf = getInstance()
            // This is the same instance lock that start, stop, pause and resume take, so checking
            // mInitRequested and swapping the future cannot interleave with them.
            synchronized(mcf) {
                if (mcf.mInitRequested) {
                    return
                }
                // Set before the task is queued, so a second caller returns at once even while the
                // first init is still pending.
                mcf.mInitRequested = true
                // The future's value is isInitializedNow read after McfTask has run on the
                // executor, so isInitialized() waits for the whole init and reports what
                // runInitTask stored.
                mcf.mStateHolder.isInitialized = mcf.mExecutor.submit(Callable {
                    McfTask(holder, 0).run()
                    isInitializedNow
                })
            }
        }

        /**
         * Written by runInitTask and returned as the init future's value; false until a
         * native_init call succeeds.
         */
        @Volatile
        private var isInitializedNow = false

        /** Runs on the Mcf thread (McfTask 0) */
        @JvmStatic
        fun handleInitConfig(holder: InitConfigHolder) {
            // Stored before runInitTask reads it, so the init uses this holder.
            getInstance().mInitConfigHolder = holder
            runInitTask()
        }

        /** Runs on the Mcf thread (McfTaskRunnable 0) */
        @JvmStatic
        fun runInitTask() {
            // With no holder stored, this returns before loading the library and leaves
            // isInitializedNow false.
            val config = getInstance().mInitConfigHolder as McfJsonConfig? ?: return
            // The library must be loaded before the first native call; after the first success,
            // loadMcfJni returns at once.
            loadMcfJni()
            // The engine gets the holder's configuration bytes, its platform string and the
            // absolute path of the app cache directory.
            isInitializedNow = native_init(
                config.configuration, config.platform, CameraApp.sInstance.cacheDir.absolutePath
            )
            // A failed init is only logged; isInitialized() then reads false.
            if (!isInitializedNow) {
                Log.e(TAG, "MCF init failed")
            }
        }

        /** Runs on the Mcf thread (McfTaskRunnable 9): loads the algorithms */
        @JvmStatic
        fun runLoadTask() {
            // A load failure is only logged; startWithConfig still goes on to call native_start.
            if (!native_load()) {
                Log.e(TAG, "MCF load failed")
            }
        }

        /** Runs on the Mcf thread (McfTaskRunnable 10): stops the engine and unloads the algorithms */
        @JvmStatic
        fun runUnloadTask() {
            val mcf = getInstance()
            // Sensor registrations are dropped before the engine stops and unloads its algorithms.
            // mStarted is cleared last, so the next start() does a fresh start with a new load.
            mcf.unregisterSensors()
            native_stop()
            native_unload()
            mcf.mStarted = false
        }

        /** Runs on the Mcf thread (McfTaskRunnable 11) */
        @JvmStatic
        fun runResumeTask() {
            // The engine resumes before sensors are registered again; runPauseTask does the same
            // steps in reverse order.
            native_resume()
            getInstance().registerSensors()
        }

        /** Runs on the Mcf thread (McfTaskRunnable 12) */
        @JvmStatic
        fun runPauseTask() {
            getInstance().unregisterSensors()
            native_pause()
        }

        /**
         * Starts the engine for the camera of the holder, or resumes it with that camera when it
         * is started and paused.
         */
        @JvmStatic
        fun start(holder: StartConfigHolder, context: Context) {
            val mcf = getInstance()
            synchronized(mcf) {
                // mStarted is read first, and isPaused() is consulted only when it is true;
                // isPaused() blocks until any pending pause or resume has run, and the instance
                // lock stays held meanwhile, which holds up other lifecycle calls.
                val resume = mcf.mStarted && isPaused()
                // The new isStarted future replaces the old one and yields mStarted as left by the
                // chosen run, so isStarted(true) waits for this start.
                mcf.mStateHolder.isStarted = mcf.mExecutor.submit(Callable {
                    // The argument order picks the run: holder first when resuming, context first
                    // for a fresh start.
                    if (resume) {
                        McfStartConfigRunnable(holder, context).run()
                    } else {
                        McfStartConfigRunnable(context, holder).run()
                    }
                    mcf.mStarted
                })
                // Queued behind the start task on the single-thread executor, so isPaused() blocks
                // until the resume with config has run and then reads false.
                if (resume) {
                    mcf.mStateHolder.isPaused = mcf.mExecutor.submit(Callable { false })
                }
            }
        }

        /** Runs on the Mcf thread (McfStartConfigRunnable 0) */
        @JvmStatic
        fun startWithConfig(context: Context, holder: StartConfigHolder) {
            val mcf = getInstance()
            // Algorithms are loaded before the engine starts.
            runLoadTask()
            // The timebase delta is sampled once per start, before the engine starts.
            sTimebaseDeltaNs = getTimebaseDeltaNs()
            // mStarted becomes exactly the native result; false keeps sensors off and makes the
            // next start() a fresh start.
            mcf.mStarted = native_start(holder)
            if (mcf.mStarted) {
                // The sensor manager is fetched only on success.
                mcf.mSensorManager = context.getSystemService(SensorManager::class.java)
                mcf.registerSensors()
            } else {
                Log.e(TAG, "MCF start failed")
            }
        }

        /** Runs on the Mcf thread (McfStartConfigRunnable 1) */
        @JvmStatic
        fun resumeWithConfig(context: Context, holder: StartConfigHolder) {
            val mcf = getInstance()
            // No runLoadTask here: start() picks this path only while mStarted is true, and
            // runUnloadTask, the step that unloads, clears mStarted.
            sTimebaseDeltaNs = getTimebaseDeltaNs()
            // A failed resume clears mStarted, so the next start() does a fresh start that loads
            // again.
            mcf.mStarted = native_resumeWithConfig(holder)
            if (mcf.mStarted) {
                mcf.mSensorManager = context.getSystemService(SensorManager::class.java)
                mcf.registerSensors()
            } else {
                Log.e(TAG, "MCF resume failed")
            }
        }

        /**
         * Sensor events carry boot time; a camera whose timestamps are not boot time gets the
         * difference taken off.
         */
        private fun getTimebaseDeltaNs(): Long {
            // A missing characteristic gives null, which is not REALTIME, so the delta is then
            // computed.
            val source = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE) as Int?
            return if (source == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
                // A REALTIME source means camera timestamps already use the clock that sensor
                // events use, so nothing is taken off.
                0L
            } else {
                // Example: elapsedRealtimeNanos 9_000_000_000 and nanoTime 7_500_000_000 give a
                // delta of 1_500_000_000 ns, the gap between the two clocks at this moment.
                SystemClock.elapsedRealtimeNanos() - System.nanoTime()
            }
        }

        @JvmStatic
        fun stop() {
            val mcf = getInstance()
            synchronized(mcf) {
                // The isStarted future becomes false once the unload task has run; isStarted(true)
                // waits for that.
                mcf.mStateHolder.isStarted = mcf.mExecutor.submit(Callable {
                    McfTaskRunnable(10).run()
                    false
                })
                // isPaused is reset at once, without waiting for the queue, so isPaused() reads
                // false right after stop() even while an earlier pause is still queued.
                mcf.mStateHolder.isPaused = CompletableFuture.completedFuture(false)
            }
        }

        @JvmStatic
        fun pause() {
            val mcf = getInstance()
            synchronized(mcf) {
                // The future turns true only after the pause task has run, so isPaused() blocks
                // until then. A second pause queues a second task, and its future replaces the
                // first.
                mcf.mStateHolder.isPaused = mcf.mExecutor.submit(Callable {
                    McfTaskRunnable(12).run()
                    true
                })
            }
        }

        @JvmStatic
        fun resume() {
            val mcf = getInstance()
            synchronized(mcf) {
                // Queued behind any pending pause on the same thread, so the engine sees pause and
                // resume in call order; isPaused() reads false once this has run.
                mcf.mStateHolder.isPaused = mcf.mExecutor.submit(Callable {
                    McfTaskRunnable(11).run()
                    false
                })
            }
        }

        /**
         * A capability of a sensor, null when the sensor doesn't have it. Values are read from
         * the engine once per sensor and key.
         */
        @JvmStatic
        fun <T : Any> getCapabilities(sensorName: String?, key: McfCapKey<T>): T? {
            // A null sensor name returns null without touching the cache or the engine.
            if (sensorName == null) {
                return null
            }
            val mcf = getInstance()
            // The cache lock is held across the native call, so two threads asking for the same
            // key cause a single engine read; lookups for other keys wait meanwhile.
            val value = synchronized(mcf.mCapabilities) {
                val sensorCapabilities = mcf.mCapabilities.getOrPut(sensorName) { HashMap() }
                // containsKey, not a null check, so a null answer from the engine is cached too
                // and not asked for again.
                if (sensorCapabilities.containsKey(key.mTag)) {
                    sensorCapabilities[key.mTag]
                } else {
                    // The raw engine value is stored before the type check below.
                    native_getCapabilities(sensorName, key.mTag).also { sensorCapabilities[key.mTag] = it }
                }
            }
            // A value of a type other than the key declares gives null but stays cached. Example:
            // APP_UWDC_PROCESS expects IntArray; if the engine returned a String, every call for
            // that sensor and key would return null.
            return if (key.mType.isInstance(value)) key.mType.cast(value) else null
        }

        /** Sends a batch of events; an empty batch is not sent */
        @JvmStatic
        fun setEvents(parameters: McfParameters) {
            if (parameters.mIsEmpty) {
                return
            }
            // Sent on the caller's thread as the string from toString, which the native side takes
            // as its json argument.
            native_setEvents(parameters.toString())
        }

        @JvmStatic
        fun getSceneProcessingEstimate(sceneMode: String): Int = native_getSceneProcessingEstimate(sceneMode)

        @JvmStatic
        fun setFullFrameListener(listener: OnFullFrameListener, handler: Handler) {
            val mcf = getInstance()
            // Replacing the listener replaces the handler too; events already posted to the old
            // handler still run there.
            mcf.mFullFrameListener = WeakReference(listener)
            mcf.mFullFrameHandler = handler
        }

        @JvmStatic
        fun setNotifyListener(listener: OnNotifyListener, handler: Handler) {
            val mcf = getInstance()
            mcf.mNotifyListener = WeakReference(listener)
            mcf.mNotifyHandler = handler
        }

        /** Control events come on the full frame handler */
        @JvmStatic
        fun setControlListener(listener: OnControlListener) {
            // Only the listener changes; control events go to whatever handler
            // setFullFrameListener set, and are dropped if none is set.
            getInstance().mControlListener = WeakReference(listener)
        }

        @JvmStatic
        fun openPreview(
            width: Int, height: Int, format: Int, chanType: McfPreview.PreviewChanType,
            isLeader: Boolean
        ) {
            val mcf = getInstance()
            // Each channel type keeps one McfPreview that is reused across opens; only the map
            // lookup and insert run under the lock.
            val preview = synchronized(mcf.mPreviews) { mcf.mPreviews.getOrPut(chanType) { McfPreview() } }
            // Size, format and type are recorded before the native open, so they describe the last
            // request even when it fails.
            preview.mPreviewWidth = width
            preview.mPreviewHeight = height
            preview.mPreviewFormat = format
            preview.mChantype = chanType
            // The open flag takes the native result, so after a failed open processPreviewImage
            // refuses frames for the channel and closePreview makes no native close for it.
            preview.mIsPreviewOpen = native_openPreview(width, height, format, chanType.enumToVal(), isLeader)
        }

        @JvmStatic
        fun closePreview(chanType: McfPreview.PreviewChanType) {
            val mcf = getInstance()
            // A channel that was never opened has no entry and returns here.
            val preview = synchronized(mcf.mPreviews) { mcf.mPreviews[chanType] } ?: return
            if (preview.mIsPreviewOpen) {
                // The flag is cleared before the native close, so frames checked after this point
                // are refused.
                preview.mIsPreviewOpen = false
                native_closePreview(chanType.enumToVal())
            }
        }

        /**
         * Hands a preview frame to the engine; false when its channel is not open or the engine
         * did not take it.
         */
        @JvmStatic
        fun processPreviewImage(
            image: Image, chanType: McfPreview.PreviewChanType, zoomRatio: Float, cropRegion: Rect?,
            timestamps: LongArray?
        ): Boolean {
            val mcf = getInstance()
            val preview = synchronized(mcf.mPreviews) { mcf.mPreviews[chanType] }
            // Example: a frame for a channel whose native_openPreview returned false is refused
            // here without reaching the engine.
            if (preview == null || !preview.mIsPreviewOpen) {
                return false
            }
            // Returns whatever the engine reports; the Image is passed on as is and is not closed
            // here.
            return native_processPreviewImage(image, chanType.enumToVal(), zoomRatio, cropRegion, timestamps)
        }

        @JvmStatic
        fun openReprocess(cameraId: String?) {
            val mcf = getInstance()
            synchronized(mcf.mReprocessLock) {
                // A null camera id is a valid key. An id not yet in the map reads null, which is
                // not true, so the session is opened; a failed open stores false, and the next
                // call tries again.
                if (mcf.mIsReprocessOpen[cameraId] != true) {
                    mcf.mIsReprocessOpen[cameraId] = native_openReprocess(cameraId)
                }
            }
        }

        @JvmStatic
        fun closeReprocess(cameraId: String?) {
            val mcf = getInstance()
            synchronized(mcf.mReprocessLock) {
                // Only a session recorded as open is closed, so a second close, or a close after a
                // failed open, makes no native call; the flag is cleared first, under the same
                // lock.
                if (mcf.mIsReprocessOpen[cameraId] == true) {
                    mcf.mIsReprocessOpen[cameraId] = false
                    native_closeReprocess(cameraId)
                }
            }
        }

        @JvmStatic
        fun onCaptureCompleted(
            cameraId: String?, request: CaptureRequest?, result: TotalCaptureResult?,
            instanceIdentifier: McfInstanceIdentifier?, extraMeta: String?, notify: Boolean
        ) {
            // Passed straight to the engine on the caller's thread, unlike the lifecycle calls,
            // which go through the executor.
            native_onCaptureCompleted(cameraId, request, result, instanceIdentifier, extraMeta, notify)
        }

        /** Tells the engine whether the job of the sequence may be stopped */
        @JvmStatic
        fun mcfJobSeqCanStop(jobId: Int, canStop: Boolean) {
            // Passed to the engine on the caller's thread as given.
            native_jobSeqCanStop(jobId, canStop)
        }

        @JvmStatic
        fun createInputStream(
            streamId: String?, sensorName: String?, width: Int, height: Int, maxImages: Int,
            flags: Int, type: McfInputStream.StreamType, format: McfInputStream.StreamFormat,
            mode: McfInputStream.StreamMode
        ): McfInputStream {
            // type and mode cross as enum ordinals and format as its mImageFormat, so reordering
            // StreamType or StreamMode changes what the engine receives.
            val handle = native_createInputStream(
                streamId, sensorName, width, height, maxImages, flags, type.ordinal,
                format.mImageFormat, mode.ordinal
            )
            // The Long handle from the engine is wrapped together with the stream id;
            // native_pushInputImage and native_closeInputStream take a handle of this kind.
            return McfInputStream(streamId, handle)
        }

        // Posted by the engine (JNI) to the listener handlers

        @JvmStatic
        fun postProgressEventFromNative(
            progressType: Int, sceneMode: Int, instanceType: Int, timestamp: Long, instanceIdentifier: Any?
        ) {
            val mcf = getInstance()
            // Called from native code; the event is built on the calling thread and runs on the
            // full-frame handler's thread.
            mcf.post(mcf.mFullFrameHandler, McfProgressEvent(progressType, sceneMode, instanceType, timestamp, instanceIdentifier))
        }

        @JvmStatic
        fun postJpegDataEventFromNative(
            instanceIdentifier: McfInstanceIdentifier?, jpegData: ByteArray?, thumbnailData: ByteArray?,
            shotSlot: Int, captureResult: Any?, metadata: Any?, sequenceNumber: Int, jpegWidth: Int,
            jpegHeight: Int, estimatedJpegEncodeTimeMsec: Int
        ) {
            val mcf = getInstance()
            // The native shot slot is mapped through ShotSlot.toEnumVal before posting, so an
            // unknown value arrives as INVALID.
            mcf.post(
                mcf.mFullFrameHandler, McfJpegDataEvent(
                    instanceIdentifier, jpegData, thumbnailData, ShotSlot.toEnumVal(shotSlot), captureResult,
                    metadata, sequenceNumber, jpegWidth, jpegHeight, estimatedJpegEncodeTimeMsec
                )
            )
        }

        @JvmStatic
        fun postReprocessRequestEventFromNative(
            sessionId: Any?, target: Int, shotSlot: Int, jpegRotation: Int, requestId: Any?,
            instanceIdentifier: Any?, result: Any?, metadata: Any?
        ) {
            val mcf = getInstance()
            // target and shotSlot stay raw ints here, unlike in postJpegDataEventFromNative, which
            // maps the slot before posting.
            mcf.post(
                mcf.mFullFrameHandler, McfReprocessRequestEvent(
                    sessionId, target, shotSlot, jpegRotation, requestId, instanceIdentifier, result, metadata
                )
            )
        }

        @JvmStatic
        fun postFullFrameEventFromNative(
            jpegRotation: Int, sessionId: Any?, instanceIdentifiers: Array<Any?>?, instanceMetadata: Array<Any?>?
        ) {
            val mcf = getInstance()
            // The arrays may be null and are passed on unchanged.
            mcf.post(mcf.mFullFrameHandler, McfFullFrameRequestEvent(jpegRotation, sessionId, instanceIdentifiers, instanceMetadata))
        }

        /** A callback of a capture (such as the process time estimate) for the full frame listener */
        @JvmStatic
        fun postCallbackEventFromNative(callback: McfCallback, instanceIdentifier: McfInstanceIdentifier?) {
            val mcf = getInstance()
            // Goes to the full-frame handler, not the notify handler.
            mcf.post(mcf.mFullFrameHandler, McfNotifyRunnable(0, callback, instanceIdentifier))
        }

        /**
         * event 0: auxiliary data for the full frame listener; 1: scene property, 2: auxiliary data,
         * other: McfCallback, for the notify listener.
         */
        @JvmStatic
        fun postNotifyEventFromNative(extra: Any?, event: Int) {
            val mcf = getInstance()
            mcf.post(if (event == 0) mcf.mFullFrameHandler else mcf.mNotifyHandler, McfNotifyEvent(extra, event))
        }

        @JvmStatic
        fun postSceneModeEventFromNative(sceneMode: Int) {
            val mcf = getInstance()
            // Scene changes go to the notify handler as the raw native int.
            mcf.post(mcf.mNotifyHandler, PostNotifyEventRunnable(sceneMode))
        }

        @JvmStatic
        fun postControlEventFromNative(metadata: Any?, id: Any?, rateControl: Int) {
            val mcf = getInstance()
            // rateControl and the other values are passed through as given; the event uses the
            // full-frame handler.
            mcf.post(mcf.mFullFrameHandler, McfEventRunnable(metadata, id, rateControl, 0))
        }

        // Sensor values, kept for the scene decisions and the maker notes

        /** Taken off the sensor event timestamps to bring them to the camera timebase */
        @JvmField
        @Volatile
        var sTimebaseDeltaNs = 0L

        @JvmField
        var mAcc_values = FloatArray(3)

        @JvmField
        val mOri_degrees = DoubleArray(3)

        @JvmField
        @Volatile
        var mLight_value = 0.0f

        @JvmField
        @Volatile
        var mLight_value_alt = 0.0f

        // The engine (libmcf-jni)

        @JvmStatic
        external fun native_init(config: ByteArray?, platform: String?, cacheDir: String?): Boolean

        /**
         * Returns false on failure, which runLoadTask only logs.
         */
        @JvmStatic
        external fun native_load(): Boolean

        @JvmStatic
        external fun native_unload()

        /**
         * startWithConfig stores its result in mStarted.
         */
        @JvmStatic
        external fun native_start(holder: StartConfigHolder): Boolean

        /**
         * resumeWithConfig stores its result in mStarted.
         */
        @JvmStatic
        external fun native_resumeWithConfig(holder: StartConfigHolder): Boolean

        @JvmStatic
        external fun native_stop()

        @JvmStatic
        external fun native_pause()

        @JvmStatic
        external fun native_resume()

        /**
         * Returns the raw value for a tag; getCapabilities checks it against the key's type and
         * caches it.
         */
        @JvmStatic
        external fun native_getCapabilities(sensorName: String, tag: Int): Any?

        @JvmStatic
        external fun native_setEvents(json: String)

        @JvmStatic
        external fun native_getSceneProcessingEstimate(sceneMode: String): Int

        @JvmStatic
        external fun native_sensor_event(type: Int, timestamp: Long, values: FloatArray)

        /**
         * Callers pass the channel as chanType.enumToVal(), not as the enum ordinal.
         */
        @JvmStatic
        external fun native_openPreview(width: Int, height: Int, format: Int, chanType: Int, isLeader: Boolean): Boolean

        @JvmStatic
        external fun native_closePreview(chanType: Int)

        @JvmStatic
        external fun native_processPreviewImage(
            image: Image, chanType: Int, zoomRatio: Float, cropRegion: Rect?, timestamps: LongArray?
        ): Boolean

        @JvmStatic
        external fun native_openReprocess(cameraId: String?): Boolean

        @JvmStatic
        external fun native_closeReprocess(cameraId: String?)

        @JvmStatic
        external fun native_onCaptureCompleted(
            cameraId: String?, request: CaptureRequest?, result: TotalCaptureResult?,
            instanceIdentifier: McfInstanceIdentifier?, extraMeta: String?, notify: Boolean
        )

        @JvmStatic
        external fun native_jobSeqCanStop(jobId: Int, canStop: Boolean)

        /**
         * Returns the handle that createInputStream wraps.
         */
        @JvmStatic
        external fun native_createInputStream(
            streamId: String?, sensorName: String?, width: Int, height: Int, maxImages: Int, flags: Int,
            type: Int, imageFormat: Int, mode: Int
        ): Long

        @JvmStatic
        external fun native_pushInputImage(handle: Long, image: Image)

        @JvmStatic
        external fun native_closeInputStream(handle: Long)

        // Capability keys (getCapabilities); the tag is the engine's number of the capability
        @JvmField
        val APP_UWDC_PROCESS = McfCapKey(0, IntArray::class.java)

        @JvmField
        val AVAILABLE_AI_SCENE_DETECT_MODES = McfCapKey(1, IntArray::class.java)

        @JvmField
        val AVAILABLE_ARCSOFT_AI_LOW_LIGHT_SELFIE_MODES = McfCapKey(2, IntArray::class.java)

        @JvmField
        val AVAILABLE_AUTO_CAPTURE_GESTURE_MODES = McfCapKey(3, IntArray::class.java)

        @JvmField
        val AVAILABLE_AUTO_CAPTURE_SMILE_MODES = McfCapKey(4, IntArray::class.java)

        @JvmField
        val AVAILABLE_AUTO_RAW_NV_IN_MCF_SUPPORTED = McfCapKey(5, IntArray::class.java)

        @JvmField
        val AVAILABLE_BEAUTIFICATION_LIMIT_FPS_NEED = McfCapKey(6, IntArray::class.java)

        @JvmField
        val AVAILABLE_BEAUTIFICATION_MAX_FPS = McfCapKey(7, IntArray::class.java)

        @JvmField
        val AVAILABLE_BEAUTIFICATION_MODES = McfCapKey(8, IntArray::class.java)

        @JvmField
        val AVAILABLE_BOKEH_BEAUTY_SUPPORTED = McfCapKey(9, IntArray::class.java)

        @JvmField
        val AVAILABLE_COMPOSITION_MODES = McfCapKey(10, IntArray::class.java)

        @JvmField
        val AVAILABLE_CUD_MODES = McfCapKey(11, IntArray::class.java)

        @JvmField
        val AVAILABLE_DEDICATED_RAW_NV_IN_MCF_SUPPORTED = McfCapKey(12, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DEPTH_RENDER_CURRENT_CALIBRATION_VER = McfCapKey(13, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DEPTH_RENDER_MIN_CALIBRATION_VER = McfCapKey(14, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DEPTH_RENDER_MIN_HW_REV = McfCapKey(15, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DEPTH_RENDER_MODES = McfCapKey(16, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DEPTH_RENDER_RECOMMENDED_CALIBRATION_VER = McfCapKey(17, IntArray::class.java)

        @JvmField
        val AVAILABLE_DUALCAM_DUALSTREAM_DEPTH_RENDER_MODE = McfCapKey(18, IntArray::class.java)

        @JvmField
        val AVAILABLE_HDR_BEAUTY_SUPPORTED = McfCapKey(19, IntArray::class.java)

        @JvmField
        val AVAILABLE_HDR_MODES = McfCapKey(20, IntArray::class.java)

        @JvmField
        val AVAILABLE_HDR_SCBOKEH_MODES = McfCapKey(21, IntArray::class.java)

        @JvmField
        val AVAILABLE_MCF_BEST_SHOT_VIDEO_MODES = McfCapKey(22, IntArray::class.java)

        /**
         * String-typed; this key yields null unless the engine returns a String.
         */
        @JvmField
        val AVAILABLE_MEISHE_EFFECTS_LIB_NAME = McfCapKey(23, String::class.java)

        @JvmField
        val AVAILABLE_MEISHE_EFFECTS_LUT_FILES_IDS = McfCapKey(24, IntArray::class.java)

        /**
         * Typed as Array<String>, so an array of any other class, such as Array<Any>, fails
         * isInstance and reads as null.
         */
        @JvmField
        val AVAILABLE_MEISHE_EFFECTS_LUT_FILES_NAMES_ORDER = McfCapKey(25, Array<String>::class.java)

        @JvmField
        val AVAILABLE_MEISHE_EFFECTS_MODES = McfCapKey(26, IntArray::class.java)

        @JvmField
        val AVAILABLE_MEISHE_THUMBNAILS_THREADS = McfCapKey(27, IntArray::class.java)

        @JvmField
        val AVAILABLE_MEISHE_THUMBNAIL_SIZE_DP = McfCapKey(28, IntArray::class.java)

        @JvmField
        val AVAILABLE_MLRN_GROUND_TRUTHS = McfCapKey(29, Array<String>::class.java)

        @JvmField
        val AVAILABLE_MLRN_TRAINING = McfCapKey(30, IntArray::class.java)

        @JvmField
        val AVAILABLE_ML_MODEL_GESTURE_MV1 = McfCapKey(31, IntArray::class.java)

        @JvmField
        val AVAILABLE_ML_MODEL_SCENE_DETECTION = McfCapKey(32, IntArray::class.java)

        @JvmField
        val AVAILABLE_ML_MODEL_SMILE_DETECTION = McfCapKey(33, IntArray::class.java)

        @JvmField
        val AVAILABLE_MOT_CUD_PREVIEW_MODES = McfCapKey(34, IntArray::class.java)

        @JvmField
        val AVAILABLE_MOT_IMAGE_STABILIZATION_MODES = McfCapKey(35, IntArray::class.java)

        @JvmField
        val AVAILABLE_MOT_LOW_LIGHT_SELFIE_MODES = McfCapKey(36, IntArray::class.java)

        @JvmField
        val AVAILABLE_MOT_LOW_LIGHT_SELFIE_PREVIEW_MODES = McfCapKey(37, IntArray::class.java)

        @JvmField
        val AVAILABLE_MOT_SCAN_AUTO_CAPTURE_MODES = McfCapKey(38, IntArray::class.java)

        @JvmField
        val AVAILABLE_MULTI_FRAME_BOKEH_MODES = McfCapKey(39, IntArray::class.java)

        @JvmField
        val AVAILABLE_RAW_HDR_PORTRAIT_MODES = McfCapKey(40, IntArray::class.java)

        @JvmField
        val AVAILABLE_RAW_NV_PORTRAIT_MODES = McfCapKey(41, IntArray::class.java)

        @JvmField
        val AVAILABLE_REALTIME_BOKEH_MODES = McfCapKey(42, IntArray::class.java)

        @JvmField
        val AVAILABLE_SELECTIVE_COLOR_MAX_FPS = McfCapKey(43, IntArray::class.java)

        @JvmField
        val AVAILABLE_SMART_MODE_SUGGESTION = McfCapKey(44, IntArray::class.java)

        @JvmField
        val AVAILABLE_SUPERNIGHT_MODES = McfCapKey(45, IntArray::class.java)

        @JvmField
        val AVAILABLE_SUPERPORTRAIT_MODES = McfCapKey(46, IntArray::class.java)

        @JvmField
        val AVAILABLE_TILTSHIFT_MAX_FPS = McfCapKey(47, IntArray::class.java)

        @JvmField
        val AVAILABLE_YUV_NIGHT_VISION_SUPPORTED = McfCapKey(48, IntArray::class.java)

        @JvmField
        val DEDICATED_NV_PIXEL_CAPABILITY = McfCapKey(49, IntArray::class.java)

        @JvmField
        val DISPLAY_FLASH_MODE_NEED_EDGE_NR_APPLIED = McfCapKey(50, IntArray::class.java)

        @JvmField
        val FOCUS_PASSIVE_FOCUSED_GRANTED = McfCapKey(51, IntArray::class.java)

        @JvmField
        val HAL_ZSL_SUPPORT = McfCapKey(52, IntArray::class.java)

        @JvmField
        val INIT_SCENE_MODE = McfCapKey(53, IntArray::class.java)

        @JvmField
        val LOW_LIGHT_MODE_NEED_EDGE_NR_APPLIED = McfCapKey(54, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_DEF_LEVEL = McfCapKey(55, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_MAX_FPS = McfCapKey(56, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_MAX_LEVELS = McfCapKey(57, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_MIN_LEVELS = McfCapKey(58, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_MODES = McfCapKey(59, IntArray::class.java)

        @JvmField
        val MCF_AS_SF_BOKEH_PIXEL_CAPABILITY = McfCapKey(60, IntArray::class.java)

        @JvmField
        val MCF_MOON_CHOOSE_SCENE_MODE = McfCapKey(61, String::class.java)

        @JvmField
        val MCF_MOON_DEGREE_OFFSET = McfCapKey(62, FloatArray::class.java)

        @JvmField
        val MCF_MOON_DETECT_ENABLED = McfCapKey(63, IntArray::class.java)

        /**
         * FloatArray-typed like MCF_MOON_DEGREE_OFFSET and MCF_MOON_MIN_ZOOM_RATIO; an IntArray
         * from the engine reads as null for these.
         */
        @JvmField
        val MCF_MOON_LIGHT_LUX_VALUE_RANGE = McfCapKey(64, FloatArray::class.java)

        @JvmField
        val MCF_MOON_MIN_ZOOM_RATIO = McfCapKey(65, FloatArray::class.java)

        @JvmField
        val MCF_OIS_BOKEH_SUPPORTED = McfCapKey(66, IntArray::class.java)

        @JvmField
        val MCF_SF_BOKEH_FACE_DETECTION_OPTIONAL = McfCapKey(67, IntArray::class.java)

        @JvmField
        val MCF_SF_BOKEH_TOUCHROI_ENABLE = McfCapKey(68, IntArray::class.java)

        @JvmField
        val MCF_TF_RAW_SR_SUPPORTED = McfCapKey(69, IntArray::class.java)

        @JvmField
        val ML_MODEL_SMILE_DETECTION_DSP = McfCapKey(70, IntArray::class.java)

        @JvmField
        val RAW_HDR_MCF_SUPPORTED = McfCapKey(71, IntArray::class.java)

        @JvmField
        val RAW_NV_SUPPORT = McfCapKey(72, IntArray::class.java)

        @JvmField
        val REALTIME_BOKEH_DEF_LEVEL = McfCapKey(73, IntArray::class.java)

        @JvmField
        val REALTIME_BOKEH_MAX_FPS = McfCapKey(74, IntArray::class.java)

        @JvmField
        val REALTIME_BOKEH_MAX_LEVELS = McfCapKey(75, IntArray::class.java)

        @JvmField
        val REALTIME_BOKEH_OPERATE_MODE = McfCapKey(76, IntArray::class.java)

        @JvmField
        val REALTIME_BOKEH_PIXEL_CAPABILITY = McfCapKey(77, IntArray::class.java)

        @JvmField
        val SUPER_RESOLUTION_MODE_NEED_EDGE_NR_APPLIED = McfCapKey(78, IntArray::class.java)

        @JvmField
        val SUPER_RESOLUTION_MODE_NEED_ENR_ON_PREVIEW = McfCapKey(79, IntArray::class.java)
    }

    /**
     * Kept in a fixed order starting at INVALID; listeners receive a constant through
     * onProgressIndication, while the native side posts the progress type as an int.
     */
    enum class ProgressType {
        INVALID,
        SEQ_STARTED,
        SEQ_STOPPED,
        STATE_MACHINE_STARTED,
        STATE_MACHINE_STOPPED,
        FRAME_COLLECTION_STARTED,
        FRAME_COLLECTION_STOPPED,
        REPROCESS_STARTED,
        REPROCESS_STOPPED,
        ALGORITHM_STARTED,
        ALGORITHM_STOPPED,
        STATE_MACHINE_FAILURE,
        FRAME_COLLECTION_FAILURE,
        REPROCESS_FAILURE,
        ALGORITHM_FAILURE,
        CANCELLED,
        STATE_MACHINE_BG_STARTED,
        STATE_MACHINE_BG_TRANSFER_APP,
        SWJPEG_REPROC_STARTED,
        SWJPEG_REPROC_FAILURE,
        EXIF_JPEG_NOT_RECEIVED
    }

    /**
     * Each future starts out completed with false, so the state queries answer false at once
     * before any lifecycle call; the companion's lifecycle methods swap in new futures under the
     * instance lock.
     */
    class StateHolder {
        var isInitialized: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isPaused: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isStarted: Future<Boolean> = CompletableFuture.completedFuture(false)
    }

    /**
     * Marker type with no members; native_start and native_resumeWithConfig receive it as is.
     */
    interface StartConfigHolder

    /**
     * Declares no callbacks; setNotifyListener only holds it weakly.
     */
    interface OnNotifyListener

    /**
     * Marker type; runInitTask reads it as an McfJsonConfig.
     */
    interface InitConfigHolder

    /**
     * Receives the full frame events of MCF on the handler given with setFullFrameListener.
     */
    interface OnFullFrameListener {
        fun onAuxiliaryData(mcfAuxiliaryData: McfAuxiliaryData?)

        fun onFullFrameRequest(
            sessionId: String?,
            instanceIdentifiers: Array<McfInstanceIdentifier>?,
            instanceMetadata: Array<McfMetadata>?
        )

        fun onJpegData(
            instanceIdentifier: McfInstanceIdentifier?,
            jpegData: ByteArray?,
            thumbnailData: ByteArray?,
            shotSlot: ShotSlot?,
            captureResult: TotalCaptureResult?,
            metadata: McfMetadata?,
            sequenceNumber: Int?,
            jpegWidth: Int?,
            jpegHeight: Int?,
            estimatedJpegEncodeTimeMsec: Int?
        )

        fun onProgressIndication(progressType: ProgressType, instanceIdentifier: McfInstanceIdentifier?)

        fun onReprocessRequest(
            sessionId: String?,
            requestId: String?,
            jpegRotation: Int,
            frameTarget: FrameTarget,
            shotSlot: ShotSlot,
            instanceIdentifier: McfInstanceIdentifier?,
            captureResult: TotalCaptureResult?,
            metadata: McfMetadata?
        )
    }

    /**
     * Receives the full frame configuration MCF asks for (rate control state and metadata).
     */
    interface OnControlListener {
        fun onFullFrameConfig(id: String, state: Int, result: McfMetadata)
    }

    /**
     * Scene MCF captures with. Native code reports a scene by its ordinal (toEnumVal).
     */
    enum class SceneMode {
        /**
         * Ordinals follow declaration order, so DEFAULT is 0, HDR is 6 and FALL_BACK is 37;
         * inserting a constant above the last one would shift every native value after it.
         */
        DEFAULT,
        NORMAL,
        FAST_NORMAL,
        FIXED,
        FLASH,
        DISPLAY_FLASH,
        HDR,
        LOW_LIGHT,
        LOW_LIGHT_BOOST,
        LOW_LIGHT_FRAME_STACK,
        HAL_FRAME_STACK,
        HAL_FRAME_STACK_FLASH,
        HAL_FRAME_STACK_SF_BOKEH,
        SUPER_RESOLUTION,
        SUPER_RESOLUTION_HDR,
        RAW_SUPER_RESOLUTION,
        SUPER_REMOSAIC,
        SUPER_REMOSAIC_HDR,
        RAW_HDR,
        RAW_HDR_NIGHT,
        RAW_NR,
        RAW_HDR_PORTRAIT,
        RAW_NV_PORTRAIT,
        DEPTH_RENDER,
        SF_BOKEH,
        LOW_LIGHT_SF_BOKEH,
        HDR_BOKEH,
        MULTI_FRAME_BOKEH,
        SUPER_NIGHT,
        SUPER_PORTRAIT,
        JG_SUPER_NIGHT,
        JG_SUPER_NIGHT_DEDICATED,
        RAW_SUPER_NIGHT,
        RAW_SUPER_NIGHT_DEDICATED,
        LRNV_AUTO,
        LRNV_DEDICATED,
        AS_AUTO_SUPER_NIGHT,
        FALL_BACK,

        /** HAL frame stack with AI image stabilisation; last, so the native ordinals above keep their values */
        HAL_FRAME_STACK_AIIST;

        /**
         * Excludes DEFAULT and FIXED, which isEarlyShutterScene adds.
         */
        val isNormal: Boolean
            get() = this == NORMAL || this == FAST_NORMAL

        /**
         * HAL_FRAME_STACK_FLASH is also isMfnr, so that flash scene still needs focus lock.
         */
        val isFlash: Boolean
            get() = this == FLASH || this == DISPLAY_FLASH || this == HAL_FRAME_STACK_FLASH

        val isHalFrameStackFlash: Boolean
            get() = this == HAL_FRAME_STACK_FLASH

        /** Every scene whose name carries HDR */
        val isHdr: Boolean
            get() = name.contains("HDR")

        /** The multi-frame noise reduction (frame stack) scenes */
        val isMfnr: Boolean
            get() = this == HAL_FRAME_STACK || this == HAL_FRAME_STACK_FLASH
                    || this == HAL_FRAME_STACK_SF_BOKEH || this == LOW_LIGHT_FRAME_STACK
                    || this == HAL_FRAME_STACK_AIIST

        /**
         * Also counted by isMfnr.
         */
        val isMcfLowLightFrameStack: Boolean
            get() = this == LOW_LIGHT_FRAME_STACK

        /** Super resolution scenes; the super remosaic ones are among them */
        val isSR: Boolean
            get() = this == SUPER_RESOLUTION || this == SUPER_RESOLUTION_HDR
                    || this == RAW_SUPER_RESOLUTION || isSuperRemosaic

        /**
         * Both are also isSR, and SUPER_REMOSAIC_HDR is isHdr as well.
         */
        val isSuperRemosaic: Boolean
            get() = this == SUPER_REMOSAIC || this == SUPER_REMOSAIC_HDR

        /** Scenes that need the depth (aux) frames: bokeh and portrait scenes */
        val isBokeh: Boolean
            get() = name.contains("BOKEH") || this == DEPTH_RENDER
                    || this == RAW_HDR_PORTRAIT || this == RAW_NV_PORTRAIT

        /**
         * All three also match isBokeh by name; HAL_FRAME_STACK_SF_BOKEH is also isMfnr, while
         * LOW_LIGHT_SF_BOKEH is not.
         */
        val isSFBokeh: Boolean
            get() = this == SF_BOKEH || this == HAL_FRAME_STACK_SF_BOKEH || this == LOW_LIGHT_SF_BOKEH

        /** Night scenes, dedicated or picked automatically */
        val isSuperNight: Boolean
            get() = this == SUPER_NIGHT || this == SUPER_PORTRAIT || this == JG_SUPER_NIGHT
                    || this == JG_SUPER_NIGHT_DEDICATED || this == RAW_SUPER_NIGHT
                    || this == RAW_SUPER_NIGHT_DEDICATED || this == LRNV_AUTO
                    || this == LRNV_DEDICATED || this == AS_AUTO_SUPER_NIGHT

        /** Night scenes that are not picked by auto night vision */
        val isSuperNightMode: Boolean
            get() = isSuperNight && !isAutoNV

        /** Scenes that auto night vision switches to (LOW_LIGHT_BOOST turns the auto NV pill on) */
        val isAutoNV: Boolean
            get() = this == LOW_LIGHT_BOOST || this == LRNV_AUTO || this == AS_AUTO_SUPER_NIGHT
                    || this == RAW_SUPER_NIGHT

        /**
         * All three are isSuperNight and none is isAutoNV, so each is also isSuperNightMode.
         */
        val isNightVisionDedicated: Boolean
            get() = this == RAW_SUPER_NIGHT_DEDICATED || this == JG_SUPER_NIGHT_DEDICATED
                    || this == LRNV_DEDICATED

        val isRawNightVisionDedicated: Boolean
            get() = this == RAW_SUPER_NIGHT_DEDICATED

        val isJGNightVisionDedicated: Boolean
            get() = this == JG_SUPER_NIGHT_DEDICATED

        /**
         * RAW_SUPER_NIGHT is isAutoNV while RAW_SUPER_NIGHT_DEDICATED is dedicated; both make
         * isBgService true.
         */
        val isRawSuperNight: Boolean
            get() = this == RAW_SUPER_NIGHT || this == RAW_SUPER_NIGHT_DEDICATED

        /**
         * JG_SUPER_NIGHT is not isAutoNV, so like the dedicated one it counts as isSuperNightMode.
         */
        val isJGSuperNight: Boolean
            get() = this == JG_SUPER_NIGHT || this == JG_SUPER_NIGHT_DEDICATED

        /**
         * Also isAutoNV, so not isSuperNightMode.
         */
        val isASAutoSuperNight: Boolean
            get() = this == AS_AUTO_SUPER_NIGHT

        /**
         * Also isAutoNV, so not isSuperNightMode.
         */
        val isLRNVAuto: Boolean
            get() = this == LRNV_AUTO

        /** The RAW night scenes are processed by the background service */
        val isBgService: Boolean
            get() = isRawSuperNight

        /** Multi-frame scenes: focus must stay locked while their frames are collected */
        val isFocusLockNeeded: Boolean
            get() = isHdr || isMfnr || isSuperNight || isSR

        /** Single-frame scenes: the shutter may play as soon as the frame is captured */
        val isEarlyShutterScene: Boolean
            get() = isNormal || this == FIXED || this == DEFAULT

        /**
         * Most frames one capture of this scene holds in memory: multi-frame scenes take the
         * configured MFNR frame count (1 without a configuration), the others a single frame.
         */
        fun maxNumberOfRequiredFrames(): Int =
            if (isFocusLockNeeded) {
                // Example: numberOfFrames 6 gives 6 for HDR, SR, night or MFNR scenes, 0 is raised
                // to 1, and missing settings give 1.
                com.motorola.camera.IqConfigManager.getQcMfnrSettings(false)?.numberOfFrames?.toInt()?.coerceAtLeast(1) ?: 1
            } else {
                // Single-frame scenes, LOW_LIGHT_BOOST among them, since it is neither HDR, MFNR,
                // night nor SR.
                1
            }

        /**
         * Example for toEnumVal: 6 gives HDR and 38 gives HAL_FRAME_STACK_AIIST, while -1 and 39
         * give DEFAULT.
         */
        companion object {
            /** The scene of a native value; DEFAULT when it is out of range */
            @JvmStatic
            fun toEnumVal(value: Int): SceneMode = values().getOrElse(value) { DEFAULT }

            /** The scene of a value from the INIT_SCENE_MODE capability */
            @JvmStatic
            fun getSceneMode(value: Int): SceneMode = toEnumVal(value)
        }
    }

    /**
     * Kind of MCF instance a capture belongs to. Native code reports it by its ordinal.
     */
    enum class InstanceType {
        /**
         * Ordinal 0, and the fallback for native values out of range.
         */
        UNUSED,
        NORMAL,
        NORMAL_ONDEMAND,
        FALL_BACK,
        HDR,
        HDR_ADVANCED,
        HDR_ADVANCED_AILS,
        HDR_ADVANCED_AIIST,
        RAW_HDR,
        HAL_FRAME_STACK,
        HAL_FRAME_STACK_FLASH,
        HAL_FRAME_STACK_AILS,
        HAL_FRAME_STACK_AIIST,
        LOW_LIGHT_FRAME_STACK,
        LOW_LIGHT_SF_BOKEH,
        DISPLAY_FLASH,
        SUPER_RESOLUTION,
        AL_SUPER_RESOLUTION,
        AL_SUPER_RESOLUTION_HDR,
        HAL_SUPER_RESOLUTION,
        RAW_SUPER_RESOLUTION,
        SUPER_RESOLUTION_BST_HDR,
        SLSI_SR,
        SUPER_REMOSAIC,
        SUPER_REMOSAIC_HDR,
        SUPER_NIGHT,
        SUPER_PORTRAIT,
        JG_SUPER_NIGHT,
        LRNV_AUTO,
        LRNV_PORTRAIT,
        LRNV_DEDICATED,
        AS_TF_RAW_NV,
        RAW_SUPER_NIGHT,
        RAW_SN,
        DEPTH_RENDER,
        ZSL_DEPTH_RENDER,
        SF_DEPTH,
        SF_DEPTH_HDR,
        HDR_BOKEH,
        RAW_HDR_PORTRAIT,
        HDR_SCBOKEH,
        MULTI_FRAME_BOKEH,
        HAL_FRAME_STACK_SF_BOKEH,
        MFNR_HDR_BOKEH,
        RAW_NV_PORTRAIT;

        /** Instances that carry depth (auxiliary) data with their frames */
        val isDepthCaptureInstance: Boolean
            get() = when (this) {
                // An explicit list, not a name match: LOW_LIGHT_SF_BOKEH is not here, although
                // SceneMode.isBokeh counts its scene namesake.
                DEPTH_RENDER, ZSL_DEPTH_RENDER, SF_DEPTH, SF_DEPTH_HDR, HDR_BOKEH, RAW_HDR_PORTRAIT,
                HDR_SCBOKEH, MULTI_FRAME_BOKEH, HAL_FRAME_STACK_SF_BOKEH, MFNR_HDR_BOKEH,
                RAW_NV_PORTRAIT -> true
                else -> false
            }

        /** A plain capture, on demand or not */
        val isNormal: Boolean
            get() = this == NORMAL || this == NORMAL_ONDEMAND

        /** The base HAL frame stack, without flash, AI or bokeh processing */
        val isBaseFrameStack: Boolean
            get() = this == HAL_FRAME_STACK

        /** HAL frame stack instances: the HAL stacks the frames, so the app sets the MFNR tags */
        val isAppResponsibleForSettingMfnrTags: Boolean
            get() = when (this) {
                // LOW_LIGHT_FRAME_STACK and MFNR_HDR_BOKEH are included although their names lack
                // HAL_, while HAL_SUPER_RESOLUTION is not.
                HAL_FRAME_STACK, HAL_FRAME_STACK_FLASH, HAL_FRAME_STACK_AILS, HAL_FRAME_STACK_AIIST,
                HAL_FRAME_STACK_SF_BOKEH, MFNR_HDR_BOKEH, LOW_LIGHT_FRAME_STACK -> true
                else -> false
            }

        /**
         * Example: 4 gives HDR and 44 gives RAW_NV_PORTRAIT, while 45 or any negative value gives
         * UNUSED.
         */
        companion object {
            /** The instance type of a native value; UNUSED when it is out of range */
            @JvmStatic
            fun toEnumVal(value: Int): InstanceType = values().getOrElse(value) { UNUSED }
        }
    }

    /**
     * Slot of a shot within a capture. mIntValue is the native value; the slots follow each other
     * from INVALID (-1), so a native slot n is values()[n + 1].
     */
    enum class ShotSlot(val mIntValue: Int) {
        INVALID(-1),
        DEFAULT(0),
        BEST_SHOT(1),
        COMPOSITION(2),
        AI_LLS(3),
        AI_IST(4),
        AI_CUD(5);

        val isBestShot: Boolean
            get() = this == BEST_SHOT

        val isComposition: Boolean
            get() = this == COMPOSITION

        val isAiLLS: Boolean
            get() = this == AI_LLS

        val isAiCUD: Boolean
            get() = this == AI_CUD

        val isAiIST: Boolean
            get() = this == AI_IST

        val isDefault: Boolean
            get() = this == DEFAULT

        /**
         * Looked up by mIntValue, not by ordinal: 3 gives AI_LLS, while 7 and -1 give INVALID.
         */
        companion object {
            /** The slot of a native value; INVALID when none matches */
            @JvmStatic
            fun toEnumVal(value: Int): ShotSlot = values().firstOrNull { it.mIntValue == value } ?: INVALID
        }
    }

/**
 * The private constructor limits it to these four values; mIntValue is the native number of each.
 */
enum class FrameTarget private constructor(val mIntValue: Int) {
    INVALID(-1),
    APP_JPEG_REPROC(0),
    MCF_NEW_FRAME(1),
    MCF_REPROC(2)
}
}

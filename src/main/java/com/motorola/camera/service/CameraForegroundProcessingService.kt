/*
 * Runs image post-processing jobs inside a foreground Android service. onCreate starts native
 * setup as initJob and starts a loop that takes job numbers from an unbuffered channel.
 * onStartCommand stores each request's task id, algorithm context and media data in the shared
 * jobs map, then sends the job number into the channel. The loop waits for initJob and then passes
 * each job to the native message interface. A completion removes the job from the map, and the
 * service stops once the map is empty and stopSelfResult accepts the latest start id.
 */
package com.motorola.camera.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.os.BundleCompat
import com.motorola.camera.background.common.msg.MsgProcessJobImage
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceJni
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.subfsms.BgServiceMsgIntf
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.McfUtil
import com.motorola.camera.shared.NotificationHelper
import com.motorola.camera.shared.Util
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.Collections
import kotlin.coroutines.CoroutineContext

/**
 * The scope's context holds only a SupervisorJob, so a launch that names no dispatcher runs on
 * Dispatchers.Default, and one failed child does not cancel the others.
 */
class CameraForegroundProcessingService : Service(), CoroutineScope {

    private val coroutineContextJob = SupervisorJob()

    /**
     * startProcessing joins this job before each native call, so no job reaches the native side
     * while setup is still running.
     */
    lateinit var initJob: Job
    /**
     * This is a rendezvous channel: send suspends until the loop receives. For that reason each
     * send runs in its own coroutine.
     */
    private val workChannel = Channel<Long>()
    /**
     * The map is keyed by jobNum and synchronized because main-thread writes and background
     * removals both touch it. A repeated jobNum replaces the earlier holder.
     */
    private val jobs: MutableMap<Long, JobHolder> = Collections.synchronizedMap(mutableMapOf())
    private lateinit var postProcJni: PostProcServiceJni
    private lateinit var bgJobService: BgJobService
    private lateinit var jniClient: BgServiceMsgIntf
    /**
     * This is written on the main dispatcher and read by tryStopService from other threads.
     * stopSelfResult only succeeds for the most recent id.
     */
    @Volatile var lastStartId = -1

    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    override val coroutineContext: CoroutineContext = coroutineContextJob

    // JobHolder associated with the complete request sent to post processing algEngine
    private data class JobHolder(
        val taskId: TaskId,
        val algoContext: String,
        val mediaData: CapturedImageMediaData
    )

    init {
        bgJobService = BgJobService()
    }

    override fun onBind(intent: Intent?): IBinder? = null
    override fun onCreate() {
        // If McfUtil returns no config, the exception is thrown before postProcJni is assigned.
        // The handler only logs it, and startProcessing checks isInitialized afterwards.
        initJob = launch(CoroutineExceptionHandler { _, e -> Log.e(TAG, "initializeJni failed", e) }) {
            Log.i(TAG, "initializeJni, Initializing JNI interface")
            val start = SystemClock.elapsedRealtime()
            val device = Util.getDevice()

            val mcfConfig: ByteArray = McfUtil.readMcfConfig(this@CameraForegroundProcessingService, device, false)
                ?: throw IllegalStateException("Unable to initialize post processing for $device")

            // The same client number 3 is later passed to processMsg.
            jniClient = BgServiceMsgIntf(this@CameraForegroundProcessingService, 3)

            postProcJni = PostProcServiceJni(this@CameraForegroundProcessingService)
            // initialize runs before the directory, model and debug setters.
            postProcJni.initialize(device, mcfConfig)
            postProcJni.setCacheDir(cacheDir.absolutePath)
            postProcJni.setFilesDir(filesDir.absolutePath)
            postProcJni.setMlModelsList(BgServiceCompanion.createModelResourcesList(ContentAiProviderHelper.getBgServiceMlModels()))

            jniClient.let { postProcJni.addClient(it) }

            // The settings values are cast directly, so a value of another type throws and is
            // logged by the handler.
            val logDdFlags = SettingsManager.get(SettingsManager.MCF_DEBUG_LOGDD_MASK).mValue as Int
            val logAdFlags = SettingsManager.get(SettingsManager.MCF_DEBUG_LOGAD_MASK).mValue as String?
            val mask0 = SettingsManager.get(SettingsManager.MCF_DEBUG_MASK0).mValue as Int
            val mask1 = SettingsManager.get(SettingsManager.MCF_DEBUG_MASK1).mValue as Int
            val mask2 = SettingsManager.get(SettingsManager.MCF_DEBUG_MASK2).mValue as Int

            postProcJni.setLogDDFlag(logDdFlags)
            // The log AD flag is only passed on when that setting has a value.
            logAdFlags?.let {
                postProcJni.setLogADFlag(it)
            }
            postProcJni.setDebugDumpFlags(mask0, mask1, mask2, 0)

            if (com.motorola.camera.Util.KPI) {
                val end = SystemClock.elapsedRealtime()
                Log.i(TAG, "initializeJni, Jni Initialized: ${end - start}")
            }
        }
        // The loop runs in a separate coroutine, so it can accept jobs while setup is still in
        // progress.
        launch {
            startProcessing()
        }
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification is posted with id 5 on every start command, before any work is queued.
        startForeground(
            5,
            NotificationHelper.buildCameraForegroundNotification(applicationContext).build()
        )

        // Start commands are handled on the main dispatcher, so the start id and map updates
        // follow the order in which commands arrive.
        launch(mainDispatcher) {
            lastStartId = startId
            intent?.extras?.let { extras ->
                val taskId = BundleCompat.getParcelable(extras,
                    CameraForegroundProcessingService.EXTRA_TASK_ID,
                    TaskId::class.java
                )

                val taskDefinitionString = extras.getString(
                    CameraForegroundProcessingService.EXTRA_ALGO_CONTEXT
                )

                val msg = "${taskId?.jobNum}"
                Log.i(TAG, "onStartCommand, startId: $lastStartId, jobNum: $msg, flags: $flags")

               // Non-zero flags mean a redelivered or retried intent.
               val recovery = (flags != 0)

                // A request without a task id or algorithm context queues nothing, but
                // tryStopService still runs.
                if (taskId != null && !taskDefinitionString.isNullOrEmpty()) {
                    // The Long jobNum is narrowed with toInt, which keeps only its low 32 bits.
                    val mediaData = SaveImageService.LazyLoader.INSTANCE.mForegroundProcessingMediaDataMap[taskId.jobNum.toInt()] as CapturedImageMediaData?
                    if (mediaData != null) {
                        jobs[taskId.jobNum] = JobHolder(
                            taskId,
                            taskDefinitionString,
                            mediaData
                        )
                        // This launch inherits the main dispatcher and becomes a child of the
                        // current coroutine. The outer code continues to tryStopService without
                        // waiting for the loop to receive.
                        launch(coroutineContext) {
                            workChannel.send(taskId.jobNum)
                        }
                    } else if (recovery) {
                        Log.w(
                            TAG,
                            "Media data is null, but seems like a retry. Ignoring.")
                    } else {
                        Log.e(TAG, "No media data for ${taskId.jobNum}")
                    }
                }
            }

            // When a job was just added, the map is non-empty and this only logs. When nothing was
            // added and no jobs remain, the service stops.
            tryStopService()
        }

        // After the process is killed, the service is not recreated unless new start intents are
        // pending.
        return Service.START_NOT_STICKY
    }

    private suspend fun startProcessing() {
        Log.i(TAG, "startProcessing")
        while (true) {
            val job = workChannel.receive()
            // A job number with no holder is skipped and the loop waits for the next one.
            val jobHolder = jobs[job] ?: continue

            // Initialization job
            initJob.join()
            // If setup failed before postProcJni was assigned, the job is completed at once, so
            // the map can drain and the service can stop.
            if (!::postProcJni.isInitialized) {
                handleJobComplete(jobHolder.taskId)
                continue
            }

            // The stored algorithm context is sent as the layer argument. If msgIntf() returns
            // null, nothing is sent and the job stays in the map.
            jobHolder.algoContext.let { layer ->
                val msg = MsgProcessJobImage.createMsg(
                    "", layer
                )

                postProcJni.msgIntf()?.processMsg(
                    3,
                    ReturnCode.OK,
                    jobHolder.taskId,
                    MsgType.PROCESS_JOB_IMAGE,
                    msg
                )
            }
        }
    }

    /**
     * If no jobs remain and the latest start request can be stopped, cancels the supervised scope
     * of this service, removes the JNI registered objects and stops the foreground process.
     */
    private fun tryStopService() {
        if (jobs.isNotEmpty()) {
            Log.i(TAG, "tryStopService, jobs remaining: ${jobs.keys}")
        } else {
            Log.i(TAG, "tryStopService, Stop foreground processing service with startId: $lastStartId")
            // This returns false when a newer start id has arrived since; in that case the service
            // keeps running.
            if (stopSelfResult(lastStartId)) {
                Log.i(TAG, "tryStopService, Stopping service: $lastStartId")
                // Cancelling the supervisor ends the processing loop and any pending channel
                // sends.
                coroutineContextJob[Job]?.cancel()
                // The client is removed before cleanUp and deinitialize. If setup failed before
                // assignment, all three calls are skipped.
                if (::postProcJni.isInitialized) {
                    postProcJni.deleteClient(jniClient)
                    postProcJni.cleanUp()
                    postProcJni.deinitialize()
                }
                // This also removes the foreground notification.
                stopForeground(STOP_FOREGROUND_REMOVE)
            }
        }
    }

    /**
     * The removal runs as a coroutine on the service scope. A null task removes nothing and only
     * rechecks whether the service can stop.
     */
    fun handleJobComplete(task: TaskId?) {
        launch {
            task?.let {
                jobs.remove(task.jobNum)
            }
            tryStopService()
        }
    }

    companion object {
        private const val TAG = "CameraForegroundProcessingService"
        /**
         * Both extra keys are built from TAG, so the task id key is
         * "CameraForegroundProcessingService.EXTRA_TASK_ID".
         */
        private const val EXTRA_TASK_ID = "$TAG.EXTRA_TASK_ID"
        private const val EXTRA_ALGO_CONTEXT = "$TAG.EXTRA_ALGO_CONTEXT"

        /**
         * A completion message from post processing for this task: the job leaves the service's
         * map and the service checks whether it can stop.
         */
        fun TaskId?.handleJobComplete(msg: String?, service: CameraForegroundProcessingService): ReturnCode {
            Log.i(TAG, "handleJobComplete, jobNum: ${this?.jobNum}, msg: $msg")
            service.handleJobComplete(this)
            // This returns OK for any msg, including null, and the job is removed later inside the
            // launched coroutine.
            return ReturnCode.OK
        }
    }
}

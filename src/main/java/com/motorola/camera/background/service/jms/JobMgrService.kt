package com.motorola.camera.background.service.jms

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.motorola.camera.background.provider.filedatacontract.FileUtils
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.ServiceBase
import com.motorola.camera.shared.McfUtil
import com.motorola.camera.shared.NotificationHelper
import com.motorola.camera.shared.Util
import com.motorola.camera3.R
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * Service hosting the job manager implementation. It handles the service life cycle across
 * restarts and keeps a foreground notification up to date while jobs are pending.
 */
class JobMgrService : ServiceBase(), CoroutineScope {

    private data class ProgressUpdates(
        val name: String = "",
        val feature: String = "",
        val progressLevel: Int,
        val progressMax: Int,
        val numPending: Int
    )

    /** State of the foreground notification */
    private enum class NotificationState {
        FOREGROUND,
        BACKGROUND
    }

    override val coroutineContext: CoroutineContext
        get() = mNotificationCoRoutine

    /** Private Interfaces */
    private lateinit var mImplIntf: IJobMgrService

    /** Notifications */
    private lateinit var mDefaultNotification: String
    private lateinit var mNotificationBuilder: Notification.Builder
    private lateinit var mNotificationManager: NotificationManager
    /**
     * Parent job for every coroutine launched on this service. internalStopSelf cancels it, and
     * after that any later launch from updateProgress or onStartCommand starts already cancelled.
     */
    private val mNotificationCoRoutine = Job()
    /**
     * Buffered channel of capacity ARRAY_SIZE (50): senders suspend only once 50 updates are
     * queued ahead of the collector, so callers of updateProgress don't block while the
     * notification is being rebuilt.
     */
    private val mProgressUpdateChannel = Channel<ProgressUpdates>(ARRAY_SIZE)

    /** Set when the service was restarted by Android or started as keep-alive */
    private var restartedByAndroid = false

    /** Android notification context / state */
    private var mNotificationState = NotificationState.BACKGROUND
    private val mNotificationLock = ReentrantLock()
    private var mBindRefCount = 0

    init {
        // Base class settings. START_STICKY asks the system to restart the service after it is
        // killed, and rebinding is allowed.
        TAG = JobMgrService::class.simpleName
        mStartMode = START_STICKY
        mAllowRebind = true
        mBindRefCount = 0
    }

    /** Stop the service */
    private fun internalStopSelf(forced: Boolean) {
        Log.i(
            TAG,
            "internalStopSelf() mBindRefCount=$mBindRefCount, forced=$forced, jobs remaining=${mImplIntf.numPendingJobs()}"
        )

        // Stop the service only if no active bindings or if this is a forced request.
        if (mBindRefCount <= 0 || forced) {
            // The job manager is deinitialized before the notification coroutine and the
            // foreground state are torn down.
            mImplIntf.deinitialize()

            // The state is switched under the lock before the coroutines are cancelled, so an
            // update that is still being handled sees BACKGROUND and doesn't post the notification
            // again.
            mNotificationLock.withLock { mNotificationState = NotificationState.BACKGROUND }
            mNotificationCoRoutine.cancelChildren()
            mNotificationCoRoutine.cancel()
            Looper.getMainLooper()
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * Called when a component binds to a service with bindService()
     * Returns the communication channel to the service.
     */
    override fun onBind(intent: Intent): IBinder {
        // Every bind and rebind counts as one reference. onUnbind resets the count to zero,
        // because the framework calls it only after the last client is gone.
        mBindRefCount += 1
        return mBinding
    }

    override fun onCreate() {
        super.onCreate()

        mBinding = JobMgrServiceImpl(baseContext, this)
        mImplIntf = IJobMgrService.Stub.asInterface(mBinding)
        mDefaultNotification =
            getString(R.string.status_pending_process_img_message)
        // This assignment overwrites the previous one, so the foreground service description is
        // the text shown.
        mDefaultNotification =
            getString(R.string.desc_camera_fg_service_notification)
        mNotificationBuilder =
            NotificationHelper.buildCameraForegroundNotification(this)
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Update the foreground notification with pending requests
        launch {
            val executor = JobMgrService::class.simpleName + ".executor"
            while (true) {
                select<Unit> {
                    mProgressUpdateChannel.onReceive { progress ->
                        Log.i(executor, "progress.onReceive: state: $mNotificationState, pending: ${progress.numPending}")

                        // Only a service in the foreground state touches the notification. With
                        // zero pending jobs the notification is removed instead of being
                        // refreshed.
                        if (mNotificationState == NotificationState.FOREGROUND) {
                            if (progress.numPending == 0) {
                                Looper.getMainLooper()
                                stopForeground(Service.STOP_FOREGROUND_REMOVE)
                                // A notification posted with notify outside the foreground is not
                                // removed by stopForeground, so it is cancelled as well.
                                mNotificationManager.cancel(NOTIFY_ID)
                            } else {
                                val notifMsg = mDefaultNotification
                                mNotificationBuilder.setContentText(notifMsg)
                                mNotificationBuilder.setStyle(Notification.BigTextStyle().bigText(notifMsg))
                                // Zero max with indeterminate set shows a spinning bar. The
                                // progressLevel and progressMax carried by the update are not
                                // shown.
                                mNotificationBuilder.setProgress(0, 0, true)
                                mNotificationManager.notify(NOTIFY_ID, mNotificationBuilder.build())
                            }
                        }

                        // If the service was restarted by Android and all currently
                        // pending jobs complete, call internalStopSelf to clean
                        // things up.
                        if (restartedByAndroid) {
                            // Progress updates alone don't say whether the job manager is idle, so
                            // the real pending count is read again here before shutting down.
                            val args = mImplIntf.numPendingJobs()
                            if (args <= 0) {
                                internalStopSelf(false)
                            }
                        }
                    }
                }
            }
        }

        // Enter the foreground notification state
        mNotificationLock.withLock { mNotificationState = NotificationState.FOREGROUND }

        // Initialize the base dir
        FileUtils.createBaseDir(this)
    }

    override fun onDestroy() {
        mImplIntf.cleanUp()
        super.onDestroy()
    }

    override fun onRebind(intent: Intent?) {
        mBindRefCount += 1
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A missing intent or a missing extra both count as a normal, non keep-alive start.
        val keepAliveStart = intent?.getBooleanExtra(KEEP_ALIVE_START, false) ?: false

        // If the intent is null we were restarted
        restartedByAndroid = if (intent == null) {
            true
        } else {
            keepAliveStart
        }

        Log.i(
            TAG,
            "onStartCommand: flags=$flags startId=$startId keepAlive=$keepAliveStart hasIntent=${intent != null}"
        )

        if (keepAliveStart) {
            startForegroundService()
        }

        // Re-initialize the job manager when the service is restarted
        if (restartedByAndroid) {
            // Complete pending requests
            launch(mNotificationCoRoutine) {
                val device = Util.getDevice()
                val mcfConfig = McfUtil.readMcfConfig(this@JobMgrService, device, false)
                val rc = mImplIntf.initialize(device, mcfConfig)
                Log.i(
                    TAG,
                    "initializeSelf, return code is: $rc, restarted as fallback: $restartedByAndroid, pendingJobs: ${mImplIntf.numPendingJobs()}"
                )

                when {
                    // OK means initialization left nothing pending, so the service stops unless
                    // clients are still bound.
                    rc == ReturnCode.OK -> {
                        // Nothing is pending, so shut down.
                        internalStopSelf(false)
                    }
                    rc == ReturnCode.PENDING_JOBS -> {
                        // Add ourselves to foreground as we have pending requests
                        startForegroundService()
                    }
                    // On a failed transaction with no jobs left, only the foreground state is
                    // dropped and the service keeps running.
                    rc == ReturnCode.FAILED_TRANSACTION && restartedByAndroid -> {
                        if (mImplIntf.numPendingJobs() == 0) {
                            Looper.getMainLooper()
                            stopForeground(Service.STOP_FOREGROUND_REMOVE)
                        }
                    }
                }
            }
        }
        return mStartMode
    }

    override fun onUnbind(intent: Intent): Boolean {
        // All binders are gone once this is called.
        mBindRefCount = 0
        // The service stops only once no jobs remain. Otherwise the restart path or the progress
        // loop stops it later.
        if (mImplIntf.numPendingJobs() <= 0) {
            // Don't stop the service while requests are still pending.
            internalStopSelf(false)
        }
        // Returning true makes the system call onRebind on later binds, which keeps the reference
        // count in step.
        return mAllowRebind
    }

    /** Queues a progress update for the foreground notification */
    fun updateProgress(progress: Int, progressMax: Int, pending: Int) {
        launch {
            mProgressUpdateChannel.send(
                ProgressUpdates(progressLevel = progress, progressMax = progressMax, numPending = pending)
            )
        }
    }

    /** Starts the foreground service */
    fun startForegroundService() {
        Looper.getMainLooper()
        // Starting in the foreground can be refused when the app is in the background. The service
        // then keeps running without foreground priority instead of crashing.
        try {
            startForeground(NOTIFY_ID, mNotificationBuilder.build())
        } catch (exception: ForegroundServiceStartNotAllowedException) {
            Log.w(
                TAG,
                "App not allowed to update service to foreground priority. Will continue as background service",
                exception
            )
        }
    }

    private companion object {
        const val KEEP_ALIVE_START = "com.motorola.camera3.EXTRA_KEEP_ALIVE_START"
        const val NOTIFY_ID = 4
        const val ARRAY_SIZE = 50
    }
}

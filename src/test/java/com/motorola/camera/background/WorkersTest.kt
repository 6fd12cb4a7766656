/*
 * Runs two of the app's WorkManager workers directly under Robolectric, without a WorkManager
 * instance. Every worker gets WorkerParameters from params(), whose executors run work inline on
 * the calling thread. The keep-alive job is called through doWork and judged by the service start
 * it leaves on the application shadow. The cache serializer worker is created by class name
 * through the default WorkerFactory and run through startWork, with the config singleton set
 * before the run and cleared after it.
 */
package com.motorola.camera.background

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.motorola.camera.background.service.jms.JobMgrKeepAliveJob
import com.motorola.camera.background.service.jms.JobMgrService
import com.motorola.camera.mcfcache.McfCacheSerializerWorker
import com.motorola.camera.utility.McfInitConfig
import java.util.UUID
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's WorkManager workers, run through their doWork. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Both the background executor and the task executor run each task at once on the caller's
     * thread, so startWork's future is already complete when get() is called. The progress and
     * foreground updaters return futures that nothing completes.
     */
    private fun params(): WorkerParameters {
        val direct = Executor { it.run() }
        return WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
    }

    @Test
    fun keepAliveJobStartsJobManagerServiceInKeepAliveMode() {
        assertEquals(ListenableWorker.Result.success(), JobMgrKeepAliveJob(context, params()).doWork())

        // nextStartedService takes the oldest recorded startService intent off the shadow's queue,
        // so this reads the one start that doWork made.
        val started = shadowOf(context).nextStartedService
        assertEquals(JobMgrService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("com.motorola.camera3.EXTRA_KEEP_ALIVE_START", false))
    }

    @Test
    fun mcfCacheSerializerWorkerSucceedsAsWorkManagerRunsIt() {
        // the phone's MCF engine config (an asset of the device's build, not in the tree), as held once read
        McfInitConfig.INSTANCE.mConfig = "{}".toByteArray()
        // Going through createWorkerWithDefaultFallback builds the worker by reflection from its
        // class name, the way WorkManager does, so a missing (Context, WorkerParameters)
        // constructor fails here.
        val worker = WorkerFactory.getDefaultWorkerFactory()
            .createWorkerWithDefaultFallback(context, McfCacheSerializerWorker::class.java.name, params())!!

        assertEquals(ListenableWorker.Result.success(), worker.startWork().get())
        McfInitConfig.INSTANCE.mConfig = null
    }
}

/*
 * A singleton that runs two loading tasks per capture id on one background thread: the media store
 * thumbnail and the large preview from the photos provider. loadThumbnail joins the tasks already
 * registered for the id, or creates, registers and queues new ones. Each task's done removes its
 * own map entry under the manager's lock, copies its waiting list, and hands the result to the
 * thumbnails outside the lock. The maps and the waiting lists are shared between caller threads
 * and the worker, and are guarded only by the manager's monitor.
 */
package com.motorola.camera.ui.widgets.gl.photoroll

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.Size
import com.motorola.camera.CameraData
import com.motorola.camera.provider.photos.PhotosProvider
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/**
 * Loads gallery thumbnails off the UI thread. One task runs per capture id and is shared by
 * every iThumbnail waiting for that capture; a task is cancelled only when its list of
 * thumbnails is empty. Callers lock on [sInstance] while they touch the task maps.
 */
class ThumbnailManager private constructor() {
    /**
     * Keyed by capture id; an entry lives from the time its task is queued until its done runs.
     */
    @JvmField
    val mLoadBitmapTaskMap = HashMap<Long, LoadBitmapTask>()

    @JvmField
    val mLargeKindBitmapTaskMap = HashMap<Long, UpdateLargeKindBitmapTask>()

    /**
     * One thread runs the tasks one at a time in the order they were queued, so a capture's load
     * waits behind all earlier ones.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Starts loading the thumbnail of the capture [thumbnail] shows, or joins the task already
     * loading it. Without [targetSize] the thumbnail has the media store's mini size.
     */
    @Synchronized
    fun loadThumbnail(context: Context, thumbnail: iThumbnail, targetSize: Size?) {
        // A thumbnail without camera data queues nothing.
        val cameraData = thumbnail.getCameraData() ?: return
        val id = cameraData.id
        val loadTask = mLoadBitmapTaskMap[id]
        // A joining thumbnail gets the size of the running task, so a different targetSize has no
        // effect for this capture until that task finishes.
        if (loadTask != null) {
            loadTask.mThumbnailList.add(thumbnail)
        } else {
            // The queued work keeps the application context rather than the caller's context.
            val task = LoadBitmapTask(context.applicationContext, cameraData, targetSize ?: MINI_SIZE)
            task.mThumbnailList.add(thumbnail)
            mLoadBitmapTaskMap[id] = task
            executor.execute(task)
        }
        // The large-preview task is joined or created on its own, so every call leaves both tasks
        // waiting for the capture.
        val largeKindTask = mLargeKindBitmapTaskMap[id]
        if (largeKindTask != null) {
            largeKindTask.mThumbnailList.add(thumbnail)
        } else {
            val task = UpdateLargeKindBitmapTask(cameraData)
            task.mThumbnailList.add(thumbnail)
            mLargeKindBitmapTaskMap[id] = task
            executor.execute(task)
        }
    }

    /**
     * Loads the media store thumbnail of a capture and hands it to the waiting thumbnails; a
     * capture that cannot be read gives an EMPTY thumbnail.
     */
    inner class LoadBitmapTask(context: Context, private val cameraData: CameraData, size: Size) :
        FutureTask<Bitmap?>(Callable { loadBitmap(context, cameraData, size) }) {
        @JvmField
        val mThumbnailList = ArrayList<iThumbnail>()

        override fun done() {
            val thumbnails = synchronized(this@ThumbnailManager) {
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a later task for the same id stays registered.
                mLoadBitmapTaskMap.remove(cameraData.id, this)
                // The copy is taken under the lock, so loadThumbnail cannot change the list during
                // delivery; thumbnails that arrive after the removal start a new task.
                ArrayList(mThumbnailList)
            }
            // A cancelled task hands nothing to its thumbnails.
            if (isCancelled) return
            // done runs after completion, so get does not block; an exception from loadBitmap
            // becomes null and, below, EMPTY.
            val bitmap = try { get() } catch (e: Exception) { null }
            val type = when {
                bitmap == null -> ThumbnailType.EMPTY
                // A dataType of 1 gives VIDEO; every other value gives PHOTO.
                cameraData.dataType == 1 -> ThumbnailType.VIDEO
                else -> ThumbnailType.PHOTO
            }
            // The call runs on the thread that completed the task, normally the executor thread.
            thumbnails.forEach { it.setBitmap(bitmap, type) }
        }
    }

    /**
     * Reads the larger preview the photos provider keeps for a capture in processing and hands
     * it to the waiting thumbnails; nothing is handed over when there is none.
     */
    inner class UpdateLargeKindBitmapTask(private val cameraData: CameraData) :
        FutureTask<Bitmap?>(Callable { PhotosProvider.getLargeKindThumbnail(cameraData, false) }) {
        @JvmField
        val mThumbnailList = ArrayList<iThumbnail>()

        override fun done() {
            val thumbnails = synchronized(this@ThumbnailManager) {
                mLargeKindBitmapTaskMap.remove(cameraData.id, this)
                ArrayList(mThumbnailList)
            }
            if (isCancelled) return
            // Unlike the thumbnail task, a null or failed result returns without calling the
            // thumbnails at all.
            val bitmap = try { get() } catch (e: Exception) { null } ?: return
            thumbnails.forEach { it.setLargeKindBitmap(cameraData, bitmap) }
        }
    }

    companion object {
        private const val TAG = "ThumbnailManager"
        /**
         * The request size used when loadThumbnail gets no targetSize.
         */
        private val MINI_SIZE = Size(512, 384)

        @JvmField
        val sInstance = ThumbnailManager()

        private fun loadBitmap(context: Context, cameraData: CameraData, size: Size): Bitmap? {
            // A capture without a uri loads nothing and ends up as an EMPTY thumbnail.
            val uri = cameraData.uri ?: return null
            return try {
                // ContentResolver.loadThumbnail throws IOException when it cannot produce a
                // thumbnail; any other exception escapes into the task, and get then turns it into
                // null.
                context.contentResolver.loadThumbnail(uri, size, null)
            } catch (e: IOException) {
                Log.w(TAG, "Cannot load thumbnail of $uri", e)
                null
            }
        }
    }
}

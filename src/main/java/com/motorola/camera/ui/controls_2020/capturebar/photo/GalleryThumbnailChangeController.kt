/*
 * Keeps the capture bar's gallery thumbnail in step with the newest capture and reports bitmaps
 * through the two constructor callbacks. Data comes from three sources: post-capture preview
 * frames, completed saves and a last-capture query. Each source moves its work onto the executor
 * through submitTask, and the work ends in handleCameraData. handleCameraData filters candidates
 * with isNewGallerySequenceAvailable and records visibleCameraData and updateOnly. It then either
 * passes a bitmap to setBitmap or setLargeKindBitmap, or asks ThumbnailManager to load one.
 * Capture and save callbacks reach this controller only after registerPostCapture has added it as
 * a listener.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.graphics.Bitmap
import android.text.TextUtils
import com.motorola.camera.ui.widgets.gl.PostCaptureFrame
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.EventListener
import com.motorola.camera.SecureDataHelper
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.ShotType
import com.motorola.camera.Util
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.McfJpegRequestHolder
import com.motorola.camera.ui.widgets.gl.PostCapture
import com.motorola.camera.ui.widgets.gl.PostCapture.PostCaptureListener
import com.motorola.camera.ui.widgets.gl.photoroll.QueryLastCaptureTask
import com.motorola.camera.ui.widgets.gl.photoroll.QueryLastCaptureTask.LastCaptureHandler
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailManager
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType
import com.motorola.camera.ui.widgets.gl.photoroll.iThumbnail
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService

/**
 * A null executor makes submitTask drop every task, so none of the callbacks below reaches
 * handleCameraData.
 */
class GalleryThumbnailChangeController(
    var executor: ExecutorService?,
    val eventHandler: EventListener,
    val onImageAvailable: (bmp: Bitmap?, type: ThumbnailType, updateOnly: Boolean) -> Unit,
    val onLargeKindImageAvailable: (data: CameraData?,bmp: Bitmap?) -> Unit,
): iThumbnail, LastCaptureHandler, PostCaptureListener, SaveListener {

    /**
     * The candidate currently shown: getCameraData returns it, and isNewGallerySequenceAvailable
     * compares against it.
     */
    var visibleCameraData: CameraData? = null
    /**
     * Fallback that RefreshTask reads when the last-capture query answers null.
     */
    var lastCameraData: CameraData? = null
    /**
     * True from the moment the task started by queryLastCapture runs until RefreshTask with id 1
     * runs.
     */
    var refreshing = false
    /**
     * True when the accepted data has the same sequence id as the visible data, or when both ids
     * are null; it is passed along with every setBitmap call.
     */
    var updateOnly = false
    var queryLastCaptureTask: QueryLastCaptureTask? = null

    override fun getCameraData(): CameraData? {
        return visibleCameraData
    }

    /**
     * A null value clears the thumbnail. A non-null value is shown only if
     * isNewGallerySequenceAvailable accepts it. A bitmap is reloaded when the sequence changes, in
     * segmentation mode, or when force is set; otherwise only visibleCameraData and updateOnly
     * change.
     */
    fun handleCameraData(
        value: CameraData?,
        image: Bitmap?=null,
        largeKind: Bitmap?=null,
        force: Boolean = false
    ) {
        value?.let {
            // Read before visibleCameraData is replaced, so the comparison below sees the old id.
            val prevSeqId = visibleCameraData?.sequenceId
            if (isNewGallerySequenceAvailable(it)) {
                visibleCameraData = it
                val newSeqId = it.sequenceId
                val sameSequence = prevSeqId != null && newSeqId != null && prevSeqId.mSeqId == newSeqId.mSeqId
                // Must be set before any setBitmap call below, because setBitmap forwards it.
                // Example: previous id 7 and new id 7 give true; previous 7 and new 8 give false.
                updateOnly = sameSequence
                        || ((prevSeqId == null && newSeqId == null))
                if (!sameSequence || SettingsHelper.isSegmentationMode() || force) {
                    // Without a supplied bitmap, the thumbnail is loaded from the data's uri, or
                    // cleared when there is no uri.
                    if (image == null && largeKind == null) {
                        if (it.uri != null) {
                            val thumbnailManager = ThumbnailManager.sInstance
                            val uiContext = eventHandler.uiContext
                            // The load runs under the ThumbnailManager instance's lock, with this
                            // controller passed as the iThumbnail target.
                            synchronized(thumbnailManager) {
                                thumbnailManager.loadThumbnail(
                                    uiContext,
                                    this@GalleryThumbnailChangeController,
                                    null
                                )
                            }
                        } else {
                            setBitmap(null, ThumbnailType.EMPTY)
                        }
                    } else {
                        image?.let {
                            // A dataType of 1 gives VIDEO. In segmentation mode, a new sequence
                            // (updateOnly false) gives SEGMENTATION_FIRST_SHOT. Every other case
                            // gives PHOTO.
                            setBitmap(
                                it,
                                if (visibleCameraData?.dataType == 1) ThumbnailType.VIDEO
                                else if (SettingsHelper.isSegmentationMode() && updateOnly == false)
                                    ThumbnailType.SEGMENTATION_FIRST_SHOT
                                else ThumbnailType.PHOTO
                            )
                        }
                        largeKind?.let {
                            setLargeKindBitmap(visibleCameraData, it)
                        }
                    }
                }
            }
        } ?: run {
            // The thumbnail is cleared only when photos processing is supported; otherwise a null
            // value leaves it as is.
            if (LaunchGalleryTask.isPhotosProcessingSupported() == true) {
                visibleCameraData = null
                setBitmap(null, ThumbnailType.EMPTY)
                // In secure app mode, the secure media ids and the secure data list are also
                // emptied. The SecureDataHelper instance is created first if none exists.
                if (CameraApp.sInstance.mSecure) {
                    SecureMediaIdsManager.getInstance().mMediaIds.clear()
                    if (SecureDataHelper.sInstance == null) {
                        SecureDataHelper.sInstance = SecureDataHelper()
                    }
                    val secureDataList = SecureDataHelper.sInstance.mSecureDataList
                    if (secureDataList != null && !secureDataList.isEmpty()) {
                        secureDataList.clear()
                    }
                }
            }
        }
    }

    /**
     * Whether [data] should replace the currently visible thumbnail data.
     */
    private fun isNewGallerySequenceAvailable(data: CameraData): Boolean {
        val prevSeqId = visibleCameraData?.sequenceId
        // Data without a sequence id is always accepted.
        val newSeqId = data.sequenceId ?: return true
        val prevDateTaken = visibleCameraData?.dateTaken
        // In timelapse mode, a file whose base name contains the visible file's base name is
        // accepted before any other check. Example: visible "clip.mp4" and new "clip_2.mp4" give
        // "clip_2", which contains "clip".
        if (SettingsHelper.isTimelapseMode()) {
            val fileName = data.fileName
            val prevFileName = visibleCameraData?.fileName
            // Compare the file names without their extensions
            val sameBaseName = if (fileName != null && prevFileName != null && !TextUtils.isEmpty(prevFileName)
                && !TextUtils.isEmpty(fileName) && prevFileName.contains(".") && fileName.contains(".")
            ) {
                fileName.substring(0, fileName.lastIndexOf("."))
                    .contains(prevFileName.substring(0, prevFileName.lastIndexOf(".")))
            } else {
                false
            }
            if (sameBaseName) {
                return true
            }
        }
        // Video snapshots, cinemagraphs and multi-shot sequences with more than one shot are
        // rejected.
        val shotType = newSeqId.mShotType
        if (shotType == ShotType.VIDEO_SNAPSHOT || shotType == ShotType.CINEMA_GRAPH
            || (shotType == ShotType.MULTI && newSeqId.mShotCount > 1)
        ) {
            return false
        }
        // Raw data is rejected when the current mode supports a file format choice and FILE_FORMAT
        // holds 2.
        if (data.isRaw) {
            val fileFormat = SettingsManager.get(SettingsManager.FILE_FORMAT).mValue as Int
            if (SettingsHelper.isFileFormatSupportedByCurrentMode() && 2 == fileFormat) {
                return false
            }
        }
        // An older dateTaken is accepted only when nothing is visible. A matching id is accepted,
        // and otherwise a higher id wins. Example: visible id 5 taken at 100 and new id 6 taken at
        // 120 reach the third branch and give true. New id 4 taken at 120 reaches the last branch
        // and gives false.
        return if (prevDateTaken != null && prevDateTaken > data.dateTaken) {
            prevSeqId?.mSeqId == null
        } else if (prevSeqId != null && newSeqId.mSeqId == prevSeqId.mSeqId) {
            true
        } else if (newSeqId.mSeqId >= (prevSeqId?.mSeqId ?: 0)) {
            !(prevSeqId != null && prevSeqId.mSeqId == newSeqId.mSeqId)
        } else {
            prevSeqId?.mSeqId == null
        }
    }

    /**
     * Calls without a holder or sequence id are ignored. The CameraData is fetched by sequence id
     * on the calling thread, while the frame is copied and scaled on the executor.
     */
    override fun onPostCaptureAvailable(mcfJpegRequestHolder: McfJpegRequestHolder?, signal: PostCaptureFrame?) {
        mcfJpegRequestHolder?.mSeqId?.let {
            val cameraData = SaveImageService.getProcessingCameraData(it)
            submitTask(
                Runnable {
                    // The preview frame of the shot stands in as its thumbnail until the saved
                    // file can be loaded; the frame is read under its own lock.
                    val frame = signal ?: return@Runnable
                    val thumbnail = synchronized(frame) {
                        val bitmap = frame.bitmapFromBuffer
                        frame.getBuffer(bitmap)
                        Util.createMicroKindThumbnail(eventHandler.uiContext, bitmap, false)
                    }
                    handleCameraData(cameraData, thumbnail)
                }
            )
        }
    }

    override fun onSaveProcessing(file: CameraData?) {
    }

    /**
     * Saves from other sessions are ignored. A kept save goes to handleCameraData without a
     * bitmap, so the thumbnail is loaded from its uri when the sequence changed.
     */
    override fun onSaveComplete(file: CameraData?) {
        file?.let {
            if (!it.isFromCurrentSession) {
                return
            }
            submitTask(
                Runnable {
                    handleCameraData(it)
                }
            )
        }
    }

    override fun onSaveError(file: CameraData?) {
    }

    /**
     * Skipped in service mode. The query holds the event handler and this controller only weakly.
     */
    fun queryLastCapture() {
        if (SettingsHelper.isServiceMode() == true) {
            return
        }
        submitTask(
            Runnable {
                refreshing = true
                queryLastCaptureTask = QueryLastCaptureTask(WeakReference(eventHandler), WeakReference(this))
                queryLastCaptureTask?.execute()
            }
        )
    }

    /** The query's answer ends the refresh (RefreshTask id 1) on the executor. */
    override fun onLastCaptureSelected(cameraData: CameraData?) {
        submitTask(RefreshTask(this, cameraData, 1))
    }

    /**
     * Every bitmap update passes through here, tagged with the updateOnly value at that moment.
     */
    override fun setBitmap(image: Bitmap?, type: ThumbnailType) {
        onImageAvailable.invoke(image, type, updateOnly)
    }

    override fun setLargeKindBitmap(image: CameraData?,largeKind: Bitmap?) {
        onLargeKindImageAvailable.invoke(image,largeKind)
    }

    /** Adds this controller as save and post capture listener; callers run it on the executor. */
    fun registerPostCapture(capture: PostCapture) {
        // run() is called directly, so registration happens on the calling thread rather than
        // through submitTask.
        ListenerRegistrationTask(this, capture, 0).run()
    }

    /** Undoes registerPostCapture; callers run it on the executor. */
    fun unregisterPostCapture(capture: PostCapture) {
        ListenerRegistrationTask(this, capture, 1).run()
    }

    /**
     * Locks the executor so that the shutdown check and the submit happen together for callers
     * that lock the same object. A null or shut-down executor drops the task without notice.
     */
    fun submitTask(task: Runnable) {
        executor?.let { executor ->
            synchronized(executor){
                if(executor.isShutdown){
                    return
                }
                executor.submit(task)
            }
        }
    }

}

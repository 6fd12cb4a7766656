/*
 * Runs a bound service that takes save jobs over a Messenger and turns them into saves on
 * SaveImageService. A request (what 3) records the sender's reply messenger by task id and
 * acknowledges with event 7. It then posts the job to the save service's handler thread, where it
 * is routed by its "action" to background-processed saving, normal saving or cancellation.
 * Background jobs rebuild each slot's JPEG from file ids in the file data provider and merge in
 * the capture's metadata before queueing it. The save listener counts down each task's pending
 * saves in subTaskCount and replies 5 when they reach zero, or 6 on an error.
 */
package com.motorola.camera.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log

import androidx.core.os.BundleCompat

import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion
import com.motorola.camera.CameraData
import com.motorola.camera.CameraApp
import com.motorola.camera.background.provider.BgJobContext
import com.motorola.camera.Util
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.provider.BgJobContext.JpegFileId
import com.motorola.camera.background.provider.FileDataContract
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfAuxiliaryData
import com.motorola.camera.mcf.McfDepthRender
import com.motorola.camera.photometadata.PhotoMetadata
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveListener
import com.motorola.camera.utility.GsonUtility

import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.UUID

import kotlin.text.Charsets

class BgJobService : Service() {
    /**
     * Reply messenger per task id, stored when a what-3 request arrives and read by the save
     * listener and every error path. A repeated task id replaces the earlier messenger, and
     * nothing in this class removes entries.
     */
    private val responseMap = LinkedHashMap<TaskId, Messenger>()
    /**
     * Saves a task still waits for: the number of slots for background jobs and 1 for normal ones,
     * decremented by onSaveComplete. For example, a job context with 3 slots starts at 3, and the
     * third completion brings it to 0 and sends event 5.
     */
    private val subTaskCount = LinkedHashMap<TaskId, Int>()
    /**
     * Wraps a MessageHandler that holds this service weakly; its binder is what onBind returns, so
     * every client talks to this one handler and shares the two maps above.
     */
    private val messenger: Messenger = Messenger(MessageHandler(this))
    /**
     * Registered in onCreate and removed in onDestroy, so it hears about every CameraData that
     * SaveImageService saves, not only this service's jobs. Tasks missing from subTaskCount or
     * responseMap are passed over.
     */
    private val saveListener = object : SaveListener {

        // Decrements the task's count and replies only when it becomes exactly 0. A task with no
        // count entry is ignored. Extra completions drive the count below zero without a second
        // reply.
        override fun onSaveComplete(data: CameraData) {
            this@BgJobService.subTaskCount[data.taskID]?.let {
                val count = it - 1
                this@BgJobService.subTaskCount.put(data.taskID, count)
                if (count == 0) {
                    this@BgJobService.responseMap[data.taskID]?.let { receiver ->
                        notifyResultReceiver(receiver, data.taskID, 5)
                    }
                }
            }
        }

        // Replies 6 on the first error without touching subTaskCount, so a later completion that
        // brings the count to 0 can still send 5 for the same task.
        override fun onSaveError(data: CameraData) {
            this@BgJobService.responseMap[data.taskID]?.let { receiver ->
                notifyResultReceiver(receiver, data.taskID, 6)
            }
        }

        // Sends nothing for a null task id. A binder that is no longer alive, or that dies during
        // send, is only logged.
        fun notifyResultReceiver(messenger: Messenger, tId: TaskId?, event: Int) {
            tId?.run {
                if (messenger.binder.isBinderAlive) {
                    try {
                        messenger.send(
                            getResponseMessage(
                                event, this
                            )
                        )
                    } catch (e: DeadObjectException) {
                        Log.w(TAG, "Binder for task $this is dead", e)
                    }
                } else {
                    Log.w(TAG, "Binder for task $this is dead")
                }
            }
        }
    }

    /**
     * All clients get the same Messenger binder, so all requests go through one MessageHandler.
     */
    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()
        SaveImageService.addSaveListener(saveListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        SaveImageService.removeSaveListener(saveListener)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * carries no work.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service. The
     * weak reference lets the service be collected while messages are still queued; once it is
     * gone, requests are dropped without a reply.
     */
    class MessageHandler(service: BgJobService) : Handler() {
        private val bgJobService: WeakReference<BgJobService?> = WeakReference(service)

        /**
         * Any exception thrown while handling the message is turned into event 6 for the task, but
         * only if its task id was already put in responseMap.
         */
        override fun handleMessage(msg: Message) {
            try {
                when (msg.what) {
                    3 -> {
                        // getTaskID also sets the bundle's class loader so TaskId can be
                        // unparceled. A request without a task id is dropped with no
                        // acknowledgement.
                        val tId = bgJobService.get()?.run {
                            getTaskID(msg.data)
                        }
                        tId?.run {
                            bgJobService.get()?.let { service ->
                                service.responseMap[tId] = msg.replyTo
                                // The acknowledgement goes out right away, before any saving has
                                // started.
                                acknowledgeJob(msg, tId)
                                // A missing action reads as 0, which reaches the else branch and
                                // cancels the job.
                                val action = msg.data.getInt("action", 0)
                                // The data is copied because the Message is recycled once
                                // handleMessage returns, and the posted block runs later.
                                val data = Bundle(msg.data)
                                // The save work, including writes to subTaskCount, runs on the
                                // save service's handler thread. Exceptions thrown inside this
                                // block are not caught by the surrounding try.
                                SaveImageService.LazyLoader.INSTANCE.mServiceHandler.post {
                                    when (action) {
                                        Contract.ACTION_PROCESS -> {
                                            service.saveBgProcessImage(data, service, null)
                                        }
                                        Contract.ACTION_PROCESS_NORMAL -> {
                                            service.saveNormalProcessImage(data, service, null)
                                        }
                                        else -> {
                                            service.cancelSaveImage(data)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // what 4 is accepted and does nothing, instead of going to the default Handler
                    // behaviour.
                    4 -> {
                        // handled without any further work
                    }
                    else -> {
                        super.handleMessage(msg)
                    }
                }
            } catch (e: Exception) {
                // buildBundle copies the request's data, so the task_id put there by the client is
                // the one looked up.
                Log.e(TAG, "Exception while handling : " + msg.what, e)
                bgJobService.get()?.let { service ->
                    buildBundle(msg.data).let { bundle ->
                        service.responseMap[bundle.getParcelable<TaskId>("task_id")]?.let {
                            notifyJobStatus(
                                it, bundle.getParcelable("task_id"), 6
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves one image per slot of the job context. Each slot's JPEG, maker notes, app6 and
     * thumbnail are read from the file data provider, merged with the capture's own metadata, and
     * queued with SaveImageService.saveImage. Capture data comes from inputInfo when given,
     * otherwise from the DB_URI record.
     */
    fun saveBgProcessImage(
        data: Bundle, context: Context, inputInfo: CapturedImageMediaData?
    ) {
        // isValidData is true only while SaveImageService still holds a processing record for the
        // task's jobNum; otherwise the job is cancelled. A bundle with no task_id throws
        // IllegalArgumentException here, outside this method's try.
        if (!isValidData(data)) {
            Log.w(TAG, "Duplicate job. Job will be ignored. Data received: $data")
            cancelSaveImage(data)
            return
        }

        try {
            // A missing JOB_CONTEXT turns into the text "null" rather than null before it is
            // parsed.
            val jobContext = data.getString("JOB_CONTEXT").toString()
            val alContext = BgServiceCompanion.parseJobContext(jobContext)
            val tId = getTaskID(data)
            // The count is set before any slot is queued, so the listener counts down from the
            // full number of slots.
            tId?.let { subTaskCount[tId] = alContext.size }

            // Sorting by slot makes the alternate indexes follow slot order, and puts the highest
            // slot last as the one that is not treated as an alternate copy.
            val altJpegBundles = alContext.toList().sortedWith(compareBy { it.second.slot })
            var alternateShotIndex = 0
            var altUUID = UUID.randomUUID().toString()

            altJpegBundles.forEachIndexed { slotIndex, (_, altShot) ->
                if (altShot.jpegFids.size < 5) {
                    Log.e(
                        TAG, "missing Jpeg components: jpeg/thumb/exit/makenote/app6, "
                                + "component count = " + altShot.jpegFids.size
                                + " which should be >= 5"
                    )
                    throw IOException("missing Jpeg components")
                }
                // With 3 slots, indexes 0 and 1 are alternate shots and index 2 is not. A single
                // slot is never an alternate shot.
                val isAltShot = (altJpegBundles.size > 1 && (slotIndex < altJpegBundles.size - 1))
                var inputData: CapturedImageMediaData?
                if (inputInfo != null) {
                    //Every alternate shot except the last one saves its own copy of the input data
                    if (isAltShot) {
                        // The JSON round trip gives each alternate shot its own record and shot
                        // bundle. The next line puts the same buffer object on the copy, and it is
                        // replaced later by this slot's merged buffer.
                        inputData = GsonUtility.convertFromJson(
                            GsonUtility.convertToJson(inputInfo)
                        )
                        inputData.byteBuffer = inputInfo.byteBuffer
                        inputData.mCaptureRecord.mShotBundle.putAll(data)
                    } else {
                        // The last slot changes inputInfo itself instead of a copy.
                        inputData = inputInfo
                        inputData.mCaptureRecord.mShotBundle.putAll(data)
                    }
                } else {
                    // Without inputInfo, each slot reads its own record from DB_URI, so slots
                    // never share an object.
                    inputData = retrieveCaptureData(context, data)
                }

                val captureRecord = inputData.mCaptureRecord as ImageCaptureRecord
                // The job's slot number is shifted by one into ShotSlot, so slot 0 maps to the
                // ShotSlot with ordinal 1. A slot beyond the enum throws an exception that neither
                // catch below handles.
                val shotSlot = Mcf.ShotSlot.values()[altShot.slot.toInt() + 1]
                if (altJpegBundles.size > 1) {
                    inputData.mShotSlot = shotSlot
                    //all alternate shots of this job share the same UUID
                    captureRecord.mShotBundle.putBoolean("ALTERNATE_SHOT", true)
                    captureRecord.mShotBundle.putString("UUID", altUUID)
                    // The key includes the slot name and the value counts up across the sorted
                    // slots: 0, 1, 2 for three slots.
                    captureRecord.mShotBundle.putInt(
                        "alternate_shot_index_" + inputData.mShotSlot.name, alternateShotIndex++
                    )
                    //Only the default slot keeps the motion video file
                    if (inputData.mShotSlot != Mcf.ShotSlot.DEFAULT) {
                        inputData.setMotionVideoFile(null)
                    }
                } else {
                    // Only these three slots set a snap type for a single-slot job; any other slot
                    // keeps the snap type the capture data already has.
                    if (shotSlot == Mcf.ShotSlot.AI_LLS) {
                        inputData.mSnapType = CapturedImageMediaData.SnapType.AI_LLS
                    } else if (shotSlot == Mcf.ShotSlot.AI_IST) {
                        inputData.mSnapType = CapturedImageMediaData.SnapType.AI_IST
                    } else if (shotSlot == Mcf.ShotSlot.AI_CUD) {
                        inputData.mSnapType = CapturedImageMediaData.SnapType.AI_CUD
                    }
                }
                // Start time for the KPI_DEBUG duration log.
                val wallHit = SystemClock.elapsedRealtime()
                val algContext = BgServiceCompanion.parseAlgContext(altShot.jpegFids)
                val jFileIds = algContext.jpegFids
                val thumbFid = algContext.thumbFid
                val exifFid = algContext.exifFid
                val makerNoteFid = algContext.makerNoteFid
                val app6Fid = algContext.app6Fid
                val auxFid = algContext.auxliaryDataFid
                // -1 marks an absent id. The JPEG list and the thumbnail, exif, maker note and
                // app6 ids are all required, while the auxiliary id is optional.
                if (jFileIds.isEmpty() || thumbFid == -1L
                    || exifFid == -1L
                    || makerNoteFid == -1L
                    || app6Fid == -1L
                ) {
                    Log.e(
                        TAG,
                        "invalid Jpeg file Id(s): [thumbFid=$thumbFid, exifFid=$exifFid"
                                + ", makerNoteFid=$makerNoteFid, app6Fid=$app6Fid]"
                    )
                    throw IOException("invalid Jpeg file Id(s)")
                }
                // The exif data is fetched but only logged below. Missing maker notes or app6
                // abort the job with event 6.
                val exifData =
                    FileDataContract.retrieveFileInBuffer(context, exifFid)
                val makerNotes =
                    FileDataContract.retrieveFileInBuffer(context, makerNoteFid)
                val app6 = FileDataContract.retrieveFileInBuffer(context, app6Fid)
                if (makerNotes == null || app6 == null) {
                    Log.e(TAG, "missing meta data: [exif=$exifData, makerNote=$makerNotes, app6=$app6]")
                    throw IOException("missing meta data")
                }

                // The first JPEG id is used by default. For bokeh scenes, the last entry with
                // category RENDER replaces it.
                var bgJpegFid = jFileIds[0]!!.fid
                if (captureRecord.mSceneMode.isBokeh) {
                    for (jpg in jFileIds) {
                        if (jpg!!.category == "RENDER") {
                            bgJpegFid = jpg.fid
                        }
                    }
                }
                val jpgArray = FileDataContract.retrieveFileInBuffer(context, bgJpegFid)
                // FileNotFoundException is an IOException, so it is reported as event 6 by the
                // catch below.
                if (jpgArray == null) {
                    Log.e(TAG, "BG Jpeg is null for shot:$bgJpegFid")
                    throw FileNotFoundException("no file to retrieve")
                }

                val jpgStream = ByteArrayInputStream(jpgArray)
                // The background JPEG supplies the pixels. The capture's original buffer supplies
                // the metadata copied into it, and the job's maker notes and app6 then override
                // those parts.
                val photoMetaObj = PhotoMetadata(jpgStream)

                val metaStream = ByteArrayInputStream(
                    inputData.byteBuffer.array(), inputData.byteBuffer.position(),
                    inputData.byteBuffer.limit()
                )

                photoMetaObj.copyPhotoMetadata(PhotoMetadata(metaStream))
                if (exifData != null) {
                    Log.e(TAG, "Exif currently not supported by BgProcessing")
                }

                //Use the original maker note and app6 data
                photoMetaObj.setMakernoteByteArray(makerNotes)
                photoMetaObj.setApp6ByteArray(app6)

                // A missing thumbnail is skipped rather than treated as an error.
                val thumb = FileDataContract.retrieveFileInBuffer(context, thumbFid)
                thumb?.run { photoMetaObj.setThumbnailBytes(this) }

                val imageDim = FileDataContract.getImageDims(context, bgJpegFid)
                // Dimensions are written only when both are positive. A 4000×3000 image sets
                // ImageWidth and PixelXDimension to "4000", and ImageLength and PixelYDimension to
                // "3000".
                if ((imageDim?.width ?: 0) > 0 && (imageDim?.height ?: 0) > 0) {
                    val width = imageDim?.width.toString()
                    val height = imageDim?.height.toString()
                    photoMetaObj.setAttribute("ImageWidth", width)
                    photoMetaObj.setAttribute("ImageLength", height)
                    photoMetaObj.setAttribute("PixelXDimension", width)
                    photoMetaObj.setAttribute("PixelYDimension", height)
                }

                // The merged JPEG bytes replace this slot's buffer, so the save uses them instead
                // of the original capture bytes.
                val mergedBuffer = ByteBuffer
                    .wrap(photoMetaObj.saveAttributesToByteArray(false))

                inputData.byteBuffer = mergedBuffer

                // without a valid depth map the job is saved as a normal image instead
                val isAddedAuxBuffer = (captureRecord.mSceneMode.isBokeh && auxFid != -1L
                        && !loadAuxiliaryData(auxFid, jFileIds, captureRecord, context))

                // This is true only for a bokeh slot with an auxiliary id whose depth map is
                // missing. In that case the whole job bundle goes through saveNormalProcessImage,
                // which sets the task's count to 1 and reloads capture data, and this slot's
                // merged buffer is never saved. loadAuxiliaryData can also throw IOException,
                // which ends the loop with event 6.
                if (isAddedAuxBuffer) {
                    saveNormalProcessImage(
                        data, this@BgJobService.applicationContext, null
                    )
                }
                if (Util.KPI_DEBUG) {
                    Log.d(TAG, "saveBgProcessImage dur:" + (SystemClock.elapsedRealtime() - wallHit))
                }
                if (!isAddedAuxBuffer) {
                    SaveImageService.saveImage(inputData)
                }
            }
        } catch (ex: IllegalArgumentException) {
            // IllegalArgumentException comes from retrieveCaptureData, readByteRecord or
            // deserialization. Both catches report event 6 only when the task has a registered
            // receiver.
            Log.e(TAG, "Failed to save Image: ", ex)
            buildBundle(data).let { bundle ->
                responseMap[bundle.getParcelable<TaskId>("task_id")]?.let {
                    notifyJobStatus(it, bundle.getParcelable("task_id"), 6)
                }
            }
        } catch (ie: IOException) {
            Log.e(TAG, "Failed to save Image: ", ie)
            buildBundle(data).let { bundle ->
                responseMap[bundle.getParcelable<TaskId>("task_id")]?.let {
                    notifyJobStatus(it, bundle.getParcelable("task_id"), 6)
                }
            }
        }
    }

    /**
     * Saves the capture as a single NORMAL image. Its JPEG keeps its own content except for the
     * maker notes, which are taken from the job context when that context names them.
     */
    fun saveNormalProcessImage(
        data: Bundle, context: Context, inputInfo: CapturedImageMediaData?
    ) {
        if (!isValidData(data)) {
            Log.w(TAG, "Duplicate job. Job will be ignored. Data received:$data")
            cancelSaveImage(data)
            return
        }

        try {
            val tId = getTaskID(data)
            // This overwrites any count set earlier for the task, including the slot count from
            // saveBgProcessImage.
            tId?.let { subTaskCount[tId] = 1 }

            var mediaData: CapturedImageMediaData?
            if (inputInfo != null) {
                mediaData = inputInfo
                mediaData.mCaptureRecord.mShotBundle.putAll(data)
            } else {
                mediaData = retrieveCaptureData(context, data)
            }

            val captureRecord = mediaData.mCaptureRecord as ImageCaptureRecord
            captureRecord.mInstanceType = Mcf.InstanceType.NORMAL
            addMetadataToJpeg(data, mediaData)
            SaveImageService.saveImage(mediaData)
        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "Failed to save Image ", ex)
            buildBundle(data).let { bundle ->
                responseMap[bundle.getParcelable<TaskId>("task_id")]?.let {
                    notifyJobStatus(it, bundle.getParcelable("task_id"), 6)
                }
            }
        } catch (ie: IOException) {
            Log.e(TAG, "Failed to save Image ", ie)
            buildBundle(data).let { bundle ->
                responseMap[bundle.getParcelable<TaskId>("task_id")]?.let {
                    notifyJobStatus(it, bundle.getParcelable("task_id"), 6)
                }
            }
        }
    }

    /**
     * Drops the task's pending processing record, if there is one, and replies 5, the same event
     * as a finished save. The reply is sent only when a receiver was registered.
     */
    fun cancelSaveImage(data: Bundle) {
        val tId = BundleCompat.getParcelable(data, "task_id", TaskId::class.java)
        val resultReceiver = responseMap[tId]
        if (tId != null) {
            val saveService = SaveImageService.LazyLoader.INSTANCE
            val saveTask = saveService.mProcessingRecords[tId.jobNum.toInt()]
            saveTask?.let {
                // The pending record and its media file are dropped on the save queue rather than on
                // the calling thread.
                saveService.addSaveRunnable {
                    saveService.removeCameraData(it)
                }
            }
            resultReceiver?.let {
                notifyJobStatus(it, tId, 5)
                // The early return keeps the warning below for the case where no receiver is
                // registered.
                return
            }
            Log.w(TAG, "resultReceiver is null")
        } else {
            Log.w(TAG, "Missing taskID/callback information")
        }
    }

    /**
     * The "action" of a job sent to this service: the image was processed by the background
     * service, or it falls back to the normal processing (SaveImageServiceHandler.processJob).
     */
    object Contract {
        /**
         * handleMessage routes 100 to saveBgProcessImage and 200 to saveNormalProcessImage; any
         * other value, including the default 0, goes to cancelSaveImage.
         */
        const val ACTION_PROCESS = 100
        const val ACTION_PROCESS_NORMAL = 200
    }

    companion object {
        const val TAG: String = "BgJobService"

        /**
         * The defaults are written first so the caller's values override them. ERROR_CASE is
         * written last, so the tag wins even when the caller's bundle already holds that key.
         */
        private fun initBundle(b: Bundle, tag: Int): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("URI", null)
            bundle.putString("FILE_NAME", null)
            bundle.putInt("DATE_TYPE", 0)
            bundle.putLong("GLOBAL_UUID", 0)
            bundle.putAll(b)
            bundle.putInt("ERROR_CASE", tag)
            return bundle
        }

        /**
         * Used only on error paths, to read task_id back out of a copy of the request data.
         */
        private fun buildBundle(b: Bundle): Bundle {
            return initBundle(b, 1)
        }

        /**
         * This sets the class loader on the caller's bundle, so later reads from that same bundle
         * can unparcel TaskId too.
         */
        fun getTaskID(data: Bundle): TaskId? {
            data.classLoader = TaskId::class.java.classLoader
            return BundleCompat.getParcelable(data, "task_id", TaskId::class.java)
        }

        /**
         * The event goes into what, and the task id goes under "task_id" so the client can match
         * the reply to its job.
         */
        fun getResponseMessage(event: Int, tId: TaskId?): Message {
            val message = Message.obtain()
            message.what = event
            message.data.classLoader = TaskId::class.java.classLoader
            message.data.putParcelable("task_id", tId)
            return message
        }

        /**
         * Throws for a missing task id, so callers never get false for that case; false means
         * SaveImageService holds no processing record for the jobNum.
         */
        private fun isValidData(data: Bundle): Boolean {
            BundleCompat.getParcelable(data, "task_id", TaskId::class.java)?.let {
                return SaveImageService.LazyLoader.INSTANCE.mProcessingRecords[it.jobNum.toInt()] != null
            } ?: throw IllegalArgumentException("TaskID data can not be null ")
        }

        /**
         * Unlike notifyResultReceiver, this sends without checking whether the binder is alive;
         * only DeadObjectException is caught.
         */
        private fun notifyJobStatus(messenger: Messenger, tId: TaskId?, event: Int) {
            try {
                messenger.send(
                    getResponseMessage(
                        event, tId
                    )
                )
            } catch (e: DeadObjectException) {
                Log.w(TAG, "Messenger for task $tId is dead", e)
            }
        }

        /**
         * A request without replyTo gets no acknowledgement. Failure to deliver event 7 is logged
         * and does not stop the job.
         */
        private fun acknowledgeJob(msg: Message, tId: TaskId) {
            if (msg.replyTo != null) {
                val data = Bundle()
                data.putParcelable("task_id", tId)
                try {
                    val responseMessage = Message.obtain()
                    responseMessage.what = 7
                    responseMessage.data = data
                    msg.replyTo.send(responseMessage)
                } catch (ex: RemoteException) {
                    Log.e(TAG, "Can Not acknowledge job $tId", ex)
                }
            }
        }

        /**
         * Builds the capture data from two provider records: the JSON at DB_URI, then the JPEG
         * bytes at the record's mByteBufferUri. The request bundle is merged into its shot bundle.
         * A missing DB_URI, unreadable record or failed deserialization throws
         * IllegalArgumentException.
         */
        @Throws(IllegalArgumentException::class)
        private fun retrieveCaptureData(
            context: Context, data: Bundle
        ): CapturedImageMediaData {
            val dbUri: Uri?
            val strUri = data.getString("DB_URI")
            dbUri = strUri?.let { Uri.parse(it) }
            if (dbUri != null) {
                val dbArray = context.readByteRecord(dbUri)
                // String(ByteArray) decodes with the platform default charset, which is UTF-8 on
                // Android.
                val mediaData = GsonUtility.convertFromJson(String(dbArray))
                    ?: throw IllegalArgumentException(
                        "Failed to deserialize json to CapturedImageMediaData."
                    )
                mediaData.byteBuffer = ByteBuffer.wrap(
                    context.readByteRecord(mediaData.mByteBufferUri)
                )
                mediaData.mCaptureRecord.mShotBundle.putAll(data)
                return mediaData
            } else {
                throw IllegalArgumentException("DB URL can not be empty")
            }
        }

        /**
         * Leaves the buffer unchanged when JOB_CONTEXT is empty or names no readable maker notes.
         */
        @Throws(IOException::class)
        private fun addMetadataToJpeg(
            data: Bundle, mediaData: CapturedImageMediaData
        ) {
            val jsonContext = data.getString("JOB_CONTEXT")
            if (!jsonContext.isNullOrEmpty()) {
                val mdContext = jsonContext.extractMetatdataContext()
                mdContext?.let {
                    // The whole backing array is read from index 0, regardless of the buffer's
                    // position.
                    val jpegStream = ByteArrayInputStream(mediaData.byteBuffer.array())
                    val photoMeta = PhotoMetadata(jpegStream)
                    photoMeta.setMakernoteByteArray(mdContext.makerNotesData.array())
                    val mergedBuffer = ByteBuffer
                        .wrap(photoMeta.saveAttributesToByteArray(false))

                    mediaData.byteBuffer = mergedBuffer
                }
            }
        }

        /**
         * Parses the auxiliary JSON into the record's aux data and, when a depth render is
         * present, stores the ORIGIN image for it. Returns false only when the depth map has no
         * data. A missing ORIGIN entry throws IOException, and an unreadable file fails at the !!
         * checks.
         */
        private fun loadAuxiliaryData(
            fid: Long, fids: List<JpegFileId?>, record: ImageCaptureRecord, context: Context
        ): Boolean {
            // Step 1. retrieve json string from the auxiliary files.
            val buffer = FileDataContract.retrieveFileInBuffer(context, fid)!!
            val jsonString = String(buffer, Charsets.UTF_8)

            // Step 2. parse string
            val auxData = record.mMcfAuxData
            auxData.parseFromJson(context, jsonString)

            // Step 3. retrieve the full-sized image for depth map rendering.
            val depthRender = auxData.get(
                McfAuxiliaryData.DEPTHRENDER
            ) as McfDepthRender?
            if (depthRender != null) {
                var originalFid = -1L
                for (entry in fids) {
                    // If several entries are ORIGIN, the last one is used.
                    if (entry != null && entry.category == "ORIGIN") {
                        originalFid = entry.fid
                    }
                }
                if (originalFid == -1L) {
                    Log.e(TAG, "missing origin image for depth capture")
                    throw IOException("missing origin image for depth capture")
                } else {
                    val originBuffer = FileDataContract.retrieveFileInBuffer(context, originalFid)!!
                    record.mAuxImages[ImageCaptureRecord.AuxiliaryImage.DEPTH_RENDER_ORIGINAL] =
                        ByteBuffer.wrap(originBuffer)
                }
            }

            // Step 4. check if depth map is valid.
            if (auxData.get(McfAuxiliaryData.DEPTHMAP).data == null) {
                // Returning false makes saveBgProcessImage save the job as a normal image.
                Log.e(TAG, "missing depth map for record $record")
                return false
            }
            return true
        }
    }
}

/**
 * Reads the whole file-data record behind [uri]. A record that can't be read is an
 * IllegalArgumentException, which the callers of retrieveCaptureData report as event 6.
 */
private fun Context.readByteRecord(uri: Uri?): ByteArray =
    FileDataContract.retrieveFile(this, uri)
        ?: throw IllegalArgumentException("No data for record $uri")

/**
 * The maker notes of a job context (the JOB_CONTEXT json): the "makernote" component of its
 * first JPEG slot, read from the file data provider; null when none is named or it can't be read.
 */
private fun String.extractMetatdataContext(): BgJobContext.MetadataContext? {
    // Only the entry the parsed map yields first is looked at; an empty job context gives null.
    val jpegContext = BgServiceCompanion.parseJobContext(this).values.firstOrNull() ?: return null
    val makerNoteFid = BgServiceCompanion.parseAlgContext(jpegContext.jpegFids).makerNoteFid
    if (makerNoteFid == -1L) {
        return null
    }
    // The application instance stands in as the context, since this extension has none of its own.
    val makerNotes = FileDataContract.retrieveFileInBuffer(CameraApp.sInstance, makerNoteFid) ?: return null
    return BgJobContext.MetadataContext(ByteBuffer.wrap(makerNotes))
}

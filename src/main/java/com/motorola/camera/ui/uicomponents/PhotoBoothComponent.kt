/*
 * Runs the photo booth capture flow: camera state changes show or hide a strip of four thumbnails,
 * and a capture timer that carries a shot count starts a run that listens for post-capture frames
 * and saved images. Each frame for a new sequence id becomes a centre-cropped square thumbnail in
 * the next empty strip slot. Primary saves whose ids were recorded as shots exit MCF capture are
 * collected until the count is reached. The shots are then drawn into a 2x2 collage on an IO
 * coroutine and queued on the save service, and COLLAGE_FINISHED is dispatched once the save ends
 * or a step fails. Fields are shared between state callbacks, the save service, the coroutine and
 * the UI thread, and view work is posted with runOnUiThread.
 */
package com.motorola.camera.ui.uicomponents

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.motorola.camera.ui.widgets.gl.PostCaptureFrame
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.ShotType
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.record.SequenceIdentifier
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.saving.FileName
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.storage.MediaFile
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.ui.widgets.gl.McfJpegRequestHolder
import com.motorola.camera.ui.widgets.gl.PostCapture
import com.motorola.camera3.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.jvm.internal.Ref
import com.motorola.camera.utility.resolveActivityCompat

class PhotoBoothComponent(view: View?, eventListener: EventListener) : RotationAwareComponent(view, eventListener),
    PostCapture.PostCaptureListener, Notifier.Listener {
    /**
     * Sequence ids of the shots in the current run, added as each shot leaves MCF capture; saves
     * and errors for other ids are ignored.
     */
    private val expectedSeqIds = arrayListOf<Int>()
    /**
     * Ids that already produced a thumbnail, so a second post-capture frame for the same shot does
     * not fill another strip slot.
     */
    private val thumbnailSeqIds = linkedSetOf<Int>()
    /**
     * Primary saved results of the current run in arrival order; its size is compared with
     * expectedShots, and launchEditor later reads it to build the editor intent.
     */
    @JvmField
    val cameraData = arrayListOf<CameraData>()
    /**
     * True from a capture timer with a positive count until a new single shot or app closing; it
     * gates thumbnails and id collection and stops the listeners being registered twice.
     */
    private var isCapturing = false
    /**
     * Set when the saving overlay was held back because a flash was expected; the save listener
     * then shows the overlay once every shot is saved.
     */
    private var isFlashing = false
    private var expectedShots = 0
    private var savingLayout: ConstraintLayout? = null
    private var savingLayoutContent: ConstraintLayout? = null
    private var photoBoothStrip: ConstraintLayout? = null
    private var photoBoothGuideline: Guideline? = null
    private var photoBoothEditButton: ImageButton? = null
    /**
     * Main-looper handler; the delayed strip reset is posted with this component as its token, so
     * removeCallbacksAndMessages(this) cancels it when a new single shot starts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Written by EnvListener and read inside a UI-thread block when saving starts, so it is
     * volatile to keep the write visible across threads.
     */
    @Volatile
    @JvmField
    var isLowLux: Boolean = false
    /**
     * The four strip image views in slot order; updateThumbnail fills the first one with no
     * drawable.
     */
    private val photoBoothStripThumbnails = arrayListOf<ImageFilterView>()
    private val mEnvListener = EnvListener(this)

    companion object {
        // The view stub is inflated when the mode-loading wait state is entered.
        @JvmField
        val INFLATION_STATES = mutableListOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        // Includes every state key that stateChanged branches on, plus the inflation states and
        // the wait-for-memory state.
        private val LISTENED_STATES: Set<StateKey> = buildSet {
            addAll(INFLATION_STATES)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(StateHelper.STATE_KEYS_IDLE)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(SettingsStates.SETTINGS_OPEN_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_MCF_CAPTURE_KEY)
            add(SingleShotStates.SS_SAVING_COLLAGE_KEY)
        }

        // Packs each entry's id into a long array extra; called with an empty list only to test
        // whether any activity resolves the action, and with the sorted shots to open the editor.
        @JvmStatic
        fun getCollageEditorIntent(data: List<CameraData>): Intent {
            val mediaStoreIds = data.map { it.id }.toLongArray()
            return Intent("com.google.android.apps.photos.api.ACTION_CREATE_COLLAGE").apply {
                setPackage("com.google.android.apps.photos")
                putExtra("com.google.android.apps.photos.api.media_store_ids", mediaStoreIds)
            }
        }
    }

    /**
     * Registered with the save service only while a run is active, and removed through
     * stopListening.
     */
    private val photoBoothSaveListener = object : SaveListener {
        override fun onSaveComplete(data: CameraData?) {
            // A missing bundle or flag counts as not primary, so only results flagged as the
            // primary file are collected.
            val isPrimaryFileSaved = data?.mBundle?.getBoolean("IS_PRIMARY", false) ?: false
            val seqId = data?.sequenceId?.mSeqId
            if (data != null && seqId != null && isPrimaryFileSaved) {
                // Saves from captures outside this run are dropped here.
                if (expectedSeqIds.contains(seqId)) {
                    cameraData.add(data)
                    // For example, with expectedShots 4 the fourth accepted save starts the
                    // collage.
                    if (cameraData.size == expectedShots) {
                        // Sorts a copy by date taken, then sequence id, so collage cells follow
                        // capture order even when saves finish out of order.
                        val sortedCameraData = cameraData.toMutableList().sortedWith(MediaOrderComparator())
                        // Deregisters before the collage work, so later saves or frames cannot
                        // change cameraData or the strip.
                        stopListening()

                        if (isFlashing) {
                            savingLayout?.visibility = View.VISIBLE
                            isFlashing = false
                        }

                        // Failures are logged and reported by exceptionHandler on completion.
                        val job = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }).launch {
                            // The collage is drawn on an IO thread to keep decoding and drawing
                            // off the main thread.
                            val (collage, isException) = createCollageBitmap(sortedCameraData)
                            // When any shot failed to draw, nothing is saved; the flow ends with
                            // the finish event and a not-saved toast.
                            if (isException) {
                                mEventHandler.dispatchEvent(Trigger(Trigger.Event.COLLAGE_FINISHED))
                                runOnUiThread {
                                    hideSavingLayout()
                                    notifyToast(ToastUIComponent.ToastFeatureBuilder(R.string.photo_booth_collage_not_saved).apply {
                                        mToastStyle = 4
                                    })
                                }
                            } else {
                                // One timestamp feeds both the file name and the DATE_TAKEN
                                // column.
                                val timeStamp = System.currentTimeMillis()
                                val fileName = FileName(ShotType.SINGLE, timeStamp)
                                // The save service runs the write; saveCollageCallback reports the
                                // outcome and dispatches the finish event.
                                SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(
                                    SaveRunnable(
                                        fileName, collage, timeStamp, saveCollageCallback
                                    )
                                )
                            }
                        }
                        // The handler gets a throwable only when the coroutine failed or was
                        // cancelled, and null after a normal finish.
                        job.invokeOnCompletion(exceptionHandler)
                    }
                }
            }
        }

        // An error for any shot of this run abandons the collage: listeners are removed, the
        // overlay is hidden and the finish event is sent.
        override fun onSaveError(data: CameraData?) {
            if (expectedSeqIds.contains(data?.sequenceId?.mSeqId)) {
                stopListening()
                hideSavingLayout()
                mEventHandler.dispatchEvent(Trigger(Trigger.Event.COLLAGE_FINISHED))
            }
        }

        override fun onMediaSaveComplete(file: MediaFile) {}
    }

    /**
     * Called from SaveRunnable on the save service thread; a failed save shows the not-saved
     * toast, and COLLAGE_FINISHED is dispatched whether or not the write succeeded.
     */
    private val saveCollageCallback = object : SaveCompleteCallback {
        override fun onSaveComplete(isSaveCompleted: Boolean) {
            if (!isSaveCompleted) {
                runOnUiThread {
                    hideSavingLayout()
                    notifyToast(ToastUIComponent.ToastFeatureBuilder(R.string.photo_booth_collage_not_saved).apply {
                        mToastStyle = 4
                    })
                }
            }
            mEventHandler.dispatchEvent(Trigger(Trigger.Event.COLLAGE_FINISHED))
        }
    }

    override fun inflateViewStub() {
        // Only inflate the photo booth strip for photo booth mode
        if (mViewStub == null || !SettingsHelper.isPhotoBoothMode()) return

        // The stub is cleared after inflating, so later calls return early and the views are
        // looked up only once.
        mParentView = mViewStub!!.inflate()
        mViewStub = null

        mParentView?.let { parent ->
            savingLayout = parent.findViewById(R.id.saving_layout)
            savingLayoutContent = parent.findViewById(R.id.saving_layout_content)
            photoBoothStrip = parent.findViewById(R.id.photo_booth_strip)
            photoBoothGuideline = parent.findViewById(R.id.photo_booth_strip_guideline)
            photoBoothEditButton = parent.findViewById(R.id.edit_photo_booth)
            // requireViewById throws if a thumbnail view is missing, while the other views stay
            // nullable.
            photoBoothStripThumbnails.add(parent.requireViewById(R.id.photo_booth_strip_thumb_1))
            photoBoothStripThumbnails.add(parent.requireViewById(R.id.photo_booth_strip_thumb_2))
            photoBoothStripThumbnails.add(parent.requireViewById(R.id.photo_booth_strip_thumb_3))
            photoBoothStripThumbnails.add(parent.requireViewById(R.id.photo_booth_strip_thumb_4))
        }
        photoBoothEditButton?.setOnClickListener {
            launchEditor()
        }
    }

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Only views that were found are rotated, so the list is empty before inflation.
     */
    override fun getRotatedViews(): List<View> = buildList {
        savingLayoutContent?.let { add(it) }
        photoBoothStrip?.let { add(it) }
    }

    override fun onPostCaptureAvailable(mcfHolder: McfJpegRequestHolder?, jpgData: PostCaptureFrame?) {
        // Frames without a sequence id are ignored.
        if (mcfHolder?.mSeqId != null) {
            val seqId = mcfHolder.mSeqId.mSeqId
            if (isCapturing && !thumbnailSeqIds.contains(seqId)) {
                thumbnailSeqIds.add(seqId)
                val context = mEventHandler.getUiContext()
                // The frame is read and decoded under its own lock, so its buffer is not changed
                // mid-read.
                val src = synchronized(jpgData!!) {
                    val jpegBytes = jpgData.bitmapFromBuffer
                    jpgData.getBuffer(jpegBytes)
                    Util.createMicroKindThumbnail(context, jpegBytes, false)
                }
                val bitmapWidth = src.width
                val bitmapHeight = src.height
                // Centre-crops to a square: for 320x240, cropX is 160-120=40, cropY is 0 and the
                // side is 240.
                val cropX = if (bitmapWidth > bitmapHeight) {
                    (bitmapWidth / 2) - (bitmapHeight / 2)
                } else {
                    0
                }
                val cropY = if (bitmapHeight > bitmapWidth) {
                    (bitmapHeight / 2) - (bitmapWidth / 2)
                } else {
                    0
                }
                val cropWidth = minOf(bitmapWidth, bitmapHeight)
                val croppedBitmap = Bitmap.createBitmap(src, cropX, cropY, cropWidth, cropWidth)
                // The bitmap is built on the calling thread, while the view update is posted to
                // the UI thread.
                runOnUiThread { updateThumbnail(croppedBitmap) }
            }
        }
    }

    private fun stopListening() {
        // Nothing was registered before inflation, because the capture-timer branch requires
        // mParentView.
        if (this.mParentView == null) return
        SaveImageService.removeSaveListener(photoBoothSaveListener)
        val postCapture = findGlComponent(DrawOrder.POST_CAPTURE) as PostCapture
        // The listener list is changed under the PostCapture lock, matching the add in the
        // capture-timer branch.
        synchronized(postCapture) {
            postCapture.mPostCaptureListeners.remove(this)
        }
    }

    private fun hideSavingLayout() {
        savingLayout?.visibility = View.GONE
    }

    // Draws all photos onto a white square collage; the flag tells whether any photo failed
    private fun createCollageBitmap(cameraData: List<CameraData>): Pair<Bitmap, Boolean> {
        // A white 2880-pixel square gives four 1440-pixel cells; cells with no shot stay white.
        val collageBitmap = Bitmap.createBitmap(2880, 2880, Bitmap.Config.ARGB_8888)
        val collageCanvas = Canvas(collageBitmap)
        collageCanvas.drawColor(Color.WHITE)

        // The flag is shared with Util.drawContent and the catch block, so a failure in any worker
        // reaches the result.
        val isException = Ref.BooleanRef()

        // Shots are drawn in parallel, but canvas drawing is serialized on the canvas; each scaled
        // bitmap is recycled once drawn. Only IOException is caught here, so other exceptions
        // reach the coroutine's completion handler.
        cameraData.parallelStream().forEach {
            try {
                val targetRect = getCollageRects(cameraData, it, collageBitmap.width)
                val bitmap = Util.drawContent(
                    targetRect, mEventHandler.getUiContext(), it, isException
                )
                val dstRect = RectF(targetRect)
                synchronized(collageCanvas) {
                    collageCanvas.drawBitmap(bitmap, null, dstRect, null)
                }
                bitmap.recycle()
            } catch (n: IOException) {
                isException.element = true
            }
        }

        return Pair(collageBitmap, isException.element)
    }

    // Cell of a 2x2 grid chosen by the photo's place in the capture order
    private fun getCollageRects(cameraData: List<CameraData>, data: CameraData, collageSize: Int): Rect {
        // The index comes from the sorted list; index 3 with size 2880 gives cell 1440, left 1440
        // and top 1440, the bottom-right cell.
        val index = cameraData.indexOf(data)
        val cellSize = collageSize / 2
        val left = (index % 2) * cellSize
        val top = (index / 2) * cellSize
        return Rect(left, top, left + cellSize, top + cellSize)
    }

    private fun setStripPosition() {
        // In split screen the guideline sits at the top inset; otherwise it takes the larger of
        // the scaled indicator-bar margin and the preview top. For example, a margin of 40 at
        // density 2.75 gives 110, against a preview top of 200, so the result is 200.
        val topMargin = if (mEventHandler.isSplitScreen) {
            (mEventHandler.getLayoutManager() as LayoutManager).mInsets.top.toFloat()
        } else {
            val previewRect = RectF(CameraApp.sInstance.mPreviewRect)
            (mEventHandler.getLayoutManager() as LayoutManager).let {
                (it.indicatorBarAndTopMargin * it.mSurfaceDensity).coerceAtLeast(previewRect.top)
            }
        }.toInt()
        photoBoothGuideline?.setGuidelineBegin(topMargin)
    }

    private fun updateThumbnail(thumbnail: Bitmap) {
        // Once all four slots hold images, further thumbnails are dropped.
        for (imageView: ImageFilterView in photoBoothStripThumbnails) {
            if (imageView.drawable == null) {
                imageView.setImageBitmap(thumbnail)
                return
            }
        }
    }

    private fun resetPhotoStrip() {
        photoBoothStrip?.background = ContextCompat.getDrawable(CameraApp.sInstance, R.drawable.photo_booth_strip_bg)
        for (imageView: ImageFilterView in photoBoothStripThumbnails) {
            // Resource 0 clears the drawable, so updateThumbnail treats the slot as empty again.
            imageView.setImageResource(0)
        }
        photoBoothEditButton?.visibility = View.GONE
    }

    override fun onUpdate(whatChanged: Notifier.TYPE, data: Any?) {
        when (whatChanged) {
            // The strip is moved after each preview apply; the listener is added on idle and
            // removed when app closing ends.
            Notifier.TYPE.APPLY_PREVIEW_DONE -> setStripPosition()
            else -> {}
        }
    }

    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)

        // Only the first matching branch runs, so the order matters, and the MCF-exit branch
        // applies only while a run is active.
        when {
            changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                runOnUiThread { hide() }
            }

            // Leaving the closing states discards all run state and every registration.
            changeEvent.isExiting(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                isCapturing = false
                expectedSeqIds.clear()
                thumbnailSeqIds.clear()
                cameraData.clear()
                stopListening()
                Notifier.removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this)
            }

            changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) -> {
                runOnUiThread { hideSavingLayout() }
                // Listeners left over from an unfinished run are removed before the strip is shown
                // again.
                stopListening()

                if (SettingsHelper.isPhotoBoothMode()) {
                    runOnUiThread {
                        show()
                        // The strip stays hidden when isCliDisplay is true.
                        if (!mEventHandler.isCliDisplay) {
                            photoBoothStrip?.visibility = View.VISIBLE
                        }
                    }
                }
                Notifier.addListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this)
            }

            // Each single shot starts fresh: light tracking begins, the strip is cleared, run
            // state is dropped and any pending delayed reset is cancelled.
            changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY) -> {
                (changeEvent.mFsmContext as FsmContext)
                    .getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                    .addStateListener(mEnvListener)
                runOnUiThread { resetPhotoStrip() }
                isCapturing = false
                expectedSeqIds.clear()
                thumbnailSeqIds.clear()
                cameraData.clear()
                handler.removeCallbacksAndMessages(this)
            }

            changeEvent.isExiting(SingleShotStates.SINGLE_SHOT_KEY) -> {
                (changeEvent.mFsmContext as FsmContext)
                    .getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                    .removeStateListener(mEnvListener)
                // The flag is cleared so a stale low-light reading does not hold back the next
                // overlay.
                isLowLux = false
            }

            changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> {
                val numCaptureTimes = (changeEvent.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.SINGLE_SHOT)
                    .getInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 0)
                // A count of 0 means an ordinary shot. The isCapturing guard keeps a repeated
                // timer entry from registering the listeners twice.
                if (numCaptureTimes > 0 && !isCapturing && mParentView != null) {
                    SaveImageService.addSaveListener(photoBoothSaveListener)
                    isCapturing = true
                    expectedShots = numCaptureTimes
                    val postCapture = findGlComponent(DrawOrder.POST_CAPTURE) as PostCapture
                    synchronized(postCapture) {
                        postCapture.mPostCaptureListeners.add(this)
                    }
                }
            }

            // Each shot's sequence id is recorded as it leaves MCF capture, and only these ids are
            // accepted by the save listener.
            changeEvent.isExiting(SingleShotStates.SS_MCF_CAPTURE_KEY) && isCapturing -> {
                val seqId = (changeEvent.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.SINGLE_SHOT)
                    .getParcelable("SEQ_ID", SequenceIdentifier::class.java)
                if (seqId != null) {
                    expectedSeqIds.add(seqId.mSeqId)
                }
            }

            changeEvent.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> {
                // A cancelled timer ends listening and clears the thumbnails.
                if ((changeEvent.mFsmContext as FsmContext)
                        .getBundle(FsmContext.BundleType.SINGLE_SHOT)
                        .getBoolean("CANCELLED", false)
                ) {
                    stopListening()
                    thumbnailSeqIds.clear()
                    runOnUiThread { resetPhotoStrip() }
                }
            }

            // Opening settings or the gallery hides the strip and clears it.
            changeEvent.isEntering(SettingsStates.SETTINGS_OPEN_KEY) || changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                runOnUiThread {
                    photoBoothStrip?.visibility = View.GONE
                    resetPhotoStrip()
                }
            }

            changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) || changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) -> {
                runOnUiThread { photoBoothStrip?.visibility = View.GONE }
            }

            changeEvent.isEntering(SingleShotStates.SS_SAVING_COLLAGE_KEY) -> {
                runOnUiThread {
                    // In low light or during the display-flash process, the overlay is held back
                    // until all shots are saved.
                    if (!isLowLux && !SettingsHelper.isDisplayFlashProcess()) {
                        savingLayout?.visibility = View.VISIBLE
                    } else {
                        isFlashing = true
                    }
                }
            }

            changeEvent.isExiting(SingleShotStates.SS_SAVING_COLLAGE_KEY) -> {
                runOnUiThread {
                    photoBoothStrip?.background =
                        ContextCompat.getDrawable(CameraApp.sInstance, R.drawable.photo_booth_strip_white_bg)

                    // The edit button is skipped on PRC builds and under a monkey test run.
                    if (com.motorola.camera.shared.Util.isPrcBuild() || CameraApp.sInstance.isUserAMonkey) {
                        return@runOnUiThread
                    }
                    val pm = CameraApp.sInstance.packageManager ?: return@runOnUiThread
                    // The button is shown only if some installed activity resolves the collage
                    // action.
                    if (pm.resolveActivityCompat(
                            getCollageEditorIntent(emptyList()), PackageManager.MATCH_ALL
                        ) != null
                    ) {
                        photoBoothEditButton?.visibility = View.VISIBLE
                    }
                }
                // The strip resets 10000 ms after saving; the token lets a new single shot cancel
                // it.
                handler.postDelayed({ resetPhotoStrip() }, this, 10000)
            }
        }
    }

    override fun updateViewStub() {
        setStripPosition()
    }

    /**
     * Runs on coroutine completion with a throwable only on failure, and then ends the flow like a
     * failed save.
     */
    private val exceptionHandler: (Throwable?) -> Unit = { throwable ->
        if (throwable != null) {
            Log.e("PhotoBoothComponent", "Coroutine exception", throwable)
            mEventHandler.dispatchEvent(Trigger(Trigger.Event.COLLAGE_FINISHED))
            runOnUiThread {
                hideSavingLayout()
                notifyToast(ToastUIComponent.ToastFeatureBuilder(R.string.photo_booth_collage_not_saved).apply {
                    mToastStyle = 4
                })
            }
        }
    }

    private fun launchEditor() {
        // The editor gets the shots in capture order; a failure to start it, such as no matching
        // activity, is only logged.
        val sortedCameraData = cameraData.toMutableList().sortedWith(MediaOrderComparator())
        runCatching {
            mEventHandler.getUiContext().startActivity(getCollageEditorIntent(sortedCameraData))
        }.onFailure { e ->
            Log.e("PhotoBoothComponent", e.message, e)
        }
    }

    private fun notifyToast(builder: ToastUIComponent.ToastFeatureBuilder) {
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
    }

    /** Told whether the collage was written to the media store. */
    private interface SaveCompleteCallback {
        fun onSaveComplete(isSaveCompleted: Boolean)
    }

    /**
     * Writes the collage as a JPEG into the camera folder of the media store, on the save
     * service's thread, and reports the outcome to callback.
     */
    private class SaveRunnable(
        private val fileName: FileName,
        private val collage: Bitmap,
        private val timeStamp: Long,
        private val callback: SaveCompleteCallback
    ) : Runnable {
        /**
         * Runs on the save service thread and inserts a pending row under DCIM/Camera before
         * writing JPEG data at quality 95.
         */
        override fun run() {
            val resolver = CameraApp.sInstance.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName.name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.DATE_TAKEN, timeStamp)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }
            var saved = false
            try {
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    resolver.openOutputStream(uri)?.use { out ->
                        saved = collage.compress(Bitmap.CompressFormat.JPEG, 95, out)
                    }
                    // When compression failed or no stream could be opened, the inserted row is
                    // deleted so no empty entry remains.
                    if (!saved) {
                        resolver.delete(uri, null, null)
                    }
                }
            } catch (e: Exception) {
                Log.e("PhotoBoothComponent", "collage not saved", e)
            } finally {
                // The runnable owns the collage, so it is recycled whether or not the save
                // succeeded.
                collage.recycle()
            }
            callback.onSaveComplete(saved)
        }
    }

    /** Capture order of the shots: by date taken, then by sequence id. */
    private class MediaOrderComparator : Comparator<CameraData> {
        /**
         * For two shots with equal dates and sequence ids 5 and 7, the result is negative; a
         * missing sequence id counts as 0.
         */
        override fun compare(a: CameraData, b: CameraData): Int {
            val byDate = a.dateTaken.compareTo(b.dateTaken)
            if (byDate != 0) {
                return byDate
            }
            return (a.sequenceId?.mSeqId ?: 0).compareTo(b.sequenceId?.mSeqId ?: 0)
        }
    }

    /**
     * Follows the light while single shot runs: it counts as low when the auto display flash
     * would fire, and then the saving overlay waits for the shots to be saved.
     */
    private class EnvListener(private val component: PhotoBoothComponent) :
        EnvInfoStateMachine.EnvInfoListener {
        override fun onUpdate(envInfo: Bundle) {
            // Each environment update re-reads the auto display flash state rather than using the
            // bundle.
            component.isLowLux = SettingsHelper.isAutoDisplayFlashLit()
        }
    }
}

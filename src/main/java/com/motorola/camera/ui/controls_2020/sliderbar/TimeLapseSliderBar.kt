/*
 * Shows a four-step timelapse speed slider that can collapse into a toggle button, and hands a
 * finished timelapse recording to an external stabilization editor. The seek bar writes the chosen
 * speed to SettingsManager, and updateIconsVisibility reads it back to sync the slider, value text
 * and icon. stateChanged reacts to camera state machine events: it hides the control during
 * recording, launches the editor after postprocessing and parks the video in SaveImageService, and
 * on the next app init queues that parked video for finishing and may post a notification.
 * onSaveComplete and onSaveError keep the latest saved video, which that notification is matched
 * against.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.util.ArraySet
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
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
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.provider.photos.PhotosProvider
import com.motorola.camera.saving.FileName
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.NotificationHelper
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera3.R

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlin.UByte

/**
 * A ToggleBar Component for a timelapse slider.
 */
class TimeLapseSliderBar(view: View?, eventListener: EventListener)
    : ToggleBarComponent(view, eventListener), SaveListener {
    /**
     * Found in the inflated layout; stays null until inflateViewStub runs in timelapse mode, so
     * every use goes through a null-safe call.
     */
    private var toggleButton: ImageButton? = null
    private var seekBar: SeekBar? = null

    /**
     * Stores the speed of the step the user picks (its position in TIMELAPSE_VALUES) and
     * refreshes the value text, its descriptions and the toggle icon.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Skipping programmatic changes means setProgress in updateIconsVisibility cannot
            // write the setting back. The range check guards the lookup into TIMELAPSE_VALUES
            // below.
            if (!fromUser || progress !in SettingsManager.TIMELAPSE_VALUES.indices) {
                return
            }
            val timeLapseValue = SettingsManager.TIMELAPSE_VALUES[progress]
            SettingsManager.set(SettingsManager.VIDEO_TIMELAPSE, timeLapseValue)
            valueText?.text = getTimeLapseValueText(timeLapseValue)
            updateTextPosition()
            setupImageDrawable()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
    private var valueText: TextView? = null
    /**
     * Four slots, one per slider step, because inflateViewStub sets the seek bar range to 0..3;
     * they are filled from a resource array at inflation.
     */
    private val mTimeLapseIcons = IntArray(4)
    /**
     * Latest save whose dataType is 1, set by onSaveComplete. The app-init branch of stateChanged
     * compares its sequenceId with the parked timelapse video before posting the notification.
     */
    private var mostRecentVideo: CameraData? = null
    /**
     * True from entering VIDEO_WAIT_FOR_MEMORY_KEY until a stop or start-failure event; while it
     * is set, showToggle does nothing.
     */
    private var videoRecording = false
    /**
     * Always true, so this component reports its feature as in use whatever the slider value is.
     */
    override val isFeatureInUse: Boolean get() {
        return true
    }

    /**
     * The drawable icon for this component
     */
    override val drawableIcon: Drawable?
        get() {
            // The slider position doubles as the icon index; with no seek bar the first icon is
            // used.
            val index = seekBar?.progress ?: 0
            val id = mTimeLapseIcons[index]
            return ContextCompat.getDrawable(mParentView.context, id)
        }

    override fun getRotatedViews(): List<View> {
        // Only non-null views are returned; the seek bar is left out of this list.
        val views: MutableList<View> = ArrayList()
        buttonControl?.let { views.add(it) }
        valueText?.let { views.add(it) }
        return views
    }

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /** Finds UI resource and initializes seekbar's behavior. */
    override fun inflateViewStub() {
        // Outside timelapse mode nothing is inflated and the base class is not called, so all view
        // fields stay null.
        if (!SettingsHelper.isTimelapseMode()) {
            return
        }

        // A ViewStub can be inflated only once, so the stub reference is dropped and later calls
        // skip straight to the base call with the views found here.
        if (!isViewStubInflated) {
            mParentView = mViewStub.inflate()
            mViewStub = null
            valueText = mParentView?.findViewById(R.id.time_lapse_value_text)
            seekBar = mParentView?.findViewById(R.id.time_lapse_slider_bar)
            toggleButton = mParentView?.findViewById(R.id.toggle_bar_button)
            seekBar?.min = 0
            seekBar?.max = 3
            seekBar?.setOnSeekBarChangeListener(seekBarListener)
            // The typed array must be recycled after reading, which is done once all icon IDs are
            // copied.
            val timeLapseIconIds = mParentView.context.resources.obtainTypedArray(
                    R.array.time_lapse_icons)
            for (i in 0 until timeLapseIconIds.length()) {
                mTimeLapseIcons[i] = timeLapseIconIds.getResourceId(i, 0)
            }
            timeLapseIconIds.recycle()
            val guideline = mParentView.findViewById<Guideline>(R.id.guideline_time_lapse_toggle_bar)
            if (guideline != null) {
                val eventHandler = mEventHandler
                val surfaceDensity = (eventHandler.layoutManager as LayoutManager).mSurfaceDensity
                // On a CLI display the offset comes from the layout manager's capture bar
                // guideline; otherwise it is 34 scaled by density, e.g. 34 × 2.75 = 93.5,
                // truncated to 93 px.
                guideline.setGuidelineEnd(if (eventHandler.isCliDisplay)
                    (eventHandler.layoutManager.captureBarGuideLine * surfaceDensity).toInt()
                else
                    (surfaceDensity * 34.0f).toInt())
            }
        }

        // Runs on every call, including after the first inflation, so visibility is re-synced each
        // time.
        super.inflateViewStub()
        updateIconsVisibility()
    }

    override val isTapSupported: Boolean
        get() = true

    override val isCurrentComponentAvailable: Boolean
        get() = SettingsHelper.isTimelapseMode()

    override fun showSliderBar() {
        super.showSliderBar()
        seekBar?.visibility = View.VISIBLE
        valueText?.visibility = View.VISIBLE
        // The slider and the collapsed button replace each other: expanding hides the button
        // entirely.
        buttonControl?.visibility = View.GONE
        show()
    }

    override fun showToggle() {
        // No toggle is shown during recording or outside timelapse mode, so a tap-back cannot
        // reappear mid-capture.
        if (SettingsHelper.isTimelapseMode() && !videoRecording) {
            setupImageDrawable()
            super.showToggle()
            // INVISIBLE rather than GONE keeps the slider's layout space while collapsed.
            seekBar?.visibility = View.INVISIBLE
            valueText?.visibility = View.INVISIBLE
            val button = toggleButton
            if (button != null) {
                button.contentDescription = mParentView.resources.getString(R.string.talkback_timelapse_toggle)
                button.visibility = View.VISIBLE
            }
            show()
        }
    }

    /**
     * Called when the state changes. Makes the components visible
     * or invisible based on whether this component cares about the change.
     * @param event A ChangeEvent object
     */
    override fun stateChanged(event: ChangeEvent) {
        // The branches form an else-if chain, so for each event only the first matching branch
        // runs.
        super.stateChanged(event)
        if (StateHelper.isExitingAppInit(event)) {
            //add save listener
            SaveImageService.addSaveListener(this)
            // A non-null parked video means the previous session launched the stabilization editor
            // and the app is now coming back.
            val saveImageService = SaveImageService.LazyLoader.INSTANCE
            if (saveImageService.mTempTimelapseVideo != null) {
                val app = CameraApp.sInstance
                if (app.mActivityResultCode == 1) {
                    val notificationManager = app.getSystemService(
                            Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (notificationManager.areNotificationsEnabled()) {
                        val stabilizedTitle = app.getString(R.string.photos_stabilization_title)
                        val stabilizedDesc = app.getString(R.string.photos_stabilization_desc)
                        val bigTextStyle = Notification.BigTextStyle().bigText(stabilizedDesc)
                        val tempVideo = saveImageService.mTempTimelapseVideo
                        val recentData = mostRecentVideo
                        // The notification is posted only when the latest saved video has the same
                        // sequence ID as the parked capture record; otherwise it is skipped with a
                        // warning.
                        if (recentData != null && tempVideo.mCaptureRecord.mSeqId == recentData.sequenceId) {
                            val intent = Intent("com.android.camera.action.TRIM")
                            intent.setPackage("com.google.android.apps.photos")
                            // dataType 0 is given an image MIME type and any other value a video
                            // type.
                            intent.setDataAndType(recentData.uri, if (recentData.dataType == 0) "image/*" else "video/*")
                            val channelName = app.getString(R.string.notification_channel_name_photos)
                            val notificationChannel = NotificationChannel(
                                    "photos_channel_id", channelName, NotificationManager.IMPORTANCE_HIGH)
                            // Creating a channel that already exists with this ID does not add a
                            // second one, so this is repeated on each qualifying return.
                            notificationManager.createNotificationChannel(notificationChannel)
                            val photosStabilizationNotification = NotificationHelper.createBuilder(app,
                                    "photos_channel_id",
                                    stabilizedTitle, stabilizedDesc, false, true,
                                    bigTextStyle, R.drawable.btn_camera, null)
                            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending
                            // intent with request code 0; the mutability flag is required on
                            // recent Android versions.
                            photosStabilizationNotification.setContentIntent(PendingIntent.getActivity(app, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                            notificationManager.notify(2,
                                    photosStabilizationNotification.build())
                        } else {
                            Log.w("TimeLapseSliderBar", "No recent video found or matches, skipping notification")
                        }
                    }
                }
                val sessionId = isTimelapseReentry()
                val tempVideo = saveImageService.mTempTimelapseVideo
                // Cleared before the save is queued, so isTimelapseReentry is false from here on
                // and a later app init does not queue this video twice.
                saveImageService.mTempTimelapseVideo = null
                if (tempVideo == null) {
                    Log.e("SaveImageService", "Timelapse video data is null, nothing to save")
                } else {
                    saveImageService.addSaveRunnable { SaveImageService.finishVideoFile(tempVideo) }
                }
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            //remove save listener
            SaveImageService.removeSaveListener(this)
            runOnUiThread { remove() }
        } else if (event.isEntering(SHOW_STATES)) {
            runOnUiThread { updateIconsVisibility() }
        } else if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // Set before the UI hide so that any showToggle call racing with this event already
            // sees recording in progress.
            videoRecording = true
            if (SettingsHelper.isTimelapseMode()) {
                notifyModeComponent(false)
            }
            // Blocks the toggle bars from becoming visible again until the base class allows it.
            toggleBarsStateHelper.setAllowVisibleState(false)
            runOnUiThread {
                mParentView?.let {
                    cancelAnimation()
                    hide()
                }
            }
        } else if (event.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY)
                || event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)
                || event.isExiting(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) && (event.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.VIDEO)
                .getBoolean("VIDEO_START_FAILURE")) {
            videoRecording = false
        } else if (event.isEntering(VideoStates.VIDEO_TIMELAPSE_POSTPROCESS_VIDEO)) {
            val context = event.mFsmContext as FsmContext
            val intent = Intent("com.google.android.apps.photos.editor.STABILIZE")
            val videoSessionData = context.mVideoSessionData
            val videoData = videoSessionData?.currentCaptureVideoData
            var hasEnoughSpace = true
            // The editor is launched only if stabilization is supported and the temporary
            // directory has room for a video; if either check fails, the capture is cancelled
            // instead.
            if (LaunchGalleryTask.isPhotosStabilizationSupported(context.isCliDisplay)) {
                val freeSpace = StorageUtils.getTemporaryDirectory().usableSpace
                val sufficient = StorageUtils.isFreeBytesSufficient(ShotType.VIDEO, freeSpace)
                if (!sufficient) {
                    Log.w("TimeLapseSliderBar", "Not enough internal space for hyperlapse: $freeSpace")
                    hasEnoughSpace = false
                }
            } else {
                hasEnoughSpace = false
            }
            if (hasEnoughSpace && videoData != null) {
                val captureRecord = videoData.mCaptureRecord
                val fileName = captureRecord?.mFileName?.name
                // Source, destination and thumbnail URIs are all derived from the same capture
                // file name, so the editor reads and writes in one provider space.
                intent.setDataAndType(PhotosProvider.getStabilizationUri(fileName, "source"), "video/mp4")
                intent.putExtra("output_uri", PhotosProvider.getStabilizationUri(fileName, "destination"))
                try {
                    val retriever = MediaMetadataRetriever()
                    // The descriptor is closed by use once the retriever has its data source.
                    captureRecord.mMediaFile.openReadParcelFileDescriptor().use { pfd -> retriever.setDataSource(pfd.fileDescriptor) }
                    val bitmap = retriever.frameAtTime
                    if (bitmap != null) {
                        // The thumbnail reuses the video's file name with the SINGLE shot type,
                        // giving a still-image name in the temporary directory.
                        val thumbFileName: FileName = FileName(captureRecord.mFileName).setType(ShotType.SINGLE)
                        val thumbFile = StorageUtils.createTemporaryFile(thumbFileName)
                        videoData.mVideoThumbFile = thumbFile
                        val jpegQuality = SettingsHelper.getJpegQuality()
                        // Quality comes from the user's JPEG setting; the stream is closed by use
                        // even if compress fails.
                        BufferedOutputStream(FileOutputStream(thumbFile)).use { outputStream -> bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream) }
                        intent.putExtra("thumbnail_uri",
                                PhotosProvider.getStabilizationUri(fileName, "thumbnail"))
                    }
                } catch (e: IOException) {
                    Log.e("TimeLapseSliderBar", "Unable to create thumbnail: $e")
                } catch (e: NullPointerException) {
                    Log.e("TimeLapseSliderBar", "Unable to create thumbnail: $e")
                }
                val saveImageService = SaveImageService.LazyLoader.INSTANCE
                // Parks the video until the app-init branch above picks it up after the editor
                // returns.
                saveImageService.mTempTimelapseVideo = videoData
                val activityLaunchRequestInfo = Util.ActivityLaunchRequestInfo(intent,
                        14, mOrientation, null)
                val eventHandler = mEventHandler
                eventHandler.startActivity(activityLaunchRequestInfo)
                // The launch event is dispatched right after starting the activity, so the state
                // machine moves on without waiting for a result callback.
                eventHandler.dispatchEvent(Trigger(Trigger.Event.ACTIVITY_LAUNCHED))
            } else {
                // Without space or video data the postprocess state is left through a cancel
                // trigger, and nothing is parked.
                context.sendTrigger(Trigger(Trigger.Event.CAPTURE_CANCEL))
            }
        } else if (event.isExiting(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY) && SettingsHelper.isTimelapseMode()) {
            // Registered only once a capture session has been created in timelapse mode, so panel
            // triggers are heard only then.
            ComponentVisibilityControl.registerControlPanelListener(true,
                    panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        }
    }

    /**
     * When saving completes, update mostRecentVideo if the saved data is a video
     *
     * @param data saved CameraData
     */
    override fun onSaveComplete(data: CameraData?) {
        // Saves of any other type leave the stored video unchanged.
        if (data != null && data.dataType == 1) {
            mostRecentVideo = data
        }
    }

    /**
     * When saving fails, clear mostRecentVideo
     *
     * @param data CameraData that failed to save
     */
    override fun onSaveError(data: CameraData?) {
        // Any failed save clears the stored video, whatever its type, so the return notification
        // is skipped until another video saves.
        mostRecentVideo = null
    }

    /**
     * Hides the component outside timelapse mode, otherwise syncs the slider
     * and the value text with the current timelapse setting.
     */
    private fun updateIconsVisibility() {
        if (!SettingsHelper.isTimelapseMode()) {
            runOnUiThread { hide() }
            return
        }
        //Update views according to timelapse settings
        val timeLapseValue = SettingsManager.get(SettingsManager.VIDEO_TIMELAPSE).mValue as Float
        // If the stored value is not in TIMELAPSE_VALUES, indexOf gives -1 and SeekBar clamps the
        // progress to its minimum, 0.
        val timelapseIndex = SettingsManager.TIMELAPSE_VALUES.indexOf(timeLapseValue)
        val timeLapseValueText = getTimeLapseValueText(timeLapseValue)
        // No animation, and fromUser is false, so the listener does not rewrite the setting.
        seekBar?.setProgress(timelapseIndex, false)
        valueText?.text = timeLapseValueText
        updateTextPosition()
        if (toggleBarsStateHelper.isOtherViewCollapseState) {
            runOnUiThread {
                val button = buttonControl
                if (button != null) {
                    button.visibility = View.VISIBLE
                    // On first use the slider opens expanded once; the flag is then cleared so
                    // later entries fall back to the button's selected state.
                    val firstTime = SettingsManager.get(SettingsManager.FIRST_TIME_USE_TIMELAPSE_PHOTO).mValue as Boolean
                    if (firstTime) {
                        button.isSelected = true
                        // Posted so the expansion runs after the button's current layout pass.
                        button.post { showSliderBar() }
                        SettingsManager.set(SettingsManager.FIRST_TIME_USE_TIMELAPSE_PHOTO, false)
                    } else {
                        if (button.isSelected) {
                            showSliderBar()
                        } else {
                            showToggle()
                        }
                    }
                    // Tells the mode component whether the slider is expanded, matching the view
                    // chosen just above.
                    notifyModeComponent(button.isSelected)
                }
            }
        }
    }

    /**
     * Update the accessibility descriptions of the value text and the slider
     */
    private fun updateTextPosition() {
        if (valueText != null) {
            // Both descriptions embed the current value text, so this must run after the text is
            // updated, as both callers do.
            valueText!!.contentDescription = mParentView
                    .resources.getString(R.string.talkback_timelapse_value, valueText?.text)
        }
        if (seekBar != null) {
            seekBar!!.contentDescription = mParentView
                    .resources.getString(R.string.talkback_timelapse_slider, valueText?.text)
        }
    }

    companion object {
        /**
         * Shared by every instance and filled once in the init block below; getStatesToListenFor
         * returns this same set.
         */
        @JvmField
        val LISTENED_STATES: MutableSet<StateKey> = ArraySet()

        /**
         * True while a timelapse video is parked in SaveImageService for the return from the
         * stabilization editor; the gallery then keeps its thumbnail instead of querying again.
         */
        @JvmStatic
        fun isTimelapseReentry(): Boolean = SaveImageService.LazyLoader.INSTANCE.mTempTimelapseVideo != null
        /**
         * Gets the time lapse value.
         *
         * @param timeLapseMode The time lapse mode.
         * @return The time lapse value text.
         */
        private fun getTimeLapseValueText(timeLapseMode: Float): String {
            // Example: a speed of 2.0 gives 30 / 2.0 = 15, shown as "15x"; the fraction is
            // truncated. Locale.US keeps ASCII digits.
            val value = (30 / timeLapseMode).toInt()
            return String.format(Locale.US, "%dx", value)
        }

        init {
            // Combines app-init states, the base toggle bar states and each video and mode state
            // that stateChanged handles; an event missing from this set never reaches
            // stateChanged.
            LISTENED_STATES.addAll(StateHelper.STATE_KEYS_APP_INIT)
            LISTENED_STATES.addAll(ToggleBarComponent.LISTENED_STATES)
            LISTENED_STATES.addAll(listOf(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY))
            LISTENED_STATES.addAll(listOf(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY))
            LISTENED_STATES.addAll(listOf(VideoStates.VIDEO_STOP_CAPTURE_KEY))
            LISTENED_STATES.addAll(listOf(VideoStates.CODEC_VIDEO_STOP_KEY))
            LISTENED_STATES.addAll(listOf(VideoStates.VIDEO_TIMELAPSE_POSTPROCESS_VIDEO))
        }
    }
}

package com.motorola.camera.screen

import android.app.Activity
import android.app.NotificationManager
import android.app.usage.StorageStatsManager
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.media.CamcorderProfile
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Process
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.util.Range
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.VideoFormat
import com.motorola.camera.device.CameraService
import com.motorola.camera.device.callables.RecorderStartCallable
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.panorama.PanoCallableReturn
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.scene.AndroidSceneTag
import com.motorola.camera.scenedetection.scene.FocusMode
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelItemAdapter
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelOptionsAdapter
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelSettingOption
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyComponent
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera.ui.widgets.gl.PostCaptureReview
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Video jobs of the running camera screen on the stand-in phone: in video mode (the mode slider's Video cell, back and
 * forth with Photo, the camera kept open) the shutter starts and stops recordings, one after the other, that the app
 * saves to MediaStore, and a calling app's VIDEO_CAPTURE gets the video's URI back. The stand-in recorder
 * (StandInMediaRecorder) writes a plain file, a byte per pixel of the video's width, to the output the app gives it;
 * the app's own pipeline publishes it.
 */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<Camera>
    private val camera get() = screen.get()

    /**
     * The phone's video parts: an AVC encoder up to 4K and the camera's 1080p camcorder profiles, its primary storage
     * mounted, and the user's grant of Do-Not-Disturb access that video mode asks for.
     */
    private fun start(intent: Intent? = null) {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
            .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel52 }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.standin.avc.encoder")
            .setIsEncoder(true).setCapabilities(caps).build())
        for (id in 0..1) for (q in intArrayOf(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P)) {
            ShadowCamcorderProfile.addProfile(id, q, ShadowCamcorderProfile.createProfile(30, q,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 20_000_000, 30, 1920, 1080,
                MediaRecorder.AudioEncoder.AAC, 96_000, 48_000, 2))
        }
        val volume = StorageVolumeBuilder("emulated;0", Environment.getExternalStorageDirectory(), "Internal storage",
            Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        shadowOf(app.getSystemService(StorageStatsManager::class.java))
            .setStorageDeviceFreeAndTotalBytes(UUID.fromString(volume.uuid), 32L shl 30, 64L shl 30)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        // the app's media store client outlives a test's phone: it lets go of the last one's provider
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        screen = StandInPhone.startCamera(intent)
    }

    @After
    fun close() {
        if (!this::screen.isInitialized) return
        screen.pause().stop()
        camera.finish()
        screen.destroy()
        pump(5)
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        // the beauty test's phone and choices: stabilization on, back camera first, no beauty in video
        SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 1)
        SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
        SettingsManager.setSupportedValues(CameraType.FRONT_MAIN, SettingsManager.FACE_BEAUTY, null)
        AppFeatures.set(AppFeatures.Feature.FACE_BEAUTY_VIDEO, false)
        AppFeatures.LazyLoader.INSTANCE.mCountry = null
    }

    private val state get() = camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState

    private fun gl() = (camera.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents.values

    /**
     * [rounds] steps of the phone's clock, as [StandInPhone.pump], with frames of a millisecond while the main looper
     * runs (the renderer's vsync thread held meanwhile, so that it does not race the clock): Robolectric's runner of a
     * view's Animation moves it on by the frame in whole milliseconds, none at the phone's 4 µs frames, so the
     * recording bar's slide-in and slide-out (the pause flyout's) would never end and the main looper never be idle.
     */
    private fun pump(rounds: Int) = repeat(rounds) {
        val vsync = ShadowLooper.getAllLoopers().filter { it.thread.name == "VSyncManager" && it.thread.isAlive }
        vsync.forEach { shadowOf(it).pause() }
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1))
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        ShadowChoreographer.setFrameDelay(Duration.ofNanos(4000))
        vsync.forEach { shadowOf(it).unPause() }
        Thread.sleep(100)
    }

    private fun touch(id: Int) {
        val view = camera.requireViewById<View>(id)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        pump(30)
    }

    private fun shutter() = camera.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button)

    /** The videos MediaStore shows (published, no longer pending). */
    private fun videos(): List<Uri> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), "is_pending = 0", null, null)!!.use {
            generateSequence { if (it.moveToNext()) ContentUris.withAppendedId(uri, it.getLong(0)) else null }.toList()
        }
    }

    /** The recording's in-capture bar (pause and snapshot), which slides in while the video records. */
    private fun flyoutShown() = camera.requireViewById<View>(R.id.video_pause_flyout).isShown

    @Test
    fun sliderGoesPhotoVideoAndBackWithTheCameraOpenAndShutterRecordsTwoVideos() {
        start()
        // the mode slider's Video, Photo and Video cells, as the slider's list hands a tap on each
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        for ((mode, idle) in listOf(1 to VideoStates.VIDEO_IDLE_KEY, 0 to PhotoStates.PHOTO_IDLE_KEY,
                1 to VideoStates.VIDEO_IDLE_KEY)) {
            slider.onItemClick(slider.mSlider.findTag(mode))
            StandInPhone.pump(30)
            assertEquals(idle, state)
            assertEquals(listOf("0"), CameraService.getCameraStateManager().openCameraIds)
        }
        assertEquals(ShutterButton.ShutterState.VIDEO_IDLE, shutter().shutterState)

        for (clip in 1..2) {
            touch(R.id.capture_bar_shutter_button)
            assertEquals(VideoStates.VIDEO_CAPTURING_KEY, state)
            assertEquals(ShutterButton.ShutterState.VIDEO_RECORDING, shutter().shutterState)
            assertTrue(flyoutShown())
            // the recording time runs (touch moves the clock on 3 s)
            assertNotEquals("00:00",
                camera.requireViewById<TextView>(R.id.indicator_bar_video_recording_video_length).text.toString())

            touch(R.id.capture_bar_shutter_button)
            assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
            assertEquals(ShutterButton.ShutterState.VIDEO_IDLE, shutter().shutterState)
            assertFalse(flyoutShown())
            assertEquals(clip, videos().size)
        }
        // the recorder's files of the 1080p profile
        for (video in videos()) {
            assertEquals(1920, app.contentResolver.openInputStream(video)!!.use { it.readBytes() }.size)
        }
    }

    @Test
    fun controlPanelSetsTheMicrophoneAndClosesOnATouchOutside() {
        start()
        val toggle = camera.requireViewById<ToggleButton>(R.id.control_bar_settings_toggle)
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        // photo has no settings beyond the bar's on the stand-in phone; in video the bar holds its four ordered keys
        // (torch to resolution) and the microphone is beyond them
        assertEquals(View.GONE, toggle.visibility)
        slider.onItemClick(slider.mSlider.findTag(1))
        StandInPhone.pump(30)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertTrue(toggle.isClickable)
        toggle.performClick()
        pump(10)
        val panel = camera.requireViewById<RecyclerView>(R.id.control_panel_recycler_view)
        assertTrue(panel.isShown)
        val row = panel.children.map { panel.getChildViewHolder(it) as ControlPanelItemAdapter.LocalViewHolder }
            .single { it.lastSetting == SettingsManager.MICROPHONE }
        val options = row.itemOptionsRecyclerView!!
        val values = (options.adapter as ControlPanelOptionsAdapter).currentList.map { (it as ControlPanelSettingOption).value }
        val before = SettingsManager.get(SettingsManager.MICROPHONE).mValue
        val other = values.indexOfFirst { it != before }
        options.findViewHolderForAdapterPosition(other)!!.itemView.requireViewById<View>(R.id.image_view).performClick()
        pump(30)
        assertEquals(values[other], SettingsManager.get(SettingsManager.MICROPHONE).mValue)
        assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
        // a touch below the panel closes it, and the bar's toggle and items are back
        val container = camera.requireViewById<View>(R.id.control_panel_container)
        val t = SystemClock.uptimeMillis()
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, container.height - 10f, 0))
        pump(10)
        // Robolectric draws no window: the panel's hide (a layout animation, run as the list draws) is drawn here, a
        // frame at a time at the phone's clock
        val canvas = Canvas(Bitmap.createBitmap(panel.width, panel.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            if (panel.isShown) {
                ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(panel, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
                panel.draw(canvas)
                pump(1)
            }
        }
        assertFalse(panel.isShown)
        assertFalse(toggle.isChecked)
        assertTrue(toggle.isClickable)
        assertEquals(1f, camera.requireViewById<View>(R.id.control_bar_quick_settings).alpha)
        // photo again: no panel toggle
        slider.onItemClick(slider.mSlider.findTag(0))
        StandInPhone.pump(30)
        assertEquals(View.GONE, toggle.visibility)
        SettingsManager.set(SettingsManager.MICROPHONE, before!!)
    }

    @Test
    fun videoCaptureReturnsTheVideoUri() {
        start(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        touch(R.id.capture_bar_shutter_button)
        touch(R.id.capture_bar_shutter_button)
        // the review's accept button, as the preview's touch handling hands a tap on it
        gl().filterIsInstance<PostCaptureReview>().single().mAcceptBtn.onSingleTap(PointF(), 0, 0)
        pump(30)

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals(videos().single().lastPathSegment, shadowOf(camera).resultIntent.data!!.lastPathSegment)
    }

    @Test
    fun faceBeautyRowOpensFromItsToggleAndItsChoicesRestartVideoInVideo() {
        // the phone's feature file offers beauty in video, on the front camera (SettingsManager.setupFaceBeauty)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        AppFeatures.LazyLoader.INSTANCE.refreshFeatureList(app)
        AppFeatures.set(AppFeatures.Feature.FACE_BEAUTY_VIDEO, true)
        start()
        // the beauty values the front camera's engine reports (CameraInit, from its beautification modes)
        SettingsManager.setSupportedValues(CameraType.FRONT_MAIN, SettingsManager.FACE_BEAUTY, listOf(1, 0))
        val beauty = camera.mController!!.mUI!!.mComponents.filterIsInstance<FaceBeautyComponent>().single()
        val row = camera.requireViewById<RecyclerView>(R.id.face_beauty_recycler_view)
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        for (mode in listOf(0, 1)) {
            slider.onItemClick(slider.mSlider.findTag(mode))
            StandInPhone.pump(30)
            assertTrue(beauty.beautyToggle!!.isShown)
            assertFalse(row.isShown)
        }
        camera.requireViewById<View>(R.id.capture_bar_camera_switch).performClick()
        StandInPhone.pump(30)
        // the user has turned video stabilization off, which beauty in video can't go with (setupFaceBeauty)
        SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 0)
        beauty.beautyToggle!!.performClick()
        StandInPhone.pump(30)
        assertTrue(row.isShown)
        // Original turns beauty off, Restore on again: each restarts video, in video, with the row open
        for ((item, value) in listOf(0 to 0, 2 to 1)) {
            row.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
            StandInPhone.pump(30)
            assertEquals(value, SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue)
            assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
            assertTrue(row.isShown)
        }
        for ((mode, idle) in listOf(0 to PhotoStates.PHOTO_IDLE_KEY, 1 to VideoStates.VIDEO_IDLE_KEY)) {
            slider.onItemClick(slider.mSlider.findTag(mode))
            StandInPhone.pump(30)
            assertEquals(idle, state)
        }
    }

    @Test
    fun pauseButtonReadsPauseAgainAfterAResume() {
        start()
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(1))
        StandInPhone.pump(30)
        val pause = camera.requireViewById<View>(R.id.video_capture_bar_pause_button)
        touch(R.id.capture_bar_shutter_button)
        for ((paused, recording) in listOf(true to VideoStates.VIDEO_PAUSED_KEY, false to VideoStates.VIDEO_CAPTURING_KEY)) {
            touch(R.id.video_capture_bar_pause_button)
            assertEquals(recording, state)
            assertEquals(paused, pause.isSelected)
            assertEquals(app.getString(if (paused) R.string.talkback_resume_video else R.string.talkback_pause_video),
                pause.contentDescription)
        }
        touch(R.id.capture_bar_shutter_button)
        assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
        assertEquals(1, videos().size)
    }

    @Test
    fun recorderStartWithNoRecorderReportsAnError() {
        start()
        // on the camera's thread, where photo mode has prepared no recorder
        var result: Result<PanoCallableReturn>? = null
        (CameraService.LazyLoader.INSTANCE.mServiceHandler as Handler).post {
            result = runCatching { RecorderStartCallable(null, null, null).call() }
        }
        pump(5)
        assertTrue(result!!.getOrThrow().exception is NullPointerException)
    }

    @Test
    fun sceneRevertInVideoPromotesTheQueuedScene() {
        start()
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(1))
        StandInPhone.pump(30)
        val mode = (camera.mController!!.mCameraFsm.mCameraFsm.mFsmContext as FsmContext).modeSetup
        assertTrue(mode.streamingRequests.size >= 2)
        val food = AndroidSceneTag(Scene.Type.FOOD, R.string.ai_scene_adjustment_food, 1, false, 48)
        SceneDetectionManager.queuedScene = food
        AndroidSceneTag(Scene.Type.MOON, R.string.ai_scene_adjustment_moon, 5, true, FocusMode.INFINITY).revertTags(mode)
        assertSame(food, SceneDetectionManager.currentScene)
        SceneDetectionManager.currentScene = null
    }

    @Test
    fun frameRateTheSizeLacksTakesTheLargestSizeOfItsRatioThatHasIt() {
        start()
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(1))
        StandInPhone.pump(30)
        // the formats an 8K camera's engine reports, largest first as the app sorts them: 8K at 24 fps only, 5K and 4K
        // at 30; the app makes its allowed list of them as it opens the camera (OpenCameraRunnable)
        val size = SettingsManager.get(SettingsManager.VIDEO_SIZE)
        val (supported, allowed, before) = Triple(size.getSupportedValues(CameraType.BACK_MAIN), size.mAllowedValues, size.mValue)
        val uhd8k = VideoFormat(VideoFormat.UHD_8K, Range(24, 24), false)
        SettingsManager.setSupportedValues(CameraType.BACK_MAIN, SettingsManager.VIDEO_SIZE, listOf(uhd8k,
            VideoFormat(VideoFormat.UHD_5K, Range(30, 30), false), VideoFormat(VideoFormat.UHD_4K, Range(30, 30), false)))
        SettingsManager.setAllowedValues(SettingsManager.VIDEO_SIZE, SettingsManager.getNormalVideoAllowedFormats(CameraType.BACK_MAIN))
        SettingsManager.handleVideoSize(size, uhd8k, false)
        StandInPhone.pump(30)
        assertEquals(uhd8k, size.mValue)
        // 30 fps, which 8K has not: 5K, the largest 16:9 size at 30, not the last one listed
        SettingsManager.handleVideoFrameRate(SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE), 30)
        assertEquals(VideoFormat.UHD_5K, size.mValue.mVideoSize)
        assertEquals(30, SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue)
        StandInPhone.pump(30)
        assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
        SettingsManager.setSupportedValues(CameraType.BACK_MAIN, SettingsManager.VIDEO_SIZE, supported)
        SettingsManager.setAllowedValues(SettingsManager.VIDEO_SIZE, allowed)
        SettingsManager.handleVideoSize(size, before, false)
        StandInPhone.pump(30)
    }
}

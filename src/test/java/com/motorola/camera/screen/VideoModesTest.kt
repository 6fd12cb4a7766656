/*
 * Drives the camera activity through its video-family modes on StandInPhone under Robolectric and
 * checks where each mode lands. Every test must call start() first. It registers the encoder,
 * camcorder profiles, storage and Do-Not-Disturb grant, switches the declared features on,
 * installs the phone and patches the back camera's high-speed sizes, all before the activity is
 * built. pick() and the slider taps go through the GL widget lists that gl() returns, and state
 * reads the controller's FSM after each pump. close() always undoes the features and country, and
 * tears the activity down only if start() got that far.
 */
package com.motorola.camera.screen

import android.app.NotificationManager
import android.app.usage.StorageStatsManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.HighSpeedVideoConfiguration
import android.media.CamcorderProfile
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.util.Range
import android.util.Size
import android.view.MotionEvent
import android.view.View
import com.motorola.camera.AppFeatures
import com.motorola.camera.AppFeatures.Feature
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.ModeMenuComponent
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

/**
 * The video family and the other modes of the running camera screen on the stand-in phone: the mode list's "more"
 * tray switches to each, and the slider to slow motion on a back camera with high-speed sizes; each reaches its idle
 * state with its own control shown. Slow motion's shutter records clip after clip.
 */
@RunWith(RobolectricTestRunner::class)
class VideoModesTest {
    /**
     * The Robolectric application, which serves both the system-service shadows and the content
     * resolver the slow-motion test queries.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by start(); close() checks isInitialized, so a test that failed before launch skips
     * the teardown.
     */
    private lateinit var screen: ActivityController<Camera>
    /**
     * Read through the controller on every access, so it always names the activity that screen
     * currently holds.
     */
    private val camera get() = screen.get()

    /** The phone's feature file declares these modes; the app reads it once, for the SIM's country. */
    private val features = listOf(Feature.VIDEO_TIMELAPSE, Feature.CINEMAGRAPH, Feature.DUAL_CAPTURE_PHOTO,
        Feature.DUAL_CAPTURE_VIDEO, Feature.SELECTIVE_COLOR, Feature.SELECTIVE_COLOR_VIDEO)

    /**
     * The phone's video parts (as in VideoTest): an AVC encoder, the 1080p camcorder profiles, its primary storage
     * mounted, and the user's grant of Do-Not-Disturb access that video mode asks for.
     */
    private fun start() {
        // An AVC encoder description: 3840x2160 format, High profile at level 5.2, and the surface
        // color format as its only input.
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
            .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel52 }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.standin.avc.encoder")
            .setIsEncoder(true).setCapabilities(caps).build())
        // Camera ids 0 and 1 each get a QUALITY_HIGH and a QUALITY_1080P profile, four in all.
        // Each is 1920x1080 at 30 fps, 20 Mbit/s H.264 in MPEG-4, with 2-channel AAC at 96 kbit/s
        // and 48 kHz.
        for (id in 0..1) for (q in intArrayOf(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P)) {
            ShadowCamcorderProfile.addProfile(id, q, ShadowCamcorderProfile.createProfile(30, q,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 20_000_000, 30, 1920, 1080,
                MediaRecorder.AudioEncoder.AAC, 96_000, 48_000, 2))
        }
        // The volume's uuid is parsed as a UUID below, so the storage stats shadow keys its byte
        // counts to this same volume.
        val volume = StorageVolumeBuilder("emulated;0", Environment.getExternalStorageDirectory(), "Internal storage",
            Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        // 32L shl 30 is 32 GiB free and 64L shl 30 is 64 GiB total, so the volume reports plenty
        // of free space.
        shadowOf(app.getSystemService(StorageStatsManager::class.java))
            .setStorageDeviceFreeAndTotalBytes(UUID.fromString(volume.uuid), 32L shl 30, 64L shl 30)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        // The feature list is read here, with the country already set, and only then are the
        // features below switched on one by one.
        AppFeatures.LazyLoader.INSTANCE.refreshFeatureList(app)
        for (f in features) AppFeatures.set(f, true)
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        // StandInPhone.startCamera, with the back camera's high-speed sizes added once the phone has its cameras
        StandInPhone.install()
        // Runs between install() and buildActivity(), so camera 0's characteristics already exist
        // to patch and already hold the sizes when the activity starts.
        addHighSpeedSizes()
        // setup() takes the activity through create, start, resume and visible; the pump that
        // follows lets the queued camera work run.
        screen = Robolectric.buildActivity(Camera::class.java).setup()
        StandInPhone.pump()
        // The preview surface is offered only after the first pump, and then pumped again so the
        // work it triggers finishes before any test step.
        StandInPhone.showPreviewSurface(camera)
        StandInPhone.pump()
    }

    /**
     * The back camera's high-speed video sizes, which slow motion records at: 1080p and 720p at a fixed 120 and 240
     * fps. Robolectric's StreamConfigurationMapBuilder can't add them, so they go into the built map's own fields.
     */
    private fun addHighSpeedSizes() {
        // Camera 0's stream configuration map; the !! fail at once if the phone lacks that camera
        // or map.
        val map = app.getSystemService(CameraManager::class.java)!!.getCameraCharacteristics("0")
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        val configs = listOf(Size(1920, 1080), Size(1280, 720))
            .flatMap { s -> listOf(120, 240).map { HighSpeedVideoConfiguration(s.width, s.height, it, it, it / 30) } }
        // Replaces the array the map returns its configurations from; the two count maps filled
        // below must agree with it.
        ReflectionHelpers.setField(map, "mHighSpeedVideoConfigurations", configs.toTypedArray())
        for (c in configs) {
            // The count maps tally configurations per key, and merge adds 1 to an existing count
            // instead of overwriting it. After the loop each size maps to 2 (one per fps), and
            // each of the ranges 120–120 and 240–240 maps to 2 (one per size).
            ReflectionHelpers.getField<HashMap<Size, Int>>(map, "mHighSpeedVideoSizeMap").merge(c.size, 1) { a, b -> a + b }
            ReflectionHelpers.getField<HashMap<Range<Int>, Int>>(map, "mHighSpeedVideoFpsRangeMap")
                .merge(c.fpsRange, 1) { a, b -> a + b }
        }
    }

    @After
    fun close() {
        // Runs before the isInitialized check, so the features are switched off even when start()
        // failed early.
        for (f in features) AppFeatures.set(f, false)
        // Clears the country the feature list was read for, so the next test does not inherit it.
        AppFeatures.LazyLoader.INSTANCE.mCountry = null
        if (!this::screen.isInitialized) return
        // Pause, stop, finish, destroy in that order; the pump afterwards lets the close-down run
        // before the provider client is closed.
        screen.pause().stop()
        camera.finish()
        screen.destroy()
        StandInPhone.pump(5)
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
    }

    /**
     * The key of the camera FSM's current state, compared against each mode's idle or capturing
     * key.
     */
    private val state get() = camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState

    /**
     * The GL components drawn in the preview; every finder on them uses single(), which fails if
     * the wanted widget is missing or doubled.
     */
    private fun gl() = (camera.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents.values

    /** Taps the mode slider's "more" cell, then the mode's cell in the tray, as the GL lists hand the taps on. */
    private fun pick(mode: Int) {
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(1000))
        // Twenty rounds let the tray open before its cell is looked up.
        StandInPhone.pump(20)
        val tray = gl().filterIsInstance<ModeMenuComponent>().single().mMenuTex
        tray.onMenuListener.onItemClick(tray.mMenu.findTag(mode))
        // Thirty rounds let the mode switch settle into its idle state.
        StandInPhone.pump(30)
    }

    @Test
    fun modeListSwitchesThroughTheVideoFamilyEachToItsIdleWithItsControls() {
        start()
        // Fetched once; cinemagraph has no control view of its own, so its case is checked through
        // this shutter's state.
        val shutter = camera.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button)
        // time-lapse, cinemagraph, dual capture video, spot colour video: idle state and own control
        for ((mode, idle, control) in listOf(
            Triple(13, VideoStates.VIDEO_IDLE_KEY, R.id.time_lapse_slider_bar),
            Triple(19, CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY, null),
            Triple(38, VideoStates.VIDEO_IDLE_KEY, R.id.dual_capture_layout_toggle_bar),
            Triple(36, VideoStates.VIDEO_IDLE_KEY, R.id.select_color_color_picker))) {
            pick(mode)
            // The mode number goes into each failure message, so a failing assert names the mode
            // that broke.
            assertEquals("mode $mode", mode, SettingsHelper.getCurrentMode())
            assertEquals("mode $mode", idle, state)
            if (control != null) assertTrue("mode $mode", camera.requireViewById<View>(control).isShown)
            else assertEquals(ShutterButton.ShutterState.CINEMAGRAPH, shutter.shutterState)
        }
        // slow motion, from its cell on the slider: the preview repeats on a high-speed session's requests, and the
        // control bar holds its frame rate
        val sent = StandInCaptureSession.REQUESTS.size
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(3))
        StandInPhone.pump(30)
        assertEquals(3, SettingsHelper.getCurrentMode())
        assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
        // Only requests sent after the switch count: sent holds the list's size from before it, so
        // requests from earlier modes cannot satisfy the check.
        assertTrue(StandInCaptureSession.REQUESTS.drop(sent).any { it.isPartOfCRequestList })
        // the control bar's items for the mode (its list on screen catches up only at a later refresh)
        val items = camera.mController!!.mUI!!.mComponents.filterIsInstance<ControlBarComponent>().single().viewModel
            .controlBarItems
        // Needs both the quick-settings bar shown and the view model's items holding the
        // slow-motion frame-rate key; a null item list counts as empty.
        fun shown() = camera.requireViewById<View>(R.id.control_bar_quick_settings).isShown &&
            items.value.orEmpty().any { it.key == SettingsManager.VIDEO_SLOW_MO_FRAME_RATE }
        var waited = 0
        // At most 50 single-round pumps: waited++ compares before it increments, so pumps happen
        // at counts 0 to 49, and the assert after the loop gives the verdict.
        while (!shown() && waited++ < 50) StandInPhone.pump(1)
        assertTrue(shown())
    }

    @Test
    fun slowMotionShutterRecordsTwoClipsInARowEachBackToIdle() {
        start()
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(3))
        // Thirty rounds let the switch to slow motion reach video idle before the shutter is
        // looked up.
        StandInPhone.pump(30)
        val shutter = camera.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button)
        // A shutter tap: down at t and up 50 ms later, followed by 35 pump rounds so the recording
        // can start or stop.
        fun touch() {
            val t = SystemClock.uptimeMillis()
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
            StandInPhone.pump(35)
        }
        // each clip is saved, and the focus locked for it unlocks: back to idle with the shutter enabled
        for (clip in 1..2) {
            touch()
            // Odd taps start a clip and even taps stop it, so each pass of the loop is one whole
            // recording.
            assertEquals(VideoStates.VIDEO_CAPTURING_KEY, state)
            touch()
            assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
            assertTrue(shutter.isEnabled)
            // Counts only published rows (is_pending = 0), so after clip n exactly n videos must
            // be visible: 1, then 2.
            val videos = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "is_pending = 0",
                null, null)!!.use { it.count }
            assertEquals(clip, videos)
        }
    }
}

package com.motorola.camera.screen

import android.app.NotificationManager
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.media.CamcorderProfile
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
 * Video jobs of the running camera screen on the stand-in phone: the mode slider switches the screen to video mode
 * with the video shutter.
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
        StandInPhone.pump(5)
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
    }

    private val state get() = camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState

    private fun gl() = (camera.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents.values

    @Test
    fun modeSliderSwitchesToVideoWithTheVideoShutter() {
        start()
        // the mode slider's Video cell, as the slider's list hands a tap on it
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        slider.onItemClick(slider.mSlider.findTag(1))
        StandInPhone.pump(30)
        assertEquals(VideoStates.VIDEO_IDLE_KEY, state)
        assertEquals(ShutterButton.ShutterState.VIDEO_IDLE,
            camera.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button).shutterState)
    }
}

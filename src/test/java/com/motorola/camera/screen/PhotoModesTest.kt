package com.motorola.camera.screen

import android.content.Context
import android.telephony.TelephonyManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.modes.PanoStates
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates
import com.motorola.camera.panorama.PanoHelper
import com.motorola.camera.panorama.morpho.MorphoEngine
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.controls_2020.probar.ProModeBarComponent
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.DocScanUiComponent
import com.motorola.camera.ui.widgets.gl.ModeMenuComponent
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera.ui.widgets.gl.PanoUIComponent
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Still-photo modes of the running camera screen on the stand-in phone: the mode slider and the "more modes" tray
 * behind it switch the screen to each still mode the back camera allows, each reaching its idle state with its own
 * controls: pro and panorama on the stand-in phone; portrait, spot colour, night, document and slide scan on a phone
 * whose feature file lists them. Panorama's shots are saved, on the stand-in panorama engine.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoModesTest {
    private lateinit var screen: ActivityController<Camera>
    private val camera get() = screen.get()
    private lateinit var slider: ModesSliderTexture

    /**
     * The app as it starts on a phone whose feature file lists the still modes the stand-in phone lacks. The app fixes
     * some features once per process (FeaturesUtil), so its test names this class as instrumented too, for a sandbox
     * of its own.
     */
    class StillModesApp : CameraApp() {
        override fun attachBaseContext(base: Context?) {
            super.attachBaseContext(base)
            // the SIM's country, so that the features are read once, as on a phone with its SIM in
            shadowOf(getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
            sInstance = this
            for (f in FEATURES) AppFeatures.set(f, true)
        }
    }

    private fun start() {
        // the app's media store client outlives a test's phone: it lets go of the last one's provider
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        screen = StandInPhone.startCamera()
        slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
    }

    @After
    fun close() {
        for (f in FEATURES) AppFeatures.set(f, false)
        SettingsManager.set(SettingsManager.ISO, 0)
        if (!this::screen.isInitialized) return
        screen.pause().stop()
        camera.finish()
        screen.destroy()
        StandInPhone.pump(5)
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        SettingsManager.set(SettingsManager.MODE, 0) // the app keeps the last mode: the next test starts in photo
    }

    private val state get() = camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState

    private fun gl() = (camera.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents.values

    private fun shown(id: Int) = camera.requireViewById<View>(id).isShown

    /** Taps the mode's cell on the slider or, where the slider doesn't hold it, in the tray behind its "more" cell. */
    private fun switchTo(mode: Int) {
        val cell = slider.mSlider.findTag(mode)
        if (cell != null) {
            slider.onItemClick(cell)
        } else {
            slider.onItemClick(slider.mSlider.findTag(1000))
            StandInPhone.pump(10)
            val tray = gl().filterIsInstance<ModeMenuComponent>().single().mMenuTex
            tray.onMenuListener.onItemClick(tray.mModesItemCache[mode] as TableCell)
        }
        StandInPhone.pump(30)
        // the state machine's thread takes a state before it tells the state's listeners: wait until it has told them
        val told = CountDownLatch(1)
        (camera.mController!!.mCameraFsm.mCameraFsm.mFsmContext as FsmContext).mHandler.post { told.countDown() }
        while (!told.await(10, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper()
        assertEquals(mode, SettingsHelper.getCurrentMode())
    }

    @Test
    fun sliderAndModesTraySwitchToProAndPanoramaAndBack() {
        start()
        // pro: its manual controls (ISO, shutter, focus ...) show
        switchTo(4)
        assertEquals(ProPhotoStates.PRO_PHOTO_IDLE_KEY, state)
        val bar = camera.requireViewById<RecyclerView>(R.id.pro_bar_settings)
        assertTrue(bar.isShown)
        assertEquals(5, bar.childCount)
        // ISO's item opens its slider; a touch at the slider's far end asks the camera for the highest ISO
        val iso = ProModeBarComponent.mSupportedSettings.indexOfFirst { it.key == SettingsManager.ISO }
        bar.findViewHolderForAdapterPosition(iso)!!.itemView.performClick()
        StandInPhone.pump(5)
        val seekBar = camera.requireViewById<SeekBar>(R.id.pro_mode_slider_bar)
        assertTrue(seekBar.isShown)
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, seekBar.width - 1f, seekBar.height / 2f, 0))
        }
        StandInPhone.pump(10)
        // the ISO goes in this phone maker's vendor key
        val isoKey = CaptureRequest.Key(CustomKeyHelper.CONTROL_ISO_PRI_KEY.mName, java.lang.Long::class.java)
        assertEquals(3200L, StandInCaptureSession.REQUESTS.last().get(isoKey))
        // panorama, in the tray: its idle guide shows
        switchTo(2)
        assertEquals(PanoStates.PANO_IDLE_KEY, state)
        assertTrue(gl().filterIsInstance<PanoUIComponent>().single().mPanoMiniPreviewGuideTex.mGuideIdleText.isVisible)
        // photo again: the pro controls are gone
        switchTo(0)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        assertFalse(shown(R.id.pro_bar_settings))
    }

    /**
     * The shutter starts a panorama shot; as the clock moves the camera streams its frames, and the user sweeps on
     * until the panorama is full and the app's guide ends the shot, or does [whileCapturing] as soon as it captures.
     */
    private fun panorama(whileCapturing: () -> Unit = {}) {
        val view = camera.requireViewById<View>(R.id.capture_bar_shutter_button)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        var captured = false
        val user = Handler(Looper.getMainLooper())
        user.post(object : Runnable {
            override fun run() {
                captured = state == PanoShotStates.PS_CAPTURE_KEY
                if (captured) whileCapturing() else user.postDelayed(this, 10)
            }
        })
        StandInPhone.pump(30)
        assertTrue(captured)
        assertEquals(PanoStates.PANO_IDLE_KEY, state)
    }

    private fun lastPhoto() = camera.contentResolver.openInputStream(PhotoTest.photos().last())!!.use { ImageIO.read(it) }

    @Test
    fun panoramaShotsSaveTheirFramesSideBySide() {
        val uncaught = Collections.synchronizedList(ArrayList<Throwable>())
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            start()
            switchTo(2)
            val frame = PanoHelper.getPreviewSize(null)
            // a full sweep: the frames side by side, as wide as the engine told the app's guide
            panorama()
            val full = MorphoEngine.getInstance().mMaxWidth
            assertEquals(0, full % frame.width)
            assertEquals(full to frame.height, lastPhoto().run { width to height })
            // back during a shot ends it; the screen stays, and a second full sweep is saved too
            panorama {
                for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    camera.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
                }
            }
            assertFalse(camera.isFinishing)
            val photos = PhotoTest.photos().size
            panorama()
            assertEquals(photos + 1, PhotoTest.photos().size)
            assertEquals(full to frame.height, lastPhoto().run { width to height })
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }

    @Test
    @Config(application = StillModesApp::class,
        instrumentedPackages = ["com.motorola.camera.screen.PhotoModesTest\$StillModesApp"])
    fun modesTraySwitchesToTheFeatureFilesStillModes() {
        // the user's "slide scan" row in the settings
        SettingsManager.set(SettingsManager.SCAN_SLIDE_ROW_ENABLE, true)
        start()
        // portrait and night show no control of their own at idle; night hides the flash and the camera switch
        switchTo(18)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        switchTo(12)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        assertTrue(shown(R.id.select_color_color_picker))
        switchTo(24)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        assertFalse(shown(R.id.capture_bar_camera_switch))
        // document scan: the document outline; slide scan: its instructional animation
        switchTo(39)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        assertTrue(gl().filterIsInstance<DocScanUiComponent>().single().mDocTex.isVisible)
        switchTo(40)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        assertTrue(shown(R.id.slide_scan_animation))
    }

    /** On a phone's screen (the default one is too short for the slider); GL points are centred, y up. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun holdingASliderCellStartsEditingTheSlider() {
        start()
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state)
        // a finger held on pro's cell, where the window shows it, past the long-press timeout
        val preview = camera.requireViewById<View>(R.id.preview_surface)
        val at = IntArray(2).also { preview.getLocationInWindow(it) }
        val x = at[0] + preview.width / 2f + slider.mSlider.getTranslation(4).x + slider.mSlider.findTag(4).postTranslation.x
        val y = at[1] + preview.height / 2f - slider.getTranslation(4).y
        val t = SystemClock.uptimeMillis()
        camera.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        StandInPhone.pump(10)
        assertEquals(CameraModeSwitch.MODE_SLIDER_EDIT, state)
    }

    companion object {
        val FEATURES = listOf(AppFeatures.Feature.SINGLE_REAR_BOKEH, AppFeatures.Feature.SELECTIVE_COLOR,
            AppFeatures.Feature.SUPER_NIGHT, AppFeatures.Feature.SCAN_DOCUMENT, AppFeatures.Feature.SCAN_SLIDE)
    }
}

/*
 * Drives the camera activity on StandInPhone through touches, key events and intents, then checks
 * what reached MediaStore, which activity was started and the activity's result. Each test calls
 * start(), which drops the media store client's provider from the last test and sets photo mode
 * before the screen starts. After each test, close() finishes the screen and resets the settings
 * the app keeps between tests. touch() sends a down and an up to a view, pumps the phone and
 * stores in stillAt the moment the first still capture request appears. The companion's photos()
 * and assertJpeg() read back what was saved, and SystemEntriesTest calls them too.
 */
package com.motorola.camera.screen

import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.core.view.children
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.PreviewSize
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.controls_2020.DataBindingViewHolder
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton
import com.motorola.camera.ui.controls_2020.controlbar.BaseControlBarItem
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.ResolutionListPreference
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Collections
import javax.imageio.ImageIO

/**
 * Photo jobs of the running camera screen on the stand-in phone: the shutter, the timer, the gallery thumbnail, a
 * calling app's IMAGE_CAPTURE and the quick-capture alias. The stand-in camera answers each still capture with a
 * plain JPEG frame of the picture size; the app's own pipeline saves it.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start(); tests that pause, restart or resume the screen, or build the settings
     * activity beside it, drive this controller.
     */
    private lateinit var screen: ActivityController<Camera>
    private lateinit var camera: Camera

    private fun start(intent: Intent? = null) {
        // the app's media store client outlives a test's phone: it lets go of the last one's provider
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        // the app keeps the last mode an earlier test left: these start in photo
        SettingsManager.set(SettingsManager.MODE, 0)
        // Both resets come before startCamera, so the new screen starts from them; a null intent
        // leaves the launch intent to startCamera.
        screen = StandInPhone.startCamera(intent)
        camera = screen.get()
    }

    @After
    fun close() {
        // Only a test that reached start() has a camera to finish; the 5 pumps let its close-down
        // run before the next test builds its phone.
        if (this::camera.isInitialized) { camera.finish(); StandInPhone.pump(5) }
        // The app keeps these settings between tests, so they go back to 0 and to standard for the
        // next test.
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 0)
        SettingsManager.set(SettingsManager.ASPECT_RATIO, PreviewSize.AspectRatio.STANDARD) // the app keeps it too
    }

    /** The phone's clock when the camera got the first still capture request. */
    private var stillAt = -1L

    /**
     * rounds pumps of one step each follow the touch; with rounds = 0 nothing is pumped and
     * stillAt isn't checked, so the touch's work waits for a later pump.
     */
    private fun touch(id: Int, rounds: Int = 20) {
        val view = camera.requireViewById<View>(id)
        val t = SystemClock.uptimeMillis()
        // Down and up share a start time, with the up 50 ms later, at point 1,1 inside the view,
        // so the view sees a short tap within its bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        repeat(rounds) {
            StandInPhone.pump(1)
            // stillAt keeps the first still request's time for the whole test: once it is set,
            // later rounds and later touches leave it alone. JUnit makes a new test object for
            // each test, so each test starts at -1.
            if (stillAt < 0 && StandInCaptureSession.REQUESTS.any {
                    it.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE }) {
                stillAt = SystemClock.uptimeMillis()
            }
        }
    }

    @Test
    fun shutterTouchSavesThePhoto() {
        start()
        touch(R.id.capture_bar_shutter_button)

        // single() fails unless exactly one photo was saved.
        assertJpeg(photos().single())
    }

    @Test
    fun timerCapturesSaveThePhotos() {
        start()
        // The timer is set on the running screen; the check below reads 3 as a 3 s countdown.
        SettingsManager.set(SettingsManager.TIMER, 3)
        // t is taken before the touch, so stillAt - t covers the countdown from the tap on.
        val t = SystemClock.uptimeMillis()
        touch(R.id.capture_bar_shutter_button)
        StandInPhone.pump(30)

        assertJpeg(photos().single())
        // the still capture went to the camera only after the 3 s countdown
        assertTrue(stillAt - t >= 3000)
        // a second timer photo
        touch(R.id.capture_bar_shutter_button)
        StandInPhone.pump(30)
        assertEquals(2, photos().size)
        // a countdown cancelled by a second touch while it runs (the clock held still; up to 10 s for a loaded machine
        // to show it): nothing captured; then,
        // the timer off, a touch takes a photo
        val shutter = camera.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button)
        // With no pumps, this touch starts a countdown while the clock stands still.
        touch(R.id.capture_bar_shutter_button, 0)
        // Up to 500 rounds of 20 ms, 10 s in all. A round in which the shutter is not yet in its
        // TIMER state idles the main looper and sleeps; once it is, the remaining rounds pass at
        // once. The clock isn't pumped, so the countdown can't end before the cancelling touch.
        repeat(500) {
            if (shutter.shutterState != ShutterButton.ShutterState.TIMER) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        }
        touch(R.id.capture_bar_shutter_button)
        StandInPhone.pump(30)
        // Still 2: the cancelled countdown captured nothing.
        assertEquals(2, photos().size)
        SettingsManager.set(SettingsManager.TIMER, 0)
        // With the timer at 0, the touch's own 20 pumps are enough for the third photo.
        touch(R.id.capture_bar_shutter_button)
        assertEquals(3, photos().size)
    }

    @Test
    fun thumbnailOpensTheLastCapture() {
        start()
        touch(R.id.capture_bar_shutter_button)
        // The gallery touch comes after the capture's pumps, so the thumbnail already points at
        // the saved photo.
        touch(R.id.capture_bar_gallery)

        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The viewer intent's last path segment has to equal the MediaStore id of the one saved
        // photo.
        assertEquals(photos().single().lastPathSegment, intent.data!!.lastPathSegment)
    }

    @Test
    fun imageCaptureReturnsAnInlineBitmap() {
        // The capture intent has no EXTRA_OUTPUT, so the result is checked for a Bitmap under
        // "data".
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        touch(R.id.capture_bar_shutter_button)
        // the review's accept: a camera key
        camera.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA))
        camera.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA))
        // The pump lets the accept run through to the result and the finish.
        StandInPhone.pump()

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertTrue(shadowOf(camera).resultIntent.getParcelableExtra<Bitmap>("data") is Bitmap)
    }

    @Test
    fun quickCaptureAliasCapturesAfterItsTimer() {
        val action = "motorola.camera.intent.action.IMAGE_CAPTURE"
        // first() fails the test if no activity of this package answers the action.
        val alias = app.packageManager.queryIntentActivities(Intent(action).setPackage(app.packageName), 0).first()
        // The intent names the alias component, so the screen starts through the alias.
        start(Intent(action).setComponent(ComponentName(app.packageName, alias.activityInfo.name)))
        // There is no touch: the 30 pumps cover the alias's timer and the save.
        StandInPhone.pump(30)

        assertJpeg(photos().single())
    }

    @Test
    fun imageCaptureWritesTheOutputUri() {
        // the file the calling app offers for the photo
        val output = Uri.fromFile(File(app.cacheDir, "offered.jpg"))
        // The offered file lies under the app's cache dir, and assertJpeg reads it back through
        // the content resolver.
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output))
        touch(R.id.capture_bar_shutter_button)
        camera.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA))
        camera.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA))
        StandInPhone.pump()

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertJpeg(output)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail is decoded from the saved file's descriptor (ImageDecoder)
    fun thumbnailShowsTheCapture() {
        start()
        touch(R.id.capture_bar_shutter_button)
        // The extra pumps let the thumbnail decode and show after the save.
        StandInPhone.pump(10)

        val shown = camera.requireViewById<ImageView>(R.id.capture_bar_gallery).drawable
        // The gallery view may hold a TransitionDrawable, whose layer 1 is the drawable it fades
        // to; otherwise the drawable must itself be a BitmapDrawable, or the cast throws.
        val thumbnail = (((shown as? TransitionDrawable)?.getDrawable(1) ?: shown) as BitmapDrawable).bitmap
        // the stand-in camera's plain grey 4:3 picture, scaled down
        assertEquals(4f / 3, thumbnail.width.toFloat() / thumbnail.height, 0.01f)
        assertEquals(0xFF808080.toInt(), thumbnail.getPixel(thumbnail.width / 2, thumbnail.height / 2))
    }

    @Test
    fun rearResolutionRowSetsTheNextPhotoSize() {
        start()
        // the user took 16:9 photos at the low resolution before: the camera opens on them
        SettingsManager.set(SettingsManager.ASPECT_RATIO, PreviewSize.AspectRatio.HD_WIDESCREEN)
        SettingsManager.set(SettingsManager.PICTURE_SIZE, Size(3840, 2160))
        // the user leaves and comes back: the app's close has reset its start-up state before the screen starts again
        screen.pause().stop()
        StandInPhone.pump()
        screen.restart().resume()
        StandInPhone.showPreviewSurface(camera)
        // The preview surface and 40 pumps bring the restarted screen back to its preview before
        // the settings tap.
        StandInPhone.pump(40)
        // the user has opened the control panel before: the settings button works from then on
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 1)
        camera.requireViewById<View>(R.id.indicator_bar_setting_button).performClick()
        StandInPhone.pump(10)
        // The settings screen is started for a result. The test builds that activity itself from
        // the captured intent and stops the camera screen meanwhile, as leaving for another
        // activity would.
        val started = shadowOf(camera).nextStartedActivityForResult
        screen.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup()
        val root = settings.get().supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        // The !! fails the test if the rear resolution row isn't on the root screen.
        val rear = root.findPreference<ResolutionListPreference>(app.getString(R.string.settings_list_photos_resolutions_rear_key))!!
        // the back camera's sizes of the photo's aspect ratio (16:9), with their summaries
        assertEquals(listOf("4000x2250", "3840x2160"), rear.entryValues.map { it.toString() })
        assertEquals(listOf("Standard resolution (recommended)", "Low resolution"), rear.entries.map { it.toString() })
        assertEquals("Low resolution", rear.summary)
        rear.performClick()
        StandInPhone.pump(1)
        // The dialog is found under the tag the preference library gives the dialog fragments it
        // shows.
        val list = ((settings.get().supportFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")
            as DialogFragment).dialog as AlertDialog).listView
        // Item 0 is 4000x2250, as the entry values above list it.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        StandInPhone.pump(1)
        settings.pause().stop().destroy()
        // The result is RESULT_CANCELED with no data, yet the next photo is 4000x2250: the pick is
        // kept by the setting written while the settings screen ran.
        shadowOf(camera).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        screen.restart().resume()
        StandInPhone.showPreviewSurface(camera)
        StandInPhone.pump(40)
        touch(R.id.capture_bar_shutter_button)

        // ImageIO reads the real pixel size of the saved JPEG, so the check is on the file rather
        // than on a setting.
        val photo = app.contentResolver.openInputStream(photos().single())!!.use { ImageIO.read(it) }
        assertEquals(4000 to 2250, photo.width to photo.height)
    }

    /** Taps the control bar's item of [key] (a [value] in the bar's value row when given), as the bar's list shows it. */
    private fun tapBarItem(key: SettingsManager.Key<*>, value: Any? = null) {
        val list = camera.requireViewById<RecyclerView>(
            if (value == null) R.id.control_bar_quick_settings else R.id.control_bar_quick_settings_values)
        val item = list.children.map { list.getChildViewHolder(it) as DataBindingViewHolder }
            .first { (it.item as BaseControlBarItem).run { setting.mKey == key.mName && (value == null || this.value == value) } }
        item.itemView.requireViewById<View>(R.id.control_bar_item_btn).performClick()
        // 40 pumps let the pick take effect before the caller goes on.
        StandInPhone.pump(40)
    }

    @Test
    fun controlBarAspectRatioSetsTheNextPhotoShape() {
        val uncaught = Collections.synchronizedList(ArrayList<Throwable>())
        // An error thrown on another thread doesn't fail the test by itself, so the default
        // handler collects it for the check after the loop.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            start()
            // Each ratio is paired with the picture size expected after it: 16:9 gives 4000x2250
            // and standard gives 4000x3000, so the shape changes away from the start and back.
            for ((ratio, size) in listOf(PreviewSize.AspectRatio.HD_WIDESCREEN to (4000 to 2250),
                    PreviewSize.AspectRatio.STANDARD to (4000 to 3000))) {
                // The first tap opens the aspect ratio's values, and the second picks the ratio
                // among them.
                tapBarItem(SettingsManager.ASPECT_RATIO)
                tapBarItem(SettingsManager.ASPECT_RATIO, ratio)
                // The switch must have settled in photo idle before the shutter touch.
                assertEquals(PhotoStates.PHOTO_IDLE_KEY, camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState)
                touch(R.id.capture_bar_shutter_button)
                // last() takes the row the query returns last as this round's photo.
                val photo = app.contentResolver.openInputStream(photos().last())!!.use { ImageIO.read(it) }
                assertEquals(size, photo.width to photo.height)
            }
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // The handler is cleared even when an assertion fails, so later tests don't add to
            // this list.
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }

    companion object {
        /** The photos saved to MediaStore. */
        fun photos(): List<Uri> {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // The query asks only for _ID; the !! fails on a null cursor, and use closes the
            // cursor.
            return RuntimeEnvironment.getApplication().contentResolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use {
                // The sequence ends at the first null, after the last row, so an empty table gives
                // an empty list.
                generateSequence { if (it.moveToNext()) ContentUris.withAppendedId(uri, it.getLong(0)) else null }.toList()
            }
        }

        /**
         * Reads the whole stream and keeps its first two bytes, which every JPEG stream starts
         * with. copyOf pads a shorter file with zeros, so an empty file fails the comparison
         * instead of throwing.
         */
        fun assertJpeg(photo: Uri) = assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()),
            RuntimeEnvironment.getApplication().contentResolver.openInputStream(photo)!!.use { it.readBytes() }.copyOf(2))
    }
}

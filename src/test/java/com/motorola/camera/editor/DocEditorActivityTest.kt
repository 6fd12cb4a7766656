/*
 * Drives DocEditorActivity through its entry intents. A scan photo whose maker notes carry the
 * document corners is cropped, rotated, filtered and saved back over its own file uri. A thumbnail
 * tap made before the save completes opens the editor on the saved uri. Undecodable files, missing
 * images, a late original and photos-provider uris are also covered. Background work is made to
 * finish before the checks: AsyncTasks run inline, and the main looper and SaveImageService's
 * handler looper are idled. The camera maps one test overwrites in SettingsManager are global, so
 * it puts them back by hand.
 */
package com.motorola.camera.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.camera.CameraData
import com.motorola.camera.EventListener
import com.motorola.camera.Util
import com.motorola.camera.editor.ui.FilterButtonView
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.photometadata.MotMakerNotesParser
import com.motorola.camera.photometadata.PhotoMetadata
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.ThumbnailDragListener
import com.motorola.camera.ui.widgets.gl.UiMaskComponent
import com.motorola.camera3.R
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

/** The document editor: cached preview first, the original later, the edited document saved over its own uri. */
@RunWith(RobolectricTestRunner::class)
class DocEditorActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes a blank JPEG of the given size into the cache dir and returns its File; the defaults
     * give a 4x2 image.
     */
    private fun jpeg(name: String, width: Int = 4, height: Int = 2) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Starts the editor with a cached preview file and an original uri, both passed as string
     * extras.
     */
    private fun launch(original: Uri) = Robolectric.buildActivity(DocEditorActivity::class.java,
        Intent(app, DocEditorActivity::class.java)
            .putExtra("EXTRA_DOCUMENT_CACHE_FILE_URI", Uri.fromFile(jpeg("preview.jpg")).toString())
            .putExtra("EXTRA_DOCUMENT_ORIGINAL_URI", original.toString())).setup().get()

    @Test
    fun documentIsCroppedToItsPointsRotatedFilteredSavedOverItsUriAndReturned() {
        // A 12x6 photo whose maker notes hold the document's corners (2,1) (8,1) (8,4) (2,4), as the camera saves it
        val points = "2;1;8;1;8;4;2;4\u0000".toByteArray()
        // The header and the single entry take 4 + 3×2 + 12 = 22 bytes, so the entry's offset of
        // 22 points at the corner string appended right after them.
        val note = ByteBuffer.allocate(22 + points.size).put("MOT\u0000".toByteArray()).putShort(0).putShort(0).putShort(1)
            .putShort(MotMakerNotesParser.Tags.TAG_DOC_POINTS.mCode.toShort()).putShort(2).putInt(points.size).putInt(22)
            .put(points).array()
        // The maker note is attached to a 12x6 JPEG, and the result is written out as the file the
        // editor opens.
        val photo = PhotoMetadata(ByteArrayInputStream(jpeg("photo.jpg", 12, 6).readBytes())).apply { setMakernoteByteArray(note) }
        val doc = File(app.cacheDir, "doc.jpg").apply { writeBytes(photo.saveAttributesToByteArray(false)) }
        // AsyncTasks now run inline on the calling thread, so loading completes within setup and
        // the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
        // The intent of the scan preview's edit gesture once the photo is saved (ThumbnailDragListener)
        val intent = Intent().setClass(app, DocEditorActivity::class.java).putExtra("DOCUMENT_ORIENTATION", 0)
            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION).setData(Uri.fromFile(doc))
        // The data uri is the doc file itself, the same uri the result must hand back.
        val activity = Robolectric.buildActivity(DocEditorActivity::class.java, intent).setup().get()
        shadowMainLooper().idle()
        assertTrue(activity.mJpegLoadFinish)
        // Cropping to the corners gives 8 - 2 = 6 pixels wide by 4 - 1 = 3 pixels high.
        assertEquals(6, activity.mJpegHolder.mAdjustedBitmap.width)
        assertEquals(3, activity.mJpegHolder.mAdjustedBitmap.height)

        // One rotation turns 6x3 into 3x6. The mono filter is found by its mode tag inside the
        // first filter group.
        activity.mRotateButton.performClick()
        (activity.mFilterButtons.getChildAt(0) as ViewGroup).findViewWithTag<View>(FilterButtonView.Mode.MONO.mId).performClick()
        activity.mSaveButton.performClick()
        // The save runs on SaveImageService's handler looper, which is idled first so the result
        // it posts to the main looper is there to deliver.
        shadowOf(SaveImageService.LazyLoader.INSTANCE.mServiceHandler.looper).idle()
        shadowMainLooper().idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Uri.fromFile(doc), shadowOf(activity).resultIntent.data)
        assertTrue(activity.isFinishing)
        // The file now decodes as 3x6, so the rotated crop replaced the 12x6 photo at the same
        // path.
        val saved = BitmapFactory.decodeFile(doc.path)
        assertEquals(3, saved.width)
        assertEquals(6, saved.height)
    }

    @Test
    fun tappingTheScanThumbnailBeforeTheSaveCompletesOpensTheEditorOnTheSavedUri() {
        // the back camera the editor's orientation is read from (put back afterwards: the settings outlive a test)
        val characteristics = SettingsManager.mCameraCharacteristicsMap
        val cameraType = SettingsManager.mCurrentCameraType
        val cameras = HashMap(SettingsManager.mCameraMap)
        // A single back camera "0" gives the orientation lookup characteristics to read. The
        // original values are kept above and restored after the gesture.
        SettingsManager.mCameraCharacteristicsMap = mapOf("0" to StandInPhone.characteristics(CameraCharacteristics.LENS_FACING_BACK))
        SettingsManager.mCameraMap[CameraType.BACK_MAIN] = "0"
        SettingsManager.mCurrentCameraType = CameraType.BACK_MAIN
        val started = mutableListOf<Util.ActivityLaunchRequestInfo>()
        // The proxy records every startActivity request and answers true to every method call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventListener::class.java)) { _, m, args ->
            if (m.name == "startActivity") started += args[0] as Util.ActivityLaunchRequestInfo
            true
        } as EventListener
        // the scan mask as the screen inflates it, its thumbnail waiting on the save of the last photo (no cache file)
        val frame = FrameLayout(app).apply { addView(ViewStub(app, R.layout.mask)) }
        val mask = UiMaskComponent(frame.getChildAt(0), listener).apply { inflateViewStub() }
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        frame.layout(0, 0, 1080, 1920)
        val uri = Uri.parse("content://media/external/images/media/7")
        // onSaveProcessing hands the thumbnail the saved photo's uri. mIsSaveComplete is then
        // forced false, so the tap happens while the save still counts as pending.
        mask.onSaveProcessing(CameraData(uri, "IMG.jpg", 0))
        UiMaskComponent.mIsSaveComplete = false
        mask.mPostCapture.setOnTouchListener(ThumbnailDragListener(mask))

        // A down and an up at the same point with no delay read as a tap; 500 ms of main-looper
        // time lets any delayed handling run.
        mask.mPostCapture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        mask.mPostCapture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowMainLooper().idleFor(Duration.ofMillis(500))
        SettingsManager.mCameraCharacteristicsMap = characteristics
        SettingsManager.mCameraMap.apply { clear(); putAll(cameras) }
        SettingsManager.mCurrentCameraType = cameraType

        // Exactly one activity is requested: the editor, opened on the uri passed to
        // onSaveProcessing.
        assertEquals(DocEditorActivity::class.java.name, started.single().intent!!.component!!.className)
        assertEquals(uri, started.single().intent!!.data)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's decoder, which gives no bitmap for bytes that aren't an image
    fun aFileThatIsNotAPhotoLeavesTheEditorUnloaded() {
        // Plain text under a .jpg name; the native decoder gives no bitmap for it.
        val picked = File(app.cacheDir, "picked.jpg").apply { writeText("not a photo") }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
        val activity = Robolectric.buildActivity(DocEditorActivity::class.java,
            Intent(app, DocEditorActivity::class.java).setData(Uri.fromFile(picked))).setup().get()
        shadowMainLooper().idle()

        // Loading never finishes, yet the editor stays open rather than closing.
        assertFalse(activity.mJpegLoadFinish)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun finalOriginalArrivesByLocalBroadcast() {
        val activity = launch(Uri.parse("content://media/external/images/media/7"))
        val original = Uri.fromFile(File(app.cacheDir, "final.jpg"))

        // The original arrives after launch on the local broadcast action, with its uri as a
        // string extra. Once the main looper delivers it, the editor switches its original uri and
        // starts the bitmap load.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("com.motorola.camera3.DOC_EDITOR_ACTION_RECEIVER").putExtra("EXTRA_DOCUMENT_ORIGINAL_URI", original.toString()))
        shadowMainLooper().idle()

        assertEquals(original, activity.originalURI)
        assertTrue(activity.mLoadBitmapTaskStarted)
    }

    @Test
    fun withoutAnImageTheEditorCloses() {
        // With no data, cache or original extra, the editor finishes with RESULT_CANCELED during
        // setup.
        val activity = Robolectric.buildActivity(DocEditorActivity::class.java, Intent(app, DocEditorActivity::class.java)).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun photosProviderUriIsUnwrappedOrRefusedAsReadOnly() {
        val activity = launch(Uri.parse("content://media/external/images/media/7"))
        // The photos-provider prefix; the inner media uri is embedded after it as one encoded path
        // segment.
        val photos = "content://com.google.android.apps.photos.contentprovider/-1/1/"
        val inner = Uri.parse("content://media/external/images/media/5")

        // The embedded uri is pulled out for both the ORIGINAL and the REQUIRE_ORIGINAL forms, and
        // a plain media uri is returned as it is.
        assertEquals(inner, activity.switchUriFromGphoto(Uri.parse(photos + Uri.encode(inner.toString()) + "/ORIGINAL/NONE/image%2Fjpeg/1")))
        assertEquals(inner, activity.switchUriFromGphoto(Uri.parse(photos + Uri.encode(inner.toString()) + "/REQUIRE_ORIGINAL/NONE/image%2Fjpeg/1")))
        assertEquals(inner, activity.switchUriFromGphoto(inner))
        assertFalse(activity.isFinishing)

        // A segment that doesn't hold an encoded media uri can't be unwrapped, so the editor shows
        // the read-only toast and finishes.
        activity.switchUriFromGphoto(Uri.parse(photos + "mediakey%3A%2Flocal%253A1/ORIGINAL/NONE/image%2Fjpeg/1"))
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.document_error_read_only_uri), ShadowToast.getTextOfLatestToast())
    }
}

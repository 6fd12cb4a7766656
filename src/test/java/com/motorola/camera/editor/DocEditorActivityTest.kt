package com.motorola.camera.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera3.R
import java.io.File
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
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowToast

/** The document editor: cached preview first, the original later, the edited document saved over its own uri. */
@RunWith(RobolectricTestRunner::class)
class DocEditorActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun jpeg(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun launch(original: Uri) = Robolectric.buildActivity(DocEditorActivity::class.java,
        Intent(app, DocEditorActivity::class.java)
            .putExtra("EXTRA_DOCUMENT_CACHE_FILE_URI", Uri.fromFile(jpeg("preview.jpg")).toString())
            .putExtra("EXTRA_DOCUMENT_ORIGINAL_URI", original.toString())).setup().get()

    @Test
    fun rotatedDocumentIsSavedOverItsUriAndReturned() {
        val doc = Uri.fromFile(File(app.cacheDir, "doc.jpg"))
        val activity = launch(doc)
        assertNotNull(activity.mReviewImage.drawable)
        assertFalse(activity.mSaveButton.isEnabled)
        // What LoadDocJpegTask hands over once the original is read (its crop runs in a native library)
        activity.mJpegHolder = DocJpegHolder(doc, null).apply {
            mAdjustedBitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
            mFilterMode = 1
        }
        activity.mJpegLoadFinish = true

        activity.mRotateButton.performClick()
        activity.mSaveButton.performClick()
        shadowOf(SaveImageService.LazyLoader.INSTANCE.mServiceHandler.looper).idle()
        shadowMainLooper().idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(doc, shadowOf(activity).resultIntent.data)
        assertTrue(activity.isFinishing)
        val saved = BitmapFactory.decodeFile(doc.path)
        assertEquals(2, saved.width)
        assertEquals(4, saved.height)
    }

    @Test
    fun finalOriginalArrivesByLocalBroadcast() {
        val activity = launch(Uri.parse("content://media/external/images/media/7"))
        val original = Uri.fromFile(File(app.cacheDir, "final.jpg"))

        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("com.motorola.camera3.DOC_EDITOR_ACTION_RECEIVER").putExtra("EXTRA_DOCUMENT_ORIGINAL_URI", original.toString()))
        shadowMainLooper().idle()

        assertEquals(original, activity.originalURI)
        assertTrue(activity.mLoadBitmapTaskStarted)
    }

    @Test
    fun withoutAnImageTheEditorCloses() {
        val activity = Robolectric.buildActivity(DocEditorActivity::class.java, Intent(app, DocEditorActivity::class.java)).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun photosProviderUriIsUnwrappedOrRefusedAsReadOnly() {
        val activity = launch(Uri.parse("content://media/external/images/media/7"))
        val photos = "content://com.google.android.apps.photos.contentprovider/-1/1/"
        val inner = Uri.parse("content://media/external/images/media/5")

        assertEquals(inner, activity.switchUriFromGphoto(Uri.parse(photos + Uri.encode(inner.toString()) + "/ORIGINAL/NONE/image%2Fjpeg/1")))
        assertEquals(inner, activity.switchUriFromGphoto(Uri.parse(photos + Uri.encode(inner.toString()) + "/REQUIRE_ORIGINAL/NONE/image%2Fjpeg/1")))
        assertEquals(inner, activity.switchUriFromGphoto(inner))
        assertFalse(activity.isFinishing)

        activity.switchUriFromGphoto(Uri.parse(photos + "mediakey%3A%2Flocal%253A1/ORIGINAL/NONE/image%2Fjpeg/1"))
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.document_error_read_only_uri), ShadowToast.getTextOfLatestToast())
    }
}

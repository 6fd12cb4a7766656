package com.motorola.camera.adobe_scan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.annot.AnnotationDeserializer
import app.annot.CreateOp
import app.render.CropQuad
import com.motorola.camera3.R
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** The scan editor, opened as the scan component opens it, on the pages the session holds. */
@RunWith(RobolectricTestRunner::class)
class AdobeScanEditorActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A scan session holding [pages] (JPEGs of [width] x [height]), as the camera's captures leave it. */
    private fun capture(vararg pages: String, width: Int = 3, height: Int = 4) {
        AdobeSdkManager.initializeScanSession(app)
        AdobeSdkManager.clearScanSession(true)
        pages.forEachIndexed { i, name ->
            val jpeg = File(app.cacheDir, name).apply {
                outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            AdobeSdkManager.addPage(jpeg, 0, i, false)
        }
    }

    private fun launch(vararg pages: String): AdobeScanEditorActivity {
        capture(*pages)
        // The intent of AdobeScanComponentViewModel.startAdobeEditorActivity
        val intent = Intent().setClass(app, AdobeScanEditorActivity::class.java)
            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return Robolectric.buildActivity(AdobeScanEditorActivity::class.java, intent).setup().get()
            .also { frames() }
    }

    /** Lets Compose draw the frames a state change asks for. */
    private fun frames() = shadowMainLooper().idleFor(Duration.ofMillis(100))

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(false)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(root: View) =
        nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Taps the clickable that holds the label [text] under [root]. */
    private fun click(root: View, text: String) {
        nodes(root).first { text in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            .let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!()
        frames()
    }

    @Test
    fun editorShowsTheCapturedPagesAndAddPageGoesBackToTheCamera() {
        val activity = launch("page1.jpg", "page2.jpg")
        assertTrue(texts(activity.window.decorView).toString(), "1/2" in texts(activity.window.decorView))

        click(activity.window.decorView, app.getString(R.string.adobe_scan_add_page))
        assertTrue(activity.isFinishing)
        assertEquals(2, AdobeSdkManager.scanSession.pageCount)
    }

    @Test
    fun withoutPagesTheEditorOpensAndBackOffersToDiscardTheScan() {
        val activity = launch()
        assertFalse(texts(activity.window.decorView).any { it.contains("/") })
        val session = AdobeSdkManager.scanSession

        activity.onBackPressedDispatcher.onBackPressed()
        frames()
        assertFalse(activity.isFinishing)
        // The dialog has a window of its own, added after the activity's
        val windows = Class.forName("android.view.WindowManagerGlobal").run {
            getDeclaredField("mViews").apply { isAccessible = true }.get(getMethod("getInstance").invoke(null)) as List<*>
        }
        click(windows.last() as View, app.getString(R.string.document_dialog_discard))
        assertTrue(activity.isFinishing)
        assertNotSame(session, AdobeSdkManager.scanSession)
    }

    @Test
    fun autoCropOfAPageRunsTheEdgeDetectionAndTakesWhatItFinds() {
        capture("page1.jpg", width = 120, height = 160)
        val page = AdobeSdkManager.scanSession.getPage(0)!!

        // What the editor's auto crop tool runs for the current page
        val crop = runBlocking { page.autoCrop() }

        // The detector found no document: the crop it hands back, and keeps, is the whole page
        assertEquals(CropQuad(), crop?.crop)
        assertEquals(CropQuad(), page.lazyDocument.value!!.cropWithMagic)
    }

    @Test
    fun aPagesCropKeptInSavedStateComesBack() {
        val crop = CropQuad(PointF(0.1f, 0.2f), PointF(0.9f, 0.1f), PointF(0.8f, 0.9f), PointF(0.2f, 0.7f))
        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("crop", crop) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = parcel.readBundle(CropQuad::class.java.classLoader)!!.getParcelable<CropQuad>("crop")
        parcel.recycle()
        assertEquals(crop, restored)
    }

    @Test
    fun anOperationOnAMissingAnnotationLeavesTheNextOneReadable() {
        val file = File(app.cacheDir, "annotations.bin")
        DataOutputStream(file.outputStream()).use { out ->
            // header, then one ink annotation with id 7: colour, priority, transform, alpha, no points, 'm' and its fields
            out.writeInt(0); out.writeInt(1)
            out.writeInt(7); out.writeInt(0); out.writeInt(0)
            repeat(9) { out.writeFloat(if (it % 4 == 0) 1f else 0f) }
            out.writeInt(255); out.writeInt(0); out.writeChar('m'.code)
            out.writeInt(0); out.writeInt(0); out.writeFloat(4f); out.writeFloat(1f); out.writeInt(0)
            // no references, the current id, then two operations: a colour change of the absent id 9, creating 7
            out.writeInt(0); out.writeInt(0); out.writeInt(2)
            out.writeInt(1); out.writeInt(9); out.writeInt(3); out.writeInt(0); out.writeInt(0xff0000); out.writeInt(1)
            out.writeInt(2); out.writeInt(7); out.writeInt(1)
            out.writeInt(0); out.writeInt(0)
        }
        val deserializer = AnnotationDeserializer()
        RandomAccessFile(file, "r").use { deserializer.deserialize(it) }

        // The colour change is dropped; the creation after it is read whole
        assertEquals(listOf(2), deserializer.annotOps.map { it.serial })
        assertTrue(deserializer.annotOps[0] is CreateOp)
    }
}

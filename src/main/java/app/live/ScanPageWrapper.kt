package app.live

import app.render.CropQuad
import app.render.DocumentSession
import com.adobe.scan.sdk.ScanSession.Page

class ScanPageWrapper(
    val page: DocumentSession,
    val session: ScanSession
) : Page {

    /**
     * The page's first scan, resolved on first access and cached, so a scan added later is not
     * seen by this wrapper.
     */
    val lazyDocument = lazy { page.pages.firstOrNull() }

    /** The document session this wrapper stands for, see [page]. */
    val document: DocumentSession
        get() = page

    /** The session this page belongs to. */
    val controller: ScanSession
        get() = session

    override suspend fun autoCrop(): CropValue? {
        val doc = lazyDocument.value
        // Returns null when the controller, the document or the refreshed original crop is
        // missing.
        val crop = doc?.pageStore?.refreshOriginal() ?: return null
        return CropValue(crop)
    }

    override val pageIndex: Int
        get() = page.controller?.pageIndex?.get(page) ?: -1

    /** The page's crop; setting null changes nothing. */
    @set:JvmName("setCropOrNull")
    var crop: CropValue?
        get() = lazyDocument.value?.crop?.let { CropValue(it) }
        set(value) {
            if (value != null) setCrop(value)
        }

    override fun setCrop(cropValue: CropValue) {
        val document = lazyDocument.value ?: return
        val cropState = cropValue.crop

        val newCrop = if (cropState == null || cropState.isZero()) {
            // An empty crop applied to a page whose crop is already zero changes nothing, so the
            // assignment is skipped.
            if (document.crop.isZero()) return
            // An empty or null crop restores the stored snapshot, or a default quad when there is
            // none.
            document.stateSnapshot ?: CropQuad()
        } else {
            cropState
        }

        document.crop = newCrop
    }
}

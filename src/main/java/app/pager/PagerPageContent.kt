/*
 * Supplies two composables for a pager page: a full-size box aligned top-start that hosts caller
 * content for a page index, and a preview image taken from captured. Only ScanPreviewPage uses
 * captured, and it requires captured to be the editor activity type it is cast to.
 */
package app.pager

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.motorola.camera.adobe_scan.AdobeScanEditorActivity
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera.ui.compose.pagerImagePadding

class PagerPageContent(
    private val captured: Any,
    private val kind: Int,
    ) {

    @Composable
    fun HorizontalPagerPage(page: Int, content: @Composable BoxScope.(Int) -> Unit) {
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) { content(page) }
    }

    @Composable
    fun ScanPreviewPage(page: Int) {
        // The cast throws ClassCastException for any other type, and page must index into the
        // activity's preview bitmap list.
        val pager = captured as AdobeScanEditorActivity
        val bitmap: ImageBitmap = pager.scanResultPreviewBitmaps[page]
        val dim = LocalDim.current
        // ContentScale.Fit keeps the whole bitmap visible at its aspect ratio, inset by the pager
        // padding from LocalDim.
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(dim.pagerImagePadding),
            contentScale = ContentScale.Fit,
        )
    }
}

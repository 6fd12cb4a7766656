package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap
import app.render.CropQuad
import app.render.ScanPage
import kotlinx.coroutines.CoroutineScope

class LoadBitmapLambda(
    val owner: ScanPage,
    val settings: CropQuad,
    val imageState: MutableState<ImageBitmap?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val layoutHelper = owner.layoutHelper
        // A null result clears the shown image rather than keeping the old one.
        val bitmap = layoutHelper.loadBitmap(true)

        imageState.value = bitmap?.asImageBitmap()

        // The thumbnail is only refreshed when the crop settings are zero
        if (settings.isZero()) {
            owner.pageStore.refreshThumbnail()
        }
    }
}

package app.pager

import android.graphics.Bitmap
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
        val lambda = owner.layoutHelper
        // The true argument and the cast to a nullable Bitmap are kept as they stand; a null
        // result clears the shown image rather than keeping the old one.
        val bitmap = lambda.loadBitmap(true) as Bitmap?

        val androidBitmap = bitmap?.asImageBitmap()
        imageState.value = androidBitmap

        // The thumbnail is only refreshed when the crop settings are zero
        if (settings.isZero()) {
            owner.pageStore.refreshThumbnail()
        }
    }
}

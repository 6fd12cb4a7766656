/*
 * A suspend body that renders a filter thumbnail through the owner's shim. It writes into the
 * supplied output and returns the native result code unchanged.
 */
package app.clean

import com.adobe.magic_clean.CameraCleanAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import kotlinx.coroutines.CoroutineScope

class FilterThumbnailRoutine(
        private val owner: CleanEdgeDetector,
        private val input: CameraCleanUtils.FilterThumbnailInput,
        private val output: CameraCleanUtils.FilterThumbnailOutput
) : suspend (CoroutineScope) -> CameraCleanUtils.CameraResult {
    override suspend fun invoke(scope: CoroutineScope): CameraCleanUtils.CameraResult {
        val shim = owner.androidShimLazy.value as CameraCleanAndroidShim
        // Failures from the native call are not caught here and propagate to the caller.
        val res = shim.GetFilterThumbnailImage(input, output)
        return res
    }
}

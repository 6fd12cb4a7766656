/*
 * A suspend body that crops and cleans an image through the owner's shim. It fills the supplied
 * output and returns the native result unchanged.
 */
package app.clean

import com.adobe.magic_clean.CameraCleanAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import kotlinx.coroutines.CoroutineScope

class CropImageRoutine(
        private val owner: CleanEdgeDetector,
        private val input: CameraCleanUtils.ImageCleaningInput,
        private val output: CameraCleanUtils.ImageCleaningOutput
) : suspend (CoroutineScope) -> CameraCleanUtils.CameraResult {

    override suspend fun invoke(scope: CoroutineScope): CameraCleanUtils.CameraResult {
        val shim = owner.androidShimLazy.value as CameraCleanAndroidShim
        // Exceptions from the native call are not caught here and reach the caller.
        val res = shim.CropAndClean(input, output)
        return res
    }
}

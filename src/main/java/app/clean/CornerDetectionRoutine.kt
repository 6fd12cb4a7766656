/*
 * A suspend body that runs native corner detection. The shim comes from the owner's
 * androidShimLazy, the given output is filled in, and the native result code is returned
 * unchanged.
 */
package app.clean

import com.adobe.magic_clean.CameraCleanAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class CornerDetectionRoutine(
    private val owner: CleanEdgeDetector,
    private val input: CameraCleanUtils.EdgeDetectionInput,
    private val output: CameraCleanUtils.EdgeDetectionOutput
) : suspend (CoroutineScope) -> CameraCleanUtils.CameraResult {

    override suspend fun invoke(scope: CoroutineScope): CameraCleanUtils.CameraResult {
        Objects.toString(Thread.currentThread())
        // The shim is read from the owner and cast on each run, so every routine from one owner
        // uses the owner's instance.
        val shim = owner.androidShimLazy.value as CameraCleanAndroidShim
        return shim.GetCorners(input, output)
    }
}

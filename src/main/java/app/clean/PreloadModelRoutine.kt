/*
 * A suspend body that preloads the native BD model type on the given shim, passing the enabled
 * flag through. Failures never propagate: errors are reported and other throwables are only
 * logged.
 */
package app.clean

import android.util.Log
import app.pdf.CaptureTimings
import com.adobe.magic_clean.CameraCleanAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class PreloadModelRoutine(
    private val shim: CameraCleanAndroidShim,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Objects.toString(Thread.currentThread())
        try {
            shim.PreloadMCModel(CameraCleanUtils.ModelType.kModelTypeBD, enabled)
        } catch (t: Throwable) {
            if (t is Error) {
                CaptureTimings.reportError(t, "MagicCleanEdgeDetection")
            } else {
                Log.e("b.p", "preloadBdModel failed with exception", t);
            }
        }
    }
}

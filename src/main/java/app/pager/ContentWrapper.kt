package app.pager

import androidx.compose.runtime.Composer
import app.pdf.CaptureTimings

class ContentWrapper(
    val content: (Composer, Int) -> Unit,
    val classId: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing to recompose when the inputs are unchanged and skipping is allowed
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (classId) {
            // Only id 1 wraps the content in the theme; every other id calls it directly with no
            // extra wrapping.
            1 -> CaptureTimings.PlatformMaterialTheme(content, composer, 0)
            else -> content(composer, 0)
        }
    }
}

package app.render

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Recomposition callback that redraws the filter indicator. */
class EditorContentLambda(
    private val debugStore: PageDebugStore,
    private val session: DocumentSession,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Forwards the captured arguments to FilterIndicator; the changed mask is OR'd with 1 (forced
     * rerun), and the incoming p2 is ignored.
     */
    override fun invoke(composer: Composer, p2: Int) {
        this.debugStore.FilterIndicator(
            this.session,
            this.modifier,
            this.enabled,
            composer,
            this.changed or 1,
            this.defaults,
        )
    }
}

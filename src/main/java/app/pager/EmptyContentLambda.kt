/*
 * A composable invoke with an empty body, so calling it emits no UI.
 */
package app.pager

import androidx.compose.runtime.Composable

object EmptyContentLambda {
    @Composable
    operator fun invoke() {
    }
}

/*
 * A composable invoke that takes a callback, never calls it and emits nothing.
 */
package app.pager

import androidx.compose.runtime.Composable

object ScopedContentLambda {
    @Composable
    operator fun invoke(it: (Any?) -> Unit) {
    }
}

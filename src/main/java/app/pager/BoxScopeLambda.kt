/*
 * A composable invoke that takes a box scope and a callback and emits nothing.
 */
package app.pager

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object BoxScopeLambda {
    @Composable
    operator fun invoke(scope: BoxScope, it: (Any?) -> Unit) {
    }
}

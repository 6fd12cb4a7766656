/*
 * Provides one shared composable ConfigHolder extension that emits nothing.
 */
package app.pager

import androidx.compose.runtime.Composable

object SkippableContentLambda {
    val instance: @Composable ConfigHolder.() -> Unit = { }
}

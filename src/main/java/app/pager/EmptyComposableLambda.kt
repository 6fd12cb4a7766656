/*
 * A composable lambda with an empty body that emits no UI.
 */
package app.pager

import androidx.compose.runtime.Composable

private val EmptyComposableLambda: @Composable () -> Unit = {}

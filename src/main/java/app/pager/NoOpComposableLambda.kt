/*
 * A composable lambda that does nothing and draws nothing when invoked.
 */
package app.pager

import androidx.compose.runtime.Composable

private val NoOpComposableLambda: @Composable () -> Unit = {}

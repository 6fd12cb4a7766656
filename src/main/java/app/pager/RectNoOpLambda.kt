/*
 * Supplies a Rect callback that ignores its argument.
 */
package app.pager

import androidx.compose.ui.geometry.Rect

/** Function1<Rect,Unit> no-op. */
object RectNoOpLambda : Function1<Rect,
    Unit> {
  override operator fun invoke(b: Rect) {
  }
}

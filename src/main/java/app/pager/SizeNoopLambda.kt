/*
 * A plain invoke that takes two sizes and has an empty body, so calls have no effect.
 */
package app.pager

import androidx.compose.ui.geometry.Size

object SizeNoopLambda {

    operator fun invoke(p1: Size, p2: Size) {
    }
}

/*
 * One shared object that ignores every zoom scale it is given.
 */
package app.pager

/** The zoom callback of [ZoomableContentCallbacks]: a zoom step needs no action beyond the gesture's own. */
object DefaultZoomAction : (Float) -> Unit {
    override fun invoke(scale: Float) {}
}

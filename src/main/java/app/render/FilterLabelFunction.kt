/*
 * Formats a thumbnail timing as filter name, optional " (cached)" marker and time, so cached
 * filter 2 gives "Grayscale (cached): <time>"; unknown filters give "".
 */
package app.render

object FilterLabelFunction : (ThumbTiming) -> String {
    override fun invoke(timing: ThumbTiming): String {
        val name = when (timing.filter) {
            0 -> "Original"
            1 -> "Auto"
            2 -> "Grayscale"
            3 -> "Whiteboard"
            4 -> "LightText"
            else -> return ""
        }
        val suffix = if (timing.wasCached) " (cached): " else ": "
        return "$name$suffix${timing.time}"
    }
}

package app.pager

/** How the last page was captured, as the editor's toolbar offers it; a new document starts at [Normal]. */
enum class ToolbarMode {
    /** A plain capture, with no special mode. */
    Normal,
}

/*
 * Lists the document kinds a page can be captured as. The companion's table turns a constant into
 * the case number used by switches over the capture mode.
 */
package app.render

/**
 * What kind of document a page was captured as. The name is what the page metadata stores under
 * the capture mode key, so renaming a constant breaks saved sessions.
 */
enum class CaptureMode {
    DOCUMENT,
    WHITEBOARD,
    FORM,
    ID_CARD,
    BUSINESS_CARD,
    BOOK;

    companion object {
        /**
         * Case number of each constant (by ordinal) in the switches over the capture mode; 0 means
         * the switch has no case for it and takes its default branch.
         */
        @JvmField
        val ordinalMap: IntArray = IntArray(entries.size).also { map ->
            map[WHITEBOARD.ordinal] = 1
            map[FORM.ordinal] = 2
            map[BUSINESS_CARD.ordinal] = 4
            // For example, ID_CARD has ordinal 3, so map[3] = 5, while DOCUMENT and BOOK stay 0.
            map[ID_CARD.ordinal] = 5
        }
    }
}

package app.pager

/** Why the last capture completed, as [CompletedCaptureUIState] keeps it; a new state has [None]. */
enum class CompletionReason {
    /** No capture has completed yet. */
    None,
}

package app.annot;

/** Result of an operation: success, failure or interruption. */
public
enum
FlingCallback {
    /**
     * Order gives ordinals 0, 1, 2; reordering changes any stored ordinal.
     */
    kSuccess,
    kFailure,
    kInterrupted
}

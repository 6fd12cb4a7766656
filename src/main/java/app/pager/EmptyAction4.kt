package app.pager

/**
 * Shared no-op action with no parameters.
 */
val EmptyAction4 = {}

package app.pager

/**
 * Shared no-op action with no parameters.
 */
object EmptyAction4 : () -> Unit {
    override fun invoke() {}
}

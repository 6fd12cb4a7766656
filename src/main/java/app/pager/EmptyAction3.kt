package app.pager

/**
 * Shared no-op action with no parameters.
 */
object EmptyAction3 : () -> Unit {
    override fun invoke() {}
}

package app.pager

/**
 * Shared no-op action with no parameters.
 */
object EmptyAction2 : () -> Unit {
    override fun invoke() {}
}

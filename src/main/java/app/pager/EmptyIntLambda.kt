/*
 * A singleton (Int) -> Unit that ignores its argument entirely.
 */
package app.pager

private object EmptyIntLambda: (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}

/*
 * Boolean listener that discards every value it is given.
 */
package app.pager

object NoOpBooleanListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}

/*
 * Int callback that does nothing with the value it receives.
 */
package app.pager

object NoOpIntConsumer : (Int) -> Unit {
    override fun invoke(value: Int) {}
}

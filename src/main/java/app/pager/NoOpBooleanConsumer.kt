/*
 * Boolean callback that ignores its value, for when nothing should react.
 */
package app.pager

object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}

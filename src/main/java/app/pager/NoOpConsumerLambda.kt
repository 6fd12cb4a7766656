/*
 * Holds one shared position consumer that ignores every value it receives.
 */
package app.pager

internal object NoOpConsumerLambda {
    val instance: (DocumentPosition) -> Unit = { }
}

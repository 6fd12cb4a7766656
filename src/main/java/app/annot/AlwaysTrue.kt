/*
 * Function object with no arguments that returns true every time it is invoked.
 */
package app.annot

object AlwaysTrue : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}

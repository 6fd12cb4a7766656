/*
 * One shared parameterless action that does nothing when called.
 */
package app.pager

object DismissSkipToPageNoOp : () -> Unit {
    override fun invoke() {}
}

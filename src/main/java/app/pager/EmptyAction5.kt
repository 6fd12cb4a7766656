package app.pager

object EmptyAction5 : () -> Unit {
    override fun invoke() {}
}

package app.pager

private val NoOpIntConsumer: (Int) -> Unit = {}

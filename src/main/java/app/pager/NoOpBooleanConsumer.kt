package app.pager

private val NoOpBooleanConsumer: (Boolean) -> Unit = {}

package app.pager

private val NoOpBooleanListener: (Boolean) -> Unit = {}

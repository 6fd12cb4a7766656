package app.pager

val EmptyAction5 = {}

package app.pager

/** A list or pager whose items are handed out as [ItemHolder]s by index. */
interface ItemOwner

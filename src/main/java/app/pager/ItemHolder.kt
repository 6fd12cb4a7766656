package app.pager

/** Item [index] of the list or pager [owner], as a key for the item's content. */
data class ItemHolder(val index: Int, val owner: ItemOwner)

package app.pager

import androidx.compose.ui.geometry.Offset

/**
 * Where the items of a selection list go: [positions] holds one start position per item, in item
 * order; [expanded] tells whether the list is open (items spring there) or closed (they jump).
 */
class SelectionState(val expanded: Boolean, val positions: List<Offset>)

/*
 * Stores the two reported sizes in the holder's sizeState and containerSizeState. Each state is
 * written only when its value differs from the current one.
 */
package app.pager

import androidx.compose.ui.geometry.Size

class SizeAvailableReference(
    val this_configHolder: ConfigHolder
) : (Size, Size) -> Unit {
    override fun invoke(itemAR: Size, containerAR: Size) {
        val cfgHolder = this_configHolder.state
        if (cfgHolder.sizeState.value != itemAR) {
            cfgHolder.sizeState.value = itemAR
        }
        if (cfgHolder.containerSizeState.value != containerAR) {
            cfgHolder.containerSizeState.value = containerAR
        }
    }
}

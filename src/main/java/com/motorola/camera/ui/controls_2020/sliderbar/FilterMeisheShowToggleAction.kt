/*
 * A callable action: for SHOW_TOGGLE it shows the toggle, and for any other type it shows the
 * slider bar and refreshes filter visibility.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

class FilterMeisheShowToggleAction(
    private val component: FilterMeisheComponent,
    private val type: Int
) : () -> Unit {
    override fun invoke() = perform()

    fun perform() {
        when (type) {
            SHOW_TOGGLE -> {
                component.showToggle()
                // If the toggle appears mid-drag, the scroll listener is removed so the ongoing
                // scroll stops changing the selection; the next idle state re-adds it.
                component.filtersRecycler?.let {
                    if (it.isDragging && it.registered) {
                        it.removeOnScrollListener(it.scrollListener)
                        it.registered = false
                    }
                }
            }
            else -> {
                component.showSliderBar()
                component.updateFilterVisibility()
            }
        }
    }

    companion object {
        const val SHOW_TOGGLE = 0
    }
}

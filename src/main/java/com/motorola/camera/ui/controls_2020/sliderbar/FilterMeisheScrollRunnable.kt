/*
 * Scrolls the filter list so the item at position sits shifted by the sum of two offsets, then
 * marks that filter as selected in both the adapter and the view model.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import androidx.recyclerview.widget.LinearLayoutManager
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager

class FilterMeisheScrollRunnable (
    val view: FilterMeisheRecyclerView,
    val position: Int,
    val offsetA: Float,
    val offsetB: Float,
    val adapter: FilterMeisheAdapter,
    val component: FilterMeisheComponent
    ) : Runnable {
    override fun run() {
        val manager: LinearLayoutManager =
            view.layoutManager as RotationAwareLinearLayoutManager
        // The sum is negated and truncated toward zero, e.g. 10.5 and 20.7 give -31, so the item
        // starts 31 pixels before the list's start edge.
        val offset: Int = 0 - (offsetA + offsetB).toInt()
        manager.scrollToPositionWithOffset(position, offset)
        adapter.setSelectedFilter(position)
        // Skipped when the view model is null.
        component.viewModel?.selectedFilter?.value = position
    }
}

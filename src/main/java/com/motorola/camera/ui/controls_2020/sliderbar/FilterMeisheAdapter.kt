/*
 * Backs the horizontal filter strip, where each entry pairs a filter name with a live thumbnail.
 * Binding hooks each holder's observers to that thumbnail and to the shared selected index. A
 * selection goes through onItemSelected: it smooth-scrolls the filter to the centre, stores the
 * index in selectedFilter and in the view model, and writes the filter name to settings. Observers
 * added on bind are removed on recycle, and the entries are dropped when the adapter leaves the
 * list.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.utility.FilterMeisheUtil
import com.motorola.camera3.R

class FilterMeisheAdapter(
    private val component: FilterMeisheComponent
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val effects = ArrayList<Pair<String, LiveData<Bitmap?>>>()
    /**
     * -1 means nothing is selected yet; bound holders observe this value through selectedObserver.
     */
    val selectedFilter = MutableLiveData(-1)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = (LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_item, parent, false))
        return FilterMeisheViewHolder(view)
    }

    override fun getItemCount() = effects.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as FilterMeisheViewHolder) {
            // Index and selection are set before the bounds check, so a holder bound past the end
            // still carries them but observes nothing.
            this.index = position
            this.selected = selectedFilter
            if (effects.isEmpty() || effects.size <= position) {
                return
            }
            with(effects[position]) {
                bitmap = second
                // Both the plain "Original" entry and names FilterMeisheUtil does not know fall
                // back to the original-filter string.
                val id = when {
                    "Original".equals(first) -> R.string.filter_original
                    FilterMeisheUtil.getId(first) != null -> (FilterMeisheUtil.getId(first))!!
                    else -> {
                        R.string.filter_original
                    }
                }
                val names = itemView.resources.getStringArray(R.array.filter_names)
                imageView.contentDescription = if (id == R.string.filter_original) {
                    itemView.resources.getString(id)
                } else {
                    names[id]
                }
                // observeForever ignores lifecycle, so these must stay paired with the removals in
                // onViewRecycled or the holder keeps receiving updates.
                bitmap?.observeForever(bitmapObserver)
                selected?.observeForever(selectedObserver)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        with(holder as FilterMeisheViewHolder) {
            bitmap?.removeObserver(bitmapObserver)
            selected?.removeObserver(selectedObserver)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The list must be refilled before this adapter is attached again.
        effects.clear()
    }

    fun onItemSelected(index: Int) {
        // A negative index, such as the -1 from a failed name lookup, is ignored, and so is the
        // index already selected.
        if (index >= 0 && selectedFilter.value != index) {
            component.filtersRecycler?.let {
                // Touch scrolling stays locked until the list is idle again
                it.disableScroll = true
                // Example of the fit: a box from 0 to 1000 and a view from 700 to 800 give 500
                // minus 750, a 250 px move left that centres the view.
                val scroller = object : LinearSmoothScroller(it.context) {
                    // The list pads half its width on each side, so the filter is brought to the
                    // centre, where the list's snap and scroll listener take it as the selection.
                    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
                            snapPreference: Int) = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
                }
                scroller.targetPosition = index
                it.layoutManager?.startSmoothScroll(scroller)
            }
            setSelectedFilter(index)
            // The list's scroll listener compares against this copy, so it must match the
            // adapter's own index.
            component.viewModel?.selectedFilter?.let { it.value = index }
        }
    }

    /**
     * Selects the filter stored under the setting's default name, as a tap on it would; nothing
     * happens while that filter is not in the list. [view] is the view that asked, if any.
     */
    fun setDefaultFilterSelected(view: View?) {
        val defaultName = SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mDefaultValue
        onItemSelected(effects.indexOfFirst { it.first == defaultName })
    }

    fun setSelectedFilter(index: Int) {
        if (effects.size == 0) {
            return
        }
        // A non-empty list does not make any index valid, so callers must pass one within effects.
        selectedFilter.value = index
        val filter = effects[index]
        val filterName = SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue as String?
        if (filterName != filter.first) {
            SettingsManager.set(SettingsManager.MEISHE_LUT_FILE_NAME, filter.first)
            SettingsManager.set(SettingsManager.MCF_MEISHE_EFFECTS_MODE, !SettingsHelper.isMeisheOriginalFilter())
            SettingsManager.motionPhotosUpdateLock()
        }
    }
}

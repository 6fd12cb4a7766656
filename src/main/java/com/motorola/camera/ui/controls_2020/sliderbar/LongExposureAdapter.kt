/*
 * Feeds the long-exposure effect strip: each row binds one effect's drawable-id LiveData and the
 * shared selection LiveData, observing both forever on bind and removing those observers when the
 * row is recycled. Selecting a mode updates the shared LiveData, stores it as the long-exposure
 * type setting and asks the camera for a repeating-request refresh.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class LongExposureAdapter(
private val component: LongExposureComponent
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var effects: MutableList<Pair<String, LiveData<Int>>> = ArrayList<Pair<String, LiveData<Int>>>()
    val selectedMode = MutableLiveData<Int>(-1)
    var mEventHandler: EventListener? = null

    /**
     * Does nothing when the list is empty or the type is already selected. Because selectedMode
     * starts at -1, the first call with a non-empty list always stores the setting and dispatches
     * the refresh.
     */
    fun setSelectedMode(type: Int) {
        if (effects.size == 0 || selectedMode.value == type) {
            return
        }
        selectedMode.value = type
        SettingsManager.set(SettingsManager.LONG_EXPOSURE_TYPE, type)
        mEventHandler?.dispatchEvent(Trigger(Trigger.Event.REQUEST_REPEATING_REFRESH))
    }

    override fun getItemCount() = effects.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LongExposureViewHolder
        viewHolder.index = position
        viewHolder.selected = selectedMode
        if (!effects.isEmpty() && effects.size > position) {
            viewHolder.bitmap = effects.get(position).second
            viewHolder.bitmap?.observeForever(viewHolder.bitmapObserver)
            viewHolder.selected?.observeForever(viewHolder.selectedObserver)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.long_exposure_item, parent, false);
        return LongExposureViewHolder(view);
    }

    /**
     * Clearing the list drops the item count to zero, and after that setSelectedMode ignores every
     * call.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        effects.clear()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as LongExposureViewHolder
        viewHolder.bitmap?.removeObserver(viewHolder.bitmapObserver)
        viewHolder.selected?.removeObserver(viewHolder.selectedObserver)
    }
}

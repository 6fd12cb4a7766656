/*
 * A RecyclerView adapter that shows the dual-capture layouts, one entry per description, normal
 * image and selected image, and tracks which one is highlighted. Every bound holder gets the same
 * selectedLayout LiveData and observes it until it is recycled. A tap on an item reaches
 * onItemSelected, which scrolls the list to it, stores it as the selection and posts a
 * layout-switch notification.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.Notifier
import com.motorola.camera3.R

class DualCaptureLayoutAdapter(private val component: DualCaptureLayoutSelectComponent) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only by LayoutListUpdateObserver in the component, which wraps each bitmap in its own
     * LiveData.
     */
    val layoutList: ArrayList<Triple<String, LiveData<*>, LiveData<*>>> = ArrayList()

    /**
     * Starts at 0; because all holders share this one LiveData, a single change updates every
     * visible item.
     */
    val selectedLayout = MutableLiveData(0)

   override fun getItemCount(): Int {
      return layoutList.size
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      (holder as DualCaptureLayoutViewHolder).apply {
         this.index = position
         this.selected = selectedLayout
         // The index and the selection source are assigned before this guard, so a holder bound
         // past the end of an emptied list still carries them.
         if (layoutList.isEmpty() || layoutList.size <= position) {
            return
         }

         val item = layoutList[position]
         imageView.contentDescription = item.first
         bitmap = item.second
         selectedBitmap = item.third
         // observeForever is not tied to a lifecycle; onViewRecycled removes this observer again.
         selected?.observeForever(selectedObserver)
      }
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.filter_item, parent, false)
      return DualCaptureLayoutViewHolder(view)
   }

   override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
      // The list is refilled on the next layout list that the view model posts.
      layoutList.clear()
   }

   override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
      (holder as DualCaptureLayoutViewHolder).selected?.removeObserver(holder.selectedObserver)
   }

   /**
    * A tap on a layout: a new, valid position becomes the selection and is sent as
    * DUAL_CAPTURE_LAYOUT_SWITCH, which switches the mode to that layout; the list scrolls to it.
    */
   fun onItemSelected(position: Int) {
      // Position -1 (no adapter position) or ≥ size is ignored, e.g. 3 with three layouts; a tap
      // on the current layout also returns, so no duplicate switch is posted.
      if (position < 0 || position >= layoutList.size || selectedLayout.value == position) {
         return
      }
      component.layoutRecycler?.smoothScrollToPosition(position)
      setSelectedLayout(position)
      Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, position)
   }

   fun setSelectedLayout(position: Int) {
      // Only an empty list is guarded; the position is not range-checked here.
      if (layoutList.size == 0) {
         return
      }
      selectedLayout.value = position
   }
}

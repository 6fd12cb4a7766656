/*
 * Shows the pro bar settings as selectable icon-and-text cells in a RecyclerView and forwards taps
 * to the supplied listener. onCreateViewHolder stores the parent's context and narrows each cell
 * when all cells at full width would not fit on the screen. onBindViewHolder picks one of four
 * colour states from the cell's selected flag and whether the item holds its default value. The
 * payload overload repaints only the text and colours. The three state methods read mContext, so
 * they depend on a holder having been created first.
 */
package com.motorola.camera.ui.controls_2020.probar

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.Util
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

/**
 * Adapter for the options of the pro bar. It lets the user select one of the menu options. It
 * needs a list of settings with descriptions for the opened and closed states of each setting.
 */
class ProBarOptionsAdapter(settings: ArrayList<ProBarItem>, @JvmField val mListener: OnItemClickListener) :
    RecyclerView.Adapter<ProBarOptionsAdapter.SingleViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call, so every colour lookup that uses it with !!
     * throws before then.
     */
    @JvmField
    var mContext: Context? = null
    /**
     * Set from the non-null constructor list, and indexed directly by both bind methods with the
     * adapter position.
     */
    @JvmField
    val mSettings: List<ProBarItem>? = settings

    /**
     * Cache of the children views for a pro bar option.
     */
    class SingleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the inflated layout lacks the id, so a bad layout fails at
         * holder creation rather than at bind time.
         */
        val root: LinearLayout = view.requireViewById(R.id.pro_bar_setting_item)
        val imageView: ImageView = view.requireViewById(R.id.pro_bar_setting_item_image)
        val textView: TextView = view.requireViewById(R.id.pro_bar_setting_item_text)
    }

    /**
     * Listener for clicks on items in the RecyclerView.
     */
    interface OnItemClickListener {
        fun OnItemClick(position: Int, holder: ProBarOptionsViewHolder?)
    }

    /**
     * State of a normal non-selected setting in the pro bar
     */
    fun defaultState(holder: SingleViewHolder, isDisabled: Boolean) {
        holder.imageView.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.white))
        holder.imageView.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.overlay_surface_medium))
        holder.textView.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.white)))
        // Disabled cells get icon alpha 96 of 255 and text alpha 0.38. The else branch restores
        // full opacity because a recycled holder may still carry the dimmed values.
        if (isDisabled) {
            holder.imageView.imageAlpha = 96
            holder.textView.alpha = 0.38f
        } else {
            holder.imageView.imageAlpha = 255
            holder.textView.alpha = 1.0f
        }
    }

    /**
     * State of a selected setting in the pro bar with a default value
     */
    fun selectedDefaultState(holder: SingleViewHolder) {
        // Selected cell whose value is the default: black icon on a white background with white
        // text.
        holder.imageView.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.black))
        holder.imageView.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.white))
        holder.textView.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.white)))
    }

    /**
     * State of a selected setting in the pro bar with a custom value
     */
    fun selectedCustomState(holder: SingleViewHolder) {
        // Selected cell with a custom value: black icon on a primary background, with the text
        // also in primary.
        holder.imageView.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.black))
        holder.imageView.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.primary_main))
        holder.textView.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.primary_main)))
    }


    /**
     * @see RecyclerView.Adapter.onCreateViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SingleViewHolder {
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)

        val view = inflater.inflate(R.layout.pro_bar_setting_item, parent, false)
        val widthPixels = DisplayMetricsHelper.getDisplayMetrics(mContext!!).widthPixels
        // Example at density 3 with 5 items: cells are 234 px and gaps are 12 px. 5*234 + 4*12 =
        // 1218, which exceeds a 1080 px width, so each cell becomes (1080 - 48) / 5 = 206 px.
        val maxItemWidth: Int = Util.dp2px(mContext!!, 78.0f)
        val marginWidth: Int = Util.dp2px(mContext!!, 4.0f)
        // Shrink the items so that all of them fit into the screen width
        if (
            (itemCount * maxItemWidth) + (itemCount-1) * marginWidth
            > widthPixels
        ) {
            // Integer division truncates, so the shrunk cells and gaps can total a few pixels less
            // than the screen width.
            view.layoutParams.width = (widthPixels- (itemCount - 1) * marginWidth) / itemCount
        }
        return SingleViewHolder(view)
    }

    /**
     * @see RecyclerView.Adapter.onBindViewHolder
     */
    override fun onBindViewHolder(holder: SingleViewHolder, i: Int) {
        val item = mSettings!![i]
        val imageId = item.icon
        holder.imageView.setImageResource(imageId)

        val text = item.value.toString()
        holder.textView.text = text

        // The choice rests on the item view's isSelected flag, which this adapter never sets.
        // Selected cells take the opened description and unselected cells take the closed one.
        if (holder.itemView.isSelected) {
            holder.root.contentDescription = item.descriptionWhenOpened
            if (item.isDefaultValue()) {
                selectedDefaultState(holder)
            } else {
                selectedCustomState(holder)
            }
        } else {
            holder.root.contentDescription = item.descriptionWhenClosed
            if (item.isDefaultValue()) {
                // Only the exposure compensation item can be dimmed, and only while it holds its
                // default value and the helper reports it disabled.
                val isDisabled = item.key == SettingsManager.AE_COMPENSATION &&
                        SettingsHelper.isExposureCompDisabled()
                defaultState(holder, isDisabled)
            } else {
                // Unselected custom value: primary icon and text on the medium overlay. Alpha is
                // reset in case the recycled holder was dimmed earlier.
                holder.imageView.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.primary_main))
                holder.imageView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.overlay_surface_medium))
                holder.textView.setTextColor(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext!!,
                            R.color.primary_main
                        )
                    )
                )
                holder.imageView.imageAlpha = 255
                holder.textView.alpha = 1.0f
            }
        }

        // The lambda captures the bind-time position, so a later move without a rebind would
        // report a stale index.
        holder.itemView.setOnClickListener { mListener.OnItemClick(i, holder) }
    }

    /**
     * @see RecyclerView.Adapter.onBindViewHolder
     */
    override fun onBindViewHolder(holder: SingleViewHolder, i: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind. Only the first payload is read, and a payload
        // that is not an Int does nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, i)
        } else if (payloads[0] is Int) {
            val item = mSettings!![i]
            // Payload 1 repaints the cell as unselected default and payload 0 as selected. Any
            // other Int leaves the cell unchanged.
            when (payloads[0] as Int) {
                1 -> {
                    holder.textView.text = item.value.toString()
                    // Unlike the full bind, this checks the exposure compensation flag without
                    // testing the item key.
                    val isDisabledDrawableAlpha = SettingsHelper.isExposureCompDisabled()
                    defaultState(holder, isDisabledDrawableAlpha)
                }
                0 -> {
                    holder.textView.text = item.value.toString()
                    if (item.isDefaultValue()) {
                        selectedDefaultState(holder)
                    } else {
                        selectedCustomState(holder)
                    }
                }
            }
        }
    }

    /**
     * @see RecyclerView.Adapter.getItemCount
     */
    override fun getItemCount(): Int {
        // Never null here, because mSettings is assigned from the non-null constructor argument.
        return mSettings!!.size
    }
}

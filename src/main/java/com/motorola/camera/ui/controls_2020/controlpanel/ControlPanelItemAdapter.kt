/*
 * Binds control panel setting items to rows, each of which holds a nested options list driven by
 * its own ControlPanelOptionsAdapter. When an option is picked, updateSettingValue writes the
 * setting through SettingsManager. For parameter-type updates it also dispatches a
 * CONTROL_PANEL_UPDATE trigger to the event handler. onCurrentListChanged compares the old and new
 * item lists by key and registers change, locked and disabled-value listeners for keys that
 * appear. It unregisters the listeners for keys that leave, and onDetachedFromRecyclerView
 * unregisters everything it registered. The ignoreClicks and reverseColor flags are shared between
 * binding and value updates, and they gate option clicks and set the label colour.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingLockedChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R
import java.util.Locale

class ControlPanelItemAdapter(
    private val eventHandler: EventListener,
    @JvmField val onSettingChanged: () -> Unit,
    private val onSettingIntercept: (Boolean) -> Unit,
    private val onItemClick: () -> Unit
) : ListAdapter<ControlPanelSettingItem, ControlPanelItemAdapter.LocalViewHolder>(ControlPanelItemDiffUtil() as DiffUtil.ItemCallback<ControlPanelSettingItem>) {

    companion object {
        /**
         * Moves the row's selection indicator horizontally to the x position of the option view at
         * the given adapter position. If the indicator or that option's view holder cannot be
         * found, nothing moves.
         */
        @JvmStatic
        fun moveSelectedPositionIndicator(
            viewHolder: LocalViewHolder,
            position: Int,
            isSmooth: Boolean
        ) {
            val indicatorView = viewHolder.selectedItemIndicatorView ?: return
            viewHolder.itemOptionsRecyclerView?.findViewHolderForAdapterPosition(position)?.itemView?.let { view ->
                if (isSmooth) {
                    // The smooth path uses the same duration resource that onBindViewHolder gives
                    // the options list's item animator, so the indicator and the option changes
                    // run in step.
                    indicatorView.animate().apply {
                        translationX(view.x)
                        duration =
                            indicatorView.resources.getInteger(R.integer.control_panel_selection_anim_duration)
                                .toLong()
                        start()
                    }
                } else {
                    indicatorView.translationX = view.x
                }
            }
        }
    }

    /**
     * These three maps are keyed by setting key and filled in onCurrentListChanged. They keep the
     * exact listener instances so that the same objects can be passed back when unregistering.
     */
    private val settingListeners = mutableMapOf<SettingsManager.Key<Any>, SettingChangeListener<Any?>>()
    private val settingLockedListener = mutableMapOf<SettingsManager.Key<Any>, SettingLockedChangeListener<Any>>()
    private val settingDisabledValueListener = mutableMapOf<SettingsManager.Key<Any>, ControlPanelItemAdapterDisabledValueListener>()
    /**
     * Set by updateSettingValue after any accepted change whose update type is not NONE. While it
     * is true, every later value change is rejected and the options' click check returns false.
     * Nothing in this adapter sets it back to false.
     */
    var ignoreClicks = false
    /**
     * Incremented once for each accepted change in updateSettingValue, and never for rejected
     * ones.
     */
    var controlPanelInteractions = 0
    /**
     * Chooses the label colour: black when true, white when false. Both full binds and the
     * payload-0 partial bind apply it.
     */
    var reverseColor = false

    /**
     * Every view lookup is lazy and nullable, so a layout that lacks an id simply skips that part
     * of binding. lastSetting remembers the key the holder was last bound to, which decides
     * whether the indicator animates.
     */
    class LocalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val controlLabel: TextView? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_setting_label_text) }
        val controlState: TextView? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_setting_state_text) }
        val selectedItemIndicatorView: ImageView? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_item_selected_bg) }
        val itemOptionsRecyclerView: RecyclerView? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_item_options_recycler_view) }
        val controlPanelToggleLayout: ConstraintLayout? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_toggle_layout) }
        val itemOptionsToggleView: ImageView? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.control_panel_item_options_toggle) }
        var lastSetting: SettingsManager.Key<Any>? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.control_panel_item_layout, parent, false)
        return LocalViewHolder(view)
    }

    /**
     * For a partial bind, an empty payload list falls back to a full bind. An Int payload of 0
     * only recolours the label from reverseColor, and any other payload leaves the row untouched.
     */
    override fun onBindViewHolder(
        holder: LocalViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads[0] is Int) {
            val type = payloads[0] as Int
            if (type == 0) {
                holder.controlLabel?.apply {
                    setTextColor(
                        ColorStateList.valueOf(
                            if (reverseColor) {
                                ContextCompat.getColor(context, R.color.black)
                            } else {
                                ContextCompat.getColor(context, R.color.white)
                            }
                        )
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(holder: LocalViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemOptionsToggleView?.let {
            item.icon?.let { iconResource -> it.setImageResource(iconResource) }
            it.setOnClickListener { updatePanelState(item, it) }
        }
        val currentItem = getItem(position)
        // Is true only when this holder is rebound to the same setting key. The runnable then
        // slides the indicator instead of jumping it, so a recycled holder showing a different
        // setting does not animate across from a stale position.
        val sameSetting = holder.lastSetting == currentItem.key
        holder.lastSetting = currentItem.key
        holder.itemOptionsRecyclerView?.let { recyclerView ->
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            // Returns true when a click may go ahead. For example, a locked item or a pending
            // change (ignoreClicks) gives false.
            val interceptClick = { !(ignoreClicks || currentItem.locked) }
            // The options adapter hands over the chosen option's position in this item's values.
            val assignSetting = { position: Int ->
                updateSettingValue(currentItem.key, currentItem.controlPanelValues[position])
                onItemClick()
            }
            // A toast is shown only for the video resolution setting while that feature is
            // limited, and it bypasses the toast visibility rules. For every other setting this
            // does nothing.
            val showWarning = {
                if (currentItem.setting.mKey == SettingsManager.VIDEO_RESOLUTION.mName &&
                    FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_RESOLUTION)
                ) {
                    val builder = ToastUIComponent.ToastFeatureBuilder(
                        R.string.toast_video_size_limited
                    )
                    builder.mIgnoreVisibilityRules = true
                    Notifier.sNotifier.notify(
                        Notifier.TYPE.SHOW_TOAST,
                        builder.build()
                    )
                }
                Unit
            }
            // A fresh options adapter is created on every full bind, so the callbacks above always
            // capture the item currently bound.
            val optionsAdapter = ControlPanelOptionsAdapter(
                interceptClick,
                assignSetting,
                showWarning
            )
            recyclerView.adapter = optionsAdapter
            recyclerView.itemAnimator?.apply {
                changeDuration = recyclerView.resources
                    .getInteger(R.integer.control_panel_selection_anim_duration)
                    .toLong()
            }
            // Builds one option per entry of controlPanelValues, in the same order. This lets the
            // position passed to assignSetting index controlPanelValues directly.
            val options = getItem(position)
                .controlPanelValues.map { value ->
                    ControlPanelSettingOption(
                        holder.itemView.context,
                        currentItem.setting,
                        value
                    )
                }
            // The list differ runs this callback once the new options list is committed, and the
            // callback then places the indicator on the selected option.
            val runnable = ControlPanelItemAdapterRunnable(
                holder,
                this,
                optionsAdapter,
                sameSetting
            )
            optionsAdapter.submitList(options, runnable)
        }
        getItem(position).let { item ->
            holder.controlLabel?.apply {
                text = resources.getString(item.title)
                setTextColor(
                    ColorStateList.valueOf(
                        if (reverseColor) {
                            ContextCompat.getColor(context, R.color.black)
                        } else {
                            ContextCompat.getColor(context, R.color.white)
                        }
                    )
                )
            }
        }
        getItem(position)
            .let { item ->
                holder.controlState?.apply {
                    item.description?.let { resourceId ->
                        text = context.getString(resourceId).uppercase(Locale.getDefault())
                    }
                }
                holder.itemOptionsToggleView?.apply {
                    item.icon?.let { iconResource ->
                        setImageResource(iconResource)
                    }
                    contentDescription = item.contentDescription
                }
                // The toggle is dimmed only when the item is locked and the lock is permanent; a
                // temporary lock keeps full alpha.
                holder.controlPanelToggleLayout?.apply {
                    alpha = ResourcesCompat.getFloat(
                        resources,
                        if (item.locked && item.isPermanentLock) {
                            R.dimen.control_icon_disabled
                        } else {
                            R.dimen.control_icon_enabled
                        }
                    )
                }
            }
    }

    /**
     * Diffs the lists by key in nested scans, which is quadratic in the list sizes. For example,
     * with previous [A, B] and current [B, C], C gets listeners and A loses them, while B is left
     * alone.
     */
    override fun onCurrentListChanged(
        previousList: MutableList<ControlPanelSettingItem>,
        currentList: MutableList<ControlPanelSettingItem>
    ) {

        val toBeAdded = currentList.filterNot { setting ->
            previousList.any { it.key == setting.key }
        }.map {
            it.key
        }.toList()

        val toBeRemoved = previousList.filterNot { setting ->
            currentList.any { it.key == setting.key }
        }.map {
            it.key
        }.toList()

        // Each new key gets three listeners. A value change calls onSettingChanged, a lock change
        // rebinds every row so that alpha and click gating refresh, and the disabled-value
        // listener keeps a reference to this adapter.
        toBeAdded.forEach { key ->
            val settingChangeListener = SettingChangeListener<Any?> { _ ->
                onSettingChanged()
            }
            val locker = SettingLockedChangeListener<Any> { _ ->
                notifyDataSetChanged()
            }
            val disabler = ControlPanelItemAdapterDisabledValueListener(this@ControlPanelItemAdapter)
            SettingsManager.registerChangeListener(key, settingChangeListener)
            SettingsManager.registerLockedChangeListener(key, locker)
            SettingsManager.get(key).addDisabledListener(disabler)
            settingListeners[key] = settingChangeListener
            settingLockedListener[key] = locker
            settingDisabledValueListener[key] = disabler
        }

        // The key is resolved again from its name. The change and locked listeners are expected to
        // be present because they were registered when the key was added.
        toBeRemoved.forEach { item ->
            val key = SettingsManager.getKey(item.mName)!!
            val settingChangeListener = settingListeners[key]!!
            val settingLockedChangeListener = settingLockedListener[key]!!
            val disabledValueListener = settingDisabledValueListener[key]
            SettingsManager.unregisterChangeListener(key, settingChangeListener)
            SettingsManager.unregisterLockedChangeListener(key, settingLockedChangeListener)
            SettingsManager.get(key).removeDisabledListener(disabledValueListener)
        }
    }

    /**
     * Unregisters every listener held in the three maps, resolving each key by name first.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        settingListeners.forEach { setting ->
            SettingsManager.unregisterChangeListener(
                SettingsManager.getKey(setting.key.mName)!!,
                setting.value
            )
        }
        settingLockedListener.forEach { setting ->
            SettingsManager.unregisterLockedChangeListener(
                SettingsManager.getKey(setting.key.mName)!!,
                setting.value
            )
        }
        settingDisabledValueListener.forEach { setting ->
            SettingsManager.getKey(setting.key.mName)!!.let { key ->
                SettingsManager.get(key).removeDisabledListener(setting.value)
            }
        }
    }

    /**
     * Each tap rotates the toggle by 180 degrees over the parent's LayoutTransition CHANGING
     * duration, or instantly when the parent has no transition. The panel visibility is then
     * flipped. If the current visibility is null, the method returns after rotating and leaves the
     * panel state unchanged.
     */
    private fun updatePanelState(item: ControlPanelSettingItem, view: View) {
        // Rotate the toggle over the parent's layout change duration
        val animDuration = (view.parent
            as ViewGroup).layoutTransition?.getDuration(LayoutTransition.CHANGING) ?: 0L
        view.animate().apply {
            rotationBy(180f)
            duration = animDuration
            start()
        }
        item.updatePanelState(
            !(item.getIsPanelVisible()?.value ?: return)
        )
    }

    /**
     * Returns false and changes nothing if clicks are blocked, the setting is locked, or the new
     * value equals the current one. Otherwise it blocks further clicks when the setting's update
     * type is not NONE. For example, a NONE-type setting applies the new value but leaves
     * ignoreClicks false.
     */
    fun updateSettingValue(definition: SettingsManager.Key<Any>, newValue: Any?): Boolean {
        // Only allow one setting change at a time
        val settingsManagerInstance = SettingsManager.get(definition)
        if (ignoreClicks || settingsManagerInstance.mLocked || settingsManagerInstance.mValue == newValue) {
            // Ignore the interaction
            return false
        } else {
            ignoreClicks = settingsManagerInstance.mUpdateType != Setting.UpdateType.NONE
        }

        // The old value is read before the set below, so the trigger extras carry the value that
        // was replaced.
        val oldValue = SettingsManager.get(definition).mValue

        val isFaceBeautySetting = SettingsManager.get(SettingsManager.FACE_BEAUTY).equals(settingsManagerInstance)
        // For face beauty and torch, onSettingIntercept(false) is called before the value is
        // written.
        if (isFaceBeautySetting || SettingsManager.get(SettingsManager.TORCH).equals(settingsManagerInstance)) {
            onSettingIntercept(false)
        }

        // Set the new value in the SM
        SettingsManager.set(definition, newValue!!, eventHandler.isCliDisplay())
        SettingsManager.setUserSetting(definition, newValue!!)

        // Update the camera engine
        controlPanelInteractions++
        val updateType = settingsManagerInstance.mUpdateType
        // For PARAM, PARAM_AND_RESTART and PARAM_AND_REOPEN, the previous value, the setting key,
        // the current mode and the update type are bundled and dispatched to the event handler.
        // Every other update type, including NONE, only calls onSettingIntercept(false).
        if (updateType == Setting.UpdateType.PARAM ||
            updateType == Setting.UpdateType.PARAM_AND_RESTART ||
            updateType == Setting.UpdateType.PARAM_AND_REOPEN
        ) {
            val data = Bundle().apply {
                // Add the previous value to the trigger extras
                putString(
                    "PREVIOUS_VALUE",
                    oldValue.toString()
                )
                putString(
                    "SETTING",
                    settingsManagerInstance.mKey
                )
                putInt(
                    "MODE",
                    SettingsHelper.getCurrentMode()
                )
                putSerializable(
                    "SETTING_UPDATE_TYPE",
                    settingsManagerInstance.mUpdateType
                )
            }
            // Update Ten bit setting if Hdr setting value has changed
            SettingsManager.updateHDR10SwitchCase(definition.mName, newValue, data)

            val trigger = Trigger(
                Trigger.Event.CONTROL_PANEL_UPDATE,
                data,
                false
            )
            eventHandler.dispatchEvent(trigger)
        } else {
            onSettingIntercept(false)
        }
        return true
    }
}

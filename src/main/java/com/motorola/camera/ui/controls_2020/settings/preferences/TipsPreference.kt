/*
 * Builds a drop-down gallery of tip cards the first time the preference is bound, one card per tip
 * whose feature is supported, then on every bind restores the page and unread badge from settings.
 * Each card's negative button hides itself and reports the tip's setting key through the
 * preference change listener, while the positive button advances the pager or, on the last card,
 * collapses the gallery. updateButtonVisibility decides from the stored boolean whether a card
 * still offers its turn-on button.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera.CameraApp
import com.motorola.camera.DropDownGalleryListener
import com.motorola.camera.ai.model.TipsModel
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.settings.SettingsManager.Key
import com.motorola.camera.settings.SettingsManager.TIPS_TO_SHOW_QUANTITY
import com.motorola.camera.settings.SettingsManager.TIPS_UNREAD_BADGE_COUNT
import com.motorola.camera3.R
import com.motorola.patternlibrary.api.DropDownGalleryView
import com.motorola.patternlibrary.api.MotoCardView

/**
 * Preference hosting the Tips MotoCardViews
 */
class TipsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Holds the gallery from the latest bind; null before binding or when the layout lacks it, and
     * read by the card click handlers.
     */
    var dropDownGalleryView: DropDownGalleryView? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val dropDownGalleryView =
            holder.itemView.findViewById<DropDownGalleryView>(R.id.drop_down_gallery_view)
        this.dropDownGalleryView = dropDownGalleryView
        if (dropDownGalleryView != null) {

            // Cards are built only when the gallery has none, so rebinding the same view reuses
            // the existing cards instead of duplicating them.
            if ((dropDownGalleryView.motoCardViews?.size ?: 0) == 0) {
                val context = CameraApp.sInstance
                val supportedTips = TipsModel.values()
                    .filter { it.isFeatureSupported() }

                // The page indicator is turned 180 degrees in right-to-left layouts and set back
                // to 0 otherwise.
                if (context.isRtlLayout()) {
                    dropDownGalleryView.findViewById<View>(R.id.page_indicator)?.rotation = 180f
                } else {
                    dropDownGalleryView.findViewById<View>(R.id.page_indicator)?.rotation = 0f
                }

                // Each supported tip maps to a card; with three tips, index 2 is the last, so it
                // gets the done label and collapses the gallery instead of paging.
                dropDownGalleryView.motoCardViews = ArrayList(supportedTips
                    .mapIndexed { index, tipModel ->
                        val isLastTip = index == supportedTips.size.minus(1)
                        val motoCardView = MotoCardView(this@TipsPreference.context).apply {

                            headlineText = context.getString(tipModel.title)
                            summary = context.getString(tipModel.description)
                            setIconResource(tipModel.imgDrawable)
                            setNegativeButtonText(context.getString(R.string.main_setting_turn_on_button))
                            setNegativeButtonOnClickListener {
                                this.setNegativeButtonVisibility(MotoCardView.Visibility.GONE)
                                // The click passes the tip's setting key as the new value, leaving
                                // the listener to act on it.
                                onPreferenceChangeListener?.onPreferenceChange(this@TipsPreference, tipModel.setting)
                            }
                            val setting = tipModel.setting
                            updateButtonVisibility(setting, this)
                            positiveButtonText =
                                context.getString(if (isLastTip) R.string.main_setting_done_tip_button else R.string.main_setting_next_tip_button)
                            setPositiveButtonOnClickListener {
                                if (isLastTip) {
                                    dropDownGalleryView?.collapseDropDownGalleryView()
                                } else {
                                    dropDownGalleryView?.let { galleryView ->
                                        galleryView.mGalleryView.mViewPager2.setCurrentItem(
                                            galleryView.mGalleryView.mViewPager2.currentItem + 1
                                        )
                                    }
                                }
                            }
                        }
                        motoCardView
                    })

                dropDownGalleryView.setListener(DropDownGalleryListener(dropDownGalleryView))
            }

            // Page and badge are refreshed on every bind, even when the cards already exist.
            dropDownGalleryView.setCurrentPage(SettingsManager.get(TIPS_TO_SHOW_QUANTITY).mValue)
            val unreadCount = SettingsManager.get(TIPS_UNREAD_BADGE_COUNT).mValue
            // A negative count leaves the badge as it is.
            if (unreadCount >= 0) {
                dropDownGalleryView.setBadgeIndicator(unreadCount)
            }
        }
    }

    fun updateButtonVisibility(key: Key<Boolean>?, motoCardView: MotoCardView) {
        val buttonVisibility =
            key?.let {
                // A true setting hides the turn-on button; false shows it.
                if (SettingsManager.get(it).mValue) {
                    motoCardView.setNegativeButtonVisibility(MotoCardView.Visibility.GONE)
                } else {
                    motoCardView.setNegativeButtonVisibility(MotoCardView.Visibility.VISIBLE)
                }
            }

        // A null key yields null here, so a tip without a setting gets its turn-on button hidden.
        if (buttonVisibility == null) {
            motoCardView.setNegativeButtonVisibility(MotoCardView.Visibility.GONE)
        }
    }
}

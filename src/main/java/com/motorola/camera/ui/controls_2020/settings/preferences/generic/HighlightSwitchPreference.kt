package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.ActivityStarter
import com.motorola.camera.Util
import com.motorola.camera3.R

/**
 * HighlightSwitchPreference.kt
 *
 *  SwitchPreferenceCompat with rounded styling that starts activities requested
 *  through [ActivityStarter].
 *
 * @param context Application Context
 * @param attrs Backing xml data
 * @param defStyleAttr Default Attribute
 * @param defStyleRes Default Style Resource
 */
open class HighlightSwitchPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
        defStyleRes: Int = 0
        ,backgroundDrawable:Int? = null
): SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes),
        RoundedPreferenceDelegate, ActivityStarter {

    private var itemView : View? = null
    private val roundedDelegate = RoundedPreferenceImpl()

    /**
     * LifeCycle called when need to bind data to the view.
     * Keeps the item view and applies the rounded style to it.
     * @param holder
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The item view is kept from the last bind.
        itemView = holder.itemView
        roundedDelegate.setRoundedPreferenceStyle(context, holder.itemView)
    }

    /**
     * Sets the background drawable through the rounded preference delegate.
     * @param background  - background
     */
    override fun setBackgroundDrawable(background: Int) {
        roundedDelegate.setBackgroundDrawable(background)
    }

    /**
     * Starts the intent of the request when its request code is 22.
     *
     * @param activityLaunchRequestInfo Request Information
     *
     */
    override fun startActivity(activityLaunchRequestInfo: Util.ActivityLaunchRequestInfo?) {
        // Requests with any other code, or a null request, are ignored.
        if (activityLaunchRequestInfo?.requestCode
            == 22) {

           // Starts from the preference's context, which may not be an Activity.
           context.startActivity(activityLaunchRequestInfo?.intent)
       }
    }
}

package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera3.R

/**
 *     ImageViewPreference.kt
 *    [ImageViewPreference] holds an ImageView
 *
 *    Used to just have an ImageView in the list of Preferences
 *
 *    [getImageDrawable] to be used by the extending classes for custom drawables specified by id
 *    Override [getInfoString] to place custom Info text to the preference
 *
 * @param context Application Context
 * @param attrs Backing Attributes
 * @param defStyleAttr Default Attributes
 * @param defStyleRes Default Style Resource
 */
open class ImageViewPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.preferenceStyle,
        defStyleRes: Int = 0
): Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The image resource is read once at construction; 0 means no image was given in XML.
     */
    private val mImgResId: Int = context.obtainStyledAttributes(attrs,
            com.motorola.camera.R.styleable.ImagePreference,
            defStyleAttr, defStyleRes).use {
        // Index 0 is the first attribute of the ImagePreference styleable.
        it.getResourceId(0,
                0)
    }

    /**
     * Resource id of the optional information text. When it is null, the information
     * text view is hidden.
     */
    open fun getInfoString(): Int? {
        return null
    }

    /**
     * The drawable to the imageView placed in the preference can be obtained
     * through this function [mImgResId] supplied can be used to get the drawable or it can be
     * null
     */
    open fun getImageDrawable(): Drawable? {
         return if(mImgResId != 0) {
             ContextCompat.getDrawable(context, mImgResId)
        } else {
            null
        }
    }

    override fun onAttached() {
        super.onAttached()
        // Disabled on attach so the image row is display-only and cannot be clicked.
        isEnabled = false
    }

    /**
     * LifeCycle called when need to bind data to the view.
     * Is responsible for updating the infoString
     * @param holder PreferenceViewHolder
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.findViewById(R.id.image_view).let {
            it as ImageView
            // With no drawable the ImageView keeps whatever image it already had.
            getImageDrawable()?.let { imgDrawable ->
                it.setImageDrawable(imgDrawable)

                // Animated drawables are started at each bind so the animation plays whenever the
                // row is shown.
                if(imgDrawable is AnimationDrawable) {
                    imgDrawable.start()
                }
            }

            // Clear the tint so the drawable keeps its own colors
            it.imageTintList = null
        }

        // With no info string the text view is hidden; it is not shown again on a later bind even
        // if a string appears.
        holder.findViewById(R.id.infoTxt)?.let {
            getInfoString()?.let { resId ->
                (it as TextView).setText(resId)
            }?: it.run { visibility = View.GONE }
        }
    }

}

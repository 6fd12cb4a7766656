/*
 * Builds its whole layout in code during construction: one vertical column inside the card,
 * holding the icon, the headline, the summary and an end-aligned row with the two buttons. The
 * properties and setters write straight through to those child views, so the card keeps no state
 * of its own beyond them. Nothing here changes the positive button's visibility or the icon's, so
 * both keep their view defaults.
 */
package com.motorola.patternlibrary.api

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

/**
 * Card with an icon, a headline, a summary and up to two buttons (negative on the left, positive
 * on the right).
 */
class MotoCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialCardView(context, attrs) {

    /** Visibility of a card button. */
    enum class Visibility(val viewVisibility: Int) {
        /**
         * Each constant carries the matching View visibility int, so setNegativeButtonVisibility
         * can pass it straight to the button.
         */
        VISIBLE(View.VISIBLE),
        INVISIBLE(View.INVISIBLE),
        GONE(View.GONE)
    }

    private val mIcon = ImageView(context)
    private val mHeadline = TextView(context)
    private val mSummary = TextView(context)
    private val mNegativeButton = MaterialButton(context)
    private val mPositiveButton = MaterialButton(context)

    var headlineText: CharSequence?
        get() = mHeadline.text
        set(value) {
            mHeadline.text = value
        }

    var summary: CharSequence?
        get() = mSummary.text
        set(value) {
            mSummary.text = value
        }

    var positiveButtonText: CharSequence?
        get() = mPositiveButton.text
        set(value) {
            mPositiveButton.text = value
        }

    init {
        // This is 16 dp converted to pixels and truncated. Density 2.75 gives 44 px, and density
        // 1.0 gives 16 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, padding)
        content.addView(mIcon)
        // Only the headline gets a text appearance; the summary keeps the TextView default.
        mHeadline.setTextAppearance(android.R.style.TextAppearance_Material_Subhead)
        content.addView(mHeadline)
        content.addView(mSummary)
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        // Gravity.END pushes both buttons to the trailing edge. The negative button is added
        // first, so it sits before the positive one.
        buttons.gravity = Gravity.END
        buttons.addView(mNegativeButton)
        buttons.addView(mPositiveButton)
        content.addView(buttons)
        // The column is the card's only child; every other view hangs off it.
        addView(content)
    }

    fun setIconResource(resId: Int) {
        mIcon.setImageResource(resId)
    }

    fun setNegativeButtonText(text: CharSequence?) {
        mNegativeButton.text = text
    }

    fun setNegativeButtonOnClickListener(listener: View.OnClickListener?) {
        mNegativeButton.setOnClickListener(listener)
    }

    fun setPositiveButtonOnClickListener(listener: View.OnClickListener?) {
        mPositiveButton.setOnClickListener(listener)
    }

    fun setNegativeButtonVisibility(visibility: Visibility) {
        mNegativeButton.visibility = visibility.viewVisibility
    }
}

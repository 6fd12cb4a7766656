/*
 * Implements a checkbox preference drawn with a radio button widget that acts as one member of a
 * radio group. Clicking an unchecked button checks it and notifies the listener. Clicking a
 * checked one does nothing, so the user cannot uncheck it. The listener is responsible for
 * unchecking the other members.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.content.Context
import android.util.AttributeSet

import androidx.preference.CheckBoxPreference

import com.motorola.camera3.R

class RadioButtonPreference : CheckBoxPreference {

    var listener: OnRadioButtonClickedListener? = null

    interface OnRadioButtonClickedListener {
        fun onRadioButtonClicked(preference: RadioButtonPreference)
    }

    init {
        // This runs for both constructors, after the superclass constructor.
        widgetLayoutResource = R.layout.preference_widget_radiobutton
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onClick() {
        if (isChecked) {
            return
        }
        // isChecked was false at this point, so this always sets it to true before the listener is
        // called.
        isChecked = !isChecked
        listener?.onRadioButtonClicked(this)
    }
}

/*
 * A preference with an inline text field for a watermark signature, capped at 30 units. An
 * ideographic code point counts 2 units and any other counts its UTF-16 length. Binding loads the
 * saved signature from the watermark shared preferences, trims it to the cap, passes it to the
 * watermark generator and fills the field and the count label. SignatureTextWatcher cuts input
 * that goes past the cap. After each edit it saves the trimmed text, updates the count and the
 * generator, and notifies the change listener. Both paths use the counting and trimming rules in
 * the companion.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera.CameraApp
import com.motorola.camera.service.WatermarkGenerator.LazyLoader
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R
import kotlin.math.min

class WaterMarkEditPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,

    defStyleAttr: Int = R.attr.preferenceStyle,

    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These views are looked up on every bind and stay null until the first one, which is why
     * setEnable and onDetached reach them through safe calls.
     */
    private var signatureEditText : WatermarkEditText? = null
    private var signatureTextView: TextView? = null
    private var countTextView: TextView? = null
    private var signatureTextWatcher: SignatureTextWatcher? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val sharedPref = CameraApp.sInstance.getSharedPreferences(
            "com.motorola.camera_watermark", Context.MODE_PRIVATE)
        // A missing key reads as "", and a saved value longer than the cap is shown cut down to 30
        // units.
        val signature = checkSignature(sharedPref?.getString("pref_key_signature", ""))
        LazyLoader.INSTANCE.setSignText(signature)
        signatureTextWatcher = SignatureTextWatcher(this)
        val itemView = holder!!.itemView
        countTextView = itemView.findViewById(R.id.sign_count)
        setTvCountText(signature)
        signatureEditText = itemView.findViewById(R.id.sign_et)
        signatureEditText?.let {
            // The text is set before the watcher is added, so loading the saved value does not
            // trigger a save or a change notification.
            it.setText(signature)
            it.setSelection(it.length())
            it.setRawInputType(InputType.TYPE_CLASS_TEXT)
            it.addTextChangedListener(signatureTextWatcher)
            // The count label is visible only while the field has focus.
            it.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    countTextView!!.visibility = View.VISIBLE
                } else {
                    countTextView!!.visibility = View.GONE
                }
            }
        }
        signatureTextView = itemView.findViewById(R.id.sign_tv)

        // On short screens outside desktop mode the item is laid out without a start margin
        if ((DisplayMetricsHelper.getMainDisplayRealSize().y / DisplayMetricsHelper.getDensity(context)) <= 800f
            && !CameraApp.sInstance.mDesktopMode
            && itemView.layoutParams is ViewGroup.MarginLayoutParams) {
            // For example, a display 2400 pixels tall at density 3.0 measures 800 dp, which counts
            // as short.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = 0
            itemView.layoutParams = layoutParams
        }
    }

    fun setEnable(enable: Boolean){
        isEnabled = enable
        signatureEditText?.isEnabled = enable
        signatureEditText?.isEnabled = enable
        countTextView?.isEnabled = enable
        signatureTextView?.isEnabled = enable
        // Places the cursor after the last character.
        signatureEditText?.setSelection(signatureEditText?.length()!!)
    }

    override fun onDetached() {
        super.onDetached()
        signatureEditText?.removeTextChangedListener(signatureTextWatcher)
    }

    /**
     * Fills the format with the current count and the limit 30, using the RTL string in
     * right-to-left layouts. Null or empty counts as 0, and "ab" plus one CJK ideograph gives 4.
     */
    fun setTvCountText(signature: String?){
        val countStringRes = if (CameraApp.sInstance.isRtlLayout()) {
            R.string.watermark_input_limit_rtl
        } else {
            R.string.watermark_input_limit
        }
        val format: String
        format = CameraApp.sInstance.getString(countStringRes)
        countTextView?.text = String.format(format,
            if ((TextUtils.isEmpty(signature))) {
                0
            } else {
                getSignatureTextLength(signature)
            }, 30)
    }

    @SuppressLint("AppCompatCustomView")
    class WatermarkEditText(context: Context, attr: AttributeSet) : EditText(context, attr) {

    }

    class SignatureTextWatcher(private val waterMarkEditPreference: WaterMarkEditPreference) : TextWatcher {

        private var textChanged = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * When the text passes 30 units it is replaced by its longest prefix within the cap. The
         * watcher is detached around setText so the replacement does not re-enter it, and the
         * cursor is clamped to the new length.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val currentText = s.toString()
            waterMarkEditPreference.let {
                if (currentText.getSignatureTextLength() > 30) {
                    val beforeText = s.toString().checkSignature()
                    waterMarkEditPreference.signatureEditText?.let { edittext ->
                        edittext.removeTextChangedListener(this)
                        // Typing "abc" at the end of 28 letters makes 31 units: beforeText is 30
                        // characters long and cursor 31 is clamped to 30.
                        val changedCursor = min(edittext.selectionStart, beforeText.length)
                        edittext.setText(beforeText)
                        edittext.setSelection(changedCursor)
                        edittext.addTextChangedListener(this)
                    }
                }
            }
        }

        /**
         * Trims the text again, so the stored, displayed and notified values stay within 30 units.
         * The value is saved with apply(), which writes to disk asynchronously.
         */
        override fun afterTextChanged(s: Editable) {
            val currentText = s.toString()
            waterMarkEditPreference.let {
                val signature = currentText.checkSignature()
                waterMarkEditPreference.setTvCountText(signature)
                LazyLoader.INSTANCE.setSignText(signature)
                val sharedPreferences = CameraApp.sInstance.getSharedPreferences(
                    "com.motorola.camera_watermark", Context.MODE_PRIVATE)
                sharedPreferences?.edit()?.putString("pref_key_signature",
                    signature)?.apply()
                // The listener's Boolean result is ignored, so it cannot reject the new value.
                it.onPreferenceChangeListener?.onPreferenceChange(waterMarkEditPreference, signature)
                textChanged = true
            }
        }

        private fun String.checkSignature(): String {
            return waterMarkEditPreference.checkSignature(this)
        }

        private fun String.getSignatureTextLength(): Int {
            return getSignatureTextLength(this)
        }
    }

    companion object {
        /**
         * Adds 2 for each ideograph and Character.charCount for any other code point: 1 inside the
         * BMP, 2 above it. For example, "a", then a CJK ideograph, then an emoji gives 1 + 2 + 2 =
         * 5.
         */
        private fun getSignatureTextLength(text: String?): Int {
            if (text == null) {
                return 0
            }
            var length = 0
            var index = 0
            while (index < text.length) {
                val c = text.codePointAt(index)
                index += Character.charCount(c)
                if (Character.isValidCodePoint(c)) {
                    if (Character.isIdeographic(c)) {
                        length += 2
                    } else {
                        length += Character.charCount(c)
                    }
                }
            }
            return length
        }

        /**
         * Grows substring(0, index) one code point at a time and stops before a code point that
         * would pass the cap. So 29 letters followed by an ideograph keeps only the 29 letters,
         * and null gives "".
         */
        private fun WaterMarkEditPreference.checkSignature(text: String?): String {
            var signature = ""
            if (text == null) {
                return signature
            }
            var length = 0
            var index = 0
            while (index < text.length) {
                val c = text.codePointAt(index)
                if (!Character.isValidCodePoint(c)) {
                    //keep the character and move to next char
                    index += Character.charCount(c)
                    continue
                }

                val charCount = if (Character.isIdeographic(c)) {
                    2
                } else {
                    Character.charCount(c)
                }

                if (charCount > 30 - length) {
                    break
                }

                index += Character.charCount(c)
                signature = text.substring(0, index)
                length += charCount

                // Reaching exactly 30 ends the scan without reading further code points.
                if (length >= 30) {
                    break
                }
            }
            return signature
        }
    }
}

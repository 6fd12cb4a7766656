/*
 * Reads values from styled attribute arrays, following a reference before falling back to the
 * array's plain getter. Dimensions follow a theme attribute. Color state lists and drawables
 * follow a resource id. When nothing resolves, the fallback getter gives the default value or
 * null. The JvmName lets Java call these as ResourceHelpers statics.
 */
@file:JvmName("ResourceHelpers")

package com.motorola.camera.utility

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.core.content.ContextCompat

// Styled-attribute helpers: each resolves a resource reference first and falls back to the
// array's own value.


fun getDimensionPixelSize(context: Context, attributes: TypedArray, index: Int, defValue: Int): Int {
    val tv = TypedValue()
    // getValue is false when the index holds nothing, which goes straight to the fallback and so
    // to defValue.
    if (attributes.getValue(index, tv)) {
        // A theme attribute reference is resolved through the context's theme. The temporary array
        // is recycled before the value is returned.
        if (tv.type == TypedValue.TYPE_ATTRIBUTE) {
            // For an attribute value, tv.data is the referenced attribute's id, so this
            // one-element array reads it from the theme. defValue applies when the theme doesn't
            // set it.
            val array = context.theme.obtainStyledAttributes(intArrayOf(tv.data))
            val dimensionPixelSize = array.getDimensionPixelSize(0, defValue)
            array.recycle()
            return dimensionPixelSize
        }
    }
    return attributes.getDimensionPixelSize(index, defValue)
}
fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
    // A resource id is looked up through ContextCompat first. With no id, or a null lookup, the
    // array's own value is used.
    if (array.hasValue(index)) {
        val resourceId = array.getResourceId(index, 0)
        // 0 is the default passed above and means the value is not a resource reference, for
        // example an inline color.
        if (resourceId != 0) {
            val value = ContextCompat.getColorStateList(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return array.getColorStateList(index)
}
/**
 * Same lookup order as the TypedArray form, for the AppCompat tint array.
 */
fun getColorStateList(context: Context, array: TintTypedArray, index: Int): ColorStateList? {
    if (array.hasValue(index)) {
        val resourceId = array.getResourceId(index, 0)
        if (resourceId != 0) {
            val value = ContextCompat.getColorStateList(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return array.getColorStateList(index)
}
/**
 * A resource id is looked up first. With no id, or a null result, the array's own drawable is
 * used.
 */
fun getDrawable(context: Context, attributes: TypedArray, index: Int): Drawable? {
    if (attributes.hasValue(index)) {
        val resourceId = attributes.getResourceId(index, 0)
        if (resourceId != 0) {
            val value = AppCompatResources.getDrawable(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return attributes.getDrawable(index)
}
fun Context.isFontScaleAtLeast1_3(): Boolean {
    val configuration = this.resources.configuration
    // Read from the current configuration on every call, so a font size changed in settings is
    // seen the next time. For example, 1.15 gives false.
    val fontScale = configuration.fontScale
    val BIG_FONT_SCALE = 1.3f
    // The bound is inclusive, so a scale of exactly 1.3 counts.
    return fontScale >= BIG_FONT_SCALE
}

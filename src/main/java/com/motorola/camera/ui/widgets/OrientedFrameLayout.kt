/*
 * A FrameLayout that rotates itself to its orientation in degrees and measures with width and
 * height specs swapped whenever that orientation is not 0 or 180.
 */
package com.motorola.camera.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class OrientedFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {
  public var orientation = 0
    set(value) {
      field = value
      rotation = value.toFloat()
      requestLayout()
    }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Odd measure specs are bumped up by one
    var newWidth = widthMeasureSpec + if (widthMeasureSpec % 2 == 0) 0 else 1
    var newHeight = heightMeasureSpec + if (heightMeasureSpec % 2 == 0) 0 else 1
    if (orientation == 0 || orientation == 180) {
      super.onMeasure(newWidth, newHeight)
      return
    }
    // Any other value, such as 90 or 270, ends up here.
    super.onMeasure(newHeight, newWidth)
  }
}

package com.motorola.camera.ui.controls_2020.modesmenu

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class ModesMenuRecycler(context: Context, attrs: AttributeSet?) :
    RecyclerView(
        context,
        attrs,
        0
    ) {
    /**
     * Padding and exclusion rects are computed once, from the first measured size; later size
     * changes do not recompute them.
     */
    private var paddingSet = false

    var systemGestureRects: List<Rect> = listOf()

    var hiding: Boolean = false

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        // Exclusion rects are applied after layout so they match the current bounds; setting
        // hiding takes effect only on the next layout.
        super.onLayout(changed, l, t, r, b)
        // No exclusion rects while the menu is hiding.
        setSystemGestureExclusionRects(if (hiding) listOf() else systemGestureRects)
    }

    override fun onMeasure(
        widthSpec: Int,
        heightSpec: Int,
    ) {
        // Must run first so measuredWidth and measuredHeight hold this pass's values before they
        // are used below.
        super.onMeasure(widthSpec, heightSpec)

        if (!paddingSet) {
            paddingSet = true

            //  set padding half the width so edge can be reached.
            setPadding(
                measuredWidth / 2,
                0,
                measuredWidth / 2,
                0
            )

            // must be called to trigger the layout change.
            requestLayout()

            // set left and right exclusion rects to be full height and
            //  half the width to allow edges to be reached.
            systemGestureRects =
                listOf(
                    Rect(
                        0,
                        0,
                        measuredWidth / 2,
                        measuredHeight
                    ),
                    Rect(
                        measuredWidth - measuredWidth / 2,
                        0,
                        measuredWidth,
                        measuredHeight
                    )
                )
        }
    }
}

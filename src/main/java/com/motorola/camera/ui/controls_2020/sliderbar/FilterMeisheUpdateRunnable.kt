/*
 * Runs one of two unrelated UI updates, chosen by a private code that each public constructor
 * fixes. The view-map form (code 0) shows at most one view from a map keyed by type id, the one
 * matching aiTypeId, and hides the rest. The thumbnail form (code 1) updates a gallery thumbnail
 * from a new bitmap, either cross-fading it in or running a scale pulse, then sets the container's
 * alpha by thumbnail type. The untyped first, second and third fields are cast back in run, so
 * their order must match each constructor's mapping.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.motorola.camera.ui.controls_2020.capturebar.photo.ScaleUpdateListener
import com.motorola.camera.ui.controls_2020.capturebar.photo.GalleryThumbnailUI
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType
import com.motorola.camera3.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import kotlin.jvm.internal.Ref

class FilterMeisheUpdateRunnable private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
    private val third: Any?
) : Runnable {
    /**
     * Maps bitmap, ui and type to first, second and third; pulse goes to flag.
     */
    constructor(
        bitmap: Bitmap?,
        ui: GalleryThumbnailUI,
        type: ThumbnailType,
        pulse: Boolean
    ) : this(0x1, bitmap, ui, pulse, type)

    /**
     * Maps map, aiTypeId and component to first, second and third; visible goes to flag and gates
     * whether any view may show.
     */
    constructor(
        map: Map<Int, View?>,
        aiTypeId: Int?,
        visible: Boolean,
        component: FilterMeisheComponent
    ) : this(0x0, map, aiTypeId, visible, component)

    override fun run() {
        when (classId) {
            0 -> {
                val viewMap: Map<Int, View?> =
                    first as Map<Int, View?>
                val aiTypeId: Int? = second as Int?
                val photoLiveFiltersComponent = third as FilterMeisheComponent
                for ((typeId, view) in viewMap) {
                    // A view is hidden when no type is given, its id differs, visibility is off,
                    // or the component disallows the AI lens.
                    if (aiTypeId == null || aiTypeId != typeId || !flag ||
                        !photoLiveFiltersComponent.aiLensAllowed
                    ) {
                        view?.visibility = View.GONE
                    } else {
                        // On a match, every view in the map is hidden first, including ones
                        // already visited, so only the matched view is animated in.
                        viewMap.values.forEach {
                            it?.visibility = View.GONE
                        }
                        FilterMeisheComponent.animateShowView(view)
                    }
                }
            }
            else -> {
                val bitmap: Bitmap? = first as Bitmap?
                val ui: GalleryThumbnailUI = second as GalleryThumbnailUI
                val type: ThumbnailType = third as ThumbnailType
                val galleryThumbnail = ui.galleryThumbnail
                val videoIndication = ui.videoIndication
                val parentView = ui.parentView
                // A null bitmap shows the placeholder on a light surface tint at full opacity,
                // with no video badge.
                if (bitmap == null) {
                    galleryThumbnail.setImageResource(
                        R.drawable.gallery_placeholder
                    )
                    val context = galleryThumbnail.context
                    parentView.backgroundTintList = ColorStateList
                        .valueOf(context.getColor(R.color.surface_light))
                    parentView.alpha = 1.0f
                    videoIndication.visibility = View.GONE
                } else {
                    parentView.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                    videoIndication.visibility = when (type) {
                        ThumbnailType.VIDEO -> View.VISIBLE
                        else -> View.GONE
                    }
                    // Without pulse, a transition drawable built by the UI cross-fades over
                    // crossFadeAnimDuration.
                    if (!flag) {
                        val drawable =
                            ui.getTransitionDrawable(bitmap)
                        galleryThumbnail.setImageDrawable(drawable)
                        drawable.startTransition(ui.crossFadeAnimDuration)
                    } else {
                        val res = galleryThumbnail.resources
                        val duration = res.getInteger(
                            R.integer.capture_bar_gallery_swap_anim_duration
                        )
                        // The value runs 0 to 1 and back to 0; each animation gets a fresh
                        // BooleanRef, which is shared with ScaleUpdateListener along with the
                        // bitmap.
                        ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f).apply {
                            val mBitmapSwapped = Ref.BooleanRef()
                            interpolator = FastOutSlowInInterpolator()
                            this.duration = duration.toLong()
                            addUpdateListener(ScaleUpdateListener(ui, mBitmapSwapped, bitmap))
                            start()
                        }
                    }
                    val newAlpha = when (type) {
                        ThumbnailType.SEGMENTATION_FIRST_SHOT -> 0.4f
                        else -> 1.0f
                    }
                    // Posting sets alpha after this runnable returns: 0.4 for
                    // SEGMENTATION_FIRST_SHOT, 1.0 for every other type.
                    parentView.post { parentView.alpha = newAlpha }
                }
            }
        }
    }
}

/*
 * Lets Java code work with offsets and sizes it holds as packed Longs. Each function unpacks the
 * value through the package's Offset(Long) and then calls compose's own property or method. Sizes
 * use the same bit layout, so x and y also return a packed size's width and height.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * For the package's Java classes that keep an Offset or a Size packed in a Long (x or width in the
 * high half, y or height in the low half, see OffsetPacking.kt): compose's own getters, toString
 * and boxing, which Java cannot reach on the packed form.
 */
object PackedGeometry {
    /** The x of a packed Offset (the width of a packed Size). */
    @JvmStatic
    fun x(packed: Long): Float = Offset(packed).x

    /** The y of a packed Offset (the height of a packed Size). */
    @JvmStatic
    fun y(packed: Long): Float = Offset(packed).y

    /** The length of a packed Offset taken as a vector. */
    @JvmStatic
    fun distance(packed: Long): Float = Offset(packed).getDistance()

    /**
     * Gives the text form of Offset for a packed value, for logs.
     */
    @JvmStatic
    fun offsetString(packed: Long): String = Offset(packed).toString()

    /**
     * Rebuilds a Size from the two halves, so the text reads as a size rather than an offset.
     */
    @JvmStatic
    fun sizeString(packed: Long): String = Size(x(packed), y(packed)).toString()

    /** The packed Offsets as a list of Offsets, in the same order. */
    @JvmStatic
    fun offsetList(vararg packed: Long): List<Offset> = packed.map { Offset(it) }

    /** An animatable starting at the packed Offset, animating both coordinates as one vector. */
    @JvmStatic
    fun offsetAnimatable(packed: Long): Animatable<Offset, AnimationVector2D> =
        Animatable(Offset(packed), Offset.VectorConverter)
}

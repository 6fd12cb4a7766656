package app.pager

import androidx.compose.ui.geometry.Offset

// The pager keeps offsets packed in one Long (as Vector and the crop code store them): x's bits in
// the high half, y's in the low half, the layout Offset itself uses. Offset's own packedValue and
// Long constructor are internal to compose, so these two do the same through its public API.

/** This offset packed in one Long. */
internal val Offset.packedValue: Long
    get() = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

/** The offset packed in [packedValue]. */
internal fun Offset(packedValue: Long): Offset =
    Offset(Float.fromBits((packedValue ushr 32).toInt()), Float.fromBits(packedValue.toInt()))

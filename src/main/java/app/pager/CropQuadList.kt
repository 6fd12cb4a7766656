package app.pager

import androidx.compose.ui.geometry.Offset

/**
 * The quad of the first four offsets, read in corner order topLeft, topRight, bottomRight,
 * bottomLeft; fails when the list holds fewer than four.
 */
fun List<Offset>.fromList(): CropQuad = CropQuad(this[0], this[1], this[2], this[3])

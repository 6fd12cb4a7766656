package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

/** Moves one item of an expanding list: [animatable] holds the item's position. */
class ItemAnimator(val animatable: Animatable<Offset, AnimationVector2D>)

/*
 * Turns the raw numbers stored in Dimensions into the Compose unit types that composables take, so
 * a call site reads dimens.dialogPadding and gets a Dp. Each Dp property wraps its stored float
 * directly. Each TextUnit property decodes a packed long through textUnitOf. The getters keep no
 * state and build a fresh value on every read.
 */
package com.motorola.camera.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/*
 * The measurements of [Dimensions] as the composables read them: Dimensions keeps Dp values as bare
 * floats and TextUnit values as packed longs (fields visible to this package only), and these
 * properties hand them out as Dp and TextUnit.
 */

/** A TextUnit packed in a long: unit type in the high 32 bits (1 = sp, 2 = em), float bits low. */
internal fun textUnitOf(packed: Long): TextUnit {
    // toInt keeps the low 32 bits, which are read as float bits. For example, 0x0000000141600000
    // has unit 1 and float 14.0, giving 14.sp.
    val value = Float.fromBits(packed.toInt())
    // ushr fills with zeros, so the high half is read as an unsigned type. Any type other than 2,
    // including 0, becomes sp.
    return if ((packed ushr 32) == 2L) value.em else value.sp
}

/**
 * Inside each getter the bare name resolves to the Dimensions member, since members win over
 * extensions. The getter therefore wraps the stored float instead of calling itself.
 */
val Dimensions.dialogButtonPadding: Dp get() = Dp(dialogButtonPadding)
val Dimensions.dialogPadding: Dp get() = Dp(dialogPadding)
val Dimensions.dialogRadius: Dp get() = Dp(dialogRadius)
val Dimensions.dialogSpacerHeight: Dp get() = Dp(dialogSpacerHeight)
val Dimensions.onboardButtonLargePadding: Dp get() = Dp(onboardButtonLargePadding)
val Dimensions.onboardButtonSize: Dp get() = Dp(onboardButtonSize)
val Dimensions.onboardButtonSmallPadding: Dp get() = Dp(onboardButtonSmallPadding)
val Dimensions.onboardItemHeight: Dp get() = Dp(onboardItemHeight)
val Dimensions.onboardItemLottieSize: Dp get() = Dp(onboardItemLottieSize)
val Dimensions.onboardPagerIndicatorDotExpandedSize: Dp get() = Dp(onboardPagerIndicatorDotExpandedSize)
val Dimensions.onboardPagerIndicatorDotPadding: Dp get() = Dp(onboardPagerIndicatorDotPadding)
val Dimensions.onboardPagerIndicatorDotSize: Dp get() = Dp(onboardPagerIndicatorDotSize)
val Dimensions.onboardPagerIndicatorPaddingHorizontal: Dp get() = Dp(onboardPagerIndicatorPaddingHorizontal)
val Dimensions.onboardPagerIndicatorPaddingVertical: Dp get() = Dp(onboardPagerIndicatorPaddingVertical)
val Dimensions.onboardTextBackgroundPaddingHorizontal: Dp get() = Dp(onboardTextBackgroundPaddingHorizontal)
val Dimensions.onboardTextBackgroundPaddingVertical: Dp get() = Dp(onboardTextBackgroundPaddingVertical)
val Dimensions.onboardTextBackgroundRoundness: Dp get() = Dp(onboardTextBackgroundRoundness)
val Dimensions.onboardTextBackgroundWidth: Dp get() = Dp(onboardTextBackgroundWidth)
val Dimensions.onboardTextPadding: Dp get() = Dp(onboardTextPadding)
val Dimensions.pagerImagePadding: Dp get() = Dp(pagerImagePadding)
val Dimensions.recreateSessionDialogHorizontalPadding: Dp get() = Dp(recreateSessionDialogHorizontalPadding)
val Dimensions.recreateSessionDialogProgressPadding: Dp get() = Dp(recreateSessionDialogProgressPadding)
val Dimensions.recreateSessionDialogProgressSize: Dp get() = Dp(recreateSessionDialogProgressSize)
val Dimensions.thumbnailContainerSize: Dp get() = Dp(thumbnailContainerSize)
val Dimensions.thumbnailPageIndexBoxSize: Dp get() = Dp(thumbnailPageIndexBoxSize)
/**
 * The stored long must follow the packing above. A plain number such as 14 would carry unit bits 0
 * and a tiny float, giving a near-zero sp.
 */
val Dimensions.dialogFontSize: TextUnit get() = textUnitOf(dialogFontSize)
val Dimensions.dialogLetterSpacing: TextUnit get() = textUnitOf(dialogLetterSpacing)
val Dimensions.dialogTitleFontSize: TextUnit get() = textUnitOf(dialogTitleFontSize)
val Dimensions.onboardTextFontSize: TextUnit get() = textUnitOf(onboardTextFontSize)
val Dimensions.onboardTextLineHeight: TextUnit get() = textUnitOf(onboardTextLineHeight)
val Dimensions.thumbnailPageIndexLetterSpacing: TextUnit get() = textUnitOf(thumbnailPageIndexLetterSpacing)
val Dimensions.thumbnailPageIndexLineHeight: TextUnit get() = textUnitOf(thumbnailPageIndexLineHeight)
val Dimensions.thumbnailPageIndexTextSize: TextUnit get() = textUnitOf(thumbnailPageIndexTextSize)

package com.motorola.camera.ui.compose;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnit;
import androidx.core.os.HandlerCompat;

/**
 * Immutable set of fixed UI measurements. The float fields hold Dp values, compared through
 * Dp.equals_impl0 and printed through Dp.toString_impl. The long fields hold packed TextUnit
 * values, compared through TextUnit.equals_impl0. The two int fields are plain numbers. Every
 * instance is built by the no-argument constructor, so all instances hold the same values. A new
 * field must be added in four places, in the same relative position: the constructor, equals,
 * hashCode and toString.
 */
public final class Dimensions {
   public final float poweredByAdobeHeight;
   public final float poweredByAdobePaddingStart;
   public final float poweredByAdobePaddingBottom;
   public final float poweredByAdobeIconSize;
   public final float poweredByAdobePaddingEnd;
   /**
    * Packed TextUnit stored as a long, not a float. It is compared with TextUnit.equals_impl0 and
    * hashed with Long.hashCode. Mixing it up with the Dp floats would compare raw bits of the
    * wrong kind.
    */
   public final long poweredByAdobeFontSize;
   public final long toastTextSize;
   public final float toastPaddingVertical;
   public final float toastPaddingHorizontal;
   final float thumbnailContainerSize;
   final float thumbnailPageIndexBoxSize;
   final long thumbnailPageIndexTextSize;
   final long thumbnailPageIndexLineHeight;
   final long thumbnailPageIndexLetterSpacing;
   final float recreateSessionDialogHorizontalPadding;
   final float recreateSessionDialogProgressSize;
   final float recreateSessionDialogProgressPadding;
   public final float storageFullWidth;
   public final float storageFullHeight;
   public final long storageFullFontSize;
   public final float storageFullArrangementSpace;
   public final float storageFullRoundedCorners;
   public final float doMoreWithAdobeHorizontalSpace;
   public final float doMoreWithAdobePaddingStart;
   public final float doMoreWithAdobeIconSize;
   public final long doMoreWithAdobeTextSize;
   public final float toolbarHorizontalPadding;
   public final float toolbarButtonHorizontalSpace;
   public final float bottomBarHorizontalPadding;
   public final float bottomBarButtonHeight;
   public final float bottomBarButtonIconSize;
   public final long bottomBarButtonFontSize;
   public final float bottomBarButtonPaddingTop;
   public final float bottomBarButtonHorizontalSpace;
   public final long bottomBarFontSize;
   public final float toolbarButtonHeight;
   public final float toolbarButtonMinWidth;
   public final float toolbarButtonIconSize;
   public final long toolbarButtonFontSize;
   public final float toolbarButtonAdobeIconSize;
   public final float toolbarButtonAdobeIconSRadius;
   public final float toolbarHorizontalSpacing;
   public final float pageIndexBackgroundRadius;
   public final float pageIndexHorizontalPadding;
   public final float pageIndexVerticalPadding;
   public final long pageIndexFontSize;
   public final float navigatePagesIconWidth;
   public final float navigatePagesIconHeight;
   public final float navigatePagesIconPadding;
   final float pagerImagePadding;
   final long dialogFontSize;
   /**
    * Letter spacing is kept as a TextUnit like the font sizes, so it uses the same long packing
    * and the same comparison path.
    */
   final long dialogLetterSpacing;
   public final float tooltipCornerRadius;
   public final long tooltipFontSize;
   public final long tooltipLineHeight;
   public final long tooltipLetterSpacing;
   public final float tooltipTextPadding;
   public final long tooltipButtonLetterSpacing;
   public final long tooltipButtonFontSize;
   public final float tooltipBalloonIndicatorSize;
   public final float tooltipButtonPadding;
   public final float tooltipMinWidth;
   public final float tooltipMaxWidth;
   final float dialogRadius;
   final float dialogPadding;
   final long dialogTitleFontSize;
   /**
    * Plain int weight, not a Dp or TextUnit. equals compares it with != and hashCode adds it
    * unchanged.
    */
   public final int dialogTextWeight;
   final float dialogSpacerHeight;
   final float dialogButtonPadding;
   public final long dialogButtonFontSize;
   final float onboardButtonSize;
   final float onboardButtonLargePadding;
   final float onboardButtonSmallPadding;
   final float onboardItemHeight;
   final float onboardItemLottieSize;
   final float onboardTextPadding;
   final long onboardTextFontSize;
   final long onboardTextLineHeight;
   /**
    * Plain int line count, not a unit value. With onboardTextLineHeight at 20 sp, three lines give
    * a text block of at most 60 sp.
    */
   public final int onboardTextMaxLines;
   final float onboardTextBackgroundRoundness;
   final float onboardTextBackgroundWidth;
   final float onboardTextBackgroundPaddingHorizontal;
   final float onboardTextBackgroundPaddingVertical;
   final float onboardPagerIndicatorPaddingHorizontal;
   final float onboardPagerIndicatorPaddingVertical;
   final float onboardPagerIndicatorDotPadding;
   final float onboardPagerIndicatorDotSize;
   final float onboardPagerIndicatorDotExpandedSize;

   /**
    * All values are literal constants, so two instances built here are always equal and share a
    * hash code. Dp fields take bare floats. TextUnit fields take the long returned by
    * HandlerCompat.getSp.
    */
   public Dimensions() {
      this.poweredByAdobeHeight = (float)24;
      this.poweredByAdobePaddingStart = (float)8;
      this.poweredByAdobePaddingBottom = (float)3;
      this.poweredByAdobeIconSize = (float)16;
      this.poweredByAdobePaddingEnd = (float)6;
      // Font sizes use HandlerCompat.getSp rather than a float cast, because these fields are
      // TextUnit longs and not Dp floats.
      this.poweredByAdobeFontSize = HandlerCompat.getSp(11);
      this.toastTextSize = HandlerCompat.getSp(14);
      this.toastPaddingVertical = (float)6;
      this.toastPaddingHorizontal = (float)20;
      this.thumbnailContainerSize = (float)52;
      this.thumbnailPageIndexBoxSize = (float)18;
      this.thumbnailPageIndexTextSize = HandlerCompat.getSp(12);
      this.thumbnailPageIndexLineHeight = HandlerCompat.getSp(20);
      // A fractional argument is passed through as is. 0.12 goes in unchanged, with no rounding to
      // a whole number.
      this.thumbnailPageIndexLetterSpacing = HandlerCompat.getSp(0.12);
      this.recreateSessionDialogHorizontalPadding = (float)12;
      this.recreateSessionDialogProgressSize = (float)48;
      this.recreateSessionDialogProgressPadding = (float)6;
      this.storageFullWidth = (float)141;
      this.storageFullHeight = (float)44;
      this.storageFullFontSize = HandlerCompat.getSp(14);
      this.storageFullArrangementSpace = (float)12;
      this.storageFullRoundedCorners = (float)24;
      this.doMoreWithAdobeHorizontalSpace = (float)6;
      this.doMoreWithAdobePaddingStart = (float)8;
      // 13 is one dp smaller than toolbarButtonAdobeIconSize (14). The two icon sizes are separate
      // fields and do not track each other.
      this.doMoreWithAdobeIconSize = (float)13;
      this.doMoreWithAdobeTextSize = HandlerCompat.getSp(11);
      this.toolbarHorizontalPadding = (float)12;
      this.toolbarButtonHorizontalSpace = (float)8;
      this.bottomBarHorizontalPadding = (float)20;
      // At 80 dp, the bottom bar button is 32 dp taller than toolbarButtonHeight (48 dp). The
      // bottom bar also adds bottomBarButtonPaddingTop (8 dp) above a 24 dp icon.
      this.bottomBarButtonHeight = (float)80;
      this.bottomBarButtonIconSize = (float)24;
      this.bottomBarButtonFontSize = HandlerCompat.getSp(13);
      this.bottomBarButtonPaddingTop = (float)8;
      this.bottomBarButtonHorizontalSpace = (float)20;
      this.bottomBarFontSize = HandlerCompat.getSp(15);
      // A 48 dp height holding a 24 dp icon leaves 24 dp for the font size and spacing.
      // toolbarButtonMinWidth (84 dp) sets the narrowest the button is sized to.
      this.toolbarButtonHeight = (float)48;
      this.toolbarButtonMinWidth = (float)84;
      this.toolbarButtonIconSize = (float)24;
      this.toolbarButtonFontSize = HandlerCompat.getSp(13);
      this.toolbarButtonAdobeIconSize = (float)14;
      this.toolbarButtonAdobeIconSRadius = (float)4;
      this.toolbarHorizontalSpacing = (float)11;
      // A 15 dp radius on the page index box, whose vertical padding is 8 dp on each side. 8 + 8 =
      // 16 dp of padding sits around the 11 sp text.
      this.pageIndexBackgroundRadius = (float)15;
      this.pageIndexHorizontalPadding = (float)16;
      this.pageIndexVerticalPadding = (float)8;
      this.pageIndexFontSize = HandlerCompat.getSp(11);
      this.navigatePagesIconWidth = (float)36;
      this.navigatePagesIconHeight = (float)32;
      this.navigatePagesIconPadding = (float)4;
      this.pagerImagePadding = (float)12;
      this.dialogFontSize = HandlerCompat.getSp(14);
      this.dialogLetterSpacing = HandlerCompat.getSp(0.25);
      this.tooltipCornerRadius = (float)10;
      this.tooltipFontSize = HandlerCompat.getSp(12);
      this.tooltipLineHeight = HandlerCompat.getSp(16);
      this.tooltipLetterSpacing = HandlerCompat.getSp(0.033);
      this.tooltipTextPadding = (float)12;
      this.tooltipButtonLetterSpacing = HandlerCompat.getSp(0.089);
      this.tooltipButtonFontSize = HandlerCompat.getSp(14);
      // A fractional dp value. 8.5 is exactly representable as a float, so equals and hashCode see
      // the same value every time.
      this.tooltipBalloonIndicatorSize = (float)8.5;
      this.tooltipButtonPadding = (float)14;
      // A zero dp minimum width, so this field sets no lower bound above zero. tooltipMaxWidth
      // (220 dp) is the only non-zero limit.
      this.tooltipMinWidth = (float)0;
      this.tooltipMaxWidth = (float)220;
      this.dialogRadius = (float)24;
      this.dialogPadding = (float)24;
      // The title size of 24 sp is larger than dialogFontSize (14 sp) and dialogButtonFontSize (14
      // sp).
      this.dialogTitleFontSize = HandlerCompat.getSp(24);
      // 400 is stored as a raw int. It is not a unit value and is not wrapped in any font-weight
      // type here.
      this.dialogTextWeight = 400;
      this.dialogSpacerHeight = (float)24;
      this.dialogButtonPadding = (float)16;
      this.dialogButtonFontSize = HandlerCompat.getSp(14);
      this.onboardButtonSize = (float)52;
      this.onboardButtonLargePadding = (float)16;
      this.onboardButtonSmallPadding = (float)8;
      // The 270 dp item height contains the 172 dp animation area. That leaves 98 dp for
      // everything else in the item.
      this.onboardItemHeight = (float)270;
      this.onboardItemLottieSize = (float)172;
      this.onboardTextPadding = (float)15;
      this.onboardTextFontSize = HandlerCompat.getSp(16);
      this.onboardTextLineHeight = HandlerCompat.getSp(20);
      // Caps the onboarding text at three lines. The value is a raw int compared with != in
      // equals.
      this.onboardTextMaxLines = 3;
      this.onboardTextBackgroundRoundness = (float)6;
      // A 336 dp background width with 8.5 dp horizontal padding on each side. 336 − 2 × 8.5 = 319
      // dp remains for text.
      this.onboardTextBackgroundWidth = (float)336;
      this.onboardTextBackgroundPaddingHorizontal = (float)8.5;
      this.onboardTextBackgroundPaddingVertical = (float)6;
      this.onboardPagerIndicatorPaddingHorizontal = (float)32;
      this.onboardPagerIndicatorPaddingVertical = (float)36;
      this.onboardPagerIndicatorDotPadding = (float)4;
      // The collapsed dot is 8 dp and the expanded dot is 24 dp, three times wider. Dots are
      // separated by onboardPagerIndicatorDotPadding (4 dp) of spacing.
      this.onboardPagerIndicatorDotSize = (float)8;
      this.onboardPagerIndicatorDotExpandedSize = (float)24;
   }

   /**
    * Field-by-field equality that returns at the first mismatch. Dp fields go through
    * Dp.equals_impl0 and TextUnit fields through TextUnit.equals_impl0, never through a plain ==
    * on the raw float or long. The two int fields use a direct !=. The field list must match
    * hashCode exactly, or equal objects could hash differently.
    */
   @Override
   public final boolean equals(Object other) {
      // Same reference short-circuits before any field is read.
      if (this == other) {
         return true;
      } else if (!(other instanceof Dimensions)) {
         return false;
      } else {
         Dimensions dimensions = (Dimensions)other;
         if (!Dp.equals_impl0(this.poweredByAdobeHeight, dimensions.poweredByAdobeHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.poweredByAdobePaddingStart, dimensions.poweredByAdobePaddingStart)) {
            return false;
         } else if (!Dp.equals_impl0(this.poweredByAdobePaddingBottom, dimensions.poweredByAdobePaddingBottom)) {
            return false;
         } else if (!Dp.equals_impl0(this.poweredByAdobeIconSize, dimensions.poweredByAdobeIconSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.poweredByAdobePaddingEnd, dimensions.poweredByAdobePaddingEnd)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.poweredByAdobeFontSize, dimensions.poweredByAdobeFontSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.toastTextSize, dimensions.toastTextSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.toastPaddingVertical, dimensions.toastPaddingVertical)) {
            return false;
         } else if (!Dp.equals_impl0(this.toastPaddingHorizontal, dimensions.toastPaddingHorizontal)) {
            return false;
         } else if (!Dp.equals_impl0(this.thumbnailContainerSize, dimensions.thumbnailContainerSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.thumbnailPageIndexBoxSize, dimensions.thumbnailPageIndexBoxSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.thumbnailPageIndexTextSize, dimensions.thumbnailPageIndexTextSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.thumbnailPageIndexLineHeight, dimensions.thumbnailPageIndexLineHeight)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.thumbnailPageIndexLetterSpacing, dimensions.thumbnailPageIndexLetterSpacing)) {
            return false;
         } else if (!Dp.equals_impl0(this.recreateSessionDialogHorizontalPadding, dimensions.recreateSessionDialogHorizontalPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.recreateSessionDialogProgressSize, dimensions.recreateSessionDialogProgressSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.recreateSessionDialogProgressPadding, dimensions.recreateSessionDialogProgressPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.storageFullWidth, dimensions.storageFullWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.storageFullHeight, dimensions.storageFullHeight)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.storageFullFontSize, dimensions.storageFullFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.storageFullArrangementSpace, dimensions.storageFullArrangementSpace)) {
            return false;
         } else if (!Dp.equals_impl0(this.storageFullRoundedCorners, dimensions.storageFullRoundedCorners)) {
            return false;
         } else if (!Dp.equals_impl0(this.doMoreWithAdobeHorizontalSpace, dimensions.doMoreWithAdobeHorizontalSpace)) {
            return false;
         } else if (!Dp.equals_impl0(this.doMoreWithAdobePaddingStart, dimensions.doMoreWithAdobePaddingStart)) {
            return false;
         } else if (!Dp.equals_impl0(this.doMoreWithAdobeIconSize, dimensions.doMoreWithAdobeIconSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.doMoreWithAdobeTextSize, dimensions.doMoreWithAdobeTextSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarHorizontalPadding, dimensions.toolbarHorizontalPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonHorizontalSpace, dimensions.toolbarButtonHorizontalSpace)) {
            return false;
         } else if (!Dp.equals_impl0(this.bottomBarHorizontalPadding, dimensions.bottomBarHorizontalPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.bottomBarButtonHeight, dimensions.bottomBarButtonHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.bottomBarButtonIconSize, dimensions.bottomBarButtonIconSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.bottomBarButtonFontSize, dimensions.bottomBarButtonFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.bottomBarButtonPaddingTop, dimensions.bottomBarButtonPaddingTop)) {
            return false;
         } else if (!Dp.equals_impl0(this.bottomBarButtonHorizontalSpace, dimensions.bottomBarButtonHorizontalSpace)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.bottomBarFontSize, dimensions.bottomBarFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonHeight, dimensions.toolbarButtonHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonMinWidth, dimensions.toolbarButtonMinWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonIconSize, dimensions.toolbarButtonIconSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.toolbarButtonFontSize, dimensions.toolbarButtonFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonAdobeIconSize, dimensions.toolbarButtonAdobeIconSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarButtonAdobeIconSRadius, dimensions.toolbarButtonAdobeIconSRadius)) {
            return false;
         } else if (!Dp.equals_impl0(this.toolbarHorizontalSpacing, dimensions.toolbarHorizontalSpacing)) {
            return false;
         } else if (!Dp.equals_impl0(this.pageIndexBackgroundRadius, dimensions.pageIndexBackgroundRadius)) {
            return false;
         } else if (!Dp.equals_impl0(this.pageIndexHorizontalPadding, dimensions.pageIndexHorizontalPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.pageIndexVerticalPadding, dimensions.pageIndexVerticalPadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.pageIndexFontSize, dimensions.pageIndexFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.navigatePagesIconWidth, dimensions.navigatePagesIconWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.navigatePagesIconHeight, dimensions.navigatePagesIconHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.navigatePagesIconPadding, dimensions.navigatePagesIconPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.pagerImagePadding, dimensions.pagerImagePadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.dialogFontSize, dimensions.dialogFontSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.dialogLetterSpacing, dimensions.dialogLetterSpacing)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipCornerRadius, dimensions.tooltipCornerRadius)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.tooltipFontSize, dimensions.tooltipFontSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.tooltipLineHeight, dimensions.tooltipLineHeight)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.tooltipLetterSpacing, dimensions.tooltipLetterSpacing)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipTextPadding, dimensions.tooltipTextPadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.tooltipButtonLetterSpacing, dimensions.tooltipButtonLetterSpacing)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.tooltipButtonFontSize, dimensions.tooltipButtonFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipBalloonIndicatorSize, dimensions.tooltipBalloonIndicatorSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipButtonPadding, dimensions.tooltipButtonPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipMinWidth, dimensions.tooltipMinWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.tooltipMaxWidth, dimensions.tooltipMaxWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.dialogRadius, dimensions.dialogRadius)) {
            return false;
         } else if (!Dp.equals_impl0(this.dialogPadding, dimensions.dialogPadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.dialogTitleFontSize, dimensions.dialogTitleFontSize)) {
            return false;
         } else if (this.dialogTextWeight != dimensions.dialogTextWeight) {
            return false;
         } else if (!Dp.equals_impl0(this.dialogSpacerHeight, dimensions.dialogSpacerHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.dialogButtonPadding, dimensions.dialogButtonPadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.dialogButtonFontSize, dimensions.dialogButtonFontSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardButtonSize, dimensions.onboardButtonSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardButtonLargePadding, dimensions.onboardButtonLargePadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardButtonSmallPadding, dimensions.onboardButtonSmallPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardItemHeight, dimensions.onboardItemHeight)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardItemLottieSize, dimensions.onboardItemLottieSize)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardTextPadding, dimensions.onboardTextPadding)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.onboardTextFontSize, dimensions.onboardTextFontSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.onboardTextLineHeight, dimensions.onboardTextLineHeight)) {
            return false;
         } else if (this.onboardTextMaxLines != dimensions.onboardTextMaxLines) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardTextBackgroundRoundness, dimensions.onboardTextBackgroundRoundness)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardTextBackgroundWidth, dimensions.onboardTextBackgroundWidth)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardTextBackgroundPaddingHorizontal, dimensions.onboardTextBackgroundPaddingHorizontal)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardTextBackgroundPaddingVertical, dimensions.onboardTextBackgroundPaddingVertical)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardPagerIndicatorPaddingHorizontal, dimensions.onboardPagerIndicatorPaddingHorizontal)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardPagerIndicatorPaddingVertical, dimensions.onboardPagerIndicatorPaddingVertical)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardPagerIndicatorDotPadding, dimensions.onboardPagerIndicatorDotPadding)) {
            return false;
         } else if (!Dp.equals_impl0(this.onboardPagerIndicatorDotSize, dimensions.onboardPagerIndicatorDotSize)) {
            return false;
         } else {
            // The last field's result is returned directly. Only when every earlier check passed
            // does this comparison decide the outcome.
            return Dp.equals_impl0(this.onboardPagerIndicatorDotExpandedSize, dimensions.onboardPagerIndicatorDotExpandedSize);
         }
      }
   }

   /**
    * 31-multiplier rolling hash over every field, in the same order as the constructor and equals.
    * Floats use Float.hashCode and TextUnit longs use Long.hashCode, which folds the high and low
    * 32 bits. Reordering lines changes the resulting value, though equal instances still match.
    * Intermediate products wrap on int overflow, as Java int arithmetic does.
    */
   @Override
   public final int hashCode() {
      // Seeds the hash with the first two fields. This is equivalent to starting from the first
      // field's hash and applying one 31-multiply step.
      int result = Float.hashCode(this.poweredByAdobeHeight) * 31 + Float.hashCode(this.poweredByAdobePaddingStart);
      result = result * 31 + Float.hashCode(this.poweredByAdobePaddingBottom);
      result = result * 31 + Float.hashCode(this.poweredByAdobeIconSize);
      result = result * 31 + Float.hashCode(this.poweredByAdobePaddingEnd);
      // The first TextUnit field switches to Long.hashCode because the value is a 64-bit long, not
      // a float.
      result = result * 31 + Long.hashCode(this.poweredByAdobeFontSize);
      result = result * 31 + Long.hashCode(this.toastTextSize);
      result = result * 31 + Float.hashCode(this.toastPaddingVertical);
      result = result * 31 + Float.hashCode(this.toastPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.thumbnailContainerSize);
      result = result * 31 + Float.hashCode(this.thumbnailPageIndexBoxSize);
      result = result * 31 + Long.hashCode(this.thumbnailPageIndexTextSize);
      result = result * 31 + Long.hashCode(this.thumbnailPageIndexLineHeight);
      result = result * 31 + Long.hashCode(this.thumbnailPageIndexLetterSpacing);
      result = result * 31 + Float.hashCode(this.recreateSessionDialogHorizontalPadding);
      result = result * 31 + Float.hashCode(this.recreateSessionDialogProgressSize);
      result = result * 31 + Float.hashCode(this.recreateSessionDialogProgressPadding);
      result = result * 31 + Float.hashCode(this.storageFullWidth);
      result = result * 31 + Float.hashCode(this.storageFullHeight);
      result = result * 31 + Long.hashCode(this.storageFullFontSize);
      result = result * 31 + Float.hashCode(this.storageFullArrangementSpace);
      result = result * 31 + Float.hashCode(this.storageFullRoundedCorners);
      result = result * 31 + Float.hashCode(this.doMoreWithAdobeHorizontalSpace);
      result = result * 31 + Float.hashCode(this.doMoreWithAdobePaddingStart);
      result = result * 31 + Float.hashCode(this.doMoreWithAdobeIconSize);
      result = result * 31 + Long.hashCode(this.doMoreWithAdobeTextSize);
      result = result * 31 + Float.hashCode(this.toolbarHorizontalPadding);
      result = result * 31 + Float.hashCode(this.toolbarButtonHorizontalSpace);
      result = result * 31 + Float.hashCode(this.bottomBarHorizontalPadding);
      result = result * 31 + Float.hashCode(this.bottomBarButtonHeight);
      result = result * 31 + Float.hashCode(this.bottomBarButtonIconSize);
      result = result * 31 + Long.hashCode(this.bottomBarButtonFontSize);
      result = result * 31 + Float.hashCode(this.bottomBarButtonPaddingTop);
      result = result * 31 + Float.hashCode(this.bottomBarButtonHorizontalSpace);
      result = result * 31 + Long.hashCode(this.bottomBarFontSize);
      result = result * 31 + Float.hashCode(this.toolbarButtonHeight);
      result = result * 31 + Float.hashCode(this.toolbarButtonMinWidth);
      result = result * 31 + Float.hashCode(this.toolbarButtonIconSize);
      result = result * 31 + Long.hashCode(this.toolbarButtonFontSize);
      result = result * 31 + Float.hashCode(this.toolbarButtonAdobeIconSize);
      result = result * 31 + Float.hashCode(this.toolbarButtonAdobeIconSRadius);
      result = result * 31 + Float.hashCode(this.toolbarHorizontalSpacing);
      result = result * 31 + Float.hashCode(this.pageIndexBackgroundRadius);
      result = result * 31 + Float.hashCode(this.pageIndexHorizontalPadding);
      result = result * 31 + Float.hashCode(this.pageIndexVerticalPadding);
      result = result * 31 + Long.hashCode(this.pageIndexFontSize);
      result = result * 31 + Float.hashCode(this.navigatePagesIconWidth);
      result = result * 31 + Float.hashCode(this.navigatePagesIconHeight);
      result = result * 31 + Float.hashCode(this.navigatePagesIconPadding);
      result = result * 31 + Float.hashCode(this.pagerImagePadding);
      result = result * 31 + Long.hashCode(this.dialogFontSize);
      result = result * 31 + Long.hashCode(this.dialogLetterSpacing);
      result = result * 31 + Float.hashCode(this.tooltipCornerRadius);
      result = result * 31 + Long.hashCode(this.tooltipFontSize);
      result = result * 31 + Long.hashCode(this.tooltipLineHeight);
      result = result * 31 + Long.hashCode(this.tooltipLetterSpacing);
      result = result * 31 + Float.hashCode(this.tooltipTextPadding);
      result = result * 31 + Long.hashCode(this.tooltipButtonLetterSpacing);
      result = result * 31 + Long.hashCode(this.tooltipButtonFontSize);
      result = result * 31 + Float.hashCode(this.tooltipBalloonIndicatorSize);
      result = result * 31 + Float.hashCode(this.tooltipButtonPadding);
      result = result * 31 + Float.hashCode(this.tooltipMinWidth);
      result = result * 31 + Float.hashCode(this.tooltipMaxWidth);
      result = result * 31 + Float.hashCode(this.dialogRadius);
      result = result * 31 + Float.hashCode(this.dialogPadding);
      result = result * 31 + Long.hashCode(this.dialogTitleFontSize);
      // An int field is added as is, with no hash function. Its value, 400, is its own hash.
      result = result * 31 + this.dialogTextWeight;
      result = result * 31 + Float.hashCode(this.dialogSpacerHeight);
      result = result * 31 + Float.hashCode(this.dialogButtonPadding);
      result = result * 31 + Long.hashCode(this.dialogButtonFontSize);
      result = result * 31 + Float.hashCode(this.onboardButtonSize);
      result = result * 31 + Float.hashCode(this.onboardButtonLargePadding);
      result = result * 31 + Float.hashCode(this.onboardButtonSmallPadding);
      result = result * 31 + Float.hashCode(this.onboardItemHeight);
      result = result * 31 + Float.hashCode(this.onboardItemLottieSize);
      result = result * 31 + Float.hashCode(this.onboardTextPadding);
      result = result * 31 + Long.hashCode(this.onboardTextFontSize);
      result = result * 31 + Long.hashCode(this.onboardTextLineHeight);
      // The max-lines int is added as is. It contributes 3 before the next multiply.
      result = result * 31 + this.onboardTextMaxLines;
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundRoundness);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundWidth);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundPaddingVertical);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorPaddingVertical);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorDotPadding);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorDotSize);
      // The final multiply-add is returned without storing it. This closes the same 31-step chain
      // used above.
      return result * 31 + Float.hashCode(this.onboardPagerIndicatorDotExpandedSize);
   }

   /**
    * Builds a readable dump listing every field in declaration order. Dp and TextUnit values are
    * formatted by their own toString_impl, so they print with units rather than as raw float or
    * long bits.
    */
   @Override
   public final String toString() {
      // All unit fields are formatted up front, before the builder is created. The two int fields
      // skip this step and are appended directly further down.
      String poweredByAdobeHeightText = Dp.toString_impl(this.poweredByAdobeHeight);
      String poweredByAdobePaddingStartText = Dp.toString_impl(this.poweredByAdobePaddingStart);
      String poweredByAdobePaddingBottomText = Dp.toString_impl(this.poweredByAdobePaddingBottom);
      String poweredByAdobeIconSizeText = Dp.toString_impl(this.poweredByAdobeIconSize);
      String poweredByAdobePaddingEndText = Dp.toString_impl(this.poweredByAdobePaddingEnd);
      String poweredByAdobeFontSizeText = TextUnit.toString_impl(this.poweredByAdobeFontSize);
      String toastTextSizeText = TextUnit.toString_impl(this.toastTextSize);
      String toastPaddingVerticalText = Dp.toString_impl(this.toastPaddingVertical);
      String toastPaddingHorizontalText = Dp.toString_impl(this.toastPaddingHorizontal);
      String thumbnailContainerSizeText = Dp.toString_impl(this.thumbnailContainerSize);
      String thumbnailPageIndexBoxSizeText = Dp.toString_impl(this.thumbnailPageIndexBoxSize);
      String thumbnailPageIndexTextSizeText = TextUnit.toString_impl(this.thumbnailPageIndexTextSize);
      String thumbnailPageIndexLineHeightText = TextUnit.toString_impl(this.thumbnailPageIndexLineHeight);
      String thumbnailPageIndexLetterSpacingText = TextUnit.toString_impl(this.thumbnailPageIndexLetterSpacing);
      String recreateSessionDialogHorizontalPaddingText = Dp.toString_impl(this.recreateSessionDialogHorizontalPadding);
      String recreateSessionDialogProgressSizeText = Dp.toString_impl(this.recreateSessionDialogProgressSize);
      String recreateSessionDialogProgressPaddingText = Dp.toString_impl(this.recreateSessionDialogProgressPadding);
      String storageFullWidthText = Dp.toString_impl(this.storageFullWidth);
      String storageFullHeightText = Dp.toString_impl(this.storageFullHeight);
      String storageFullFontSizeText = TextUnit.toString_impl(this.storageFullFontSize);
      String storageFullArrangementSpaceText = Dp.toString_impl(this.storageFullArrangementSpace);
      String storageFullRoundedCornersText = Dp.toString_impl(this.storageFullRoundedCorners);
      String doMoreWithAdobeHorizontalSpaceText = Dp.toString_impl(this.doMoreWithAdobeHorizontalSpace);
      String doMoreWithAdobePaddingStartText = Dp.toString_impl(this.doMoreWithAdobePaddingStart);
      String doMoreWithAdobeIconSizeText = Dp.toString_impl(this.doMoreWithAdobeIconSize);
      String doMoreWithAdobeTextSizeText = TextUnit.toString_impl(this.doMoreWithAdobeTextSize);
      String toolbarHorizontalPaddingText = Dp.toString_impl(this.toolbarHorizontalPadding);
      String toolbarButtonHorizontalSpaceText = Dp.toString_impl(this.toolbarButtonHorizontalSpace);
      String bottomBarHorizontalPaddingText = Dp.toString_impl(this.bottomBarHorizontalPadding);
      String bottomBarButtonHeightText = Dp.toString_impl(this.bottomBarButtonHeight);
      String bottomBarButtonIconSizeText = Dp.toString_impl(this.bottomBarButtonIconSize);
      String bottomBarButtonFontSizeText = TextUnit.toString_impl(this.bottomBarButtonFontSize);
      String bottomBarButtonPaddingTopText = Dp.toString_impl(this.bottomBarButtonPaddingTop);
      String bottomBarButtonHorizontalSpaceText = Dp.toString_impl(this.bottomBarButtonHorizontalSpace);
      String bottomBarFontSizeText = TextUnit.toString_impl(this.bottomBarFontSize);
      String toolbarButtonHeightText = Dp.toString_impl(this.toolbarButtonHeight);
      String toolbarButtonMinWidthText = Dp.toString_impl(this.toolbarButtonMinWidth);
      String toolbarButtonIconSizeText = Dp.toString_impl(this.toolbarButtonIconSize);
      String toolbarButtonFontSizeText = TextUnit.toString_impl(this.toolbarButtonFontSize);
      String toolbarButtonAdobeIconSizeText = Dp.toString_impl(this.toolbarButtonAdobeIconSize);
      String toolbarButtonAdobeIconSRadiusText = Dp.toString_impl(this.toolbarButtonAdobeIconSRadius);
      String toolbarHorizontalSpacingText = Dp.toString_impl(this.toolbarHorizontalSpacing);
      String pageIndexBackgroundRadiusText = Dp.toString_impl(this.pageIndexBackgroundRadius);
      String pageIndexHorizontalPaddingText = Dp.toString_impl(this.pageIndexHorizontalPadding);
      String pageIndexVerticalPaddingText = Dp.toString_impl(this.pageIndexVerticalPadding);
      String pageIndexFontSizeText = TextUnit.toString_impl(this.pageIndexFontSize);
      String navigatePagesIconWidthText = Dp.toString_impl(this.navigatePagesIconWidth);
      String navigatePagesIconHeightText = Dp.toString_impl(this.navigatePagesIconHeight);
      String navigatePagesIconPaddingText = Dp.toString_impl(this.navigatePagesIconPadding);
      String pagerImagePaddingText = Dp.toString_impl(this.pagerImagePadding);
      String dialogFontSizeText = TextUnit.toString_impl(this.dialogFontSize);
      String dialogLetterSpacingText = TextUnit.toString_impl(this.dialogLetterSpacing);
      String tooltipCornerRadiusText = Dp.toString_impl(this.tooltipCornerRadius);
      String tooltipFontSizeText = TextUnit.toString_impl(this.tooltipFontSize);
      String tooltipLineHeightText = TextUnit.toString_impl(this.tooltipLineHeight);
      String tooltipLetterSpacingText = TextUnit.toString_impl(this.tooltipLetterSpacing);
      String tooltipTextPaddingText = Dp.toString_impl(this.tooltipTextPadding);
      String tooltipButtonLetterSpacingText = TextUnit.toString_impl(this.tooltipButtonLetterSpacing);
      String tooltipButtonFontSizeText = TextUnit.toString_impl(this.tooltipButtonFontSize);
      String tooltipBalloonIndicatorSizeText = Dp.toString_impl(this.tooltipBalloonIndicatorSize);
      String tooltipButtonPaddingText = Dp.toString_impl(this.tooltipButtonPadding);
      String tooltipMinWidthText = Dp.toString_impl(this.tooltipMinWidth);
      String tooltipMaxWidthText = Dp.toString_impl(this.tooltipMaxWidth);
      String dialogRadiusText = Dp.toString_impl(this.dialogRadius);
      String dialogPaddingText = Dp.toString_impl(this.dialogPadding);
      String dialogTitleFontSizeText = TextUnit.toString_impl(this.dialogTitleFontSize);
      String dialogSpacerHeightText = Dp.toString_impl(this.dialogSpacerHeight);
      String dialogButtonPaddingText = Dp.toString_impl(this.dialogButtonPadding);
      String dialogButtonFontSizeText = TextUnit.toString_impl(this.dialogButtonFontSize);
      String onboardButtonSizeText = Dp.toString_impl(this.onboardButtonSize);
      String onboardButtonLargePaddingText = Dp.toString_impl(this.onboardButtonLargePadding);
      String onboardButtonSmallPaddingText = Dp.toString_impl(this.onboardButtonSmallPadding);
      String onboardItemHeightText = Dp.toString_impl(this.onboardItemHeight);
      String onboardItemLottieSizeText = Dp.toString_impl(this.onboardItemLottieSize);
      String onboardTextPaddingText = Dp.toString_impl(this.onboardTextPadding);
      String onboardTextFontSizeText = TextUnit.toString_impl(this.onboardTextFontSize);
      String onboardTextLineHeightText = TextUnit.toString_impl(this.onboardTextLineHeight);
      String onboardTextBackgroundRoundnessText = Dp.toString_impl(this.onboardTextBackgroundRoundness);
      String onboardTextBackgroundWidthText = Dp.toString_impl(this.onboardTextBackgroundWidth);
      String onboardTextBackgroundPaddingHorizontalText = Dp.toString_impl(this.onboardTextBackgroundPaddingHorizontal);
      String onboardTextBackgroundPaddingVerticalText = Dp.toString_impl(this.onboardTextBackgroundPaddingVertical);
      String onboardPagerIndicatorPaddingHorizontalText = Dp.toString_impl(this.onboardPagerIndicatorPaddingHorizontal);
      String onboardPagerIndicatorPaddingVerticalText = Dp.toString_impl(this.onboardPagerIndicatorPaddingVertical);
      String onboardPagerIndicatorDotPaddingText = Dp.toString_impl(this.onboardPagerIndicatorDotPadding);
      String onboardPagerIndicatorDotSizeText = Dp.toString_impl(this.onboardPagerIndicatorDotSize);
      String onboardPagerIndicatorDotExpandedSizeText = Dp.toString_impl(this.onboardPagerIndicatorDotExpandedSize);
      // The single builder keeps the output as one string in the form "Dimensions(name=value,
      // ...)". Each label carries its leading ", " except the first.
      StringBuilder builder = new StringBuilder();
      builder.append("Dimensions(poweredByAdobeHeight=");
      builder.append(poweredByAdobeHeightText);
      builder.append(", poweredByAdobePaddingStart=");
      builder.append(poweredByAdobePaddingStartText);
      builder.append(", poweredByAdobePaddingBottom=");
      builder.append(poweredByAdobePaddingBottomText);
      builder.append(", poweredByAdobeIconSize=");
      builder.append(poweredByAdobeIconSizeText);
      builder.append(", poweredByAdobePaddingEnd=");
      builder.append(poweredByAdobePaddingEndText);
      builder.append(", poweredByAdobeFontSize=");
      builder.append(poweredByAdobeFontSizeText);
      builder.append(", toastTextSize=");
      builder.append(toastTextSizeText);
      builder.append(", toastPaddingVertical=");
      builder.append(toastPaddingVerticalText);
      builder.append(", toastPaddingHorizontal=");
      builder.append(toastPaddingHorizontalText);
      builder.append(", thumbnailContainerSize=");
      builder.append(thumbnailContainerSizeText);
      builder.append(", thumbnailPageIndexBoxSize=");
      builder.append(thumbnailPageIndexBoxSizeText);
      builder.append(", thumbnailPageIndexTextSize=");
      builder.append(thumbnailPageIndexTextSizeText);
      builder.append(", thumbnailPageIndexLineHeight=");
      builder.append(thumbnailPageIndexLineHeightText);
      builder.append(", thumbnailPageIndexLetterSpacing=");
      builder.append(thumbnailPageIndexLetterSpacingText);
      builder.append(", recreateSessionDialogHorizontalPadding=");
      builder.append(recreateSessionDialogHorizontalPaddingText);
      builder.append(", recreateSessionDialogProgressSize=");
      builder.append(recreateSessionDialogProgressSizeText);
      builder.append(", recreateSessionDialogProgressPadding=");
      builder.append(recreateSessionDialogProgressPaddingText);
      builder.append(", storageFullWidth=");
      builder.append(storageFullWidthText);
      builder.append(", storageFullHeight=");
      builder.append(storageFullHeightText);
      builder.append(", storageFullFontSize=");
      builder.append(storageFullFontSizeText);
      builder.append(", storageFullArrangementSpace=");
      builder.append(storageFullArrangementSpaceText);
      builder.append(", storageFullRoundedCorners=");
      builder.append(storageFullRoundedCornersText);
      builder.append(", doMoreWithAdobeHorizontalSpace=");
      builder.append(doMoreWithAdobeHorizontalSpaceText);
      builder.append(", doMoreWithAdobePaddingStart=");
      builder.append(doMoreWithAdobePaddingStartText);
      builder.append(", doMoreWithAdobeIconSize=");
      builder.append(doMoreWithAdobeIconSizeText);
      builder.append(", doMoreWithAdobeTextSize=");
      builder.append(doMoreWithAdobeTextSizeText);
      builder.append(", toolbarHorizontalPadding=");
      builder.append(toolbarHorizontalPaddingText);
      builder.append(", toolbarButtonHorizontalSpace=");
      builder.append(toolbarButtonHorizontalSpaceText);
      builder.append(", bottomBarHorizontalPadding=");
      builder.append(bottomBarHorizontalPaddingText);
      builder.append(", bottomBarButtonHeight=");
      builder.append(bottomBarButtonHeightText);
      builder.append(", bottomBarButtonIconSize=");
      builder.append(bottomBarButtonIconSizeText);
      builder.append(", bottomBarButtonFontSize=");
      builder.append(bottomBarButtonFontSizeText);
      builder.append(", bottomBarButtonPaddingTop=");
      builder.append(bottomBarButtonPaddingTopText);
      builder.append(", bottomBarButtonHorizontalSpace=");
      builder.append(bottomBarButtonHorizontalSpaceText);
      builder.append(", bottomBarFontSize=");
      builder.append(bottomBarFontSizeText);
      builder.append(", toolbarButtonHeight=");
      builder.append(toolbarButtonHeightText);
      builder.append(", toolbarButtonMinWidth=");
      builder.append(toolbarButtonMinWidthText);
      builder.append(", toolbarButtonIconSize=");
      builder.append(toolbarButtonIconSizeText);
      builder.append(", toolbarButtonFontSize=");
      builder.append(toolbarButtonFontSizeText);
      builder.append(", toolbarButtonAdobeIconSize=");
      builder.append(toolbarButtonAdobeIconSizeText);
      builder.append(", toolbarButtonAdobeIconSRadius=");
      builder.append(toolbarButtonAdobeIconSRadiusText);
      builder.append(", toolbarHorizontalSpacing=");
      builder.append(toolbarHorizontalSpacingText);
      builder.append(", pageIndexBackgroundRadius=");
      builder.append(pageIndexBackgroundRadiusText);
      builder.append(", pageIndexHorizontalPadding=");
      builder.append(pageIndexHorizontalPaddingText);
      builder.append(", pageIndexVerticalPadding=");
      builder.append(pageIndexVerticalPaddingText);
      builder.append(", pageIndexFontSize=");
      builder.append(pageIndexFontSizeText);
      builder.append(", navigatePagesIconWidth=");
      builder.append(navigatePagesIconWidthText);
      builder.append(", navigatePagesIconHeight=");
      builder.append(navigatePagesIconHeightText);
      builder.append(", navigatePagesIconPadding=");
      builder.append(navigatePagesIconPaddingText);
      builder.append(", pagerImagePadding=");
      builder.append(pagerImagePaddingText);
      builder.append(", dialogFontSize=");
      builder.append(dialogFontSizeText);
      builder.append(", dialogLetterSpacing=");
      builder.append(dialogLetterSpacingText);
      builder.append(", tooltipCornerRadius=");
      builder.append(tooltipCornerRadiusText);
      builder.append(", tooltipFontSize=");
      builder.append(tooltipFontSizeText);
      builder.append(", tooltipLineHeight=");
      builder.append(tooltipLineHeightText);
      builder.append(", tooltipLetterSpacing=");
      builder.append(tooltipLetterSpacingText);
      builder.append(", tooltipTextPadding=");
      builder.append(tooltipTextPaddingText);
      builder.append(", tooltipButtonLetterSpacing=");
      builder.append(tooltipButtonLetterSpacingText);
      builder.append(", tooltipButtonFontSize=");
      builder.append(tooltipButtonFontSizeText);
      builder.append(", tooltipBalloonIndicatorSize=");
      builder.append(tooltipBalloonIndicatorSizeText);
      builder.append(", tooltipButtonPadding=");
      builder.append(tooltipButtonPaddingText);
      builder.append(", tooltipMinWidth=");
      builder.append(tooltipMinWidthText);
      builder.append(", tooltipMaxWidth=");
      builder.append(tooltipMaxWidthText);
      builder.append(", dialogRadius=");
      builder.append(dialogRadiusText);
      builder.append(", dialogPadding=");
      builder.append(dialogPaddingText);
      builder.append(", dialogTitleFontSize=");
      builder.append(dialogTitleFontSizeText);
      builder.append(", dialogTextWeight=");
      // Appended as a raw int because it has no unit formatter.
      builder.append(this.dialogTextWeight);
      builder.append(", dialogSpacerHeight=");
      builder.append(dialogSpacerHeightText);
      builder.append(", dialogButtonPadding=");
      builder.append(dialogButtonPaddingText);
      builder.append(", dialogButtonFontSize=");
      builder.append(dialogButtonFontSizeText);
      builder.append(", onboardButtonSize=");
      builder.append(onboardButtonSizeText);
      builder.append(", onboardButtonLargePadding=");
      builder.append(onboardButtonLargePaddingText);
      builder.append(", onboardButtonSmallPadding=");
      builder.append(onboardButtonSmallPaddingText);
      builder.append(", onboardItemHeight=");
      builder.append(onboardItemHeightText);
      builder.append(", onboardItemLottieSize=");
      builder.append(onboardItemLottieSizeText);
      builder.append(", onboardTextPadding=");
      builder.append(onboardTextPaddingText);
      builder.append(", onboardTextFontSize=");
      builder.append(onboardTextFontSizeText);
      builder.append(", onboardTextLineHeight=");
      builder.append(onboardTextLineHeightText);
      builder.append(", onboardTextMaxLines=");
      // Appended as a raw int, the same as dialogTextWeight.
      builder.append(this.onboardTextMaxLines);
      builder.append(", onboardTextBackgroundRoundness=");
      builder.append(onboardTextBackgroundRoundnessText);
      builder.append(", onboardTextBackgroundWidth=");
      builder.append(onboardTextBackgroundWidthText);
      builder.append(", onboardTextBackgroundPaddingHorizontal=");
      builder.append(onboardTextBackgroundPaddingHorizontalText);
      builder.append(", onboardTextBackgroundPaddingVertical=");
      builder.append(onboardTextBackgroundPaddingVerticalText);
      builder.append(", onboardPagerIndicatorPaddingHorizontal=");
      builder.append(onboardPagerIndicatorPaddingHorizontalText);
      builder.append(", onboardPagerIndicatorPaddingVertical=");
      builder.append(onboardPagerIndicatorPaddingVerticalText);
      builder.append(", onboardPagerIndicatorDotPadding=");
      builder.append(onboardPagerIndicatorDotPaddingText);
      builder.append(", onboardPagerIndicatorDotSize=");
      builder.append(onboardPagerIndicatorDotSizeText);
      builder.append(", onboardPagerIndicatorDotExpandedSize=");
      builder.append(onboardPagerIndicatorDotExpandedSizeText);
      // Closes the parenthesis opened in the first label.
      builder.append(")");
      return builder.toString();
   }
}

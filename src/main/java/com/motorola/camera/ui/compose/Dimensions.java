/*
 * Holds one fixed table of UI measurements for the Compose layer. It stores sizes and distances as
 * bare Dp floats, text sizes, line heights and letter spacings as packed TextUnit longs, and two
 * plain ints. The constructor fills every field from literals, using TextUnitKt.getSp for the
 * TextUnit values, so any two instances hold identical data. equals, hashCode and toString each
 * walk the same fields in declaration order and handle each field by its kind. Dp floats use
 * Float.compare, Float.hashCode and dpText; TextUnit longs use ==, Long.hashCode and textUnitText;
 * the ints are used directly. The only state is the final fields, so the methods can be called in
 * any order, from any thread, once construction returns.
 */
package com.motorola.camera.ui.compose;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Immutable set of fixed UI measurements. The float fields hold Dp values, compared through
 * Float.compare (Dp equality) and printed as Dp prints. The long fields hold packed TextUnit
 * values, compared with == as TextUnit does. The two int fields are plain numbers. Every
 * instance is built by the no-argument constructor, so all instances hold the same values. A new
 * field must be added in four places, in the same relative position: the constructor, equals,
 * hashCode and toString.
 */
public final class Dimensions {
   /**
    * First of a run of five Dp floats that come before the first TextUnit long. Each holds the
    * bare float a Dp wraps: the constructor sets 24 here, toString prints it as 24.0.dp, and
    * equals and hashCode read its bits through Float.compare and Float.hashCode.
    */
   public final float poweredByAdobeHeight;
   public final float poweredByAdobePaddingStart;
   public final float poweredByAdobePaddingBottom;
   public final float poweredByAdobeIconSize;
   public final float poweredByAdobePaddingEnd;
   /**
    * Packed TextUnit stored as a long, not a float. It is compared with == (TextUnit equality) and
    * hashed with Long.hashCode. Mixing it up with the Dp floats would compare raw bits of the
    * wrong kind.
    */
   public final long poweredByAdobeFontSize;
   /**
    * A TextUnit long, like the field above it. It is set to 14 sp, so its low 32 bits hold the
    * float 14.0 and its high 32 bits hold the sp unit type. Stored values and equality depend on
    * both halves.
    */
   public final long toastTextSize;
   /**
    * The Dp floats resume here. The float and long fields are interleaved in declaration order,
    * and each of the four member lists must keep the same interleaving when a field is added or
    * moved.
    */
   public final float toastPaddingVertical;
   public final float toastPaddingHorizontal;
   /**
    * Package-private, like every field below that lacks public. Only classes in this package can
    * read it, so making it public or private changes which callers compile. equals, hashCode and
    * toString treat it exactly like the public fields.
    */
   final float thumbnailContainerSize;
   final float thumbnailPageIndexBoxSize;
   /**
    * Three TextUnit longs in a row: a text size, a line height and a letter spacing. All three are
    * built with getSp, so each carries the sp unit type in its high word, and toString prints each
    * with an .sp suffix.
    */
   final long thumbnailPageIndexTextSize;
   final long thumbnailPageIndexLineHeight;
   final long thumbnailPageIndexLetterSpacing;
   /**
    * Package-private Dp floats. They are compared and hashed through their raw float bits like the
    * public ones.
    */
   final float recreateSessionDialogHorizontalPadding;
   final float recreateSessionDialogProgressSize;
   final float recreateSessionDialogProgressPadding;
   /**
    * Public fields start again. Access level varies field by field, and equality or hashing does
    * not depend on it.
    */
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
   /**
    * This toolbar field is declared after the bottom-bar fields, away from the other toolbar
    * fields above. The member lists follow declaration order rather than grouping by name, so a
    * new toolbar field must be placed by position, not by name.
    */
   public final float toolbarButtonHeight;
   public final float toolbarButtonMinWidth;
   public final float toolbarButtonIconSize;
   public final long toolbarButtonFontSize;
   public final float toolbarButtonAdobeIconSize;
   /**
    * toString prints this name exactly as declared. Renaming the field means changing its key
    * string in toString as well, or the printed text and the field name drift apart.
    */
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
   /**
    * Two package-private TextUnit longs for dialog text. They are declared here, well before the
    * other dialog fields further down, and every list follows this position.
    */
   final long dialogFontSize;
   final long dialogLetterSpacing;
   public final float tooltipCornerRadius;
   public final long tooltipFontSize;
   public final long tooltipLineHeight;
   public final long tooltipLetterSpacing;
   public final float tooltipTextPadding;
   public final long tooltipButtonLetterSpacing;
   /**
    * The tooltip group mixes TextUnit longs and Dp floats. Each field still gets ==/Long.hashCode
    * or Float.compare/Float.hashCode according to its own Java type, not according to its group.
    */
   public final long tooltipButtonFontSize;
   public final float tooltipBalloonIndicatorSize;
   public final float tooltipButtonPadding;
   /**
    * Paired with the maximum width below. The constructor sets 0 and 220, so the pair spans 0.0.dp
    * to 220.0.dp as toString prints them.
    */
   public final float tooltipMinWidth;
   public final float tooltipMaxWidth;
   final float dialogRadius;
   final float dialogPadding;
   final long dialogTitleFontSize;
   /**
    * One of the only two int fields. equals compares it with a direct !=, hashCode adds its value
    * with no hash call (400 contributes 400), and toString appends the number with no unit suffix.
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
    * The other int field, set to 3. Like dialogTextWeight, it is compared, hashed and printed as a
    * plain int rather than as a Dp or TextUnit.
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
   /**
    * Last field. It ends all four lists: it is the final return expression in equals, the final
    * fold in hashCode, and the last key before the closing parenthesis in toString.
    */
   final float onboardPagerIndicatorDotExpandedSize;

   /**
    * All values are literal constants, so two instances built here are always equal and share a
    * hash code. Dp fields take bare floats. TextUnit fields take the long returned by
    * TextUnitKt.getSp.
    */
   public Dimensions() {
      // The cast widens the int literal 24 to the float 24.0f, the same bits a Dp of 24 holds, so
      // no Dp object is created.
      this.poweredByAdobeHeight = (float)24;
      this.poweredByAdobePaddingStart = (float)8;
      this.poweredByAdobePaddingBottom = (float)3;
      this.poweredByAdobeIconSize = (float)16;
      // These five Dp casts run before the first getSp call. Assignment order here matches
      // declaration order, but in this constructor the order only affects readability, because
      // each value is an independent literal.
      this.poweredByAdobePaddingEnd = (float)6;
      // Font sizes use TextUnitKt.getSp rather than a float cast, because these fields are
      // TextUnit longs and not Dp floats.
      this.poweredByAdobeFontSize = TextUnitKt.getSp(11);
      this.toastTextSize = TextUnitKt.getSp(14);
      this.toastPaddingVertical = (float)6;
      this.toastPaddingHorizontal = (float)20;
      this.thumbnailContainerSize = (float)52;
      this.thumbnailPageIndexBoxSize = (float)18;
      this.thumbnailPageIndexTextSize = TextUnitKt.getSp(12);
      this.thumbnailPageIndexLineHeight = TextUnitKt.getSp(20);
      // getSp is given a double here, not an int. The fraction is narrowed to a float before
      // packing, so equality later compares the rounded float bits of 0.12 together with the sp
      // type.
      this.thumbnailPageIndexLetterSpacing = TextUnitKt.getSp(0.12);
      this.recreateSessionDialogHorizontalPadding = (float)12;
      this.recreateSessionDialogProgressSize = (float)48;
      this.recreateSessionDialogProgressPadding = (float)6;
      this.storageFullWidth = (float)141;
      this.storageFullHeight = (float)44;
      this.storageFullFontSize = TextUnitKt.getSp(14);
      this.storageFullArrangementSpace = (float)12;
      this.storageFullRoundedCorners = (float)24;
      this.doMoreWithAdobeHorizontalSpace = (float)6;
      this.doMoreWithAdobePaddingStart = (float)8;
      this.doMoreWithAdobeIconSize = (float)13;
      this.doMoreWithAdobeTextSize = TextUnitKt.getSp(11);
      this.toolbarHorizontalPadding = (float)12;
      this.toolbarButtonHorizontalSpace = (float)8;
      this.bottomBarHorizontalPadding = (float)20;
      this.bottomBarButtonHeight = (float)80;
      this.bottomBarButtonIconSize = (float)24;
      this.bottomBarButtonFontSize = TextUnitKt.getSp(13);
      this.bottomBarButtonPaddingTop = (float)8;
      this.bottomBarButtonHorizontalSpace = (float)20;
      this.bottomBarFontSize = TextUnitKt.getSp(15);
      this.toolbarButtonHeight = (float)48;
      this.toolbarButtonMinWidth = (float)84;
      this.toolbarButtonIconSize = (float)24;
      this.toolbarButtonFontSize = TextUnitKt.getSp(13);
      this.toolbarButtonAdobeIconSize = (float)14;
      this.toolbarButtonAdobeIconSRadius = (float)4;
      this.toolbarHorizontalSpacing = (float)11;
      this.pageIndexBackgroundRadius = (float)15;
      this.pageIndexHorizontalPadding = (float)16;
      this.pageIndexVerticalPadding = (float)8;
      this.pageIndexFontSize = TextUnitKt.getSp(11);
      this.navigatePagesIconWidth = (float)36;
      this.navigatePagesIconHeight = (float)32;
      this.navigatePagesIconPadding = (float)4;
      this.pagerImagePadding = (float)12;
      this.dialogFontSize = TextUnitKt.getSp(14);
      // Another fractional sp value. toString turns it back into text through the float in the low
      // word, giving 0.25.sp.
      this.dialogLetterSpacing = TextUnitKt.getSp(0.25);
      this.tooltipCornerRadius = (float)10;
      this.tooltipFontSize = TextUnitKt.getSp(12);
      this.tooltipLineHeight = TextUnitKt.getSp(16);
      this.tooltipLetterSpacing = TextUnitKt.getSp(0.033);
      this.tooltipTextPadding = (float)12;
      this.tooltipButtonLetterSpacing = TextUnitKt.getSp(0.089);
      this.tooltipButtonFontSize = TextUnitKt.getSp(14);
      // A fractional Dp. Float.compare in equals checks exact bits, so it matches only the same
      // float value 8.5f, and toString prints 8.5.dp.
      this.tooltipBalloonIndicatorSize = (float)8.5;
      this.tooltipButtonPadding = (float)14;
      // The cast of int 0 gives +0.0f. Float.compare treats +0.0 and -0.0 as different, so a -0.0
      // here would make two instances unequal even though == would call them equal.
      this.tooltipMinWidth = (float)0;
      this.tooltipMaxWidth = (float)220;
      this.dialogRadius = (float)24;
      this.dialogPadding = (float)24;
      this.dialogTitleFontSize = TextUnitKt.getSp(24);
      // Plain int with no cast or getSp. It is one of the two fields the member lists handle
      // without a Float or Long call.
      this.dialogTextWeight = 400;
      this.dialogSpacerHeight = (float)24;
      this.dialogButtonPadding = (float)16;
      this.dialogButtonFontSize = TextUnitKt.getSp(14);
      this.onboardButtonSize = (float)52;
      this.onboardButtonLargePadding = (float)16;
      this.onboardButtonSmallPadding = (float)8;
      this.onboardItemHeight = (float)270;
      this.onboardItemLottieSize = (float)172;
      this.onboardTextPadding = (float)15;
      this.onboardTextFontSize = TextUnitKt.getSp(16);
      this.onboardTextLineHeight = TextUnitKt.getSp(20);
      // The second plain int. Everything after it is a Dp float again, up to the end of the
      // constructor.
      this.onboardTextMaxLines = 3;
      this.onboardTextBackgroundRoundness = (float)6;
      this.onboardTextBackgroundWidth = (float)336;
      this.onboardTextBackgroundPaddingHorizontal = (float)8.5;
      this.onboardTextBackgroundPaddingVertical = (float)6;
      this.onboardPagerIndicatorPaddingHorizontal = (float)32;
      this.onboardPagerIndicatorPaddingVertical = (float)36;
      this.onboardPagerIndicatorDotPadding = (float)4;
      this.onboardPagerIndicatorDotSize = (float)8;
      // Last assignment. Because every field is final, the compiler requires each one to be
      // assigned exactly once in this constructor, so a new field without a line here fails to
      // compile.
      this.onboardPagerIndicatorDotExpandedSize = (float)24;
   }

   /**
    * Field-by-field equality that returns at the first mismatch. Dp fields go through
    * Float.compare and TextUnit fields through ==, the comparisons Dp and TextUnit make themselves
    * on the raw float or long. The two int fields use a direct !=. The field list must match
    * hashCode exactly, or equal objects could hash differently.
    */
   @Override
   public final boolean equals(Object other) {
      // Identity shortcut. An instance compared with itself returns true at once, without walking
      // the field chain.
      if (this == other) {
         return true;
      } else if (!(other instanceof Dimensions)) {
         return false;
      } else {
         // From here on, each branch returns false at the first field that differs. Only when
         // every field matches does control reach the final return.
         Dimensions dimensions = (Dimensions)other;
         // Float.compare(...) == 0 is used rather than ==, so NaN matches NaN and +0.0 differs
         // from -0.0. That agrees with Float.hashCode, which hashes the same bits. With ==, a NaN
         // field would make an object unequal to itself.
         if (!(Float.compare(this.poweredByAdobeHeight, dimensions.poweredByAdobeHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.poweredByAdobePaddingStart, dimensions.poweredByAdobePaddingStart) == 0)) {
            return false;
         } else if (!(Float.compare(this.poweredByAdobePaddingBottom, dimensions.poweredByAdobePaddingBottom) == 0)) {
            return false;
         } else if (!(Float.compare(this.poweredByAdobeIconSize, dimensions.poweredByAdobeIconSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.poweredByAdobePaddingEnd, dimensions.poweredByAdobePaddingEnd) == 0)) {
            return false;
         } else if (!(this.poweredByAdobeFontSize == dimensions.poweredByAdobeFontSize)) {
            return false;
         } else if (!(this.toastTextSize == dimensions.toastTextSize)) {
            return false;
         } else if (!(Float.compare(this.toastPaddingVertical, dimensions.toastPaddingVertical) == 0)) {
            return false;
         } else if (!(Float.compare(this.toastPaddingHorizontal, dimensions.toastPaddingHorizontal) == 0)) {
            return false;
         } else if (!(Float.compare(this.thumbnailContainerSize, dimensions.thumbnailContainerSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.thumbnailPageIndexBoxSize, dimensions.thumbnailPageIndexBoxSize) == 0)) {
            return false;
         } else if (!(this.thumbnailPageIndexTextSize == dimensions.thumbnailPageIndexTextSize)) {
            return false;
         } else if (!(this.thumbnailPageIndexLineHeight == dimensions.thumbnailPageIndexLineHeight)) {
            return false;
         } else if (!(this.thumbnailPageIndexLetterSpacing == dimensions.thumbnailPageIndexLetterSpacing)) {
            return false;
         } else if (!(Float.compare(this.recreateSessionDialogHorizontalPadding, dimensions.recreateSessionDialogHorizontalPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.recreateSessionDialogProgressSize, dimensions.recreateSessionDialogProgressSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.recreateSessionDialogProgressPadding, dimensions.recreateSessionDialogProgressPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.storageFullWidth, dimensions.storageFullWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.storageFullHeight, dimensions.storageFullHeight) == 0)) {
            return false;
         } else if (!(this.storageFullFontSize == dimensions.storageFullFontSize)) {
            return false;
         } else if (!(Float.compare(this.storageFullArrangementSpace, dimensions.storageFullArrangementSpace) == 0)) {
            return false;
         } else if (!(Float.compare(this.storageFullRoundedCorners, dimensions.storageFullRoundedCorners) == 0)) {
            return false;
         } else if (!(Float.compare(this.doMoreWithAdobeHorizontalSpace, dimensions.doMoreWithAdobeHorizontalSpace) == 0)) {
            return false;
         } else if (!(Float.compare(this.doMoreWithAdobePaddingStart, dimensions.doMoreWithAdobePaddingStart) == 0)) {
            return false;
         } else if (!(Float.compare(this.doMoreWithAdobeIconSize, dimensions.doMoreWithAdobeIconSize) == 0)) {
            return false;
         } else if (!(this.doMoreWithAdobeTextSize == dimensions.doMoreWithAdobeTextSize)) {
            return false;
         } else if (!(Float.compare(this.toolbarHorizontalPadding, dimensions.toolbarHorizontalPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonHorizontalSpace, dimensions.toolbarButtonHorizontalSpace) == 0)) {
            return false;
         } else if (!(Float.compare(this.bottomBarHorizontalPadding, dimensions.bottomBarHorizontalPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.bottomBarButtonHeight, dimensions.bottomBarButtonHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.bottomBarButtonIconSize, dimensions.bottomBarButtonIconSize) == 0)) {
            return false;
         } else if (!(this.bottomBarButtonFontSize == dimensions.bottomBarButtonFontSize)) {
            return false;
         } else if (!(Float.compare(this.bottomBarButtonPaddingTop, dimensions.bottomBarButtonPaddingTop) == 0)) {
            return false;
         } else if (!(Float.compare(this.bottomBarButtonHorizontalSpace, dimensions.bottomBarButtonHorizontalSpace) == 0)) {
            return false;
         } else if (!(this.bottomBarFontSize == dimensions.bottomBarFontSize)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonHeight, dimensions.toolbarButtonHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonMinWidth, dimensions.toolbarButtonMinWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonIconSize, dimensions.toolbarButtonIconSize) == 0)) {
            return false;
         } else if (!(this.toolbarButtonFontSize == dimensions.toolbarButtonFontSize)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonAdobeIconSize, dimensions.toolbarButtonAdobeIconSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.toolbarButtonAdobeIconSRadius, dimensions.toolbarButtonAdobeIconSRadius) == 0)) {
            return false;
         } else if (!(Float.compare(this.toolbarHorizontalSpacing, dimensions.toolbarHorizontalSpacing) == 0)) {
            return false;
         } else if (!(Float.compare(this.pageIndexBackgroundRadius, dimensions.pageIndexBackgroundRadius) == 0)) {
            return false;
         } else if (!(Float.compare(this.pageIndexHorizontalPadding, dimensions.pageIndexHorizontalPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.pageIndexVerticalPadding, dimensions.pageIndexVerticalPadding) == 0)) {
            return false;
         } else if (!(this.pageIndexFontSize == dimensions.pageIndexFontSize)) {
            return false;
         } else if (!(Float.compare(this.navigatePagesIconWidth, dimensions.navigatePagesIconWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.navigatePagesIconHeight, dimensions.navigatePagesIconHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.navigatePagesIconPadding, dimensions.navigatePagesIconPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.pagerImagePadding, dimensions.pagerImagePadding) == 0)) {
            return false;
         } else if (!(this.dialogFontSize == dimensions.dialogFontSize)) {
            return false;
         } else if (!(this.dialogLetterSpacing == dimensions.dialogLetterSpacing)) {
            return false;
         } else if (!(Float.compare(this.tooltipCornerRadius, dimensions.tooltipCornerRadius) == 0)) {
            return false;
         } else if (!(this.tooltipFontSize == dimensions.tooltipFontSize)) {
            return false;
         } else if (!(this.tooltipLineHeight == dimensions.tooltipLineHeight)) {
            return false;
         } else if (!(this.tooltipLetterSpacing == dimensions.tooltipLetterSpacing)) {
            return false;
         } else if (!(Float.compare(this.tooltipTextPadding, dimensions.tooltipTextPadding) == 0)) {
            return false;
         } else if (!(this.tooltipButtonLetterSpacing == dimensions.tooltipButtonLetterSpacing)) {
            return false;
         } else if (!(this.tooltipButtonFontSize == dimensions.tooltipButtonFontSize)) {
            return false;
         } else if (!(Float.compare(this.tooltipBalloonIndicatorSize, dimensions.tooltipBalloonIndicatorSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.tooltipButtonPadding, dimensions.tooltipButtonPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.tooltipMinWidth, dimensions.tooltipMinWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.tooltipMaxWidth, dimensions.tooltipMaxWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.dialogRadius, dimensions.dialogRadius) == 0)) {
            return false;
         } else if (!(Float.compare(this.dialogPadding, dimensions.dialogPadding) == 0)) {
            return false;
         } else if (!(this.dialogTitleFontSize == dimensions.dialogTitleFontSize)) {
            return false;
         } else if (this.dialogTextWeight != dimensions.dialogTextWeight) {
            return false;
         } else if (!(Float.compare(this.dialogSpacerHeight, dimensions.dialogSpacerHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.dialogButtonPadding, dimensions.dialogButtonPadding) == 0)) {
            return false;
         } else if (!(this.dialogButtonFontSize == dimensions.dialogButtonFontSize)) {
            return false;
         } else if (!(Float.compare(this.onboardButtonSize, dimensions.onboardButtonSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardButtonLargePadding, dimensions.onboardButtonLargePadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardButtonSmallPadding, dimensions.onboardButtonSmallPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardItemHeight, dimensions.onboardItemHeight) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardItemLottieSize, dimensions.onboardItemLottieSize) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardTextPadding, dimensions.onboardTextPadding) == 0)) {
            return false;
         } else if (!(this.onboardTextFontSize == dimensions.onboardTextFontSize)) {
            return false;
         } else if (!(this.onboardTextLineHeight == dimensions.onboardTextLineHeight)) {
            return false;
         } else if (this.onboardTextMaxLines != dimensions.onboardTextMaxLines) {
            return false;
         } else if (!(Float.compare(this.onboardTextBackgroundRoundness, dimensions.onboardTextBackgroundRoundness) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardTextBackgroundWidth, dimensions.onboardTextBackgroundWidth) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardTextBackgroundPaddingHorizontal, dimensions.onboardTextBackgroundPaddingHorizontal) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardTextBackgroundPaddingVertical, dimensions.onboardTextBackgroundPaddingVertical) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardPagerIndicatorPaddingHorizontal, dimensions.onboardPagerIndicatorPaddingHorizontal) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardPagerIndicatorPaddingVertical, dimensions.onboardPagerIndicatorPaddingVertical) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardPagerIndicatorDotPadding, dimensions.onboardPagerIndicatorDotPadding) == 0)) {
            return false;
         } else if (!(Float.compare(this.onboardPagerIndicatorDotSize, dimensions.onboardPagerIndicatorDotSize) == 0)) {
            return false;
         } else {
            // The last field is returned as the comparison result instead of another false branch.
            // Reaching this line means every earlier field already matched.
            return (Float.compare(this.onboardPagerIndicatorDotExpandedSize, dimensions.onboardPagerIndicatorDotExpandedSize) == 0);
         }
      }
   }

   /**
    * Folds every field into one int as result * 31 + hash of the next field, in the same field
    * order equals checks. Float fields use Float.hashCode, long fields use Long.hashCode, and int
    * fields add their own value. Overflow wraps silently, as Java int arithmetic does. Two
    * instances from the constructor therefore share one result. Reordering the lines changes the
    * number but keeps it consistent with equals, as long as the field set still matches equals.
    */
   @Override
   public final int hashCode() {
      // Seeds with the first field's hash instead of a constant start. After this line the first
      // field carries weight 31 and the second weight 1, and every later fold multiplies both by
      // 31 again.
      int result = Float.hashCode(this.poweredByAdobeHeight) * 31 + Float.hashCode(this.poweredByAdobePaddingStart);
      result = result * 31 + Float.hashCode(this.poweredByAdobePaddingBottom);
      result = result * 31 + Float.hashCode(this.poweredByAdobeIconSize);
      result = result * 31 + Float.hashCode(this.poweredByAdobePaddingEnd);
      // Long.hashCode is (int)(v ^ (v >>> 32)). For an sp value the high word is 1, so the hash is
      // the float bits of 11.0 with the lowest bit flipped, and both unit and value affect the
      // result.
      result = result * 31 + Long.hashCode(this.poweredByAdobeFontSize);
      result = result * 31 + Long.hashCode(this.toastTextSize);
      result = result * 31 + Float.hashCode(this.toastPaddingVertical);
      result = result * 31 + Float.hashCode(this.toastPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.thumbnailContainerSize);
      result = result * 31 + Float.hashCode(this.thumbnailPageIndexBoxSize);
      result = result * 31 + Long.hashCode(this.thumbnailPageIndexTextSize);
      result = result * 31 + Long.hashCode(this.thumbnailPageIndexLineHeight);
      // Fractional sp values hash through their narrowed float bits, the same bits equals
      // compares.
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
      // Float.hashCode uses the same bit form that Float.compare relies on, so +0.0 here hashes
      // differently from -0.0, in line with equals treating them as unequal.
      result = result * 31 + Float.hashCode(this.tooltipMinWidth);
      result = result * 31 + Float.hashCode(this.tooltipMaxWidth);
      result = result * 31 + Float.hashCode(this.dialogRadius);
      result = result * 31 + Float.hashCode(this.dialogPadding);
      result = result * 31 + Long.hashCode(this.dialogTitleFontSize);
      // The int is added as its own value: with 400, this step is result * 31 + 400.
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
      // The second int, 3, is added the same way, keeping the int treatment identical to equals.
      result = result * 31 + this.onboardTextMaxLines;
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundRoundness);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundWidth);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.onboardTextBackgroundPaddingVertical);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorPaddingHorizontal);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorPaddingVertical);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorDotPadding);
      result = result * 31 + Float.hashCode(this.onboardPagerIndicatorDotSize);
      // Folds the last field and returns. A field added to equals but not here would still give
      // equal objects equal hashes, but would weaken spreading; a field added here but not to
      // equals would break the hash contract.
      return result * 31 + Float.hashCode(this.onboardPagerIndicatorDotExpandedSize);
   }

   /**
    * Builds a readable dump listing every field in declaration order. Dp and TextUnit values are
    * formatted as Dp and TextUnit print them, so they print with units rather than as raw float or
    * long bits.
    */
   @Override
   public final String toString() {
      // Every field is first formatted into its own local and only then appended below, so the
      // formatting choice for each kind sits apart from the key names. Dp floats go through
      // dpText.
      String poweredByAdobeHeightText = dpText(this.poweredByAdobeHeight);
      String poweredByAdobePaddingStartText = dpText(this.poweredByAdobePaddingStart);
      String poweredByAdobePaddingBottomText = dpText(this.poweredByAdobePaddingBottom);
      String poweredByAdobeIconSizeText = dpText(this.poweredByAdobeIconSize);
      String poweredByAdobePaddingEndText = dpText(this.poweredByAdobePaddingEnd);
      // TextUnit longs go through textUnitText. Appending the long directly would print its raw
      // packed number rather than a value with a unit.
      String poweredByAdobeFontSizeText = textUnitText(this.poweredByAdobeFontSize);
      String toastTextSizeText = textUnitText(this.toastTextSize);
      String toastPaddingVerticalText = dpText(this.toastPaddingVertical);
      String toastPaddingHorizontalText = dpText(this.toastPaddingHorizontal);
      String thumbnailContainerSizeText = dpText(this.thumbnailContainerSize);
      String thumbnailPageIndexBoxSizeText = dpText(this.thumbnailPageIndexBoxSize);
      String thumbnailPageIndexTextSizeText = textUnitText(this.thumbnailPageIndexTextSize);
      String thumbnailPageIndexLineHeightText = textUnitText(this.thumbnailPageIndexLineHeight);
      String thumbnailPageIndexLetterSpacingText = textUnitText(this.thumbnailPageIndexLetterSpacing);
      String recreateSessionDialogHorizontalPaddingText = dpText(this.recreateSessionDialogHorizontalPadding);
      String recreateSessionDialogProgressSizeText = dpText(this.recreateSessionDialogProgressSize);
      String recreateSessionDialogProgressPaddingText = dpText(this.recreateSessionDialogProgressPadding);
      String storageFullWidthText = dpText(this.storageFullWidth);
      String storageFullHeightText = dpText(this.storageFullHeight);
      String storageFullFontSizeText = textUnitText(this.storageFullFontSize);
      String storageFullArrangementSpaceText = dpText(this.storageFullArrangementSpace);
      String storageFullRoundedCornersText = dpText(this.storageFullRoundedCorners);
      String doMoreWithAdobeHorizontalSpaceText = dpText(this.doMoreWithAdobeHorizontalSpace);
      String doMoreWithAdobePaddingStartText = dpText(this.doMoreWithAdobePaddingStart);
      String doMoreWithAdobeIconSizeText = dpText(this.doMoreWithAdobeIconSize);
      String doMoreWithAdobeTextSizeText = textUnitText(this.doMoreWithAdobeTextSize);
      String toolbarHorizontalPaddingText = dpText(this.toolbarHorizontalPadding);
      String toolbarButtonHorizontalSpaceText = dpText(this.toolbarButtonHorizontalSpace);
      String bottomBarHorizontalPaddingText = dpText(this.bottomBarHorizontalPadding);
      String bottomBarButtonHeightText = dpText(this.bottomBarButtonHeight);
      String bottomBarButtonIconSizeText = dpText(this.bottomBarButtonIconSize);
      String bottomBarButtonFontSizeText = textUnitText(this.bottomBarButtonFontSize);
      String bottomBarButtonPaddingTopText = dpText(this.bottomBarButtonPaddingTop);
      String bottomBarButtonHorizontalSpaceText = dpText(this.bottomBarButtonHorizontalSpace);
      String bottomBarFontSizeText = textUnitText(this.bottomBarFontSize);
      String toolbarButtonHeightText = dpText(this.toolbarButtonHeight);
      String toolbarButtonMinWidthText = dpText(this.toolbarButtonMinWidth);
      String toolbarButtonIconSizeText = dpText(this.toolbarButtonIconSize);
      String toolbarButtonFontSizeText = textUnitText(this.toolbarButtonFontSize);
      String toolbarButtonAdobeIconSizeText = dpText(this.toolbarButtonAdobeIconSize);
      String toolbarButtonAdobeIconSRadiusText = dpText(this.toolbarButtonAdobeIconSRadius);
      String toolbarHorizontalSpacingText = dpText(this.toolbarHorizontalSpacing);
      String pageIndexBackgroundRadiusText = dpText(this.pageIndexBackgroundRadius);
      String pageIndexHorizontalPaddingText = dpText(this.pageIndexHorizontalPadding);
      String pageIndexVerticalPaddingText = dpText(this.pageIndexVerticalPadding);
      String pageIndexFontSizeText = textUnitText(this.pageIndexFontSize);
      String navigatePagesIconWidthText = dpText(this.navigatePagesIconWidth);
      String navigatePagesIconHeightText = dpText(this.navigatePagesIconHeight);
      String navigatePagesIconPaddingText = dpText(this.navigatePagesIconPadding);
      String pagerImagePaddingText = dpText(this.pagerImagePadding);
      String dialogFontSizeText = textUnitText(this.dialogFontSize);
      String dialogLetterSpacingText = textUnitText(this.dialogLetterSpacing);
      String tooltipCornerRadiusText = dpText(this.tooltipCornerRadius);
      String tooltipFontSizeText = textUnitText(this.tooltipFontSize);
      String tooltipLineHeightText = textUnitText(this.tooltipLineHeight);
      String tooltipLetterSpacingText = textUnitText(this.tooltipLetterSpacing);
      String tooltipTextPaddingText = dpText(this.tooltipTextPadding);
      String tooltipButtonLetterSpacingText = textUnitText(this.tooltipButtonLetterSpacing);
      String tooltipButtonFontSizeText = textUnitText(this.tooltipButtonFontSize);
      String tooltipBalloonIndicatorSizeText = dpText(this.tooltipBalloonIndicatorSize);
      String tooltipButtonPaddingText = dpText(this.tooltipButtonPadding);
      String tooltipMinWidthText = dpText(this.tooltipMinWidth);
      String tooltipMaxWidthText = dpText(this.tooltipMaxWidth);
      String dialogRadiusText = dpText(this.dialogRadius);
      String dialogPaddingText = dpText(this.dialogPadding);
      String dialogTitleFontSizeText = textUnitText(this.dialogTitleFontSize);
      String dialogSpacerHeightText = dpText(this.dialogSpacerHeight);
      String dialogButtonPaddingText = dpText(this.dialogButtonPadding);
      String dialogButtonFontSizeText = textUnitText(this.dialogButtonFontSize);
      String onboardButtonSizeText = dpText(this.onboardButtonSize);
      String onboardButtonLargePaddingText = dpText(this.onboardButtonLargePadding);
      String onboardButtonSmallPaddingText = dpText(this.onboardButtonSmallPadding);
      String onboardItemHeightText = dpText(this.onboardItemHeight);
      String onboardItemLottieSizeText = dpText(this.onboardItemLottieSize);
      String onboardTextPaddingText = dpText(this.onboardTextPadding);
      String onboardTextFontSizeText = textUnitText(this.onboardTextFontSize);
      String onboardTextLineHeightText = textUnitText(this.onboardTextLineHeight);
      String onboardTextBackgroundRoundnessText = dpText(this.onboardTextBackgroundRoundness);
      String onboardTextBackgroundWidthText = dpText(this.onboardTextBackgroundWidth);
      String onboardTextBackgroundPaddingHorizontalText = dpText(this.onboardTextBackgroundPaddingHorizontal);
      String onboardTextBackgroundPaddingVerticalText = dpText(this.onboardTextBackgroundPaddingVertical);
      String onboardPagerIndicatorPaddingHorizontalText = dpText(this.onboardPagerIndicatorPaddingHorizontal);
      String onboardPagerIndicatorPaddingVerticalText = dpText(this.onboardPagerIndicatorPaddingVertical);
      String onboardPagerIndicatorDotPaddingText = dpText(this.onboardPagerIndicatorDotPadding);
      String onboardPagerIndicatorDotSizeText = dpText(this.onboardPagerIndicatorDotSize);
      String onboardPagerIndicatorDotExpandedSizeText = dpText(this.onboardPagerIndicatorDotExpandedSize);
      // A single builder collects the output. The two int fields are not given locals above and
      // are appended directly further down.
      StringBuilder builder = new StringBuilder();
      // The first key carries the class name and the opening parenthesis, so the result reads as
      // Dimensions(first=24.0.dp, ...), with each later key starting with a comma and a space.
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
      // Keys are literal strings, separate from the field names, so a renamed field must also have
      // its key text changed here.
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
      // StringBuilder.append(int) prints the int as decimal digits with no unit, giving 400.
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
      // The other int is appended directly as 3.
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
      // Closing parenthesis. Without it the text would not match the opening Dimensions( prefix.
      builder.append(")");
      return builder.toString();
   }

   /** Dp's own text for a bare Dp float: "Dp.Unspecified" for NaN, else the value with ".dp". */
   private static String dpText(float value) {
      // NaN is tested first, because NaN + ".dp" would otherwise print NaN.dp. Other floats use
      // Java's float text, so 24f becomes 24.0.dp and 8.5f becomes 8.5.dp.
      return Float.isNaN(value) ? "Dp.Unspecified" : value + ".dp";
   }

   /** TextUnit's own text for a packed TextUnit: unit type in the high 32 bits (1 = sp, 2 = em). */
   private static String textUnitText(long packed) {
      // The cast to int keeps the low 32 bits, and intBitsToFloat reads them as a float. For
      // getSp(14) this yields 14.0.
      float value = Float.intBitsToFloat((int)packed);
      // An unsigned shift, so the high word is not sign-extended before it is compared with the
      // small type codes below.
      long type = packed >>> 32;
      // Type 0 prints Unspecified and ignores the float. Types 1 and 2 add .sp or .em to the
      // float, so getSp(0.25) prints 0.25.sp. Any other high word prints Invalid.
      return type == 0L ? "Unspecified" : type == 1L ? value + ".sp" : type == 2L ? value + ".em" : "Invalid";
   }
}

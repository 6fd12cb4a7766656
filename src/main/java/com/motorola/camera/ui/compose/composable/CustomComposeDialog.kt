/*
 * Lays out a rounded dialog card as a column: an optional title, then the caller's content, then
 * an optional row of up to two text buttons aligned to the end edge. Sizes come from the passed
 * Dimensions and colours from the passed CustomColors. The button labels are the exception:
 * DialogButton reads their colour from LocalCustomColors, so the labels follow the provided
 * colours even when the caller passes a different set. The dialog keeps no visibility state;
 * showing and dismissing it belong to the caller.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import com.motorola.camera.ui.compose.CustomColors
import com.motorola.camera.ui.compose.Dimensions
import com.motorola.camera.ui.compose.*

/**
 * Compose dialog
 *
 * @param dimens dimensions used within the dialog.
 * @param customColors colors used within the dialog.
 * @param titleText title text for this dialog.
 * @param content this could be any composable to show custom views.
 * @param negativeButtonText negative button text.
 * @param positiveButtonText positive button text.
 * @param negativeButtonAction On negative button clicks.
 * @param positiveButtonAction On positive button clicks.
 */
@Composable
fun CustomComposeDialog(
    dimens: Dimensions,
    customColors: CustomColors,
    titleText: String,
    content: @Composable () -> Unit,
    negativeButtonText: String,
    positiveButtonText: String,
    negativeButtonAction: () -> Unit,
    positiveButtonAction: () -> Unit
) {
    // Clip comes before background so the background is cut to the rounded corners; padding before
    // fillMaxWidth keeps the padding inside the dialog's edge.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(dimens.dialogRadius))
            .background(customColors.dialogBackgroundColor)
            .padding(dimens.dialogPadding)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty title hides both the text and its spacer, so content starts at the top padding.
        if (titleText.isNotEmpty()) {
            // The new TextStyle replaces the ambient text style, so apart from colour and size the
            // title uses TextStyle defaults.
            Text(
                text = titleText,
                style = TextStyle(
                    color = customColors.dialogTitleColor,
                    fontSize = dimens.dialogTitleFontSize
                )
            )
            // Spans the full width at dialogSpacerHeight, which sets the gap between the title and
            // the content.
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(dimens.dialogSpacerHeight))
        }
        //Section Content.
        content()

        // The button row is skipped only when both labels are empty; if either has text, the row
        // and its top padding are kept.
        if (!(negativeButtonText.isEmpty() && positiveButtonText.isEmpty())) {
            // align(Alignment.End) is available because this Row sits in a Column. The same
            // dialogButtonPadding serves as the row's top margin and as the gap between the
            // buttons.
            Row(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = dimens.dialogButtonPadding),
                horizontalArrangement = Arrangement.spacedBy(dimens.dialogButtonPadding),
                verticalAlignment = Alignment.Top
            ) {
                // Each button is shown only when its label is non-empty. The negative button comes
                // first, so with both shown it sits left of the positive one, and the row is
                // pushed to the end edge.
                if (negativeButtonText.isNotEmpty(
                )) {
                    // The action is passed through unchanged. Nothing here hides the dialog, so
                    // the action must do that if it should close.
                    DialogButton(negativeButtonText, negativeButtonAction)
                }

                if (positiveButtonText.isNotEmpty()) {
                    // The positive button, drawn after the negative one, lands at the end edge.
                    DialogButton(positiveButtonText, positiveButtonAction)
                }
            }
        }
    }
}

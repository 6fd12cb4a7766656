/*
 * Builds the text bodies for the scan discard and retrieve dialogs. Every message uses the same
 * text style. Its colour is read from LocalCustomColors at composition time. Its size, weight and
 * letter spacing come from the Dimensions passed to the constructor, not from a composition local,
 * so a change in LocalDim does not reach these texts. DiscardMessage and RetrieveMessage are plain
 * text. RetrieveWaitMessage puts a spinning progress indicator beside its text while work is
 * pending.
 */
package com.motorola.camera.adobe_scan.ui.compose.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

import com.motorola.camera.ui.compose.Dimensions
import com.motorola.camera.ui.compose.LocalCustomColors
import com.motorola.camera3.R
import com.motorola.camera.ui.compose.dialogFontSize
import com.motorola.camera.ui.compose.dialogLetterSpacing
import com.motorola.camera.ui.compose.recreateSessionDialogHorizontalPadding
import com.motorola.camera.ui.compose.recreateSessionDialogProgressPadding
import com.motorola.camera.ui.compose.recreateSessionDialogProgressSize

class DiscardScanDialogContent(
    private val dimens: Dimensions
) {

    @Composable
    fun DiscardMessage() {
        Text(
            text = stringResource(R.string.adobe_scan_discard_dialog_message),
            style = TextStyle(
                color = LocalCustomColors.current.dialogTextColor,
                fontSize = dimens.dialogFontSize,
                fontWeight = FontWeight(dimens.dialogTextWeight),
                letterSpacing = dimens.dialogLetterSpacing
            )
        )
    }

    @Composable
    fun RetrieveWaitMessage() {
        // The gap between indicator and text reuses the recreate-session dialog dimensions, and
        // the spinner is centred vertically against the text's height.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.recreateSessionDialogHorizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no progress value the indicator spins without end. Padding comes after size, so
            // it sits inside the fixed bounds and shrinks the drawn ring rather than enlarging the
            // element.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(dimens.recreateSessionDialogProgressSize)
                    .padding(
                        dimens.recreateSessionDialogProgressPadding
                    )
            )
            Text(
                text = stringResource(R.string.adobe_scan_retrieve_scan_dialog_wait_message),
                style = TextStyle(
                    color = LocalCustomColors.current.dialogTextColor,
                    fontSize = dimens.dialogFontSize,
                    fontWeight = FontWeight(dimens.dialogTextWeight),
                    letterSpacing = dimens.dialogLetterSpacing
                )
            )
        }
    }

    @Composable
    fun RetrieveMessage() {
        Text(
            text = stringResource(R.string.adobe_scan_retrieve_scan_dialog_message),
            style = TextStyle(
                color = LocalCustomColors.current.dialogTextColor,
                fontSize = dimens.dialogFontSize,
                fontWeight = FontWeight(dimens.dialogTextWeight),
                letterSpacing = dimens.dialogLetterSpacing
            )
        )
    }


}

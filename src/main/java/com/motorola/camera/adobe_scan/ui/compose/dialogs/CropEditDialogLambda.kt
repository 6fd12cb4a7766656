/*
 * Composable pieces for a crop-edit dialog. Message draws the dialog's message string, taking its
 * colour from LocalCustomColors and its size, weight and letter spacing from LocalDim at
 * composition time. Content shows CropEditDialog directly.
 */
package com.motorola.camera.adobe_scan.ui.compose.dialogs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

import com.motorola.camera.ui.compose.LocalCustomColors
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera3.R
import com.motorola.camera.ui.compose.dialogFontSize
import com.motorola.camera.ui.compose.dialogLetterSpacing

class CropEditDialogLambda {

    @Composable
    fun Message() {
        Text(
            text = stringResource(id = R.string.adobe_scan_crop_dialog_message),
            style = TextStyle(
                color = LocalCustomColors.current.dialogTextColor,
                fontSize = LocalDim.current.dialogFontSize,
                fontWeight = FontWeight(LocalDim.current.dialogTextWeight),
                letterSpacing = LocalDim.current.dialogLetterSpacing

            )
        )
    }

    @Composable
    fun Content() {
        // Each of the three callbacks passed here is an empty lambda, so invoking any of them does
        // nothing.
        CropEditDialog(
            {},
            {},
            {}
        )
    }
}

/*
 * Renders an annotated string as clickable text in the bodyMedium style; on a tap, it runs the
 * callback whose map key matches a string annotation tag at the tapped offset.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString

class ClickableTextContent(
    private val modifier: Modifier,
    private val clickableParts: Map<String, Pair<String, () -> Unit>>,
) {
    @Composable
    operator fun invoke(string: AnnotatedString) {
        ClickableText(
            text = string,
            modifier = modifier,
            style = MaterialTheme.typography.bodyMedium,
            onClick = { offset ->
                string
                    .getStringAnnotations(offset, offset)
                    .firstOrNull { clickableParts.containsKey(it.tag) }
                    ?.let { clickableParts[it.tag]?.second?.invoke() }
            }
        )
    }
}

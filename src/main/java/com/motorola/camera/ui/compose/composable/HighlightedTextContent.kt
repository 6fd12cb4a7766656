/*
 * Holds the text, the parts to highlight, the two span styles and a composable content slot, and
 * passes them all unchanged to HighlightedText when invoked.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

class HighlightedTextContent(
    private val text: String,
    private val highlightedParts: List<String>,
    private val normalSpanStyle: SpanStyle,
    private val highlightedSpanStyle: SpanStyle,
    private val content: @Composable (AnnotatedString) -> Unit,
) {
    @Composable
    operator fun invoke() {
        HighlightedText(
            text = text,
            highlightedParts = highlightedParts,
            normalSpanStyle = normalSpanStyle,
            highlightedSpanStyle = highlightedSpanStyle,
            content = content
        )
    }
}

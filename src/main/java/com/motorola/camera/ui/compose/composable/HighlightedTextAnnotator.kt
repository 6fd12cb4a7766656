/*
 * Builds a highlighted AnnotatedString one character window per call. Whitespace and unmatched
 * characters go in with the normal style. A window equal to part, or a position already annotated
 * in annotatedString, goes in highlighted with a string annotation. The range and the skip counter
 * are Ref holders that persist across calls, so calls must come in window order.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import kotlin.jvm.internal.Ref

class HighlightedTextAnnotator(
    private val currentRange: Ref.ObjectRef<IntRange>,
    private val lastAnnotationSizeAdded: Ref.IntRef,
    private val builder: AnnotatedString.Builder,
    private val normalSpanStyle: SpanStyle,
    private val annotatedString: Ref.ObjectRef<AnnotatedString>,
    private val part: String,
    private val highlightedSpanStyle: SpanStyle,
) : (CharSequence) -> Unit {
    override fun invoke(windowChars: CharSequence) {
        // Advances the range one step, so a range ending at 4 becomes 4..5.
        currentRange.element = currentRange.element.last.let { it..it + 1 }
        // Characters already emitted as part of an earlier highlighted span are skipped.
        if (lastAnnotationSizeAdded.element > 0) {
            lastAnnotationSizeAdded.element--
        } else {
            if (windowChars.first().toString().isBlank()) {
                builder.withStyle(normalSpanStyle) {
                    append(windowChars.first())
                }
            } else {
                val currentAnnotations =
                    annotatedString.element
                        .getStringAnnotations(currentRange.element.first, currentRange.element.last)
                if (currentAnnotations.isNotEmpty()) {
                    // Already-annotated text is appended whole, and adding its length to the
                    // counter makes the following calls skip those characters.
                    currentAnnotations.forEach { range ->
                        builder.withStyle(highlightedSpanStyle) {
                            pushStringAnnotation(range.tag, range.item)
                            append(range.item)
                            lastAnnotationSizeAdded.element += range.item.length
                        }
                    }
                    // The current character is part of the text just appended, so one skip is used
                    // up right away.
                    lastAnnotationSizeAdded.element--
                } else {
                    if (windowChars.toString() == part) {
                        builder.withStyle(highlightedSpanStyle) {
                            pushStringAnnotation(
                                tag = windowChars.toString(),
                                annotation = windowChars.toString()
                            )
                            append(windowChars.toString())
                            // Minus one because this call itself covers the first character; for
                            // part "ab" only the next call is skipped.
                            lastAnnotationSizeAdded.element += windowChars.length - 1
                        }
                    } else {
                        builder.withStyle(normalSpanStyle) {
                            append(windowChars.first())
                        }
                    }
                }
            }
        }
    }
}

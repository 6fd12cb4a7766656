/*
 * Builds a styled copy of a text in which every listed phrase carries an extra span style, then
 * hands it to a caller-supplied composable. Phrases are applied one pass at a time, each pass
 * rebuilding the annotated string from the previous pass's result. MultipleClickableText uses this
 * to draw tappable phrases and run the action of the tapped one.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle


@Composable
fun HighlightedText(
    text: String,
    highlightedParts: List<String>,
    normalSpanStyle: SpanStyle,
    highlightedSpanStyle: SpanStyle,
    content: @Composable (AnnotatedString) -> Unit
) {
    // Blank words are dropped because windowed needs a positive size. Duplicates are dropped so a
    // word is not styled twice.
    val words = highlightedParts.filter { it.trim().isNotBlank() }.toMutableSet().toList()
    // The whole text starts in the normal style, which is why matches merge normal with highlight.
    var annotatedText = buildAnnotatedString {
        withStyle(normalSpanStyle) { append(text) }
    }
    for (word in words) {
        val builder = AnnotatedString.Builder()
        // its last value is the end of the latest highlighted match
        var highlighted = IntRange(0, 0)
        var index = 0
        // Each pass copies annotatedText into builder; a match appends the word once and makes
        // later windows skip until its end. For "abcab" and "ab", the windows give "ab" (styled),
        // a skip, "c", then "ab" (styled), and the tail adds nothing.
        annotatedText.windowed(word.length, 1) { window ->
            if (index >= highlighted.last) {
                // toString drops styles, so a range styled by an earlier word still matches.
                // Appending the plain word then gives that range only the newest style.
                if (window.toString() == word) {
                    builder.withStyle(normalSpanStyle.merge(highlightedSpanStyle)) { append(word) }
                    highlighted = IntRange(index, index + word.length)
                } else {
                    // subSequence keeps the copied character's spans, so styles from earlier words
                    // survive.
                    builder.append(annotatedText.subSequence(index, index + 1))
                }
            }
            if (index == annotatedText.length - word.length) {
                // the last window also writes the remaining characters
                val tailStart = maxOf(index + 1, highlighted.last)
                builder.append(annotatedText.subSequence(tailStart, annotatedText.length))
            }
            index++
        }
        // The next word scans this styled result rather than the original text.
        annotatedText = builder.toAnnotatedString()
    }
    content(annotatedText)
}
/**
 * Highlights the map's keys and, on a tap, runs the action of the key under the tapped character.
 */
@Composable
fun MultipleClickableText(
    modifier: Modifier = Modifier,
    text: String,
    clickableParts: Map<String, () -> Unit>,
    normalTextStyle: SpanStyle,
    clickableTextStyle: SpanStyle
) {
    HighlightedText(text, clickableParts.keys.toList(), normalTextStyle, clickableTextStyle) { annotatedText ->
        ClickableText(text = annotatedText, modifier = modifier) { offset ->
            val clicked = clickableParts.entries.firstOrNull { (part, _) ->
                var start = annotatedText.text.indexOf(part)
                // Occurrences of the part are checked in turn until one covers the tapped offset;
                // the first entry in map order that matches wins.
                while (start >= 0 && offset !in start until start + part.length) {
                    // Searching from start + 1 also finds overlapping occurrences.
                    start = annotatedText.text.indexOf(part, start + 1)
                }
                // A negative start means no occurrence of this part covers the offset.
                start >= 0
            }
            // A tap outside every part finds no entry and does nothing.
            clicked?.value?.invoke()
        }
    }
}

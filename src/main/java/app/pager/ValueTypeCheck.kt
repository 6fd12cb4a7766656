/*
 * Reports true when type is 1 and the editor's current UI state is an AnnotDrawable, and false for
 * every other type.
 */
package app.pager

import app.annot.AnnotDrawable

private class ValueTypeCheck(
    private val owner: EditorUiState,
    private val type: Int
): () -> Any? {
    override fun invoke(): Any? = when(type) {
        1 -> owner.currentUIState.value is AnnotDrawable
        else -> {
            owner.currentUIState.value
            false
        }
    }
}

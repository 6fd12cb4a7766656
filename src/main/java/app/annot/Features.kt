package app.annot

import androidx.compose.runtime.mutableStateOf

/** Switches of the annotation features. */
object Features {
    /** Whether page annotations are drawn and written into exported PDFs. */
    @JvmField
    val annotations = mutableStateOf(true)
}

/*
 * Names the outcomes of text recognition for a document: one success and two distinct failures.
 */
package app.render

/** How text recognition ended for a saved document. */
enum class OcrStatus {
    SUCCESS,
    // The pages could not all be recognised in the time allowed for the document.
    ERROR_DOCUMENT_TIMEOUT,
    // The recognised pages do not match the stored pages.
    ERROR_PAGE_ERROR,
}

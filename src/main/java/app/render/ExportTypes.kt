package app.render

/*
 * The names the PDF export (app.pdf.PdfExporter) gives the document's types.
 */

/** Writes a document's metadata JSON when its pages change (the model's [DocumentModel.watcher]). */
typealias ChangeNotifier = MetadataWriter

/** The size and rotation of one final page image, as the page layout takes it. */
typealias PageDimensions = InputImage

/** How [MetadataWriter.toJsonString] writes each image's path. */
object JsonFormat {
    /** Keeps every image's stored path: no export path replaces it. */
    @JvmField
    val DEFAULT: (Boolean) -> String? = { null }
}

/*
 * Streams a PDF 1.3 file to a FileOutputStream one object at a time, recording the byte offset
 * where each object starts so that finish can write the cross-reference table. writePages must be
 * called first: it writes the header, the catalog (object 1) and the page tree (object 2), and it
 * works out each page's object id in advance from that page's image, attachment and annotation
 * counts. writePage must then be called once per page, in the same order, because it takes its ids
 * from how many objects have been written so far. finish appends the optional info dictionary, the
 * xref table and the trailer, then closes the stream.
 */
package app.pdf

import android.graphics.Matrix
import app.render.CaptureMode
import app.render.DocumentSession
import org.apache.commons.io.IOUtils
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

// Writer class for PDF file.

class PdfWriter(private val output: FileOutputStream,
  private val creator: String?, private val producer: String?) : AutoCloseable {
  /**
   * Count of bytes written so far, which is also the position of the next byte. write adds encoded
   * string lengths and writePage adds copied image bytes.
   */
  private var offset = 0
  /**
   * Start offset of each object in the order written. Index i holds object i+1, so objects must be
   * written in ascending id order.
   */
  private val objectOffsets = ArrayList<Int>()

  // Writes the header, the catalog and the page tree.
  fun writePages(pages: List<PageData>) {
    // The comment line holds four characters above 0x7F. Since write encodes as UTF-8, each takes
    // two bytes, and offset counts those bytes.
    write("%PDF-1.3\r\n%${0xE2.toChar()}${0xE3.toChar()}${0xCF.toChar()}${0xD3.toChar()}\r\n")
    writeObject("1 0 obj\r\n<</Pages 2 0 R /Type/Catalog>>\r\nendobj\r\n")
    var kids = StringBuilder(pages.size * 7)
    // Ids 1 and 2 are the catalog and page tree, so page objects start at 3.
    var nextObjectId = 3
    for (page in pages) {
      if (!kids.isEmpty()) {
        kids.append(' ')
      }
      kids.append(nextObjectId)
      kids.append(" 0 R")

      // This must match how writePage allocates ids. For example, a page with 2 images, a capture
      // mode and 3 annotations uses 2+2+2+1+6 = 13 objects, so if it starts at 3 the next page
      // starts at 16.
      var objectCount = page.imageFinals.size + 2
      if (page.captureMode != null || page.classifiedAsBusinessCard ||
          page.classifiedAsForm) {
        objectCount += 2
      }
      if (!page.annots.isEmpty()) {
        objectCount += 1 + page.annots.size * 2
      }
      nextObjectId += objectCount
    }
    writeObject(formatLocale(
        "2 0 obj\r\n<</Count %1\$d/Kids[%2\$s]/Type/Pages>>\r\nendobj\r\n",
        pages.size, kids.toString()))
  }

  // Writes a page.
  suspend fun writePage(page: PageData): Boolean {
    val imageFinals = page.imageFinals
    // The next unused id. It equals the id predicted in writePages only if writePages ran and
    // every earlier page was written fully.
    val pageId = objectOffsets.size + 1
    val contentId = pageId + 1
    val firstImageId = pageId + 2
    val endImageId = firstImageId + imageFinals.size
    val hasArtzine = (page.captureMode != null || page.classifiedAsBusinessCard ||
        page.classifiedAsForm)
    // The attachment takes two objects: the file spec at endImageId and its embedded stream at
    // endImageId+1.
    val artzine = if (hasArtzine) formatLocale("/AF[%1\$d 0 R]", endImageId) else ""
    val hasAnnots = !page.annots.isEmpty()
    // The /Annots array comes after the two attachment objects when they exist, otherwise directly
    // after the images.
    val annotsId = if (hasArtzine) (endImageId + 2) else endImageId
    // Each annotation takes two objects, starting right after the /Annots array.
    val firstAnnotId = annotsId + 1
    val annots = if (hasAnnots) formatLocale("/Annots %1\$d 0 R", annotsId) else ""
    val layout = page.layout
    // Resources name images /Im0, /Im1 and so on, in imageFinals order, and the drawing operators
    // below use the same names by layout index. Every layout index therefore needs an image at
    // that index.
    writeObject(formatLocale(
        "%1\$d 0 obj\r\n<</Contents %2\$d 0 R/MediaBox[0.0 0.0 %4\$.1f %5\$.1f]/Parent 2 0 R/Resources<</XObject<<%3\$s>>/Font<</Ft0<</BaseFont/Times-Roman/Encoding/WinAnsiEncoding/Subtype/Type1/Type/Font>>>>>>/Rotate %6\$d%7\$s%8\$s/Type/Page>>\r\nendobj\r\n",
        pageId, contentId,
        imageFinals.indices.joinToString(" ") {"/Im$it ${firstImageId + it} 0 R"},
        layout.pageWidth, layout.pageHeight, 0, artzine, annots))
    val content = ArrayList<String>()
    layout.imageLayouts.forEachIndexed { index, imageLayout ->
      val input = imageLayout.inputImage
      val matrix = Matrix(imageLayout.pdfTransform)
      // Pre-scaling by the pixel size maps the PDF image unit square onto the image's placement.
      matrix.preScale(input.width.toFloat(), input.height.toFloat())
      val values = FloatArray(9)
      matrix.getValues(values)
      // Android Matrix values are [scaleX, skewX, transX, skewY, scaleY, transY, …]. The PDF cm
      // operands a b c d e f are therefore values 0, 3, 1, 4, 2, 5.
      content.add(
          "q ${formatLocale(
              "%1\$.4f %2\$.4f %3\$.4f %4\$.4f %5\$.4f %6\$.4f cm",
              values[0], values[3], values[1], values[4], values[2], values[5])} " +
              "/Im$index Do Q")
    }
    val contentStr = content.joinToString(" ")
    writeObject(formatLocale(
        "%1\$d 0 obj<</Length %2\$d>>stream\r\n", contentId, contentStr.length))
    write(contentStr)
    write("\r\nendstream\r\nendobj\r\n")
    var imageId = firstImageId
    for (image in imageFinals) {
      val file = image.file ?: throw Exception("Final image not created")
      val length = file.length()
      // The file bytes are copied raw under the DCTDecode filter, with Length taken from the file
      // size.
      writeObject(formatLocale(
          "%1\$d 0 obj\r\n<</BitsPerComponent 8/ColorSpace/DeviceRGB/Filter/DCTDecode/Width %2\$d/Height %3\$d/Length %4\$d/Type/XObject/Subtype/Image>>stream\r\n",
          imageId++, image.imageWidth, image.imageHeight, length))
      val input = FileInputStream(file)
      // IOUtils.copy returns the number of bytes copied. Adding it keeps the offsets of later
      // objects right.
      offset += IOUtils.copy(input, output)
      try {
        input.close()
      } catch (e: IOException) {
        // Ignore.
      }
      write("\r\nendstream\r\nendobj\r\n")
    }
    // The Z pattern gives an offset like +0530. The next lines insert an apostrophe before the
    // last two digits and append one, giving +05'30'.
    val dateStr = SimpleDateFormat("'D:'yyyyMMddHHmmssZ", Locale.US).format(Date())
    val deniedChar = dateStr.length - 2
    val utcTime = if (deniedChar >= 0 && !dateStr.endsWith("Z"))
      StringBuilder(dateStr).insert(deniedChar, '\'').append('\'').toString() else dateStr
    if (hasArtzine) {
      writeObject(formatLocale(
          "%1\$d 0 obj\r\n<</AFRelationship/ADBE_Contact_Private/EF<</F %2\$d 0 R>>/F(pageEntities.json)/Type/Filespec/UF(pageEntities.json)>>\r\nendobj\r\n",
          endImageId, endImageId + 1))
      val captureMode = page.captureMode
      val classifiedAsForm = page.classifiedAsForm
      // In FORM mode the type is Form only when the page was classified as a form. DOCUMENT or no
      // mode prefers Form, then BusinessCard, then Document.
      val type = when (captureMode) {
        CaptureMode.WHITEBOARD ->
            "{ \"type\": \"Whiteboard\", \"isBackSide\": false }"
        CaptureMode.BOOK ->
            "{ \"type\": \"Book\", \"isBackSide\": false }"
        CaptureMode.BUSINESS_CARD ->
            "{ \"type\": \"BusinessCard\", \"isBackSide\": false }"
        CaptureMode.FORM ->
            if (classifiedAsForm) "{ \"type\": \"Form\", \"isBackSide\": false }" else
              "{ \"type\": \"Document\", \"isBackSide\": false }"
        CaptureMode.ID_CARD ->
            "{ \"type\": \"ID Card\", \"isBackSide\": false }"
        CaptureMode.DOCUMENT, null ->
            if (classifiedAsForm)
              "{ \"type\": \"Form\", \"isBackSide\": false }" else if
                (page.classifiedAsBusinessCard) "{ \"type\": \"BusinessCard\", \"isBackSide\": false }" else
              "{ \"type\": \"Document\", \"isBackSide\": false }"
      }
      // The JSON is written as-is, so DL, Length and Size all share its length.
      writeObject(formatLocale(
          "%1\$d 0 obj\r\n<</DL %2\$d/Length %2\$d/Params<</ModDate(%3\$s)/Size %2\$d>>/Subtype/application#2Fjson/Type/EmbeddedFile>>stream\r\n",
          endImageId + 1, type.length, utcTime))
      write(type)
      write("\r\nendstream\r\nendobj\r\n")
    }
    if (hasAnnots) {
      // Each annotation gets two ids, the annotation and then its appearance stream. With annotsId
      // 10 and three annotations, the array lists 11, 13 and 15, and appearances take 12, 14 and
      // 16.
      writeObject("$annotsId 0 obj\r\n" +
          pdfArray(page.annots.indices) { "${firstAnnotId + it * 2} 0 R" } +
          "\r\nendobj\r\n")
      page.annots.forEachIndexed { index, pageAnnot ->
        val annot = pageAnnot.annot
        val pdfOutput = annot.toObject(layout.imageLayouts[annot.imageIndex], layout,
            pageAnnot.properties, utcTime, index * 2 + firstAnnotId)
        writeObject(pdfOutput.annot)
        writeObject(pdfOutput.appearance)
        write(pdfOutput.content)
        write("\r\nendstream\r\nendobj\r\n")
      }
    }
    // The only return is true. A missing image file throws instead of returning false.
    return true
  }

  // Writes the info, xref and trailer objects and closes the output.
  fun finish() {
    val infoId = objectOffsets.size + 1
    val version = producer
    var useInfo = false
    // The info dictionary is written only when both creator and producer are non-null. The trailer
    // adds /Info only in that case.
    if (creator != null && version != null) {
      writeObject(formatLocale(
          "%1\$d 0 obj\n<</Creator (%2\$s %3\$s)/Producer (%4\$s %5\$s)>>\r\nendobj\r\n",
              infoId, creator, version, "Paper Capture Kit", "1.1.0"))
      useInfo = true
    }
    val xrefOffset = offset
    // The size counts the free entry for object 0 as well as every recorded object.
    write(formatLocale("xref\r\n0 %1\$d\r\n0000000000 65535 f\r\n", objectOffsets.size + 1))
    for (objectOffset in objectOffsets) {
      // Each entry is a ten-digit zero-padded byte offset, written in object id order.
      write(formatLocale("%1\$010d 00000 n\r\n", objectOffset))
    }
    write(formatLocale("trailer\r\n<</Size %1\$d/Root 1 0 R", objectOffsets.size + 1))
    if (useInfo) {
      write(formatLocale("/Info %1\$d 0 R", infoId))
    }
    write(formatLocale(">>\r\nstartxref\r\n%1\$d\r\n%%%%EOF\r\n", xrefOffset))
    try {
      output.close()
    } catch (e: IOException) {
      // Ignore.
    }
  }

  private fun write(s: String) {
    // offset advances by encoded bytes, not characters, so non-ASCII text keeps the xref offsets
    // correct.
    val bytes = s.toByteArray(Charsets.UTF_8)
    output.write(bytes)
    offset += bytes.size
  }

  private fun writeObject(s: String) {
    // The offset is recorded before the bytes go out, so it points at the object's first byte.
    objectOffsets.add(offset)
    write(s)
  }

  /**
   * Closes the stream without a trailer. finish also closes it, so calling both only repeats the
   * close.
   */
  override fun close() {
    try {
      output.close()
    } catch (e: IOException) {
      // Ignore.
    }
  }

  /** Writes the header, the catalog and the page tree of [pages], see [writePages]. */
  fun write(pages: List<PageData>) = writePages(pages)

  /** Writes one page after the page tree; false when the page could not be written, see [writePage]. */
  suspend fun appendPage(page: PageData): Boolean = writePage(page)

  companion object {
    // English symbols give a dot separator. The "0" pattern has no grouping, and at most six
    // fraction digits are kept, so 12.5 prints as 12.5 and 3.0 as 3.
    val decimalFormat = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
      .also { it.maximumFractionDigits = 6 }

    /** The number format of every coordinate and width written into the PDF. */
    val NUMBER_FORMAT: DecimalFormat
      get() = decimalFormat

    /** The shared export helpers, as the annotation writers reach them. */
    @JvmField val formatter = PdfExporter

    /** The same helpers, as the path builders reach them. */
    @JvmField val exporter = PdfExporter

    /** Collects one page's final images, layout and annotations, see [PdfExporter.exportDocument]. */
    suspend fun preparePage(page: DocumentSession, ocrDone: Boolean): PageData =
      PdfExporter.exportDocument(page, ocrDone)

    /** A PDF array of the items: "[a b c]". */
    fun <T> pdfArray(items: Iterable<T>, transform: (T) -> CharSequence): String =
      with(PdfExporter) { items.joinWithBrackets(transform) }
  }
}

/*
 * Keeps one or more scanned pages together with a QuotedKeys holder whose text fields hold
 * ready-made JSON "key:value" fragments. The setters for documentType, idCardSide, rotation and
 * pageSize rewrite those fragments, update the matching Compose state, and in some cases queue a
 * render on the controller. layoutImages turns the paper size, the lazily built settings pair and
 * each image's size and rotation into a page rectangle and per-image matrices. appendJson stitches
 * the stored fragments and each page's infoBuilder fragments into one JSON object. Sessions are
 * told apart only by an id taken from a shared counter.
 */
package app.render

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import app.annot.AnnotBase
import app.annot.DrawUtils
import app.live.PageStateInitializer
import app.pdf.PageSizeResolver
import app.pdf.ScanConfigDefaults
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.asCoroutineDispatcher
import kotlin.math.roundToInt
import org.json.JSONObject

// A group of scanned pages together with the JSON entries that describe them.
class DocumentSession(
    file: File,
    imageIndex: Int,
    useDefaultEnhance: Boolean,
    documentType: CaptureMode?,
    controller: DocumentModel?,
) {
    /**
     * Ids come from the shared counter, so the first session gets 1 and each later one gets the
     * next number; equals and hashCode rely only on this value.
     */
    val id: Int = instanceCounter.incrementAndGet()
    val metadata: QuotedKeys = QuotedKeys()
    val pages: ArrayList<ScanPage> = ArrayList()
    var visible: Boolean = true
    /**
     * Setting this has an effect only when the session is an ID_CARD document. Then true or false
     * writes the keyH fragment into textD, and null clears textD so that appendJson leaves it out.
     * The render is queued with (false, true), unlike rotation, which queues it with (true,
     * false).
     */
    var idCardSide: Boolean? = null
        set(value) {
            field = value
            if (documentType == CaptureMode.ID_CARD) {
                metadata.textD = when (value) {
                    true -> "${metadata.keyH}: true"
                    false -> "${metadata.keyH}: false"
                    null -> null
                }
                DocumentModel.enqueueRender(controller, false, true)
            }
        }
    var sessionName: String? = null
    var displayName: String? = null
    var locked: Boolean = false
    /**
     * Setting null returns early and leaves textC as it was. A non-null value is mapped through
     * CaptureMode.ordinalMap to one of the jsonPair keys, and any result other than 1, 2, 4 or 5
     * falls back to jsonPairKeyO.
     */
    var documentType: CaptureMode? = null
        set(value) {
            field = value
            if (value == null) {
                return
            }
            val key = when (CaptureMode.ordinalMap[value.ordinal]) {
                1 -> metadata.jsonPairKeyP
                2 -> metadata.jsonPairKeyQ
                4 -> metadata.jsonPairKeyR
                5 -> metadata.jsonPairKeyS
                else -> metadata.jsonPairKeyO
            }
            metadata.textC = metadata.keyD + ":" + key
            // A business card on fit-to-paper is moved to the business card size. That goes
            // through the pageSize setter, so textX and pageSizeState change too.
            if (pageSize == PaperSize.FIT_TO_PAPER && value == CaptureMode.BUSINESS_CARD) {
                pageSize = PaperSize.BUSINESS_CARD
            }
        }
    var rotation: Int = 0
        set(value) {
            val original = field
            // Only right angles are kept; anything else resets to 0.
            field = if (value == 90 || value == 180 || value == 270) value else 0
            // The stored value goes to the Compose state, so observers see 0 when a value such as
            // 45 or 450 was rejected.
            rotationState.value = field
            val current = field
            // textW is cleared at 0, so an unrotated session writes no rotation entry. For
            // example, 90 gives keyE + ":90".
            metadata.textW = if (current != 0) metadata.keyE + ":" + current else null
            if (original != -1) {
                DocumentModel.enqueueRender(controller, true, false)
            }
        }
    /**
     * Built on first access by invoking PageStateInitializer(this, 1) and casting the result. In
     * layoutImages, first picks the base rotation, and second turns on the two-up placement and
     * the fixed 252 box.
     */
    val settings: BooleanPair by lazy { PageStateInitializer(this, 1)() as BooleanPair }
    val versionState = mutableStateOf(0L)
    val listeners: ArrayList<AnnotBase> = ArrayList()
    var enhanced: Boolean = true
    val rotationState = mutableStateOf(rotation)
    var pageSize: PaperSize = PaperSize.FIT_TO_PAPER
        set(value) {
            field = value
            pageSizeState.value = value
            // The name is chosen by ordinal, so the enum order must match this table. An ordinal
            // above 11 throws. For example, ordinal 7 sets textX to keyF + ":" +
            // "\"A4_portrait\"", with the quotes kept so that the fragment is valid JSON.
            val sizeValue = when (value.ordinal) {
                0 -> "\"fit\""
                1 -> "\"letter_portrait\""
                2 -> "\"letter_landscape\""
                3 -> "\"legal_portrait\""
                4 -> "\"legal_landscape\""
                5 -> "\"A3_portrait\""
                6 -> "\"A3_landscape\""
                7 -> "\"A4_portrait\""
                8 -> "\"A4_landscape\""
                9 -> "\"A5_portrait\""
                10 -> "\"A5_landscape\""
                11 -> "\"business_card\""
                else -> throw NoWhenBranchMatchedException()
            }
            metadata.textX = metadata.keyF + ":" + sizeValue
        }
    val pageSizeState = mutableStateOf(pageSize)
    var scale: Float = 1.0f
    val scaleState = mutableStateOf(1.0f)
    var controller: DocumentModel? = controller

    /** The document this session is a page of (the editor's name for [controller]). */
    var documentView: DocumentModel?
        get() = controller
        set(value) { controller = value }

    /** The scans of this page (the editor's name for [pages]). */
    val images: ArrayList<ScanPage>
        get() = pages
    /** The scans of this page, as the pager's spread loader names them. */
    val sourceImages: ArrayList<ScanPage>
        get() = pages

    init {
        if (useDefaultEnhance) {
            // Without the default flag, enhanced keeps its initial true.
            enhanced = DrawUtils.flagOn.currentValue as Boolean
        }
        // This assignment runs the documentType setter. textC is therefore filled, and a business
        // card can switch pageSize, before the first page is built.
        this.documentType = documentType
        setFilter(-1)
        // Falls back to the default configuration when there is no controller or the controller
        // has no scanConfig.
        val baseConfig = this.controller?.scanConfig ?: ScanConfigDefaults.defaultConfiguration
        val enhance = enhanced
        val mode = this.documentType
        // The session always starts with exactly this one page, built from the constructor's file
        // and imageIndex.
        pages += ScanPage(file, this, imageIndex, baseConfig, enhance, mode)
    }

    /**
     * Only the first page is touched. The path-type entry is rewritten to the content-URI form,
     * and the URI string is stored on the page.
     */
    fun setContentUri(uri: Uri) {
        val page = pages[0]
        val current = page.infoBuilder
        current.jsonPairValue = "${current.scanResultFromCamera}:${current.dirty}"
        page.filterEnum = uri.toString()
        // An empty URI string leaves rotationLevel as it was. Otherwise rotationLevel gets the
        // editing key with the URI quoted by JSONObject.quote, which appendJson writes when no
        // export path is given.
        if (!TextUtils.isEmpty(page.filterEnum)) {
            current.rotationLevel = "${current.editing}:${JSONObject.quote(page.filterEnum)}"
        }
    }

    /**
     * The default inputImages takes each page's screenSize and its own rotation. The rotation
     * argument is added to each image's own rotation before sizing.
     */
    fun layoutImages(
        layoutPageSize: PaperSize = pageSize,
        imageScale: Float = scale,
        rotation: Int,
        inputImages: ArrayList<InputImage> = ArrayList(pages.map {
            val size = it.screenSize
            InputImage(size.width, size.height, it.rotation)
        }),
    ): PageLayout {
        // Every paper size except business card and fit-to-paper counts as a custom page, and
        // stretchMode then makes the page area the full paper size.
        val isExternalCustomPage = layoutPageSize != PaperSize.BUSINESS_CARD && layoutPageSize != PaperSize.FIT_TO_PAPER
        val settings = this.settings
        val dimensions = PageSizeResolver.resolve(layoutPageSize)
        dimensions.stretchMode = isExternalCustomPage
        val pageHeight = dimensions.pageHeight
        val pageWidth = dimensions.pageWidth
        val flipRotation = settings.second
        // When neither two-up nor stretch applies, the page area is shrunk to the first image's
        // aspect ratio. For example, a 1000x500 image turned 90 on 600x800 paper becomes 500x1000.
        // The scale is min(1.2, 0.8) = 0.8, so the area is 400x800.
        val pageArea = if (!flipRotation && !dimensions.stretchMode) {
            // With no images the method returns at once, with -1 sizes and no placements.
            val first = inputImages.firstOrNull() ?: return PageLayout(-1f, -1f, emptyList())
            val bitmapRotation = first.rotation + rotation
            val imageSize = if (bitmapRotation % 180 == 0) first.width to first.height else first.height to first.width
            val widthScale = pageHeight / imageSize.second.toFloat()
            val scale = minOf(pageWidth / imageSize.first.toFloat(), widthScale)
            RectF(0f, 0f, imageSize.first * scale, imageSize.second * scale)
        } else {
            RectF(0f, 0f, pageWidth, pageHeight)
        }

        // When settings.first is false, 270 is added, which changes which side the first image
        // lands on. For example, at rotation 0 the indexes give 270 and then 90, so the images go
        // left and then right. With first set true, they go top and then bottom.
        val baseRotation = if (settings.first) rotation else rotation + 270
        val imagePlacements = ArrayList<ImageLayout>(inputImages.size)

        inputImages.forEachIndexed { index, image ->
            // Two-up placement alternates sides; -1 keeps the image centred.
            val placementIndex = if (flipRotation) {
                (baseRotation + index * 180) % 360
            } else {
                -1
            }
            // The pivot starts at the page centre and moves 36 toward the chosen side. On an
            // 800-high area, placement 0 puts it at y = 364.
            val pivot = PointF(pageArea.centerX(), pageArea.centerY())
            when (placementIndex) {
                0 -> pivot.y -= 36f
                90 -> pivot.x += 36f
                180 -> pivot.y += 36f
                270 -> pivot.x -= 36f
            }

            // The image's rectangle is trimmed to the part of the page on its side of the pivot.
            // With -1 it stays the whole page area.
            val imageRect = RectF(pageArea)
            when (placementIndex) {
                0 -> imageRect.bottom = pivot.y
                90 -> imageRect.left = pivot.x
                180 -> imageRect.top = pivot.y
                270 -> imageRect.right = pivot.x
            }

            val imageRotation = (image.rotation + rotation) % 360
            val imageSize = if (imageRotation % 180 == 0) {
                image.width to image.height
            } else {
                image.height to image.width
            }
            // In two-up mode the image is fitted into a fixed 252 by 252 box. Otherwise it is
            // fitted into its trimmed rectangle.
            val baseImageScale = if (flipRotation) {
                minOf(252f / imageSize.first, 252f / imageSize.second)
            } else {
                minOf(imageRect.width() / imageSize.first, imageRect.height() / imageSize.second)
            }
            val scaledImageScale = baseImageScale * imageScale
            val layoutWidth = minOf(imageRect.width() / imageSize.first, imageRect.height() / imageSize.second)
            // The ratio of the fit-to-rectangle scale to the base scale. It is 1 when not in
            // two-up mode, because both scales are then the same.
            val zoomFitScale = layoutWidth / baseImageScale

            // The steps are: centre the image on the origin, rotate it, scale it, move it to the
            // page centre, and then push it out by half its scaled size plus 36 toward its side.
            val documentMatrix = Matrix()
            documentMatrix.postTranslate(image.width * -0.5f, image.height * -0.5f)
            documentMatrix.postRotate(imageRotation.toFloat())
            documentMatrix.postScale(scaledImageScale, scaledImageScale)
            documentMatrix.postTranslate(pageArea.width() * 0.5f, pageArea.height() * 0.5f)

            val horizontalOffset = imageSize.first * scaledImageScale * 0.5f + 36f
            val verticalOffset = imageSize.second * scaledImageScale * 0.5f + 36f
            when (placementIndex) {
                0 -> documentMatrix.postTranslate(0f, -verticalOffset)
                90 -> documentMatrix.postTranslate(horizontalOffset, 0f)
                180 -> documentMatrix.postTranslate(0f, verticalOffset)
                270 -> documentMatrix.postTranslate(-horizontalOffset, 0f)
            }

            // This is built like documentMatrix but with the angle negated and the vertical pushes
            // reversed. The horizontal pushes keep the same sign.
            val rotationMatrix = Matrix()
            rotationMatrix.postTranslate(image.width * -0.5f, image.height * -0.5f)
            rotationMatrix.postRotate(-imageRotation.toFloat())
            rotationMatrix.postScale(scaledImageScale, scaledImageScale)
            rotationMatrix.postTranslate(pageArea.width() * 0.5f, pageArea.height() * 0.5f)
            when (placementIndex) {
                0 -> rotationMatrix.postTranslate(0f, verticalOffset)
                90 -> rotationMatrix.postTranslate(horizontalOffset, 0f)
                180 -> rotationMatrix.postTranslate(0f, -verticalOffset)
                270 -> rotationMatrix.postTranslate(-horizontalOffset, 0f)
            }

            val sourceBounds = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat())
            val imageBounds = RectF()
            // The reported bounds are the source rectangle mapped through documentMatrix, so they
            // take the rotation and the offset into account.
            documentMatrix.mapRect(imageBounds, sourceBounds)
            imagePlacements += ImageLayout(image, imageBounds, imageScale, zoomFitScale, documentMatrix, pivot, rotationMatrix)
        }

        return PageLayout(pageArea.width(), pageArea.height(), imagePlacements)
    }

    /** Lays out [images] (by default one per page, see [layoutImages]) turned by [rotation]. */
    fun layoutPages(
        layoutPageSize: PaperSize = pageSize,
        imageScale: Float = scale,
        rotation: Int,
        images: List<InputImage>? = null,
    ): PageLayout = if (images == null) {
        layoutImages(layoutPageSize, imageScale, rotation)
    } else {
        layoutImages(layoutPageSize, imageScale, rotation, ArrayList(images))
    }

    // Fit-to-paper always uses a scale of 1.
    fun updatePageSize(newPageSize: PaperSize?, newScale: Float?) {
        if (newPageSize != null) {
            pageSize = newPageSize
        }
        // A null newPageSize keeps the current size. Any size other than fit-to-paper requires a
        // non-null newScale, or the !! throws. For example, 1.25 gives keyG + ":125".
        val appliedScale = if (pageSize == PaperSize.FIT_TO_PAPER) 1.0f else newScale!!
        scale = appliedScale
        scaleState.value = appliedScale
        metadata.textY = metadata.keyG + ":" + (appliedScale * 100).roundToInt()
    }

    /** Sets the page size and scale read back from the metadata, see [updatePageSize]. */
    fun setPageSizeAndScale(newPageSize: PaperSize?, newScale: Float?) = updatePageSize(newPageSize, newScale)

    /** Sets [idCardSide] (the metadata loader's call form). */
    @JvmName("applyIdCardSide")
    fun setIdCardSide(side: Boolean?) {
        idCardSide = side
    }

    /** Gives every page the filter read back from the metadata (-1: none stored), see [setFilter]. */
    fun applyStateToPages(filter: Int) = setFilter(filter)

    fun appendJson(
        output: StringBuilder,
        exportFilter: (Boolean) -> String?,
    ) {
        // Every fragment is inserted verbatim, so each must already be valid JSON text. Only the
        // export path is quoted here.
        output.append('{')
        val meta = metadata
        // The object always opens with textZ, or keyPair when textZ is empty, so every later entry
        // can be added with a leading comma.
        val firstEntry = if (!TextUtils.isEmpty(meta.textZ)) meta.textZ else meta.keyPair
        output.append(firstEntry)
        if (!TextUtils.isEmpty(meta.textA)) {
            output.append(",")
            val entry = meta.textA
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textB)) {
            output.append(",")
            val entry = meta.textB
            output.append(entry)
        }
        // Optional entries are written in a fixed order, A, B, W, X, Y, C, D, E, F. Any entry that
        // is null or empty is left out entirely.
        if (!TextUtils.isEmpty(meta.textW)) {
            output.append(',')
            val entry = meta.textW
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textX)) {
            output.append(',')
            val entry = meta.textX
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textY)) {
            output.append(',')
            val entry = meta.textY
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textC)) {
            output.append(',')
            val entry = meta.textC
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textD)) {
            output.append(',')
            val entry = meta.textD
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textE)) {
            output.append(',')
            val entry = meta.textE
            output.append(entry)
        }
        if (!TextUtils.isEmpty(meta.textF)) {
            output.append(',')
            val entry = meta.textF
            output.append(entry)
        }
        output.append(',')
        output.append("\"images\"")
        output.append(":[")
        // Pages are written in list order, with a comma before each one except the first.
        for (index in 0 until pages.size) {
            if (index > 0) {
                output.append(',')
            }
            val page = pages[index]
            // The layer's busy state is what tells exportFilter whether the page is grayscale.
            val grayscale = page.originalLayer.isBusy()
            output.append('{')
            val exportPath = exportFilter(grayscale)
            val origin = page.infoBuilder
            // A non-empty export path replaces the stored path, zoom and rotation fragments with a
            // fresh path-type entry and the quoted export path.
            if (exportPath != null && exportPath.isNotEmpty()) {
                val type = "${origin.scanResultFromCamera}:${origin.dirty}"
                output.append(type)
                output.append(',')
                val toggle = "${origin.editing}:${JSONObject.quote(exportPath)}"
                output.append(toggle)
            } else {
                val path = origin.jsonPairValue
                output.append(path)
                if (!TextUtils.isEmpty(origin.zoomLevel as CharSequence?)) {
                    output.append(',')
                    val name = origin.zoomLevel
                    output.append(name)
                }
                if (!TextUtils.isEmpty(origin.rotationLevel as CharSequence?)) {
                    output.append(',')
                    val state = origin.rotationLevel
                    output.append(state)
                }
            }

            // The crop, pending, uploading and first-edit fragments are written whichever path
            // form was chosen above.
            if (!TextUtils.isEmpty(origin.cropOffset as CharSequence?)) {
                output.append(',')
                val entry = origin.cropOffset
                output.append(entry)
            }
            if (!TextUtils.isEmpty(origin.pendingJson as CharSequence?)) {
                output.append(',')
                val entry = origin.pendingJson
                output.append(entry)
            }
            if (!TextUtils.isEmpty(origin.uploading as CharSequence?)) {
                output.append(',')
                val entry = origin.uploading
                output.append(entry)
            }
            if (!TextUtils.isEmpty(origin.firstTimeScanEdit as CharSequence?)) {
                output.append(',')
                val entry = origin.firstTimeScanEdit
                output.append(entry)
            }
            output.append('}')
        }
        output.append("]}")
    }

    /**
     * The filter is set only on the pages present at the time of the call.
     */
    fun setFilter(filter: Int) {
        for (page in pages) {
            page.filter = filter
        }
    }

    fun getAutoRotate(): Long {
        // Gives -1 when there are no pages; otherwise it gives the largest screenResolution among
        // them.
        return pages.map(ScanPage::screenResolution).maxOrNull() ?: -1L
    }

    /** The largest screen resolution among the pages ([getAutoRotate]), the trimmer's sort key. */
    fun maxTimestamp(): Long = getAutoRotate()

    override fun equals(other: Any?): Boolean {
        // Two sessions are equal only when they share the same id, no matter what pages they hold.
        return other is DocumentSession && id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * Returns on the first page whose thumbnail loader is ready. An empty session gives false.
     */
    fun hasReadyPage(): Boolean {
        for (page in pages) {
            if (page.thumbnailLoader.isReady()) {
                return true
            }
        }
        return false
    }

    companion object {
        // Source of session ids.
        val instanceCounter = AtomicInteger()
        /**
         * Some of these keys share the same text, for example whiteboardKey and
         * whiteboardLabelKey.
         */
        const val fileDirKey = "file_dir"
        const val pathKey = "path"
        const val eraserFilenameKey = "eraser_filename"
        const val markupFilenameKey = "markup_filename"
        const val activeEraserFilenameKey = "active_eraser_filename"
        const val activeMarkupFilenameKey = "active_markup_filename"
        const val uriKey = "uri"
        const val pathTypeKey = "path_type"
        const val captureModeKey = "capture_mode"
        const val firstImageLandscapeKey = "first_image_landscape"
        const val pageTypeKey = "page_type"
        const val pageScaleKey = "page_scale"
        const val filterKey = "filter"
        const val brightnessKey = "brightness"
        const val contrastKey = "contrast"
        const val cropPointsKey = "crop_points"
        const val rotationKey = "rotation"
        const val autoKey = "auto"
        const val contentUriKey = "content_uri"
        const val grayscaleKey = "grayscale"
        const val invalidKey = "invalid"
        const val originalKey = "original"
        const val whiteboardKey = "whiteboard"
        const val lighttextKey = "lighttext"
        const val documentKey = "document"
        const val businessCardKey = "business_card"
        const val whiteboardLabelKey = "whiteboard"
        const val idCardKey = "id_card"
        const val bookKey = "book"

        const val paperSizeKey = "paper_size"
        // The keys of an image's entries as the editor state quotes them: the path type ("file_dir"
        // for a file, "content_uri" for a content URI), the URI and the crop corners.
        const val cameraScanKey = pathTypeKey
        const val pairValueKey = fileDirKey
        const val dirtyKey = contentUriKey
        const val editingKey = uriKey
        const val pendingSaveKey = cropPointsKey
        // The three image keys EditorState quotes beside those (nothing reads these three back, so
        // which field holds which of them is not known): eraser file, active eraser file, rotation.
        const val croppingKey = eraserFilenameKey
        const val adobeScanKey = activeEraserFilenameKey
        const val sessionKey = rotationKey
        /**
         * Each dispatcher has its own single-thread executor, so coroutines sent to one of them
         * run one at a time, separately from the other.
         */
        val auxiliaryDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}

package app.render

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.os.SystemClock
import android.util.Log
import android.util.Size
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.annot.AddAnnotOp
import app.annot.AnnotRenderer
import app.annot.BitmapCanvas
import app.annot.EncryptedFileTypes
import app.annot.InkAnnot
import app.annot.InkView
import app.clean.CleanEdgeDetector
import app.clean.CropAlgorithm
import app.clean.DocumentColor
import app.pdf.ScanConfiguration
import app.core.ScanUtils
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ScanPage(
    file: File,
    val ownerPage: DocumentSession,
    pageIndex: Int,
    val scanConfiguration: ScanConfiguration,
    val isNewPage: Boolean,
    captureMode: CaptureMode?
) {
    var displayName: String? = null
    var savedCrop: CropQuad? = null
        private set
    var pendingResult: Any? = null
    var documentColor: DocumentColor? = null
    /** The edge detector's analytics for the page's last detection (see [CropWithMagicCleanCoroutine]). */
    var edgeMaskAnalytics: String? = null
    var lastSettings: String? = null
    var title: String? = null
    /** The page's content URI as text, once the document was saved through one (see DocumentSession.setContentUri). */
    var filterEnum: String? = null
    var previewJob: Job? = null
    private var updateJob: Job? = null

    /** The capture mode the page was taken in (the callers' 6th argument); the crop code reads it. */
    val listener: CaptureMode? = captureMode

    /** Told when the final layer changes and when a page is created; none until one registers. */
    var host: PageCallbacks? = null
    /**
     * Each page gets a unique id from a counter shared by every ScanPage in the process.
     */
    val pageId = idCounter.incrementAndGet()

    private val editorState = EditorState(0)

    /** The page's metadata entries (the document model's name for them). */
    val infoBuilder: EditorState
        get() = editorState

    val originalLayer = ImageRendition("Original", true, false)
    val croppedLayer = ImageRendition("Cropped", false, true)
    val cleanedLayer = ImageRendition("Cleaned", false, true)
    private val adjustedLayer = ImageRendition("Adjusted", false, true)
    val eraserLayer = ImageRendition("EraserLayer", false, true)
    val eraserLayerWithoutAdjust = ImageRendition("EraserLayerWithoutAdjust", false, true)
    val finalLayer = ImageRendition("Final", true, true).apply {
        this.imageSetting = scanConfiguration.finalImageSetting
        this.isFinal = true
        this.observers.add { host?.onFinalLayerChanged(this@ScanPage) }
    }
    val screenResLayer = ImageRendition.cacheLayer("ScreenRes")
    val croppedScreenResLayer = ImageRendition.cacheLayer("CroppedScreenRes")
    val cleanedScreenResLayer = ImageRendition.cacheLayer("CleanedScreenRes")
    val adjustedScreenResLayer = ImageRendition.cacheLayer("AdjustedScreenRes")
    val originalThumbLayer = ImageRendition.cacheLayer("OriginalThumb")
    val autoThumbLayer = ImageRendition.cacheLayer("AutoThumb")
    val grayThumbLayer = ImageRendition.cacheLayer("GrayThumb")
    val whiteThumbLayer = ImageRendition.cacheLayer("WhiteThumb")
    val lightTextThumbLayer = ImageRendition.cacheLayer("LightTextThumb")

    init {
        if (originalLayer.getFile() != null) {
            val tag = ImageRendition.TAG
            if (tag != null) {
                Log.e(tag, "setFile is replacing mFile")
            }
        }
        originalLayer.setFile(file)
        val name = file.name
        val encrypted = hasExtension(name, ".enc") ||
                EncryptedFileTypes.extensions.any { hasExtension(name, it) }
        // The flag is assigned only when it differs from the current value.
        if (encrypted != originalLayer.isEncrypted) {
            originalLayer.isEncrypted = encrypted
        }
        val absolutePath = file.absolutePath
        editorState.fileEntry = "${editorState.fileKey}:${JSONObject.quote(absolutePath)}"
        // Index 0 is not recorded, so the first page has no index entry.
        editorState.indexEntry = if (pageIndex != 0) "${editorState.indexKey}:$pageIndex" else null
        // Blocks the constructing thread until the host has handled the new page. All layers and
        // editor entries are set by then, but properties declared below this block are not.
        runBlocking { host?.onPageCreated(this@ScanPage) }
    }

    var pageIndex: Int = pageIndex
    val pageIndexState = mutableIntStateOf(pageIndex)

    val configState = mutableStateOf(ImageState.DEFAULT)

    /** The state the page's stages render towards (the name the document's readiness check uses). */
    val renditionState
        get() = configState
    val imageSource = PageImageSource(this, originalLayer)
    val cropStage = CropStage(this)

    var crop: CropQuad by PageProperty(ScanUtils.defaultCrop(), this)

    val croppedStage = CroppedStage(this)
    var renderFilter = -1

    var filter: Int by PageProperty(3, this)
    var brightness: Int by PageProperty(4, this)
    var contrast: Int by PageProperty(0, this)

    val cleanStage = CleanStage(this)

    var eraserDataUpdateTime: Long by PageProperty(1, this)

    // The same edit values under the names the editor, the document model and the crop code use.
    var cropState: CropQuad
        get() = crop
        set(value) { crop = value }
    var filterState: Int
        get() = filter
        set(value) { filter = value }
    var brightnessState: Int
        get() = brightness
        set(value) { brightness = value }
    var contrastState: Int
        get() = contrast
        set(value) { contrast = value }

    /** The thumbnail stages by filter (0 the original, then auto, gray, white, light text). */
    val sourceLayer: PipelineNode
        get() = originalThumbStage
    val thumbnailLayerAuto: PipelineNode
        get() = autoThumbStage
    val thumbnailLayerGray: PipelineNode
        get() = grayThumbStage
    val thumbnailLayerWhite: PipelineNode
        get() = whiteThumbStage
    val thumbnailLayerLightText: PipelineNode
        get() = lightTextThumbStage

    /** The crop detection last found (see [CropWithMagicCleanCoroutine]), null before one ran. */
    val cropWithMagic: CropQuad?
        get() = savedCrop

    /** The side of a book spread the page is cropped to; null for a page that is no half of one. */
    var pageSide: PageSide? = null
    val properties: PageSide?
        get() = pageSide
    val currentProperties: PageSide?
        get() = pageSide

    /** The configuration the crop of the page is done with. */
    val cropOptions: ScanConfiguration
        get() = scanConfiguration

    /** The key the page's timings are reported under. */
    val timingsKey: String
        get() = "Page $pageId"

    /** The filter the page had before the last change (see [PropertyObserver]). */
    var lastFilter: Int
        get() = renderFilter
        set(value) { renderFilter = value }

    /** The crop kept to go back to (the detected one), or null. */
    var stateSnapshot: CropQuad?
        get() = savedCrop
        set(value) { if (value != null) saveCrop(value) }

    private val annotationList = ArrayList<InkAnnot>()

    val screenResStage = ScreenResStage(this)
    val adjustStage = AdjustStage(this)
    val previewStage = PreviewStage(this)
    val eraserStage = EraserStage(this)
    val eraserNoAdjustStage = EraserNoAdjustStage(this)
    val finalStage = FinalStage(this)
    val originalThumbStage = OriginalThumbStage(this, listOf(cropStage), originalThumbLayer)
    val autoThumbStage = FilterThumbStage(this, 1, listOf(originalThumbStage), autoThumbLayer)
    val grayThumbStage = FilterThumbStage(this, 2, listOf(originalThumbStage), grayThumbLayer)
    val whiteThumbStage = FilterThumbStage(this, 3, listOf(originalThumbStage), whiteThumbLayer)
    val lightTextThumbStage = FilterThumbStage(this, 4, listOf(originalThumbStage), lightTextThumbLayer)

    val screenSize: Size
        get() {
            val layer = originalLayer
            var size = Size(layer.width, layer.height)
            val vector = ScanUtils.edgeDetector().getFinalWidthAndHeight(crop.corners, size.width, size.height)
            // Uses the size computed from the crop only when computeSize returns two values.
            // Otherwise it falls back to the size of the original layer.
            if (vector.size == 2) {
                val width: Int = vector[0]
                val height: Int = vector[1]
                size = Size(width, height)
            }
            return size
        }

    fun saveCrop(source: CropQuad) {
        savedCrop = CropQuad(source)
    }

    fun hasReadyPage(): Boolean {
        return annotationList.isNotEmpty()
    }

    fun setJsonData(json: String?) {
        // The annotation entry is rebuilt only when the JSON differs from the last value. Null or
        // blank JSON clears the entry.
        if (lastSettings != json) {
            editorState.annotEntry = if (!json.isNullOrBlank()) {
                "${editorState.annotKey}:${JSONObject.quote(json)}"
            } else null
        }
        lastSettings = json
        if (!json.isNullOrEmpty()) {
            // If parsing fails, the method returns here. The previous annotations stay in place,
            // but lastSettings already holds the new string.
            val document = ScanUtils.parseAnnotations(json) ?: return
            annotationList.clear()
            val list = ArrayList<InkAnnot>()
            for (annot in document.annots) {
                if (annot is InkAnnot) {
                    list.add(annot)
                }
            }
            annotationList.addAll(list)
            // Setting a new timestamp changes the state key, so stages that depend on the eraser
            // data render again.
            eraserDataUpdateTime = SystemClock.elapsedRealtime()
        } else if (annotationList.isNotEmpty()) {
            annotationList.clear()
            eraserDataUpdateTime = SystemClock.elapsedRealtime()
        }
    }

    fun invalidateLayers() {
        arrayOf(
            this.cleanedLayer,
            this.croppedLayer,
            this.adjustedLayer,
            this.finalLayer,
            this.eraserLayer,
            this.eraserLayerWithoutAdjust,
            this.screenResLayer,
            this.adjustedScreenResLayer,
            this.cleanedScreenResLayer,
            this.originalThumbLayer,
            this.autoThumbLayer,
            this.grayThumbLayer,
            this.whiteThumbLayer,
            this.lightTextThumbLayer
        ).let { layers ->
            for (layer: ImageRendition in layers) {
                // Only layers that are not ready are reset. Layers that are ready are left
                // unchanged.
                if (!layer.isReady) {
                    layer.reset()
                }
            }
        }
    }

    suspend fun renderFinalBitmap(): Bitmap? {
        val stage = finalStage
        val state = stage.page.configState.value
        // Returns null unless the final stage is up to date for the current state and its layer is
        // not ready. When there are annotations, the eraser stage must meet the same condition.
        if (!stage.isUpToDate(stage.key, state) || stage.layer.isReady) {
            return null
        }
        if (hasReadyPage()) {
            val eraser = eraserStage
            val eraserState = eraser.page.configState.value
            if (!eraser.isUpToDate(eraser.key, eraserState) || eraser.layer.isReady) {
                return null
            }
        }
        val base = RenderStage.fetchCurrent(stage)?.bitmap
        if (base == null || !hasReadyPage()) {
            return base
        }
        // When annotations exist but no overlay can be fetched, the whole result is null instead
        // of the base bitmap without the overlay.
        val overlay = RenderStage.fetchCurrent(eraserStage)?.bitmap ?: return null
        Canvas(base).drawBitmap(
            overlay,
            null,
            RectF(0f, 0f, base.width.toFloat(), base.height.toFloat()),
            null)
        // The overlay is drawn onto base itself, so base is changed in place. The overlay is
        // recycled and must not be used after this.
        overlay.recycle()
        return base
    }

    fun restartUpdateJob() {
        val state = ImageState.DEFAULT.copy(
            crop = crop,
            filter = filter,
            brightness = brightness,
            contrast = contrast,
            eraserDataTime = eraserDataUpdateTime
        )
        configState.value = state
        // Cancels the previous render before launching a new one, so only the latest configState
        // is rendered.
        updateJob?.cancel(null)
        // Dispatchers.Main.immediate runs the render at once when the caller is already on the
        // main thread.
        updateJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            this@ScanPage.renderFinalBitmap()
        }
    }

    suspend fun processRenderResultAsync() {
    }

    fun allAnnotationsDone(): Boolean {
        for (annot in annotationList) {
            if (annot.fillMode == 0) {
                return true
            }
        }
        return false
    }

    suspend fun getPreviewBitmap(cacheable: Boolean): Bitmap? {
        return adjustStage.fetch(cacheable)?.bitmap
    }

    suspend fun renderFilteredBitmap(cacheable: Boolean): Bitmap? {
        val result = finalStage.fetch(cacheable)?.bitmap
        if (result == null || !hasReadyPage()) {
            return result
        }
        val loadedBitmap = eraserStage.loadBitmap(true) ?: return null
        Canvas(result).drawBitmap(
            loadedBitmap,
            null,
            RectF(0f, 0f,
                result.width.toFloat(),
                result.height.toFloat()),
            null)
        // The loaded eraser bitmap is recycled after it has been stretched over the filtered
        // result.
        loadedBitmap.recycle()
        return result
    }

    suspend fun renderMergedBitmap(cacheable: Boolean, isLightTextPaper: Boolean): Bitmap? {
        if (!hasReadyPage()) {
            return null
        }
        val result = adjustStage.fetch(cacheable)?.bitmap ?: return null
        val resultBitmap = Bitmap.createBitmap(
            result.width,
            result.height,
            Bitmap.Config.ARGB_8888
        )
        val stage = if (isLightTextPaper) eraserStage else eraserNoAdjustStage
        val overlay = stage.loadBitmap(true) ?: return null
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(overlay, null, RectF(
            0f, 0f, result.width.toFloat(), result.height.toFloat()), null)
        overlay.recycle()
        return resultBitmap
    }

    suspend fun applyStateAsync(source: CropSource, state: ImageState) {
        val stage = croppedStage
        TaskRunner.execute { stage.applyCrop(state, source) }
        // -1 means no filter has been chosen. The filter from the applied state is used only in
        // that case.
        if (filter == -1) {
            filter = state.filter
        }
    }

    suspend fun applyFilterAsync(dst: Bitmap, state: ImageState) {
        croppedStage.save(state, dst, true)
        if (allAnnotationsDone()) {
            renderLayer(state, dst.width, dst.height, eraserStage, dst)
        }
        if (filter == -1) {
            filter = state.filter
        }
    }

    // Draws the ink annotations into a bitmap of the given size, mapped from the cropped original.
    suspend fun renderLayer(
        imageState: ImageState, layerName: Int, size: Int, quad: RenderStage, bitmap: Bitmap?
    ): RenderResult? {
        // Uses the current eraserDataUpdateTime for the cache lookup, so a cached overlay is
        // reused only until the annotations change.
        val state = imageState.copy(eraserDataTime = eraserDataUpdateTime)
        val cached = quad.cachedResult(state)
        if (cached != null) {
            return cached
        }
        // prepare runs before the annotation check, even when no overlay will be drawn.
        quad.prepare()
        if (!hasReadyPage()) {
            return null
        }
        val renderer = AnnotRenderer()
        val bounds = renderer.bounds
        bounds.right = layerName.toFloat()
        bounds.bottom = size.toFloat()
        val canvasBitmap = Bitmap.createBitmap(layerName, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvasBitmap)
        renderer.canvasHolder = BitmapCanvas(canvasBitmap, canvas)
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        renderer.needsRedraw = true
        val currentCrop = crop
        val layer = originalLayer
        renderer.transforms = listOf(
            createPerspectiveMatrix(
                ScanUtils.cropQuadPoints(Size(layer.width, layer.height), currentCrop),
                ScanUtils.fullQuadPoints(Size(layerName, size))
            )
        )
        val marks = annotationList
        // The background shader is built only when some ink annotation has fillMode 0 and a source
        // bitmap was passed in.
        if (bitmap != null && marks.any { it.fillMode == 0 }) {
            val background = withContext(AnnotRenderer.DISPATCHER) {
                renderer.prepareBackground(bitmap)
            }
            if (background != null && renderer.needsRedraw) {
                var shaderBitmap: Bitmap = background
                // A Canvas can only draw on a mutable bitmap. The immutable background is copied
                // as ARGB_8888 and the original is recycled, so only the copy is still valid.
                if (!shaderBitmap.isMutable) {
                    val copy = shaderBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    shaderBitmap.recycle()
                    shaderBitmap = copy
                }
                // Adds opaque black to every pixel so each one has full alpha while its colour
                // channels stay the same. The shader then paints solid pixels.
                Canvas(shaderBitmap).drawColor(-16777216, PorterDuff.Mode.ADD)
                val mode = Shader.TileMode.REPEAT
                renderer.shader = BitmapShader(shaderBitmap, mode, mode)
                val store = renderer.annotStore
                var applied = false
                for (annot in store.annots) {
                    val ink = annot as? InkAnnot
                    if (ink != null && ink.fillMode == 0) {
                        val view = annot.view as? InkView
                        view?.paint?.shader = renderer.shader
                        applied = true
                    }
                }
                if (applied) {
                    renderer.redraw(-1)
                    renderer.redraw(store.annots.size)
                }
            }
        }

        val store = renderer.annotStore
        for (annot in store.annots) {
            // Each annotation's view is cleared before the list is emptied, so no view from an
            // earlier render is reused for the marks added below.
            annot.view = null
        }
        val annots = store.annots
        annots.clear()
        renderer.redraw(-1)
        val history = store.history
        for (mark in marks) {
            val op = AddAnnotOp(store, mark)
            // Works like a normal undo history. Entries after historyIndex are redo steps and are
            // removed before the new op is added. start is clamped so subList never goes past the
            // end when historyIndex is already the last entry.
            var start = store.historyIndex + 1
            val historySize = history.size
            if (start > historySize) {
                start = historySize
            }
            val stale = history.subList(start, history.size)
            history.removeAll(stale)
            history.add(op)
            store.historyIndex = history.lastIndex
            val annot = op.annot
            if (!annot.isValid()) {
                val tag = store.tag
                if (tag != null) {
                    Log.e(tag, "addAnnot encountered invalid AnnotData")
                }
            }
            store.annotsById[annot.id] = annot
            annots.add(annot)
            // Clears the view on the stored mark after it is added, so the next call creates new
            // views.
            mark.view = null
        }
        renderer.redraw(annots.size)
        // A bitmap is returned only when there is at least one annotation and a redraw is still
        // pending. Otherwise nothing is cached and the result is null.
        val result = if (renderer.needsRedraw && annots.isNotEmpty() && annots.size > 0) {
            renderer.needsRedraw = false
            renderer.redraw(annots.size)
            renderer.canvasHolder.bitmap
        } else {
            null
        }
        if (result == null) {
            return null
        }
        quad.save(state, result, true)
        return RenderResult(state, result)
    }

    // Returns the given corners when the detected area is large enough, else the current crop's corners.
    fun adjustCorners(
        algorithm: CropAlgorithm, width: Int, height: Int, corners: Array<PointF>?
    ): Array<PointF>? {
        // Returns null when there are no corners or the size is zero or negative, so computeSize
        // is never called with them.
        if (corners == null || width <= 0 || height <= 0) {
            return null
        }
        val vector = (algorithm as CleanEdgeDetector).getFinalWidthAndHeight(corners, width, height)
        val first: Int = vector[0]
        // The detected quad is accepted only if its computed size is at least 100 in both
        // dimensions. Anything smaller uses the current crop, or a default CropQuad when the crop
        // is empty.
        if (first >= 100) {
            val second: Int = vector[1]
            if (second >= 100) {
                // Returns a new array with the first four corners, so changes to the array do not
                // affect the caller's array.
                return arrayOf(corners[0], corners[1], corners[2], corners[3])
            }
        }
        val fallback = (if (!crop.isZero()) crop else CropQuad()).corners
        return arrayOf(fallback[0], fallback[1], fallback[2], fallback[3])
    }

    fun isSameQuad(corners: Array<PointF>, cropCorners: Array<PointF>): Boolean {
        if (corners.size == 4 && cropCorners.size == 4) {
            for (i in 0..3) {
                // Looks for a pair of neighbouring corners that appears in the crop shifted and in
                // reverse order. For i = 0 it compares corners[0] with cropCorners[3] and
                // corners[1] with cropCorners[2]. Only these two points are checked for each i.
                if (corners[i] == cropCorners[(i + 3) % 4]) {
                    val next = (i + 1) % 4
                    if (corners[next] == cropCorners[(next + 1) % 4]) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun splitIntoChunks(annotJson: String?): List<String> {
        // Splits the string into pieces of 225 characters with no overlap. A shorter tail is kept
        // as the last chunk, so a 500-character string gives three chunks. A null string gives an
        // empty list.
        return annotJson?.windowed(225, 225, true) ?: emptyList()
    }

    // The stages and layers under the names the stage classes give them.
    /** The captured image, the crop stage's source. */
    val thumbnailLoader: PipelineNode
        get() = imageSource
    /** The captured image as the crop view lays it out. */
    val layoutHelper: PipelineNode
        get() = imageSource
    /** The cropped image, the source of cleaning and of the thumbnails. */
    val pageStore: CropStage
        get() = cropStage
    /** The cleaned image, before brightness and contrast. */
    val renderer: PipelineNode
        get() = cleanStage
    val dependency: PipelineNode
        get() = cleanStage
    /** The adjusted image (brightness and contrast over the cleaned one). */
    val maskProcessor: PipelineNode
        get() = adjustStage
    val processedNode: PipelineNode
        get() = adjustStage
    val processingState: PipelineNode
        get() = adjustStage
    val scheduler: ImageRendition
        get() = adjustedLayer
    val eraserNode: EraserStage
        get() = eraserStage
    val eraserProcessor: EraserStage
        get() = eraserStage
    val alternateProcessor: EraserNoAdjustStage
        get() = eraserNoAdjustStage
    /** The final image of the page, as the document's export reads it. */
    val sourceNode: FinalStage
        get() = finalStage
    val target: ImageRendition
        get() = finalLayer

    /** The page's rotation in degrees: the number the page is made with (kept under the rotation key). */
    var rotation: Int
        get() = pageIndex
        set(value) {
            pageIndex = value
            pageIndexState.intValue = value
        }

    /** [rotation] as state, for the composables that turn with the page. */
    val rotationState
        get() = pageIndexState

    /** Changes each time the page's images are to be rendered anew (the state they render towards). */
    val revision: ImageState
        get() = configState.value

    /** Whether the page has eraser marks (ink annotations). */
    fun hasAnnotations(): Boolean = hasReadyPage()

    /** Whether the page has an eraser layer to draw over its image: it has marks. */
    fun hasEraserLayer(): Boolean = hasAnnotations()

    /** The final stage, which keeps the page's finished bitmap. */
    val bitmapCache: FinalStage
        get() = finalStage

    /** Drops the bitmap every stage of the page holds in memory. */
    suspend fun clearCaches() {
        for (stage in listOf(
            imageSource, cropStage, cleanStage, screenResStage, previewStage, adjustStage,
            eraserStage, eraserNoAdjustStage, finalStage, originalThumbStage, autoThumbStage,
            grayThumbStage, whiteThumbStage, lightTextThumbStage
        )) {
            stage.recycleBitmap()
        }
    }

    fun screenSize(): Size = screenSize

    /** The page's crop (the pager's name for [crop]). */
    fun cropQuad(): CropQuad = crop

    /** The pixels of the screen-size image the page holds in memory (0 when it holds none). */
    val screenResolution: Long
        get() = screenResLayer.bitmap?.let { it.width.toLong() * it.height } ?: 0L

    companion object {
        private val idCounter = AtomicInteger()

        @JvmStatic
        fun createPerspectiveMatrix(src: Array<PointF>, dst: Array<PointF>
        ): Matrix {
            val matrix = Matrix()
            // Points are stored flat as x, y pairs, which is the order setPolyToPoly expects.
            val sourcePoints = ArrayList<Float>()
            for (point in src) {
                sourcePoints.add(point.x)
                sourcePoints.add(point.y)
            }

            val source = sourcePoints.toFloatArray()
            val targetPoints = ArrayList<Float>()
            for (point in dst) {
                targetPoints.add(point.x)
                targetPoints.add(point.y)
            }

            // setPolyToPoly with a count of 4 needs at least four points in both src and dst. Four
            // point pairs define a full perspective mapping.
            matrix.setPolyToPoly(source, 0, targetPoints.toFloatArray(), 0, 4)
            return matrix
        }

        /** The same matrix, under the name the crop stage uses. */
        @JvmStatic
        fun perspectiveMatrix(src: Array<PointF>, dst: Array<PointF>): Matrix = createPerspectiveMatrix(src, dst)

        private fun hasExtension(name: String?, extension: String): Boolean {
            if (name == null) {
                return false
            }
            val lowerName = name.lowercase(Locale.getDefault())
            val lowerExtension = extension.lowercase(Locale.getDefault())
            val index = lowerName.lastIndexOf(lowerExtension)
            // Matches only a real suffix. The name must end with the extension and have at least
            // one character before it, so "a.enc" matches but ".enc" does not. The comparison
            // ignores case under the default locale.
            return index > 0 && lowerName.substring(index) == lowerExtension
        }
    }
}

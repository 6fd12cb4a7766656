/*
 * Keeps a document as an ordered list of page sessions plus a reverse map from each session to its
 * position, and rebuilds that list from saved JSON metadata while it is being constructed. The
 * constructor registers the model in the shared instances map under the parsed UUID, creates its
 * MetadataWriter, then runs loadMetadata with a fresh MetadataParser. loadMetadata turns each
 * stored page object into a DocumentSession, built either from one image or from an "images" array
 * of sub-pages, and hands it to addPage, which inserts it and renumbers the index. Render requests
 * go through the shared PdfExporter queue, and the companion also holds a channel, a tracer and a
 * single-thread dispatcher shared by all models.
 */
package app.render

import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.annot.AnnotationDeserializer
import app.annot.LogTags
import app.live.AppearanceResult
import app.pdf.CaptureTimings
import app.pdf.PdfExporter
import app.pdf.ScanConfiguration
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject

/**
 * UUID.fromString runs first, so an id that is not a valid UUID string throws before any page is
 * loaded or any writer is created.
 */
class DocumentModel internal constructor(id: String, scanConfiguration: ScanConfiguration) {
    val scanConfig: ScanConfiguration = scanConfiguration
    /**
     * pages and pageIndex must stay in step so that pageIndex[pages[i]] == i for every page;
     * addPage is the code shown that keeps them so.
     */
    val pages = ArrayList<DocumentSession>()
    val pageIndex = HashMap<DocumentSession, Int>()
    var ready = false
    val watcher: MetadataWriter
    var loaded = false
    /**
     * While this is above zero, addPage returns at once and the page is dropped, not queued.
     */
    var suspendDepth = 0

    init {
        instances[UUID.fromString(id)] = this
        ready = false
        // The watcher is created before loadMetadata runs, so it is already set while pages are
        // being added.
        watcher = MetadataWriter(this)
        loadMetadata(MetadataParser())
        // The load above runs with a parser that is given no arguments; if its root is null, the
        // model keeps no pages.
        loaded = false
    }

    /**
     * Adds a page to the document, maintaining the internal index.
     */
    fun addPage(session: DocumentSession, updateUi: Boolean, index: Int) {
        // The early return comes before any change, so a suspended add neither stores the session
        // nor sets its controller.
        if (suspendDepth > 0) return

        // Out-of-range indexes fall back to appending, including negatives and the Int.MAX_VALUE
        // that loadMetadata passes. For example, with 3 pages, index 5 becomes 3 and index 2 stays
        // 2.
        val safeIndex = if (index in 0..pages.size) index else pages.size
        val currentSize = pages.size

        // Appending needs only one new map entry, but inserting in the middle shifts every later
        // page up by one, so the loop renumbers from safeIndex to the end. Inserting X at 1 into
        // [A,B,C] gives [A,X,B,C] and rewrites X=1, B=2, C=3. Adding a session that is already
        // present stores it twice, and the map keeps whichever of its positions was written last.
        if (currentSize == safeIndex) {
            pages.add(session)
            pageIndex[session] = safeIndex
        } else {
            pages.add(safeIndex, session)
            for (i in safeIndex until pages.size) {
                pageIndex[pages[i]] = i
            }
        }
        session.controller = this

        // loadMetadata passes false here, so restoring pages queues no render from addPage.
        if (updateUi) {
            exporter.enqueueRender(this, bypassCache = true, showResult = false)
        }
    }

    /**
     * Restores the document's pages from saved metadata.
     */
    fun loadMetadata(reader: MetadataParser) {
        // A null root returns at once and leaves the page list empty.
        val root = reader.root ?: return
        val pagesArray = reader.pageObjects

        // Each entry is cast to JSONObject, so any other element type throws ClassCastException.
        for (i in 0 until pagesArray.size) {
            val pageJson = pagesArray[i] as JSONObject
            val imageList = pageJson.optJSONArray("images")

            val config = scanConfig
            val preserve = config.shouldApplyAllPageSize
            val imageParams = config.imageSizeInPixels

            // A missing or empty "images" array selects the single-image branch, and a non-empty
            // one builds a multi-image page.
            val metadata: DocumentSession? = if (imageList == null || imageList.length() == 0) {
                // SINGLE-IMAGE
                val storageLoc = CaptureTimings.parseStorageLocation(pageJson)
                val path = pageJson.optString(DocumentSession.pathKey)
                val uriStr = pageJson.optString(DocumentSession.uriKey)
                val markOverlay = pageJson.optString(DocumentSession.eraserFilenameKey)
                val markActive = pageJson.optString(DocumentSession.activeEraserFilenameKey)
                val rot = pageJson.optInt(DocumentSession.rotationKey, 0)

                val paperSize = CaptureTimings.parsePageSize(pageJson)
                // Scale is stored as a percent: the default 100 becomes 1.0f and 75 becomes 0.75f,
                // because the divisor is a float.
                val scale = pageJson.optInt(DocumentSession.pageScaleKey, 100) / 100.0f

                var session: DocumentSession? = null
                // The session source is picked in order: an existing file at path is used first.
                // Failing that, for CONTENT_URI storage, uriStr is tried and then path parsed as a
                // URI. Any other case leaves null, and the apply below then throws
                // IllegalArgumentException. optString gives "" for a missing key, so the emptiness
                // check is what catches an absent path. The stored rotation goes in as the
                // imageIndex argument.
                if (path == null || TextUtils.isEmpty(path) == true) {
                    session = null
                } else {
                    val fileObj = File(path)
                    if (fileObj.exists()) {
                        session = DocumentSession(
                            file = fileObj,
                            imageIndex = rot,
                            useDefaultEnhance = false,
                            documentType = null,
                            controller = this
                        )
                    } else if (storageLoc == StorageLocation.CONTENT_URI) {
                        if (!TextUtils.isEmpty(uriStr) == true) {
                            session = CaptureTimings.createFromUri(Uri.parse(uriStr), imageParams, preserve, this)
                        }
                        if (session == null) {
                            session = CaptureTimings.createFromUri(Uri.parse(path), imageParams, preserve, this)
                        }
                        // URI-built sessions get the rotation on their first page here, while
                        // file-built ones receive it through the constructor.
                        session?.pages?.get(0)?.rotation = rot
                    } else {
                        session = null
                    }
                }

                (session ?: throw IllegalArgumentException("couldn't create page from metadata")).apply {
                    setPageSizeAndScale(paperSize, scale)

                    val cropData = CaptureTimings.parseCropQuad(pageJson)
                    val filterData = CaptureTimings.parseFilterState(pageJson)
                    val brightVal = pageJson.optInt(DocumentSession.brightnessKey, 0)
                    val contrastVal = pageJson.optInt(DocumentSession.contrastKey, 0)

                    // Apply properties to the single page item
                    val p = pages[0]

                    // A null crop quad or a filter state of -1 leaves the page's defaults in
                    // place. Brightness and contrast are written only when they differ from the
                    // page's current value.
                    if (cropData != null) p.cropState = cropData
                    if (filterData != -1) p.filterState = filterData
                    if (p.brightness != brightVal) p.brightnessState = brightVal
                    if (p.contrast != contrastVal) p.contrastState = contrastVal

                    documentType = CaptureTimings.parseCaptureMode(pageJson)
                    // A missing landscape key passes null, not false, so "not stored" stays
                    // distinct from "stored as false".
                    setIdCardSide(if (pageJson.has(DocumentSession.firstImageLandscapeKey)) {
                        pageJson.getBoolean(DocumentSession.firstImageLandscapeKey)
                    } else null)

                    visible = false

                    // setJsonPair runs only when the name changes, but displayName and the overlay
                    // JSON are assigned every time.
                    if (p.displayName != markActive) p.infoBuilder.setJsonPair(markActive)
                    p.displayName = markActive
                    p.setJsonData(markOverlay)
                }
            } else {
                // SPLIT / MULTI-IMAGE
                val pageRotation = pageJson.optInt(DocumentSession.rotationKey, 0)
                // In multi-image pages, the filter state, brightness and contrast are read once
                // from the page object and applied to every sub-page.
                val firstState = CaptureTimings.parseFilterState(pageJson)
                val brightVal = pageJson.optInt(DocumentSession.brightnessKey, 0)
                val contrastVal = pageJson.optInt(DocumentSession.contrastKey, 0)

                var baseSession: DocumentSession? = null
                if (imageList.length() > 0) {
                    val firstImg = imageList.getJSONObject(0)
                    val loc = CaptureTimings.parseStorageLocation(firstImg)
                    val pathStr = firstImg.optString(DocumentSession.pathKey)
                    val rotation = firstImg.optInt(DocumentSession.rotationKey, 0)
                    val backupUri = firstImg.optString(DocumentSession.uriKey)

                    // Only the first image decides how the base session is created, using the same
                    // file-then-URI order as the single-image branch. Its rotation is then
                    // replaced by the page-level rotation.
                    if (pathStr != null && !TextUtils.isEmpty(pathStr) == true) {
                        val f = File(pathStr)
                        if (f.exists()) {
                            baseSession = DocumentSession(
                                file = f,
                                imageIndex = rotation,
                                useDefaultEnhance = false,
                                documentType = CaptureTimings.parseCaptureMode(pageJson),
                                controller = this
                            )
                        } else if (loc == StorageLocation.CONTENT_URI) {
                            if (!TextUtils.isEmpty(backupUri) == true) {
                                baseSession = CaptureTimings.createFromUri(Uri.parse(backupUri), imageParams, preserve, this)
                            }
                            if (baseSession == null) {
                                baseSession = CaptureTimings.createFromUri(Uri.parse(pathStr), imageParams, preserve, this)
                            }
                        }
                        baseSession?.rotation = pageRotation
                    }

                    baseSession?.apply {
                        // Every image, the first one included, is rebuilt as a ScanPage from its
                        // own file path, with the base session's enhanced flag and document type.
                        // A missing file or an empty path on any image aborts the whole load with
                        // IllegalArgumentException, even when the base itself came from a URI.
                        for (imgIdx in 0 until imageList.length()) {
                            val imgObj = imageList.getJSONObject(imgIdx)
                            val enhance = this.enhanced
                            val docType = this.documentType

                            val filesys = imgObj.optString(DocumentSession.pathKey)
                            val erasers = imgObj.optString(DocumentSession.eraserFilenameKey)
                            val eraseActive = imgObj.optString(DocumentSession.activeEraserFilenameKey)
                            val rot = imgObj.optInt(DocumentSession.rotationKey, 0)

                            val finalImg = if (!(filesys == null || TextUtils.isEmpty(filesys) == true)) {
                                File(filesys).takeIf { it.exists() }
                            } else null

                            val destSession = if (finalImg != null) {
                                ScanPage(finalImg, this, rot, config, enhance, docType)
                            } else null

                            if (destSession == null) {
                                throw IllegalArgumentException("couldn't create page from metadata")
                            }

                            // Apply properties to each subpage
                            val cropData = CaptureTimings.parseCropQuad(imgObj)
                            if (cropData != null) destSession.cropState = cropData

                            if (firstState != -1) destSession.filterState = firstState

                            if (destSession.displayName != eraseActive) destSession.infoBuilder.setJsonPair(eraseActive)
                            destSession.displayName = eraseActive
                            destSession.setJsonData(erasers)

                            if (destSession.brightness != brightVal) {
                                destSession.brightnessState = brightVal
                            }
                            if (destSession.contrast != contrastVal) {
                                destSession.contrastState = contrastVal
                            }

                            if (imgIdx == 0) {
                                // Inside apply, pages resolves to the base session's own pages,
                                // not the model's list. Image 0 replaces the session's first page
                                // and later images are appended.
                                pages[0] = destSession
                            } else {
                                pages.add(destSession)
                            }
                        }
                    }
                }

                val base = baseSession ?: throw IllegalArgumentException("couldn't create page from metadata")
                val paperSize = CaptureTimings.parsePageSize(pageJson)
                val scale = pageJson.optInt(DocumentSession.pageScaleKey, 100) / 100.0f

                base.setPageSizeAndScale(paperSize, scale)

                base.applyStateToPages(firstState)

                // Apply Brightness/Contrast to all pages in this multi-split set
                base.pages.forEach {
                    it.brightnessState = brightVal
                }
                base.metadata.brightnessJson = "${base.metadata.brightnessName}:$brightVal"
                exporter.enqueueRender(base.controller, bypassCache = true, showResult = true)

                base.pages.forEach {
                    it.contrastState = contrastVal
                }
                base.metadata.contrastJson = "${base.metadata.contrastName}:$contrastVal"
                exporter.enqueueRender(base.controller, bypassCache = true, showResult = true)

                // Markup file names
                val sessionId = pageJson.optString(DocumentSession.markupFilenameKey)
                val activeTitle = pageJson.optString(DocumentSession.activeMarkupFilenameKey)

                base.setIdCardSide(if (pageJson.has(DocumentSession.firstImageLandscapeKey)) {
                    pageJson.getBoolean(DocumentSession.firstImageLandscapeKey)
                } else null)

                base.visible = false

                // The markup strings are rebuilt only when the stored name differs from the
                // current one. A blank name yields null; otherwise the name is JSON-quoted, so
                // notes.ops is stored with surrounding quotes after the colon.
                if (base.displayName != activeTitle) {
                    base.metadata.activeMarkupJson = if (activeTitle != null) {
                        val clean = activeTitle.takeIf { it.isNotBlank() }
                        clean?.let { "${base.metadata.activeMarkupName}:${JSONObject.quote(it)}" }
                    } else null
                }
                base.displayName = activeTitle

                if (base.sessionName != sessionId) {
                    base.metadata.markupJson = if (sessionId != null) {
                        val clean = sessionId.takeIf { it.isNotBlank() }
                        clean?.let { "${base.metadata.markupName}:${JSONObject.quote(it)}" }
                    } else null
                }
                base.sessionName = sessionId

                // Annotation restoration
                if (!sessionId.isNullOrEmpty()) {
                    base.listeners.apply {
                        clear()
                        val annotTag = LogTags.tag
                        if (!TextUtils.isEmpty(sessionId)) {
                            val id = sessionId.lowercase()
                            if (id.contains(".ops")) {
                                val deserializer = AnnotationDeserializer()
                                val annotFile = if (!TextUtils.isEmpty(sessionId)) {
                                    File(CaptureTimings.annotDirectory("annotOp"), sessionId)
                                } else null

                                if (annotFile != null) {
                                    // A read failure is logged only when LogTags.tag is non-null,
                                    // and whatever annotData the deserializer holds is still
                                    // added.
                                    try {
                                        RandomAccessFile(annotFile, "r").use { deserializer.deserialize(it) }
                                    } catch (e: Exception) {
                                        LogTags.tag?.let { tag -> Log.e(tag, "deserializeAnnotOpManager failed", e) }
                                    }
                                }
                                addAll(deserializer.annotData)
                            } else if (id.contains(".marks")) {
                                val writer = CaptureTimings.parseMarks(sessionId)
                                if (writer != null) addAll(writer.markData)
                            }
                        }
                        // Each restored item's renderable is reset to null.
                        forEach { it.renderable = null }
                    }
                    // Storing the current elapsed realtime gives versionState a new value after
                    // the annotations are replaced.
                    base.versionState.value = SystemClock.elapsedRealtime()
                }
                base
            }

            // locked is true only when the stored capture mode is exactly "Form"; a missing key
            // yields "" and so false.
            metadata?.locked = pageJson.optString(DocumentSession.captureModeKey) == "Form"
            // Int.MAX_VALUE makes addPage append, and false skips its render request.
            metadata?.let { addPage(it, false, Int.MAX_VALUE) }
        }
    }

    companion object {
        /**
         * exporter, changeNotifier and the enqueueRender helper all lead to the same PdfExporter
         * object.
         */
        val exporter = PdfExporter

        /** What writes the queued changes out (see [PdfExporter.flushPending]). */
        val changeNotifier = PdfExporter

        /** Queues [model]'s changes for export, see [PdfExporter.enqueueRender]. */
        fun enqueueRender(model: DocumentModel?, bypassCache: Boolean, showResult: Boolean) =
            PdfExporter.enqueueRender(model, bypassCache, showResult)
        /**
         * Every constructed model is put here by its init block under its UUID, and nothing shown
         * removes entries.
         */
        val instances = HashMap<UUID, DocumentModel>()
        /**
         * A capacity of Int.MAX_VALUE equals Channel.UNLIMITED, so sends buffer without ever
         * suspending.
         */
        val pageChannel = Channel<ChangeNotifier>(Int.MAX_VALUE)
        val tracer = AppearanceResult()
        /**
         * Being backed by a single thread, this dispatcher runs its tasks one at a time in
         * submission order.
         */
        val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}

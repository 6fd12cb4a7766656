package app.render

/** A page of a scanned document: the render code names [ScanPage] so. */
typealias Page = ScanPage

/** The delegate of a page's edit values (crop, filter, brightness, contrast, eraser time). */
typealias PageProperty<T> = PropertyObserver<T>

/** The state a rendition of a page is rendered for. */
typealias Rendition = ImageState

/*
 * The render stages of a page under the names [ScanPage] gives them, and the classes that do the
 * work (each renders one of the page's layers from its parent stages):
 */

/** Any stage of the pipeline, as the stages name their sources. */
typealias Renderer = PipelineNode

/** Any stage of the pipeline, as the page names it. */
typealias RenderStage = PipelineNode

/** Crops the original to the page's crop: croppedLayer, from the image source. */
typealias CropStage = ThumbnailLoader

/** Cleans the cropped image with the page's filter: cleanedLayer. */
typealias CleanStage = PageCleaner

/** The eraser marks over the adjusted image: eraserLayer. */
typealias EraserStage = PrimaryLoader

/** The eraser marks over the cleaned image before brightness and contrast: eraserLayerWithoutAdjust. */
typealias EraserNoAdjustStage = SecondaryLoader

/** The original at screen size, for the crop editor: screenResLayer. */
typealias ScreenResStage = PageLockTask

/** The adjusted image at screen size, for the pager: adjustedScreenResLayer. */
typealias PreviewStage = PageSourceImpl

/** The preview stage as the screen-size loader names it. */
typealias FullSaveTransition = PageSourceImpl

/** Brightness and contrast over the cleaned image: the adjusted layer. */
typealias AdjustStage = AdjustImageOperation

/** The adjusted image with the eraser marks drawn in: finalLayer. */
typealias FinalStage = RenditionProcessor

/** The cropped image scaled to thumbnail size: originalThumbLayer. */
typealias OriginalThumbStage = PageScaler

/** A stage read for its bitmap. */
typealias RenderSource = PipelineNode

/** A stage's bitmap with the state it was rendered for. */
typealias RenderResult = ImageResult

/** The detection results kept per original file, so both sides of a book spread share one detection. */
typealias BitmapStore = KeyedCache

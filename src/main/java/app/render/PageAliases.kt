package app.render

/** A page of a scanned document: the render code names [ScanPage] so. */
typealias Page = ScanPage

/** The delegate of a page's edit values (crop, filter, brightness, contrast, eraser time). */
typealias PageProperty<T> = PropertyObserver<T>

/** The state a rendition of a page is rendered for. */
typealias Rendition = ImageState

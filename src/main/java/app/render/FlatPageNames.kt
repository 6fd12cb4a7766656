package app.render

/** A single image of a document, as the live scan session names [ScanPage]. */
typealias FlatScanPage = ScanPage

package app.annot

/** Adds one annotation to a page's annotation store: the undo history's create step. */
typealias AddAnnotOp = CreateOp

/** The bitmap an annotation renderer draws into, with its canvas. */
typealias BitmapCanvas = DrawableBitmap

/** The drawable of an ink annotation (its path and paint). */
typealias InkView = PathRenderable

/** The outcome of writing a bitmap file: success, failure or interruption. */
typealias ResultCode = FlingCallback

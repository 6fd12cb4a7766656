package app.env

import app.render.JsonFormat

/** The settings the scan's PDF and metadata are written with. */
object PDFAppEnv {
    /** How the metadata writes each image's path: the stored path is kept. */
    val defaultKey: (Boolean) -> String? = JsonFormat.DEFAULT
}

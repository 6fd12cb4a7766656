package app.document

/** A document's page, the session of one captured page (see [app.render.DocumentModel.pages]). */
typealias PageSession = app.render.DocumentSession

/** One image of a page session, with its rendering layers. */
typealias PageImage = app.render.ScanPage

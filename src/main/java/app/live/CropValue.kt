package app.live

import app.render.CropQuad

/** A crop handed to or from a page of the scan session; null means no crop (the whole image). */
class CropValue(val crop: CropQuad?)

package app.imaging

import app.clean.CleanEdgeDetector

/** The page image work (corner detection, crop, clean) under the name the render stages give it. */
typealias ImageProcessor = CleanEdgeDetector

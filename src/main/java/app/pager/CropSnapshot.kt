package app.pager

/** One state of a crop being edited, handed to the listener that keeps the crop's history. */
class CropSnapshot

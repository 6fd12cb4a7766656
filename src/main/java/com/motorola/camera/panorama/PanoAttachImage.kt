package com.motorola.camera.panorama

/**
 * The one frame slot between the preview reader and the panorama engine: PanoramaMode attaches a
 * frame only while the slot it holds is empty, and PanoProcessFramesCallable closes the frame and
 * clears [list] once the engine has read it.
 */
class PanoAttachImage(@JvmField var list: Any?)

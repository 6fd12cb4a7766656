package com.motorola.camera.ui.widgets.gl

/**
 * The shared context of the main preview renderer: a secondary surface creates its EGL context
 * from the renderer's and draws under the renderer's draw lock.
 */
class RendererSharedContext(@JvmField val renderer: SurfaceTextureRenderer) : SharedContext

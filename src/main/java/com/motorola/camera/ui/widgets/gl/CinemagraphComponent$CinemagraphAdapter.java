package com.motorola.camera.ui.widgets.gl;

/**
 * Marker type for entries in mAdapters.
 */
public interface CinemagraphComponent$CinemagraphAdapter {}

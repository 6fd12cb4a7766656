/*
 * A plain holder with two public mutable fields and no behaviour; both fields stay null until a
 * producer fills them.
 */
package com.motorola.camera.ui.layoutmanager;

import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;

/**
 * How the preview texture is fitted into a view: the layout managers' getPreviewFitTransform
 * result. The field names are the ones its readers use: drmSession holds the rotation applied to
 * the preview, format the half-extents of the fitted preview per axis (x, y) with z = 1.
 */
public final class PreviewFitTransform {
    public Rotation drmSession;
    public Vector3F format;
}

/*
 * Holds one selected effect for rendering: the single effect or its portrait and landscape pair,
 * its type, and a start time set on first draw.
 */
package com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect;

import android.graphics.PointF;

import com.meicam.effect.sdk.NvsEffect;

public final class RenderEffectItem {
    public NvsEffect effect;
    public NvsEffect portraitEffect;
    public NvsEffect landscapeEffect;
    public int selectedFrameIndex;
    public int selectedEffectIndex;
    public String selectedEffectName;
    public long startTimeStamp;
    public PointF clickPosition;
    public int effectType;
}

/*
 * Pairs each program with its vertex and fragment raw resources: ShaderCache reads every pair
 * ahead of time, and Shader compiles one pair. Several types reuse a source. vshader_position
 * serves COLOR, GRADIENT, SECONDARY_GRADIENT, SMOOTH_RECTANGLE, ARC_RECTANGLE and FRONT_FLASH, and
 * SMOOTH_RECTANGLE and ARC_RECTANGLE also share a fragment shader, so they build the same program
 * under two ids. A type added at the end keeps every existing id. Inserting a new second type
 * would instead make COLOR id 3 and shift every later id.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera3.R;

/**
 * The programs the textures draw with, each a vertex and a fragment shader held in res/raw. The
 * renderer builds one {@link Shader} per type on the first frames and keeps it at the type's
 * ordinal; textures ask for it by id, which is the ordinal plus one (see
 * {@link SurfaceTextureRenderer#getShader(int)}), so the order of the types is fixed.
 */
public enum ShaderType {
    /** 1: the camera preview from an external OES texture (DefaultViewfinder). */
    PREVIEW(R.raw.vshader_preview, R.raw.fshader_preview),
    /** 2: one flat color (RectangleTexture, LineTexture). */
    COLOR(R.raw.vshader_position, R.raw.fshader_color),
    /** 3: the colors of the vertices (TriangleTexture, FrameTexture). */
    VERTEX_COLOR(R.raw.vshader_color, R.raw.fshader_vertex_color),
    /** 4: a bitmap (BitmapTexture and its subclasses). */
    TEXTURE(R.raw.vshader_texture, R.raw.fshader_texture),
    /** 5: a frame buffer drawn back with an opacity mask (OffScreenTexture). */
    OFFSCREEN(R.raw.vshader_texture_color, R.raw.fshader_offscreen),
    /** 6: an NV21 frame from two textures (YuvTexture). */
    YUV(R.raw.vshader_yuv, R.raw.fshader_yuv),
    /** 7: one pass of a separable blur (BlurPreviewTexture). */
    BLUR(R.raw.vshader_blur, R.raw.fshader_blur),
    /** 8: one color faded along a direction (GradientTexture). */
    GRADIENT(R.raw.vshader_position, R.raw.fshader_gradient),
    /** 9: one color between two opacities (SecondaryGradientTexture). */
    SECONDARY_GRADIENT(R.raw.vshader_position, R.raw.fshader_secondary_gradient),
    /** 10: a bitmap's alpha filled with one color. */
    TEXTURE_TINT(R.raw.vshader_texture, R.raw.fshader_texture_tint),
    /** 11: a disc or arc, optionally dashed (CircleTexture). */
    CIRCLE(R.raw.vshader_color, R.raw.fshader_circle),
    /** 12: a disc in the colors of the vertices (FrameTexture). */
    DISC_COLOR(R.raw.vshader_color, R.raw.fshader_disc_color),
    /** 13: a rectangle with round corners in the colors of the vertices (RoundedRectangleTexture). */
    ROUNDED_RECTANGLE(R.raw.vshader_color, R.raw.fshader_rounded_rectangle),
    /** 14: a filled, outlined rectangle with round corners (SmoothRectangleTexture). */
    SMOOTH_RECTANGLE(R.raw.vshader_position, R.raw.fshader_smooth_rectangle),
    /** 15: the same shape for ArcRectangleTexture. */
    ARC_RECTANGLE(R.raw.vshader_position, R.raw.fshader_smooth_rectangle),
    /** 16: the front flash around the preview window (FrontDisplayFlashTexture). */
    FRONT_FLASH(R.raw.vshader_position, R.raw.fshader_front_flash),
    /** 17: the stencil pass of the preview (PreviewStencilTexture). */
    STENCIL(R.raw.vshader_stencil, R.raw.fshader_stencil),
    /** 18: part of a ring (RingTexture). */
    RING(R.raw.vshader_texture, R.raw.fshader_ring);

    /**
     * Raw resource id of the vertex source; ShaderCache keys its text by this id, so the types
     * that share it share one cached copy.
     */
    private final int mVshaderSourceId;
    /**
     * Raw resource id of the fragment source, keyed and shared in ShaderCache the same way.
     */
    private final int mFshaderSourceId;

    ShaderType(int vshaderSourceId, int fshaderSourceId) {
        mVshaderSourceId = vshaderSourceId;
        mFshaderSourceId = fshaderSourceId;
    }

    public int getMVshaderSourceId() {
        return mVshaderSourceId;
    }

    public int getMFshaderSourceId() {
        return mFshaderSourceId;
    }
}

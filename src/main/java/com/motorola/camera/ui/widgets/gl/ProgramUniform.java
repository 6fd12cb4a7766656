/*
 * Wraps one uniform location and writes values to it for the program currently in use, as
 * glUniform calls always do. The overloads take a float, an int (glUniform1i, the call GL takes
 * for sampler units) or a float array whose length picks the GL call. Every setter returns quietly
 * when the location is -1, so a texture may set any UniformKey on any Shader without knowing which
 * uniforms that program declares.
 */
package com.motorola.camera.ui.widgets.gl;

import android.opengl.GLES20;

/**
 * One uniform of a linked shader program. The location is looked up once, when the program is
 * linked; a uniform the program does not declare has location -1 and its values are dropped.
 */
public final class ProgramUniform {

    /**
     * The uniforms the texture shaders declare, by their GLSL names.
     */
    public enum UniformKey {
        MVP_MATRIX("uMVPMatrix"),
        ST_MATRIX("uSTMatrix"),
        OPACITY("uOpacity"),
        OPACITY_FROM("uOpacityFrom"),
        OPACITY_TO("uOpacityTo"),
        OPACITY_FROM2("uOpacityFrom2"),
        OPACITY_TO2("uOpacityTo2"),
        OPACITY_BOTTOM("uOpacityBottom"),
        ALPHA("uAlpha"),
        ALPHA_CHANGE("uAlphaChange"),
        COLOR("uColor"),
        COLOR_BG("uColorBg"),
        TEXTURE("uTexture"),
        Y_TEXTURE("uYTexture"),
        UV_TEXTURE("uUVTexture"),
        MASK("uMask"),
        SIZE("uSize"),
        MIDDLE_SIZE("uMiddleSize"),
        HOLLOW_SIZE("uHollowSize"),
        HOLLOW_TOP("uHollowTop"),
        RADIUS("uRadius"),
        LINE_WIDTH("uLineWidth"),
        FACTOR("uFactor"),
        ANGLES("uAngles"),
        DASH("uDash"),
        DIAGONAL("uDiagonal"),
        DIRECTION("uDirection"),
        DARKNESS("uDarkness"),
        INVERT("uInvert"),
        SHAPE_CHANGE("uShapeChange"),
        TOP_GUIDE("uTopGuide");

        public final String mName;

        UniformKey(String name) {
            mName = name;
        }
    }

    public final UniformKey mKey;
    public final int mLocation;

    public ProgramUniform(int program, UniformKey key) {
        mKey = key;
        // glGetUniformLocation returns -1 for a name the program lacks, and also for a uniform the
        // GLSL compiler dropped as unused.
        mLocation = GLES20.glGetUniformLocation(program, key.mName);
    }

    public void setValue(float value) {
        if (mLocation < 0) return;
        GLES20.glUniform1f(mLocation, value);
        GlToolBox.checkGlError("glUniform1f");
    }

    public void setValue(int value) {
        if (mLocation < 0) return;
        // Sampler uniforms such as uTexture take a texture unit number through this call, e.g. 0
        // for GL_TEXTURE0.
        GLES20.glUniform1i(mLocation, value);
        GlToolBox.checkGlError("glUniform1i");
    }

    /**
     * The length of the array picks the uniform type: 16 values are a 4x4 matrix, 2 to 4 values a
     * vector, any other length an array of floats.
     */
    public void setValue(float[] value) {
        if (mLocation < 0 || value == null) return;
        // Worked cases: 16 floats become one column-major 4x4 matrix (transpose is false), and 3
        // floats become a vec3. An array of 1 or 5 floats goes to glUniform1fv with a count of 1
        // or 5, and an empty array passes a count of 0.
        switch (value.length) {
            case 16:
                GLES20.glUniformMatrix4fv(mLocation, 1, false, value, 0);
                break;
            case 4:
                GLES20.glUniform4fv(mLocation, 1, value, 0);
                break;
            case 3:
                GLES20.glUniform3fv(mLocation, 1, value, 0);
                break;
            case 2:
                GLES20.glUniform2fv(mLocation, 1, value, 0);
                break;
            default:
                GLES20.glUniform1fv(mLocation, value.length, value, 0);
                break;
        }
        GlToolBox.checkGlError("glUniform " + mKey);
    }
}

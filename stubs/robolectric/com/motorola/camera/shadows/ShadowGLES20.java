/*
 * Other names give "" here, not a real driver's vendor or version.
 */
package com.motorola.camera.shadows;

import android.opengl.GLES20;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL driver's string queries, on top of Robolectric's own GLES20 shadow (which lacks glGetString):
 * the driver names the external-image extensions that the preview's texture needs, and nothing else.
 */
@Implements(value = GLES20.class, isInAndroidSdk = false)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? "GL_OES_EGL_image_external GL_OES_EGL_image_external_essl3" : "";
    }
}

/*
 * Static OpenGL ES 2.0 helpers, each wrapping a single GLES20 call and then calling checkGlError,
 * so a failure is reported under the name of the call that caused it. They also map points between
 * Android touch space and a centred, y-up GL space, upload bitmaps to the bound 2D texture and set
 * up stencil masking from a preview stencil texture. A set of RGBA colour constants is defined
 * here too. Every GL call needs a current GL context on the calling thread.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;

import java.util.Collections;

public abstract class GlToolBox {
    private static final String TAG = "GlToolBox";
    public static int sVersion;

    static {
        Collections.synchronizedMap(new ArrayMap<>(1));
    }

    /**
     * Colours in red, green, blue, alpha order with components from 0 to 1. Each
     * TRANSPARENT_NN_BLACK entry is black with alpha NN/100, for example 0.38 for
     * TRANSPARENT_38_BLACK.
     */
    public enum Color {
        APP_THEME(new float[]{1.0f, 1.0f, 1.0f, 1.0f}),
        APP_ACCENT(new float[]{0.8f, 0.86f, 0.22f, 1.0f}),
        WHITE(new float[]{1.0f, 1.0f, 1.0f, 1.0f}),
        WHITE_BG(new float[]{1.0f, 1.0f, 1.0f, 0.2f}),
        BLACK(new float[]{0.0f, 0.0f, 0.0f, 1.0f}),
        LT_GRAY(new float[]{0.82f, 0.82f, 0.82f, 1.0f}),
        LN_GRAY(new float[]{0.875f, 0.875f, 0.875f, 1.0f}),
        DK_GRAY(new float[]{0.66f, 0.66f, 0.66f, 1.0f}),
        GRAY(new float[]{0.5f, 0.5f, 0.5f, 1.0f}),
        RED(new float[]{1.0f, 0.0f, 0.0f, 1.0f}),
        BLUE(new float[]{0.0f, 0.0f, 1.0f, 1.0f}),
        GREEN(new float[]{0.0f, 1.0f, 0.0f, 1.0f}),
        YELLOW(new float[]{1.0f, 1.0f, 0.0f, 1.0f}),
        ANAKIWA(new float[]{0.5f, 0.82f, 1.0f, 1.0f}),
        PRIMARY(new float[]{1.0f, 0.71764f, 0.0196f, 1.0f}),
        TRANSPARENT_W(new float[]{1.0f, 1.0f, 1.0f, 0.0f}),
        TRANSPARENT(new float[]{0.0f, 0.0f, 0.0f, 0.0f}),
        TRANSPARENT_38_BLACK(new float[]{0.0f, 0.0f, 0.0f, 0.38f}),
        TRANSPARENT_40_BLACK(new float[]{0.0f, 0.0f, 0.0f, 0.4f}),
        TRANSPARENT_50_BLACK(new float[]{0.0f, 0.0f, 0.0f, 0.5f}),
        TRANSPARENT_65_BLACK(new float[]{0.0f, 0.0f, 0.0f, 0.65f}),
        TRANSPARENT_75_BLACK(new float[]{0.0f, 0.0f, 0.0f, 0.75f}),
        TRANSPARENT_05_WHITE(new float[]{1.0f, 1.0f, 1.0f, 0.05f}),
        BG_GRAY(new float[]{0.22f, 0.29f, 0.31f, 0.75f});
        
        /**
         * mValue is the array passed to the constructor, so every reader of a constant gets the
         * same array instance.
         */
        public final float[] mValue;

        private Color(float[] value) {
            this.mValue = value;
        }
    }

    public static void activeTexture(int texture) {
        GLES20.glActiveTexture(texture);
        checkGlError("glActiveTexture");
    }

    public static void bindBuffer(int vbo) {
        // Always binds to the GL_ARRAY_BUFFER target, and a vbo of 0 unbinds it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        checkGlError("glBindBuffer");
    }

    public static void bindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
        checkGlError("glBindFramebuffer");
    }

    public static void bindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        checkGlError("glBindTexture");
    }

    public static void blendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
        checkGlError("glBlendFunc");
    }

    public static void checkGlError(String op) {
        // glGetError returns one recorded error flag and clears it. One check therefore reports at
        // most one pending error, and that error may come from an earlier call.
        int error = GLES20.glGetError();
        if (error != 0) {
            String highlevelError;
            String msg = new StringBuilder(String.valueOf(op)).append(": ").toString();
            switch (error) {
                case 0:
                    highlevelError = "GL_NO_ERROR";
                    break;
                case 1280:
                    highlevelError = "GL_INVALID_ENUM";
                    break;
                case 1281:
                    highlevelError = "GL_INVALID_VALUE";
                    break;
                case 1282:
                    highlevelError = "GL_INVALID_OPERATION";
                    break;
                case 1285:
                    highlevelError = "GL_OUT_OF_MEMORY";
                    break;
                case 1286:
                    highlevelError = "GL_INVALID_FRAMEBUFFER_OPERATION";
                    break;
                default:
                    // Codes without a name are shown in lowercase hex, so 1290 becomes
                    // glGetError(50a).
                    highlevelError = String.format("glGetError(%x)", new Object[]{Integer.valueOf(error)});
                    break;
            }
            msg = new StringBuilder(String.valueOf(msg)).append(highlevelError).toString();
            // Enum, value, operation and framebuffer errors are only logged with a stack trace, so
            // rendering goes on. Out of memory becomes an OutOfMemoryError and any other code a
            // RuntimeException. For example, glBindTexture with error 1282 logs "glBindTexture:
            // GL_INVALID_OPERATION".
            switch (error) {
                case 1280:
                case 1281:
                case 1282:
                case 1286:
                    Log.e(TAG, msg, new Throwable());
                    return;
                case 1285:
                    throw new OutOfMemoryError(msg);
                default:
                    throw new RuntimeException(msg);
            }
        }
    }

    public static void clear(int mask) {
        GLES20.glClear(mask);
        checkGlError("glClear");
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        checkGlError("glClearColor");
    }

    // Moves the origin to the preview centre and flips the y axis
    public static MotionEvent convertToGlWorldCoords(MotionEvent event, PreviewSize size) {
        // MotionEvent.obtain returns a copy, so the caller's event stays unchanged and the caller
        // should recycle the returned one. On a 1080x1920 preview, a touch at (540, 0) is
        // translated to (0, -960) and flipped to (0, 960), so the top edge has positive y.
        MotionEvent glEvent = MotionEvent.obtain(event);
        Matrix matrix = new Matrix();
        matrix.preTranslate(size.width / -2.0f, size.height / -2.0f);
        matrix.postScale(1.0f, -1.0f);
        glEvent.transform(matrix);
        return glEvent;
    }

    // Inverse of convertToGlWorldCoords for a single point
    public static PointF convertToTouchCoords(Vector3F point, PreviewSize size) {
        // Calling preScale after postTranslate makes the matrix scale first and then translate. On
        // a 1080x1920 preview, (0, 960) flips to (0, -960) and moves to (540, 0). z is ignored.
        Matrix matrix = new Matrix();
        matrix.postTranslate(size.width / 2.0f, size.height / 2.0f);
        matrix.preScale(1.0f, -1.0f);
        float[] src = {point.x, point.y};
        float[] dst = new float[2];
        matrix.mapPoints(dst, src);
        return new PointF(dst[0], dst[1]);
    }

    public static Bitmap createSafeBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Copies the pixels through an int array of width*height colours into a new ARGB_8888
        // bitmap. The source is neither changed nor recycled.
        int[] colors = new int[(width * height)];
        src.getPixels(colors, 0, width, 0, 0, width, height);
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    public static void deleteTexture(int texture) {
        // glDeleteTextures ignores 0 and names that are not textures.
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        checkGlError("glDeleteTextures");
    }

    public static void drawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
        checkGlError("glDrawArrays");
    }

    public static void enable(int cap) {
        GLES20.glEnable(cap);
        checkGlError("glEnable");
    }

    public static void enableStencil(PreviewStencilTexture s, boolean isNegated, float[] mvpMatrix, float[] texMatrix) {
        enable(2960);
        GLES20.glStencilOp(7680, 7680, 7681);
        checkGlError("glStencilOp");
        clear(1024);
        // With the stencil buffer just cleared, colour and depth writes are turned off while the
        // stencil texture is drawn. That draw therefore writes only stencil values, and the masks
        // are restored right after it.
        GLES20.glColorMask(false, false, false, false);
        checkGlError("glColorMask");
        GLES20.glDepthMask(false);
        checkGlError("glDepthMask");
        GLES20.glStencilFunc(519, 1, 255);
        checkGlError("glStencilFunc");
        GLES20.glStencilMask(255);
        checkGlError("glStencilMask");
        s.draw(mvpMatrix, texMatrix);
        GLES20.glColorMask(true, true, true, true);
        checkGlError("glColorMask");
        GLES20.glDepthMask(true);
        checkGlError("glDepthMask");
        // Later draws are tested against reference 1 under mask 255, and isNegated picks which of
        // two comparisons applies. Stencil writes are masked to 0 so those draws leave the mask
        // alone. The stencil test stays enabled when this returns.
        GLES20.glStencilOp(7680, 7680, 7680);
        checkGlError("glStencilOp");
        GLES20.glStencilFunc(isNegated ? 514 : 517, 1, 255);
        checkGlError("glStencilFunc");
        GLES20.glStencilMask(0);
        checkGlError("glStencilMask");
    }

    public static int generateTexture(int target) {
        // Creates one texture name, binds it to target and leaves it bound, then sets four
        // parameters on GL_TEXTURE_2D. The caller gets the name and should release it with
        // deleteTexture.
        int[] texture = new int[]{0};
        GLES20.glGenTextures(1, texture, 0);
        checkGlError("glGenTextures");
        bindTexture(target, texture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10241, 9729.0f);
        checkGlError("glTexParameterf");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10240, 9729.0f);
        checkGlError("glTexParameterf");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 10242, 33071);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 10243, 33071);
        checkGlError("glTexParameteri");
        return texture[0];
    }

    public static void getProgramiv(int program, int pname, int[] params) {
        GLES20.glGetProgramiv(program, pname, params, 0);
        checkGlError("glGetProgramiv");
    }

    public static void texImage2D(Bitmap bitmap) {
        boolean isAsIs;
        Bitmap.Config c = bitmap.getConfig();
        // Bitmaps in these four configs are uploaded directly. Any other config, including a null
        // one, goes through a temporary ARGB_8888 copy that is recycled right after the upload.
        if (Bitmap.Config.ALPHA_8 == c || Bitmap.Config.ARGB_4444 == c || Bitmap.Config.ARGB_8888 == c || Bitmap.Config.RGB_565 == c) {
            isAsIs = true;
        } else {
            isAsIs = false;
        }
        if (isAsIs) {
            // Uploads to mip level 0 of the texture bound to GL_TEXTURE_2D on the active unit, so
            // a texture must be bound first, for example by generateTexture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            Log.w(TAG, "Create temporary Bitmap for texImage2D");
            Bitmap temp = createSafeBitmap(bitmap);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, temp, 0);
            temp.recycle();
        }
        checkGlError("texImage2D");
    }
}

/*
 * Compiles, links and indexes one GL program. The constructor reads both sources (from ShaderCache
 * when they are there), compiles each, links them, then looks up every AttributeKey and UniformKey
 * once, so later setters cost only a map lookup and a GL call. Compile and link errors are logged,
 * not thrown, so a program that fails still yields a Shader whose locations come back -1 and whose
 * setters skip them. Every call needs the renderer's EGL context current on the calling thread.
 */
package com.motorola.camera.ui.widgets.gl;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.CameraApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

/**
 * A linked GL program built from a vertex and a fragment shader held as raw resources. It is
 * created on the GL thread; textures select it with {@link #use()}, set their attributes and
 * uniforms through it, then draw.
 */
public final class Shader {
    private static final String TAG = "Shader";

    /**
     * Name returned by glCreateProgram, which is 0 if GL could not create the program.
     */
    public final int mProgram;
    /**
     * An EnumMap visits keys in declaration order, so pushAttributes goes through POSITION,
     * TEXTURE_COORD and COLOR in that order.
     */
    public final EnumMap<ProgramAttribute.AttributeKey, ProgramAttribute> mAttributes =
            new EnumMap<>(ProgramAttribute.AttributeKey.class);
    public final EnumMap<ProgramUniform.UniformKey, ProgramUniform> mUniforms =
            new EnumMap<>(ProgramUniform.UniformKey.class);

    public Shader(int vertexShaderId, int fragmentShaderId) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readSource(vertexShaderId));
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readSource(fragmentShaderId));
        int program = GLES20.glCreateProgram();
        GlToolBox.checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GlToolBox.checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        GlToolBox.checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GlToolBox.getProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // The shaders stay attached to the program; flagging them frees them with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        mProgram = program;
        // Every key gets an entry whether or not this program declares it, so getProgramAttribute
        // and setUniformValue never meet a null entry for a non-null key.
        for (ProgramAttribute.AttributeKey key : ProgramAttribute.AttributeKey.values()) {
            mAttributes.put(key, new ProgramAttribute(program, key));
        }
        for (ProgramUniform.UniformKey key : ProgramUniform.UniformKey.values()) {
            mUniforms.put(key, new ProgramUniform(program, key));
        }
    }

    static String readSource(int resId) {
        // Sources read ahead by ShaderCache are taken from it; the others are read here.
        String cached = ShaderCache.getInstance().getSource(resId);
        if (cached != null) {
            return cached;
        }
        // Reads the raw resource into memory, each read taking at most 1024 bytes; a 2,500-byte
        // source needs at least three reads before read returns -1.
        try (InputStream in = CameraApp.sInstance.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Log.e(TAG, "Could not read shader source " + resId, e);
            // Returns an empty string instead of throwing, so construction goes on and the failure
            // shows up in the compile log; ShaderCache does not store such a result.
            return "";
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GlToolBox.checkGlError("glCreateShader");
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed shader is still returned and attached, so the link step fails too and logs its
        // own message.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(mProgram);
        GlToolBox.checkGlError("glUseProgram");
    }

    public ProgramAttribute getProgramAttribute(ProgramAttribute.AttributeKey key) {
        return mAttributes.get(key);
    }

    /**
     * Hands the attributes set since the last push to GL.
     */
    public void pushAttributes() {
        for (ProgramAttribute attribute : mAttributes.values()) {
            attribute.push();
        }
    }

    /**
     * The key's uniform is written to the program made current by use(), so use() must come first.
     */
    public void setUniformValue(ProgramUniform.UniformKey key, float value) {
        mUniforms.get(key).setValue(value);
    }

    public void setUniformValue(ProgramUniform.UniformKey key, int value) {
        mUniforms.get(key).setValue(value);
    }

    public void setUniformValue(ProgramUniform.UniformKey key, float[] value) {
        mUniforms.get(key).setValue(value);
    }
}

package com.dalnoren.panorama.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Various utility methods used in GL.
 *
 */
public class GlUtil {

    private static String tag = "GLUtils";

    /**
     * Gets the location of a named variable in the shader program.
     */
    public static int getUniformLocation(int programId, String name) {

        // Returns 0 for programId 0 without querying GL.
        if (programId == 0) {return 0;}
        int variableLocation = GLES20.glGetUniformLocation(programId, name);
        GlUtil.checkGlErrorWithMessage(tag, "glGetUniformLocation " + name);
        return variableLocation;
    }

    /**
     * Generates a new texture.
     */
    public static int loadTexture(final InputStream textureStream) {

        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set texture repetition behavior.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        // S repeats so the horizontal wrap joins up; T clamps so the top and bottom edges do not
        // bleed into each other.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the data from the buffer into the texture handle.
        final Bitmap bitmap;
        // The stream is closed even if decoding throws; errors while closing are dropped.
        try {
            bitmap = BitmapFactory.decodeStream(textureStream);
        } finally {
            try {
                textureStream.close();
            }catch (IOException ex) {
                // Ignore errors closing streams.
            }
        }

        // Recycle the bitmap, since its data has been loaded into OpenGL; data that does not
        // decode leaves the texture empty.
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }

        // Leaves texture unit binding at 0 so later texture calls do not change this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return textureHandle[0];
    }

    /**
     * Checks for a GL error.
     */
    public static void checkGlError(String tag) {

        int error;

        // Only logs; unlike checkGlErrorWithMessage it never throws, so drawing carries on after
        // an error.
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            RuntimeException e = new RuntimeException("glGetError " + error);
            // Index 2 of the stack trace is the caller's frame: line 0 is the message, line 1 this
            // method.
            Log.d(GlUtil.tag, "glGetError() == " + error + "? " + Log.getStackTraceString(e).split("\n")[2]);
        }
    }

    /**
     * Checks for a GL error with message.
     */
    public static void checkGlErrorWithMessage(String logTag, String message) {

        int error;

        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            RuntimeException e = new RuntimeException(message + ": glGetError " + error);
            Log.d(GlUtil.tag, "glGetError() == " + error + "? " + Log.getStackTraceString(e).split("\n")[2]);
            // Throws after logging, so construction steps that use this stop at the first GL
            // error.
            throw e;
        }
    }

    public static int compileShader(int shaderType, String source) {

        int shader = GLES20.glCreateShader(shaderType);

        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // On failure the shader is deleted and 0 returned; callers treat 0 as "no shader".
            if (compiled[0] == 0) {
                Log.e(tag, "Could not compile shader " + shaderType + ":");
                Log.e(tag, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }
}

/*
 * Compiles a vertex and fragment shader, links them into a GL program with fixed attribute slots,
 * then sets uniforms on it and switches it in and out of use. A failure in compiling, creating or
 * linking leaves programId at 0 and is logged. The static currentProgram, shared by all instances,
 * lets use() skip glUseProgram when this program is already active. release() clears it so the
 * next use() binds again.
 */
package com.dalnoren.panorama.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Class to manage a GL shader program.
 *
 */

public class GlProgram {

    private static GlProgram currentProgram;

    private static String tag = "GLProgram";
    /**
     * GL name of the linked program; 0 marks a program that could not be built.
     */
    private int programId = 0;

    /**
     * Creates a new GL Shader program object.
     */
    public GlProgram(String vertexShader, String fragmentShader) {

        int vertex;
        int fragment;

        // compileShader returns 0 when shader creation or compilation fails, so either result
        // being 0 skips program creation.
        vertex = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        fragment = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        if (vertex != 0 && fragment != 0) {

            programId = GLES20.glCreateProgram();
            if (programId != 0) {
                GLES20.glAttachShader(programId, vertex);
                GlUtil.checkGlErrorWithMessage(tag, "glAttachShader");

                GLES20.glAttachShader(programId, fragment);
                GlUtil.checkGlErrorWithMessage(tag, "glAttachShader");

                // Attribute locations only apply at link time, so they are bound first; slots 0
                // and 3 are the ones the meshes feed with positions and texture coordinates.
                GLES20.glBindAttribLocation(programId, 0, "a_position");
                GlUtil.checkGlErrorWithMessage(tag, "glBindAttribLocation position");

                GLES20.glBindAttribLocation(programId, 3, "a_texCoord0");
                GlUtil.checkGlErrorWithMessage(tag, "glBindAttribLocation texcoord");

                GLES20.glLinkProgram(programId);

                // Check if we were able to link this program.
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
                // A failed link deletes the program and resets programId to 0.
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    Log.e(tag, "Could not link program: " + GLES20.glGetProgramInfoLog(programId));
                    GLES20.glDeleteProgram(programId);
                    programId = 0;
                }
            }
        }

        if (programId == 0) {
            Log.e(tag, "Program not valid");
        }

        // Once linking has run, the program keeps its executable, so the shader objects are
        // deleted here, including on the failure paths.
        if (vertex != 0) {
            GLES20.glDeleteShader(vertex);
        }

        if (fragment != 0) {
            GLES20.glDeleteShader(fragment);
        }
    }

    /**
     * Sets the program as the current program in use by GLES.
     */
    public void use() {

        if (currentProgram != this) {
            currentProgram = this;
            GLES20.glUseProgram(programId);
            GlUtil.checkGlError(tag);
        }
    }

    /**
     * Sets a four component float vector uniform.
     */
    public void setUniform4f(String variableName, float x, float y, float z, float w) {

        int variableLocation = GlUtil.getUniformLocation(programId, variableName);
        if (variableLocation >= 0) {

            GLES20.glUniform4f(variableLocation, x, y, z, w);
        }
    }

    /**
     * Sets a uniform 4x4 matrix.
     */
    public void setUniformMatrix4(String variableName, int count, boolean transpose, float[] matrix, int offset) {

        int variableLocation = GlUtil.getUniformLocation(programId, variableName);
        if (variableLocation >= 0) {
            GLES20.glUniformMatrix4fv(variableLocation, count, transpose, matrix, offset);
        }
    }

    /**
     * Stops using the current program.
     */
    public void release() {
        currentProgram = null;
        GLES20.glUseProgram(0);
    }
}

package com.dalnoren.panorama.mesh;

import android.opengl.GLES20;

import com.dalnoren.panorama.gl.GlUtil;

import java.nio.FloatBuffer;

public class Mesh extends Shape{

    protected FloatBuffer vertexBuffer;

    /**
     * Enables the position and texture coordinate attributes for this mesh.
     */
    public void enableAttributes() {

        GlUtil.checkGlError("Mesh");

        // Each vertex is 5 floats (x, y, z, u, v), so the stride is 20 bytes; it must match the
        // layout written by addVertex.
        int stride = 5 * 4;
        // Pass in the location information
        GLES20.glEnableVertexAttribArray(0);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        GlUtil.checkGlError("Mesh");

        // Pass in the texture coordinate information
        GLES20.glEnableVertexAttribArray(3);
        // Moves the start to float index 3, where u begins, so the texture pointer skips x, y and
        // z.
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(3, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        GlUtil.checkGlError("Mesh");

    }

    /**
     * Appends a vertex (position and texture coordinate) to the mesh.
     */
    protected void addVertex(float x, float y, float z, float u, float v) {
        vertexBuffer.put(x);
        vertexBuffer.put(y);
        vertexBuffer.put(z);
        vertexBuffer.put(u);
        vertexBuffer.put(v);
    }

    /**
     * Draws the mesh as a triangle strip.
     */
    public void draw() {
        // Capacity counts floats; dividing by 5 gives the vertex count, e.g. 20 floats → 4
        // vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.capacity() / 5);
        GlUtil.checkGlError("Mesh");
    }

    /**
     * Disable attributes.
     */
    public void disableAttributes() {
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(3);
        GlUtil.checkGlError("Mesh");
    }
}

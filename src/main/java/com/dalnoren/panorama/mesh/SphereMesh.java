/*
 * Builds a sphere as one triangle strip of interleaved x, y, z, u, v floats in a direct
 * native-order buffer. The constructor computes a grid of slices by stacks vertices, then unrolls
 * each band between adjacent rows into the strip, joined by repeated vertices. Drawing runs
 * enableAttributes, draw, then disableAttributes on attribute slots 0 and 3.
 */
package com.dalnoren.panorama.mesh;

import android.opengl.GLES20;

import com.dalnoren.panorama.gl.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A sphere mesh.
 *
 */
public class SphereMesh extends Shape{

    private int vertexCount = 0;
    private float[] vertexData;
    private FloatBuffer vertexBuffer;

    public SphereMesh(float radius, int slices, int stacks) {

        float positions[][] = new float[slices * stacks][5];

        for (int v = 0; v < stacks; v++) {

            double  normalizedV = v;
            // Maps row v into 0..1; stacks must be at least 2, as stacks of 1 divides 0 by 0 and
            // gives NaN.
            normalizedV /= stacks - 1;
            // Cosine easing packs rows closer near the poles: with stacks 5, row 1 gives (1 -
            // cos(π/4)) / 2 ≈ 0.146 instead of 0.25. Row 0 gets z -radius, the last row +radius.
            normalizedV = (1.0d - Math.cos(normalizedV * Math.PI)) / 2.0d;
            double phi = Math.PI * (1.0 - normalizedV);

            double z = radius * Math.cos(phi);
            double currentRadius = radius * Math.sin(phi);

            for (int u = 0; u < slices; u++) {
                double  normalizedU = ((double) u)/ (slices - 1);
                double  theta = Math.PI * (normalizedU * 2.0d - 1.0d);
                // Exactly -π makes the seam column repeat the first column's position while its
                // texture u stays 1.
                if (u == (slices - 1)) {
                    theta = -Math.PI;
                }
                double x = currentRadius * Math.sin(theta);
                double y = currentRadius * Math.cos(theta);
                positions[(v * (slices)) + (u) ] = new float[] {(float) x, (float) y,(float) z, (float) normalizedU, (float)normalizedV};
            }
        }

        // Per band: a leading repeat, six vertices per quad, a trailing repeat, 5 floats each;
        // slices 3 and stacks 3 give (2 * 6 + 2) * 5 * 2 = 140 floats.
        vertexData = new float[ ((slices - 1) * 6 + 2 )* 5 * (stacks - 1)]; // 5 is x,y,z + u,v for each vertex.

        for(int v = 0; v < stacks-1; v++) {

            int rowStart = (v) * (slices);
            int nextRowStart = (v + 1) * (slices);

            System.arraycopy(positions[rowStart],0,vertexData,vertexCount, 5);
            vertexCount += 5;

            for(int u = 0; u < slices - 1; u++) {


                int nextRowIndex = nextRowStart + u;

                // Six vertices per quad: triangles (row u, next row u, row u + 1) and (next row u,
                // next row u + 1, row u + 1).
                System.arraycopy(positions[rowStart + u],0,vertexData,vertexCount, 5);
                vertexCount += 5;

                System.arraycopy(positions[nextRowIndex],0,vertexData,vertexCount, 5);
                vertexCount += 5;

                System.arraycopy(positions[rowStart + u + 1],0,vertexData,vertexCount, 5);
                vertexCount += 5;

                System.arraycopy(positions[nextRowIndex],0,vertexData,vertexCount, 5);
                vertexCount += 5;

                System.arraycopy(positions[nextRowIndex + 1],0,vertexData,vertexCount, 5);
                vertexCount += 5;

                System.arraycopy(positions[rowStart + u + 1],0,vertexData,vertexCount, 5);
                vertexCount += 5;
            }

            System.arraycopy(vertexData,vertexCount - 5,vertexData,vertexCount, 5);
            vertexCount += 5;
        }

        vertexBuffer = ByteBuffer.allocateDirect(vertexCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData, 0, vertexCount).position(0);
    }

    /**
     * Unbinds any buffers and enables the position and texture coordinate attributes.
     */
    public void enableAttributes() {

        // With no buffer object bound, glVertexAttribPointer reads from the Java buffer instead of
        // treating it as an offset.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GlUtil.checkGlError("Sphere");

        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(3);

        int stride = 5 * 4;

        // Each pointer starts at the buffer's current position, float 0 for positions and float 3
        // for texture coordinates, with a 20-byte stride.
        vertexBuffer.position(0);

        // Pass in the position information
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        GlUtil.checkGlError("Sphere");

        // Pass in the texture coordinate information
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(3, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        GlUtil.checkGlError("Sphere");
    }

    /**
     * Draws the triangle strip
     */
    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount / 5);
        GlUtil.checkGlError("Sphere");
    }

    /**
     * Disable attributes.
     */
    public void disableAttributes() {
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(3);
        GlUtil.checkGlError("Sphere");
    }

}

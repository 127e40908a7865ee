package com.dalnoren.panorama.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A mesh for a single textured quad.
 *
 */

public class QuadMesh extends Mesh {

    /**
     * Constructs a new quad mesh object.
     */
    public QuadMesh(float left, float bottom, float right, float top, float depth) {

        // With zero insets, u and v both span the full 0..1 range.
        buildQuad(left, bottom, right, top, depth, 0f, 0f);
    }

    /**
     * Builds the vertex buffer of the quad.
     */
    protected void buildQuad(float left, float bottom, float right, float top, float depth, float textureInsetU, float textureInsetV) {

        // 4 vertices × 5 floats (x, y, z, u, v) × 4 bytes per float = 80 bytes; direct and
        // native-ordered so GL can read it as a client-side attribute array.
        vertexBuffer = ByteBuffer.allocateDirect(4 * (3 + 2) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.position(0);

        float textureLeft = textureInsetU;
        float textureBottom = textureInsetV;
        float textureTop = 1.0f - textureInsetV;
        float textureRight = 1.0f - textureInsetU;

        // The order left-bottom, left-top, right-bottom, right-top makes the two triangles of a
        // GL_TRIANGLE_STRIP that cover the quad.
        addVertex(left, bottom, depth, textureLeft, textureBottom);
        addVertex(left, top, depth, textureLeft, textureTop);
        addVertex(right, bottom, depth, textureRight,  textureBottom);
        addVertex(right, top, depth, textureRight, textureTop);

        // Rewinds after the puts so later readers start at the first vertex.
        vertexBuffer.position(0);
    }

}

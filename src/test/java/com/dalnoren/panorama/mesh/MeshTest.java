/*
 * Checks the vertex buffers that QuadMesh and SphereMesh fill, five floats per vertex: three
 * position values, then the two texture coordinates.
 */
package com.dalnoren.panorama.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;

import org.junit.Test;

public class MeshTest {

    /**
     * Reads vertex number index as five consecutive floats with absolute get calls, so the
     * buffer's position doesn't move; index 3 reads floats 15 to 19.
     */
    private static float[] vertex(FloatBuffer buffer, int index) {
        float[] vertex = new float[5];
        for (int i = 0; i < 5; i++) vertex[i] = buffer.get(index * 5 + i);
        return vertex;
    }

    @Test
    public void quadCoversItsCornersWithTheWholeTexture() {
        QuadMesh quad = new QuadMesh(-1f, -2f, 3f, 4f, 5f);
        // Four corners of five floats each gives 20.
        assertEquals(20, quad.vertexBuffer.capacity());
        assertArrayEquals(new float[]{-1f, -2f, 5f, 0f, 0f}, vertex(quad.vertexBuffer, 0), 0f);
        assertArrayEquals(new float[]{-1f, 4f, 5f, 0f, 1f}, vertex(quad.vertexBuffer, 1), 0f);
        // Vertex 3 is the corner at the second x and second y, with u and v both 1; vertex 2 is
        // not checked.
        assertArrayEquals(new float[]{3f, 4f, 5f, 1f, 1f}, vertex(quad.vertexBuffer, 3), 0f);
    }

    @Test
    public void sphereIsOneStripFromPoleToPole() throws Exception {
        SphereMesh sphere = new SphereMesh(2f, 3, 2);
        // vertexCount and vertexBuffer are private and read by reflection, so renaming either
        // field breaks this test.
        Field count = SphereMesh.class.getDeclaredField("vertexCount");
        count.setAccessible(true);
        assertEquals(70, count.getInt(sphere));
        Field data = SphereMesh.class.getDeclaredField("vertexBuffer");
        data.setAccessible(true);
        FloatBuffer buffer = (FloatBuffer) data.get(sphere);
        // The first row is the pole at -radius, the second the pole at +radius; the strip ends on
        // the seam's last column, at the first one's position but with u = 1.
        assertArrayEquals(new float[]{0f, 0f, -2f, 0f, 0f}, vertex(buffer, 0), 1e-6f);
        assertArrayEquals(new float[]{0f, 0f, 2f, 0f, 1f}, vertex(buffer, 2), 1e-6f);
        assertArrayEquals(new float[]{0f, 0f, -2f, 1f, 0f}, vertex(buffer, 13), 1e-6f);
    }
}

/*
 * Checks eyeTextureTransform, which gives each eye a window into the video frame as u scale, v
 * scale, u offset and v offset, for the formats that setFormat and setS3d set.
 */
package com.dalnoren.panorama.view;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanoramaRendererTest {

    @Test
    public void eachEyeShowsItsHalfOfAStereoFrame() {
        PanoramaRenderer renderer = new PanoramaRenderer(RuntimeEnvironment.getApplication(), 8);
        // Without a stereo format, the whole frame goes to either eye.
        assertArrayEquals(new float[]{1f, 1f, 0f, 0f}, renderer.eyeTextureTransform(false), 0f);

        renderer.setFormat("sbs-");
        assertArrayEquals(new float[]{0.5f, 1f, 0f, 0f}, renderer.eyeTextureTransform(true), 0f);
        // The eye passed as false takes the right half, at u offset 0.5.
        assertArrayEquals(new float[]{0.5f, 1f, 0.5f, 0f}, renderer.eyeTextureTransform(false), 0f);

        renderer.setFormat("rl");
        // With "rl" the eyes swap, so the first eye now gets the right half.
        assertArrayEquals(new float[]{0.5f, 1f, 0.5f, 0f}, renderer.eyeTextureTransform(true), 0f);

        // Top and bottom: the first eye sees the top half, where v is high.
        renderer.setS3d(true, false, false);
        assertArrayEquals(new float[]{1f, 0.5f, 0f, 0.5f}, renderer.eyeTextureTransform(true), 0f);
        renderer.setFormat("s3d|bt");
        // With "bt" the first eye takes the bottom half, at v offset 0.
        assertArrayEquals(new float[]{1f, 0.5f, 0f, 0f}, renderer.eyeTextureTransform(true), 0f);
    }
}

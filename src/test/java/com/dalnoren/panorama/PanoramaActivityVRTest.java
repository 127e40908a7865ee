/*
 * Runs PanoramaActivityVR under Robolectric, where no GL thread draws, and drives the
 * GLSurfaceView.Renderer that CardboardView installed, read from GLSurfaceView's private mRenderer
 * field. The PanoramaRenderer is read from the activity's private renderer field. frame draws one
 * frame and returns false, so at the front of an || in a runUntil condition it draws a frame on
 * every poll before the real check. One test shows that drawn frames alone prepare and start a
 * WAV. The other shows that the "menu:" url loads nothing.
 */
package com.dalnoren.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.dalnoren.Media;
import com.dalnoren.panorama.view.PanoramaRenderer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityVRTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by start and used by frame, so start must run first.
     */
    private GLSurfaceView.Renderer gl;

    /**
     * Starts the activity and its surface through the GL renderer that CardboardView installed, as
     * a device's GL thread would; returns the panorama renderer.
     */
    private PanoramaRenderer start(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivityVR.class)
                .putExtra("url", url).putExtra("title", "Tone");
        PanoramaActivityVR activity = Robolectric.buildActivity(PanoramaActivityVR.class, intent).setup().get();
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        gl = (GLSurfaceView.Renderer) field.get(activity.findViewById(ViewIds.cardboard_view));
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 800, 400);
        field = PanoramaActivityVR.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (PanoramaRenderer) field.get(activity);
    }

    private boolean frame() {
        gl.onDrawFrame(null);
        // Always false, so the || that follows decides the condition.
        return false;
    }

    @Test
    public void framesPrepareTheVideoAndPlaybackStartsByItself() throws Exception {
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 2, 24000);
        PanoramaRenderer renderer = start(wav.getPath());
        // Frames alone prepare the file to its 500 ms duration.
        assertTrue(Media.runUntil(() -> frame() || renderer.getDuration() == 500, 1000));
        // The position advances without any call to start.
        assertTrue(Media.runUntil(() -> frame() || renderer.getCurrentPosition() > 0, 1000));
        assertTrue(renderer.isPlaying());
    }

    @Test
    public void menuLoadsNothing() throws Exception {
        PanoramaRenderer renderer = start("menu:");
        // frame never returns true, so this only draws frames until the 50 steps run out, and its
        // result is ignored.
        Media.runUntil(this::frame, 50);
        // The duration stays 1, with nothing loaded behind it.
        assertEquals(1, renderer.getDuration());
    }
}

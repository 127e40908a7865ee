/*
 * Drives PanoramaActivity under Robolectric with a 500 ms WAV passed as the "url" extra. start
 * builds the activity through setup. firstFrame then calls the PanoramaView's GL callbacks
 * directly with a null GL and idles the main looper, since the first drawn frame is what loads the
 * video. The tests check the title, playback through the MediaPlayerControl, the view matrix, the
 * sign handling of the private quaternion slerp, and when the MediaController shows and hides.
 * Private members are reached by reflection.
 */
package com.dalnoren.panorama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;

import com.dalnoren.Media;
import com.dalnoren.panorama.view.PanoramaView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With a null title no "title" extra is put, so the activity must fall back to its own title.
     */
    private PanoramaActivity start(String title) throws Exception {
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 2, 24000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("url", wav.getPath());
        if (title != null) {
            intent.putExtra("title", title);
        }
        return Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
    }

    /** The first frame, as the GL thread would draw it. */
    private static PanoramaView firstFrame(PanoramaActivity activity) {
        PanoramaView view = activity.findViewById(ViewIds.fullscreen_content);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 400);
        // Surface created, sized to 800 by 400, then one frame drawn, in the order a GL thread
        // calls them.
        view.onDrawFrame(null);
        // Runs whatever the frame posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A tap, past the activity's 250 ms debounce, which reads the wall clock. */
    private static void tap(PanoramaView view) throws InterruptedException {
        // 260 ms gives a 10 ms margin over the debounce, so each tap costs a quarter second of
        // real time.
        Thread.sleep(260);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP at (10, 10) is sent, with its down time equal to its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void firstFrameLoadsTheVideoAndTheControllerPlaysItToTheEnd() throws Exception {
        PanoramaActivity activity = start("Tone");
        assertEquals("Tone", activity.getTitle().toString());
        PanoramaView view = firstFrame(activity);

        MediaController.MediaPlayerControl control = view.getMediaPlayerControl();
        // Paused while the duration is awaited, then started so the run to the end begins from a
        // known state.
        control.pause();
        assertTrue(Media.runUntil(() -> view.getDuration() == 500, 1000));
        control.start();
        // At the end the viewer stops playback.
        assertTrue(Media.runUntil(() -> !view.isPlaying(), 3000));
        // The position is read once and the looper idled before the assert, so anything that read
        // posts has run before 500 is expected.
        view.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, view.getCurrentPosition());
    }

    @Test
    public void uprightHeadFacesTheFrameCentreWithItsTopUp() throws Exception {
        PanoramaView view = firstFrame(start("Tone"));
        // viewMatrix is private, so it is read by reflection.
        java.lang.reflect.Field field = PanoramaView.class.getDeclaredField("viewMatrix");
        field.setAccessible(true);
        float[] viewMatrix = (float[]) field.get(view);
        float[] eye = new float[4];
        // The frame's centre (u = 0.5) lies on the sphere's +Y, straight ahead; its top on +Z, up.
        Matrix.multiplyMV(eye, 0, viewMatrix, 0, new float[]{0, 1, 0, 0}, 0);
        // Sphere +Y maps to eye -Z, the direction the camera looks.
        assertArrayEquals(new float[]{0, 0, -1, 0}, eye, 1e-5f);
        Matrix.multiplyMV(eye, 0, viewMatrix, 0, new float[]{0, 0, 1, 0}, 0);
        // Sphere +Z maps to eye +Y, so the frame's top is up on screen.
        assertArrayEquals(new float[]{0, 1, 0, 0}, eye, 1e-5f);
    }

    @Test
    public void nearThePoleTheYawBlendsToTheSnappedYawAcrossHemispheres() throws Exception {
        // The private slerpQuaternions(from, to, t) is called by reflection; its quaternions are
        // ordered x, y, z, w.
        java.lang.reflect.Method slerp = PanoramaView.class.getDeclaredMethod("slerpQuaternions", float[].class, float[].class, float.class);
        slerp.setAccessible(true);
        // From a yaw of 350 degrees to the snapped -90: the quaternions' dot product is negative.
        float[] from = {0, 0, (float) Math.sin(Math.toRadians(175)), (float) Math.cos(Math.toRadians(175))};
        float[] to = {0, 0, (float) Math.sin(Math.toRadians(-45)), (float) Math.cos(Math.toRadians(-45))};
        float[] blended = (float[]) slerp.invoke(new PanoramaView(RuntimeEnvironment.getApplication()), from, to, 1f);
        // The same rotation as the snapped yaw, with every sign flipped.
        assertArrayEquals(new float[]{-to[0], -to[1], -to[2], -to[3]}, blended, 1e-5f);
    }

    @Test
    public void titleDefaultsToTheActivityTitle() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.title_activity_main),
                start(null).getTitle().toString());
    }

    @Test
    public void controllerShowsOnTouchWhilePlayingAndHidesLater() throws Exception {
        PanoramaActivity activity = start("Tone");
        PanoramaView view = firstFrame(activity);
        // mediaController is private, so it is read by reflection.
        java.lang.reflect.Field field = PanoramaActivity.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        MediaController controller = (MediaController) field.get(activity);

        view.pausePlayback();
        tap(view);
        // While paused a tap does not show the controller.
        assertFalse(controller.isShowing());

        // The player's thread runs by itself and may reach the end at any time, which pauses: each
        // tap while playing asks for playback first.
        view.startPlayback();
        tap(view);
        assertTrue(controller.isShowing());
        // Two seconds of looper time, with no real time passing, between the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        view.startPlayback();
        tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(controller.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Still shown after 2000 ms and gone after 3100 ms from the last tap.
        assertFalse(controller.isShowing());

        activity.finish();
        // finish stops playback.
        assertFalse(view.isPlaying());
        view.startPlayback();
        activity.finish();
        // A second finish after playback restarts stops it again, so the stop is not limited to
        // the first call.
        assertFalse(view.isPlaying());
        assertTrue(activity.isFinishing());
        // A touch while the viewer closes does nothing.
        tap(view);
        assertFalse(controller.isShowing());
    }
}

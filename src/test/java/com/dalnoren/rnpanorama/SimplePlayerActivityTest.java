/*
 * Starts SimplePlayerActivity on a generated WAV file, then checks that playback runs to its end
 * and finishes the activity, and that pausing the activity finishes it.
 */
package com.dalnoren.rnpanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dalnoren.Media;
import com.google.android.exoplayer2.Player;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<SimplePlayerActivity> start(File wav) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayerActivity.class)
                .putExtra("url", Uri.fromFile(wav).toString());
        return Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheUrlToTheEndAndFinishes() throws Exception {
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 2, 24000);
        SimplePlayerActivity activity = start(wav).get();
        assertTrue(activity.player.getPlayWhenReady());
        // The player runs on its own thread, so the test polls isFinishing until it turns true or
        // the limit runs out, and does not step playback itself.
        assertTrue(Media.runUntil(activity::isFinishing, 3000));
        // The state is read after the activity finishes, so the player must still report
        // STATE_ENDED at that point.
        assertEquals(Player.STATE_ENDED, activity.player.getPlaybackState());
    }

    @Test
    public void pauseFinishes() throws Exception {
        // A missing file: the player's thread, which runs by itself, can't end it first.
        ActivityController<SimplePlayerActivity> controller = start(new File(tmp.getRoot(), "missing.wav"));
        // Not finishing yet, so the finishing seen after pause comes from onPause and not from an
        // error in playback.
        assertFalse(controller.get().isFinishing());
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }
}

/*
 * Plays small WAV files made by Media.writeWav through DalnorenPlayer under Robolectric: from a
 * file Uri, from a bare path, and from a local HttpServer that answers only when a request header
 * matches. playsToTheEnd sets an end listener, calls prepareAsync and start, then drives the
 * loopers through Media.runUntil within a step budget. A false result means the end did not arrive
 * in that budget. A subclass of EightBallAudioProcessor counts the bytes it is handed and records
 * the orientation it gets, so one test checks both that every PCM byte passes through it and how
 * the player orders the quaternion's parts.
 */
package com.dalnoren.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.dalnoren.Media;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DalnorenPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The 8Ball processor, counting what the audio sink hands it. */
    static class CountingProcessor extends EightBallAudioProcessor {
        /**
         * Sums inputBuffer.remaining() over every queueInput call; the test reads it only after
         * playback has ended.
         */
        final AtomicInteger received = new AtomicInteger();
        float[] lastOrientation;

        @Override
        public void queueInput(ByteBuffer inputBuffer) {
            // Counted before super.queueInput, which consumes the buffer; read afterwards,
            // remaining() would be 0.
            received.addAndGet(inputBuffer.remaining());
            super.queueInput(inputBuffer);
        }

        @Override
        public void updateOrientation(float w, float x, float y, float z) {
            // Records the arguments without calling super, so the processor's weights stay as they
            // were.
            lastOrientation = new float[]{w, x, y, z};
        }
    }

    /** Plays the player's data source and runs the loopers until it ends or the steps run out. */
    private static boolean playsToTheEnd(DalnorenPlayer player, int steps) throws Exception {
        AtomicBoolean ended = new AtomicBoolean();
        // This flag is what runUntil polls; without the listener the loop would only stop when the
        // steps run out.
        player.setEndListener(p -> ended.set(true));
        player.prepareAsync();
        // start follows prepareAsync at once, before any looper has run.
        player.start();
        return Media.runUntil(ended::get, steps);
    }

    @Test
    public void playsFourChannelWavThroughEightBallToTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = tmp.newFile("tone.wav");
        // The returned byte count of the data is checked at the end against the processor's
        // running total.
        int dataSize = Media.writeWav(wav, 4, 24000);

        DalnorenPlayer player = new DalnorenPlayer(context);
        CountingProcessor processor = new CountingProcessor();
        // Set on the field before setAudioProcessor("8BALL"), which keeps this instance instead of
        // making its own, as the identity check below shows.
        player.audioProcessor = processor;
        player.setAudioProcessor("8BALL");
        assertTrue(player.audioProcessor == processor);
        // A name with no processor of its own keeps the current one.
        player.setAudioProcessor("default");
        assertTrue(player.audioProcessor == processor);
        player.setDataSource(context, Uri.fromFile(wav));

        assertTrue(playsToTheEnd(player, 3000));
        // Equal counts mean no PCM byte was dropped or handed over twice on the way to the end.
        assertEquals(dataSize, processor.received.get());
        assertEquals(500, player.getDuration());

        // The head direction reaches the processor in its own (w, x, y, z) order.
        player.updateOrientation(0.1f, 0.2f, 0.3f, 0.9f);
        // The player's fourth argument becomes w and its first three shift into x, y, z: (0.1,
        // 0.2, 0.3, 0.9) arrives as (0.9, 0.1, 0.2, 0.3).
        assertArrayEquals(new float[]{0.9f, 0.1f, 0.2f, 0.3f}, processor.lastOrientation, 0f);
        player.release();
    }

    @Test
    public void plainPathWithoutSchemePlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 2, 4800);
        DalnorenPlayer player = new DalnorenPlayer(context);
        // Uri.parse on a bare path gives a Uri with no scheme, which the player must still open as
        // a file.
        player.setDataSource(context, Uri.parse(wav.getPath()));
        assertTrue(playsToTheEnd(player, 1000));
        player.release();
    }

    @Test
    public void requestHeadersReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 2, 4800);
        byte[] body = Files.readAllBytes(wav.toPath());
        // The stream is protected: without the header the server refuses it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An exact "Bearer secret" value gets 200 and the whole file; anything else gets 401,
        // where the length -1 tells HttpServer no body follows.
        server.createContext("/", exchange -> {
            boolean allowed = "Bearer secret".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
            if (allowed) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DalnorenPlayer player = new DalnorenPlayer(context);
            // Port 0 above made the system pick a free port, read back here for the URL.
            player.setDataSourceWithHeaders(context, Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav"),
                    Map.of("Authorization", "Bearer secret"));
            assertTrue(playsToTheEnd(player, 1000));
            player.release();
        } finally {
            // In finally, so the server stops even when playback fails the assertion.
            server.stop(0);
        }
    }

    @Test
    public void missingFileReachesTheErrorListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DalnorenPlayer player = new DalnorenPlayer(context);
        // error[0] stays 0 until the listener runs, which is what the runUntil below waits for.
        int[] error = new int[2];
        player.setErrorListener((p, what, extra) -> {
            error[0] = what;
            error[1] = extra;
            return true;
        });
        player.setDataSource(context, Uri.fromFile(new File(tmp.getRoot(), "missing.wav")));
        player.prepareAsync();

        assertTrue(Media.runUntil(() -> error[0] != 0, 1000));
        // The exact pair is asserted, and the error arrives from prepareAsync alone, without
        // start.
        assertArrayEquals(new int[]{1, -1004}, error);
        player.release();
    }
}

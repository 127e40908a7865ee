package com.dalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test media and the host's part of playback: a generated WAV and the loopers run by hand. */
public final class Media {

    /** Writes 16-bit PCM at 48 kHz, a 440 Hz tone on every channel; returns the data size. */
    public static int writeWav(File file, int channels, int frames) throws IOException {
        int rate = 48000;
        // 2 bytes a sample; 2 channels of 48000 frames give 192000 bytes.
        int dataSize = frames * channels * 2;
        // 44 bytes of RIFF, fmt and data headers come before the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts the file after its first 8 bytes: 4 for "WAVE", 24 for fmt and 8
        // for the data header, 36 + dataSize.
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // Format 1 is PCM; byte rate is rate * channels * 2, 192000 in stereo, and block align is
        // channels * 2.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < frames; i++) {
            // Amplitude 8000 of 32767, about a quarter of full scale, with no clipping.
            short s = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000);
            for (int c = 0; c < channels; c++) b.putShort(s);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return dataSize;
    }

    /**
     * Advances the clock in 10 ms steps, running every looper (the main one, a player's
     * playback thread), until done or the step limit; returns whether done.
     */
    public static boolean runUntil(BooleanSupplier done, int steps) {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            // Only the main looper moves the clock; the others then run what became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            // Runs what the other loopers posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again, so a condition met on the last step counts.
        return done.getAsBoolean();
    }
}

/*
 * Exercises EightBallAudioProcessor, which folds 8- and 4-channel 16-bit PCM into a weighted
 * left/right pair inside frames of unchanged width, zeroing the other channels. fold configures a
 * 48 kHz format with the given channel count, queues one buffer of shorts, reads the output back
 * and checks that a second getOutput returns EMPTY_BUFFER, so each output is handed out once.
 * Weights are set directly with setCoefficients, from an angle with updateFromAngle, or through
 * PanoramaRenderer with the "8BALL" format. Weights set through the renderer reach a processor
 * created afterwards, so they are held outside any single instance. Stereo input leaves the
 * processor inactive, and a non-16-bit encoding is refused.
 */
package com.dalnoren.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.Matrix;

import com.dalnoren.panorama.view.PanoramaRenderer;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EightBallAudioProcessorTest {

    private static short[] fold(EightBallAudioProcessor processor, int channels, short... samples) throws Exception {
        // The output format equals the input format: the channel count is kept, so the pair lands
        // in the first two slots of each frame.
        assertEquals(new AudioFormat(48000, channels, 2).toString(), processor.configure(new AudioFormat(48000, channels, 2)).toString());
        assertTrue(processor.isActive());
        ByteBuffer in = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.nativeOrder());
        for (short s : samples) in.putShort(s);
        in.flip();
        processor.queueInput(in);
        // All input is consumed, a trailing partial frame included.
        assertFalse(in.hasRemaining());
        ByteBuffer out = processor.getOutput();
        short[] result = new short[out.remaining() / 2];
        for (int i = 0; i < result.length; i++) result[i] = out.getShort();
        assertEquals(AudioProcessor.EMPTY_BUFFER, processor.getOutput());
        return result;
    }

    @Test
    public void foldsEightAndFourChannelsToAWeightedPair() throws Exception {
        EightBallAudioProcessor processor = new EightBallAudioProcessor();
        processor.setCoefficients(new float[]{1, 0.5f, 0.25f, 0});
        // fl fc fr chx rr rl bc sub
        short[] eight = fold(processor, 8, (short) 1000, (short) 2000, (short) 3000, (short) 4000,
                (short) 5000, (short) 6000, (short) 7000, (short) 8000);
        // Each side is its weighted sum times 0.707, truncated by the short cast: left 3500 gives
        // 2474, right 8750 gives 6186.
        assertEquals((short) ((1000 + 1000 + 1500) * 0.707f), eight[0]);
        assertEquals((short) ((3000 + 4000 + 1750) * 0.707f), eight[1]);
        // Every slot past the pair is written as 0, not left holding its input.
        for (int i = 2; i < 8; i++) assertEquals(0, eight[i]);

        // fl fr rl rr: the rear pair and the crossed front pair are weighted into each side.
        processor.setCoefficients(new float[]{0, 0, 0, 1});
        short[] four = fold(processor, 4, (short) 100, (short) 200, (short) 300, (short) 400);
        // With only the fourth weight set, rr (400) goes to the left as 282 and rl (300) to the
        // right as 212.
        assertEquals((short) (400 * 0.707f), four[0]);
        assertEquals((short) (300 * 0.707f), four[1]);
        assertEquals(0, four[2]);
        assertEquals(0, four[3]);

        // A trailing partial frame is dropped.
        assertEquals(4, fold(processor, 4, (short) 100, (short) 200, (short) 300, (short) 400, (short) 500, (short) 600).length);

        // A wrong number of weights is ignored.
        processor.setCoefficients(new float[]{1, 1});
        // Still 282, as with the weights [0, 0, 0, 1] set earlier: the two-element array changed
        // nothing.
        assertEquals((short) (400 * 0.707f), fold(processor, 4, (short) 100, (short) 200, (short) 300, (short) 400)[0]);

        processor.queueEndOfStream();
        // With no output left pending, end of stream ends the processor at once.
        assertTrue(processor.isEnded());
    }

    @Test
    public void angleSplitsIntoFrontAndRearWeights() throws Exception {
        EightBallAudioProcessor processor = new EightBallAudioProcessor();
        processor.updateFromAngle(0);
        // Facing front: the left front weight only.
        assertEquals(1000, fold(processor, 4, (short) 1000, (short) 0, (short) 0, (short) 0)[0] * 1000 / 707, 2);
        processor.updateFromAngle((float) Math.PI);
        // Facing back: the rear weight (c) takes fr into the left side.
        assertEquals(1000, fold(processor, 4, (short) 0, (short) 1000, (short) 0, (short) 0)[0] * 1000 / 707, 2);
        // At PI the front weight is 0, so fl alone gives silence on the left.
        assertEquals(0, fold(processor, 4, (short) 1000, (short) 0, (short) 0, (short) 0)[0]);
    }

    @Test
    public void weightsFollowTheHeadThroughTheRenderer() throws Exception {
        PanoramaRenderer renderer = new PanoramaRenderer(RuntimeEnvironment.getApplication(), 8);
        renderer.setAudioFormat("8BALL");
        // The Cardboard viewer's model view: the head turned a quarter turn left, then the sphere
        // turned upright.
        float[] headView = new float[16];
        float[] model = new float[16];
        float[] modelView = new float[16];
        Matrix.setRotateM(headView, 0, -90, 0, 1, 0);
        Matrix.setRotateEulerM(model, 0, 90, 0, 0);
        // headView * model applies the model's upright turn first and then the head's quarter
        // turn.
        Matrix.multiplyMM(modelView, 0, headView, 0, model, 0);
        renderer.setModelView(modelView);
        // Weights [0, 1, 0, 0]: rl plays on the left and rr on the right.
        short[] out = fold(new EightBallAudioProcessor(), 4, (short) 100, (short) 200, (short) 300, (short) 400);
        assertEquals((short) (300 * 0.707f), out[0]);
        assertEquals((short) (400 * 0.707f), out[1]);
    }

    @Test
    public void inactiveForStereoAndRejectsNonSixteenBit() throws Exception {
        EightBallAudioProcessor processor = new EightBallAudioProcessor();
        // Stereo needs no folding, so configure returns NOT_SET and the processor stays inactive.
        assertEquals(AudioFormat.NOT_SET, processor.configure(new AudioFormat(44100, 2, 2)));
        assertFalse(processor.isActive());
        try {
            // An encoding other than the 16-bit one used above throws instead of returning
            // NOT_SET.
            processor.configure(new AudioFormat(44100, 4, 4));
            fail();
        } catch (AudioProcessor.UnhandledAudioFormatException expected) {
        }
    }
}

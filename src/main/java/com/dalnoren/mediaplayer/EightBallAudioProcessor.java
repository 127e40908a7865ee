/*
 * ExoPlayer audio processor that folds four- or eight-channel 16-bit PCM into a weighted stereo
 * pair in the first two channels and writes zeros to the rest, so the channel count is unchanged.
 * Orientation flows from updateOrientation through updateFromAngle to setCoefficients, which
 * replaces four static gains shared by every instance. queueInput snapshots those gains once per
 * buffer. configure must run before queueInput, since the frame size comes from the configured
 * channel count.
 */
package com.dalnoren.mediaplayer;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class EightBallAudioProcessor implements AudioProcessor {

    /**
     * The default equals what updateFromAngle(0) produces, so only the channels weighted by the
     * first gain are heard.
     */
    private static float[] coefficients = new float[] {1, 0, 0, 0};
    private static final Object coefficientLock = new Object();

    /**
     * Runs after the field initializers, so the 48000 and 2 defaults are replaced by -1, leaving
     * the processor inactive until configure.
     */
    public EightBallAudioProcessor() {
        inputSampleRate = -1;
        inputChannelCount = -1;
        inputEncoding = C.ENCODING_INVALID;
        outputBuffer = processBuffer = AudioProcessor.EMPTY_BUFFER;
    }

    private boolean inputEnded;

    private int inputSampleRate = 48000;
    private int inputChannelCount = 2;
    private int inputEncoding;

    private ByteBuffer processBuffer;
    private ByteBuffer outputBuffer;

    // Triangle wave with a period of 2 * PI, ranging from -1 to 1.
    private float triangleWave(float t) {
        // Floor keeps the phase in [0,1) for negative t too. Example: t = π/2 gives percent 0.25
        // and val 0; t = 3π/2 gives val -2, which -2 - val folds to 0; t near 2π approaches 1.
        double t1 = (float) (t / (2 * Math.PI));
        double t2 = Math.floor(t1);
        float percent = (float)(t1 - t2);

        float val = 1 - 4 * percent;
        if(val > -1) return val;
        else return -2 - val;
    }

    @Keep
    public void updateOrientation(float w, float x, float y, float z) {
        // For a unit quaternion this is the cosine of the angle between the rotated z axis and the
        // original; a value outside [-1,1] makes acos return NaN, so the tilt test fails and
        // nothing updates.
        float a = w * w - x * x - y * y + z * z;

        double val = Math.acos(a);
        // Example: a 90° rotation about x (w = x = 0.7071) gives a = 0, so val = 0 and panning
        // proceeds; the identity quaternion gives a = 1 and val = 90, which is skipped.
        val = 90 - Math.toDegrees(val);

        // Only pan while the tilt is within 60 degrees of level.
        if(Math.abs(val) < 60) {
            // Yaw shifted by -π, so theta lies in [-2π, 0]; triangleWave accepts negative angles.
            float theta = (float)(Math.atan2(x*z + y*w, x*w - y*z) - Math.PI);

            updateFromAngle(theta);
        }
    }

    
    public void updateFromAngle(float theta) {
        // Two triangle waves a quarter period apart: positive halves become gains a and b,
        // negative halves c and d, so a and c are never both nonzero, nor b and d. Example: theta
        // = 0 gives {1,0,0,0}; theta = π/4 gives fl = fr = 0.5 and {0.5,0.5,0,0}.
        float fl = triangleWave(theta);
        float fr = triangleWave(theta - (float)(Math.PI / 2));
        this.setCoefficients(new float[] { Math.max(0,fl), Math.max(0,fr),Math.max(0,-fl), Math.max(0,-fr) });
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        // Two bytes per channel per frame. Example: four channels and 37 remaining bytes give 4
        // frames and 32 output bytes.
        int frameCount = (limit - position) / (2 * inputChannelCount);
        int outputSize = frameCount * inputChannelCount * 2;
        // Only whole frames are mixed; a trailing partial frame is dropped.
        int end = position + outputSize;

        // The buffer is reused while large enough; it is the same object earlier handed out by
        // getOutput, so that output must be consumed before the next call clears it.
        if (processBuffer.capacity() < outputSize) {
            processBuffer = ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
        } else {
            processBuffer.clear();
        }

        float a;
        float b;
        float c;
        float d;

        // Reading all four under the lock gives one consistent set of gains for the whole buffer
        // even if setCoefficients runs meanwhile.
        synchronized (coefficientLock) {
            a = coefficients[0];
            b = coefficients[1];
            c = coefficients[2];
            d = coefficients[3];
        }

        if(inputChannelCount == 8) {
            while (position < end) {
                float fl = inputBuffer.getShort(position); position += 2;
                float fc = inputBuffer.getShort(position); position += 2;
                float fr = inputBuffer.getShort(position); position += 2;
                float chx = inputBuffer.getShort(position); position += 2;
                float rr = inputBuffer.getShort(position); position += 2;
                float rl = inputBuffer.getShort(position); position += 2;
                float bc = inputBuffer.getShort(position); position += 2;
                float sub = inputBuffer.getShort(position); position += 2;

                // Each output sample is a weighted sum of four inputs scaled by 0.707; the
                // float-to-short cast keeps the low 16 bits of the int result, so sums beyond the
                // short range wrap.
                short sl = (short)(((a*fl) + (b*fc) + (c*rl) + (d*chx))* 0.707f);
                short sr = (short)(((a*fr) + (b*sub) + (c*bc) + (d*rr)) * 0.707f);

                processBuffer.putShort(sl);
                processBuffer.putShort(sr);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
            }
        } else if(inputChannelCount == 4) {
            while (position < end) {
                // FL FR RL RR
                // FR RR FL RL
                float fl = inputBuffer.getShort(position); position += 2;
                float fr = inputBuffer.getShort(position); position += 2;
                float rl = inputBuffer.getShort(position); position += 2;
                float rr = inputBuffer.getShort(position); position += 2;

                // With the default gains this is 0.707 times FL on the left and FR on the right;
                // gain c alone swaps the fronts.
                short sl = (short)(((a*fl) + (b*rl) + (c*fr) + (d*rr))* 0.707f);
                short sr = (short)(((a*fr) + (b*rr) + (c*fl) + (d*rl)) * 0.707f);

                processBuffer.putShort(sl);
                processBuffer.putShort(sr);
                processBuffer.putShort((short) 0);
                processBuffer.putShort((short) 0);
            }
        }

        // Marks all input as consumed, including the dropped partial frame.
        inputBuffer.position(limit);
        // Flip limits the buffer to the bytes just written and rewinds it, so the consumer reads
        // exactly this call's output.
        processBuffer.flip();
        outputBuffer = processBuffer;
    }

    public void setCoefficients(float[] newCoefficients) {
        // Null or wrongly sized arrays are ignored; an accepted array is stored itself, not
        // copied.
        if(newCoefficients == null || newCoefficients.length != 4) return;
        synchronized (coefficientLock) {
            coefficients = newCoefficients;
        }
    }


    @Override
    public void flush() {
        // Drops pending output and the end-of-stream flag but keeps the configured format.
        outputBuffer = AudioProcessor.EMPTY_BUFFER;
        inputEnded = false;
    }

    @Override
    public void reset() {
        flush();
        // Also clears the format, so isActive stays false until configure runs again.
        processBuffer = AudioProcessor.EMPTY_BUFFER;
        inputSampleRate = -1;
        inputChannelCount = -1;
        inputEncoding = C.ENCODING_INVALID;
    }


    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) throws AudioProcessor.UnhandledAudioFormatException {
        // Only 16-bit PCM input is supported.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
          throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
        }

        inputSampleRate = inputAudioFormat.sampleRate;
        inputChannelCount = inputAudioFormat.channelCount;
        inputEncoding = inputAudioFormat.encoding;

        // The output keeps the input's rate and channel count as 16-bit PCM; a layout this
        // processor does not fold leaves it inactive.
        return isActive() ? new AudioFormat(inputSampleRate, inputChannelCount, C.ENCODING_PCM_16BIT) : AudioFormat.NOT_SET;
    }

    @Override
    public boolean isActive() {
        return inputEncoding != C.ENCODING_INVALID && (inputChannelCount == 8 || inputChannelCount == 4);
    }

    @Override
    public ByteBuffer getOutput() {
        // Hands the buffer over once; later calls return EMPTY_BUFFER until queueInput runs again.
        ByteBuffer outputBuffer = this.outputBuffer;
        this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
        return outputBuffer;
    }

    @Override
    public boolean isEnded() {
        // An identity check: ended only after queueEndOfStream and once getOutput has taken the
        // last buffer.
        return inputEnded && outputBuffer == AudioProcessor.EMPTY_BUFFER;
    }

    @Override
    public void queueEndOfStream() {
        inputEnded = true;
    }
}

/*
 * Renderers factory that, when given an audio processor, builds an audio sink whose processing
 * chain is only that processor; without one it falls back to the default sink. The processor is
 * fixed at construction, so a player built from this factory keeps it.
 */
package com.dalnoren.mediaplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;

public class OrientationRenderersFactory extends DefaultRenderersFactory {
    private final AudioProcessor audioProcessor;

    public OrientationRenderersFactory(Context context, AudioProcessor audioProcessor) {
        super(context);
        this.audioProcessor = audioProcessor;
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
            boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        if (audioProcessor == null) {
            return super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams, enableOffload);
        } else {
            // Sink uses the device's current audio capabilities; the enableFloatOutput,
            // enableAudioTrackPlaybackParams and enableOffload arguments are not passed on.
            return new DefaultAudioSink(AudioCapabilities.getCapabilities(context), new AudioProcessor[]{audioProcessor});
        }
    }
}

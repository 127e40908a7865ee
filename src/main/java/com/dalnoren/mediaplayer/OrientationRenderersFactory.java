package com.dalnoren.mediaplayer;

import android.content.Context;

import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.y0.n;

/**
 * Renderer factory that replaces the whole audio processor chain with one custom processor when
 * given.
 */
public class OrientationRenderersFactory extends v {
    private final n audioProcessor;

    public OrientationRenderersFactory(Context context, n audioProcessor) {
        super(context);
        this.audioProcessor = audioProcessor;
    }

    @Override
    public n[] a() {
        // With no custom processor the default chain is kept.
        if (audioProcessor == null) {
            return super.a();
        } else {
            return new n[]{audioProcessor};
        }
    }
}

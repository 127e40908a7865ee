/*
 * Turns player events into state on one PanoramaRenderer by writing its loading, buffering,
 * progress and pending-seek fields and calling pause or onPlaybackStopped. On completion it also
 * sends the tracker an end event with the stored video name and 100.
 */
package com.dalnoren.panorama.view;

class VideoEventListener implements PanoramaRenderer.PlayerListener {
    final PanoramaRenderer renderer;
    final String videoName;

    VideoEventListener(PanoramaRenderer renderer, String videoName) {
        this.renderer = renderer;
        this.videoName = videoName;
    }

    @Override
    public void onPrepared() {
        this.renderer.loading = false;
        // A pending seek above zero is applied once and then cleared, so a later prepare does not
        // repeat it.
        if (this.renderer.pendingSeekPosition > 0L) {
            this.renderer.player.seekTo(this.renderer.pendingSeekPosition);
            this.renderer.pendingSeekPosition = 0L;
        }
        this.renderer.pause();
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        this.renderer.buffering = buffering;
    }

    @Override
    public void onReset() {
        this.renderer.buffering = false;
        this.renderer.loading = false;
        this.renderer.progress = 0.0F;
        this.renderer.onPlaybackStopped();
    }

    @Override
    public void onCompletion() {
        this.renderer.loading = false;
        this.renderer.tracker.trackEvent("video", "end", this.videoName, 100L);
        this.renderer.onPlaybackStopped();
    }
}

/*
 * Full-screen activity that plays one media URI with ExoPlayer and closes itself when playback
 * ends or the activity pauses. onCreate builds a player with adaptive track selection and a
 * progressive source made from the "url" extra. It then attaches the player to the layout's
 * PlayerView and starts playback. Of the player events, it acts only on STATE_ENDED (finish) and
 * errors (logged). onDestroy stops and releases the player.
 */
package com.dalnoren.rnpanorama;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class SimplePlayerActivity extends Activity implements Player.EventListener,
        PlayerControlView.VisibilityListener {

    /**
     * Null until onCreate assigns it; it stays null if setup throws first, and the catches in
     * onDestroy then absorb the failed calls.
     */
    SimpleExoPlayer player;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must contain the player_view PlayerView.
        setContentView(R.layout.activity_simpleplayer);

        // Any setup failure is logged and leaves the empty layout on screen instead of crashing
        // the activity.
        try {
            PlayerView playerView = findViewById(R.id.player_view);

            Bundle b = this.getIntent().getExtras();
            // Expects the "url" extra that launchSimplePlayer sets; missing extras throw inside
            // the try.
            Uri uri = Uri.parse(b.getString("url"));

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                    this, videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl()).build();

            // The bandwidth meter is passed as the transfer listener, so loads made through this
            // factory update its estimate.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(
                    this, "SampleMediaApp"), bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A progressive source plays a single container file, not a segmented stream such as
            // DASH or HLS.
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    extractorsFactory).createMediaSource(uri);

            // The source is prepared before playback is requested; playback begins once enough
            // data is buffered.
            player.prepare(videoSource);
            player.addListener(this);

            playerView.setPlayer(player);
            playerView.setControllerVisibilityListener(this);

            playerView.requestFocus();

            player.setPlayWhenReady(true);

        } catch (Throwable e) {
            Log.e("SimplePlayerActivity", "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop and release use separate try blocks, so release is still attempted when stop
        // throws.
        try {
            player.stop();
        } catch (Throwable oops) {
        }
        try {
            player.release();
        } catch (Throwable oops) {
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the app or turning off the screen closes the player;
        // returning does not resume playback.
        finish();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e("Player", "onPlayerError", e);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("Player", "playWhenReady: " + playWhenReady + " playbackState: "
                + playbackState);
        // finish is posted rather than called directly, so it runs after this listener callback
        // returns.
        if (playbackState == Player.STATE_ENDED) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
                                  int reason) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        // Do nothing.
    }

    @Override
    public void onVisibilityChange(int visibility) {
        Log.d("Player", "playWhenReady: " + visibility);
    }
}

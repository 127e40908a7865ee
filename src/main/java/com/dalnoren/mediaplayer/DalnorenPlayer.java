/*
 * Wraps an ExoPlayer instance behind a MediaPlayer-style API with its own listener interfaces.
 * Callers set a data source, which picks the stream type from the URI's extension, then call
 * prepareAsync. That posts to the main looper, where the player, track selector and renderers are
 * built on first use and the media source is prepared. ExoPlayer and media-source callbacks are
 * turned into end, completion, seek-complete, info, error and video-size events. The play/pause
 * request, position and duration are held in fields and pushed to or refreshed from the player
 * through the main handler. Decoder support for 4K AVC and 1080p HEVC is probed once per process
 * in the static block.
 */
package com.dalnoren.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "rawtypes", "unused"})
public class DalnorenPlayer implements Player.EventListener, VideoListener, MediaSourceEventListener, AudioCapabilitiesReceiver.Listener {

    // Shared by every instance; the constructor installs it as the process-wide default handler,
    // so HTTP requests made through HttpURLConnection store and send cookies through it.
    private static final CookieManager cookieManager = new CookieManager();
    // Set only by queryCodecSupport; stays false below API 21 or when probing throws.
    private static boolean fourKSupported = false;


    protected final Context appContext;

    private String userAgent;

    // Set only by queryCodecSupport under the same conditions as fourKSupported.
    private static boolean hevcSupported = false;

    private DefaultBandwidthMeter bandwidthMeter;
    // Last known or requested position in ms: seekTo writes it, getPosition refreshes it from the
    // player, and prepareInternal seeks to it before preparing.
    private long startPosition;
    private Uri mediaUri;
    // 0 DASH, 1 Smooth Streaming, 2 HLS, 3 progressive; written by setDataSourceWithHeaders and
    // read by buildMediaSource.
    private int mediaType;
    // May be null, in which case HTTP requests carry no extra headers.
    private Map<String, String> requestHeaders;

    // Null until prepareInternal builds it and null again after release.
    SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    // Built on the first prepare and reused for every later player.
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    // Bound to the main looper; player calls from setPlayWhenReady, getPosition and prepareAsync,
    // and media-source events all run through it.
    private Handler mainHandler;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private DrmSessionManager drmSessionManager;

    // Requested play state, true by default so a prepared player starts at once; isPlaying reports
    // this value, not the player's own state.
    boolean playWhenReady = true;
    private Surface surface;
    // Returned by getDuration until the player reports a positive duration, after which it holds
    // the last positive value.
    private int cachedDuration = 1;


    // Compared by reference in setAudioProcessor, so an equal string from elsewhere still counts
    // as a change.
    String processorName = "default";

    static {
        // Cookies are accepted only when their domain matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        // Any probing error is swallowed, leaving both support flags false.
        try {
            if (Util.SDK_INT >= 21) {
                queryCodecSupport();
            }
        } catch (Throwable t) {
        }

        Log.i("Player", "device: " + manufacturer + " " + model + " (4K: " + fourKSupported + ", HEVC: " + hevcSupported + ")");

    }

    // Uses the application context so the player does not hold the caller's context; the bandwidth
    // meter created here feeds the HTTP data source factory.
    public DalnorenPlayer(Context context) {
        appContext = context.getApplicationContext();
        new NetworkStateReceiver(appContext);
        userAgent = Util.getUserAgent(appContext, "DalnorenPlayer");
        mainHandler = new Handler(Looper.getMainLooper());
        this.bandwidthMeter = new DefaultBandwidthMeter.Builder(appContext).build();

        // Built here but registered only when prepareInternal creates a player, and unregistered
        // in release.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);

        // Ensure cookie manager is setup

        if (CookieHandler.getDefault() != cookieManager) {
            // Replaces the default cookie handler for the whole process, not only for this player.
            CookieHandler.setDefault(cookieManager);
        }
    }


    // Read only when createRenderers runs, which happens when a player is built, so it must be set
    // before that player is built to be used.
    AudioProcessor audioProcessor = null;


    // Updates the field at once but posts the player call, so the value reads back immediately
    // while the player follows on the main thread; with no player yet, prepareInternal applies the
    // stored value. Repeated calls with the same value post nothing.
    private void setPlayWhenReady(boolean pwr) {
        if (playWhenReady != pwr) {
            playWhenReady = pwr;
            mainHandler.post(() -> {
                if (player != null) {
                    player.setPlayWhenReady(pwr);
                }
            });
        }

    }

    // Chooses a data source factory from the URI scheme, then a source type from mediaType. For an
    // https URI whose last segment is index.m3u8, the HTTP factory is used and type 2 gives an
    // HlsMediaSource.
    private MediaSource buildMediaSource() {
        Uri uri = mediaUri;

        DataSource.Factory dataSourceFactory;
        // Non-http(s) URIs (files, content, or a plain path with no scheme) use a plain data
        // source factory; the scheme check is a regex on the whole scheme, so "http" and "https"
        // only.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().matches("^https?$")) {
            dataSourceFactory = new FileDataSource.Factory();
        } else {
            dataSourceFactory = createDataSourceFactory();
        }

        // A null URI gets the file factory above and is only rejected here.
        if (mediaUri == null || dataSourceFactory == null) {
            throw new IllegalStateException("Unable to build media source");
        }

        MediaSource out;
        switch (mediaType) {
            case 0: // DASH
                out = new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaUri);
                break;
            case 1: // Smooth Streaming
                out = new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaUri);
                break;
            case 2: // HLS
                out = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaUri);
                break;
            case 3: // other
                out = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaUri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + mediaType);
        }

        // Registers this class for load events on the main handler, so onLoadCompleted and the
        // other load callbacks run on the main thread.
        out.addEventListener(mainHandler, this);
        return out;
    }

    @TargetApi(21)
    private static void queryCodecSupport() {

        try {
            List<MediaCodecInfo> infos = MediaCodecUtil.getDecoderInfos("video/avc", true, false);
            for (MediaCodecInfo info : infos) {
                try {
                    if (info.isVideoSizeAndRateSupportedV21(3840, 1920, 8d)) {
                        fourKSupported = true;
                        break;
                    }
                } catch (Throwable ignore) {
                }
            }
        } catch (Throwable t) {
            // Don't care!
        }

        try {
            List<MediaCodecInfo> infos = MediaCodecUtil.getDecoderInfos("video/hevc", false, false);
            for (MediaCodecInfo info : infos) {
                try {
                    if (info.isVideoSizeAndRateSupportedV21(1920, 1080, 30d)) {
                        hevcSupported = true;
                        break;
                    }
                } catch (Throwable ignore) {
                }
            }
        } catch (Throwable t) {
            // Don't care!
        }
    }

    // Runs on the main thread through prepareAsync. It builds the player once, prepares the
    // current source only when needsPrepare is set, and reapplies the surface every time, so a
    // surface set before the player existed is attached here.
    private void prepareInternal() {

        if (player == null) {

            // Registered alongside player creation so it can be unregistered in release when the
            // player is dropped.
            audioCapabilitiesReceiver.register();

            // Build the track selector factory.
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Passing true makes extension decoders preferred over platform ones.
            RenderersFactory renderersFactory = createRenderers(true);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            if (trackSelectorParameters == null) {
                trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            }

            trackSelector.setParameters(trackSelectorParameters);


            player = new SimpleExoPlayer.Builder(appContext, renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(this);
            player.addVideoListener(this);

            // Applies any start or pause requested before the player existed.
            player.setPlayWhenReady(playWhenReady);


        }

        // prepared is set before the source is built so the ended callback can tell that a prepare
        // happened; needsPrepare stays true if building throws, so the error listener hears of it
        // and the next prepareAsync retries.
        if (needsPrepare && player != null) {
            prepared = true;
            try {
                // Seeks only when there is a position to restore; a fresh player at 0 with
                // startPosition 0 is left alone.
                if (player.getCurrentPosition() > 0 || startPosition > 0) {
                    player.seekTo(startPosition);
                }
            } catch (Throwable t2) {
                // That's ok
            }
            try {
                player.prepare(buildMediaSource());
                player.setPlayWhenReady(playWhenReady);
                // Cleared only after prepare succeeds.
                needsPrepare = false;
            } catch (Throwable t) {
                Log.e("MediaPlayer", "prepare", t);
                if (errorListener != null) {
                    errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        }

        if (player != null) {
            if (surface != null) {
                player.setVideoSurface(surface);
            } else {
                player.clearVideoSurface();
            }
        }
    }

    // Releases and nulls the manager, so a second call does nothing.
    private void releaseDrm() {
        if (drmSessionManager != null) {
            drmSessionManager.release();
            drmSessionManager = null;
        }
    }

    public static boolean isFourKSupported() {
        return fourKSupported;
    }

    // Captures the current audioProcessor, so later changes need a new player to take effect.
    public RenderersFactory createRenderers(boolean preferExtensionDecoders) {
        // Extension renderers are either preferred or only enabled
        int extensionRendererMode = preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;

        DefaultRenderersFactory result = new OrientationRenderersFactory(appContext, audioProcessor);
        result.setExtensionRendererMode(extensionRendererMode);
        return result;
    }

    // Found by reflection in setAudioProcessor; null when no processor class is available or it
    // has no such method.
    Method updateOrientationMethod;

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    // Set true in prepareInternal and cleared by the first rendered frame, so the completion and
    // rendering-start events fire once per prepare.
    private boolean prepared = false;

    @Override
    public void onRenderedFirstFrame() {
        // Refreshes cachedDuration now that media is playing.
        getDuration();

        if (prepared) {
            prepared = false;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
            if (infoListener != null) {
                // The rendering start is passed to the info listener on completion.
                infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }


    // Forwards the quaternion with w moved first to the processor's updateOrientation; it does
    // nothing without a processor or method, and logs rather than throws if the call fails.
    public void updateOrientation(float x, float y, float z, float w) {
        try {
            if (updateOrientationMethod != null && audioProcessor != null) {
                updateOrientationMethod.invoke(audioProcessor, w, x, y, z);
            }

        } catch (Throwable t) {
            Log.e("MediaPlayer", "updateOrientation", t);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    // Keeps at most one position refresh queued on the main handler.
    private boolean positionUpdatePending = false;

    // Stores the target so getPosition returns it at once and a later prepare seeks there;
    // seekPending lets the next READY state report seek complete. With no player only the stored
    // value changes.
    public void seekTo(long msec) {
        seekPending = true;
        startPosition = msec;
        if (player != null) {
            player.seekTo(startPosition);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    // Set by seekTo and cleared when a seek-complete is reported or playback ends.
    private boolean seekPending = false;


    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.v("MediaPlayer", "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is logged and reported only when a listener is set.
        if (videoSizeListener != null) {
            Log.i("MediaPlayer", "onVideoSizeChanged: " + width + " " + height);

            videoSizeListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        setDataSourceWithHeaders(context, uri, null);
    }

    // Stores the URI and headers and sets needsPrepare so the next prepareAsync prepares this
    // source. For example a last segment of "INDEX.M3U8" becomes "index.m3u8" and gives type 2
    // (HLS); a null segment becomes the string "null" and gives type 3.
    public void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaUri = uri;
        requestHeaders = headers;

        // The stream type is chosen only from the last path segment's extension,
        // case-insensitively; query strings do not count. A URI with no path segment is
        // progressive.
        String path = String.valueOf(uri.getLastPathSegment()).toLowerCase();

        if (path.endsWith(".m3u8")) {
            mediaType = 2;
        } else if (path.endsWith(".mpd")) {
            mediaType = 0;
        } else if (path.endsWith(".ismv")) {
            mediaType = 1;
        } else {
            mediaType = 3;
        }

        needsPrepare = true;
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Refreshes cachedDuration once a load finishes, which can be before the first frame.
        getDuration();

    }

    // 0 when no player exists.
    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    // Maps ExoPlayer states to the listeners; the playWhenReady parameter shadows the field and is
    // only logged.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        String stateStr = "playWhenReady=" + playWhenReady + ", playbackState=";

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                stateStr += "buffering";

                if (infoListener != null) {
                    // Buffering start is sent to the info listener on entering buffering, and 0 on idle.
                    infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                }
                break;
            case Player.STATE_ENDED:
                stateStr += "ended";

                // Ending clears a pending seek so a later READY does not report it as a completed
                // seek.
                seekPending = false;

                if (endListener != null) {
                    endListener.onEnd(this);
                }

                break;
            case Player.STATE_READY:
                stateStr += "ready";

                // seekPending is cleared only when a listener is set; without one it stays true
                // until playback ends.
                if (seekPending && seekCompleteListener != null) {
                    Log.i("MediaPlayer", "onSeekComplete");

                    seekPending = false;
                    seekCompleteListener.onSeekComplete(this);
                }

                break;
            case Player.STATE_IDLE:
                stateStr += "idle";

                if (infoListener != null) {
                    // Idle is reported with 0 as both what and extra.
                    infoListener.onInfo(this, 0, 0);
                }

                break;
            default:
                if (infoListener != null) {
                    infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_UNKNOWN, 0);
                }

                stateStr += "unknown";
                break;
        }

        Log.i("MediaPlayer", "onStateChanged: " + stateStr);

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.v("MediaPlayer", "onPositionDiscontinuity: " + reason);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // trackSelector is set by the time this runs, since the callback comes only from a player
        // built in prepareInternal.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                // Shown separately for video and audio, so both types unsupported gives two
                // toasts.
                Toast.makeText(appContext, "Unsupported", Toast.LENGTH_SHORT).show();
            }
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                Toast.makeText(appContext, "Unsupported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Returns the cached position at once and posts a refresh, so the value can lag by one call.
    // If the cache holds 4000 and the player is at 5000, this call returns 4000 and a call after
    // the posted task has run returns 5000.
    public long getPosition() {

        if (!positionUpdatePending) {
            positionUpdatePending = true;

            mainHandler.post(() -> {
                if (player != null) {
                    startPosition = player.getCurrentPosition();
                }

                positionUpdatePending = false;

            });
        }

        return startPosition;
    }

    // Keeps the last positive duration; a zero or negative result from the player, such as an
    // unknown duration, leaves the cache unchanged. Errors from the player are swallowed and the
    // cache is returned.
    public int getDuration() {
        try {
            if (player != null) {

                long dur = player.getDuration();

                if (dur > 0) {
                    cachedDuration = (int) dur;
                }
            }

        } catch (Throwable t) {
        }

        return cachedDuration;
    }
    // Sets needsPrepare so the next prepareAsync prepares the same source again on the existing
    // player.
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e("MediaPlayer", "onError: ", e);

        needsPrepare = true;

        if (errorListener != null) {
            // The error listener always gets an unknown error with an I/O extra.
            errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    // Adapter for MediaController; start and pause go through setPlayWhenReady, and both
    // seek-direction buttons are reported as unavailable.
    MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            DalnorenPlayer.this.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            DalnorenPlayer.this.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return DalnorenPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) DalnorenPlayer.this.getPosition();
        }

        @Override
        public void seekTo(int i) {
            DalnorenPlayer.this.seekTo(i);
        }

        @Override
        public boolean isPlaying() {
            // Reports the requested state, so this is true while buffering or before prepare.
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return DalnorenPlayer.this.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            // Pausing is offered only while play is requested.
            return isPlaying();
        }

        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getAudioSessionId() {
            if (player != null) {
                return player.getAudioSessionId();
            } else {
                return 0;
            }
        }
    };

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.v("MediaPlayer", "onRepeatModeChanged: " + repeatMode);
    }


    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public void setLooping(boolean b) {

    }

    // Listeners

    public interface EndListener {
        /**
         * Called when the player enters the ended state.
         */
        void onEnd(DalnorenPlayer player);
    }

    public interface CompletionListener {
        /**
         * Called on the first rendered frame after each prepare, not when media ends.
         */
        void onCompletion(DalnorenPlayer player);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(DalnorenPlayer player, int width, int height);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(DalnorenPlayer player);
    }

    public interface ErrorListener {
        /**
         * The return value is ignored by every caller in this class.
         */
        boolean onError(DalnorenPlayer player, int what, int extra);
    }

    public interface InfoListener {
        boolean onInfo(DalnorenPlayer player, int what, int extra);
    }

    public interface DebugListener {
    }


    private CompletionListener completionListener = null;

    private EndListener endListener = null;

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    private SeekCompleteListener seekCompleteListener = null;

    private VideoSizeListener videoSizeListener = null;

    private ErrorListener errorListener = null;

    private InfoListener infoListener = null;


    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    // Same as release, so the player and every listener are dropped.
    public void reset() {
        release();
    }

    // STUBS

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities metadata) {

    }

    // Public

    public void pause() {
        setPlayWhenReady(false);
    }

    // Returns at once; the prepare runs on the main thread and failures reach the error listener
    // instead of being thrown here.
    public void prepareAsync() throws IllegalStateException, IOException {


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("MediaPlayer", "prepare!");
                prepareInternal();
            }
        });
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }


    public void setDebugListener(DebugListener debugListener) {

    }


    // True after a new data source or a player error, false after a successful prepare.
    private boolean needsPrepare;

    public void start() throws IllegalStateException {


        setPlayWhenReady(true);
    }

    // Does nothing when no player exists; otherwise it drops the player and clears every listener,
    // so callers must set them again. Playing again needs setDataSource before prepareAsync, since
    // needsPrepare is not set here.
    public void release() {
        Log.i("MediaPlayer", "release");
        if (player != null) {
            audioCapabilitiesReceiver.unregister();
            getPosition();
            player.release();
            player = null;
            completionListener = null;
            videoSizeListener = null;
            infoListener = null;
            errorListener = null;
            endListener = null;
            seekCompleteListener = null;
            releaseDrm();
        }
    }

    public void stop() {
        release();
    }

    // Compared by reference; with no player the surface is stored and attached in prepareInternal.
    public void setSurface(Surface surface) {
        if (surface != this.surface) {

            this.surface = surface;

            if (player != null) {
                if (surface != null) {
                    player.setVideoSurface(surface);
                } else {
                    player.clearVideoSurface();
                }
            }
        }
    }

    public void setDataSourceFileDescriptor(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSourceFileDescriptorRange(fd, 0, 576460752303423487L);
    }

    // Picks the GVR processor class when it can be loaded, replaced by EightBallAudioProcessor for
    // names like "8ball", which uppercases to "8BALL" and matches. A new instance is made only
    // when the current processor is not already of that class, and a failed instantiation keeps
    // the current one.
    public void setAudioProcessor(String name) {
        if (processorName != name) {
            processorName = name;
            Class hearCls = null;
            try {
                hearCls = Class.forName("com.google.android.exoplayer2.ext.gvr.GvrAudioProcessor");
            } catch (Throwable t) {
            }

            // matches needs the whole name to fit, so "hear360-x" does not switch the processor.
            if (name != null && name.toUpperCase().matches("(HEAR360|8BALL|4TRACKS)")) {
                hearCls = EightBallAudioProcessor.class;
            }

            // If neither class is available hearCls is null and the current processor stays.
            if (hearCls != null && (audioProcessor == null || !hearCls.isInstance(audioProcessor))) {
                try {
                    audioProcessor = (AudioProcessor) hearCls.newInstance();
                } catch (Exception e) {
                    // Use default
                }
            }

            // HEAR 360 / 8Ball support
            if (hearCls != null) {
                try {
                    updateOrientationMethod = hearCls.getMethod("updateOrientation", float.class, float.class, float.class, float.class);
                } catch (Throwable t) {
                    updateOrientationMethod = null;
                }
            }

        }
    }

    public void setDataSourceFileDescriptorRange(FileDescriptor fd, long startPos, long length) throws IOException {
        throw new RuntimeException("Not Implemeted");
    }

    // Reads requestHeaders when called, so headers set by a later setDataSourceWithHeaders apply
    // only to factories built after it.
    public HttpDataSource.Factory createDataSourceFactory() {
        // 8 second connect and read timeouts, cross-protocol redirects allowed; the data source's
        // headers go with every request
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000, 8000, true);
        if (requestHeaders != null) {
            factory.setDefaultRequestProperties(requestHeaders);
        }
        return factory;
    }

    // UNSUPORTED PROPERTIES
    public void onActivityPause() {

    }

    public void pausePlayback() {
        setPlayWhenReady(false);
    }
}

package com.dalnoren.panorama.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;

import com.dalnoren.analytics.AnalyticsTracker;
import com.dalnoren.mediaplayer.DalnorenPlayer;
import com.dalnoren.panorama.gl.GlProgram;
import com.dalnoren.panorama.math.HeadPose;
import com.dalnoren.panorama.math.Quaternion;
import com.dalnoren.panorama.math.Vector3;
import com.dalnoren.panorama.mesh.QuadMesh;
import com.dalnoren.panorama.mesh.SphereMesh;

import org.json.JSONObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the video on the inside of a sphere, for one view or for each eye of a stereo pair, and
 * drives its player.
 */
public class PanoramaRenderer {

    public interface RendererCallback {
        void onFrameUpdate(double position);
    }

    public interface PlayerListener {
        void onPrepared();

        void onBufferingChanged(boolean buffering);

        void onReset();

        void onCompletion();
    }

    public interface ShowCallback {
        void onShow(Object... args);
    }

    private static final String TAG = "PanoramaRenderer";

    /**
     * Well inside the far plane of 3000 that the callers project with, even with the camera
     * pulled back.
     */
    private static final float SPHERE_RADIUS = 1000f;

    /**
     * Shared by both programs; u_texTransform picks the eye's half before u_stMatrix, the
     * SurfaceTexture transform, maps it into the texture.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_mvpMatrix;\n"
            + "uniform mat4 u_stMatrix;\n"
            + "uniform vec4 u_texTransform;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = u_mvpMatrix * a_position;\n"
            + "  vec2 eyeCoord = a_texCoord0 * u_texTransform.xy + u_texTransform.zw;\n"
            + "  v_texCoord = (u_stMatrix * vec4(eyeCoord, 0.0, 1.0)).xy;\n"
            + "}\n";

    /**
     * samplerExternalOES needs this extension line first, as the frames arrive as a
     * GL_TEXTURE_EXTERNAL_OES texture.
     */
    private static final String VIDEO_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_texture, v_texCoord);\n"
            + "}\n";

    private static final String COLOR_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 u_color;\n"
            + "void main() {\n"
            + "  gl_FragColor = u_color;\n"
            + "}\n";

    /**
     * Only read; the matrix fields take clones so they can be written.
     */
    private static final float[] IDENTITY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    // Read and written by VideoEventListener.
    boolean loading = false;
    boolean buffering = false;
    float progress = 0f;
    long pendingSeekPosition = 0L;
    DalnorenPlayer player;
    AnalyticsTracker tracker = new AnalyticsTracker();

    private final Context context;
    private final int resolution;

    private GlProgram videoProgram;
    private GlProgram colorProgram;
    private SphereMesh sphere;
    private QuadMesh loadingQuad;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Identity until the first frame's transform replaces it in updateTexture.
     */
    private final float[] textureMatrix = IDENTITY.clone();

    private final float[] viewMatrix = IDENTITY.clone();
    private final float[] projectionMatrix = IDENTITY.clone();
    private final float[] mvpMatrix = new float[16];
    private final float[] eyeMatrix = new float[16];
    private final float[] eyeView = new float[16];
    private final float[] eyeProjection = new float[16];
    private final int[] viewport = new int[4];
    private boolean leftOrMono = true;
    private float aspectRatio = 1f;

    private boolean isS3D;
    private boolean swapEyes;
    private boolean isSideBySide;
    private boolean vrModeEnabled;
    /**
     * Distance between the eyes in view units; each eye is offset by half of it.
     */
    private float ipd = 0.064f;
    private byte[] cardboardParams;

    private boolean showLoadingIndicator;
    private boolean pendingPrepare;
    private boolean prepared;

    private final HeadPose headPose = new HeadPose();
    private final Quaternion headRotation = new Quaternion();
    /**
     * Stored as z = -1, w ≈ 0, which is the same half turn as z = 1.
     */
    private final Quaternion halfTurn = new Quaternion(new Vector3(0, 0, 1), 180);

    private RendererCallback rendererCallback;
    private PlayerListener playerListener;
    private ShowCallback showCallback;

    private float touchX;
    private float touchY;
    private String rootLayout;
    private int rootLayoutVersion;

    /**
     * @param resolution slices and stacks of the sphere
     */
    public PanoramaRenderer(Context context, int resolution) {
        this.context = context;
        this.resolution = resolution;
        // Made here, not with the GL objects, so format, audio and data source can be set before
        // any surface exists.
        player = new DalnorenPlayer(context);
        // Builds the first projection from the default aspect of 1.
        setAspectRatio(aspectRatio);
    }

    // GL

    public void onSurfaceCreated() {
        initialize();
    }

    /**
     * Builds the GL objects; it needs the GL context, so it runs on the GL thread.
     */
    public void initialize() {
        // Runs again on every surface creation, as GL objects belong to the context that made
        // them.
        videoProgram = new GlProgram(VERTEX_SHADER, VIDEO_FRAGMENT_SHADER);
        colorProgram = new GlProgram(VERTEX_SHADER, COLOR_FRAGMENT_SHADER);
        sphere = new SphereMesh(SPHERE_RADIUS, resolution, resolution);
        // At z = 0 with half-size 0.05 in clip units, drawn with the identity matrix.
        loadingQuad = new QuadMesh(-0.05f, -0.05f, 0.05f, 0.05f, 0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures take no mipmaps, so only LINEAR or NEAREST filters apply.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Bound to textureId; updateTexImage must then run on this GL thread with its context
        // current.
        surfaceTexture = new SurfaceTexture(textureId);
        // A new frame also ends buffering.
        surfaceTexture.setOnFrameAvailableListener(texture -> setBuffering(false));
        surface = new Surface(surfaceTexture);
        // The player gets the surface here and again in prepare.
        player.setSurface(surface);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // 70 degree vertical field, near 1 and far 3000, which holds the sphere of radius 1000.
        Matrix.perspectiveM(projectionMatrix, 0, 70, aspectRatio, 1, 3000);
    }

    public void setViewMatrix(float[] view) {
        System.arraycopy(view, 0, viewMatrix, 0, 16);
    }

    /**
     * @param leftOrMono draw the first eye's half of a stereo video, as a mono view does
     */
    public void updateMatrices(float[] view, float[] projection, boolean leftOrMono) {
        setViewMatrix(view);
        System.arraycopy(projection, 0, projectionMatrix, 0, 16);
        this.leftOrMono = leftOrMono;
    }

    /**
     * Draws one frame of the single view, or of both eyes side by side in VR mode.
     */
    public void draw() {
        // Nothing is drawn before initialize or after destroy.
        if (surfaceTexture == null) {
            return;
        }
        updateTexture();
        // Once per frame, before either eye, so the player gets one orientation a frame.
        updateOrientation(viewMatrix);
        if (vrModeEnabled) {
            // The current viewport is read so it can be split in two and put back.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            // Integer halves: 1280 gives 640 for each eye, and an odd width leaves one column
            // unused.
            int half = viewport[2] / 2;
            // Each eye's viewport is half as wide, so its aspect is halved, with a 90 degree
            // field.
            Matrix.perspectiveM(eyeProjection, 0, 90, aspectRatio / 2, 1, 3000);
            for (int eye = 0; eye < 2; eye++) {
                GLES20.glViewport(viewport[0] + eye * half, viewport[1], half, viewport[3]);
                // The eyes sit half the IPD to each side of the head.
                Matrix.setIdentityM(eyeMatrix, 0);
                // Moving the world by +ipd/2 puts the first eye's camera to the left; at 0.064
                // each eye moves 0.032.
                Matrix.translateM(eyeMatrix, 0, eye == 0 ? ipd / 2 : -ipd / 2, 0, 0);
                // The eye offset is applied after the head view, so it is a sideways shift in head
                // space.
                Matrix.multiplyMM(eyeView, 0, eyeMatrix, 0, viewMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, eyeProjection, 0, eyeView, 0);
                drawSphere(mvpMatrix, eye == 0);
            }
            // Restored so the loading indicator and later drawing cover the whole view again.
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
            drawSphere(mvpMatrix, leftOrMono);
        }
        // The indicator goes over both eyes, and the position is reported once a frame.
        finishFrame();
    }

    /**
     * The head's model view for the eyes that follow.
     */
    public void setModelView(float[] modelView) {
        // Sends the head's orientation to the player; drawEye does not.
        updateOrientation(modelView);
    }

    public void drawEye(float[] modelView, float[] projection, boolean leftOrMono) {
        if (surfaceTexture == null) {
            return;
        }
        // The texture is updated once a frame, with the first eye.
        if (leftOrMono) {
            // A second update for the other eye would latch a newer frame and split the pair.
            updateTexture();
        }
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, modelView, 0);
        drawSphere(mvpMatrix, leftOrMono);
    }

    public void finishFrame() {
        // colorProgram is null until initialize, so no indicator is drawn before then.
        if ((loading || buffering) && showLoadingIndicator && colorProgram != null) {
            colorProgram.use();
            // With the identity matrix the quad is in clip coordinates: ±0.05 covers the middle 5%
            // of each axis, 64 by 36 pixels at 1280x720.
            colorProgram.setUniformMatrix4("u_mvpMatrix", 1, false, IDENTITY, 0);
            colorProgram.setUniform4f("u_color", 1f, 1f, 1f, 0.8f);
            loadingQuad.enableAttributes();
            loadingQuad.draw();
            loadingQuad.disableAttributes();
        }
        if (rendererCallback != null) {
            // Called on every frame, whether or not the position changed.
            rendererCallback.onFrameUpdate(getCurrentPosition());
        }
    }

    /**
     * Prepares a pending data source, as the surface now exists, and takes the latest video
     * frame.
     */
    private void updateTexture() {
        if (pendingPrepare) {
            // Waits for a frame, as the surface given to the player only exists after initialize.
            prepare();
        }
        // Latches the newest frame; it must run on the GL thread.
        surfaceTexture.updateTexImage();
        // The transform can change from frame to frame, so it is read after each update.
        surfaceTexture.getTransformMatrix(textureMatrix);
    }

    private void drawSphere(float[] mvp, boolean firstEye) {
        videoProgram.use();
        videoProgram.setUniformMatrix4("u_mvpMatrix", 1, false, mvp, 0);
        videoProgram.setUniformMatrix4("u_stMatrix", 1, false, textureMatrix, 0);
        float[] half = eyeTextureTransform(firstEye);
        videoProgram.setUniform4f("u_texTransform", half[0], half[1], half[2], half[3]);
        // u_texture is never set, so it samples unit 0, its default.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        sphere.enableAttributes();
        sphere.draw();
        sphere.disableAttributes();
    }

    /**
     * Scale (u, v) and offset (u, v) that pick the eye's half of a stereo frame: the left half
     * side by side, the top half otherwise, and the other half for the second eye or swapped
     * eyes. A mono video is shown whole.
     */
    float[] eyeTextureTransform(boolean firstEye) {
        if (!isS3D) {
            return new float[]{1f, 1f, 0f, 0f};
        }
        // True for the second eye unless swapped, and for the first eye when swapped.
        boolean secondHalf = firstEye == swapEyes;
        if (isSideBySide) {
            // For the second half, u from 0 to 1 maps to 0.5 + 0.5u, the right half.
            return new float[]{0.5f, 1f, secondHalf ? 0.5f : 0f, 0f};
        }
        // v runs up the frame, so the top half starts at 0.5.
        return new float[]{1f, 0.5f, 0f, secondHalf ? 0f : 0.5f};
    }

    /**
     * Hands where the head looks to the player, so a spatial audio processor can follow it: the
     * head's orientation is the inverse of the view's rotation, its conjugate. The view is first
     * turned half a turn about the sphere's pole, so the processor's front is the frame's centre
     * (u = 0.5), where both viewers face at rest.
     */
    private void updateOrientation(float[] view) {
        // Copies the view's 16 values so the quaternion reads the rotation from them.
        headPose.set(view);
        headRotation.setFromMatrix(headPose);
        // this * q, so the half turn is applied before the view's rotation.
        headRotation.multiply(halfTurn);
        // Negating x, y and z gives the conjugate, which is the inverse of a unit quaternion.
        player.updateOrientation((float) -headRotation.x, (float) -headRotation.y,
                (float) -headRotation.z, (float) headRotation.w);
    }

    public void setS3d(boolean isS3D, boolean swapEyes, boolean isSideBySide) {
        this.isS3D = isS3D;
        this.swapEyes = swapEyes;
        this.isSideBySide = isSideBySide;
    }

    /**
     * Reads the stereo layout from a format such as "sbs-rl", as the launcher splits it.
     */
    public void setFormat(String format) {
        // Split at commas, pipes and hyphens: "sbs-rl" gives ["sbs", "rl"], so stereo, side by
        // side and swapped; null or "" is mono.
        List<String> types = format == null ? new ArrayList<>()
                : Arrays.asList(format.toLowerCase().split("[,\\|\\-]"));
        boolean sideBySide = types.contains("sbs") || types.contains("lr") || types.contains("rl");
        // "s3d" alone is top and bottom; "rl" swaps side-by-side eyes and "bt" swaps
        // top-and-bottom eyes.
        setS3d(types.contains("s3d") || sideBySide, types.contains("rl") || types.contains("bt"), sideBySide);
    }

    public void setVRModeEnabled(boolean vrModeEnabled) {
        this.vrModeEnabled = vrModeEnabled;
    }

    public void setIPD(float ipd) {
        this.ipd = ipd;
    }

    /**
     * Keeps the viewer profile that JS sends base64-encoded.
     */
    public void setCardboardParams(String paramBase64) {
        // Malformed base64 makes Base64.decode throw IllegalArgumentException to the caller; null
        // clears the profile.
        cardboardParams = paramBase64 == null ? null : Base64.decode(paramBase64, Base64.DEFAULT);
    }

    public void setLoadingIndicator(boolean show) {
        showLoadingIndicator = show;
    }

    // Playback

    /**
     * Sets up the video for the next frame to prepare.
     */
    public void configureVideo(String slug, String url, String title, String audioFormat, boolean looping) {
        setAudioFormat(audioFormat);
        setLooping(looping);
        // The listener is set before the data source, so it is in place when the next frame
        // prepares.
        setPlayerListener(new VideoEventListener(this, title));
        setDataSource(url);
    }

    public void setAudioFormat(String audioFormat) {
        player.setAudioProcessor(audioFormat);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setDataSource(Context context, Uri uri) {
        try {
            player.setDataSource(context, uri);
            // Set only when the player accepted the source; after an IOException no prepare is
            // tried.
            pendingPrepare = true;
        } catch (IOException e) {
            Log.e(TAG, "setDataSource", e);
        }
    }

    /**
     * A path without a scheme is a file.
     */
    public void setDataSource(String path) {
        Uri uri = Uri.parse(path);
        // "/sdcard/v.mp4" has no scheme and becomes a file Uri; one with a scheme, such as
        // content: or http:, is passed as parsed.
        setDataSource(context, uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri);
    }

    public void setDataSource(FileDescriptor fd) {
        try {
            player.setDataSourceFileDescriptor(fd);
        } catch (IOException e) {
            Log.e(TAG, "setDataSource", e);
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            player.setDataSourceFileDescriptorRange(fd, offset, length);
        } catch (IOException e) {
            Log.e(TAG, "setDataSource", e);
        }
    }

    /**
     * Joins the player's events to the PlayerListener and prepares; the player drops its
     * listeners on release, so they are set for every prepare.
     */
    private void prepare() {
        // Cleared first, so a failing prepare is not tried again on every frame.
        pendingPrepare = false;
        prepared = true;
        // isReady stays false until loading is cleared.
        loading = true;
        player.setCompletionListener(p -> {
            // The player reports its first rendered frame here.
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        });
        player.setInfoListener((p, what, extra) -> {
            // Every info code other than BUFFERING_START counts as the end of buffering.
            setBuffering(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            return true;
        });
        player.setEndListener(p -> {
            if (playerListener != null) {
                playerListener.onCompletion();
            }
        });
        player.setErrorListener((p, what, extra) -> {
            if (playerListener != null) {
                playerListener.onReset();
            }
            return true;
        });
        player.setSurface(surface);
        try {
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "prepare", e);
        }
    }

    private void setBuffering(boolean buffering) {
        // Notifies only when the value differs from the field; the field itself is not written
        // here.
        if (this.buffering != buffering && playerListener != null) {
            playerListener.onBufferingChanged(buffering);
        }
    }

    public void play() {
        player.start();
    }

    public void startPlayback() {
        play();
    }

    public void pause() {
        player.pause();
    }

    public void onPlaybackStopped() {
        pause();
    }

    public boolean isPlaying() {
        return player.isPlayWhenReady();
    }

    public boolean isReady() {
        // False both before prepare and while the first load runs.
        return prepared && !loading;
    }

    public long getCurrentPosition() {
        return player.getPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return player.getPlayerControl();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setRendererCallback(RendererCallback callback) {
        rendererCallback = callback;
    }

    public void stop() {
        pause();
    }

    public void onPause() {
        pause();
    }

    /**
     * Nothing to restart: the GL objects are built again when the surface comes back, and
     * playback waits to be asked.
     */
    public void onResume() {
    }

    public void release() {
        // Leaves the GL objects; destroy frees those.
        prepared = false;
        player.release();
    }

    /**
     * Frees the GL objects and the video surface.
     */
    public void destroy() {
        // A second call finds surface null and does nothing; it must run on the GL thread for
        // glDeleteTextures.
        if (surface != null) {
            // The player lets go of the surface before it is released.
            player.setSurface(null);
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            videoProgram.release();
            surface = null;
            surfaceTexture = null;
        }
    }

    public void shutdown() {
        // The player is released before the surface it draws into.
        release();
        destroy();
    }

    // Touch

    public void onTouch(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /**
     * Keeps the layout model that JS sends; taps report its version.
     */
    public void setRootLayout(String model) {
        rootLayout = model;
        try {
            // If parsing fails, rootLayout keeps the new model while rootLayoutVersion keeps the
            // old number.
            rootLayoutVersion = model == null ? 0 : new JSONObject(model).getInt("version");
        } catch (Exception e) {
            Log.e(TAG, "setRootLayout", e);
        }
    }

    public void setShowCallback(ShowCallback callback) {
        showCallback = callback;
    }

    /**
     * With a layout model set, reports the tap, in 0 to 1 screen coordinates, with the model's
     * version.
     */
    public void onTap(float x, float y) {
        onTouch(x, y);
        if (rootLayout != null && showCallback != null) {
            // Reports the version and the point as doubles, e.g. (3, [0.5, 0.5]) for a tap at the
            // centre.
            showCallback.onShow(rootLayoutVersion, new ArrayList<Object>(Arrays.asList((double) x, (double) y)));
        }
    }
}

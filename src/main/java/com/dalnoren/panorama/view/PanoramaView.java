/*
 * Shows a panorama with OpenGL ES 2.0 by acting as both the GLSurfaceView and its own Renderer,
 * while a PanoramaRenderer does the drawing and media playback. Each frame on the GL thread reads
 * the head tracker's view matrix and composes it with correctionRotation. It then updates the
 * snapped yaw and eases field of view and pitch back into range. From these it builds view and
 * projection matrices for the PanoramaRenderer before asking it to draw. Touch drags change pitch
 * and roll, pinches change fieldOfView, and short taps are forwarded; these fields are written on
 * the UI thread and read on the GL thread. Most remaining public methods forward to the renderer.
 */
package com.dalnoren.panorama.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.dalnoren.panorama.math.HeadPose;
import com.dalnoren.panorama.math.Quaternion;
import com.dalnoren.panorama.math.Vector3;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.io.FileDescriptor;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Created in initView; it receives the matrices each frame and handles the drawing, taps and
     * media calls this view forwards.
     */
    protected PanoramaRenderer renderer;

    private HeadTracker headTracker;
    /**
     * Width over height of the last surface, forwarded to the renderer; it stays 1 until
     * onSurfaceChanged runs.
     */
    private float aspectRatio = 1;
    private Context context;

    private float[] mvpMatrix = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private float[] viewMatrix = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private float[] projectionMatrix =new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private float[] offsetMatrix = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private float[] modelMatrix = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    /**
     * Degrees across the narrower screen side; a pinch clamps it to 40–165, and onDrawFrame eases
     * it back into 70–160 once the pinch ends.
     */
    float fieldOfView = 70;
    /**
     * Degrees added by finger drags and applied as rotations in onDrawFrame; pitch past ±90 is
     * eased back each frame.
     */
    private float pitch, roll;
    private float lastTouchX, lastTouchY;
    /**
     * Id of the pointer whose motion drives dragging, or -1 when no gesture is tracked.
     */
    private int activePointerId = -1;
    private ScaleGestureDetector scaleDetector;

    private Quaternion headRotation = new Quaternion();
    private HeadPose headPose = new HeadPose();

    /**
     * Composed onto the head rotation every frame, before the yaw snap and the view are derived
     * from it.
     */
    private Quaternion correctionRotation = new Quaternion(new Vector3(1.0, 0.0, 0.0), 90.0);
    private float[] headViewMatrix = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
    };

    /**
     * Last quadrant heading picked by snapYawToGrid: always 0, 90, 180 or 270 degrees.
     */
    private float snapYaw = 0f;
    /**
     * Event time in milliseconds of the last ACTION_DOWN, used to tell a tap from a longer touch.
     */
    double touchDownTime;
    /**
     * Holds at most one pending task for the GL thread.
     */
    final AtomicReference<Runnable> loader = new AtomicReference<>();
    private Runnable showCallback;

    public PanoramaView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Builds an [x, y, z, w] quaternion for a rotation of angle radians; the axis is normalized
     * here, and a zero axis divides by zero.
     */
    private float[] quaternionFromAxisAngle(float angle, float x, float y, float z) {
        double halfAngle = angle * 0.5f;
        float scale = (float) (Math.sin(halfAngle) / Math.sqrt(x * x + y * y + z * z));
        return new float[]{
                x * scale,
                y * scale,
                scale * z,
                (float) Math.cos(halfAngle)
        };
    }

    /**
     * Computes source × axis × conjugate(source); a half-turn's quaternion is the axis itself with
     * w near 0, so for a unit source the xyz of the result is the axis rotated by source. Example:
     * an identity source and axis (1,0,0) give about (1,0,0,0).
     */
    private float[] applyAxisRotation(float[] source, float axisX, float axisY, float axisZ) {
        float[] conjugate = {
                -source[0],
                -source[1],
                -source[2],
                source[3]
        };
        float[] rotation = quaternionFromAxisAngle((float) Math.PI, axisX, axisY, axisZ);
        return multiplyQuaternions(source, multiplyQuaternions(rotation, conjugate));
    }

    /**
     * Hamilton product a·b in [x, y, z, w] order; as a rotation it applies b first, then a.
     */
    private float[] multiplyQuaternions(float[] a, float[] b) {
        return new float[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] + a[1] * b[3] + a[2] * b[0] - a[0] * b[2],
                a[3] * b[2] + a[2] * b[3] + a[0] * b[1] - a[1] * b[0],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]
        };
    }

    private float[] slerpQuaternions(float[] from, float[] to, float t) {
        float[] alignedTo = new float[4];
        System.arraycopy(to, 0, alignedTo, 0, 4);

        float dot = from[0] * to[0] + from[1] * to[1] + (from[2] * to[2] + from[3] * to[3]);
        // q and -q are the same rotation; flipping the target when the dot product is negative
        // makes the blend take the shorter arc.
        if (dot < 0) {
            dot = -dot;
            for (int i = 0; i < 4; i++) {
                alignedTo[i] = -alignedTo[i];
            }
        }

        // Nearly equal rotations make sin(theta) close to zero, so a plain linear blend is used
        // instead; it is not renormalized.
        if (dot > 0.9999999f) {
            float remaining = 1 - t;
            return new float[]{
                    from[0] * remaining + alignedTo[0] * t,
                    from[1] * remaining + alignedTo[1] * t,
                    from[2] * remaining + alignedTo[2] * t,
                    from[3] * remaining + alignedTo[3] * t
            };
        }

        // Spherical weights: t = 0 returns from and t = 1 returns the aligned target.
        float theta = (float) Math.acos(dot);
        float scale1 = (float) Math.sin((1 - t) * theta) / (float) Math.sin(theta);
        float scale2 = (float) Math.sin(t * theta) / (float) Math.sin(theta);
        return new float[]{
                from[0] * scale1 + alignedTo[0] * scale2,
                from[1] * scale1 + alignedTo[1] * scale2,
                from[2] * scale1 + alignedTo[2] * scale2,
                from[3] * scale1 + alignedTo[3] * scale2
        };
    }

    private float[] computeViewQuaternion() {
        float verticality = Math.abs(headViewMatrix[10]);
        // The blend is 0 while |m[10]| is at most 0.85 and reaches 1 at 0.95. For example, 0.9
        // gives 0.05 × 1.5 / 0.15 = 0.5, and anything past 0.95 is clamped to 1.
        float pitchBlend = Math.min(1.0f, Math.max((verticality - 0.85f) * 1.5f / 0.15f, 0.0f));
        // Yaw about z from entries 2 and 6 of the head view matrix, written as π minus atan2 to
        // match the π-minus-snapYaw form on the next line.
        float yawAngle = (float) (Math.PI - Math.atan2(headViewMatrix[2], headViewMatrix[6]));
        float[] yawRotation = quaternionFromAxisAngle(yawAngle, 0, 0, 1);
        float[] snapRotation = quaternionFromAxisAngle((float) (Math.PI - Math.toRadians(snapYaw)), 0, 0, 1);
        // As the blend rises, the result moves from the tracked yaw to the snapped yaw, and
        // onDrawFrame derives the pitch axis from it.
        return slerpQuaternions(yawRotation, snapRotation, pitchBlend);
    }

    private void runShowCallback() {
        if (showCallback != null) {
            showCallback.run();
        }
    }

    /**
     * Reads the z axis of the head pose (entries 8–10) and updates snapYaw only while that axis is
     * 30–150 degrees from vertical; outside that band the previous value stays.
     */
    private void snapYawToGrid() {
        double[] headTransform = headPose.getValues();
        double zAxisX = headTransform[8];
        double zAxisY = headTransform[9];
        double zAxisZ = headTransform[10];
        double xy = Math.sqrt(zAxisX * zAxisX + zAxisY * zAxisY);
        double angleFromVertical = Math.toDegrees(Math.atan2(xy, zAxisZ));
        if (angleFromVertical > 30.0D && angleFromVertical < 150.0D) {
            // Adding 45 and then flooring to a multiple of 90 rounds the heading to the nearest
            // quadrant; adding 360 keeps it positive before the modulo. Example: 50 gives 455 %
            // 360 = 95, which snaps to 90, while -30 gives 15, which snaps to 0.
            int yaw = (int) (Math.toDegrees(Math.atan2(zAxisY, -zAxisX)) + 45.0D + 360.0D) % 360;
            snapYaw = (yaw - yaw % 90);
        }
    }

    public void stopRenderer(){
        if (renderer != null) {
            renderer.stop();
        }
    }

    public void setRendererCallback(PanoramaRenderer.RendererCallback callback) {
        renderer.setRendererCallback(callback);
    }

    public void configureVideo(String slug, String url, String title, String audioFormat, boolean looping) {
        if (renderer != null) {
            renderer.configureVideo(slug, url, title, audioFormat, looping);
        }
    }

    protected void initView() {
        // Checks every GL call for an error and logs each call.
        setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        setPreserveEGLContextOnPause(false);
        // The client version must be set before setRenderer.
        setEGLContextClientVersion(2);
        SurfaceHolder holder = this.getHolder();
        holder.setFormat(PixelFormat.RGB_888);
        setZOrderOnTop(false);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        renderer = new PanoramaRenderer(context, 64);
        renderer.setAspectRatio(aspectRatio);
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
        headTracker = HeadTracker.createFromContext(context);
        Matrix.setIdentityM(headViewMatrix, 0);
    }


    public boolean isPlaying(){
        if(renderer != null){
            return renderer.isPlaying();
        }
        return false;
    }

    public void startPlayback() {
        renderer.play();
    }

    public void pausePlayback() {
        renderer.pause();
    }

    /**
     * Stops tracking, then releases and destroys the renderer; it does nothing in a layout editor
     * preview, where isInEditMode is true.
     */
    public void shutdown() {
        if (!isInEditMode()) {
            headTracker.stopTracking();
            releaseRenderer();
            renderer.destroy();
        }
    }

    public void recenterHead(){
        headTracker.resetTracker();
    }

    public long getCurrentPosition() {
        return renderer.getCurrentPosition();
    }

    public long getDuration() {
        return renderer.getDuration();
    }

    public MediaController.MediaPlayerControl getMediaPlayerControl(){
        return renderer.getMediaPlayerControl();
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }

    public void releaseRenderer() {
        renderer.release();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Any Throwable is printed and the rest of the frame is skipped instead of escaping the GL
        // thread.
        try {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);//background color
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            headTracker.getLastHeadView(headViewMatrix, 0);
            // A NaN from the tracker would spread to every matrix below, so tracking is reset and
            // identity is used for this frame.
            if(Float.isNaN(headViewMatrix[0])){
                headTracker.resetTracker();
                Matrix.setIdentityM(headViewMatrix, 0);
            }
            // Round-trips the pose through a quaternion to compose correctionRotation, then writes
            // the result back into headViewMatrix, which everything below reads.
            headPose.set(headViewMatrix);
            headRotation.setFromMatrix(headPose);
            headRotation.multiply(this.correctionRotation);
            headRotation.toMatrix(headPose);
            headPose.copyTo(headViewMatrix);
            snapYawToGrid();
            // Easing waits until a pinch ends, so the clamp in PinchZoomListener holds during it.
            // Field of view moves halfway to its limit per frame, e.g. 40 → 55 → 62.5 and 165 →
            // 162.5.
            if(!scaleDetector.isInProgress()){
                if (fieldOfView < 70.0f) { // Give little bounce
                    fieldOfView = (fieldOfView - 70.0f) / 2 + 70.0f;
                }
                if (fieldOfView > 160.0f) { // Give little bounce
                    fieldOfView = (fieldOfView - 160.0f) / 2 + 160.0f;
                }
                // Pitch past ±90 gives back 10% of the excess per frame: 100 → 99 and -100 → -99.
                if (pitch > 90.0f) {// Give little bounce
                    pitch = (float) (pitch + (90.0f - pitch) * .10);
                }
                if (pitch < -90.0f) {// Give little bounce
                    pitch = (float) (pitch - (90.0f + pitch) * .10);
                }
            }

            // Maps field of view 70–180 linearly to a camera pull-back of 0–75, so 125 gives 0.5 ×
            // 75 = 37.5. A NaN field of view passes through min and max and is zeroed below.
            float distance = Math.min(Math.max(((fieldOfView - 70.0f) / 110.0f), 0), 1) * 75.0f;
            if(distance < 0 || Float.isNaN(distance)){
                distance = 0;
            }

            Matrix.setIdentityM(modelMatrix, 0);

            // Pitch turns about the x axis rotated by the blended yaw quaternion.
            float[] baseQuaternion = computeViewQuaternion();
            float[] pitchQuaternion = applyAxisRotation(baseQuaternion, 1, 0, 0);
            // Starts from the corrected head pose, then applies drag pitch about that axis and
            // drag roll about z, both in degrees.
            Matrix.multiplyMM(modelMatrix, 0, headViewMatrix, 0, modelMatrix, 0);
            Matrix.rotateM(modelMatrix, 0, pitch, pitchQuaternion[0], pitchQuaternion[1], pitchQuaternion[2]);
            Matrix.rotateM(modelMatrix, 0, roll, 0, 0, 1);
            // With an identity offset, viewMatrix is a copy of modelMatrix; subtracting from
            // element 14 moves the scene away along z by distance.
            Matrix.setIdentityM(offsetMatrix, 0);
            Matrix.multiplyMM(viewMatrix, 0, modelMatrix, 0, offsetMatrix, 0);
            viewMatrix[14] -= distance;

            // Field of view is kept across the narrower side, so in portrait the vertical angle is
            // widened by 1/aspect. Example: aspect 0.5 at 70 degrees gives tan 35° × 2 ≈ 1.40,
            // about 109 degrees vertical; the 175 cap keeps the tangent finite.
            float aspect = (float) getWidth() / getHeight();
            double heightScale = aspect < 1.0f ? (1.0 / aspect) : 1.0;
            double halfFovTan = Math.tan(Math.toRadians(fieldOfView * .5)) * heightScale;
            double fovDeg = Math.toDegrees(2 * Math.atan(halfFovTan));
            Matrix.perspectiveM(projectionMatrix, 0, (float) Math.min(fovDeg, 175.0), aspect, 1, 3000);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
            // Runs once on the GL thread, inside the frame, so it may make GL calls; its errors
            // are printed and it is taken before it runs, so one set meanwhile runs next frame.
            Runnable load = loader.getAndSet(null);
            if(load != null){
                try{load.run();} catch(Throwable err){err.printStackTrace();}
            }
            renderer.setViewMatrix(viewMatrix);
            renderer.updateMatrices(viewMatrix, projectionMatrix, true);
            renderer.draw();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // super.onPause pauses the GL thread before tracking and the renderer are paused.
        super.onPause();
        if (!isInEditMode()) {
            headTracker.stopTracking();
            renderer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInEditMode()) {
            Matrix.setIdentityM(headViewMatrix, 0);
            headTracker.startTracking();
            renderer.onResume();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Runs on the GL thread for each new surface size; onDrawFrame still computes its own
        // aspect from getWidth and getHeight.
        aspectRatio = (float) width / height;
        if (renderer != null) {
            renderer.setAspectRatio(aspectRatio);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sees every event first so it can detect pinches; drag code stands aside while one is in
        // progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX(), y = event.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
                touchDownTime = event.getEventTime();
                if(renderer != null){
                    // Points go to the renderer normalized to 0–1 with y flipped so that 0 is the
                    // bottom, e.g. (540, 480) on a 1080×1920 view gives (0.5, 0.75).
                    renderer.onTouch(event.getX() / this.getWidth(), 1.0f - event.getY() / this.getHeight());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(activePointerId);
                float x = event.getX(pointerIndex), y = event.getY(pointerIndex);
                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    //Snap to grid variables
                    float snapRadians = (float) Math.toRadians(snapYaw);
                    // Rotating the delta by snapYaw turns the drag with the snap: at 0 dx feeds
                    // pitch and dy feeds roll, and at 90 they swap, with dy's sign reversed for
                    // pitch.
                    float cosSnapYaw = (float) Math.cos(snapRadians);
                    float sinSnapYaw = (float) Math.sin(snapRadians);

                    final float dx = (lastTouchX - x);
                    final float dy = (y - lastTouchY);

                    // Pixels become degrees so a drag across the longer side turns by fieldOfView,
                    // e.g. 192 px on a 1920 px side at 70 gives 7 degrees.
                    pitch += (dx * cosSnapYaw - dy * sinSnapYaw) * (fieldOfView/Math.max(this.getWidth(),this.getHeight()));
                    roll += (dx * sinSnapYaw + dy * cosSnapYaw) * (fieldOfView/Math.max(this.getWidth(),this.getHeight()));
                }
                // Updated during a pinch as well, so the drag does not jump when the pinch ends.
                lastTouchX = x;
                lastTouchY = y;
                if(renderer != null){
                    renderer.onTouch(event.getX() / this.getWidth(), 1.0f - event.getY() / this.getHeight());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Any finger lifting calls the show callback, as ACTION_UP does.
                runShowCallback();
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    //If the pointer that went up was the active one, then we need
                    //to select a new active pointer and adjust accordingly.
                    int newPointerIndex = 0;
                    // If index 0 lifted, pointer 1 takes over; otherwise pointer 0 does.
                    if (pointerIndex == 0) {
                        newPointerIndex = 1;
                    }
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                runShowCallback();
                activePointerId = -1;
                double currentTime = event.getEventTime();
                // A release within 150 ms of the down event counts as a tap, whether or not the
                // finger moved.
                if((currentTime-touchDownTime) < 150) {
                    if (renderer != null){
                        renderer.onTap(event.getX() / this.getWidth(), 1.0f - event.getY() / this.getHeight());
                    }
                }
                break;
            }
        }
        // Consumes every event so this view keeps receiving the rest of each gesture.
        return true;
    }

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Divides the tangent of the half angle by the scale factor, so spreading the fingers
            // narrows the view. Example: 90 degrees with factor 2 gives tan 45° / 2 = 0.5, about
            // 53 degrees.
            fieldOfView = (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(fieldOfView * .5)) / detector.getScaleFactor()));
            fieldOfView = Math.max(40.0f, Math.min(fieldOfView, 165.0f));
            return true;
        }
    }

    public void setAudioFormat(String audioFormat) {
        if (renderer != null) {
            renderer.setAudioFormat(audioFormat);
        }
    }

    public void setDataSource(Context context, Uri uri) {
        renderer.setDataSource(context, uri);
    }

    /**
     * Passes the start offset and length so only the asset's range of the underlying file is read.
     */
    public void setDataSource(AssetFileDescriptor assetFileDescriptor) {
        long offset = assetFileDescriptor.getStartOffset();
        long length = assetFileDescriptor.getLength();
        setDataSource(assetFileDescriptor.getFileDescriptor(), offset, length);
    }

    public void setDataSource(FileDescriptor fd) {
        renderer.setDataSource(fd);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        renderer.setDataSource(fd, offset, length);
    }

    public void setDataSource(String path) {
        renderer.setDataSource(path);
    }

    public void setFormat(String format) {
        renderer.setFormat(format);
    }

    /**
     * A second call before the next frame replaces the first, which then never runs.
     */
    public void setLoader(Runnable loader){
        this.loader.set(loader);
    }

    public void setLoadingIndicator(boolean show) {
        renderer.setLoadingIndicator(show);
    }

    public void setLooping(boolean looping) {
        renderer.setLooping(looping);
    }

    public void setPlayerListener(PanoramaRenderer.PlayerListener listener) {
        renderer.setPlayerListener(listener);
    }

    public void setS3d(boolean isS3D, boolean swapEyes, boolean isSideBySide) {
        renderer.setS3d(isS3D, swapEyes, isSideBySide);
    }

    /**
     * Runs on every ACTION_UP and ACTION_POINTER_UP; null turns it off.
     */
    public void setShowRunnable(Runnable showRunnable) {
        showCallback = showRunnable;
    }
}

/*
 * Adapts GLSurfaceView's renderer calls to a StereoRenderer, splitting the surface into two
 * side-by-side eye viewports, and starts and stops the head tracker with the view's resume and
 * pause.
 */
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Cardboard SDK's stereo view, which is not served by any registry. Its GL
 * renderer drives a StereoRenderer: each frame the head view from the head tracker, then the left
 * and the right eye, each in its half of the screen, then the end of the frame. It draws no lens
 * distortion.
 */
public class CardboardView extends GLSurfaceView {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private final HeadTracker headTracker;
    private final HeadTransform headTransform = new HeadTransform();
    private final Eye leftEye = new Eye(Eye.Type.LEFT);
    private final Eye rightEye = new Eye(Eye.Type.RIGHT);
    private final Viewport viewport = new Viewport();
    private final float[] headView = new float[16];
    private StereoRenderer stereoRenderer;
    private boolean distortionCorrectionEnabled;

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headTracker = HeadTracker.createFromContext(context);
        setEGLContextClientVersion(2);
    }

    public void setRenderer(final StereoRenderer renderer) {
        stereoRenderer = renderer;
        setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                viewport.width = width;
                viewport.height = height;
                leftEye.aspectRatio = rightEye.aspectRatio = (width / 2f) / height;
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                headTracker.getLastHeadView(headView, 0);
                headTransform.set(headView);
                renderer.onNewFrame(headTransform);
                int half = viewport.width / 2;
                GLES20.glViewport(0, 0, half, viewport.height);
                leftEye.setHeadView(headView);
                renderer.onDrawEye(leftEye);
                GLES20.glViewport(half, 0, half, viewport.height);
                rightEye.setHeadView(headView);
                renderer.onDrawEye(rightEye);
                GLES20.glViewport(0, 0, viewport.width, viewport.height);
                renderer.onFinishFrame(viewport);
            }
        });
    }

    /**
     * The flag is stored but never read, unlike the SDK, where it turns the lens distortion pass
     * on or off.
     */
    public void setDistortionCorrectionEnabled(boolean enabled) {
        distortionCorrectionEnabled = enabled;
    }

    /**
     * Resumes rendering and head tracking.
     */
    @Override
    public void onResume() {
        super.onResume();
        headTracker.startTracking();
    }

    @Override
    public void onPause() {
        headTracker.stopTracking();
        super.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (stereoRenderer != null) {
            stereoRenderer.onRendererShutdown();
        }
        super.onDetachedFromWindow();
    }
}

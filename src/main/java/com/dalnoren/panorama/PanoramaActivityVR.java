/*
 * Shows panoramic video through a Cardboard stereo view. onCreate reads the intent extras, builds
 * a PanoramaRenderer and registers this activity as the view's stereo renderer. onSurfaceCreated
 * initializes the renderer and configures the video. Each frame, onNewFrame starts playback once
 * the renderer is ready and pushes the head-based model view, onDrawEye runs once per eye, and
 * onFinishFrame closes the frame. The renderer and matrix buffers are shared by these callbacks,
 * and the finished flag keeps a late surface callback from loading media after finish.
 */
package com.dalnoren.panorama;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.dalnoren.panorama.gl.GlUtil;
import com.dalnoren.panorama.view.CardboardOverlayView;
import com.dalnoren.panorama.view.PanoramaRenderer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Activity that displays panoramic media in a Cardboard viewer.
 */
public class PanoramaActivityVR extends CardboardActivity
								implements CardboardView.StereoRenderer {

	private String panoramaUrl;
	private String panoramaTitle;
	private String slug;
	private String audioFormat;

	private PanoramaRenderer renderer;
	/**
	 * Column-major 4x4 matrices for android.opengl.Matrix. They are allocated once in onCreate and
	 * overwritten every frame, so the GL callbacks rely on onCreate having run.
	 */
	private float[] modelViewProjection;
	private float[] modelView;
	private float[] modelMatrix;

	Handler handler = new Handler ();
	boolean finished = false;

	/**
	 * Sets the Cardboard view and initializes the renderer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Use the default font faces set via the string resources
			ViewPump.init(ViewPump.builder()
					.addInterceptor(new CalligraphyInterceptor(
							new CalligraphyConfig.Builder()
									.setDefaultFontPath(getString(StringIds.base_font_path))
									.setFontAttrId(Attrs.fontPath)
									.build()))
					.build());
		} catch (Throwable ignored) {
		}

		// Obtain the parameters provided to the activity
		final Bundle extras = getIntent().getExtras();
		this.panoramaUrl = extras.getString("url");
		this.panoramaTitle = extras.getString("title", getString(StringIds.title_activity_main));
		this.slug = extras.getString("slug");
		this.audioFormat = extras.getString("audioFormat", null);
		extras.getString("format");

		final boolean isS3D = extras.getBoolean("isS3D");
		final boolean swapEyes = extras.getBoolean("swapEyes");
		final boolean isSideBySide = extras.getBoolean("isSideBySide");

		renderer = new PanoramaRenderer(this, 64);
		renderer.setS3d(isS3D, swapEyes, isSideBySide);

		setTitle(panoramaTitle);
		setContentView(LayoutIds.activity_panorama_vr);

		CardboardView cardboardView = findViewById(ViewIds.cardboard_view);

		cardboardView.setRenderer(this);
		setCardboardView(cardboardView);

		modelViewProjection = new float[16];
		modelView = new float[16];

		Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		modelMatrix = new float[16];

		CardboardOverlayView overlayView = findViewById(ViewIds.overlay);

	}

	private void loadPanorama() {

		if (finished)
			return;

		// Nothing is configured when the url extra is absent or equals menu: in any letter case,
		// so MENU: is skipped too.
		if (panoramaUrl != null && !"menu:".equalsIgnoreCase(panoramaUrl)) {
			renderer.configureVideo(slug, panoramaUrl, panoramaTitle, audioFormat, false);
		}
	}

	/**
	 * Logs a message to logcat.
	 *
	 * @param in message to log.
	 */
	static void logMessage(String in) {
		Log.i("PanoramaActivityVR", in);
	}

	@Override
	public void finish() {

		if (renderer != null)
			renderer.stop();

		// renderer.stop runs on every call, while the flag lets super.finish run only once, even
		// when finish is reached again, for example from onStop.
		if (!finished) {
			finished = true;
			super.finish();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onCardboardTrigger() {

		// Each trigger reports a tap at the fixed point (0.5, 0.5), not a position taken from the
		// head pose.
		if (renderer != null)
			renderer.onTap(0.50f,0.50f);
	}

	@Override
	public void onDrawEye(Eye eye) {

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GlUtil.checkGlError("PanoramaActivityVR");

		// Near and far clip distances are 10 and 3000, and geometry outside that depth range is
		// clipped.
		float[] projMatrix = eye.getPerspective(10, 3000);
		float[] eyeView = eye.getEyeView();

		// multiplyMM computes lhs times rhs, so modelView becomes eyeView times modelMatrix, and
		// the projection is then applied on the left of that.
		Matrix.multiplyMM(modelView, 0, eyeView, 0, modelMatrix, 0);
		Matrix.multiplyMM(modelViewProjection, 0, projMatrix, 0, modelView, 0);

		GlUtil.checkGlError("PanoramaActivityVR");

		// The flag is true when the eye type is at or below Eye.Type.LEFT, and false for the right
		// eye.
		renderer.drawEye(modelView, projMatrix, eye.getType() <= Eye.Type.LEFT);

		GlUtil.checkGlError("PanoramaActivityVR");
	}

	@Override
	public void onFinishFrame(Viewport viewport) {
		renderer.finishFrame();
	}

	/**
	 * Reused buffer that getHeadView fills with the current head pose each frame.
	 */
	float[] headView = new float[16];

	/**
	 * Prepares OpenGL ES before we draw a frame.
	 *
	 * @param headTransform The head transformation in the new frame.
	 */
	@Override
	public void onNewFrame(HeadTransform headTransform) {

		GlUtil.checkGlErrorWithMessage("PanoramaActivityVR", "onReadyToDraw");

		// Build the model matrix
		Matrix.setRotateEulerM(modelMatrix, 0, 90, 0, 0);

		// Until isReady returns true, the method returns before setting any model view. On the
		// first ready frame that is not playing, startPlayback is called.
		if (!renderer.isPlaying()) {

			if (!renderer.isReady()) {
				// Not yet ready
				return;
			}

			if (!renderer.isPlaying()) {

				// Go ahead and start playing the video
				renderer.startPlayback();
			}
		}

		headTransform.getHeadView(headView, 0);

		// The shared modelView buffer holds headView times modelMatrix here, and each onDrawEye
		// call overwrites it with eyeView times modelMatrix.
		Matrix.multiplyMM(modelView, 0, headView, 0, modelMatrix, 0);
		renderer.setModelView(modelView);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onRendererShutdown() {
	}

	@Override
	protected void onResume() {

		super.onResume();

		getCardboardView().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Shutdown happens before finish, which then also calls renderer.stop.
		renderer.shutdown();
		finish();
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		logMessage("onSurfaceChanged");
	}

	/**
	 * Initializes the renderer once the surface exists and starts loading the panorama.
	 *
	 * @param config The EGL configuration used when creating the surface.
	 */
	@Override
	public void onSurfaceCreated(EGLConfig config) {

		logMessage("onSurfaceCreated");

		// initialize runs on the new surface before loadPanorama, so the video is configured only
		// after initialization.
		renderer.initialize();

		getCardboardView().setDistortionCorrectionEnabled(true);

		GlUtil.checkGlErrorWithMessage("PanoramaActivityVR","onSurfaceCreated");

		loadPanorama();
	}
}

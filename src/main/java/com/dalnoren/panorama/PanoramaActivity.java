package com.dalnoren.panorama;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalnoren.events.PlaybackController;
import com.dalnoren.panorama.view.MediaControllerView;
import com.dalnoren.panorama.view.PanoramaRenderer;
import com.dalnoren.panorama.view.PanoramaView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Full-screen, non-VR viewer that hosts the panorama view and an auto-hiding media controller.
 */
public class PanoramaActivity extends Activity
							  implements PanoramaRenderer.RendererCallback {
	
	public static final boolean ENABLE_TRANSLUCENT_SOFTKEY_BAR = false;

	private String panoramaUrl;
	private String panoramaTitle;
	private String slug;
	private String audioFormat;

	private FrameLayout anchorLayout;
	private MediaControllerView mediaController;
	private PanoramaView panoramaView;

	PlaybackController scheduler = null;

	private Handler handler = new Handler();

	private long lastInteractionTime = System.currentTimeMillis();
	boolean finished = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
		// default font set in onCreate reaches this activity's views.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Configure the video and load the initial view of the panoramic media
	 */
	protected void loadPanorama() {

		// Do not continue initialization if the application was already closed somehow
		if (finished)
			return;

		// The final false argument is passed straight to the view; the media player control exists
		// only after this call, hence the re-link below.
		panoramaView.configureVideo(slug, panoramaUrl, panoramaTitle, audioFormat, false);

		// Posted rather than run inline so the controller is linked on the handler's thread once
		// the view's new player control is available.
		handler.post(() -> {
			// Connect the controller to the Renderer
			mediaController.setAnchorView(anchorLayout);
			mediaController.setMediaPlayer(panoramaView.getMediaPlayerControl());
		});
	}


	/**
	 * Stops the renderer on every call, but runs the base finish only once; the flag also makes a
	 * later loadPanorama a no-op.
	 */
	@Override
	public void finish() {

		// Stop the renderer and its threads from continuing
		if (panoramaView != null)
			panoramaView.stopRenderer();

		// Finishing can be called multiple times
		if (!finished) {
			finished = true;
			// Drops pending hide callbacks held by this activity once it is finishing.
			handler.removeCallbacksAndMessages(null);
			super.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Failures while setting up fonts are swallowed so the viewer still opens with the
		// platform fonts.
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
		// The title falls back to the app title string when the caller gives none.
		this.panoramaTitle = extras.getString("title", getString(StringIds.title_activity_main));
		this.slug = extras.getString("slug");
		// The format extra is read but its value is not kept.
		extras.getString("format");
		// A null audio format is passed through unchanged to the view.
		this.audioFormat = extras.getString("audioFormat", null);

		final boolean isS3D = extras.getBoolean("isS3D");
		final boolean swapEyes = extras.getBoolean("swapEyes");
		final boolean isSideBySide = extras.getBoolean("isSideBySide");

		final Window window = getWindow();
		// Keeps the display on and wakes it while a panorama is shown, since playback has no touch
		// input to keep it awake.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		window.requestFeature(Window.FEATURE_RIGHT_ICON);

		setTitle(this.panoramaTitle);
		setContentView(LayoutIds.activity_panorama);

		anchorLayout = findViewById(ViewIds.anchor_layout);

		// Logic to hide the controller after a number of seconds without interaction
		final Runnable hide = new Runnable() {
			public void run() {
				if (scheduler != null) {
					scheduler.start();
				}
				if (mediaController != null) {
					mediaController.hide();
				}
			}
		};

		// Reset all of the code involved in handling the interaction of the user with
		//  the visible portion of the video
		final Runnable show = new Runnable() {
			public void run() {

				// Debounces touches: bursts within 250 ms of the last handled interaction are
				// ignored. For example, touches at 0 ms and 200 ms reset the timer once, and one
				// at 300 ms resets it again.
				if (lastInteractionTime + 250 < System.currentTimeMillis()) {
					lastInteractionTime = System.currentTimeMillis();

					if (scheduler != null) {
						scheduler.stop();
					}

					// Removing the pending hide before posting it again makes the 3 second
					// countdown restart from the latest interaction instead of stacking.
					handler.removeCallbacks(hide);
					handler.postDelayed(hide, 3 * 1000);

					// The controller is shown only while the media is playing.
					if (mediaController != null && panoramaView.isPlaying()) {
						mediaController.show();
					}
				}
			}
		};

		if (scheduler != null) {
			scheduler.addListener(new RunnableCallback(show));
			scheduler.start();
		}

		mediaController = new MediaControllerView(this);
		mediaController.setShowRunnable(show);
		mediaController.setEnabled(true);

		// Initialize the panorama view with the callback
		panoramaView = findViewById(ViewIds.fullscreen_content);
		panoramaView.setS3d(isS3D, swapEyes, isSideBySide);
		panoramaView.setRendererCallback(this);
		// Links an initial player control; loadPanorama links it again after the video is
		// configured.
		mediaController.setMediaPlayer(panoramaView.getMediaPlayerControl());

		// Associate the view with the same callback for user interaction with the screen
		panoramaView.setShowRunnable(show);

		// Recenter the initial view when first starting
		panoramaView.recenterHead();

		// Set the runnable on how to load the media and then link the generated media player
		//  into the controller user interface
		panoramaView.setLoader(() -> PanoramaActivity.this.loadPanorama());

	}

	@Override
	public void onFrameUpdate(double lastPosition) {
	}

	@Override
	protected void onPause() {

		super.onPause();

		panoramaView.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		panoramaView.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Clean up the views and renderers when the activity is being closed
		mediaController.release();
		// Shutdown happens before finish so the renderer is already stopped when finish calls
		// stopRenderer.
		panoramaView.shutdown();
		finish();
	}
}

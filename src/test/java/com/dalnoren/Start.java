/*
 * Drives the whole app from one test method: run starts MainActivity, reports the splash screen
 * and the React Native log lines, then picks one of five paths by the job property, and any other
 * value, such as the default "app", stops after the startup report. The launching jobs hand the
 * next started Intent to runStarted, which builds that activity and pairs a frame Runnable with a
 * state Supplier suited to its type. Both go to the other run method, a loop that advances the
 * loopers, draws frames and prints state until time runs out. Reflection through field reaches
 * private members, and printJsCalls keeps a cursor so each ReactNativeJS line is printed once.
 */
package com.dalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import com.dalnoren.panorama.PanoramaActivity;
import com.dalnoren.panorama.PanoramaActivityVR;
import com.dalnoren.panorama.ViewIds;
import com.dalnoren.panorama.view.PanoramaRenderer;
import com.dalnoren.panorama.view.PanoramaView;
import com.dalnoren.rnpanorama.PanoramaModule;
import com.dalnoren.rnpanorama.PanoramaViewManager;
import com.dalnoren.rnpanorama.SimplePlayerActivity;
import com.dalnoren.rnpanorama.WEPanoramaEventEmitter;
import com.dalnoren.rnpanorama.WEPanoramaView;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's start on this machine: Robolectric is the Android host. It starts MainActivity as
 * Android does, makes the one call that the app's JS (not in this repository) would make, chosen
 * by system properties, runs what that call started, driving GL frames as a GL thread would, and
 * prints what a user would see and hear. Run with `mvn -q test -Dtest=Start -Djob=...`; see the
 * README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The fallback applies only when the property is unset, so passing -Dname= yields an empty
     * string, not the fallback.
     */
    private static String property(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** A field that the host reads and the app keeps to itself. */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the class given, not its superclasses, so callers pass
        // the declaring class (PanoramaActivity, GLSurfaceView) rather than the runtime class; a
        // renamed field throws NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Index of the next unprinted ReactNativeJS log item; JUnit makes a fresh instance per test,
     * so it starts at 0 for each run.
     */
    private int jsCallsShown = 0;

    /** Prints the calls that reached the JS side since the last time. */
    private void printJsCalls() {
        java.util.List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("ReactNativeJS");
        // Prints from the cursor to the end and leaves the cursor there: with three items logged
        // and the cursor at 1, items 1 and 2 print and the cursor becomes 3.
        for (; jsCallsShown < calls.size(); jsCallsShown++) {
            say("JS received: " + calls.get(jsCallsShown).msg);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        say("splash screen " + (splash.isShowing() ? "shows" : "hidden") + ": \""
                + ((TextView) launchScreen.getChildAt(0)).getText() + "\"");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) {
            say(item.msg);
        }
        ReactInstanceManager manager = ((ReactApplication) main.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The cast and the calls after it expect the context to exist already; a null context
        // fails here with NullPointerException.
        ReactApplicationContext context = (ReactApplicationContext) manager.getCurrentReactContext();
        say("current activity: " + context.getCurrentActivity().getClass().getSimpleName());

        String job = property("job", "app");
        String url = property("url", null);
        // A non-numeric value throws NumberFormatException before any job starts.
        long seconds = Long.parseLong(property("seconds", "10"));
        PanoramaModule panorama = context.getNativeModule(PanoramaModule.class);
        switch (job) {
            case "constants":
                say("getConstants: " + panorama.getConstants());
                break;
            case "panorama":
                // JavaOnlyMap.of takes alternating keys and values; unset format and audioFormat
                // go in as null values, and parseBoolean yields true only for "true" in any case.
                panorama.launchPanorama(JavaOnlyMap.of("url", url, "title", property("title", ""),
                        "format", property("format", null), "audioFormat", property("audioFormat", null),
                        "vrModeEnabled", Boolean.parseBoolean(property("vrModeEnabled", "false"))));
                // getNextStartedActivity also removes the intent from the shadow's queue, and
                // returns null if nothing was started.
                runStarted(shadowOf(main).getNextStartedActivity(), seconds);
                break;
            case "simple":
                panorama.launchSimplePlayer(JavaOnlyMap.of("url", url));
                // Unlike the panorama job, the intent is read from the application's shadow here,
                // not the activity's.
                runStarted(shadowOf(main.getApplication()).getNextStartedActivity(), seconds);
                break;
            case "view":
                runView(main, context, manager, url, seconds);
                break;
            case "orientation":
                WEPanoramaEventEmitter emitter = context.getNativeModule(WEPanoramaEventEmitter.class);
                // The default sends two readings, gravity along the device's y axis and then along
                // its x axis, separated by semicolons.
                for (String reading : property("gravity", "0,9.8,0;9.8,0,0").split(";")) {
                    // The emitter ignores readings for half a second after the resume, by the wall clock.
                    Thread.sleep(Long.parseLong(property("pause", "600")));
                    say("gravity " + reading);
                    emitter.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY),
                            floats(reading)).build());
                    // One 10 ms step of every looper, so whatever the emitter posted reaches the
                    // log before printJsCalls reads it.
                    Media.runUntil(() -> false, 1);
                    printJsCalls();
                }
                break;
            default:
                break;
        }
        printJsCalls();
    }

    /**
     * Each part is trimmed, so "9.8, 0, 0" parses; an empty part, as in "1,,2", throws
     * NumberFormatException.
     */
    private static float[] floats(String csv) {
        String[] parts = csv.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /** Runs the activity that the call started, until it finishes or the time is up. */
    private void runStarted(Intent intent, long seconds) throws Exception {
        if (intent == null) {
            say("nothing started");
            return;
        }
        say("started " + intent.getComponent().getShortClassName() + " with " + intent.getExtras());
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent goes to the builder so the activity reads the same extras the launch call put
        // in.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        say("shows " + type.getSimpleName() + " titled \"" + activity.getTitle() + "\"");
        Runnable frame;
        Supplier<String> state;
        if (activity instanceof PanoramaActivity) {
            PanoramaView view = activity.findViewById(ViewIds.fullscreen_content);
            // Called directly with null GL handles, as the view's own GL callbacks; the 1280 by
            // 720 size matches the taps at 640, 360, the centre.
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 1280, 720);
            MediaController controller = (MediaController) field(activity, PanoramaActivity.class, "mediaController");
            frame = () -> view.onDrawFrame(null);
            state = () -> {
                // A user's tap, which shows the controller while playing.
                long now = SystemClock.uptimeMillis();
                // Sent each time the state is sampled, so every report of the controller's
                // visibility follows a fresh ACTION_UP.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
                return (view.isPlaying() ? "playing" : "paused") + " at " + view.getCurrentPosition() + " of "
                        + view.getDuration() + " ms, controller " + (controller.isShowing() ? "shows" : "hidden");
            };
        } else if (activity instanceof PanoramaActivityVR) {
            PanoramaActivityVR vr = (PanoramaActivityVR) activity;
            PanoramaRenderer renderer = (PanoramaRenderer) field(vr, PanoramaActivityVR.class, "renderer");
            // The GL renderer that CardboardView installed, called as a device's GL thread would.
            GLSurfaceView.Renderer gl = (GLSurfaceView.Renderer) field(
                    activity.findViewById(ViewIds.cardboard_view), GLSurfaceView.class, "mRenderer");
            gl.onSurfaceCreated(null, null);
            gl.onSurfaceChanged(null, 1280, 720);
            frame = () -> gl.onDrawFrame(null);
            state = () -> (renderer.isPlaying() ? "playing" : "paused") + " at " + renderer.getCurrentPosition()
                    + " of " + renderer.getDuration() + " ms in both eyes";
        } else {
            // The simple player draws no GL, so a frame does nothing and only its state is
            // reported.
            frame = () -> { };
            state = () -> {
                // Supplier cannot throw checked exceptions, so a reflection failure is printed as
                // the state line instead of ending the run.
                try {
                    SimpleExoPlayer player = (SimpleExoPlayer) field(activity, SimplePlayerActivity.class, "player");
                    return "player state " + player.getPlaybackState() + " (1 idle, 2 buffering, 3 ready, 4 ended) at "
                            + player.getCurrentPosition() + " of " + player.getDuration() + " ms";
                } catch (Exception e) {
                    return e.toString();
                }
            };
        }
        run(activity, frame, state, seconds);
    }

    /** Frames and loopers, printing the state each half second of the host's clock. */
    private void run(Activity activity, Runnable frame, Supplier<String> state, long seconds) {
        // The host clock advances only as the loopers idle, so this measures simulated time: each
        // pass adds 50 steps of 10 ms, so a default 10 seconds gives 20 passes, 20 state lines and
        // 100 frames.
        long end = SystemClock.uptimeMillis() + seconds * 1000;
        // The view job passes a null activity, so only the time limit ends its loop.
        while (SystemClock.uptimeMillis() < end && (activity == null || !activity.isFinishing())) {
            Media.runUntil(() -> false, 50);
            // Five frames per half second of host time; the count sets how often the texture and
            // the frame callback run, not a real frame rate.
            for (int i = 0; i < 5; i++) {
                frame.run();
            }
            say(state.get());
            printJsCalls();
        }
        if (activity != null) {
            say(activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished" : " still open"));
        }
    }

    /** The embedded view, made as React Native makes it, with its props. */
    private void runView(MainActivity main, ReactApplicationContext context, ReactInstanceManager manager,
            String url, long seconds) {
        // get(0) relies on the single view manager that MainActivityTest asserts.
        PanoramaViewManager viewManager = (PanoramaViewManager) manager.getOrCreateViewManagers(context).get(0);
        // The themed context wraps MainActivity, so the view is created with the running activity
        // as its context.
        WEPanoramaView view = viewManager.createView(new ThemedReactContext(context, main));
        view.layout(0, 0, 1280, 720);
        say("view " + viewManager.getName() + " with events " + viewManager.getExportedCustomDirectEventTypeConstants().keySet());
        // An unset format arrives as an empty string, not null, and the IPD fallback of 0.064
        // equals the renderer's own default.
        viewManager.setFormat(view, property("format", ""));
        viewManager.setAudioFormat(view, property("audioFormat", null));
        viewManager.setIPD(view, Float.parseFloat(property("IPD", "0.064")));
        viewManager.setCardboardParams(view, property("cardboardParams", null));
        viewManager.setRootLayout(view, property("rootLayout", null));
        viewManager.setVRModeEnabled(view, Boolean.parseBoolean(property("vrModeEnabled", "false")));
        viewManager.setPlayWhenReady(view, Boolean.parseBoolean(property("playWhenReady", "true")));
        // The URL is applied after every other prop, and onResume and the surface calls follow it.
        viewManager.setURL(view, url);
        view.onResume();
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1280, 720);
        // A user's tap at the centre, and the device turned to landscape.
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share a down time, with the UP 50 ms later, which makes a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 640, 360, 0));
        // Ten identical readings with gravity along the device's x axis.
        for (int i = 0; i < 10; i++) {
            view.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY),
                    new float[]{9.8f, 0f, 0f}).build());
        }
        run(null, () -> view.onDrawFrame(null), () -> (view.isPlaying() ? "playing" : "paused") + " at "
                + view.getCurrentPosition() + " of " + view.getDuration() + " ms", seconds);
        // Drops the view as React Native does when it removes one, after the run loop ends.
        viewManager.onDropViewInstance(view);
    }
}

/*
 * Builds a WEPanoramaView through the app's PanoramaViewManager and its React context, and checks
 * four things: playback props, the gravity listener across host pause and resume, orientation
 * events after repeated gravity updates, and tap callbacks. Events to JS are read from the stub
 * context's ReactNativeJS log through WEPanoramaEventEmitterTest.jsCalls, after the main looper
 * runs its pending tasks.
 */
package com.dalnoren.rnpanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalnoren.Media;
import com.dalnoren.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WEPanoramaViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private PanoramaViewManager manager;
    private WEPanoramaView view;
    private ReactApplicationContext context;

    @Before
    public void createView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = (ReactApplicationContext) ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        manager = (PanoramaViewManager) ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers(context).get(0);
        view = manager.createView(new ThemedReactContext(context, activity));
        // Id 7 is the view tag that appears in the RCTEventEmitter events checked below.
        view.setId(7);
        // The 800 by 400 layout is what turns touch coordinates into fractions in the tap test.
        view.layout(0, 0, 800, 400);
    }

    @Test
    public void urlPlaysAndPlayWhenReadyPausesAndPlays() throws Exception {
        File wav = tmp.newFile("tone.wav");
        Media.writeWav(wav, 4, 24000);
        manager.setAudioFormat(view, "4TRACKS");
        manager.setFormat(view, "sbs");
        manager.setVRModeEnabled(view, true);
        manager.setURL(view, wav.getPath());
        // No GL context exists here: the surface callbacks get null GL objects, and each
        // onDrawFrame in the loop below runs the view's per-frame work until the duration is
        // known.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 400);
        assertTrue(Media.runUntil(() -> {
            view.onDrawFrame(null);
            return view.getDuration() == 500;
        }, 1000));

        manager.setPlayWhenReady(view, false);
        assertFalse(view.isPlaying());
        manager.setPlayWhenReady(view, true);
        assertTrue(view.isPlaying());
        // Drops the view the way React does, so its player is released before the next test.
        manager.onDropViewInstance(view);
    }

    @Test
    public void hostResumeAfterAPauseListensToGravityAgain() {
        Activity activity = (Activity) view.getContext();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A gravity sensor has to exist before the view can register as its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        activity.addContentView(view, new ViewGroup.LayoutParams(800, 400));
        context.onHostPause();
        // hasListener checks that the view itself is the registered SensorEventListener.
        assertFalse(shadowOf(sensors).hasListener(view));
        context.onHostResume(activity);
        assertTrue(shadowOf(sensors).hasListener(view));
        manager.onDropViewInstance(view);
    }

    @Test
    public void tenGravityUpdatesTurnTheOrientation() {
        for (int i = 0; i < 10; i++) {
            // jsCalls is checked before each update, so an event sent after fewer than ten updates
            // fails here.
            assertEquals(0, WEPanoramaEventEmitterTest.jsCalls().size());
            view.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY),
                    new float[]{-9.8f, 0f, 0f}).build());
        }
        // -π/2 is computed the same way the view computes it, so the printed digits match exactly.
        assertEquals(List.of("RCTEventEmitter.receiveEvent [7, onOrientationChanged, {radians=" + (-Math.PI / 2) + "}]"),
                WEPanoramaEventEmitterTest.jsCalls());
    }

    @Test
    public void tapWithARootLayoutCallsBack() {
        // The manager exports five direct event types.
        assertEquals(5, manager.getExportedCustomDirectEventTypeConstants().size());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 100, 0));
        // Without a root layout, the tap sends nothing.
        assertEquals(0, WEPanoramaEventEmitterTest.jsCalls().size());

        // The JSON's fields are sent back to JS in the callback.
        manager.setRootLayout(view, "{\"version\": 3}");
        view.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 400, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(100, 150, MotionEvent.ACTION_UP, 400, 100, 0));
        // At (400, 100) on an 800 by 400 view, f is x/width = 0.5 and 1 - y/height = 1 - 0.25 =
        // 0.75, so y is flipped.
        assertEquals(List.of("RCTEventEmitter.receiveEvent [7, onCallback, {version=3, f=[0.5, 0.75]}]"),
                WEPanoramaEventEmitterTest.jsCalls());
    }
}

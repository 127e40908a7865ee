/*
 * Checks that the event emitter module passes a landscape gravity reading to JS only once half a
 * second has gone by since the activity resumed. The JS calls are read from the ReactNativeJS log,
 * where the stub React context writes each JS module call.
 */
package com.dalnoren.rnpanorama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Looper;

import com.dalnoren.MainActivity;
import com.facebook.react.ReactApplication;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WEPanoramaEventEmitterTest {

    /**
     * First runs the main looper's pending tasks, so that posted emits get logged, then returns
     * every ReactNativeJS message logged so far; the list is cumulative, so a later call also
     * holds the earlier messages.
     */
    static List<String> jsCalls() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("ReactNativeJS").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void landscapeReachesJsOnlyHalfASecondAfterResume() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WEPanoramaEventEmitter emitter = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule(WEPanoramaEventEmitter.class);
        // Gravity of about g along +x is read as landscape.
        float[] landscape = {9.8f, 0f, 0f};

        // This comes right after setup's resume, so the reading is dropped and nothing reaches JS.
        emitter.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), landscape).build());
        assertEquals(0, jsCalls().size());

        // The half second is read off the wall clock.
        Thread.sleep(510);
        emitter.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), landscape).build());
        // Exactly one call reaches JS, so the first reading was dropped and not queued to be sent
        // later.
        assertEquals(List.of("RCTDeviceEventEmitter.emit [PANORAMA_ORIENTATION_CHANGED, {orientation=LANDSCAPE}]"), jsCalls());
        // The activity's own configuration stays as it is.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
    }
}

/*
 * Drives PanoramaModule, taken from the React context that the stub host builds when MainActivity
 * starts, and checks the intents it starts. launchPanorama turns a JS options map into
 * PanoramaActivity extras, launchSimplePlayer starts SimplePlayerActivity, and getConstants
 * reports what the device supports. Each started intent is taken off Robolectric's shadow queue
 * with getNextStartedActivity, so every check reads the intent that the call just before it
 * queued.
 */
package com.dalnoren.rnpanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalnoren.MainActivity;
import com.dalnoren.panorama.PanoramaActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PanoramaModuleTest {

    private MainActivity activity;
    private PanoramaModule module;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so the stub ReactActivity has fetched the React
        // context and made this activity the current one before the module is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        // The stub context stores modules under their getClass(), so this lookup must name the
        // concrete class.
        module = context.getNativeModule(PanoramaModule.class);
    }

    @Test
    public void launchPanoramaParsesTheFormat() {
        module.launchPanorama(JavaOnlyMap.of("url", "http://127.0.0.1/a.mp4", "video_url", "http://127.0.0.1/b.mp4",
                "title", "B", "format", "SBS|RL", "audioFormat", "8BALL"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), intent.getComponent().getClassName());
        // When both url and video_url are given, the intent carries video_url.
        assertEquals("http://127.0.0.1/b.mp4", intent.getStringExtra("url"));
        // The format is lowercased and split on '|', and each part gets a trailing '-': "SBS|RL"
        // becomes "sbs-rl-".
        assertEquals("sbs-rl-", intent.getStringExtra("format"));
        assertTrue(intent.getBooleanExtra("isSideBySide", false));
        assertTrue(intent.getBooleanExtra("swapEyes", false));
        // "sbs" sets side by side, "rl" sets swapEyes, and either one sets isS3D.
        assertTrue(intent.getBooleanExtra("isS3D", false));
        assertEquals("8BALL", intent.getStringExtra("audioFormat"));

        // Top and bottom, left eye first.
        module.launchPanorama(JavaOnlyMap.of("url", "a.mp4", "format", "s3d"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isS3D", false));
        assertFalse(intent.getBooleanExtra("isSideBySide", true));
        // The defaults here are true, so these checks pass only if the extras are actually written
        // as false.
        assertFalse(intent.getBooleanExtra("swapEyes", true));
    }

    @Test
    public void vrModeNeedsCardboardSupportAndAUrl() {
        // Robolectric's device has no gyroscope.
        assertEquals(false, module.getConstants().get("SupportsCardboard"));
        // Cardboard is unsupported, but a VR request with a url still opens PanoramaActivity.
        module.launchPanorama(JavaOnlyMap.of("url", "a.mp4", "vrModeEnabled", true));
        assertEquals(PanoramaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        module.launchPanorama(JavaOnlyMap.of("title", "no url"));
        // Without a url, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchSimplePlayerPlaysAnAsset() {
        module.launchSimplePlayer(JavaOnlyMap.of("url", "tone.wav"));
        // The intent is read from the application's shadow, and it carries NEW_TASK, which a start
        // from a non-activity context needs.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // A bare file name is taken as an app asset.
        assertEquals("file:///android_asset/tone.wav", intent.getStringExtra("url"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cardboardNeedsASmallScreen() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // supportsCardboard is a static field, set directly here next to the added gyroscope.
        PanoramaModule.supportsCardboard = true;
        assertEquals(true, module.getConstants().get("SupportsCardboard"));
        assertEquals(false, module.getConstants().get("Supports4KVideo"));

        // sw600dp gives a smallest width of 600dp; getConstants is called again after the change,
        // so the value is worked out at each call.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(false, module.getConstants().get("SupportsCardboard"));
    }
}

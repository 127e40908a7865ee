/*
 * Turns gravity-sensor readings into JS orientation events. While the host is resumed,
 * onSensorChanged watches which axis gravity dominates, and on a change it broadcasts an
 * "onConfigurationChanged" intent carrying a Configuration. The receiver registered on the current
 * activity turns that intent into a "PANORAMA_ORIENTATION_CHANGED" device event with "PORTRAIT" or
 * "LANDSCAPE". The lifecycle listener owns all registration: resume records activeTime and
 * registers the receiver and sensor, pause clears activeTime and unregisters both, and destroy
 * unregisters the receiver.
 */
package com.dalnoren.rnpanorama;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WEPanoramaEventEmitter extends ReactContextBaseJavaModule implements SensorEventListener {

    /** Declared in the manifest with signature protection, so only this app sends or hears it. */
    private static final String ORIENTATION_PERMISSION = "com.dalnoren.permission.ORIENTATION";

    /**
     * Obtained on the first resume and reused after that.
     */
    private SensorManager mSensorManager;
    private Sensor mGravity;
    /**
     * The last orientation broadcast. It starts as portrait, so the first landscape reading after
     * the delay triggers a broadcast.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * -1 while paused, which makes onSensorChanged ignore every change.
     */
    private long activeTime = -1;
    /**
     * Held weakly so this module does not keep a finished activity alive; it is replaced on each
     * resume.
     */
    private WeakReference<Activity> context;

    public WEPanoramaEventEmitter(ReactApplicationContext reactContext) {
        super(reactContext);

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Configuration configuration = intent.getParcelableExtra("newConfig");
                Log.d("receiver", String.valueOf(configuration.orientation));
                // Any orientation other than portrait, including undefined, is reported as
                // LANDSCAPE.
                String orientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE";
                WritableMap params = Arguments.createMap();
                params.putString("orientation", orientation);

                // Emits only while a JS instance is active, and swallows emit errors so onReceive
                // does not throw.
                if (reactContext.hasActiveCatalystInstance()) {
                    try {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("PANORAMA_ORIENTATION_CHANGED", params);
                    } catch (Throwable oops) {
                    }
                }
            }
        };

        reactContext.addLifecycleEventListener(new LifecycleEventListener() {

            @Override
            public void onHostDestroy() {
                try {
                    // Throws IllegalArgumentException when the receiver is not registered, e.g.
                    // after pause has already unregistered it.
                    context.get().unregisterReceiver(receiver);
                } catch (IllegalArgumentException iae) {
                }
            }

            @Override
            public void onHostPause() {
                activeTime = -1;
                try {
                    context.get().unregisterReceiver(receiver);
                } catch (IllegalArgumentException iae) {
                }
                try {
                    // mSensorManager is null before the first resume; the catch covers that case.
                    mSensorManager.unregisterListener(WEPanoramaEventEmitter.this);
                } catch (Throwable oops) {
                }
            }

            @Override
            public void onHostResume() {
                activeTime = System.currentTimeMillis();
                // Tracks whichever activity is current on each resume, so the receiver is
                // registered on the newest one; only senders holding the app's signature
                // permission reach it.
                context = new WeakReference<Activity>(getCurrentActivity());
                // Registering again on each resume is balanced by unregistering on each pause.
                context.get().registerReceiver(receiver, new IntentFilter("onConfigurationChanged"), ORIENTATION_PERMISSION, null);

                try {
                    if (mSensorManager == null) {
                        mSensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
                        mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                    }
                    mSensorManager.registerListener(
                            WEPanoramaEventEmitter.this, mGravity, SensorManager.SENSOR_DELAY_UI);
                } catch (Throwable oops) {
                }
            }
        });

    }

    /**
     * LANDSCAPE, PORTRAIT and UNDEFINED map to "LANDSCAPE", "PORTRAIT" and "UNKNOWN"; any other
     * value gives the string "null".
     */
    private String getOrientationString(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return "LANDSCAPE";
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return "PORTRAIT";
        else if (orientation == Configuration.ORIENTATION_UNDEFINED)
            return "UNKNOWN";
        return "null";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // No constants are exported, so JS gets an empty map.
        return constants;
    }

    @Override
    public String getName() {
        return "WEPanoramaEventEmitter";
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values == null || values.length < 3) {
            return;
        }

        // Gravity above 8 on an axis decides which way the device is held
        int newOrientation = currentOrientation;
        // Gravity is about 9.8 m/s², so (9.5, 1.2, 0.5) means landscape and (0.3, 9.7, 0.8) means
        // portrait. At (5, 5, 6) no axis passes 8 and the orientation is kept.
        if (Math.abs(values[0]) > 8) {
            newOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // Tested after x, so if both axes pass 8, portrait wins.
        if (Math.abs(values[1]) > 8) {
            newOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Ignore changes within the first half second after resuming
        if (newOrientation != currentOrientation
                && activeTime != -1 && activeTime + 500 < System.currentTimeMillis()) {
            // When the reading is ignored during the delay, currentOrientation stays unchanged, so
            // a later reading can still trigger the broadcast. Example: resumed at 1000 ms, a
            // change seen at 1400 ms is skipped and one at 1600 ms is sent.
            currentOrientation = newOrientation;

            // Broadcasts a copy of the activity's current Configuration with the new orientation,
            // leaving the activity's own unchanged.
            Configuration configuration = new Configuration(getCurrentActivity().getResources().getConfiguration());
            configuration.orientation = newOrientation;
            Intent intent = new Intent("onConfigurationChanged");
            intent.putExtra("newConfig", configuration);

            // Sent with the permission, so the receiver registered in onHostResume gets it.
            getCurrentActivity().sendBroadcast(intent, ORIENTATION_PERMISSION);
        }
    }
}

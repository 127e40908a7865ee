/*
 * React-managed panorama view that passes renderer callbacks and device rotation to JS as direct
 * events. Props from the view manager go to the renderer or to playback. Show callbacks from the
 * renderer become onCallback events. A gravity sensor registered on resume reports rotation as
 * quarter turns in radians once the reading settles. Attaching to a window subscribes to host
 * lifecycle events, host pause and resume pause and resume the view and sensor, and detach or host
 * destroy shuts it down and unsubscribes.
 */
package com.dalnoren.rnpanorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.dalnoren.panorama.view.PanoramaRenderer;
import com.dalnoren.panorama.view.PanoramaView;

import java.util.ArrayList;

public class WEPanoramaView extends PanoramaView implements PanoramaRenderer.RendererCallback,
        LifecycleEventListener, SensorEventListener {

    private SensorManager sensorManager;
    private Sensor gravitySensor;

    /**
     * Quarter-turn index: 0, 1, -1 or 2; multiplied by PI/2 it gives the emitted radians.
     */
    private int orientation = 0;
    private boolean playWhenReady = true;
    private RCTEventEmitter eventEmitter;
    private ThemedReactContext reactContext;
    /**
     * A countdown that is set to 10 on a change; the event fires when it reads 1.
     */
    private int pendingOrientationFrames = 0;

    public WEPanoramaView(ThemedReactContext context) {
        // Builds the panorama view on the current activity rather than on the themed context.
        super(context.getCurrentActivity(), null);
        reactContext = context;
        eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    private void emitEvent(EventType type, WritableMap data) {
        // getId is the React tag, so the event reaches this component; EventType.toString supplies
        // the JS event name.
        eventEmitter.receiveEvent(getId(), type.toString(), data);
    }

    @Override
    protected void initView() {
        super.initView();

        renderer.setShowCallback(new PanoramaRenderer.ShowCallback() {

            @Override
            public void onShow(Object... args) {
                WritableMap data = Arguments.createMap();
                // args[0] must be an Integer and args[1] an ArrayList; any other type throws
                // ClassCastException here.
                int version = (Integer) args[0];
                data.putInt("version", version);
                data.putArray("f", JavaOnlyArray.from((ArrayList) args[1]));
                emitEvent(EventType.EVENT_CALLBACK, data);
            }
        });
    }

    @Override
    public void shutdown() {
        super.shutdown();
        try {
            // sensorManager is null until the first onResume; the catch covers that case.
            sensorManager.unregisterListener(this);
        } catch (Throwable oops) {
        }
        // The view stops listening to host lifecycle events when it shuts down, and listens again
        // when it is attached to a window.
        reactContext.removeLifecycleEventListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses before shutting down, so the sensor listener is removed along the pause path too.
        onPause();
        shutdown();
    }

    @Override
    public void onFrameUpdate(double timestamp) {
    }

    @Override
    public void onHostDestroy() {
        shutdown();
    }

    @Override
    public void onHostPause() {
        onPause();
    }

    @Override
    public void onHostResume() {
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Throwable oops) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (sensorManager == null) {
                sensorManager = (SensorManager) getContext().getSystemService(
                        Context.SENSOR_SERVICE);
                gravitySensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_GRAVITY);
            }
            sensorManager.registerListener(WEPanoramaView.this, gravitySensor,
                    SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable oops) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values == null || values.length < 3)
            return;

        int newOrientation = orientation;
        // Sign gives the direction: (-9.6, 0.5, 1) gives -1, which is -PI/2, and (0.2, -9.7, 0.4)
        // gives 2, which is PI. The y test comes second, so it wins when both axes pass 8.
        if (Math.abs(values[0]) > 8) {
            if (values[0] > 0)
                newOrientation = 1;
            else
                newOrientation = -1;
        }
        if (Math.abs(values[1]) > 8) {
            if (values[1] > 0)
                newOrientation = 0;
            else
                newOrientation = 2;
        }

        // A new orientation is reported only after it has held for several sensor updates
        if (newOrientation != orientation) {
            orientation = newOrientation;
            pendingOrientationFrames = 10;
        }

        // Trace: the change reading sets 10 and decrements it to 9, and each later reading lowers
        // it, so the event fires on the ninth reading after the change. A further change during
        // the countdown restarts it at 10, and only the final orientation is reported.
        if (pendingOrientationFrames == 1) {
            WritableMap data = Arguments.createMap();
            data.putDouble("radians", orientation * Math.PI / 2);
            emitEvent(EventType.EVENT_ORIENTATION, data);
        }
        if (pendingOrientationFrames > 0) {
            pendingOrientationFrames--;
        }
    }

    public void setCardboardParams(String paramBase64) {
        renderer.setCardboardParams(paramBase64);
    }

    public void setIPD(float value) {
        renderer.setIPD(value);
    }

    public void setPlayWhenReady(boolean value) {
        // Acts only when the value actually changes; true starts playback and false pauses it.
        if (playWhenReady != value) {
            playWhenReady = value;
            if (playWhenReady) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    public void setRootLayout(String modelStr) {
        renderer.setRootLayout(modelStr);
    }

    public void setURL(String value) {
        // A null URL is ignored, and the current source keeps playing.
        if (value != null) {
            setDataSource(value);
        }
    }

    public void setVRModeEnabled(boolean value) {
        renderer.setVRModeEnabled(value);
    }

    /**
     * Each constant's string is the JS event prop name; both the view manager's registration and
     * emitEvent get it from toString.
     */
    public enum EventType {

        EVENT_ERROR("onVideoError"),
        EVENT_FINISHED("onVideoFinished"),
        EVENT_PROGRESS("onVideoProgress"),
        EVENT_CALLBACK("onCallback"),
        EVENT_ORIENTATION("onOrientationChanged");

        private final String eventName;

        EventType(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public String toString() {
            return eventName;
        }
    }
}

package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK's head tracker, which is not served by any registry. It reads
 * the device's rotation vector sensor; the head view is the identity until the sensor reports,
 * and is relative to an upright, level phone until the first reset, then to the pose at the last
 * reset.
 */
public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] rotation = new float[16];
    private final float[] reference = new float[16];
    private final float[] headView = new float[16];
    private boolean resetPending;

    private HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The reference starts as an upright, level phone (the device's Y axis up), whose head
        // view is the identity, as the SDK's is.
        Matrix.setRotateM(reference, 0, 90, 1, 0, 0);
        Matrix.setIdentityM(headView, 0);
    }

    /**
     * Makes a head tracker.
     */
    public static HeadTracker createFromContext(Context context) {
        return new HeadTracker(context);
    }

    /**
     * Starts tracking.
     */
    public void startTracking() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without a rotation vector sensor, nothing registers and the head view stays the
        // identity; the SDK fuses accelerometer and gyroscope itself.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Stops tracking.
     */
    public void stopTracking() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Makes the current pose the straight-ahead one.
     */
    public synchronized void resetTracker() {
        Matrix.setIdentityM(headView, 0);
        resetPending = true;
    }

    /**
     * Writes the latest head view into m at offset.
     */
    public synchronized void getLastHeadView(float[] m, int offset) {
        System.arraycopy(headView, 0, m, offset, 16);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // The row-major device rotation, read column-major, is its inverse: the view.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        if (resetPending) {
            Matrix.transposeM(reference, 0, rotation, 0);
            resetPending = false;
        }
        Matrix.multiplyMM(headView, 0, rotation, 0, reference, 0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

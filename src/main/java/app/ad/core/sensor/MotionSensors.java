/*
 * Turns accelerometer and magnetometer readings into shake, tilt and heading callbacks, each
 * throttled by its own interval. Call canRegister before register: register reads the sensor
 * manager and accelerometer without checking them, and canRegister is what confirms both exist.
 * Each event stores its reading in gravity or geomagnetic, and a heading is computed only once
 * both are present. unregister stops the listener and clears the callback, so events that still
 * arrive afterwards are ignored.
 */
package app.ad.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.ad.listener.MraidViewCallback;

/**
 * Accelerometer and compass for an MRAID ad: reports shakes, tilt and heading to a
 * {@link MraidViewCallback}. The page tunes them with the set*Properties calls
 * ("intensity" in g for shakes, "interval" in ms for all three).
 */
public class MotionSensors implements SensorEventListener {

    /** Orientation in degrees: heading (azimuth), pitch, roll. */
    public float[] values = new float[3];
    /**
     * Latest accelerometer reading, null until the first one arrives; it is used for shakes and
     * tilt and as the gravity input of the rotation matrix.
     */
    public float[] gravity;
    /**
     * Latest magnetometer reading; it stays null on a device without a compass, so no heading is
     * ever reported there.
     */
    public float[] geomagnetic;

    /**
     * Threshold in multiples of g: the default 2 means the acceleration magnitude has to exceed
     * twice Earth's gravity.
     */
    public float shakeIntensity = 2f;
    public long shakeInterval = 1000;
    public long tiltInterval = 200;
    public long headingInterval = 200;
    /**
     * elapsedRealtime of the last report of each kind; starting at 0, the first event passes as
     * soon as the clock exceeds the interval.
     */
    public long lastShake, lastTilt, lastHeading;

    public SensorManager sensorManager;
    public MraidViewCallback callback;
    public boolean active;

    public boolean isActive() {
        return active;
    }

    public static SensorManager getManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean isCompassAvailable(Context context) {
        SensorManager manager = getManager(context);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    /** true when not yet registered and the device has an accelerometer. */
    public boolean canRegister(Context context) {
        SensorManager manager = getManager(context);
        return !active && manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public void register(Context context, MraidViewCallback callback) {
        this.callback = callback;
        sensorManager = getManager(context);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        Sensor compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (compass != null) {
            sensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
        }
        active = true;
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        active = false;
        callback = null;
    }

    public void setShakeProperties(String name, String value) {
        if ("intensity".equals(name)) {
            // A value that is not a number throws NumberFormatException out of this call; any
            // other name is ignored.
            shakeIntensity = Float.parseFloat(value);
        } else if ("interval".equals(name)) {
            shakeInterval = Long.parseLong(value);
        }
    }

    public void setTiltProperties(String name, String value) {
        if ("interval".equals(name)) {
            tiltInterval = Long.parseLong(value);
        }
    }

    public void setHeadingProperties(String name, String value) {
        if ("interval".equals(name)) {
            headingInterval = Long.parseLong(value);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Local copy of the callback; once unregister has cleared the field, late events return
        // here.
        MraidViewCallback target = callback;
        if (target == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        } else {
            gravity = event.values.clone();
            float x = gravity[0], y = gravity[1], z = gravity[2];
            // The magnitude divided by g, e.g. a device at rest reading (0, 0, 9.81) gives about
            // 1, below the default 2, so no shake is reported.
            float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            // With the default interval of 1000, a second shake 600 ms after the last one is
            // dropped.
            if (force > shakeIntensity && now - lastShake > shakeInterval) {
                lastShake = now;
                target.onShake(force);
            }
            // Tilt passes on the raw x, y, z at most once per tiltInterval, even when the device
            // has not moved.
            if (now - lastTilt > tiltInterval) {
                lastTilt = now;
                target.onTilt("tilt", x, y, z);
            }
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings give no usable matrix, and then no
        // heading is reported.
        if (gravity != null && geomagnetic != null && now - lastHeading > headingInterval
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
            for (int i = 0; i < 3; i++) {
                values[i] = (float) Math.toDegrees(orientation[i]);
            }
            // Azimuth arrives in -180..180 degrees; e.g. -90 becomes 270, so the heading stays
            // within 0..360.
            values[0] = (values[0] + 360) % 360;
            lastHeading = now;
            target.onHeadingChanged(values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

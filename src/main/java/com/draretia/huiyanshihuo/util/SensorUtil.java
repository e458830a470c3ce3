package com.draretia.huiyanshihuo.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while the camera is open, to tell when the phone has moved enough
 * for the picture to need focusing again.
 */
public class SensorUtil {

    /**
     * Change of acceleration on any axis, in m/s², that counts as a move.
     */
    private static final float RANGE = 1.5f;

    /**
     * Static state, shared by every caller of this class.
     */
    private static boolean isStart;
    private static boolean hasLast;
    private static float lastX, lastY, lastZ;

    public static boolean isStart() {
        return isStart;
    }

    public static void setIsStart(boolean start) {
        isStart = start;
    }

    public static void startSensor(SensorManager sensorManager, SensorEventListener listener) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Drops the old base, so the first reading after a start sets a new one.
        hasLast = false;
        // Records whether the listener was registered.
        isStart = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Whether the acceleration has changed past the range since the last move it reported; the
     * first reading only sets the starting point.
     */
    public static boolean isOverRange(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return false;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!hasLast) {
            hasLast = true;
            lastX = x;
            lastY = y;
            lastZ = z;
            return false;
        }
        // Compared with the last reported move, not the previous reading, so slow drift adds up: z
        // of 9.8, then 10.5 (no), then 11.4 (1.6 > 1.5, reported, new base 11.4).
        if (Math.abs(x - lastX) > RANGE || Math.abs(y - lastY) > RANGE || Math.abs(z - lastZ) > RANGE) {
            lastX = x;
            lastY = y;
            lastZ = z;
            return true;
        }
        return false;
    }
}

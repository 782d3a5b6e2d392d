/*
 * Turns accelerometer and magnetometer readings into values for native code: a compass heading in
 * degrees and three scaled gravity components. Readings arrive on a dedicated handler thread once
 * registerSensors has been called. Each event refreshes the stored vector for its sensor, and then
 * both stored vectors are combined into an orientation. unregisterSensors stops delivery.
 */
package com.selnedor.radar.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.selnedor.radar.MyApplication;

public class ManagerSensor implements SensorEventListener
{
    /**
     * Set by SensorThread; registerSensors passes it so sensor events are handled on that thread
     * instead of the main thread.
     */
    static Handler sensorHandler;

    private static String tag;

    /**
     * Latest raw vectors; each holds zeros until its sensor first reports.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    private SensorThread sensorThread = null;

    private native void setCurrentGyroX(double x);

    private native void setCurrentGyroY(double y);

    private native void setCurrentGyroZ(double z);

    private native void setCurrentMagneto(double magneto);

    public ManagerSensor()
    {
        tag = getClass().getSimpleName();

        new SensorThread();
    }

    /**
     * Must run before unregisterSensors, which uses the sensorManager set here.
     */
    public void registerSensors()
    {
        sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI, sensorHandler);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI, sensorHandler);
    }

    public void unregisterSensors()
    {
        // The single-argument form removes this listener from every sensor.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    private boolean isLargeScreen()
    {

        // Masks out the size bits of screenLayout; both large and xlarge count.
        boolean xlarge = ((MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return xlarge || large;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++)
                {
                    gravity[i] = event.values[i];
                }
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                for (int i = 0; i < 3; i++)
                {
                    geomagnetic[i] = event.values[i];
                }
                break;
        }

        if (gravity != null && geomagnetic != null)
        {
            float R[] = new float[9];
            float I[] = new float[9];

            // Fails for free-fall or near-zero field readings, such as before the magnetometer has
            // reported, and then nothing is sent.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);

            if (success)
            {
                // Remaps so the device's X axis stays X and its negative Z axis becomes the new Y,
                // the usual remap for a device held upright facing the user.
                SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R);

                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // Azimuth from getOrientation, converted from radians to degrees, so roughly -180
                // to 180.
                double magneto = Math.toDegrees(orientation[0]);
                double gyrox, gyroy, gyroz;

                // Large screens swap the X and Y axes
                if (isLargeScreen())
                {
                    // Dividing by 10 scales gravity to about ±1: a device lying flat gives about
                    // 9.8 on Z, so gyroz is about -0.98.
                    gyrox = -gravity[1] / 10;
                    gyroy = gravity[0] / 10;
                    gyroz = -gravity[2] / 10;
                }
                else
                {
                    gyrox = gravity[0] / 10;
                    gyroy = -gravity[1] / 10;
                    gyroz = -gravity[2] / 10;
                }

                setCurrentGyroX(gyrox);
                setCurrentGyroY(gyroy);
                setCurrentGyroZ(gyroz);
                setCurrentMagneto(magneto);
            }
        }
    }

    /**
     * Starts itself in the constructor and stores its handler in the static sensorHandler, so each
     * ManagerSensor replaces the previous handler.
     */
    private static class SensorThread extends HandlerThread
    {
        SensorThread()
        {
            super("SensorManagerThread");
            start();
            sensorHandler = new Handler(getLooper());
        }
    }
}

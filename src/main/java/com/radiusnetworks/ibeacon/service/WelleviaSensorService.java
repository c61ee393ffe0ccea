/*
 * Bound Android service that reads the accelerometer and magnetometer, turns them into a compass
 * heading, and streams samples to one client through a Messenger. A client binds and gets a
 * Messenger backed by incomingHandler; a registration message stores the reply Messenger and an
 * acceleration scale, and start and pause messages register or unregister the sensor listener and
 * control a poll thread. The listener recomputes the heading under dataLock. The poll thread
 * passes scaled acceleration to the native helper and the client about every 20 ms, and sends the
 * heading alone about once a second. pollLock guards the polling flag and listener registration,
 * and unbinding stops polling the same way a pause does.
 */
package com.radiusnetworks.ibeacon.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.wellevia.jni.WelleviaJniHelper;
import com.wellevia.sdk.WelleviaSDKManager;

import java.util.concurrent.locks.ReentrantLock;

public class WelleviaSensorService extends Service  {
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the service, so
     * messages sent through the client's Messenger are handled there one at a time.
     */
    private Handler incomingHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WelleviaSDKManager.MSG_SDK_SENSOR_TEST:
                {
                    // register the client and its optional acceleration scale factor
                    clientMessenger = msg.replyTo;
                    Bundle bd = msg.getData();
                    if (bd != null && bd.containsKey("acc_rate"))
                    {
                        accScale = bd.getFloat("acc_rate");
                    }
                    // accScale starts at -1, so a missing "acc_rate" or a zero or negative value
                    // falls back to 1, which leaves readings unscaled; a rate of 2.0 doubles every
                    // reported axis.
                    if (accScale <= 0) accScale = 1;
                }
                break;
                case WelleviaSDKManager.MSG_SDK_SENSOR_START_REFRESH_SENSOR:
                    // The work runs on a new thread so the handler thread does not wait on
                    // pollLock, which the poll loop holds through each 20 ms sleep.
                    new Thread() {
                        @Override
                        public final void run()
                        {
                            pollLock.lock();
                            // Checking the flag under the lock means a repeated start does not
                            // register the listener twice.
                            if (!polling)
                            {
                                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                                polling = true;
                            }

                            pollLock.unlock();

                            // An interrupt only wakes an older poll thread from its sleep, and a
                            // fresh thread running the same runnable is started either way.
                            if (pollThread != null && pollThread.isAlive())
                            {
                                pollThread.interrupt();
                            }

                            pollThread = new Thread(pollRunnable);
                            pollThread.start();
                        }

                    }.start();
                    break;

                case WelleviaSDKManager.MSG_SDK_SENSOR_PAUSE_REFRESH_SENSOR:
                    new Thread() {
                        @Override
                        public final void run()
                        {
                            pollLock.lock();
                            // Clearing polling is what ends the poll loop, which sees it on its
                            // next pass.
                            if (polling) {
                                sensorManager.unregisterListener(sensorListener,accelerometer);
                                sensorManager.unregisterListener(sensorListener,magnetometer);
                                polling = false;
                            }

                            pollLock.unlock();
                        }

                    }.start();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Its binder is what onBind returns, so every client message reaches incomingHandler.
     */
    private final Messenger messenger = new Messenger(incomingHandler);

    private Thread pollThread = null;

    private float rotationMatrix[];
    private float orientationAngles[];
    /**
     * rawAzimuthDegrees is in [-180, 180] and headingAngle is that value moved into [0, 360).
     */
    private float rawAzimuthDegrees;
    private float headingAngle;

    private boolean polling = false;
    /**
     * -1 marks that no scale has been registered yet.
     */
    private float accScale = -1.0f;
    /**
     * dataLock keeps a heading update from overlapping a send, and pollLock orders changes to
     * polling and listener registration.
     */
    private ReentrantLock dataLock;
    private ReentrantLock pollLock;

    private Messenger clientMessenger;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float accelValues[];

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    // Accelerometer and magnetometer sensor data
    private Sensor magnetometer;
    private float magneticValues[];

    @Override
    public void onCreate() {
        super.onCreate();

        accelValues = new float[3];
        magneticValues = new float[3];
        rotationMatrix = new float[9];
        orientationAngles = new float[3];
        rawAzimuthDegrees = 0;
        headingAngle = 0;

        dataLock = new ReentrantLock();
        pollLock = new ReentrantLock();

        // Get an instance of the SensorManager
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Get reference to the accelerometer and magnetometer sensors
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private Runnable pollRunnable = new Runnable() {
        // The counter lives in the shared runnable, so every poll thread adds to the same total,
        // and it counts only sleep time.
        int elapsedMs = 0;

        @Override
        public final void run() {
            while (polling)
            {
                pollLock.lock();

                // The outer check is made without the lock, so this check under pollLock skips the
                // pass if a pause landed in between.
                if (polling)
                {
                    try
                    {
                        Thread.sleep(20);
                        elapsedMs += 20;

                        if (accelValues != null)
                        {
                            // Each axis is divided by 10 and then multiplied by accScale; 9.81
                            // with scale 1 becomes 0.981.
                            WelleviaJniHelper.CYWAccUpdatePoll(
                                    (accelValues[0]/10.0f)*accScale,
                                    (accelValues[1]/10.0f)*accScale,
                                    (accelValues[2]/10.0f)*accScale);

                            // Holding dataLock makes headingAngle match a finished listener
                            // update.
                            dataLock.lock();

                            Message msg = new Message();

                            msg.what = WelleviaSDKManager.MSG_SDK_SENSOR_ON_GET_ANGLE;
                            Bundle bd = new Bundle();

                            bd.putFloat("acc_x", (accelValues[0]/10.0f)*accScale);
                            bd.putFloat("acc_y", (accelValues[1]/10.0f)*accScale);
                            bd.putFloat("acc_z", (accelValues[2]/10.0f)*accScale);
                            bd.putFloat("angle", headingAngle);
                            msg.setData(bd);

                            try
                            {
                                // Without a registered client the sample is dropped, but the
                                // native helper has already received it.
                                if (clientMessenger != null) clientMessenger.send(msg);
                            }
                            finally
                            {
                                dataLock.unlock();
                            }
                        }

                        // report the heading about once per second
                        if (elapsedMs >= 1000)
                        {
                            // Since only sleeps are counted, this branch runs on every 50th pass.
                            elapsedMs = 0;
                            dataLock.lock();
                            Message msg = new Message();

                            msg.what = WelleviaSDKManager.MSG_SDK_SENSOR_ON_GET_POS_ATTR;
                            Bundle bd = new Bundle();
                            bd.putFloat("angle", headingAngle);
                            msg.setData(bd);

                            try
                            {
                                if (clientMessenger != null) clientMessenger.send(msg);
                            }
                            finally
                            {
                                dataLock.unlock();
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt only cuts the current sleep short, and the loop keeps
                        // running while polling is true.
                        e.printStackTrace();
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }

                pollLock.unlock();
            }
        }
    };

    /**
     * Unbinding interrupts the poll thread, clears polling and unregisters the listeners.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // This is the same guarded unregister as a pause, and the interrupt then wakes the poll
        // thread so it can see polling is false.
        pollLock.lock();
        if (polling)
        {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            sensorManager.unregisterListener(sensorListener, magnetometer);
            polling = false;
        }
        pollLock.unlock();
        if (pollThread != null && pollThread.isAlive())
        {
            pollThread.interrupt();
        }
        return super.onUnbind(intent);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public final void onSensorChanged(SensorEvent event)
        {
            switch (event.sensor.getType())
            {
                case Sensor.TYPE_ACCELEROMETER:
                    // Each event replaces only its own sensor's values, and the heading is then
                    // recomputed from the latest of both.
                    accelValues = event.values;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticValues = event.values;
                    break;
            }

            dataLock.lock();

            // getOrientation puts the azimuth at index 0, in radians in [-π, π]; the inclination
            // matrix is not needed, so null is passed.
            SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            rawAzimuthDegrees = (float)Math.toDegrees(orientationAngles[0]);

            // map the azimuth from [-180, 180] to [0, 360)
            if (rawAzimuthDegrees >= -180 && rawAzimuthDegrees < 0)
            {
                // For example, -90 degrees becomes 270, while 45 stays 45 in the next branch.
                headingAngle = 360 + rawAzimuthDegrees;
            }
            else if (rawAzimuthDegrees >= 0 && rawAzimuthDegrees <= 180)
            {
                headingAngle = rawAzimuthDegrees;
            }
            dataLock.unlock();
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };
}

/*
 * Wraps the default light sensor in a listener whose only reaction to readings is a debug log
 * line. The constructor looks up the sensor once, registerListener attaches the listener at UI
 * rate, and unregisterListener detaches it; the mStarted flag turns a repeated start, or a stop
 * without a start, into a logged no-op.
 */
package com.oppo.bug;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class LightProblem {
    private final String TAG = "LightProblem";
    /**
     * Guards both registration calls so that each register is matched by at most one unregister.
     */
    private boolean mStarted = false;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private final SensorEventListener msensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "Light Sensor is working");
        }
    };

    public LightProblem(SensorManager m) {
        mSensorManager = m;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public void registerListener() {
       Log.d(TAG, "Light Sensor registerListener");
       if (mStarted) {
           Log.w(TAG,"already started, ignore start");
           return;
       }
       mStarted = true;
       mSensorManager.registerListener(msensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
   }

   public void unregisterListener() {
       Log.d(TAG, "Light Sensor unregisterListener");
       if (!mStarted) {
           Log.w(TAG,"not started yet, ignore stop");
           return;
       }

       mStarted = false;
       mSensorManager.unregisterListener(msensorEventListener);
       // The sensor reference is dropped here; SensorBug builds a new LightProblem for each start
       // instead of restarting an old one.
       mSensor = null;
   }
}

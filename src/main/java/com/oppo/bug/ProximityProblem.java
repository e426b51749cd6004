/*
 * Watches the proximity sensor and, when a reading newly reports the near value while the
 * speakerphone is off, stops window-manager input dispatching for about one second. Each reading
 * goes through an edge check against the previous reading, then through isSpeakerOn and
 * disableInput. Registration is guarded by mStarted in the same way as the light sensor wrapper,
 * and the window manager binder is looked up on first use and then cached.
 */
package com.oppo.bug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.IWindowManager;

public class ProximityProblem {
    private final String TAG = "ProximityProblem";
    private boolean mStarted = false;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Readings are truncated to int and compared with NearRange, so only an exact 0 counts as near
     * and every other value counts as far.
     */
    private final int NearRange = 0;
    private final int FarRange = 5;
    private int currentRange = FarRange;
    private int oldRange = FarRange;
    private boolean isNear = false;
    private Context mContext;
    private IWindowManager windowManger;
    private final SensorEventListener msensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        public void onSensorChanged(SensorEvent event) {
            currentRange = (int)event.values[0];
            // Near is detected as an edge: a second 0 in a row gives isNear false, so input is
            // blocked once per approach. Example: oldRange starts at 5, and readings 5, 0, 0 give
            // far, near, far.
            if(currentRange == NearRange && currentRange != oldRange ){
                isNear = true;
                oldRange = currentRange;
            }else{
                isNear = false;
                oldRange = currentRange;
            }
            if(isNear && !isSpeakerOn()){
                disableInput();
                Log.d(TAG, "Near Range:" + currentRange);
            }else{
                Log.d(TAG, "Far Range:" + currentRange);
            }
        }
    };

    public ProximityProblem(SensorManager m , Context c) {
        mSensorManager = m;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mContext = c;
    }

    public void registerListener(){
        Log.d(TAG, "Proximity Sensor registerListener");
        if (mStarted) {
            Log.w(TAG,"already started, ignore start");
            return;
        }
        mStarted = true;
        mSensorManager.registerListener(msensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterListener() {
        Log.d(TAG, "Proximity Sensor unregisterListener");
        if (!mStarted) {
            Log.w(TAG,"not started yet, ignore stop");
            return;
        }

        mStarted = false;
        mSensorManager.unregisterListener(msensorEventListener);
        mSensor = null;
    }

    private boolean isSpeakerOn(){
        Log.d(TAG, "isSpeakerOn");
        AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.isSpeakerphoneOn();
    }

    private void disableInput(){
        if (windowManger == null) {
            windowManger = IWindowManager.Stub.asInterface(ServiceManager
                .checkService(Context.WINDOW_SERVICE));
        }
        // The one-second pause runs on a new thread so the sensor callback returns at once; if the
        // first setEventDispatching call throws, the catch also skips the re-enable.
        new Thread() {
            public void run() {
                try {
                    windowManger.setEventDispatching(false);
                    SystemClock.sleep(1000);
                    Log.d(TAG, "disableInput");
                    windowManger.setEventDispatching(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

/*
 * Application startup that launches the gesture engine service, logs the native library directory
 * and sets up the screen-switch and sensor-bug objects.
 */
package com.oppo.oppogestureservice;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.oppo.bug.SensorBug;
import com.oppo.power.ScreenSwitchObserver;

public class OppoGestureEngineApp  extends Application {
	String TAG = "OppoGestureEngineApp";
	private ScreenSwitchObserver screenSwitch = null;
	private SensorBug sensorBug = null;
    public void onCreate() {
    	super.onCreate();
    	String sLibPath = mLoadedApk.getLibDir();
    	Log.v(TAG,"onCreate, App sLibPath = "+sLibPath);
    	Intent intent = new Intent();
    	intent.setClass(this, OppoGestureEngineService.class);
    	
    	startService(intent);
        // Each object is built in its own try that catches Throwable, so a failure in one still
        // lets the other be created and does not stop the app.
        try {
			screenSwitch = new ScreenSwitchObserver(this);
		} catch (Throwable e) {			
			Log.e(TAG,"e = "+e);
		}
        try {
			sensorBug = new SensorBug(this);
		} catch (Throwable e) {			
			Log.e(TAG,"e = "+e);
		}
    	
    }	
}

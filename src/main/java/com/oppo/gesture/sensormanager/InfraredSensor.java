/*
 * Gesture sensor backed by the platform's default sensor for the infrared gesture type, registered
 * with the listener inherited from GestureSensor.
 */
package com.oppo.gesture.sensormanager;

import android.hardware.SensorManager;

public class InfraredSensor extends GestureSensor {
	public static final int TYPE_IR_GESTUR = 33171014;
	public InfraredSensor(SensorManager sensorManager,
			DataDispatchHandler dispatchHandler) {
		super(sensorManager, dispatchHandler);
	}

	@Override
	public boolean enalbe() {

		boolean ret = false;
		// With no such sensor on the device this returns false, leaves mIsRunning unchanged and
		// sets mSensor to null.
		mSensor = mSensorManager.getDefaultSensor(TYPE_IR_GESTUR);
		if (mSensor != null) {
			mSensorManager.registerListener(listener, mSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
			ret = true;
			mIsRunning = true;
		}

		return ret;
	}

	@Override
	public boolean enalbe(int ms) {
		
		boolean ret = true;		
		mSensor = mSensorManager.getDefaultSensor(TYPE_IR_GESTUR);
		if (mSensor == null) {
			ret = false;		
		} else{
		    // ms is passed unchanged as registerListener's rate argument.
		    mSensorManager.registerListener(listener, mSensor, ms);			
			mIsRunning = true;
		}
		return ret;
	}

}

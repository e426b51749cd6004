/*
 * Accelerometer source for the gesture pipeline. enalbe looks up the default accelerometer and
 * registers the shared listener at the fastest rate or at the given delay; it returns false
 * without registering when the device has none. mIsRunning is set only after a successful
 * registration.
 */
package com.oppo.gesture.sensormanager;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class GestureAccelerometerSensor extends GestureSensor {

	public GestureAccelerometerSensor(SensorManager sm,
			DataDispatchHandler h) {
		super(sm, h);
	}

	@Override
	public boolean enalbe() {
		boolean ret = true;
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensor == null) {
			ret = false;
		} else {
			mSensorManager.registerListener(listener, mSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
			mIsRunning = true;
		}
		return ret;
	}

	@Override
	public boolean enalbe(int delay) {
		boolean ret = true;
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensor == null) {
			ret = false;
		} else {
			mSensorManager.registerListener(listener, mSensor,
					delay);
			mIsRunning = true;
		}
		return ret;
	}
}

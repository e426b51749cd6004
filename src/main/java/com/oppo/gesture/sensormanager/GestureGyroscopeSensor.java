/*
 * Gyroscope source that registers the shared listener only for a real gyroscope. A sensor named
 * oem-pseudo-gyro is refused, and the static GestureSensorManager.hasGyor records whether
 * registration happened. disable reads that flag to decide whether to unregister.
 */
package com.oppo.gesture.sensormanager;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.oppo.gesture.logger.Logger;

public class GestureGyroscopeSensor extends GestureSensor {

	public GestureGyroscopeSensor(SensorManager sm, DataDispatchHandler h) {
		super(sm, h);
	}

	@Override
	public boolean enalbe() {
		boolean ret = true;
		
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Set before the checks, so isRunning reports true even when enalbe returns false.
		mIsRunning = true;
		if (mSensor == null) {
			ret = false;
		} else {
			if (mSensor.getName().equals("oem-pseudo-gyro")) {
				// virtual gyro,I am not sure how parse this data.so just disable it
				ret = false;
				// disable relies on this flag to tell whether a listener was registered.
				GestureSensorManager.hasGyor = false;
			} else {
				GestureSensorManager.hasGyor = true;
				ret = true;
				mSensorManager.registerListener(listener, mSensor,
						SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
		return ret;
	}

	@Override
	public boolean enalbe(int delay) {
		boolean ret = true;

		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		mIsRunning = true;
		if (mSensor == null) {
			GestureSensorManager.hasGyor = false;
			ret = false;
		} else {
			if (mSensor.getName().equals("oem-pseudo-gyro")) {
				// virtual gyro,I am not sure how parse this data.so just
				// disable it
				GestureSensorManager.hasGyor = false;
				ret = false;
			} else {
				GestureSensorManager.hasGyor = true;
				ret = true;
				mSensorManager.registerListener(listener, mSensor,
						delay);
			}
		}
		return ret;
	}

	@Override
	public void disable() {
		// Unregisters only when the flag says a listener was registered; mIsRunning is cleared
		// either way.
		if (GestureSensorManager.hasGyor) {
			mSensorManager.unregisterListener(listener, mSensor);
		}
		mIsRunning = false;
		Logger.Logv(TAG, "unregister gyro=" + mSensor);
	}
}

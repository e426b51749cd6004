/*
 * Base for each sensor source. Its SensorEventListener copies every reading into a
 * GestureSensorEvent and posts it to the DataDispatchHandler with the sensor type as the message
 * code, so gestures see the data on the dispatch thread rather than on the sensor callback thread.
 * Subclasses supply enalbe to pick and register a sensor. disable and setDelay work on whatever
 * mSensor the subclass chose.
 */
package com.oppo.gesture.sensormanager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import com.oppo.gesture.logger.Logger;

public abstract class GestureSensor {

	String TAG = "AbstractGestureSensor";
	protected Sensor mSensor;
	protected SensorManager mSensorManager;
	protected DataDispatchHandler mdispatchHandler;
	protected boolean mIsRunning;

	public class GestureSensorEvent {
		public SensorEvent sensorEvent;
		public int sensorType;
	}

	public abstract boolean enalbe();

	public abstract boolean enalbe(int delay);

	public GestureSensor(SensorManager sm, DataDispatchHandler h) {
		mdispatchHandler = h;
		mSensorManager = sm;
		mIsRunning = false;
	}

	protected SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			GestureSensorEvent gestureEvent = new GestureSensorEvent();
			// The values array is cloned so the queued event keeps this reading even if the
			// delivered event's array is reused for the next one.
			gestureEvent.sensorEvent = new SensorEvent(event.sensor, event.accuracy, event.timestamp, event.values.clone());
			gestureEvent.sensorType = event.sensor.getType();
			onSensorChange(gestureEvent);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	public void onSensorChange(GestureSensorEvent event) {
		Message msg = mdispatchHandler.obtainMessage(event.sensorType, event);
		mdispatchHandler.sendMessage(msg);
	}

	public void disable() {
		mSensorManager.unregisterListener(listener, mSensor);
		mIsRunning = false;
		Logger.Logv(TAG, "unregister sensor=" + mSensor);
	}
	
	public void setDelay(int delay) {
		disable();
		// The rate is changed by unregistering and then registering again with the new delay.
		enalbe(delay);
	}

	public boolean isRunning() {
		return mIsRunning;
	}
}

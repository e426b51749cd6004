/*
 * Moves sensor readings onto a handler thread of its own and hands each one to the gestures
 * registered for its sensor type. GestureSensor posts a message whose what is the sensor type and
 * whose obj is the GestureSensorEvent. The handler looks up the gesture list in mSensorGestureMap
 * and calls onDataChange on each gesture in registration order. The map is guarded by its own
 * lock, which add, delete and dispatch all take.
 */
package com.oppo.gesture.sensormanager;

import android.hardware.Sensor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oppo.gesture.action.Gesture;
import com.oppo.gesture.logger.Logger;

import java.util.HashMap;
import java.util.Vector;

public class DataDispatchHandler {
	String TAG = "DataDispatchHandler";
	HandlerThread mhandlerThread = new HandlerThread("DataDispatchHandler");
	ExHandler mhandler;
	Looper mlooper;
	/**
	 * gesture that need sensor data to predict
	 */
	private HashMap<Integer, Vector<Gesture>> mSensorGestureMap = new HashMap<Integer, Vector<Gesture>>();

	class ExHandler extends Handler {
		public ExHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_GYROSCOPE:
			case Sensor.TYPE_PROXIMITY:
			case Sensor.TYPE_MAGNETIC_FIELD:
			case InfraredSensor.TYPE_IR_GESTUR:
				// Types not listed here are dropped without reaching any gesture.
				sendMsgCallback(msg.what, (GestureSensor.GestureSensorEvent) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public DataDispatchHandler() {
		mhandlerThread.start();
		mlooper = mhandlerThread.getLooper();
		mhandler = new ExHandler(mlooper);
	}

	private void sendMsgCallback(int whatSensor, GestureSensor.GestureSensorEvent event) {
		Vector<Gesture> v;
		// Callbacks run while the map lock is held, so adding or removing a gesture from another
		// thread waits until the current reading has been delivered.
		synchronized (mSensorGestureMap) {
			v = mSensorGestureMap.get(whatSensor);
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					Gesture g = v.get(i);
					g.onDataChange(event);
				}
			}
		}

	}

	public void disableDataDispathcHandler() {
		mlooper.quit();
		mhandlerThread.quit();
	}

	public Message obtainMessage(int what, Object obj) {
		return mhandler.obtainMessage(what, obj);
	}

	public boolean sendMessage(Message msg) {
		return mhandler.sendMessage(msg);
	}

	public boolean addSensorGestureMap(int sensorType, Gesture g) {
		synchronized (mSensorGestureMap) {
			Vector<Gesture> v = mSensorGestureMap.get(sensorType);
			Logger.Logv(TAG, "add gesture for sensor sensortype=" + sensorType
					+ " g = " + g);
			if (v == null) {
				v = new Vector<Gesture>();
			}
			// The same gesture can be added twice and then receives each reading twice.
			v.add(g);
			mSensorGestureMap.put(sensorType, v);
		}
		return true;
	}

	public boolean deleteSensorGestureMap(int sensorType, Gesture g) {
		synchronized (mSensorGestureMap) {
			Vector<Gesture> v = mSensorGestureMap.get(sensorType);
			Logger.Logv(TAG, "=" + sensorType + " g=" + g);
			if (v == null) {
				return false;
			}

			// Vector.remove drops only the first matching entry and returns false when the gesture
			// was not registered for this type.
			boolean b = v.remove(g);
			mSensorGestureMap.put(sensorType, v);
			return b;
		}

	}
}

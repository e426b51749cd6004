/*
 * Turns gesture sensors on and off with reference counts, so a sensor shared by several gestures
 * is enabled once and disabled only when its last user stops. enableGesture and disableGesture
 * look up the sensor codes stored in GestureData for a package/class key. They pass each code to
 * startSensor or stopSensor, which also add or remove the gesture in the DataDispatchHandler that
 * every sensor is built with. Each stop must follow a matching start for the same sensor.
 */
package com.oppo.gesture.sensormanager;

import android.content.Context;
import android.hardware.SensorManager;

import com.oppo.gesture.action.Gesture;
import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;

import java.util.HashMap;
import java.util.Vector;

public class GestureSensorManager {

	String TAG = "GestureSensorManager";
	public static boolean hasGyor = false;

	private SensorManager mSensorManager = null;
	private DataDispatchHandler mDataDispatchHandler = null;
	/**
	 * Active-user count per sensor instance; an entry exists only while its count is at least 1.
	 */
	private HashMap<GestureSensor, Integer> mSensorCounter = new HashMap<GestureSensor, Integer>();
	private HashMap<Integer, GestureSensor> mSensors = new HashMap<Integer, GestureSensor>();
	private Context mContext = null;
	private GestureAccelerometerSensor mAccSensor;
	private GestureProximitySensor mPromixitySensor;
	private GestureGyroscopeSensor mGyroscopeSensor;
	private GestureMagneticSensor mMagneticSensor;
	private InfraredSensor mInfraredSensor;

	public GestureSensorManager(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mDataDispatchHandler = new DataDispatchHandler();
		InitSensors();
	}

	/**
	 * The first four codes are distinct bits (1, 2, 4, 8), while the infrared code reuses the
	 * infrared sensor's type, which must stay a constant distinct from them to serve as a case
	 * label.
	 */
	public static final int MSG_ACC_DATA_MSG = 0x01;
	public static final int MSG_MAGNETIC_DATA_MSG = 0x02;
	public static final int MSG_GYROSCOPE_DATA_MSG = 0x04;
	public static final int MSG_PROXIMITY_DATA_MSG = 0x08;
	public static final int MSG_INFRARED_DATA_MSG = InfraredSensor.TYPE_IR_GESTUR;

	private void InitSensors() {

		mAccSensor = new GestureAccelerometerSensor(mSensorManager,
				mDataDispatchHandler);
		mPromixitySensor = new GestureProximitySensor(mSensorManager,
				mDataDispatchHandler);
		mGyroscopeSensor = new GestureGyroscopeSensor(mSensorManager,
				mDataDispatchHandler);
		mMagneticSensor = new GestureMagneticSensor(mSensorManager,
				mDataDispatchHandler);
		mInfraredSensor = new InfraredSensor(mSensorManager,
				mDataDispatchHandler);

		mSensors.put(MSG_ACC_DATA_MSG, new GestureAccelerometerSensor(
				mSensorManager, mDataDispatchHandler));
		mSensors.put(MSG_PROXIMITY_DATA_MSG, new GestureProximitySensor(
				mSensorManager, mDataDispatchHandler));
		mSensors.put(MSG_GYROSCOPE_DATA_MSG, new GestureGyroscopeSensor(
				mSensorManager, mDataDispatchHandler));
		mSensors.put(MSG_MAGNETIC_DATA_MSG, new GestureMagneticSensor(
				mSensorManager, mDataDispatchHandler));
		mSensors.put(MSG_INFRARED_DATA_MSG, new InfraredSensor(mSensorManager,
				mDataDispatchHandler));

	}


	public boolean enableGesture(String pkg_cls4gesture,
			Gesture gesture) {

		Logger.Logv(TAG, "enableGesture = " + pkg_cls4gesture);

		// A key with no entry returns false, but an empty list still returns true with nothing
		// started.
		Vector<Integer> sensors = GestureData.getGestureData(mContext)
				.getGestureSensorsMap().get(pkg_cls4gesture);
		if (sensors == null) {
			Logger.Logv(TAG, "gesturesensormanager enableGesture sensors == null");
			return false;
		} else {
			Logger.Logv(TAG, "gesturesensormanager enableGesture sensors size="
					+ sensors.size());
		}

		for (int i = 0; i < sensors.size(); i++) {
			
			// Codes outside the five constants are ignored, and a repeated code starts the same
			// sensor twice.
			switch (sensors.get(i)) {
			case MSG_ACC_DATA_MSG:
				startSensor(gesture, mAccSensor, MSG_ACC_DATA_MSG);

				break;
			case MSG_MAGNETIC_DATA_MSG:
				startSensor(gesture, mMagneticSensor, MSG_MAGNETIC_DATA_MSG);

				break;
			case MSG_GYROSCOPE_DATA_MSG:

				startSensor(gesture, mGyroscopeSensor, MSG_GYROSCOPE_DATA_MSG);

				break;
			case MSG_PROXIMITY_DATA_MSG:
				startSensor(gesture, mPromixitySensor, (MSG_PROXIMITY_DATA_MSG));
				break;
			case MSG_INFRARED_DATA_MSG:
				startSensor(gesture, mInfraredSensor, (MSG_INFRARED_DATA_MSG));
				break;
			}
		}

		return true;
	}

	public boolean disableGesture(String pkg_cls4gesture,
			Gesture g) {

		Logger.Logv(TAG, "disableGesture = " + pkg_cls4gesture);
		// Pass the key used for enableGesture so that each counted start gets exactly one stop.
		Vector<Integer> sensors = GestureData.getGestureData(mContext)
				.getGestureSensorsMap().get(pkg_cls4gesture);
		if (sensors == null) {
			return false;
		}

		for (int i = 0; i < sensors.size(); i++) {
			switch (sensors.get(i)) {
			case MSG_ACC_DATA_MSG:
				stopSensor(g, mAccSensor, (MSG_ACC_DATA_MSG));

				break;
			case MSG_MAGNETIC_DATA_MSG:
				stopSensor(g, mMagneticSensor, (MSG_MAGNETIC_DATA_MSG));
				break;
			case MSG_GYROSCOPE_DATA_MSG:

				stopSensor(g, mGyroscopeSensor, (MSG_GYROSCOPE_DATA_MSG));

				break;
			case MSG_PROXIMITY_DATA_MSG:
				stopSensor(g, mPromixitySensor, (MSG_PROXIMITY_DATA_MSG));
				break;
			case MSG_INFRARED_DATA_MSG:
				stopSensor(g, mInfraredSensor, (MSG_INFRARED_DATA_MSG));
				break;

			}
		}

		return true;

	}

	private void startSensor(Gesture gesture, GestureSensor sensor,
			int sensorType) {
		// The gesture is added to the dispatcher on every call, even when the sensor is already
		// running.
		mDataDispatchHandler.addSensorGestureMap(sensorType, gesture);

		// Example: the first accelerometer gesture stores 1 and enables the sensor; the second
		// only raises the count to 2.
		if (mSensorCounter.containsKey(sensor)) {
			int sensorCount = mSensorCounter.get(sensor);
			sensorCount++;
			Logger.Logv(TAG, "startSensor gesture=" + gesture + " sensorType="
					+ sensorType + " sensorCount = " + sensorCount);
			mSensorCounter.put(sensor, sensorCount);
		} else {
			mSensorCounter.put(sensor, 1);
			Logger.Logv(TAG, "startSensor gesture=" + gesture + " sensorType="
					+ sensorType + " sensorCount = " + 1);
			sensor.enalbe();
		}
	}

	private void stopSensor(Gesture g, GestureSensor sensor, int sensorType) {

		mDataDispatchHandler.deleteSensorGestureMap(sensorType, g);
		// Needs a prior startSensor: with no entry, get returns null and unboxing throws
		// NullPointerException.
		int counter = mSensorCounter.get(sensor);
		Logger.Logv(TAG, "stopSensor g=" + g + " sensorType=" + sensorType + " counter="+counter);
		counter--;
		// Continuing the example, the first stop leaves 1 and the sensor keeps running; the second
		// reaches 0, drops the entry and disables the hardware.
		if (counter == 0) {
			mSensorCounter.remove(sensor);
			Logger.Logv(TAG, "remove sensor" + sensor);
			sensor.disable();
		}
		else
		{
			mSensorCounter.put(sensor, counter);	
		}
	}

}

/*
 * Test gesture like TestGesture: initValue logs and returns false, and each sensor event's type
 * and first three values are logged. Proximity readings are also logged under the "test3" tag
 * before the event goes to the base class.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;

public class TestGesture2 extends Gesture {
	String TAG="TestGesture2";

	@Override
	public boolean initValue() {
		Logger.test("initValue");
		return false;
	}

	@Override
	public void updateGestureState() {
		
	}
	@Override
	public boolean onDestory() {
		return super.onDestory();
	}
	@Override
	public void onDataChange(GestureSensor.GestureSensorEvent event) {
		Logger.Logv(TAG, String.format("on datachange sensor = %d, data = %f, %f, %f", 
				event.sensorType , 
				event.sensorEvent.values[0],
				event.sensorEvent.values[1],
				event.sensorEvent.values[2]));
		if(event.sensorType==Sensor.TYPE_PROXIMITY){
			Logger.t("test3", "promixity = "+event.sensorEvent.values[0]);
		}
		super.onDataChange(event);
	}
}

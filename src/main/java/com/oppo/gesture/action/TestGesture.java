/*
 * Test gesture that only logs: initValue logs and returns false, and each sensor event is logged
 * with its type and first three values before being passed to the base class.
 */
package com.oppo.gesture.action;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;

public class TestGesture extends Gesture {
	String TAG="TestGesture";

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
		// Reads values[0] to values[2], so the event must carry at least three values.
		Logger.Logv(TAG, String.format("on datachange sensor = %d, data = %f, %f, %f", 
				event.sensorType , 
				event.sensorEvent.values[0],
				event.sensorEvent.values[1],
				event.sensorEvent.values[2]));
		super.onDataChange(event);
	}
}

/*
 * Detects one back-and-forth swing along X from accelerometer samples. shake estimates gravity
 * with a low-pass filter, subtracts it, and runs a state machine on the X motion: a value past 3
 * starts it, a swing past the mirrored value follows, and a return past the starting value reports
 * through CatchTheGesture. A cool-down state then blocks new detections.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;
import android.util.Log;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;

public class GestureShake extends Gesture{
	String TAG = "GestureShake";
	float [] motion = new float[3];
	float [] gravity = new float[3];
	/**
	 * Each new gravity estimate keeps 80% of the old one and takes 20% from the sample.
	 */
	float alpha = 0.8f;
	int indexCount = 0;
	int resetCount = 0;
	final int MAXCOUNT = 70;
	final int MAXRESET = 70;
	final int STATESTART = 1;
	final int STATEGETTOP = 2;
	final int STATEEDN = 3;
	final int STATEGETTED = 4;
	int state = STATESTART;
	float topValue = 0;
	float endValue = 0;
	int trend = 0;
	final int TRENDUP = 1;
	final int TRENDDOWN = -1;
	@Override
	public boolean initValue() {
		return false;
	}

	@Override
	public void onDataChange(GestureSensor.GestureSensorEvent event) {
		switch (event.sensorType){
		case Sensor.TYPE_ACCELEROMETER:
			shake(event.sensorEvent.values[0], event.sensorEvent.values[1], event.sensorEvent.values[2]);
			break;
			
		default:
			break;
		}
		super.onDataChange(event);
	}
	
	void shake(float X,float Y,float Z){
		if (gravity[0] == 0 && gravity[1] == 0 && gravity[2] == 0){
			gravity[0] = X;
			gravity[1] = Y;
			gravity[2] = Z; 
		}else{
			gravity[0] = alpha * gravity[0] + (1 - alpha) * X;
			gravity[1] = alpha * gravity[1] + (1 - alpha) * Y;
			gravity[2] = alpha * gravity[2] + (1 - alpha) * Z;
		}
		motion[0] = X - gravity[0];
		motion[1] = Y - gravity[1];
		motion[2] = Z - gravity[2];
		switch (state){
		case STATESTART:
			if (Math.abs(motion[0]) > 3){
				indexCount = 0;
				// Example: a start at +4 sets trend down, so X must drop below -4 and then rise
				// above +4.
				topValue = -motion[0];
				endValue = motion[0];
				state = STATEGETTOP;
				if (motion[0] > 0){
					trend = TRENDDOWN;
				}else{
					trend = TRENDUP;
				}
			}
			break;
		case STATEGETTOP:
			// indexCount counts samples spent in the two middle states; reaching MAXCOUNT, 70,
			// sends the machine back to STATESTART.
			indexCount++;
			if (trend == TRENDUP){
				if (motion[0] > topValue){
					state = STATEEDN;
				}
			}else if (trend == TRENDDOWN){
				if (motion[0] < topValue){
					state = STATEEDN;
				}
			}
			break;
		case STATEEDN:
			indexCount++;
			if (trend == TRENDUP){
				if (motion[0] < endValue){
					Log.v(TAG, "get action");
					this.CatchTheGesture();
					Logger.Logv(TAG, "get shake action");
					state = STATEGETTED;
				}
			}else if (trend == TRENDDOWN){
				if (motion[0] > endValue){
					Log.v(TAG, "get action");
					this.CatchTheGesture();
					Logger.Logv(TAG, "get shake action");
					state = STATEGETTED;
				}
			}
			break;
		case STATEGETTED:
			resetCount++;
			// The components are compared signed, and the state returns to STATESTART only once
			// resetCount has reached 70 and a sample has all three below 3.
			if (motion[0] < 3 && motion[1] < 3 && motion[2] < 3){
				if (resetCount >= MAXRESET){
					resetCount = 0;
					state = STATESTART;
				}
			}
			break;
		}
		if (indexCount == MAXCOUNT){
			state = STATESTART;
		}
	}
	

	@Override
	public void updateGestureState() {

	}

}

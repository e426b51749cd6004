/*
 * Turns motion-sensor samples into a screen-off or screen-on result for a turning motion of the
 * device, reported through CatchTheGesture. When GestureSensorManager.hasGyor is set, gyroscope
 * samples are integrated over elapsed time in receiveGyrData, and a result is picked by the sign
 * of the accumulated X angle once the Z and Y angles are large enough. Otherwise every event goes
 * to processGsensorData, which separates gravity with a low-pass filter and decides from the
 * summed remaining motion, with waitForPhoneStatic returning to the initial state once the device
 * is still. mState keeps the same result from being reported twice in a row until the state flips
 * or returns to STATE_INIT.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.oppo.gesture.sensormanager.GestureSensor;
import com.oppo.gesture.sensormanager.GestureSensorManager;

public class GestureLeatherDial extends Gesture{
	String TAG = "GestureLeatherDial";
	/**
	 * Accumulated rotation per axis, in gyroscope rate times milliseconds; cleared by initData
	 * after every decision.
	 */
	float [] sumGyroAngle = new float [3];
	float mtimestamp = 0;
	final int STATE_INIT = 0;
	final int STATE_SCREENON = 1;
	final int STATE_SCREENOFF = 2;
	final int ACTIONDIALGESTURE = 0x9;
	final int RESULT_SCREENON = 1;
	final int RESULT_SCREENOFF = 0;
	final float angleZ = 620;
	final float angleY = 150;
	final float angleScreenOnX = -300;
	final float angleScreenOffX = 300;
	final float angleStaticZ = 0.1f;
	/**
	 * Last result reported, or STATE_INIT; both sensor paths read and write it.
	 */
	int mState = STATE_INIT;
	long mLastTime = 0;
	/**
	 * Weight of each new reading in the gravity filter: with 0.1, gravity moves one tenth of the
	 * way toward each sample.
	 */
	float alph = 0.1f;
	float [] motion = new float[3];
	float [] gravity = new float[3];
	float [] sumMotion = new float[3];
	/**
	 * Sliding window of the last 10 Z motion values, used by waitForPhoneStatic to detect
	 * stillness.
	 */
	float [] monitorTemp = new float[10];
	/**
	 * One row per axis holding the last 20 motion vectors, filled by addQueue and scanned by
	 * processForMotoinX.
	 */
	float [][] motionQueue = new float[3][20];
	int queueIndex = 0;
	final int QUEUESIZE = 20;

	@Override
	public void onDataChange(GestureSensor.GestureSensorEvent event) {
		// Without a gyroscope, events of every sensor type reach processGsensorData, since
		// sensorType is not checked on that path.
		if (GestureSensorManager.hasGyor){
			if (event.sensorType == Sensor.TYPE_GYROSCOPE){
				receiveGyrData(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2],event.sensorEvent.timestamp);
			}
		}else{
			// do gravity
			processGsensorData(event.sensorEvent);
		}
		super.onDataChange(event);
	}

	private void receiveGyrData(float X,float Y,float Z,long time){
		// The first sample only records its time, because no interval exists yet to integrate
		// over.
		if (mLastTime == 0 ){
			mLastTime = time;
		}else{
			// Nanosecond timestamps divided by 1,000,000 give whole milliseconds, truncated: a gap
			// of 19,999,999 ns counts as 19.
			int timeInterval = (int) ((time - mLastTime) / 1000000);
			mLastTime = time;
			sumGyroAngle[0] += X * timeInterval;
			sumGyroAngle[1] += Y * timeInterval;
			sumGyroAngle[2] += Z * timeInterval;
			// Example: a Z rate of 8 held for 100 ms gives 800, past 620; the Y angle must also
			// exceed 150 before X is considered.
			if (Math.abs(sumGyroAngle[2])>angleZ && Math.abs(sumGyroAngle[1]) > angleY){
				if (sumGyroAngle[0] > angleScreenOffX){
					if (mState == STATE_INIT || mState == STATE_SCREENON){
						Log.v(TAG, "OFF");
						this.CatchTheGesture(RESULT_SCREENOFF);
						mState = STATE_SCREENOFF;
						initData();
					}else if (mState == STATE_SCREENOFF){
						initData();
						Log.v(TAG, "off else");
					}
				}else if (sumGyroAngle[0] < angleScreenOnX){
					if (mState == STATE_INIT || mState == STATE_SCREENOFF){
						Log.v(TAG, "ON");
						mState = STATE_SCREENON;
						this.CatchTheGesture(RESULT_SCREENON);
						initData();
					}else if (mState == STATE_SCREENON){
						initData();
						Log.v(TAG, "on else");
					}
				}else {
					if (mState == STATE_SCREENOFF || mState == STATE_SCREENON){
						Log.v(TAG, "reset");
						initData();
					}
				}
			}
			// Runs on every sample after the checks above; a Z rate under 0.1 means the turn has
			// stopped, so either direction can be reported next.
			if (Math.abs(Z) < angleStaticZ){
				initData();
				mState = STATE_INIT;
			}
		}

	}

	/**
	 * Clears only the integrated angles; mState is left unchanged.
	 */
	void initData(){
		sumGyroAngle[0] = sumGyroAngle[1] = sumGyroAngle[2] = 0;
		mtimestamp = 0;
	}

	@Override
	public boolean initValue() {
		Log.v(TAG, "initValue");
		return false;
	}

	@Override
	public void updateGestureState() {
		
	}

	
	
	/**
	 * Appends at queueIndex; when all 20 slots are full, every entry shifts left by one, dropping
	 * the oldest, so the newest is always at index 19.
	 */
	void addQueue(float [] motion){
		if (queueIndex == QUEUESIZE){
			for (int i = 0;i < QUEUESIZE - 1;i++){
				motionQueue[0][i] = motionQueue[0][i+1];
				motionQueue[1][i] = motionQueue[1][i+1];
				motionQueue[2][i] = motionQueue[2][i+1];
			}
			queueIndex--;
		}
		
		motionQueue[0][queueIndex] = motion[0];
		motionQueue[1][queueIndex] = motion[1];
		motionQueue[2][queueIndex] = motion[2];
	
		queueIndex++;
	}

	void resetData(){
		for (int i = 0;i < QUEUESIZE;i++){
			motionQueue[0][i] = 0;
			motionQueue[1][i] = 0;
			motionQueue[2][i] = 0;
		}
		queueIndex = 0;
	}
	
	/**
	 * Counts queued X motion values above 4 in magnitude; zero-filled empty slots never count.
	 */
	int processForMotoinX(){
		
		int result= 0;
		for (int i = 0;i < QUEUESIZE;i++){
			if (Math.abs(motionQueue[0][i]) > 4){
				result++;
			}
		}
		Log.v(TAG, "processForMotoinX result = " + result);
		return result;
	}
	
	void processGsensorData(SensorEvent event){
		// All-zero gravity marks the filter as unset; the first sample becomes gravity, and motion
		// keeps its previous value, zero at start.
		if (gravity[0] == 0 && gravity[1] == 0 && gravity[2] == 0){
			// first init
			gravity[0] = event.values[0];
			gravity[1] = event.values[1];
			gravity[2] = event.values[2];
		}else{
			// low-pass filter for gravity
			gravity[0] = alph * event.values[0] + (1 - alph) *gravity[0];
			gravity[1] = alph * event.values[1] + (1 - alph) *gravity[1];
			gravity[2] = alph * event.values[2] + (1 - alph) *gravity[2];
			// linear motion without gravity
			motion[0] = event.values[0] - gravity[0];
			motion[1] = event.values[1] - gravity[1];
			motion[2] = event.values[2] - gravity[2];
		}
		Log.v("leatherDialTest", String.format("%f, %f, %f",motion[0],motion[1],motion[2]));
		// add to queue
		addQueue(motion);
		sumMotion[0] += motion[0];
		sumMotion[1] += motion[1];
		sumMotion[2] += motion[2];
		// Summed Z below -30 with summed X beyond 10 is a screen-off candidate; the sums are
		// cleared only in waitForPhoneStatic.
		if (sumMotion[2] < -30 && Math.abs(sumMotion[0]) > 10){
			//off
			if (mState == STATE_INIT || mState == STATE_SCREENON){
				// Needs at least one queued X value beyond 4 and gravity Z under 4; otherwise a
				// posture check reports off without clearing the queue.
				if (processForMotoinX() >= 1 && gravity[2] < 4){
					this.CatchTheGesture(RESULT_SCREENOFF);
					mState = STATE_SCREENOFF;
					Log.v(TAG, "screen off");
					resetData();
				}else{
						if (gravity[1] < 8 && gravity[1] > 2 && gravity[2] < 4 && gravity[2] > -3){
							Log.v(TAG, "catch the posture screen off");
							this.CatchTheGesture(RESULT_SCREENOFF);
							mState = STATE_SCREENOFF;
						}
				}
			}else{
				resetData();
			}
		}else if (sumMotion[2] > 30 && Math.abs(sumMotion[0]) > 10){
			if (mState == STATE_INIT || mState == STATE_SCREENOFF){
				mState = STATE_SCREENON;
				this.CatchTheGesture(RESULT_SCREENON);
				Log.v(TAG, "screen on");
				resetData();
			}
			else{
				Log.v(TAG, "screen on else");
				resetData();
			}
		}
		waitForPhoneStatic(motion[2]);
	}
	
	
	/**
	 * Writes the new value into the last slot, counts values under 1 in magnitude, then shifts
	 * left to free that slot; all 10 still resets the state, sums and queue.
	 */
	private void waitForPhoneStatic(float newTemp){

		monitorTemp[monitorTemp.length-1] = newTemp;
		int count = 0;
		for (int i = 0;i < monitorTemp.length;i++){
			if (Math.abs(monitorTemp[i])<1){
				count++;
			}
		}
		
		if (count == monitorTemp.length && mState != STATE_INIT){
			mState = STATE_INIT;
			sumMotion[1] = sumMotion[2] = sumMotion[0] = 0;
			resetData();
		}
		for (int i = 0;i < monitorTemp.length - 1;i++){
			monitorTemp[i] = monitorTemp[i+1];
		}
	
	}

}

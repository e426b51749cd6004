/*
 * Detects the phone being raised to the ear from accelerometer, proximity and gyroscope events,
 * and reports it through CatchTheGesture unless /proc/hall_status reads "0". initValue picks one
 * of two paths from GestureSensorManager.hasGyor. With a gyroscope, rates fill a 60-sample angle
 * window and accelerometer motion (reading minus low-pass gravity) fills a 60-sample motion
 * window. A near proximity reading sums both windows and arms gPosture, which the accelerometer
 * handler confirms eight samples later. Without one, an 80-sample motion window, an upward-pickup
 * counter and a 20-sample wait after a near reading decide the posture, with a pocket flag carried
 * from one proximity event to the next.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.util.Log;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;
import com.oppo.gesture.sensormanager.GestureSensorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class GestureForDial extends Gesture {

	private static final String TAG = "GestureForDial";
	
	/**
	 * Chooses which accelerometer and proximity handlers onDataChange calls; it is set only in
	 * initValue, so until then the no-gyroscope handlers run.
	 */
	private boolean isUseGyro = false;
	boolean gPosture;
	
	/**
	 * Gravity becomes 0.8*old + 0.2*new, so an old 9.8 and a new 4.8 give 8.8.
	 */
	float alpha = 0.8f; // low-pass factor for gravity
	float[] sumAngle = new float[3];
	float[] sumMotion = new float[3];
	float motion[] = new float[3];
	float[] gravity = new float[3];
	float[] accValue = new float[3];
	/**
	 * Each row holds the most recent samples of one axis; angleIndex and motoinIndex are the next
	 * write slots and stay at 59 once the window is full.
	 */
	float[][] mAngleQueue = new float[3][60];
	float[][] mMotionQueue =  new float[3][60];
	int angleIndex;
	int motoinIndex;
	final int MAXSIZE =60;
	int counter;
	/**
	 * Number of accelerometer samples counted after gPosture is armed before the final check runs.
	 */
	final int MAXCOUNTER =8;
	
	@Override
	public boolean initValue() {
		isUseGyro = GestureSensorManager.hasGyor;
		if(!isUseGyro) {
			initInConstruction();
		}
		Logger.Logv(TAG, "bring to ear initValue isUseGyro = " + isUseGyro);
		// Reports false whichever path was chosen.
		return false;
	}
	
	/**
	 * Suppresses the gesture only when the hall file exists and its first characters, minus the
	 * last one read, equal "0"; a missing file or any other content goes on to CatchTheGesture.
	 */
	public void returnResult() {
		
		final String HallPathfile = "/proc/hall_status";
		File file = new File(HallPathfile);
		Log.v(TAG, "hall_status file.exists() = " + file.exists());
		if(file.exists()) {
			try {
				InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
				String status = "";
				char[] b = new char[4];
				int eof = 0;
				// Blocks the calling thread for 100 ms before reading.
				SystemClock.sleep(100);
				eof = isr.read(b);
				// Drops the last character read, so "0\n" (eof = 2) becomes "0".
				status = String.copyValueOf(b,0, eof -1 );
				isr.close();
				if(status.equals("0")) {
					Log.v(TAG, "hall_status result is 0,return");
					return;
				}
				Log.v(TAG, "hall_status result is 1");
			} catch (FileNotFoundException e) {
				Log.v(TAG, e.toString());
			}
			catch (IOException e1) {
				Log.v(TAG, e1.toString());
			}
		}
		
		CatchTheGesture();
	}

	@Override
	public void onDataChange(GestureSensor.GestureSensorEvent event) {

		// Other sensor types are ignored, and gyroscope samples are queued whatever isUseGyro is.
		switch (event.sensorType) {
		
		case Sensor.TYPE_ACCELEROMETER:
			if(isUseGyro) {
				dataAccProcess(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
			} else {
				ReceiveAccDataForG(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
			}
			break;
		case Sensor.TYPE_PROXIMITY:
			Logger.Logv(TAG,"proximity = " + event.sensorEvent.values[0]);
			if(isUseGyro) {
				DataPromixityProcess(event.sensorEvent.values[0]);
			} else {
				ReceiveDisDataForG(event.sensorEvent.values[0]);
			}
			break;
		case Sensor.TYPE_GYROSCOPE:
			addAngleQueue(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
			break;
		}
	}
	public void destroy() {

	}

	@Override
	public void updateGestureState() {

	}
	/**
	 * When the write reaches slot 59 the whole window shifts left by one, dropping the oldest
	 * sample, and the index goes back to 59 so the next sample overwrites that slot.
	 */
	void addAngleQueue(float values1, float values2, float values3) {

		mAngleQueue[0][angleIndex] = values1;
		mAngleQueue[1][angleIndex] = values2;
		mAngleQueue[2][angleIndex] = values3;
		angleIndex++;
		if(angleIndex == MAXSIZE) {
			for(int i = 0; i < MAXSIZE - 1; i++) {
				mAngleQueue[0][i] = mAngleQueue[0][i+1];
				mAngleQueue[1][i] = mAngleQueue[1][i+1];
				mAngleQueue[2][i] = mAngleQueue[2][i+1];
			}
			angleIndex--;
		}
	} 
	void addMotionQueue(float values[]) {

		mMotionQueue[0][motoinIndex] = values[0];
		mMotionQueue[1][motoinIndex] = values[1];
		mMotionQueue[2][motoinIndex] = values[2];
		motoinIndex++;
		if(motoinIndex == MAXSIZE) {
			for(int i = 0; i < MAXSIZE - 1; i++) {
				mMotionQueue[0][i] = mMotionQueue[0][i+1];
				mMotionQueue[1][i] = mMotionQueue[1][i+1];
				mMotionQueue[2][i] = mMotionQueue[2][i+1];
			}
			motoinIndex--;
		}
	}
	/**
	 * Zeroing gravity makes the next dataAccProcess call seed it from the raw reading instead of
	 * filtering up from zero.
	 */
	void resetArguments() {

		for(int i = 0; i < MAXSIZE; i++) {
			mAngleQueue[0][i] = 0;
			mAngleQueue[1][i] = 0;
			mAngleQueue[2][i] = 0;
			mMotionQueue[0][i] = 0;
			mMotionQueue[1][i] = 0;
			mMotionQueue[2][i] = 0;
		}
		sumAngle[0] = 0.f;
		sumAngle[1] = 0.f;
		sumAngle[2] = 0.f;
		sumMotion[0] = 0.f;
		sumMotion[1] = 0.f;
		sumMotion[2] = 0.f;
		motion[0] = 0.f;
		motion[1] = 0.f;
		motion[2] = 0.f;
		gravity[0] = 0.f;
		gravity[1] = 0.f;
		gravity[2] = 0.f;
		accValue[0] = 0.f;
		accValue[1] = 0.f;
		accValue[2] = 0.f;
		angleIndex = 0;
		motoinIndex = 0;
		
	}
	/*
	 * 
	 * Below Code are using Gyro
	 * 
	 *  */
	private void DataPromixityProcess(float value) {
		// A reading of 0 counts as near; any other value clears all windows and disarms gPosture.
		if(value == 0) {
			sumAngle[0] = 0.f;
			sumAngle[1] = 0.f;
			sumAngle[2] = 0.f;
			sumMotion[0] = 0.f;
			sumMotion[1] = 0.f;
			sumMotion[2] = 0.f;
			for(int i = 0; i < MAXSIZE; i++) {
				// Each gyroscope sample is weighted by 0.02 before summing.
				sumAngle[0] += 0.02*mAngleQueue[0][i];
				sumAngle[1] += 0.02*mAngleQueue[1][i];
				sumAngle[2] += 0.02*mAngleQueue[2][i];
			}
			for(int i = 0; i < MAXSIZE; i++) {
				sumMotion[0] += mMotionQueue[0][i];
				sumMotion[1] += mMotionQueue[1][i];
				sumMotion[2] += mMotionQueue[2][i];
			}
			Log.v(TAG, "sumAngle " + sumAngle[0] + " " + sumAngle[1] + " " + sumAngle[2]);
			Log.v(TAG, "sumMotion " + sumMotion[0] + " " + sumMotion[1] + " " + sumMotion[2]);
			Log.v(TAG, "gravity " + gravity[0] + " " + gravity[1] + " " + gravity[2]);
			Log.v(TAG, "accvalues" + accValue[0] + " " + accValue[1] + " " + accValue[2]);
			// When this check fails gPosture keeps its previous value, so an earlier arming is not
			// cancelled here.
			if(Math.abs(accValue[2]) < 7 && gravity[1] > -2) {
				gPosture = true;
				Log.v(TAG, "get the posture");
			} else {
				Log.v(TAG, "can not get the posture");
			}
		} else {
			resetArguments();
			gPosture = false;
		}
	}
	private void dataAccProcess(float x,float y,float z) {
		// An all-zero gravity vector marks the filter as unset after a reset.
		if(gravity[0] == 0 && gravity[1] == 0 && gravity[2] == 0) {
			gravity[0] = x; gravity[1] = y; gravity[2] = z;
		} else {
			gravity[0] = alpha*gravity[0] + (1-alpha)*x;
			gravity[1] = alpha*gravity[1] + (1-alpha)*y;
			gravity[2] = alpha*gravity[2] + (1-alpha)*z;
		}
		accValue[0] = x;
		accValue[1] = y;
		accValue[2] = z;
		motion[0] = x - gravity[0];
		motion[1] = y - gravity[1];
		motion[2] = z - gravity[2];
		addMotionQueue(motion);
		// sumAngle is not recomputed during these eight samples, so the final check pairs the
		// newest raw reading with the sums taken at the proximity event. Example: accValue z = 3,
		// y = 1 and sumAngle {0.1, 0.3, 0.8} pass, because |0.8| > 0.5 and |0.3| > 0.2. Pass or
		// fail, everything is then reset.
		if(gPosture) {
			counter = counter + 1;
			if(counter == MAXCOUNTER) {//check the final posture
				gPosture = false;
				if(Math.abs(accValue[2]) < 7 && accValue[1] > -2 && Math.abs(sumAngle[2]) > 0.5 
						&& (Math.abs(sumAngle[1]) > 0.2 || sumAngle[0] > 0.5) ) {
					returnResult(); //return result
				}
				counter = 0;
				resetArguments();
			} 
		} else 
			counter = 0;
	}
	/*
	 * Below code are using the VirtualGyro and
	 *  1) gsensor
	 *  2) dsensor
	 *  
	 *  */
	static int mxIndex = 0;
	static int mzIndex = 0;
	boolean isUseVirtualGyro;
	boolean isInit;
	boolean isNeedInit;
	boolean lastPhone_position;
	boolean lastPhone_vertical;
	int mPickCountY;
	int mIndex;
	float mx;
	float my;
	float mz;
	private boolean isInPocket = false;
	/**
	 * Setting isNeedInit first is what lets initDataForVirtualGyro actually clear its state.
	 */
	private void initInConstruction() {
		isNeedInit = true;
		initDataForVirtualGyro();
	}
	/**
	 * Every accelerometer sample sets isNeedInit, so any later initDataForVirtualGyro call
	 * performs a full reset.
	 */
	private boolean ReceiveAccDataForG(float x, float y, float z) {
		isNeedInit = true;
		return accDataProcessForVirtualGyro(x,y,z);
	}
	/**
	 * Motion on an axis counts as enough when its 80-sample sum reaches 13 for X or 12 for Z in
	 * magnitude, or when at least 4 samples exceed 2 in either direction. Both X and Z must show
	 * it unless isInPocket is set. isInPocket is cleared once that branch runs.
	 */
	private void checkPhoneposition() {
		Logger.Logv(TAG,String.format("-----vz = %f  vy = %f",vz,vy));
		float sumMotionZ = 0; float sumMotionX = 0; float sumMotionY = 0;
		int ZZUp = 0;int ZZDown = 0; int XXUp = 0; int XXDown = 0;
		for(int i = 0; i < MAXSIZE_G; i++) {
			sumMotionZ = sumMotionZ + motionZ[i];
			sumMotionX = sumMotionX + motionX[i];
			sumMotionY = sumMotionY + motionY[i];
			if(motionZ[i] > 2) ZZUp++;
			if(motionZ[i] < -2) ZZDown++;
			if(motionX[i] > 2) XXUp++;
			if(motionX[i] < -2) XXDown++;
		}
		Logger.Logv(TAG,String.format("sumMotionX = %f, sumMotionY = %f, sumMotionZ = %f ZZUp = %d, ZZDown = %d, XXUp = %d, XXDown = %d", sumMotionX,sumMotionY,sumMotionZ,ZZUp,ZZDown,XXUp,XXDown));
		Logger.Logv(TAG,String.format("vx = %f, vy = %f, vz = %f ", vx,vy,vz));
		// enough motion on both the X and the Z axis, or coming out of a pocket
		if((!(Math.abs(sumMotionX) < 13 && XXDown < 4 && XXUp <4)
				&& !(Math.abs(sumMotionZ) < 12 && ZZDown < 4 && ZZUp <4))
				||isInPocket) {
			if(isInPocket) {
				if(vy > 4.0 && vz > -4.0 && vz < 4) { 
					Logger.Logv(TAG,"get success pocket to ear vy = " + vy + " vz = " + vz);
					isGetPosition = true;
				}
			}
			if (vz > -6 && vz < 5 && vy > -4.5) {
				isGetPosition = true;
			} 
			isInPocket = false;
		}
	}
		
	/**
	 * distan below 1 counts as near and starts the wait in accDataProcessForVirtualGyro; a far
	 * reading cancels and resets.
	 */
	private boolean ReceiveDisDataForG(float distan) {
		int outOfZX = 0; float sumMotionZ; float sumMotionX; float sumMotionY;
		if(distan < 1) {
			isCumputing = true;
		} else { 
			isCumputing = false;
			initDataForVirtualGyro();
			return false;
		}
		
		sumMotionZ = 0; sumMotionX = 0; sumMotionY = 0;
		for(int i = 0; i < MAXSIZE_G; i++) {
			if(Math.abs(motionX[i]) > 2.5)
				outOfZX++;
			sumMotionZ = sumMotionZ + motionZ[i];
			sumMotionX = sumMotionX + motionX[i];
			sumMotionY = sumMotionY + motionY[i];
		}
		Logger.Logv(TAG,String.format("mx = %f, my = %f, mz = %f", sumMotionX, sumMotionY, sumMotionZ));
		Logger.Logv(TAG,String.format("vx = %f, vy = %f, vz = %f mPickCountY = %d outOfX = %d", vx, vy, vz, mPickCountY, outOfZX));
		// With no upward pickup and no X spike above 2.5 the wait is cancelled by the reset. A
		// reading with vy or vz below -7, or vy exactly 0, marks the phone as in a pocket for the
		// next check.
		if(mPickCountY <= 0 && outOfZX <= 0) {
			if((vy < -7 || vz < -7 || vy == 0) && mPickCountY == 0 && outOfZX == 0) {
				isInPocket = true;
				Log.v(TAG,"isInPocket = " + isInPocket);
			} 
			initDataForVirtualGyro();
		}
		return false;
	}
	
	final int MAXSIZE_G = 80;
	float[] gravite = new float[3];
	float[] motionZ = new float[MAXSIZE_G];
	float[] motionX = new float[MAXSIZE_G];
	float[] motionY = new float[MAXSIZE_G];
	float vx,vy,vz;
	boolean isGetPosition;
	boolean isCumputing;
	int myIndex = 0;
	/**
	 * While isCumputing, every sample returns false until mWaitCounter reaches exactly 20, so
	 * checkPhoneposition runs once per wait. A position found while still near resets the state,
	 * reports and returns true.
	 */
	private boolean accDataProcessForVirtualGyro(float x, float y, float z) {

		vx = x;
		vy = y;
		vz = z;
		// Counts samples with y above 4.5 since the last reset; ReceiveDisDataForG reads this as
		// evidence of a pickup.
		if(vy > 4.5)
			mPickCountY++;
		addMotionQueue(x,y,z);
		if(isCumputing) {
			mWaitCounter++;
			if(mWaitCounter == MAXWAITCOUNTER ) {
				checkPhoneposition();
			} else return false;
		}
		if(isGetPosition) {
			Logger.Logv(TAG,"is colse " + isCumputing);
			isGetPosition = false;
			if(isCumputing) {
				initDataForVirtualGyro();
				returnResult(); 
				return true;
			}
		}
		return false;
	}
	/**
	 * Reset only by initDataForVirtualGyro, so after passing 20 it keeps counting without
	 * triggering another check.
	 */
	int mWaitCounter = 0;
	final int MAXWAITCOUNTER = 20;
	/**
	 * Does nothing unless isNeedInit is set, and clears it, so repeated calls with no
	 * accelerometer sample in between are no-ops.
	 */
	private void initDataForVirtualGyro() {
		if(isNeedInit) {
			int i;
			isNeedInit = false;
			isInit = true;
			for(i = 0; i < MAXSIZE_G; i++) {
				motionZ[i] = 0;
				motionX[i] = 0;
				motionY[i] = 0;
			}
			isCumputing = false;
			vz = vy = vx = 0;
			isGetPosition = false;
			mPickCountY = 0;
			mIndex = 0;
			gravite[0] = gravite[1] = gravite[2] = 0;
			mWaitCounter = 0;
		}
	}
	/**
	 * Uses the same gravity filter as dataAccProcess on a separate vector. The 80-sample window
	 * shifts left after the write, so mIndex stays at 79 once full.
	 */
	private void addMotionQueue(float x, float y, float z) {
		if(gravite[0] == 0 && gravite[1] == 0 && gravite[2] == 0) {
			gravite[0] = x; gravite[1] = y; gravite[2] = z;
		} else {
			gravite[0] = alpha*gravite[0] + (1-alpha)*x;
			gravite[1] = alpha*gravite[1] + (1-alpha)*y;
			gravite[2] = alpha*gravite[2] + (1-alpha)*z;
		}
		motionZ[mIndex] = z - gravite[2];
		motionX[mIndex] = x - gravite[0];
		motionY[mIndex] = y - gravite[1];
		mIndex++;
		if(mIndex == MAXSIZE_G) {
			mIndex --;
			for(int i = 0; i < MAXSIZE_G-1; i++) {
				motionX[i] = motionX[i+1];
				motionY[i] = motionY[i+1];
				motionZ[i] = motionZ[i+1];
			}
		}
	}
}

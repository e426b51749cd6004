/*
 * Detects the phone being turned over from accelerometer samples alone, calls CatchTheGesture on
 * success, and passes every event on to the base class. initValue must run first, since it derives
 * the thresholds; while every limit is still 0, any nonzero z arms the detector. A sample with |z|
 * above about 7.0 arms it and records z's sign, and x or y beyond about 2.94 latches a tilt flag.
 * Two consecutive samples of the opposite sign, each making the z magnitude sum exceed 12.5, latch
 * the flip.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;

public class GestureTurn extends Gesture{

    private static final String TAG = "GestureTurn";

    private static final boolean DBG = false;

    /**
     * Thresholds and angle constants, which keep their zero defaults until initValue sets them.
     */
    double GRAVITY = 0;
    int DEGREE_PI = 0;
    int ZDEGREE = 0;
    int XYDEGREE = 0;
    int ZPERSISTENTNUM = 0;
    boolean mZPositive = false;
    double mZInitData = 0;
    boolean mInitFlag = false;
    boolean mZInitCondition = false;
    int mZConditionNum = 0;
    boolean mZInitPositive = false;
    boolean mXCondition = false;
    boolean mYCondition = false;
    boolean mZCondition = false;
    double mXAdjust = 0;
    double mYAdjust = 0;
    double mZinitLimit = 0;
    double mZMoveLimit = 0;
    double mXLimit = 0;
    double mYLimit = 0;

    @Override
    public void onDataChange(GestureSensor.GestureSensorEvent event) {
        boolean result = false;
        switch (event.sensorType) {
        	case Sensor.TYPE_ACCELEROMETER:
                result = receiveAccData(event.sensorEvent.values[0],
                        event.sensorEvent.values[1], event.sensorEvent.values[2]);
                if(result) {
                    CatchTheGesture();
                }
        	break;
			default:
			break;
        }
        
        super.onDataChange(event);
    }

    @Override
    public void updateGestureState() {
    }

    /**
     * Returns true on the sample that completes all three conditions, and clears the arming and
     * latched flags; mZInitData and the counter keep their values, and the next |z| above the
     * limit re-arms. For example, z of 9.5 arms, x of 3.5 latches tilt, then z of -4 twice (9.5 +
     * 4 = 13.5) reaches a count of 2 and succeeds.
     */
    private boolean receiveAccData(Float X, Float Y, Float Z) {
        boolean mResult = false;

        if (Z > 0) {
            mZPositive = true;
        } else {
            mZPositive = false;
        }

        if(Math.abs(Z) > mZinitLimit &&!mInitFlag) {
            mZInitCondition = true;
            mZInitData = Z;
            mZInitPositive = mZPositive;
            mInitFlag = true;

            mXCondition = false;
            mYCondition = false;
        }

        if(Math.abs(X) > mXLimit) {
            mXCondition = true;
        }

        if(Math.abs(Y) > mYLimit) {
            mYCondition = true;
        }

        // Z must flip sign and swing far enough for ZPERSISTENTNUM consecutive samples
        if((Math.abs(mZInitData)+ Math.abs(Z) > 12.5) && (mZPositive != mZInitPositive)) {
            mZConditionNum ++;
            // Equality rather than >= means the latch is set only when the run reaches exactly 2;
            // a run that continues past 2 does not set it again.
            if (ZPERSISTENTNUM==mZConditionNum) {
                mZCondition = true;
            }
        } else {
            mZConditionNum = 0;
        }

        if (mZInitCondition && (mXCondition||mYCondition) && mZCondition) {

            Logger.Logv(TAG, "Hello NativeActionTurn It is successful!");

            mInitFlag = false;

            mZInitCondition = false;
            mXCondition = false;
            mYCondition = false;
            mZCondition = false;

            mResult = true;
        }

        return mResult;
    }

    @Override
    public boolean initValue() {
        GRAVITY = 9.81;
        DEGREE_PI = 180;
        ZDEGREE = 150;
        XYDEGREE = 45;
        ZPERSISTENTNUM = 2;

        mZPositive = false;
        mInitFlag = false;
        mZInitCondition = false;
        mZInitPositive = false;
        mXCondition = false;
        mYCondition = false;
        mZCondition = false;
        mZInitData = 0;
        mZConditionNum = 0;

        mXAdjust = 4;
        mYAdjust = 4;
        mZinitLimit = 0;
        mZMoveLimit = 0;
        mXLimit = 0;
        mYLimit = 0;

        double PI = 3.14159;
        // cos of 30 degrees (about 0.866) and sin of 45 degrees (about 0.707), computed with the
        // truncated PI above.
        double mCos = Math.cos(PI*(DEGREE_PI - ZDEGREE)/DEGREE_PI);
        double mSin = Math.sin(PI*XYDEGREE/DEGREE_PI);

        // Gives mZinitLimit of about 9.81*0.866 - 1.5 = 7.0, mZMoveLimit of about 18.3, and x and
        // y limits of about 6.94 - 4 = 2.94.
        mZinitLimit = GRAVITY*mCos - 1.5;
        mZMoveLimit = GRAVITY*mCos + GRAVITY;
        mXLimit = GRAVITY*mSin - mXAdjust;
        mYLimit = GRAVITY*mSin - mYAdjust;

        if(DBG) Logger.Logv(TAG, "mZinitLimit = " +mZinitLimit +" mZMoveLimit = "+
        mZMoveLimit + " mXLimit = " +mXLimit + " mYLimit = " + mYLimit);
        return true;
    }

}

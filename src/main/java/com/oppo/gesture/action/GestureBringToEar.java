/*
 * Recognizes the motion of lifting a phone to the ear from sensor events routed through
 * onDataChange. It uses one of two paths, chosen in initValue by whether a gyroscope is present.
 * Both paths low-pass the accelerometer to estimate gravity and keep a sliding window of the
 * remaining motion; the gyroscope path also keeps a window of angular rates. A near proximity
 * reading tests these windows against fixed thresholds, and a far reading resets the gathered
 * state. The gyroscope path confirms on the fourth accelerometer sample after a near reading; the
 * other path checks position on a worker thread and confirms on the next accelerometer sample
 * while proximity still reads near.
 */
package com.oppo.gesture.action;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.util.Log;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensor;
import com.oppo.gesture.sensormanager.GestureSensorManager;

public class GestureBringToEar extends Gesture {
    private static final String TAG = "GestureBringToEar";
    boolean lastPhone_position;
    boolean lastPhone_vertical = false;
    private boolean isUseGyro = false;
    private boolean isInPocket = false;

    /**
     * True while the proximity sensor reads near on the no-gyroscope path; a position found by the
     * worker thread becomes a gesture only while this holds.
     */
    boolean isCumputing = false;
    boolean isInit = false;
    /**
     * Written by the worker thread in checkPhoneposition and read and cleared by the sensor thread
     * in accDataProcessForVirtualGyro, hence volatile.
     */
    volatile boolean isGetPosition = false;

    //just for gyro
    float alpha = 0.8f;
    float mx, my, mz;
    /**
     * Both sums are filled only on a near proximity reading, sumAngle from the gyroscope window
     * and sumMotion from the motion window.
     */
    float[] sumAngle = new float[3];
    float[] sumMotion = new float[3];
    float[] motion = new float[3];
    /**
     * Low-pass gravity estimate; all three zero means unseeded, so the next accelerometer sample
     * is copied in directly.
     */
    float[] gravity = new float[3];
    float[] accValue = new float[3];
    /**
     * Sliding windows of the last MAXSIZE samples, rows 0 to 2 for x, y and z; the newest sample
     * sits at the highest filled index.
     */
    float[][] mAngleQueue = new float[3][60];
    float[][] mMotionQueue = new float[3][60];
    int angleIndex = 0;
    int motoinIndex = 0;
    final int MAXSIZE = 60;
    /**
     * gPosture marks that a near reading passed the posture test; counter then counts
     * accelerometer samples up to MAXCOUNTER before the final decision.
     */
    boolean gPosture = false;
    int counter = 0;
    final int MAXCOUNTER = 4;

    //just for virtual gyro
    final int MAXSIZE_G = 80;
    static int mxIndex = 0;
    static int mzIndex = 0;
    int myIndex = 0;

    float vz, vy, vx;
    int mIndex;
    /**
     * Guards initDataForVirtualGyro; it is set on construction and on every accelerometer sample,
     * so a reset clears anything only if a sample arrived since the previous reset.
     */
    boolean isNeedInit;

    float[] gravite = new float[3];
    float[] motionZ = new float[MAXSIZE_G];
    float[] motionX = new float[MAXSIZE_G];
    float[] motionY = new float[MAXSIZE_G];

    /**
     * Count of accelerometer samples with raw y above 4.5 since the last reset; ReceiveDisDataForG
     * treats a nonzero count as movement.
     */
    int mPickCountY;

    /**
     * Logs, then hands off to the inherited CatchTheGesture; each detection path reaches this from
     * a single call site.
     */
    public void returnResult() {
        Log.v(TAG, "catch bring To Ear");
        CatchTheGesture();
    }

    public void destroy() {

    }

    @Override
    public void updateGestureState(){};

    /**
     * Appends one gyroscope sample. Once all 60 slots are filled, every row shifts left by one and
     * angleIndex drops back to 59, so the oldest sample is dropped and the next write lands in the
     * last slot again.
     */
    void addAngleQueue(float angleX, float angleY, float angleZ){
        mAngleQueue[0][angleIndex] = angleX;
        mAngleQueue[1][angleIndex] = angleY;
        mAngleQueue[2][angleIndex] = angleZ;
        angleIndex++;
        if (angleIndex == MAXSIZE) {
            for (int i=0; i<MAXSIZE-1; i++) {
                mAngleQueue[0][i] = mAngleQueue[0][i+1];
                mAngleQueue[1][i] = mAngleQueue[1][i+1];
                mAngleQueue[2][i] = mAngleQueue[2][i+1];
            }
            angleIndex--;
        }
    }

    /**
     * Same sliding window as addAngleQueue, holding the gravity-free acceleration computed in
     * dataAccProcess.
     */
    void addMotionQueue(float[] motionArg) {
        mMotionQueue[0][motoinIndex] = motionArg[0];
        mMotionQueue[1][motoinIndex] = motionArg[1];
        mMotionQueue[2][motoinIndex] = motionArg[2];
        motoinIndex++;
        if (motoinIndex == MAXSIZE) {
            for (int i=0; i<MAXSIZE-1; i++) {
                mMotionQueue[0][i] = mMotionQueue[0][i+1];
                mMotionQueue[1][i] = mMotionQueue[1][i+1];
                mMotionQueue[2][i] = mMotionQueue[2][i+1];
            }
            motoinIndex--;
        }
    }

    /**
     * Zeroing gravity makes the next dataAccProcess call reseed the filter from a raw sample
     * instead of blending with old data.
     */
    void resetArguments(){
        for (int i=0; i<MAXSIZE; i++) {
            mAngleQueue[0][i] = 0;
            mAngleQueue[1][i] = 0;
            mAngleQueue[2][i] = 0;
            mMotionQueue[0][i] = 0;
            mMotionQueue[1][i] = 0;
            mMotionQueue[2][i] = 0;
        }
        sumAngle[0] = 0;
        sumAngle[1] = 0;
        sumAngle[2] = 0;
        sumMotion[0] = 0;
        sumMotion[1] = 0;
        sumMotion[2] = 0;
        motion[0] = 0;
        motion[1] = 0;
        motion[2] = 0;
        gravity[0] = 0;
        gravity[1] = 0;
        gravity[2] = 0;
        accValue[0] = 0;
        accValue[1] = 0;
        accValue[2] = 0;
        angleIndex = 0;
        motoinIndex = 0;
    }

    @Override
    public boolean initValue() {
        isUseGyro = GestureSensorManager.hasGyor;
        if (!isUseGyro) {
            initInConstruction();
        }
        Logger.Logv(TAG, "bring to ear initValue isUseGyro = "+isUseGyro);
        return false;
    }

    @Override
    public void onDataChange(GestureSensor.GestureSensorEvent event) {
        // Accelerometer and proximity events go to the path chosen in initValue; gyroscope samples
        // are always queued, though only the gyroscope path reads them.
        switch(event.sensorType){
            case Sensor.TYPE_ACCELEROMETER:
                if (isUseGyro) {
                    dataAccProcess(event.sensorEvent.values[0], event.sensorEvent.values[1], event.sensorEvent.values[2]);
                } else {
                    ReceiveAccDataForG(event.sensorEvent.values[0], event.sensorEvent.values[1], event.sensorEvent.values[2]);
                }
                break;
            case Sensor.TYPE_GYROSCOPE:
                addAngleQueue(event.sensorEvent.values[0], event.sensorEvent.values[1], event.sensorEvent.values[2]);
                break;
            case Sensor.TYPE_PROXIMITY:
                Logger.Logv(TAG, "proximity = "+event.sensorEvent.values[0]);
                 if (isUseGyro) {
                     DataPromixityProcess(event.sensorEvent.values[0]);
                 } else {
                     ReceiveDisDataForG(event.sensorEvent.values[0]);
                 }
                break;
            default:
                break;
        }
    }

    /**
     * Exactly 0 counts as near. The gyroscope window is summed into sumAngle with each rate scaled
     * by 0.02, and the posture test uses raw z and filtered y: accValue[2]=3 with gravity[1]=5
     * sets gPosture. The final decision waits for dataAccProcess; any other distance clears
     * everything.
     */
    private void DataPromixityProcess(float distance) {
        if (distance == 0) {
            sumAngle[0] = 0;
            sumAngle[1] = 0;
            sumAngle[2] = 0;
            sumMotion[0] = 0;
            sumMotion[1] = 0;
            sumMotion[2] = 0;
            for (int i=0; i<MAXSIZE; i++) {
                sumAngle[0] += mAngleQueue[0][i]*0.02;
                sumAngle[1] += mAngleQueue[1][i]*0.02;
                sumAngle[2] += mAngleQueue[2][i]*0.02;
            }
            for (int i=0; i<MAXSIZE; i++) {
                sumMotion[0] += mMotionQueue[0][i];
                sumMotion[1] += mMotionQueue[1][i];
                sumMotion[2] += mMotionQueue[2][i];
            }
            Log.v(TAG, "sumAngle "+sumAngle[0]+" "+sumAngle[1]+" "
                       +sumAngle[2]);
            Log.v(TAG, "sumMotion "+sumMotion[0]+" "+sumMotion[1]+" "
                       +sumMotion[2]);
            Log.v(TAG, "gravity "+gravity[0]+" "+gravity[1]+" "
                       +gravity[2]);
            Log.v(TAG, "accvalues"+accValue[0]+" "+accValue[1]+" "+accValue[2]);
            if (Math.abs(accValue[2])<7 && gravity[1]>-2) {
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

    /**
     * Exponential low-pass with alpha 0.8: with gravity[1]=9 and Y=4, gravity[1] becomes
     * 0.8*9+0.2*4=8 and motion[1]=4-8=-4.
     */
    private void dataAccProcess(float X, float Y, float Z) {
        if (gravity[0] == 0 && gravity[1] == 0 && gravity[2] == 0) {
           gravity[0] = X;
           gravity[1] = Y;
           gravity[2] = Z;
        } else {
           gravity[0] = alpha * gravity[0] + (1 - alpha) * X;
           gravity[1] = alpha * gravity[1] + (1 - alpha) * Y;
           gravity[2] = alpha * gravity[2] + (1 - alpha) * Z;
        }
        accValue[0] = X;
        accValue[1] = Y;
        accValue[2] = Z;

        motion[0] = X - gravity[0];
        motion[1] = Y - gravity[1];
        motion[2] = Z - gravity[2];
        addMotionQueue(motion);
        // On the fourth sample after gPosture was set, the latest raw sample is checked again
        // together with the rotation summed at the near reading. Pass or fail, gPosture is cleared
        // and the windows reset, so one near reading yields at most one result.
        if (gPosture) {
            counter++;
            if (counter == MAXCOUNTER) {
                gPosture = false;
                if (Math.abs(accValue[2])<7 && accValue[1]>-2
                   && Math.abs(sumAngle[2])>0.2
                   && (Math.abs(sumAngle[1])>0.2 || sumAngle[0]>0.5)) {
                    returnResult();
                }
                counter = 0;
                resetArguments();
            }
        } else {
            counter = 0;
        }
    }

    //for virtual gyro
    private void initInConstruction() {
        isNeedInit = true;
        initDataForVirtualGyro();
    }

    /**
     * Setting isNeedInit on every sample lets a later initDataForVirtualGyro call actually clear
     * the buffers.
     */
    private boolean ReceiveAccDataForG(float X, float Y, float Z) { 

        isNeedInit = true;
        return accDataProcessForVirtualGyro(X,Y,Z);
    }

    /**
     * Runs on a worker thread; the 180 ms sleep lets more accelerometer samples enter the windows
     * before they are summed. Motion counts when |sumMotionX| is at least 13 and either
     * |sumMotionZ| is at least 12 or at least 4 motionZ samples lie beyond ±2; a remembered pocket
     * state skips this test.
     */
    private void checkPhoneposition() {
        SystemClock.sleep(180);
        Logger.Logv(TAG, String.format("-----vz = %f  vy = %f", vz, vy));
        float sumMotionX = 0f, sumMotionY = 0f, sumMotionZ = 0f;
        int ZZUp = 0, ZZDown = 0;
        for (int i = 0; i < MAXSIZE_G; i++) {
            sumMotionZ += motionZ[i];
            sumMotionX += motionX[i];
            sumMotionY += motionY[i];

            if (motionZ[i] > 2) {
                ZZUp++;
            }
            if (motionZ[i] < -2) {
                ZZDown++;
            }
        }
        Logger.Logv(TAG, String.format("sumMotionX = %f, sumMotionY = %f, sumMotionZ = %f ZZUp = %d, ZZDown = %d", sumMotionX, sumMotionY, sumMotionZ, ZZUp, ZZDown));
        Logger.Logv(TAG, String.format("vx = %f, vy = %f, vz = %f ", vx, vy, vz));
        if ((!(Math.abs(sumMotionX) < 13) && (!(Math.abs(sumMotionZ) < 12) || ZZDown >= 4 || ZZUp >= 4)) || isInPocket) {
            if (isInPocket) {
                if (vy > 4 && vz > -4 && vz < 4) {
                    Logger.Logv(TAG, "get success pocket to ear vy = "+vy+ " vz = "+vz);
                    isGetPosition = true;
                }
            }
            // Example: sumMotionX=-15, ZZUp=5, vz=2 and vy=6 pass the motion test and this range,
            // setting isGetPosition. isInPocket is cleared whenever this block runs.
            if (vz > -6 && vz < 5 && vy > -4.5) {
                isGetPosition = true;
            }
            isInPocket = false;
        }
    }

    /**
     * Below 1 counts as near. If any sample since the last reset had y above 4.5, or x motion
     * beyond ±2.5, the check goes to a worker thread and the windows are kept. Otherwise a steep y
     * or z reading, or y of exactly 0, marks the phone as in a pocket, and the state resets. A far
     * reading clears isCumputing and resets.
     */
    private boolean ReceiveDisDataForG(float dis) {
        if (dis < 1) {
            isCumputing = true;

            int outOfZX = 0;
            float sumMotionX = 0f, sumMotionY = 0f, sumMotionZ = 0f;
            for (int i = 0; i < MAXSIZE_G; i++) {
                if (Math.abs(motionX[i]) > 2.5) {
                    outOfZX++;
                }
                sumMotionZ += motionZ[i];
                sumMotionX += motionX[i];
                sumMotionY += motionY[i];
            }
            Logger.Logv(TAG, String.format("mx = %f, my = %f, mz = %f", sumMotionX, sumMotionY, sumMotionZ));
            Logger.Logv(TAG, String.format("vx = %f, vy = %f, vz = %f mPickCountY = %d outOfX = %d" , vx, vy, vz, mPickCountY, outOfZX));
            if (mPickCountY > 0 || outOfZX > 0) {
                // the phone was moved: check its position on a worker thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkPhoneposition();
                    }
                });
                thread.start();
            } else {
                if (vy < -7 || vz < -7 || vy == 0) {
                    if (mPickCountY == 0 && outOfZX == 0) {
                        isInPocket = true;
                        Log.v(TAG, "isInPocket = "+isInPocket);
                    }
                }
                initDataForVirtualGyro();
            }
        } else {
            isCumputing = false;
            initDataForVirtualGyro();
        }
        return false;
    }

    /**
     * Keeps the latest raw sample in vx, vy and vz for checkPhoneposition. A position found by the
     * worker is consumed here once: it is cleared, and it becomes a gesture only while proximity
     * still reads near, after which the state resets.
     */
    private boolean accDataProcessForVirtualGyro(float X, float Y, float Z) { 
        vx = X;
        vy = Y;
        vz = Z;

        if (Y > 4.5) {
            mPickCountY++;
        }
        addMotionQueue(X, Y, Z);

        if (isGetPosition) {
            Logger.Logv(TAG, "is colse " + isCumputing);
            isGetPosition = false;
            if (isCumputing) {
                initDataForVirtualGyro();
                returnResult();
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing unless isNeedInit is set. isInPocket is not cleared here, so a pocket reading
     * survives resets until checkPhoneposition clears it.
     */
    private void initDataForVirtualGyro() {
        if (isNeedInit) {
            isNeedInit = false;
            isInit = true;
            for (int i = 0; i < MAXSIZE_G; i++) {
                motionZ[i] = 0;
                motionX[i] = 0;
                motionY[i] = 0;
            }

            isCumputing = false;
            vz = 0;
            vy = 0;
            vx = 0;

            isGetPosition = false;
            mPickCountY = 0;
            mIndex = 0;
            gravite[0] = 0;
            gravite[1] = 0;
            gravite[2] = 0;
        }
    }

    /**
     * Overload for the no-gyroscope path, using the same 0.8 low-pass as dataAccProcess but on
     * gravite, with an 80-slot window. mIndex is decremented before the shift, so once the window
     * is full each new sample lands in slot 79.
     */
    private void addMotionQueue(float X, float Y, float Z) {
        if (gravite[0] == 0 && gravite[1] == 0 && gravite[2] == 0) {
            gravite[0] = X;
            gravite[1] = Y;
            gravite[2] = Z;
        } else  {
            gravite[0] = alpha * gravite[0] + (1 - alpha) * X;
            gravite[1] = alpha * gravite[1] + (1 - alpha) * Y;
            gravite[2] = alpha * gravite[2] + (1 - alpha) * Z;
        }
        motionZ[mIndex] = Z - gravite[2];
        motionX[mIndex] = X - gravite[0];
        motionY[mIndex] = Y - gravite[1];
        mIndex++;
        if (mIndex == MAXSIZE_G) {
            mIndex--;
            for (int i = 0; i < MAXSIZE_G - 1; i++) {
                motionX[i] = motionX[i + 1];
                motionY[i] = motionY[i + 1];
                motionZ[i] = motionZ[i + 1];
            }
        }
    }

}

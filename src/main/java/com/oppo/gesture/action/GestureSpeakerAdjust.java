/*
 * Recognises the phone being raised to the ear from sensor samples and reports it through
 * CatchTheGesture, unless a hall status file reads 0. initValue picks one of two paths from
 * GestureSensorManager.hasGyor. With a gyroscope, gyroscope and accelerometer samples fill 60-slot
 * sliding windows, and a proximity reading of exactly 0 scores those windows once and clears them.
 * Without a gyroscope, accelerometer samples fill 80-slot windows. A near proximity reading then
 * starts a thread that sleeps 150 ms and may set the volatile isGetPosition flag, which the next
 * accelerometer sample consumes while isCumputing is still true.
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

public class GestureSpeakerAdjust extends Gesture {
    private static final String TAG="GestureSpeakerAdjust";
    private boolean isUseGyro = false;

    /**
     * Weight of the previous gravity estimate in both low-pass filters: each update keeps 80% of
     * the old value and takes 20% of the new sample.
     */
    float alpha = 0.8f;// 低通滤波系数alpha

    /**
     * Per-axis totals that are rebuilt from the windows on each proximity reading of 0 and zeroed
     * by resetArguments.
     */
    float sumAngle[] = new float[3];
    float sumMotion[] = new float[3];

    /**
     * Gyro-path filter state: gravity is the low-pass estimate, motion is the latest sample minus
     * that estimate, and accValue is the raw sample, which is only logged.
     */
    float motion[] = new float[3];
    float gravity[] = new float[3];
    float accValue[] = new float[3];

    /**
     * Sliding windows of the last 60 samples, with rows 0 to 2 holding x, y and z; angleIndex and
     * motoinIndex are the next slot to write and stay at 59 once a window is full.
     */
    float [][] mAngleQueue = new float[3][60];
    float [][] mMotionQueue = new float[3][60];

    int angleIndex = 0;
    int motoinIndex = 0;
    final int MAXSIZE = 60;

    /**
     * Gates the gesture on /proc/hall_status. When the file exists and its content equals "0"
     * after dropping the last character read, the gesture is dropped; a missing file, any other
     * content or an IOException falls through to CatchTheGesture. When the file exists, the
     * calling thread is blocked for 100 ms before the read.
     */
    public void returnResult(){
        File mHall=new File("/proc/hall_status");
        Log.v(TAG,"hall_status file.exists() = "+mHall.exists());
        if(mHall.exists()){
            String result = "0";
            char[] temp = new char[4];
            try {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(mHall));
                int position = 0;
                SystemClock.sleep(100);
                position=read.read(temp);
                // Up to 4 chars are read and the last one is dropped, so a two-character read
                // yields just its first character.
                result = String.copyValueOf(temp, 0, position-1);
                read.close();
                if(result.equals("0")){
                    Log.v(TAG,"hall_status result is 0,return");
                    return;
                }else
                    Log.v(TAG,"hall_status result is 1");
            } catch (FileNotFoundException e) {
                Log.v(TAG, e.toString());
            }catch (IOException e) {
                Log.v(TAG, e.toString());
            }
        }
        CatchTheGesture();
    }
    public void destroy() {
    }

    /**
     * Appends one gyroscope sample. The write that fills slot 59 makes all rows shift left by one,
     * dropping the oldest sample, and the index returns to 59 so the next sample overwrites the
     * last slot; for example, the 61st call writes slot 59 after samples 2 to 60 have moved into
     * slots 0 to 58.
     */
    void addAngleQueue(float x,float y,float z){
        mAngleQueue[0][angleIndex] = x;
        mAngleQueue[1][angleIndex] = y;
        mAngleQueue[2][angleIndex] = z;
        angleIndex++;
        if(angleIndex == MAXSIZE){
            for(int index = 0;index<MAXSIZE-1;index++){
                mAngleQueue[0][index] = mAngleQueue[0][index+1];
                mAngleQueue[1][index] = mAngleQueue[1][index+1];
                mAngleQueue[2][index] = mAngleQueue[2][index+1];
            }
            angleIndex--;
        }
    }
    /**
     * Same sliding-window rule as addAngleQueue, applied to the gyro path's gravity-removed
     * acceleration; the three-float overload below serves the path without a gyroscope.
     */
    void addMotionQueue(float [] motionArg){
        mMotionQueue[0][motoinIndex] = motionArg[0];
        mMotionQueue[1][motoinIndex] = motionArg[1];
        mMotionQueue[2][motoinIndex] = motionArg[2];
        motoinIndex++;
        if(motoinIndex == MAXSIZE){
            for(int index = 0;index<MAXSIZE-1;index++){
                mMotionQueue[0][index] = mMotionQueue[0][index+1];
                mMotionQueue[1][index] = mMotionQueue[1][index+1];
                mMotionQueue[2][index] = mMotionQueue[2][index+1];
            }
            motoinIndex--;
        }
    }

    /**
     * Zeroes both 60-slot windows, the sums, the filter state and the indexes, so the next
     * accelerometer sample seeds gravity directly in dataAccProcess.
     */
    void resetArguments(){
        for(int i=0;i<MAXSIZE;i++){
            mAngleQueue[0][i] =0f;
            mAngleQueue[1][i] = 0f;
            mAngleQueue[2][i] = 0f;
            mMotionQueue[0][i] = 0f;
            mMotionQueue[1][i] = 0f;
            mMotionQueue[2][i] = 0f;
        }
        sumAngle[0] = 0f;
        sumAngle[1] = 0f;
        sumAngle[2] = 0f;
        sumMotion[0] = 0f;
        sumMotion[1] = 0f;
        sumMotion[2] = 0f;
        motion[0] = 0f;
        motion[1] = 0f;
        motion[2] = 0f;
        gravity[0] = 0f;
        gravity[1] = 0f;
        gravity[2] = 0f;
        accValue[0] = 0f;
        accValue[1] = 0f;
        accValue[2] = 0f;
        angleIndex = 0;
        motoinIndex = 0;
    }
    @Override
    public boolean initValue() {
        // hasGyor is read only here, so changing paths takes another initValue call; without a
        // gyroscope, the virtual-gyro state is reset before any sample arrives.
        isUseGyro = GestureSensorManager.hasGyor;
        if(!isUseGyro){
            initInConstruction();
        }
        Logger.Logv(TAG,"bring to ear initValue isUseGyro = " + isUseGyro);
        return false;
    }

    @Override
    public void updateGestureState() {

    }

    @Override
    public void onDataChange(GestureSensor.GestureSensorEvent event) {
        // Routes each sample by sensor type and by the path fixed in initValue; gyroscope samples
        // are queued on either path, but only the gyro path's proximity handler reads them.
        switch(event.sensorType){
            case Sensor.TYPE_ACCELEROMETER:
                if(isUseGyro)
                    dataAccProcess(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
                else{
                    ReceiveAccDataForG(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
                }

                break;
            case Sensor.TYPE_GYROSCOPE:
                addAngleQueue(event.sensorEvent.values[0],event.sensorEvent.values[1],event.sensorEvent.values[2]);
                break;
            case Sensor.TYPE_PROXIMITY:
                Logger.Logv(TAG,"proximity = " + event.sensorEvent.values[0]);
                if(isUseGyro)
                    DataPromixityProcess(event.sensorEvent.values[0]);
                else{
                    ReceiveDisDataForG(event.sensorEvent.values[0]);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Gyro-path decision: only a distance of exactly 0 evaluates the windows, and any other value
     * just clears them. Every proximity event ends in a reset, so each evaluation sees only
     * samples collected since the previous proximity event.
     */
    private void DataPromixityProcess(float distance){
        if(distance == 0){
            sumAngle[0] = 0f;
            sumAngle[1] = 0f;
            sumAngle[2] = 0f;
            sumMotion[0] = 0f;
            sumMotion[1] = 0f;
            sumMotion[2] = 0f;
            for (int index = 0;index<MAXSIZE;index++){
                Logger.qt("bte", mAngleQueue[0][index] + "\t" + mAngleQueue[1][index] + "\t" + mAngleQueue[2][index]);
                // Each gyroscope reading is scaled by 0.02 before summing, so 60 readings of 0.5
                // on one axis give 0.6.
                sumAngle[0] += mAngleQueue[0][index]*0.02;
                sumAngle[1] += mAngleQueue[1][index]*0.02;
                sumAngle[2] += mAngleQueue[2][index]*0.02;
            }

            for(int index = 0;index<MAXSIZE;index++){
                sumMotion[0] += mMotionQueue[0][index];
                sumMotion[1] += mMotionQueue[1][index];
                sumMotion[2] += mMotionQueue[2][index];
            }
            boolean isGetPosture = false;
            Log.v(TAG, "sumAngle " + sumAngle[0] + " " + sumAngle[1] + " " + sumAngle[2]);
            Log.v(TAG, "sumMotion " + sumMotion[0] + " " + sumMotion[1] + " " + sumMotion[2]);
            Log.v(TAG,"gravity "+gravity[0]+" "+gravity[1]+" "+gravity[2]);
            Log.v(TAG,"accvalues"+accValue[0]+" "+accValue[1]+" "+accValue[2]);
            // Posture uses the filtered gravity: |z| must be below 7 and y above -2, so gravity
            // (2, 6, 5) passes while (0, 0, 9.8) fails on z.
            if(Math.abs(gravity[2])<7&&gravity[1]>-2){
                isGetPosture = true;
                Log.v(TAG, "get the posture");
            }else
                Log.v(TAG, "can not get the posture");

            // Also needs |sumAngle z| above 0.5, plus either |sumAngle y| above 0.2 or sumAngle x
            // above 0.5; sums of (0.1, 0.3, 0.6) pass, while (0.6, 0.1, 0.4) fail on z.
            if(isGetPosture&&(Math.abs(sumAngle[2])>0.5&&((Math.abs(sumAngle[1])>0.2)||(sumAngle[0]>0.5)))){
                returnResult();
            }

            resetArguments();
            return;
        }else{
            resetArguments();
        }
    }

    /**
     * While gravity is all zero (first sample, or after a reset), the sample seeds it; otherwise
     * gravity = 0.8*gravity + 0.2*sample. For example, gravity z of 9.8 and sample z of 4.8 give
     * 8.8, so motion z is -4.0.
     */
    private void dataAccProcess(float X,float Y,float Z){
        if((gravity[0] == 0)&&(gravity[1] == 0)&&(gravity[2] == 0)){
            gravity[0] = X;
            gravity[1] = Y;
            gravity[2] = Z;
        }else{
            gravity[0] = alpha*gravity[0]+(1 - alpha)*X;
            gravity[1] = alpha*gravity[1]+(1 - alpha)*Y;
            gravity[2] = alpha*gravity[2]+(1 - alpha)*Z;
        }
        accValue[0] = X;
        accValue[1] = Y;
        accValue[2] = Z;
        motion[0] = X - gravity[0];
        motion[1] = Y - gravity[1];
        motion[2] = Z - gravity[2];
        addMotionQueue(motion);
    }
    /**
     * State for the path without a gyroscope: 80-slot windows of gravity-removed acceleration per
     * axis, gravite as their low-pass gravity, vx/vy/vz as the latest raw sample, and mPickCountY
     * as the number of samples with y above 4.5 since the last reset.
     */
    final int MAXSIZE_G = 80;
    float[] gravite = new float[3];
    float[] motionZ = new float[MAXSIZE_G];
    float[] motionX = new float[MAXSIZE_G];
    float[] motionY = new float[MAXSIZE_G];
    static int mxIndex = 0;
    static int mzIndex = 0;
    int mIndex;
    float mx,my,mz;
    float vx,vy,vz;
    int mPickCountY;
    boolean isInit;
    boolean isNeedInit;
    boolean isWaitForCheck;
    /**
     * Written by the check thread, then read and cleared by the accelerometer path; volatile makes
     * that write visible across the two threads.
     */
    volatile boolean isGetPosition;
    boolean isCumputing;
    boolean isUseVirtualGyro;
    boolean lastPhone_position;
    boolean lastPhone_vertical;
    int myIndex;
    /**
     * Set by a near reading that has no pickup motion; initDataForVirtualGyro leaves it alone, and
     * it is cleared only inside checkPhoneposition's motion branch.
     */
    private boolean isInPocket = false;
    private void initInConstruction(){
        isNeedInit = true;
        initDataForVirtualGyro();
        return;
    }

    private boolean ReceiveAccDataForG(float X,float Y,float Z){
        // Requests a reset on every sample, because initDataForVirtualGyro does nothing unless
        // isNeedInit is true.
        isNeedInit = true;
        return accDataProcessForVirtualGyro(X,Y,Z);
    }

    /**
     * Runs on its own thread after a near reading with pickup motion, so after the 150 ms sleep,
     * vx/vy/vz and the windows include samples taken during that delay. It acts only when the
     * summed z motion is at least 12 in magnitude or the phone was marked in pocket. It then sets
     * isGetPosition for a pocket-to-ear pose (vy above 4, vz within ±4), or for vz in (-8, 5) with
     * vy above -4.5, such as vy of 6 and vz of 2.
     */
    private void checkPhoneposition(){
        isWaitForCheck = true;
        SystemClock.sleep(150);
        isWaitForCheck = false;
        Logger.Logv(TAG,String.format("-----vz = %f  vy = %f", vz ,vy));
        float sumMotionZ = 0,sumMotionX = 0,sumMotionY = 0;
        for(int i= 0;i<MAXSIZE_G;i++){
            sumMotionZ += motionZ[i];
            sumMotionX += motionX[i];
            sumMotionY += motionY[i];
        }
        Logger.Logv(TAG,String.format("sumMotionX = %f, sumMotionY = %f, sumMotionZ = %f", sumMotionX,sumMotionY,sumMotionZ));
        Logger.Logv(TAG,String.format("vx = %f, vy = %f, vz = %f ", vx,vy,vz));

        if(!(Math.abs(sumMotionZ)<12)||isInPocket){
            if(isInPocket&&(vy>4)&&(vz>-4)&&(vz<4)){
                Logger.Logv(TAG,"get success pocket to ear vy = "+vy+" vz = "+vz);
                isGetPosition = true;
            }

            if((vz>-8)&&(vz<5)&&(vy>-4.5)){
                isGetPosition = true;
            }
            // Pocket mode is one-shot: it is cleared whether or not a pose matched.
            isInPocket = false;
        }
    }

    /**
     * Proximity below 1 counts as near. A near reading with no y sample above 4.5 since the last
     * reset and no x motion beyond ±4 in the window ends the attempt, possibly marking the phone
     * as in pocket; otherwise the pose check runs on a new thread. A far reading clears
     * isCumputing and resets, and the returned value is false on every path.
     */
    private boolean ReceiveDisDataForG(float distan){
        boolean mResult = false;
        if(distan<1){
            // Stays true for the check thread unless a far reading or a reset clears it, and only
            // then can the accelerometer path act on isGetPosition.
            isCumputing = true;
            float sumMotionZ = 0,sumMotionX = 0,sumMotionY = 0;
            int outOfX = 0;
            for(int i= 0;i<MAXSIZE_G;i++){
                if(Math.abs(motionX[i])>4){
                    outOfX++;
                }
                sumMotionZ += motionZ[i];
                sumMotionX += motionX[i];
                sumMotionY += motionY[i];
            }
            Logger.Logv(TAG,String.format("mx = %f, my = %f, mz = %f", sumMotionX,sumMotionY,sumMotionZ));
            Logger.Logv(TAG,String.format("vx = %f, vy = %f, vz = %f mPickCountY = %d outOfX = %d", vx,vy,vz,mPickCountY,outOfX));
            if((mPickCountY <= 0)&&(outOfX <= 0)){
                // Counts as in pocket when, besides the zero counts, the latest y or z is below -7
                // or y is exactly 0, which is also the value after a reset with no sample since.
                if(((vy<-7)||(vz<-7)||(vy == 0))&&(mPickCountY == 0)&&(outOfX == 0)){
                    isInPocket = true;
                    Log.v(TAG, "isInPocket = " + isInPocket);
                }
                mResult = false;
                initDataForVirtualGyro();
            }else{
                Thread checkThread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        checkPhoneposition();
                    }
                });
                checkThread.start();
            }
        }else{
            isCumputing = false;
            mResult = false;
            initDataForVirtualGyro();
        }
        return mResult;
    }

    /**
     * Records the raw sample, counts y above 4.5, updates the windows, then consumes any
     * isGetPosition set by the check thread. The flag is cleared even when isCumputing is false,
     * so a pose found after a far reading is discarded; when the gesture fires, the state is reset
     * before returnResult, which may block for 100 ms.
     */
    private boolean accDataProcessForVirtualGyro(float X,float Y,float Z){
        boolean mResult = false;
        vx = X;
        vy = Y;
        vz = Z;
        if(Y>4.5)
            mPickCountY++;
        addMotionQueue(X,Y,Z);
        if(isWaitForCheck){

        }
        if(isGetPosition){
            Logger.Logv(TAG, "is colse "+isCumputing);
            isGetPosition = false;
            if(isCumputing){
                initDataForVirtualGyro();
                returnResult();
                mResult = true;
            }
        }
        return mResult;
    }
    /**
     * Resets only while isNeedInit is set and then clears it, so repeated calls with no new
     * accelerometer sample in between reset only once.
     */
    private void initDataForVirtualGyro(){
        if(isNeedInit){
            isNeedInit = false;
            isInit = true;
            for(int i = 0;i<MAXSIZE_G;i++){
                motionZ[i] = 0;
                motionX[i] = 0;
                motionY[i] = 0;
            }
            isCumputing = false;
            vz = 0;
            vy = 0;
            vx = 0;
            isWaitForCheck = false;
            isGetPosition = false;
            mPickCountY = 0;
            mIndex = 0;
            gravite[0] = 0;
            gravite[1] = 0;
            gravite[2] = 0;
        }
    }
    /**
     * Same 0.8/0.2 low-pass and sliding-window shift as the gyro path, but over 80 slots, writing
     * at mIndex, which stays at 79 once the window is full.
     */
    private void addMotionQueue(float X,float Y,float Z){
        if(gravite[0] == 0 && gravite[1] == 0 && gravite[2] == 0){
            gravite[0] = X;
            gravite[1] = Y;
            gravite[2] = Z;
        }else{
            gravite[0] = alpha*gravite[0]+(1 - alpha)*X;
            gravite[1] = alpha*gravite[1]+(1 - alpha)*Y;
            gravite[2] = alpha*gravite[2]+(1 - alpha)*Z;
        }
        motionZ[mIndex] = Z-gravite[2];
        motionX[mIndex] = X-gravite[0];
        motionY[mIndex] = Y-gravite[1];
        mIndex++;
        if(mIndex == MAXSIZE_G){
            mIndex--;
            for(int i = 0;i<MAXSIZE_G-1;i++){
                motionX[i] = motionX[i+1];
                motionY[i] = motionY[i+1];
                motionZ[i] = motionZ[i+1];
            }
        }
        return;
    }
}

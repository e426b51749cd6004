/*
 * Opens a camera without a display, passes each preview frame to a native face detector, and acts
 * on detected faces according to the foreground activity. startFaceDected opens the camera and the
 * detector, sets a 320x240 preview and installs mPreviewCallback. Each frame increments
 * mFramecount and goes to doFaceDetection. A face triggers handleFaceDectedResult. Both a face and
 * 30 frames in a row without one post MSG_STOP_SMART_SCREEN_ON_FACE_DETECT to the handler supplied
 * by the caller. mIsProccing records whether a session is active.
 */
package com.oppo.gesture.action;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.oppo.libcall.FaceDetectionJni;

import java.util.List;

@SuppressLint("NewApi")
@TargetApi(9)
public class FaceDetectManager {
    private static final String TAG = "FaceDetectManager";
    private static final String TAG_FACE = "FaceCount";
    public static final String ACTION_SIGHT_LINE_GESTURE_LEARN = "action_sight_line_gesture_learn";
    public static final String ACTION_SMART_SCREEN_ON = "action_smart_screen_on";
    private static final boolean DBG = true;

    /**
     * True while a session runs: startFaceDected returns early while it is set, and stopFaceDected
     * clears it.
     */
    private boolean mIsProccing=false;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private List<Camera.Size> mPreviewSize;

    private static final int BACK_CAMERA = 0 ;
    private static final int FRONT_CAMERA = 1;
    private static final int CAMERA_INTELLIGENT_SLEEP = 1001;

    /**
     * These values are both requested as the preview size and passed to the detector as the frame
     * size, so a single change covers both places.
     */
    private int mPreviewSizeWidth = 320;
    private int mPreviewSizeHeight = 240;

    private GestureSmartScreenOn.IMessageListener mListener = null;
    private Context mContext= null;

    private int mFramecount = 0;

    public static final int MSG_STOP_SMART_SCREEN_ON_FACE_DETECT = 1;

    public FaceDetectionJni mNativeFaceDetect;

    private Handler mHandler = null;

    public FaceDetectManager(Context context,Handler handler,GestureSmartScreenOn.IMessageListener listener) {
        mContext = context;
        mHandler = handler;
        mListener = listener;

        mNativeFaceDetect = new FaceDetectionJni();
        if(DBG){
            Log.i(TAG,"FaceDetectManager");
        }
    }

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

       @Override
       public void onPreviewFrame(byte[] data, Camera camera) {

           // Counts frames since the last face or the last timeout; handleFaceDectedResult and the
           // 30-frame check reset it.
           mFramecount = mFramecount + 1;
           if(DBG){
               Log.v(TAG_FACE,"mFramecount:" + mFramecount);
           }

           // face detect
           if(camera != null && data != null) {
               // mParameters is read and applied in startFaceDected before the callback is
               // installed, so its preview format is the one used for these frames.
               int facecount = mNativeFaceDetect.doFaceDetection(data,
                       mPreviewSizeWidth,mPreviewSizeHeight,
                       mParameters.getPreviewFormat());

               if(facecount > 0) {
                   if(DBG){
                       Log.v(TAG_FACE,"onPreviewFrame" + " facecount:" + facecount);
                   }

                   handleFaceDectedResult(facecount);
               }

               // After 30 frames without a face, the session end is requested through the handler.
               // Example: if no face is ever found, frame 30 posts the message and resets the
               // count to 0.
               if(mFramecount >= 30){
                   mFramecount = 0;

                   Message msg = mHandler.obtainMessage(MSG_STOP_SMART_SCREEN_ON_FACE_DETECT);
                   mHandler.sendMessage(msg);
               }
           }
       }
   };

    /**
     * Returns null instead of throwing when the back camera cannot be opened.
     */
    private Camera getCamera() {
        Camera cam = null;
        try {
            cam = Camera.open(BACK_CAMERA);
            Log.d(TAG,"getCameraInstance");
        } catch (RuntimeException e) {
            Log.e(TAG,"Camera failed to open: " + e.getLocalizedMessage());
        }
        return cam;
    }

    public synchronized boolean startFaceDected(Context context) {
        Log.v(TAG, "startFaceDected isProccing:" + mIsProccing );
        if(mIsProccing){
            Log.v(TAG,"return ...");
            return true;
        }

        // Opens the camera with the CAMERA_INTELLIGENT_SLEEP id. If open throws, mCamera stays
        // null, the setup block below is skipped and false is returned.
        if(mCamera ==null) {
             int cameraId = mCamera.getNumberOfCameras() - 1;

             try {
                 mCamera = Camera.open(CAMERA_INTELLIGENT_SLEEP);

                 mNativeFaceDetect.createFaceDetector();
                 mIsProccing = true;

                 Log.i(TAG,"Camera open");
             } catch(Exception e){
                 Log.e(TAG,"Camera open failed");
                 mIsProccing = false;
             }
        }

        // The preview size and parameters are applied before startPreview, and the callback is
        // installed only after the preview has started.
        if(mCamera != null){
            try {
                mParameters = mCamera.getParameters();
                mParameters.setPreviewSize(mPreviewSizeWidth, mPreviewSizeHeight);

                mParameters.set("no-display-mode","1");
                mCamera.setParameters(mParameters);

                mCamera.startPreview();

                mCamera.setPreviewCallback(mPreviewCallback);

                //reset the mIsProccing to true
                mIsProccing = true;

                Log.i(TAG,"PictureSize Width:" + mPreviewSizeWidth
                        + " Height:" + mPreviewSizeHeight);

            } catch(Exception e) {
                // Any failure during setup tears the session down through stopFaceDected, which
                // leaves mIsProccing false for the return value.
                Log.e(TAG,"no Camera");
                stopFaceDected();
            }
        }
        return mIsProccing;
    }

    /**
     * Compares the top activity's class name with two fixed names. The reader name gets a
     * user-activity poke and no broadcast, the demo name gets ACTION_SIGHT_LINE_GESTURE_LEARN, and
     * any other activity gets neither. In every case the frame count resets and the stop message
     * is posted, so one detected face ends the session.
     */
    public void handleFaceDectedResult(int faceNum) {
        String demoStudyActivity = "com.oppo.gestureguide.activity.SightDetectionDemoActivity";
        String reader = "com.zhangyue.iReader.read.ui.Activity_BookBrowser_TXT";  //for reader demo

        Intent intent = null;
        if(reader.equals(getTopActivity())){
             PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
             // userActivity with false counts as user interaction, which restarts the screen-off
             // timeout while the reader is in front.
             pm.userActivity(SystemClock.uptimeMillis(), false);

             if(DBG){
                 Log.v(TAG_FACE,"send broast to reader");
             }
        }else if(demoStudyActivity.equals(getTopActivity())){
            intent = new Intent(ACTION_SIGHT_LINE_GESTURE_LEARN);

            if(DBG){
                 Log.v(TAG_FACE,"send broast to study activity");
            }
        }

        if(intent !=null ) {
            mContext.sendBroadcast(intent);
        }

        mFramecount = 0;

        Log.d(TAG,"handleFaceDectedResult now = " + SystemClock.uptimeMillis());

        Message msg = mHandler.obtainMessage(MSG_STOP_SMART_SCREEN_ON_FACE_DETECT);
        mHandler.sendMessage(msg);
    }

    /**
     * The callback is cleared first so no frame reaches the native detector after it is destroyed.
     * If no camera is open, nothing is released but the log line is still written.
     */
    public void stopFaceDected() {
        if(mCamera != null) {
            mCamera.setPreviewCallback(null);

            mNativeFaceDetect.destroyFaceDetector();

            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;

            mIsProccing = false;
        }
        Log.i(TAG, "stopFaceDected");
    }

    private String getTopActivity() {
        // class name of the activity on top of the most recent task
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the first entry of the running tasks, so an empty list throws here.
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        String runningActivityName = info.topActivity.getClassName();

        Log.i("wj","running ActivityName =  " + runningActivityName);

        return runningActivityName;
    }
}

/*
 * Runs face detection on camera preview frames and reports when a face appears, disappears or
 * comes back. initValue creates the native detector wrapper and opens the camera. The preview
 * callback sends every third frame to the native detector and passes the result to stateManage.
 * stateManage posts delayed messages, and the handler reports a result through CatchTheGesture
 * only if the state was not cancelled before the message arrived. A face must stay 3000 ms before
 * the first report, be gone 1000 ms before a loss report, and return for 500 ms before a regain
 * report. onDestory releases the camera and the detector and drops pending messages.
 */
package com.oppo.gesture.action;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oppo.libcall.FaceDetectionJni;

/**
 * 通过前置摄像头预览帧进行人脸检测
 *
 * */
public class GestureVideoFaceDetection extends Gesture{
	static long nameNumm = 0;
	private String TAG="GestureVideoFaceDetection";
	private FaceDetectionJni mNativeFaceDetect;
	
	/**
	 * States of the detection state machine; INITFACE, LOOPFACELOSETEMP and LOOPFACETEMP wait for
	 * a delayed message to confirm a change.
	 */
	private final int INIT = 0;
    private final int INITFACE = 1;
    private final int LOOPFACE = 2;
    private final int LOOPFACELOSETEMP = 3;
    private final int LOOPFACELOSE = 4;
    private final int LOOPFACETEMP = 5;
    private final int Msg_initface = 0;
    private final int Msg_loseface = 1;
    private final int Msg_getface = 2;
    private final  Handler mHandler = new ExHandler();
    /**
     * Result codes passed to CatchTheGesture through returnResult.
     */
    private final int ResultInitEnd = 0;
    private final int ResultGetFace = 1;
    private final int ResultLoseFace = 2;
    private Camera mCamera;
    private Camera.Parameters mParameters = null;
    /**
     * Also passed to the native detector as the frame size, so they must match the preview size
     * the camera accepts.
     */
    private final int PREVIEW_SIZE_WIDTH = 320;
    private final int PREVIEW_SIZE_HEIGHT = 240;
    private int frame = 0;
    private int mState;
    static {
        System.loadLibrary("FaceDetection");
    }
    private class ExHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		// The first confirmed face reports two results: the end of initialisation, then the
    		// face.
    		case Msg_initface:
    			mState = LOOPFACE;
    			returnResult(ResultInitEnd);
    			returnResult(ResultGetFace);
    			break;
    		case Msg_loseface:
    			mState = LOOPFACELOSE;
    			returnResult(ResultLoseFace);
    			break;
    		case Msg_getface:
    			mState = LOOPFACE;
    			returnResult(ResultGetFace);
    			break;
    		default:
    			Log.v(TAG, "error default msg");
    			break;
    		}
    	}
    }
    
	
	private void openCameraAndInit() {
		if (mCamera == null) {
			try {
				// Uses camera index 1 when there is more than one camera, and index 0 when there
				// is only one.
				if(Camera.getNumberOfCameras()==1)
					mCamera = Camera.open(0);
				else
					mCamera = Camera.open(1);
				mNativeFaceDetect.nativeCreateFaceDetector();
				if(mParameters == null)
					mParameters = mCamera.getParameters();
				
				mParameters.setPreviewSize(PREVIEW_SIZE_WIDTH, PREVIEW_SIZE_HEIGHT);
				mParameters.set("no-display-mode","1");
				mCamera.setParameters(mParameters);
				mCamera.startPreview();
				mCamera.setPreviewCallback(mPreviewCallback);
				Log.v(TAG, "mCamera width = "+mCamera.getParameters().getPreviewSize().width+" height = "+mCamera.getParameters().getPreviewSize().height);
			} catch (Exception e) {
				Log.v(TAG, "openCameraAndInit exception = "+e.toString());
			}
		}
		// Resets to INIT even when the camera was already open or opening failed.
		mState = INIT;
	}

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {//预览监听
		
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {//每一帧预览数据
			// 每 3 帧做一次人脸检测
			frame++;
			// Frames 1 and 2 are skipped, frame 3 is checked and the counter goes back to 0, so
			// one frame in three is checked.
			if(frame == 3){
				boolean isHaveFace = mNativeFaceDetect.nativeDoFaceDetection(data, PREVIEW_SIZE_WIDTH, PREVIEW_SIZE_HEIGHT, camera.getParameters().getPreviewFormat())>0;
				stateManage(isHaveFace , 0);
				frame = 0;
			}
		}
	};
	
	private void stateManage(boolean isHaveFace , long frame){
		switch(mState){
		case INIT:
			if(isHaveFace){
				mState = INITFACE;
				Message msg = new Message();
				msg.what = Msg_initface;
				// If any later check within 3000 ms finds no face, INITFACE removes this message
				// and returns to INIT, so nothing is reported.
				mHandler.sendMessageDelayed(msg, 3000);
			}
			break;
		case INITFACE:
			if(!isHaveFace){
				mHandler.removeMessages(Msg_initface);
				mState = INIT;
			}
			break;
		case LOOPFACE:
			if(!isHaveFace){
				mState = LOOPFACELOSETEMP;
				Message msg = new Message();
				msg.what = Msg_loseface;
				// A face seen again before 1000 ms cancels the loss report, so a short gap does
				// not count as a loss.
				mHandler.sendMessageDelayed(msg, 1000);
			}
			break;
		case LOOPFACELOSETEMP:
			if(isHaveFace){
				mHandler.removeMessages(Msg_loseface);
				mState = LOOPFACE;
			}
			break;
		case LOOPFACELOSE:
			if(isHaveFace){
				mState = LOOPFACETEMP;
				Message msg = new Message();
				msg.what = Msg_getface;
				mHandler.sendMessageDelayed(msg, 500);
			}
			break;
		case LOOPFACETEMP:
			if(!isHaveFace){
				mState = LOOPFACELOSE;
				mHandler.removeMessages(Msg_getface);
			}
			break;
		}
	}
	
	private void returnResult(int result){
		Log.v(TAG, "result = "+result);
		CatchTheGesture(result);
	}
	
	@Override
	public boolean initValue() {
		mNativeFaceDetect = new FaceDetectionJni();
		openCameraAndInit();
		return true;
	}

	@Override
	public void updateGestureState() {

	}
	@Override
	public boolean onDestory() {
		Log.v(TAG, "destroy");
		if(mCamera != null){
			// The callback is cleared before the detector is destroyed, so no frame reaches a
			// destroyed detector.
			mCamera.setPreviewCallback(null);
			mNativeFaceDetect.nativeDestroyFaceDetector();
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Drops delayed confirmations so no result is reported after destruction.
		mHandler.removeCallbacksAndMessages(null);
		return super.onDestory();
		
	}
}

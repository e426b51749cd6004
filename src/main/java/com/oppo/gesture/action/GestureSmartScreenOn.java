/*
 * Ties face detection for smart screen on to a start broadcast and to the screen brightness
 * setting. initValue must run first: it starts a handler thread, builds FaceDetectManager with
 * that handler and mListener, and registers a receiver for the start action. The broadcast sets
 * mIsStartDetect, a stop message clears it, and both then call updateSmartScreenLocked, which
 * starts or stops detection. onDestory posts a stop, unregisters the receiver and ends the thread.
 */
package com.oppo.gesture.action;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;

/**
 * Starts and stops face detection for the smart screen on gesture.
 */
public class GestureSmartScreenOn extends Gesture {

    private static final String TAG = "SmartScreenOnManager";
    private static final boolean DBG = true;
    public final static String ACTION_START_SMART_SCREEN_ON_FACE_DETECT = "action_start_smart_screen_on_face_detect";
    public final static int MSG_STOP_SMART_SCREEN_ON_FACE_DETECT = 1;
    /**
     * Static, so shared by every instance; set by the start broadcast, cleared by the stop message
     * or onDestory.
     */
    public static boolean mIsStartDetect = false;
    /**
     * True only while startFaceDected has reported that detection is running.
     */
    public static boolean mSmartScreenOnSwitch = false;


    private Context mContext;
    private FaceDetectManager mFaceDetectManager;
    private MessageHandler mHandler;
    private HandlerThread mHandlerThread;
    private Looper mLooper;

    /**
     * Handles messages on the face detect message thread.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_SMART_SCREEN_ON_FACE_DETECT:
                    Log.d(TAG, "stop detect");
                    mIsStartDetect = false;
                    updateSmartScreenLocked();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public interface IMessageListener{
        public void onEvent(int msg);
    };

    /**
     * Same stop handling as MessageHandler, but run on the caller's thread instead of being
     * queued; updateSmartScreenLocked is synchronized, so the updates do not interleave.
     */
    IMessageListener mListener = new IMessageListener() {
        @Override
        public void onEvent(int msg) {
            switch (msg) {
                case MSG_STOP_SMART_SCREEN_ON_FACE_DETECT:
                    Log.d(TAG, "stop detect");
                    mIsStartDetect = false;
                    updateSmartScreenLocked();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts face detection when the start action is received.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_START_SMART_SCREEN_ON_FACE_DETECT.equals(action)) {
                Log.d(TAG, "start detect");
                mIsStartDetect = true;
                updateSmartScreenLocked();
            }
        }
    };

    @Override
    public boolean initValue() {
        Logger.Logv(TAG,"Smart Screen On initValue");
        mContext =  GestureData.getGestureData().getContext();
        mHandlerThread = new HandlerThread("Face Detect Message thread");
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        // getLooper waits for the thread's looper and returns null only if the thread is not
        // alive.
        if (mLooper == null) {
            Log.v(TAG, "mLooper null");
        }
        mHandler = new MessageHandler(mLooper);
        mFaceDetectManager = new FaceDetectManager(mContext, mHandler, mListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START_SMART_SCREEN_ON_FACE_DETECT);
        // Only senders holding DEVICE_POWER can deliver the action; with a null handler, onReceive
        // runs on the main thread.
        mContext.registerReceiver(mBroadcastReceiver, filter, android.Manifest.permission.DEVICE_POWER, null);
        return true;
    }

    @Override
    public boolean onDestory() {
		Logger.Logv(TAG,"Smart Screen On Destory");
		 // The flag is cleared first so that the queued stop makes updateSmartScreenLocked stop
		 // detection; quitSafely still handles messages already due, including this stop.
		 mIsStartDetect = false;
		Message msg = mHandler.obtainMessage(MSG_STOP_SMART_SCREEN_ON_FACE_DETECT);
	     mHandler.sendMessage(msg);
		 mContext.unregisterReceiver(mBroadcastReceiver);
		 mHandlerThread.quitSafely();
		return super.onDestory();
	}

	@Override
	public void updateGestureState() {

	}

	/**
     * Update all related states
     */
    private synchronized void updateSmartScreenLocked() {
        // Detection runs only when the flag is set and brightness is above zero; a failed settings
        // read also yields zero, forcing off.
        boolean on = getScreenBrightness() > 0 && mIsStartDetect;
        Log.d(TAG, "updateSmartScreenLocked oN: " + on + ", mIsStartDetect:" + mIsStartDetect + ", mSmartScreenOnSwitch"
         + mSmartScreenOnSwitch);
        if (on) {
            if (!mSmartScreenOnSwitch) {
                try {
                    // The switch takes the result of startFaceDected, so a start returning false
                    // is retried on the next update; an exception leaves it false.
                    mSmartScreenOnSwitch = mFaceDetectManager.startFaceDected(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mSmartScreenOnSwitch) {
                try {
                    mFaceDetectManager.stopFaceDected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when stopFaceDected throws, so the next update will try starting again.
            mSmartScreenOnSwitch = false;
        }
    }

    private int getScreenBrightness() {
        int nowBrightnessValue = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            // getInt without a default throws when the setting is absent; the catch leaves the
            // value at 0.
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getScreenBrightness nowBrightnessValue:" + nowBrightnessValue);
        return nowBrightnessValue;
    }
}

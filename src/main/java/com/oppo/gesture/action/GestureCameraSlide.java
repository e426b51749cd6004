/*
 * Drives a camera-based air-gesture engine from system settings: it reads per-target on/off
 * switches, starts the engine when any target is enabled, stops it when none is, and tells the
 * engine which activities may receive gestures. initValue must run first, since it sets the
 * context, registers a broadcast receiver, starts a background HandlerThread and initializes the
 * engine. The synchronized updateToUnlocked, reConnectEyesightService and onDestory paths then
 * share the switch flags, the last-applied snapshot and the started flag. A camera-released
 * broadcast schedules a delayed message on the handler thread, which reinitializes and restarts
 * the engine.
 */
package com.oppo.gesture.action;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;

import eyesight.service.gateway.EyeSightAPI;

import java.util.List;

public class GestureCameraSlide extends Gesture {
    private static final String TAG = "camera_gesture";
    private static final boolean DEBUG = true;

    /**
     * Settings.System keys read by getGestureSwitch; only a stored value of 1 turns a target on,
     * and any other value or an absent key (default 0) means off.
     */
    private static final String OPPO_GESTURE_CAMERA_SLIDING_PHOTOS = "oppo_gesture_camera_sliding_photos";
    private static final String OPPO_GESTURE_CAMERA_SLIDING_DESKTOP = "oppo_gesture_camera_sliding_desktop";
    private static final String OPPO_GESTURE_CAMERA_SLIDING_MUSIC = "oppo_gesture_camera_sliding_music";
    private static final String OPPO_GESTURE_CAMERA_SLIDING_READER = "oppo_gesture_camera_sliding_reader";

    private Context mContext;

    /**
     * Engine handle; null before initValue and after onDestory, and while it is null start and
     * stop only log an error.
     */
    private EyeSightAPI inst = null;
    public static final String OPPO_ACTION_CAMERA_RELEASED = "oppo_action_camera_released";
    private boolean mGestureDesktopOn = false;
    private boolean mGestureMusicOn = false;
    private boolean mGestureReaderOn = false;
    private boolean mGestureGalleryOn = false;
    private boolean mHasFeatureGestureMusic = false;
    private boolean mHasFeatureGestureReader = false;
    /**
     * Set only after StartEyeSightEngine and cleared after StopEyeSightEngine;
     * updateEyesightLocked uses it to choose between starting, stopping or only resending the
     * activity list.
     */
    private boolean mIsCameraGestureStarted = false;
    private boolean mGestureStudyOn = false;

    /**
     * Snapshot of the flags last applied to the engine; updateEyesightLocked acts only when the
     * current flags differ from it, so starting all false means the first update acts only if some
     * switch is on.
     */
    private boolean mLastDesktopState = false;
    private boolean mLastMusicpState = false;
    private boolean mLastReaderState = false;
    private boolean mLastGalleryState = false;
    private boolean mLastStudyState = false;

    private MessageHandler mHandler;
    private HandlerThread mHandlerThread;
    private Looper mLooper;

    /**
     * Message code handled by MessageHandler; sendReconnectMessage keeps at most one pending.
     */
    public static final int MSG_CAMERA_RELEASED = 1;
    
    /**
     * The receiver only schedules the reconnect, so the engine restart, with its sleeps, runs on
     * the handler thread rather than in the receiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (OPPO_ACTION_CAMERA_RELEASED.equals(action)) {
                    Log.d(TAG, "error happened broadcast received");
                    sendReconnectMessage();
            }
        }
    };
        
        /**
         * The feature flags are read before updateEyesightLocked because getGestureSwitch treats
         * music and reader as off when their feature is missing.
         */
        @Override
    public boolean initValue() {
        Logger.Logv(TAG, "Camera Slide Gesture initValue");
        mContext = GestureData.getGestureData().getContext();

        mLastDesktopState = false;
        mLastMusicpState = false;
        mLastReaderState = false;
        mLastGalleryState = false;
        mLastStudyState = false;

        // get feature
        updateFeatureLocked();

        IntentFilter filter = new IntentFilter();
        filter.addAction(OPPO_ACTION_CAMERA_RELEASED);
                mContext.registerReceiver(mBroadcastReceiver, filter);
                
        mHandlerThread = new HandlerThread("GestureCameraSlide");
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        if(mLooper == null){
            Log.v(TAG, "mLooper null");
        }
        mHandler = new MessageHandler(mLooper);

        // The engine is initialized before updateEyesightLocked, which may start it at once if a
        // switch is already on and the screen is unlocked.
        inst = EyeSightAPI.getInstance();
        inst.InitEyeSightEngine(mContext);
        updateEyesightLocked();

                return true;
    }

    /**
     * Removing queued reconnects and quitting the thread keeps a queued reconnect from running
     * after the engine handle is set to null below.
     */
    @Override
    public synchronized boolean onDestory() {
        Log.d(TAG, "onDestory");
        mContext.unregisterReceiver(mBroadcastReceiver);

        if (mHandler.hasMessages(MSG_CAMERA_RELEASED)){
            mHandler.removeMessages(MSG_CAMERA_RELEASED);
        }
        mHandlerThread.quit();

        // The snapshot is reset only when the engine was running.
        if (mIsCameraGestureStarted == true) {
            inst.StopEyeSightEngine();
            mIsCameraGestureStarted = false;
            mGestureStudyOn = false;
            mLastDesktopState = false;
            mLastMusicpState = false;
            mLastReaderState = false;
            mLastGalleryState = false;
            mLastStudyState = false;
            Log.w(TAG, "StopEyeSightEngine-----destory gesture ");
        }
        inst = null;

        return super.onDestory();
    }

    /**
     * Debounce: any pending reconnect is replaced by a new one 3000 ms out, so a burst of
     * broadcasts yields one reconnect about 3 s after the last.
     */
    public void sendReconnectMessage() {
        Message msg = mHandler.obtainMessage(MSG_CAMERA_RELEASED);
        if (mHandler.hasMessages(MSG_CAMERA_RELEASED)) {
            mHandler.removeMessages(MSG_CAMERA_RELEASED);
            mHandler.sendMessageDelayed(msg, 3000);
        } else {
            mHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Each flag mirrors PackageManager.hasSystemFeature for its feature name.
     */
    private void updateFeatureLocked() {
        // Feature values are read once, from initValue.
        if (mContext.getPackageManager().hasSystemFeature("eyesight.camera.gesture.music")) {
            mHasFeatureGestureMusic = true;
        } else {
            mHasFeatureGestureMusic = false;
        }
        if (mContext.getPackageManager().hasSystemFeature("eyesight.camera.gesture.reader")) {
            mHasFeatureGestureReader = true;
        } else {
            mHasFeatureGestureReader = false;
        }
        Log.w(TAG, "mHasFeatureGestureMusic = " + mHasFeatureGestureMusic + ", mHasFeatureGestureReader = "
                + mHasFeatureGestureReader);
    }

    /**
     * Example: snapshot all false and the photos setting becomes 1; the flags differ, the screen
     * is unlocked, the snapshot is updated, the engine is not started so startCameraGesture runs,
     * then setPermitedActivityState sends gallery true and the other four false. If all switches
     * later return to 0, the next call stops the engine without resending the list.
     */
    private void updateEyesightLocked() {
        getGestureSwitch();
        if(mLastDesktopState != mGestureDesktopOn || mLastMusicpState != mGestureMusicOn
                            || mLastReaderState != mGestureReaderOn || mLastGalleryState != mGestureGalleryOn
                            || mLastStudyState != mGestureStudyOn){
                            
                            // Returning before the snapshot is updated leaves the change pending,
                            // so the next call after unlock (updateToUnlocked) still sees a
                            // difference and applies it.
                            if(isLockScreenOn()){
                                return;
                            }
                            Log.d(TAG, "updateEyesightLocked, mGestureReaderOn = " + mGestureReaderOn + ", mGestureGalleryOn = " + mGestureGalleryOn
                                   + ", mGestureDesktopOn = " + mGestureDesktopOn + ", mGestureMusicOn = " + mGestureMusicOn
                                   + ", mGestureStudyOn = " + mGestureStudyOn + ", mIsCameraGestureStarted = "
                                                        + mIsCameraGestureStarted);
                            
                            mLastDesktopState = mGestureDesktopOn;
                            mLastMusicpState = mGestureMusicOn;
                            mLastReaderState = mGestureReaderOn;
                            mLastGalleryState = mGestureGalleryOn;
                            mLastStudyState = mGestureStudyOn;
                            
                    if (!mGestureReaderOn && !mGestureGalleryOn && !mGestureDesktopOn &&!mGestureMusicOn
                                        && !mGestureStudyOn && mIsCameraGestureStarted){
                        stopCameraGesture();
                    } else {
                        if ((mGestureReaderOn || mGestureGalleryOn || mGestureDesktopOn || mGestureMusicOn || mGestureStudyOn)
                                            && !mIsCameraGestureStarted){
                            startCameraGesture();
                        }
                        // Checked again because startCameraGesture leaves the flag false when inst
                        // is null; it also covers a switch change while already running, where
                        // only the list is resent.
                        if (mIsCameraGestureStarted){
                            setPermitedActivityState();
                        }
                    }
                    }
            }

    public void startCameraGesture() {

        if (inst == null) {
            Log.e(TAG, "inst == null");
        } else {
            inst.StartEyeSightEngine(false);
            inst.echoFilter(4);
            mIsCameraGestureStarted = true;
            Log.d(TAG, "StartEyeSightEngine.....");
        }
    }

    public void stopCameraGesture() {

        if (inst == null) {
            Log.e(TAG, "inst == null");
        } else {
            inst.StopEyeSightEngine();
            mIsCameraGestureStarted = false;
            Log.d(TAG, "StopEyeSightEngine ...");
        }
    }

    /**
     * Reads the settings fresh on each call and overwrites all five flags. The study flag is not a
     * setting: it is true only while the demo activity is on top of the task stack.
     */
    private void getGestureSwitch() {
        boolean gestureGalleryOn = (1 == Settings.System.getInt(mContext.getContentResolver(),
                OPPO_GESTURE_CAMERA_SLIDING_PHOTOS, 0) ? true : false);
        boolean gestureDesktopOn = (1 == Settings.System.getInt(mContext.getContentResolver(),
                OPPO_GESTURE_CAMERA_SLIDING_DESKTOP, 0) ? true : false);
        boolean gestureMusicOn = false;
        boolean gestureReaderOn = false;
        if (mHasFeatureGestureMusic) {
            gestureMusicOn = (1 == Settings.System.getInt(mContext.getContentResolver(),
                    OPPO_GESTURE_CAMERA_SLIDING_MUSIC, 0) ? true : false);
        }
        if (mHasFeatureGestureReader) {
            gestureReaderOn = (1 == Settings.System.getInt(mContext.getContentResolver(),
                    OPPO_GESTURE_CAMERA_SLIDING_READER, 0) ? true : false);
        }

        Log.d(TAG, "getGestureSwitch, gestureGalleryOn = " + gestureGalleryOn + ", gestureDesktopOn = " + gestureDesktopOn
                + ", gestureMusicOn = " + gestureMusicOn + ", gestureReaderOn = " + gestureReaderOn);

        String STUDY_ACTIVITY = "com.oppo.gestureguide.activity.AirSlidingDemoActivity";
        mGestureReaderOn = (gestureReaderOn && mHasFeatureGestureReader);
        mGestureGalleryOn = (gestureGalleryOn);
        mGestureDesktopOn = (gestureDesktopOn);
        mGestureMusicOn = (gestureMusicOn && mHasFeatureGestureMusic);
        mGestureStudyOn = STUDY_ACTIVITY.equals(getTopActivity());
    }

    /**
     * All five activity names are sent with their current flag on every call, so the engine's
     * permitted list tracks the flags instead of accumulating. Each dot in the names is escaped
     * with a backslash in the string passed to the engine.
     */
    public void setPermitedActivityState() {
        if (mGestureGalleryOn) {
            Log.d(TAG, "gallery is on");
            inst.setActivityIntegrationState("com\\.oppo\\.gallery3d\\.app\\.Gallery", true);
        } else {
            Log.d(TAG, "gallery is off");
            inst.setActivityIntegrationState("com\\.oppo\\.gallery3d\\.app\\.Gallery", false);
        }
        if (mGestureReaderOn) {
            Log.d(TAG, "reader is on");
            inst.setActivityIntegrationState(
                    "com\\.zhangyue\\.iReader\\.read\\.ui\\.Activity_BookBrowser_TXT", true);
        } else {
            Log.d(TAG, "reader is off");
            inst.setActivityIntegrationState(
                    "com\\.zhangyue\\.iReader\\.read\\.ui\\.Activity_BookBrowser_TXT", false);
        }
        if (mGestureDesktopOn) {
            Log.d(TAG, "Launcher is on");
            inst.setActivityIntegrationState("com\\.oppo\\.launcher\\.Launcher", true);
        } else {
            Log.d(TAG, "Launcher is off");
            inst.setActivityIntegrationState("com\\.oppo\\.launcher\\.Launcher", false);
        }
        if (mGestureMusicOn) {
            Log.d(TAG, "Music is on");
            inst.setActivityIntegrationState("com\\.oppo\\.music\\.MediaPlaybackActivity", true);
        } else {
            Log.d(TAG, "Music is off");
            inst.setActivityIntegrationState("com\\.oppo\\.music\\.MediaPlaybackActivity", false);
        }
        if (mGestureStudyOn) {
            Log.d(TAG, "study is on");
            inst.setActivityIntegrationState("com\\.oppo\\.gestureguide\\.activity\\.AirSlidingDemoActivity", true);
        } else {
            Log.d(TAG, "study is off");
            inst.setActivityIntegrationState("com\\.oppo\\.gestureguide\\.activity\\.AirSlidingDemoActivity", false);
        }

    }

    /**
     * Runs on the handler thread. It acts only while the engine handle exists and at least one
     * target is on: it refetches and reinitializes the instance, then stops and starts with 300 ms
     * pauses and resends the list. Being synchronized, it holds the object lock for roughly 600
     * ms, so updateToUnlocked and onDestory wait for it. It neither checks the keyguard nor
     * updates the snapshot.
     */
    public synchronized void reConnectEyesightService() {
        Log.d(TAG, "reConnect EyeSightEngine");
        getGestureSwitch();
        if (inst != null && (mGestureReaderOn || mGestureGalleryOn || mGestureDesktopOn || mGestureMusicOn
                    || mGestureStudyOn)){
            inst = EyeSightAPI.getInstance();
            inst.InitEyeSightEngine(mContext);
            SystemClock.sleep(300);
            stopCameraGesture();
            SystemClock.sleep(300);
            startCameraGesture();
            setPermitedActivityState();
            
        }
    }

    /**
     * Reports true while KeyguardManager says input is restricted by the keyguard.
     */
    public boolean isLockScreenOn() {
        boolean ret = false;
        KeyguardManager keyguardManager = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = keyguardManager.inKeyguardRestrictedInputMode();
        if (flag) {
            Log.d(TAG, "Screen is locked");
            ret = true;
        } else {
            ret = false;
            Log.d(TAG, "Screen is unlocked");
        }
        return ret;
    }


    /**
     * Asks for one running task and returns the class name of its top activity, which
     * getGestureSwitch compares with the demo activity name.
     */
    private String getTopActivity() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * Bound to the HandlerThread's looper; other message codes are ignored.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_RELEASED:
                    reConnectEyesightService();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Only logs; switch changes are picked up by initValue and updateToUnlocked.
     */
    @Override
    public void updateGestureState() {
        Log.i(TAG, "updateGestureState");
    }
    
    /**
     * After the base class handles the unlock, the switches are reread and any change deferred
     * while locked is applied.
     */
    @Override
    public synchronized void updateToUnlocked(){
        super.updateToUnlocked();
        Log.i(TAG, "updateToUnlocked");
        updateEyesightLocked();
    }


}

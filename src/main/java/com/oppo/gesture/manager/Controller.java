/*
 * Turns monitor events about the top activity, settings, keyguard, screen, call state and activity
 * broadcasts into messages, and handles them one at a time on its own HandlerThread. The handler
 * switches gestures on and off through GestureManager and registers or removes gesture broadcasts
 * in GestureData. Three vectors hold the state shared between message cases: foreground
 * activity–gesture pairs, names turned on by settings, and gestures to notify on unlock. The
 * constructor starts the thread and registers the receiver, startController begins monitoring, and
 * stop unregisters the receiver and ends the looper.
 */
package com.oppo.gesture.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oppo.gesture.action.Gesture;
import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.monitor.Ilistener;
import com.oppo.gesture.monitor.ListenerEvent;
import com.oppo.gesture.monitor.TopActivityMonitor;

import java.util.Vector;

public class Controller {
	String TAG = "Controller";
	final int MSG_TOP_CHANGE = 1001;
	final int MSG_SETTING_ON = 1002;
	final int MSG_SETTING_OFF = 1003;
	final int MSG_SCREEN_OFF = 1004;
	final int MSG_SCREEN_ON = 1005;
	final int MSG_KEYGUARD_LOCKED = 1006;
	final int MSG_KEYGUARD_UNLOCKED = 1007;
	final int MSG_CALLSTATEGESTURE_ON = 1008;
	final int MSG_CALLSTATEGESTURE_OFF = 1009;
	final int MSG_BC_ACTIVITY = 1010;
	Context mContext;
	ExHandler mHandler;
	HandlerThread mHandlerThread;
	Looper mLooper;
	TopActivityMonitor mTopMonitor;
	GestureManager mGestureManager;
	GestureData mGestureData;

	/**
	 * Pairs an activity with a gesture enabled for it, so that both the running state and the
	 * foreground broadcast can be undone later.
	 */
	class appGestureMap {
		public String activityName;
		public String gestureName;

		public appGestureMap(String activity, String gesture) {
			activityName = activity;
			gestureName = gesture;
		}
	}

	/**
	 * Foreground pairs added by a top-activity change or by MSG_BC_ACTIVITY;
	 * removeAllforegroundGesture empties it on each top change.
	 */
	Vector<appGestureMap> mlastRunningGesture = new Vector();
	/**
	 * Names turned on by settings, replayed on screen off and screen on; each ON appends one entry
	 * and each OFF removes one occurrence.
	 */
	Vector<String> mlastBackgroundRunningGesture = new Vector();
	/**
	 * Gestures returned when a setting or screen-on enables them, each kept once by the contains
	 * checks, and notified on keyguard unlock.
	 */
	Vector<Gesture> mNotifyUnlockGesture = new Vector<Gesture>();
	ScreenOffGestureBroadcastReceiver mReceiver = new ScreenOffGestureBroadcastReceiver();
	/**
	 * Only posts messages, so every state change runs serially on the handler thread, whatever
	 * thread the monitors call from.
	 */
	Ilistener mListener = new Ilistener() {
		public void onEvent(ListenerEvent event) {
			switch (event.eventType) {
			case ListenerEvent.EVENT_TYPE_TOPACTIVITY:
				sendMessageForExHandler(MSG_TOP_CHANGE, event.eventString);
				break;
			case ListenerEvent.EVENT_TYPE_SETTINGCHANGE:
				if (event.isOn)
					sendMessageForExHandler(MSG_SETTING_ON, event.eventString);
				else
					sendMessageForExHandler(MSG_SETTING_OFF, event.eventString);
				break;
			case ListenerEvent.EVENT_TYPE_KEYGUARDLOCKED:
				// Any keyguard string other than "Locked" is treated as unlocked.
				if(event.eventString.equals("Locked"))
					sendMessageForExHandler(MSG_KEYGUARD_LOCKED, event.eventString);
				else
					sendMessageForExHandler(MSG_KEYGUARD_UNLOCKED, event.eventString);
				break;
			case ListenerEvent.EVENT_TYPE_SCREEN:
				// Any screen string other than "ScreenOn" is treated as screen off.
				if(event.eventString.equals("ScreenOn"))
					sendMessageForExHandler(MSG_SCREEN_ON, event.eventString);
				else
					sendMessageForExHandler(MSG_SCREEN_OFF, event.eventString);
				break;
	        case ListenerEvent.EVENT_TYPE_CALLSTATEGESTURE:
	        	if (event.isOn)
	        		sendMessageForExHandler(MSG_CALLSTATEGESTURE_ON, event.eventString);
	        	else 
	        		sendMessageForExHandler(MSG_CALLSTATEGESTURE_OFF, event.eventString);
	        	break;
	        case ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST:
	        	sendMessageForExHandler(MSG_BC_ACTIVITY, event.eventString);
	        	break;
			default:
				break;
			}

		}

		// The event string travels as msg.obj and is cast back to String in handleMessage.
		private void sendMessageForExHandler(int message, String data) {
			Message msg = mHandler.obtainMessage(message);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}

	};
	/**
	 * The two receiver actions: the first re-registers the screen-off gestures, the second removes
	 * them.
	 */
	final String startBC = "oppo.kinect.Volume_down";
	final String stopBC = "oppo.kinect.Volume_up";

	public Controller(Context context) {
		mContext = context;
		Logger.Logv(TAG, "Controller construction");
		// The thread must be started before getLooper, which waits for the looper; mHandler must
		// exist before the monitors get mListener, because any event they send uses it.
		mHandlerThread = new HandlerThread("Controller thread");
		mHandlerThread.start();
		mLooper = mHandlerThread.getLooper();
		// getLooper gives null only when the thread is not alive; this is only logged and
		// construction continues.
		if (mLooper == null)
			Logger.Logv(TAG, "mLooper null");
		mHandler = new ExHandler(mLooper);
		mTopMonitor = new TopActivityMonitor(mContext, mListener);
		mGestureManager = new GestureManager(mContext);
		mGestureData = GestureData.getGestureData(mContext, mListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(startBC);
		filter.addAction(stopBC);
		mContext.registerReceiver(mReceiver, filter);
	}

	class ExHandler extends Handler {
		/**
		 * Last top activity, used as the owner of gestures from MSG_BC_ACTIVITY; null until the
		 * first top change.
		 */
		String mlastApp;

		public ExHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOP_CHANGE:
				Logger.Logv(TAG,
						"MSG_TOP_CHANGE: " + msg.obj
								+ "mlastRunningGesture.isEmpty() = "
								+ mlastRunningGesture.isEmpty());
				// Gestures of the previous activity are torn down before the new one's are
				// enabled, e.g. going from A with g1,g2 to B with g3 disables g1,g2, removes their
				// broadcasts, then enables g3.
				mlastApp = (String) msg.obj;
				removeAllforegroundGesture();
				Vector<String> gestureNames = checkIsActivityRegisteredForName((String) msg.obj);
				if (gestureNames != null)
					enableGestureForActivity((String) msg.obj, gestureNames);
				else
					Logger.Logv(TAG, " " + msg.obj
							+ " do not registered any gesture");
				break;
			case MSG_SETTING_ON:
				Logger.Logv(TAG, "MSG_SETTING_ON");
				// Recorded before enabling, so screen off and on replay this gesture as well.
				mlastBackgroundRunningGesture.add((String) msg.obj);
				Gesture tmp = mGestureManager.setGestureRunningState(
						(String) msg.obj, true);
				if (tmp != null && !mNotifyUnlockGesture.contains(tmp)) {
					Logger.Logv(TAG, "setting on add gesture " + tmp
							+ " to NotifyUnlockGesture");
					mNotifyUnlockGesture.add(tmp);
				} else
					Logger.Logv(TAG,
							"setting on gesture is null or already register");
				break;
			case MSG_SETTING_OFF:
				Logger.Logv(TAG, "MSG_SETTING_OFF");
				mlastBackgroundRunningGesture.remove((String) msg.obj);
				mGestureManager.setGestureRunningState((String) msg.obj, false);
				break;
			case MSG_SCREEN_OFF:
				Logger.Logv(TAG, "MSG_SCREEN_OFF");
				// Disables setting gestures but keeps the list, so MSG_SCREEN_ON can enable the
				// same names again.
				for (int i = 0; i < mlastBackgroundRunningGesture.size(); i++) {
					mGestureManager.setGestureRunningState(
							mlastBackgroundRunningGesture.get(i), false);
				}
				break;
			case MSG_SCREEN_ON:
				Logger.Logv(TAG, "MSG_SCREEN_ON");
				// Rebuilt from what re-enabling returns, so it holds only gestures that are
				// currently on.
				mNotifyUnlockGesture.clear();
				for (int i = 0; i < mlastBackgroundRunningGesture.size(); i++) {
					Gesture t = mGestureManager.setGestureRunningState(
							mlastBackgroundRunningGesture.get(i), true);
					if (t != null && !mNotifyUnlockGesture.contains(t)) {
						Logger.Logv(TAG, "screen on add gesture " + t
								+ " to NotifyUnlockGesture");
						mNotifyUnlockGesture.add(t);
					} else
						Logger.Logv(TAG,
								"screen on gesture is null or already register");
				}
				break;
			case MSG_KEYGUARD_LOCKED:
				Logger.Logv(TAG, "MSG_KEYGUARD_LOCKED");
				// Disables foreground gestures and removes their broadcasts but keeps the pairs;
				// they are dropped only on the next top change.
				for (int i = 0; i < mlastRunningGesture.size(); i++) {
					mGestureManager.setGestureRunningState(
							mlastRunningGesture.get(i).gestureName, false);
					mGestureData.getForegroundGestureData()
							.removeForegroundGestureBroadcast(
									mlastRunningGesture.get(i).activityName,
									mlastRunningGesture.get(i).gestureName);
				}
				break;
			case MSG_KEYGUARD_UNLOCKED:
				Logger.Logv(TAG, "MSG_KEYGUARD_UNLOCKED");
				// Unlock only notifies; foreground gestures disabled on lock are not enabled again
				// here.
				for (int i = 0; i < mNotifyUnlockGesture.size(); i++) {
					mGestureManager
							.notifyUnlocked(mNotifyUnlockGesture.get(i));
				}
				break;
            case MSG_CALLSTATEGESTURE_ON:
            	Logger.Logv(TAG, "MSG_CALLSTATEGESTURE_ON");
            	// Call-state gestures are in no list, so screen and keyguard handling never touch
            	// them.
            	mGestureManager.setGestureRunningState((String) msg.obj, true);
            	break;
            case MSG_CALLSTATEGESTURE_OFF:
            	Logger.Logv(TAG, "MSG_CALLSTATEGESTURE_OFF");
            	mGestureManager.setGestureRunningState((String) msg.obj, false);
            	break;
            case MSG_BC_ACTIVITY:
            	Logger.Logv(TAG, "MSG_BC_ACTIVITY " + msg.obj);
            	mGestureManager.setGestureRunningState((String) msg.obj, true);
            	// Attached to mlastApp and recorded as a foreground pair, so the next top change
            	// tears it down.
            	mGestureData.getForegroundGestureData().addForegroundGestureBroadcast(mlastApp, (String) msg.obj);
        	    mlastRunningGesture.add(new appGestureMap(mlastApp,
        				(String) msg.obj));
            	break;
			}
			super.handleMessage(msg);
		}
	}

	public void startController() {
		// Call after construction; events posted from then on go to mHandler.
		mTopMonitor.enable();
		mTopMonitor.StartMonitor();
	}

	public void stop() {
		mTopMonitor.disable();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// stop fits a single call per construction.
		mContext.unregisterReceiver(mReceiver);
		// quit ends the loop without handling messages still queued.
		mLooper.quit();
	}

	/**
	 * Returns null for both a missing entry and an empty list, so callers test a single case.
	 */
	private Vector<String> checkIsActivityRegisteredForName(String activityName) {
		Logger.Logv(TAG, "activity name = " + activityName);
		Vector<String> gesture = mGestureData.getActivityGestureMap().get(
				activityName);
		Logger.Logv(TAG, "gesture = " + gesture);
		if (gesture != null && gesture.size() > 0)
			return gesture;
		else
			return null;
	}

	private void removeAllforegroundGesture() {
		if (!mlastRunningGesture.isEmpty()) {
			Logger.Logv(TAG, "--removeAllforegroundGesture-- recordSize = "
					+ mlastRunningGesture.size());
			int i = 0;
			// i stays 0: the head is disabled, its broadcast removed, then it is dropped, until
			// the vector is empty.
			while (mlastRunningGesture.size() > 0) {
				Logger.Logv(TAG, "remove " + mlastRunningGesture.get(i).gestureName);
				mGestureManager.setGestureRunningState(
						mlastRunningGesture.get(i).gestureName, false);
				mGestureData
						.getForegroundGestureData()
						.removeForegroundGestureBroadcast(
								mlastRunningGesture.get(i).activityName,
								mlastRunningGesture.get(i).gestureName);
				mlastRunningGesture.remove(i);
			}
		}
	}

	/**
	 * Each name is enabled, its broadcast added and its pair recorded; a name listed twice is
	 * recorded twice.
	 */
	private void enableGestureForActivity(String activityName,
			Vector<String> gestureNames) {
		for (int i = 0; i < gestureNames.size(); i++) {
			String gestureName = gestureNames.get(i);
			Logger.Logv(TAG, "gesture name = " + gestureName);
			Logger.Logv(TAG, "start gesture = " + gestureName);
			mGestureManager.setGestureRunningState(gestureName, true);
			mGestureData.getForegroundGestureData()
					.addForegroundGestureBroadcast(activityName, gestureName);
			mlastRunningGesture.add(new appGestureMap(activityName, gestureName));
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread, not inside ExHandler.
	 */
	class ScreenOffGestureBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.Logv(TAG,
					"ScreenOffGestureBroadcastReceiver action = "
							+ intent.getAction());
			Vector<ScreenOffSetting> tmp = mGestureData.getScreenOffGesture();
			int gestureSize = tmp.size();
			// Removes then re-adds each screen-off pair, changing the running state only where
			// removal or addition reports true, so a gesture already registered goes off and then
			// on.
			if (intent.getAction().equals(startBC)) {
				for (int i = 0; i < gestureSize; i++) {
					if (mGestureData.removeGestureBroadcast(tmp.get(i).mGesture,
							tmp.get(i).mBroadcast))
						mGestureManager.setGestureRunningState(
								tmp.get(i).mGesture, false);
				}
				for (int i = 0; i < gestureSize; i++) {
					if (mGestureData.addGestureBroadcast(tmp.get(i).mGesture,
							tmp.get(i).mBroadcast))
						mGestureManager.setGestureRunningState(
								tmp.get(i).mGesture, true);
				}
			} else if (intent.getAction().equals(stopBC)) {
				// The stop action only removes, turning off each gesture whose removal reports
				// true.
				for (int i = 0; i < gestureSize; i++) {
					if (mGestureData.removeGestureBroadcast(tmp.get(i).mGesture,
							tmp.get(i).mBroadcast))
						mGestureManager.setGestureRunningState(
							tmp.get(i).mGesture, false);
				}
			}
		}

	}
}

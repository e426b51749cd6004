/*
 * Loads activity settings and an app-to-broadcast map through XMLTool, edits GestureData's
 * activity-to-gesture map when watched settings change, and turns foreground gesture events into
 * gesture-broadcast registrations in GestureData. initData must run before
 * updateSettingsObservers, because it sizes the observer array from the list it loads. When a
 * system feature is missing, initData also writes four settings back from 1 to 0.
 */
package com.oppo.gesture.manager;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.oppo.gesture.logger.Logger;

import java.util.HashMap;
import java.util.Vector;

public class ForegroundGestureData {
	private GestureData mGestureData;
	private Context mContext;
	String TAG = "ForegroundGestureData";
	private XMLTool mXmlTool;
	/**
	 * Maps an app or activity name to its broadcast; initData replaces it with the XML content.
	 */
	private HashMap<String, String> mAppBroadcast = new HashMap();
	/**
	 * One observer per ActivitySettings entry at the same index; null until initData.
	 */
	private SettingsObserver[] mActivitySettingsObservers;
	Vector<ActivitySettings> mActivitySettings = new Vector();
	public ForegroundGestureData(Context context, GestureData glodaldata) {
		mContext = context;
		mGestureData = glodaldata;
		mXmlTool = new XMLTool(mContext);
	}

	public void initData() {
		mActivitySettings = mXmlTool.getActivitySettings();
		mAppBroadcast = mXmlTool.getAppBroadcast();
		mActivitySettingsObservers = new SettingsObserver[mActivitySettings
				.size()];
		// Only a stored value of 1 is rewritten to 0; missing settings read as 0 and are left
		// alone.
		if (!mContext.getPackageManager().hasSystemFeature(
				"oppo.infrared.gesture.support")) {
			if (1 == Settings.System.getInt(mContext.getContentResolver(),
					"oppo_gesture_infrared_sliding_photos", 0))
				Settings.System.putInt(mContext.getContentResolver(),
						"oppo_gesture_infrared_sliding_photos",
						0);
			if (1 == Settings.System.getInt(mContext.getContentResolver(),
					"oppo_gesture_infrared_filp_page", 0))
				Settings.System.putInt(mContext.getContentResolver(),
						"oppo_gesture_infrared_filp_page", 0);
			if (1 == Settings.System.getInt(mContext.getContentResolver(),
					"oppo_gesture_infrared_sliding_desktop", 0))
				Settings.System
						.putInt(mContext.getContentResolver(),
								"oppo_gesture_infrared_sliding_desktop",
								0);
			if (1 == Settings.System.getInt(mContext.getContentResolver(),
					"oppo_smart_apperceive_gesture_answer", 0))
				Settings.System
						.putInt(mContext.getContentResolver(),
								"oppo_smart_apperceive_gesture_answer",
								0);
		}
	}

	public void updateSettingsObservers(Handler handler) {
		int activitySettingSize = mActivitySettings.size();
		// Returns early if the list was resized after initData, leaving the old observers in
		// place.
		if (activitySettingSize != mActivitySettingsObservers.length) {
			Logger.Logv(TAG,
					"error mActivitySettingsObservers.length is not match");
			return;
		}
		for (int i = 0; i < activitySettingSize; i++) {
			Logger.t(TAG, "setting " + mActivitySettings.get(i).mSettingTag);
			// Each observer watches one entry's mSettingTag and gets callbacks through the given
			// handler.
			mActivitySettingsObservers[i] = new SettingsObserver(mContext,
					handler, mActivitySettings.get(i).mSettingTag) {
				@Override
				void onUpdate(boolean on) {
					int index = -1;
					Vector<String> activiteName = null;
					// Finds the entry by tag; if several entries share a tag, the last one wins.
					for (int i = 0; i < mActivitySettings.size(); i++) {
						if (mActivitySettings.get(i).mSettingTag
								.equals(mTarget)) {
							index = i;
							activiteName = mActivitySettings.get(i).mActivitys;
						}
					}
					// No entry matches mTarget, so nothing changes.
					if (activiteName == null)
						Logger.Logv(TAG, "update setting error");
					else if (on) {
						Logger.t(TAG, "setting  on " + mTarget);
						for (int i = 0; i < activiteName.size(); i++) {
							Logger.t(TAG, "setting  add activity "
									+ activiteName.get(i));
							Logger.t(TAG, "setting  add gesture "
									+ mActivitySettings.get(index).mGesture);
							addForegroundGesture(activiteName.get(i),
									mActivitySettings.get(index).mGesture);
						}
					} else {
						for (int i = 0; i < activiteName.size(); i++) {
							removeForegroundGesture(activiteName.get(i),
									mActivitySettings.get(index).mGesture);
						}
					}
				}
			};
		}
	}

	/**
	 * Creates the list for an unmapped app and appends without a duplicate check, so two ON
	 * updates leave the gesture listed twice.
	 */
	private void addForegroundGesture(String appName, String gesture) {
		Vector<String> v = mGestureData.getActivityGestureMap().get(appName);
		if (v == null) {
			v = new Vector<String>();
		}
		v.add(gesture);
		mGestureData.getActivityGestureMap().put(appName, v);
	}

	/**
	 * Removes one occurrence; an unmapped app is left unchanged.
	 */
	private void removeForegroundGesture(String appName, String gesture) {
		Vector<String> v = mGestureData.getActivityGestureMap().get(appName);
		if (v != null) {
			v.remove(gesture);
			mGestureData.getActivityGestureMap().put(appName, v);
		}
	}

	/**
	 * An app without a mapped broadcast is only logged; nothing is registered.
	 */
	public void addForegroundGestureBroadcast(String app, String gesture) {
		String broadcast = mAppBroadcast.get(app);
		if (broadcast == null) {
			Logger.Logv(TAG, "can not add app=" + app + " gesture=" + gesture
					+ " broadcast");
		} else {
			Logger.Logv(TAG, "add app=" + app + " gesture=" + gesture
					+ " broadcast=" + broadcast);
			mGestureData.addGestureBroadcast(gesture, broadcast);
		}
	}

	public void removeForegroundGestureBroadcast(String app, String gesture) {
		// Same lookup as in add, so an unmapped app is only logged.
		String broadcast = mAppBroadcast.get(app);
		if (broadcast == null) {
			Logger.Logv(TAG, "can not remove app=" + app + " gesture=" + gesture
					+ " broadcast");
		} else {
			Logger.Logv(TAG, "remove app=" + app + " gesture=" + gesture
					+ " broadcast" + broadcast);
			mGestureData.removeGestureBroadcast(gesture, broadcast);
		}
	}
}

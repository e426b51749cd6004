/*
 * Plain holder for a setting tag, a gesture name and a list of activity names; the vector
 * reference is stored as passed.
 */
package com.oppo.gesture.manager;

import java.util.Vector;

public class ActivitySettings {
	public String mSettingTag;
	public String mGesture;
	public Vector<String> mActivitys;
	public ActivitySettings(String settingtag , String gesture ,Vector<String> activitys){
		mSettingTag = settingtag;
		mGesture = gesture;
		mActivitys = activitys;
	}
}

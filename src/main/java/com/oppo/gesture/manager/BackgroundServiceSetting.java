/*
 * Plain holder tying a setting tag to the gesture and broadcast it enables.
 */
package com.oppo.gesture.manager;

public class BackgroundServiceSetting {
	public String mSettingTag;
	public String mGesture;
	public String mBroadcast ;
	public BackgroundServiceSetting(String settingtag , String gesture ,String broadcast){
		mSettingTag = settingtag;
		mGesture = gesture;
		mBroadcast = broadcast;
	}
}

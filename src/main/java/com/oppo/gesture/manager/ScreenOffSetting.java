/*
 * Holds one screen-off entry parsed from XML: its system setting name, gesture name and broadcast
 * string.
 */
package com.oppo.gesture.manager;

public class ScreenOffSetting {
    public String mSettingTag;
    public String mGesture;
    public String mBroadcast;

    public ScreenOffSetting(String setting, String gesture, String broadcast) {
        mSettingTag = setting;
        mGesture = gesture;
        mBroadcast = broadcast;
    }

}

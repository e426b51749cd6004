/*
 * Mutable event record: eventType holds one of the EVENT_TYPE codes below, together with an on/off
 * flag, a string payload and an app name field.
 */
package com.oppo.gesture.monitor;

public class ListenerEvent{
         /**
          * The six codes are distinct values from 1 to 6.
          */
         public static final int EVENT_TYPE_TOPACTIVITY = 0x001;
         public static final int EVENT_TYPE_SETTINGCHANGE = 0x002;
         public static final int EVENT_TYPE_KEYGUARDLOCKED = 0x003;
         public static final int EVENT_TYPE_SCREEN = 0x004;
         public static final int EVENT_TYPE_CALLSTATEGESTURE = 0x005;
         public static final int EVENT_TYPE_ACTIVITY_BROADCAST = 0x006;
	 public boolean isOn;
	 public int eventType;
	 public String eventString;
         public String broadcastApp;
}

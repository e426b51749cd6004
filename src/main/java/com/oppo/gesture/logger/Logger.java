/*
 * Static logging helpers over android.util.Log. Only Logv depends on the system property; the
 * other methods always log.
 */
package com.oppo.gesture.logger;

import android.os.SystemProperties;
import android.util.Log;

public class Logger {
	static String TAG_TEST = "test";
	/**
	 * Read once when the class loads; Logv prints its message only when the value is exactly
	 * "true".
	 */
	static String isEnable = SystemProperties.get("persist.sys.assert.panic", "default"); 
	public static void test(String log){
		Log.v(TAG_TEST , log);
	}
	public static void Logv(String TAG , String log){
		// Logs the property value under "test" on every call, whether or not the message is
		// printed.
		Log.v("test" , "isEnable = "+isEnable);
		if("true".equals(isEnable))
			Log.v(TAG , log);
	}
	public static void t(String TAG , String log){
		Log.v(TAG , log);
	}
	
	public static void qt(String TAG , String log){
		Log.v(TAG , log);
	}
}

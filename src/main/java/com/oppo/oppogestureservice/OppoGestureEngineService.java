/*
 * Started service whose onCreate builds the gesture Controller and starts it; onBind returns null,
 * so the service can be started but not bound.
 */
package com.oppo.oppogestureservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.Controller;

public class OppoGestureEngineService extends Service {
	String TAG = "OppoGestureEngineService";
	Controller mController;

	@Override
	public void onCreate() {
		Logger.Logv(TAG, "onCreate");
		mController = new Controller(this);

		mController.startController();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
}

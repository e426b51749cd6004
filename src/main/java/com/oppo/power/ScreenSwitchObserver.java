/*
 * Watches kernel uevents from the display switch device and, for each one, turns the screen off
 * and back on. The constructor gets the power service binder used by goToSleep and prepares two
 * wake locks before observing starts. onUEvent runs each off/on cycle on a new thread, and mLock
 * makes overlapping cycles run one after another.
 */
package com.oppo.power;

import android.content.Context;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.util.Log;

public final class ScreenSwitchObserver extends UEventObserver {
	private static final String TAG = "ScreenSwitchObserver";

	private static final String DISPSWITCH_UEVENT_MATCH = "DEVPATH=/devices/virtual/switch/dispswitch";

	private final Object mLock = new Object();
	private final PowerManager mPowerManager;
	private PowerManager.WakeLock partial;
	private PowerManager.WakeLock full;
	private final Context mContext;
	private IPowerManager mService;
	private IBinder binder;

	public ScreenSwitchObserver(Context context) {
		mContext = context;
		binder = ServiceManager.getService(Context.POWER_SERVICE);
		mService = IPowerManager.Stub.asInterface(binder);

		mPowerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU awake through the pause so the thread can wake the
		// screen. The full lock, with ACQUIRE_CAUSES_WAKEUP, turns the screen on as soon as it is
		// acquired.
		partial = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"screen_switch");
		full = mPowerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "screen_switch");

		startObserving(DISPSWITCH_UEVENT_MATCH);
	}
	
	public void goToSleep(long time) {
        try {
        	Log.d(TAG,"Error: static electricity ... gotosleep");
            // A RemoteException is swallowed, so the cycle still goes on to wake the screen.
            mService.goToSleep(time,1,0);
        } catch (RemoteException e) {
        }		
	}
	

	@Override
	public void onUEvent(UEventObserver.UEvent event) {

		// Turn the screen off and wake it up again after a short pause
		new Thread(new Runnable() {
			public void run() {
				synchronized (mLock) {

					if ((mPowerManager != null) ) {
						partial.acquire();
						goToSleep(SystemClock.uptimeMillis());
						try {
							// If the thread is interrupted, the stack trace is printed and the
							// screen wakes early.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d(TAG,"Error: static electricity ... wakeup");
						full.acquire();
						full.release();

						partial.release();

					}
				}
			}
		}).start();

		
	}
}

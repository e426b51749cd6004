/*
 * Tracks the foreground activity and the screen and keyguard state, and reports changes to one
 * listener as ListenerEvent objects. enable registers a broadcast receiver and starts a handler
 * thread whose handler polls the top task every 100 ms. Screen, user-present and boot broadcasts
 * become handler messages, so mLastActivity, mLockedActivity, mIsKeyGuardLock and mLastMsg are
 * handled on that one thread, in order with the polling. While the keyguard is locked, activity
 * changes are held in mLockedActivity and reported on unlock; the alarm full-screen activity is
 * the exception and is reported at once. Screen off stops polling until the next broadcast message
 * arrives.
 */
package com.oppo.gesture.monitor;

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
import android.os.PowerManager;
import android.util.Log;

import com.oppo.gesture.logger.Logger;

import java.util.List;

public class TopActivityMonitor {

    Context mContext;
    ActivityManager am;
    private KeyguardManager mKeyguardManager;
    private PowerManager mPower;
    HandlerThread mHandlerThread;
    ExHandler mHandler;
    Looper mLooper;
    String TAG = "TopActivityMonitor";
    String mLastActivity = null;
    /**
     * Makes the first screen-on seen after start silent; later screen-on messages report ScreenOn.
     */
    private boolean mIsScreenInit = true;
    private boolean mIsKeyGuardLock = false;
    /**
     * Holds the last of MSG_SCREEN_OFF, MSG_SCREEN_ON or MSG_KEYGUARD_UNLOCK handled; screen-on
     * reads it so an unlock already handled through USER_PRESENT is not handled again.
     */
    private int mLastMsg = -1;
    private final int MSG_SCREEN_OFF = 1001;
    private final int MSG_SCREEN_ON = 1002;
    private final int MSG_KEYGUARD_UNLOCK = 1003;
    static Object restart = new Object();
    /**
     * Static, so it is shared by every instance: enable returns early while any instance has set
     * it.
     */
    static boolean mIsRunning;
    static Thread mThread;
    String mNewActivityName = null;
    Ilistener mlistener;
    boolean mIsReceiverMessage = false;
    private final String ALARM_ACTIVITY = "com.oppo.alarmclock.alarmclock.AlarmAlertFullScreen";
    /**
     * Top activity seen while locked or with the screen off; it is emitted after Unlocked and then
     * cleared. An empty value means nothing is pending.
     */
    private String mLockedActivity = "";

    private BroadcastReceiver mMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("oppo_top_app_on_change")) {
            }

            // Each broadcast becomes a handler message, so its handling runs on the monitor thread
            // and never overlaps a poll.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                sendMessageForLoop(HANDLER_MSG_SCREEN_OFF);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                sendMessageForLoop(HANDLER_MSG_SCREEN_ON);
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                sendMessageForLoop(HANDLER_MSG_USER_PRESENT);
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                sendMessageForLoop(HANDLER_MSG_BOOT_COMPLETE);
            }
        }
    };

    /**
     * Drops the pending poll before queuing msg so the broadcast is handled first; the handler
     * reposts the poll afterwards unless msg is the screen-off message.
     */
    private void sendMessageForLoop(int msg) {
        mHandler.removeMessages(HANDLER_MSG_LOOP);
        mHandler.sendEmptyMessage(msg);
    }

    public TopActivityMonitor(Context context, Ilistener listener) {
        mIsReceiverMessage = true;
        mlistener = listener;
        mContext = context;
        am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        mPower = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    public void enable() {
        // Because mIsRunning is static, a second enable on any instance returns without
        // registering again.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        IntentFilter f = new IntentFilter();
        f.addAction("oppo_top_app_on_change");
        f.addAction(Intent.ACTION_USER_PRESENT);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_BOOT_COMPLETED);
        mContext.registerReceiver(mMonitorReceiver, f);

        initThread();
    }

    public void disable() {
        mIsRunning = false;
        mContext.unregisterReceiver(mMonitorReceiver);
        // Quitting the thread ends the polling loop and discards the messages still queued.
        mHandlerThread.quit();
    }

    public void StartMonitor() {

    }

    /**
     * Returns the class name of the top activity of the most recent task. Returns null when the
     * task list is empty or the ActivityManager was missing; in the latter case the manager is
     * fetched again so the next poll can succeed.
     */
    private String getForegroundActivity() {
        if (am == null) {
            Logger.Logv(TAG, "am is null");
            am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            return null;
        }

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo task = taskList.get(0);
            return task.topActivity.getClassName();
        }

        Logger.Logv(TAG, "tasklist is null or empty");
        return null;
    }

    /**
     * Handler message codes. They are separate from the MSG_* values kept in mLastMsg, even though
     * both sets start at 1001.
     */
    final int HANDLER_MSG_LOOP = 1001, HANDLER_MSG_USER_PRESENT = 1002,
            HANDLER_MSG_SCREEN_OFF = 1003, HANDLER_MSG_SCREEN_ON = 1004,
            HANDLER_MSG_BOOT_COMPLETE = 1005;

    private void initThread() {
        mHandlerThread = new HandlerThread("Monitor_thread");
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        mHandler = new ExHandler(mLooper);
        // Starts the poll; each handled message except screen off schedules the next one 100 ms
        // later.
        mHandler.sendEmptyMessage(HANDLER_MSG_LOOP);
    }

    /**
     * Runs on every poll and after screen off. Example: mLastActivity is X with the keyguard
     * locked and the alarm appears. The alarm is reported and becomes mLastActivity. When it is
     * dismissed to Y while still locked, Y is reported, then Locked, and mLastActivity becomes Y.
     */
    private void loopForActivity() {
        mNewActivityName = this.getForegroundActivity();

        ListenerEvent event = new ListenerEvent();
        if (mNewActivityName == null) {
            Log.e(TAG, "mNewActivityName == null");
        } else {

            // While locked or with the screen off, the current activity is always remembered, even
            // if unchanged, so the unlock path can report it.
            if (mIsKeyGuardLock) {
                mLockedActivity = mNewActivityName;
            }

            if (!mPower.isScreenOn()) {
                mLockedActivity = mNewActivityName;
            }

            // Only a change from mLastActivity is reported. While locked, mLastActivity is not
            // updated outside the alarm case, so the change stays pending until unlock.
            if (!mNewActivityName.equals(mLastActivity)) {

                if (mKeyguardManager.isKeyguardLocked()) {
                    mLockedActivity = mNewActivityName;
                }

                if (!mKeyguardManager.isKeyguardLocked()) {
                    mLastActivity = mNewActivityName;

                    Logger.Logv(TAG, "foreground activity is " + mNewActivityName);
                    event.eventString = mNewActivityName;
                    event.eventType = ListenerEvent.EVENT_TYPE_TOPACTIVITY;
                    mlistener.onEvent(event);
                } else if (ALARM_ACTIVITY.equals(mNewActivityName)
                        || ALARM_ACTIVITY.equals(mLastActivity)) {
                    Logger.Logv(TAG, "in alarm full screen " + mNewActivityName);
                    event.eventString = mNewActivityName;
                    event.eventType = ListenerEvent.EVENT_TYPE_TOPACTIVITY;
                    mlistener.onEvent(event);
                    if (ALARM_ACTIVITY.equals(mLastActivity)) {
                        Logger.Logv(TAG, "set unlock state for alarm");
                        event.eventString = "Locked";
                        // The same event object is reused for this second call, so a listener that
                        // keeps the reference sees these later values.
                        event.eventType = ListenerEvent.EVENT_TYPE_KEYGUARDLOCKED;
                        mlistener.onEvent(event);
                    }
                    mLastActivity = mNewActivityName;
                    Logger.Logv(TAG, "in alarm full screen lastActivity " + mLastActivity);
                }

            }
        }
    }

    /**
     * On screen off, reports Locked once if not already locked, then ScreenOff, and clears any
     * pending locked activity. On screen on, reports ScreenOn except the first time, and treats an
     * unlocked keyguard as an unlock when USER_PRESENT was not handled just before.
     */
    private void checkForScreenState(boolean isScreenOn) {
        ListenerEvent event = new ListenerEvent();
        if (isScreenOn) {

            if (mIsScreenInit) {
                Logger.Logv(TAG, "first screen on");
                mIsScreenInit = false;
            } else {
                event.eventString = "ScreenOn";
                event.eventType = ListenerEvent.EVENT_TYPE_SCREEN;
                mlistener.onEvent(event);

                // If USER_PRESENT was the last message handled, the unlock was already reported,
                // so it is not repeated here.
                if (!mKeyguardManager.isKeyguardLocked() && mLastMsg != MSG_KEYGUARD_UNLOCK) {
                    checkForUserPersent();
                    mIsKeyGuardLock = false;
                }
                // Set after checkForUserPersent, so it replaces the MSG_KEYGUARD_UNLOCK value that
                // call stores.
                mLastMsg = MSG_SCREEN_ON;
            }
        } else {
            if (!mIsKeyGuardLock) {
                event.eventString = "Locked";
                event.eventType = ListenerEvent.EVENT_TYPE_KEYGUARDLOCKED;
                mlistener.onEvent(event);
                mIsKeyGuardLock = true;
            }

            event.eventString = "ScreenOff";
            event.eventType = ListenerEvent.EVENT_TYPE_SCREEN;
            mlistener.onEvent(event);
            // Cleared here, but the loopForActivity call that the handler makes right after screen
            // off records the current top activity again.
            mLockedActivity = "";
            mLastMsg = MSG_SCREEN_OFF;
        }
    }

    /**
     * Emits Unlocked, then the activity remembered while locked, if any, but only after a Locked
     * was reported; an unlock without a prior Locked is just logged.
     */
    private void checkForUserPersent() {
        ListenerEvent event = new ListenerEvent();
        if (mIsKeyGuardLock) {
            event.eventString = "Unlocked";
            event.eventType = ListenerEvent.EVENT_TYPE_KEYGUARDLOCKED;
            mlistener.onEvent(event);
            if (!mLockedActivity.isEmpty()) {
                event.eventString = mLockedActivity;
                event.eventType = ListenerEvent.EVENT_TYPE_TOPACTIVITY;
                mlistener.onEvent(event);
                mLockedActivity = "";
            }
            mIsKeyGuardLock = false;
        } else {
            Logger.Logv(TAG, "get ACTION_USER_PRESENT mIsKeyGuardLock " + mIsKeyGuardLock);
        }
        // Recorded even when nothing was emitted, so the next screen-on skips its own unlock
        // check.
        mLastMsg = MSG_KEYGUARD_UNLOCK;
    }

    /**
     * Reports the last polled activity, or a fixed launcher class name when polling has found none
     * yet, then reports Locked and marks the keyguard locked. mLastActivity is cleared so the next
     * poll counts as a change.
     */
    private void checkForBootCompleted() {
        ListenerEvent event = new ListenerEvent();
        Logger.Logv(TAG, "first unlock foreground activity is " + mNewActivityName);

        if (mNewActivityName == null) {
            mNewActivityName = "com.oppo.launcher.Launcher";
        }
        mLastActivity = mNewActivityName;
        event.eventString = mNewActivityName;
        event.eventType = ListenerEvent.EVENT_TYPE_TOPACTIVITY;
        mlistener.onEvent(event);
        event.eventString = "Locked";
        event.eventType = ListenerEvent.EVENT_TYPE_KEYGUARDLOCKED;
        mlistener.onEvent(event);
        mIsKeyGuardLock = true;
        mLastActivity = "";
    }

    /**
     * Runs every message on the monitor thread.
     */
    class ExHandler extends Handler {

        ExHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_LOOP:
                    loopForActivity();
                    break;
                case HANDLER_MSG_BOOT_COMPLETE:
                    checkForBootCompleted();
                    break;
                case HANDLER_MSG_SCREEN_OFF:
                    checkForScreenState(false);
                    loopForActivity();
                    // Screen off ends the poll chain: the queued poll is removed and the check
                    // below does not schedule a new one.
                    removeMessages(HANDLER_MSG_LOOP);
                    break;
                case HANDLER_MSG_USER_PRESENT:
                    checkForUserPersent();
                    break;
                case HANDLER_MSG_SCREEN_ON:
                    checkForScreenState(true);
                    break;
                default:
                    break;
            }

            if (msg.what != HANDLER_MSG_SCREEN_OFF) {
                // Every other message keeps the 100 ms poll going.
                sendEmptyMessageDelayed(HANDLER_MSG_LOOP, 100);
            }
        }
    }

}

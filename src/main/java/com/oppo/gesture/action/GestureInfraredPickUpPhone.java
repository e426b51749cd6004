/*
 * Recognizes a quick left-then-right or right-then-left wave over an infrared sensor, and calls
 * CatchTheGesture when the front screen is a call screen or one gesture-guide answer activity.
 * Each sensor reading enters onDataChange, which decodes a packed direction-and-speed code into
 * one of twelve slide events. onGestureDetected turns that slide into a screen direction using the
 * current display rotation, and onSlide keeps only left and right. updatePickUpLocked pairs those
 * slides, keeping its state in mSlideGestureNum, mLastSildeDirection and mOldTime across calls.
 * initValue must run before a pair completes, because getTopInf needs mContext.
 */
package com.oppo.gesture.action;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Surface;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;
import com.oppo.gesture.sensormanager.GestureSensor;

import java.util.List;

public class GestureInfraredPickUpPhone extends Gesture {
    private static final String TAG = "GestureInfraredPickUpPhone";
    private final boolean DEBUG = true;

    /**
     * Re-read from the window manager on every detected slide, so a screen turn between readings
     * is taken into account.
     */
    private int mDisplayRotation = 0;
    /**
     * Direction codes sit in the low four bits of the sensor value, one bit per direction.
     */
    private final int DIR_RIGHT = 0x8;
    private final int DIR_LEFT = 0x4;
    private final int DIR_TOP = 0x2;
    private final int DIR_BOTTOM = 0x1;

    /**
     * Speed codes are shifted left by four before being combined with a direction, so DIR_LEFT |
     * (SPEED_MID << 4) is 0x14, that is 20.
     */
    private final int SPEED_HIGH = 0x2;
    private final int SPEED_MID = 0x1;

    private final int STANDARD_SAMPLING_RATE = 100;

    /**
     * Zoom codes are shifted left by eight, so ZOOM_LEVEL2 arrives as 0x500, that is 1280; these
     * readings are only logged.
     */
    private final int ZOOM_LEVEL1 = 0x3;
    private final int ZOOM_LEVEL2 = 0x5;
    private final int ZOOM_LEVEL3 = 0x6;
    private final int ZOOM_LEVEL4 = 0x7;
    private final int ZOOM_LEVEL5 = 0x9;
    private final int ZOOM_LEVEL_DEF = 3;

    /**
     * Each direction gets three consecutive event numbers in the order slow, normal, fast, which
     * onGestureDetected relies on to recover a speed rank from 1 to 3.
     */
    private final int EVENT_SLIDE_LEFT_SLOWLY = 1;
    private final int EVENT_SLIDE_LEFT = 2;
    private final int EVENT_SLIDE_LEFT_FAST = 3;

    private final int EVENT_SLIDE_TOP_SLOWLY = 4;
    private final int EVENT_SLIDE_TOP = 5;
    private final int EVENT_SLIDE_TOP_FAST = 6;

    private final int EVENT_SLIDE_BOTTOM_SLOWLY = 7;
    private final int EVENT_SLIDE_BOTTOM = 8;
    private final int EVENT_SLIDE_BOTTOM_FAST = 9;

    private final int EVENT_SLIDE_RIGHT_SLOWLY = 10;
    private final int EVENT_SLIDE_RIGHT = 11;
    private final int EVENT_SLIDE_RIGHT_FAST = 12;

    /**
     * Screen-relative directions after rotation; only SIDE_DIR_LEFT and SIDE_DIR_RIGHT take part
     * in pairing.
     */
    private final int SIDE_DIR_LEFT = 0;
    private final int SIDE_DIR_RIGHT = 1;
    private final int SIDE_DIR_TOP = 2;
    private final int SIDE_DIR_BOTTOM = 3;

    private Context mContext;
    /**
     * Filled by getTopInf just before sendMessage compares them, so they stay null until the first
     * pair completes.
     */
    private String mTopAppPackageName = null;
    private String mTopAppActivityName = null;

    /**
     * Slides counted toward the current pair: 0 means none is pending, and 1 means a first slide
     * is waiting for its opposite.
     */
    private int mSlideGestureNum = 0;
    private int mLastSildeDirection;
    private long mNow;
    private long mOldTime;

    /**
     * Stores the shared context that getTopInf later uses to reach the activity service.
     */
    @Override
    public boolean initValue() {
        Logger.Logv(TAG, "Infrared Slide Gesture initValue");
        mContext = GestureData.getGestureData().getContext();
        return true;
    }

    /**
     * Drops any half-finished pair, so a stale first slide cannot combine with a slide that comes
     * after a restart.
     */
    @Override
    public boolean onDestory() {
        mSlideGestureNum = 0;
        return super.onDestory();
    }

    @Override
    public void updateGestureState() {
    }

    @Override
    public void onDataChange(GestureSensor.GestureSensorEvent event) {

        // The float reading is truncated to int; a zero reading carries no gesture and skips
        // decoding.
        if ((int) event.sensorEvent.values[0] != 0) {
            int directionValut = (int) event.sensorEvent.values[0];
            Log.w(TAG, "Infrared : " + directionValut);

            // bits 0-3: direction, bits 4-7: speed, bits 8 and up: zoom level
            switch (directionValut) {
            // Each case matches the whole code exactly, so a value with extra bits set, or with
            // two directions at once, falls to default and is ignored.
            case DIR_LEFT:
                onGestureDetected(EVENT_SLIDE_LEFT_SLOWLY);
                break;
            case DIR_LEFT | (SPEED_MID << 4):
                onGestureDetected(EVENT_SLIDE_LEFT);
                break;
            case DIR_LEFT | (SPEED_HIGH << 4):
                onGestureDetected(EVENT_SLIDE_LEFT_FAST);
                break;
            case DIR_TOP:
                onGestureDetected(EVENT_SLIDE_TOP_SLOWLY);
                break;
            case DIR_TOP | (SPEED_MID << 4):
                onGestureDetected(EVENT_SLIDE_TOP);
                break;
            case DIR_TOP | (SPEED_HIGH << 4):
                onGestureDetected(EVENT_SLIDE_TOP_FAST);
                break;
            case DIR_BOTTOM:
                onGestureDetected(EVENT_SLIDE_BOTTOM_SLOWLY);
                break;
            case DIR_BOTTOM | (SPEED_MID << 4):
                onGestureDetected(EVENT_SLIDE_BOTTOM);
                break;
            case DIR_BOTTOM | (SPEED_HIGH << 4):
                onGestureDetected(EVENT_SLIDE_BOTTOM_FAST);
                break;
            case DIR_RIGHT:
                onGestureDetected(EVENT_SLIDE_RIGHT_SLOWLY);
                break;
            case DIR_RIGHT | (SPEED_MID << 4):
                onGestureDetected(EVENT_SLIDE_RIGHT);
                break;
            case DIR_RIGHT | (SPEED_HIGH << 4):
                onGestureDetected(EVENT_SLIDE_RIGHT_FAST);
                break;
            // Zoom codes carry no direction bits and end here without reaching onGestureDetected.
            case ZOOM_LEVEL1 << 8:
                Log.w(TAG, "zoom 1");
                break;
            case ZOOM_LEVEL2 << 8:
                Log.w(TAG, "zoom 2");
                break;
            case ZOOM_LEVEL3 << 8:
                Log.w(TAG, "zoom 3");
                break;
            case ZOOM_LEVEL4 << 8:
                Log.w(TAG, "zoom 4");
                break;
            case ZOOM_LEVEL5 << 8:
                Log.w(TAG, "zoom 5");
                break;
            default:
                break;
            }
        }
        // Reached for every reading, zero or not, so the base class sees all sensor events.
        super.onDataChange(event);
    }

    /**
     * Turns a slide in the sensor's frame into a screen-frame slide plus a speed rank, then hands
     * both to onSlide.
     */
    private void onGestureDetected(int event) {
        //update display rotation
        mDisplayRotation = getRotation();
        int eventFlag = event;
        switch (event) {
        case EVENT_SLIDE_LEFT_SLOWLY:
        case EVENT_SLIDE_LEFT:
        case EVENT_SLIDE_LEFT_FAST:
            // Subtracting the group's first event gives a rank from 1 to 3; for example,
            // EVENT_SLIDE_LEFT_FAST gives 3 - 1 + 1 = 3.
            eventFlag = event - EVENT_SLIDE_LEFT_SLOWLY + 1;
            // At ROTATION_90 a left slide over the sensor counts as a bottom slide on screen; a
            // rotation matching none of the four constants produces no call.
            if (mDisplayRotation == Surface.ROTATION_0)
                onSlide(SIDE_DIR_LEFT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_90)
                onSlide(SIDE_DIR_BOTTOM, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_180)
                onSlide(SIDE_DIR_RIGHT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_270)
                onSlide(SIDE_DIR_TOP, eventFlag);
            break;

        // At ROTATION_90 and ROTATION_270 these top and bottom sensor slides become left or right
        // and so can form a pair, while left and right sensor slides turn vertical and are dropped
        // by onSlide.
        case EVENT_SLIDE_TOP_SLOWLY:
        case EVENT_SLIDE_TOP:
        case EVENT_SLIDE_TOP_FAST:
            eventFlag = event - EVENT_SLIDE_TOP_SLOWLY + 1;
            if (mDisplayRotation == Surface.ROTATION_0)
                onSlide(SIDE_DIR_TOP, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_90)
                onSlide(SIDE_DIR_LEFT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_180)
                onSlide(SIDE_DIR_BOTTOM, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_270)
                onSlide(SIDE_DIR_RIGHT, eventFlag);
            break;
        case EVENT_SLIDE_BOTTOM_SLOWLY:
        case EVENT_SLIDE_BOTTOM:
        case EVENT_SLIDE_BOTTOM_FAST:
            eventFlag = event - EVENT_SLIDE_BOTTOM_SLOWLY + 1;
            if (mDisplayRotation == Surface.ROTATION_0)
                onSlide(SIDE_DIR_BOTTOM, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_90)
                onSlide(SIDE_DIR_RIGHT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_180)
                onSlide(SIDE_DIR_TOP, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_270)
                onSlide(SIDE_DIR_LEFT, eventFlag);
            break;
        case EVENT_SLIDE_RIGHT_SLOWLY:
        case EVENT_SLIDE_RIGHT:
        case EVENT_SLIDE_RIGHT_FAST:
            eventFlag = event - EVENT_SLIDE_RIGHT_SLOWLY + 1;
            if (mDisplayRotation == Surface.ROTATION_0)
                onSlide(SIDE_DIR_RIGHT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_90)
                onSlide(SIDE_DIR_TOP, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_180)
                onSlide(SIDE_DIR_LEFT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_270)
                onSlide(SIDE_DIR_BOTTOM, eventFlag);
            break;
        default:
            break;
        }
    }

    /**
     * Only the screen direction decides what happens; the speed rank does not change the outcome.
     */
    private void onSlide(int slideDirection, int speed) {
        switch (slideDirection) {
        case SIDE_DIR_LEFT:
            Log.w(TAG, "left");
            updatePickUpLocked(SIDE_DIR_LEFT);
            break;
        case SIDE_DIR_RIGHT:
            Log.w(TAG, "right");
            updatePickUpLocked(SIDE_DIR_RIGHT);
            break;
        // Top and bottom slides end here, so they neither start nor break a pair.
        default:
            break;

        }
    }

    /**
     * Fires sendMessage when two opposite slides arrive within 1500 ms of uptime of each other.
     */
    private void updatePickUpLocked(int sildeDirection) {
        mSlideGestureNum++;
        // First slide of a pair: remember when it came and which way it went.
        if (mSlideGestureNum == 1) {
            mOldTime = SystemClock.uptimeMillis();
            mLastSildeDirection = sildeDirection;
        } else if (mSlideGestureNum == 2) {
            mNow = SystemClock.uptimeMillis();
            long delay = mNow - mOldTime;
            // Example: a left slide at uptime 10000 and a right slide at 11200 give a delay of
            // 1200, below 1500, so the pair fires; a right slide at 11600 would not.
            if (((sildeDirection == SIDE_DIR_LEFT && mLastSildeDirection == SIDE_DIR_RIGHT)
                    || (sildeDirection == SIDE_DIR_RIGHT && mLastSildeDirection == SIDE_DIR_LEFT))
                    && delay < 1500) {
                Log.d(TAG, "Pick up the Phone Sucess 2" + ", mSlideGestureNum = " + mSlideGestureNum
                        + ", delay = " + delay);
                sendMessage();

                // The counter returns to 0 whether or not sendMessage found a matching screen, so
                // the next slide starts a fresh pair.
                mSlideGestureNum = 0;
            } else {
                // A same-direction or late second slide becomes the new first slide, and the
                // window restarts from its time; left, left, then right within 1500 ms of the
                // second left still fires.
                mLastSildeDirection = sildeDirection;
                mOldTime = mNow;
                mSlideGestureNum = 1;
            }
        } else {
            // Reached only if the counter was already above 1 on entry; it resets without
            // recording this slide.
            mSlideGestureNum = 0;
        }
    }

    /**
     * Acts only when the front activity belongs to one of the two call packages or is the
     * gesture-guide answer activity; otherwise the completed pair is dropped silently.
     */
    private void sendMessage() {
        getTopInf();
        // getTopInf must run first, because these comparisons read the fields it has just set.
        boolean isInCallApp = mTopAppPackageName.equals("com.android.phone")
                || mTopAppPackageName.equals("com.android.incallui");
        boolean isSettingStudyActivity =
                mTopAppActivityName.equals("com.oppo.gestureguide.activity.OppoGestureAnswerActivity");
        if (isInCallApp) {
            CatchTheGesture();
            Log.d(TAG, "sendMessage Sucess");
        } else if (isSettingStudyActivity) {
            CatchTheGesture();
            Log.d(TAG, "sendMessage Sucess in the user study mode");
        }
    }

    /**
     * Stores the package and class of the top activity of the most recent task, which
     * getRunningTasks(1) returns first.
     */
    private void getTopInf() {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningtasks = am.getRunningTasks(1);
        mTopAppActivityName = runningtasks.get(0).topActivity.getClassName();
        mTopAppPackageName = runningtasks.get(0).topActivity.getPackageName();
        Log.i(TAG, "top PackageName =  "
                + mTopAppPackageName + ", top ActivityName =  "
                + mTopAppActivityName);
    }

    /**
     * Asks the window manager service for the default display's rotation over binder; on
     * RemoteException it falls back to ROTATION_0, so slides are then mapped as if the screen were
     * upright.
     */
    public static int getRotation() {
        int rotation;
        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            rotation = wm.getDefaultDisplayRotation();
        } catch (RemoteException e) {
            rotation = Surface.ROTATION_0;
            Log.w(TAG, "Unable to save auto-rotate setting");
        }
        return rotation;
    }
}

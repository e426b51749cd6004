/*
 * Turns left and right waves over an infrared sensor into injected key presses. onDataChange
 * decodes each packed sensor reading into one of twelve slide events. onGestureDetected turns the
 * slide into a screen direction using the live display rotation. onSlide then turns a screen-left
 * or screen-right slide into a down event and an up event for KECODE_SLIDELEFT or
 * KECODE_SLIDERIGHT, and injects both through InputManager. Each slide is handled on its own;
 * apart from the cached rotation, nothing is kept between readings.
 */
package com.oppo.gesture.action;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.IWindowManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;
import com.oppo.gesture.sensormanager.GestureSensor;

public class GestureInfraredSlide extends Gesture {
    private static final String TAG = "InfraredSlideGesture";
    private final boolean DEBUG = true;

    /**
     * Re-read from the window manager before each slide is mapped.
     */
    private int mDisplayRotation = 0;
    /**
     * One bit per sensor direction, in the low four bits of the reading.
     */
    private final int DIR_RIGHT = 0x8;
    private final int DIR_LEFT = 0x4;
    private final int DIR_TOP = 0x2;
    private final int DIR_BOTTOM = 0x1;

    /**
     * Shifted left by four before being combined with a direction, so DIR_RIGHT | (SPEED_HIGH <<
     * 4) is 0x28, that is 40.
     */
    private final int SPEED_HIGH = 0x2;
    private final int SPEED_MID = 0x1;

    private final int STANDARD_SAMPLING_RATE = 100;

    /**
     * Shifted left by eight, so ZOOM_LEVEL5 arrives as 0x900, that is 2304; these readings are
     * logged only.
     */
    private final int ZOOM_LEVEL1 = 0x3;
    private final int ZOOM_LEVEL2 = 0x5;
    private final int ZOOM_LEVEL3 = 0x6;
    private final int ZOOM_LEVEL4 = 0x7;
    private final int ZOOM_LEVEL5 = 0x9;
    private final int ZOOM_LEVEL_DEF = 3;

    /**
     * Three consecutive numbers per direction, from slow to fast, so subtracting the first number
     * of a group gives a speed rank.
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
     * Directions on screen after rotation; only left and right produce a key.
     */
    private final int SIDE_DIR_LEFT = 0;
    private final int SIDE_DIR_RIGHT = 1;
    private final int SIDE_DIR_TOP = 2;
    private final int SIDE_DIR_BOTTOM = 3;

    /**
     * define the two keys
     */
    private final int KECODE_SLIDELEFT = 216;
    private final int KECODE_SLIDERIGHT = 217;
    private Context mContext;

    /**
     * Caches the shared context from GestureData.
     */
    @Override
    public boolean initValue() {
        Logger.Logv(TAG, "Infrared Slide Gesture initValue");
        mContext = GestureData.getGestureData().getContext();
        return true;
    }

    @Override
    public boolean onDestory() {
        return super.onDestory();
    }

    @Override
    public void updateGestureState() {
    }

    @Override
    public void onDataChange(GestureSensor.GestureSensorEvent event) {

        // The float reading is truncated to int; zero means no gesture, and nothing is decoded.
        if ((int) event.sensorEvent.values[0] != 0) {
            int directionValut = (int) event.sensorEvent.values[0];
            Log.w(TAG, "Infrared : " + directionValut);

            // bits 0-3: direction, bits 4-7: speed, bits 8 and up: zoom level
            switch (directionValut) {
            // Each case matches the whole code, so a value with extra bits or with two directions
            // at once falls to default and is ignored.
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
            // Zoom codes never reach onGestureDetected.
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
        // Runs for every reading, whether it was zero, matched or unmatched.
        super.onDataChange(event);
    }

    /**
     * Maps a sensor slide to a screen slide for the current rotation and passes a speed rank from
     * 1 to 3 on to onSlide.
     */
    private void onGestureDetected(int event) {
        //update display rotation
        mDisplayRotation = getRotation();
        int eventFlag = event;
        switch (event) {
        case EVENT_SLIDE_LEFT_SLOWLY:
        case EVENT_SLIDE_LEFT:
        case EVENT_SLIDE_LEFT_FAST:
            // For example, EVENT_SLIDE_LEFT (2) gives 2 - 1 + 1 = 2.
            eventFlag = event - EVENT_SLIDE_LEFT_SLOWLY + 1;
            // At ROTATION_270 a left sensor slide becomes a top slide, which sends no key; a
            // rotation value outside the four constants produces no call at all.
            if (mDisplayRotation == Surface.ROTATION_0)
                onSlide(SIDE_DIR_LEFT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_90)
                onSlide(SIDE_DIR_BOTTOM, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_180)
                onSlide(SIDE_DIR_RIGHT, eventFlag);
            else if (mDisplayRotation == Surface.ROTATION_270)
                onSlide(SIDE_DIR_TOP, eventFlag);
            break;

        // At ROTATION_90 and ROTATION_270 these top and bottom sensor slides are the ones that
        // become left or right keys.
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
     * Only the screen direction picks the key; the speed rank does not change it.
     */
    private void onSlide(int slideDirection, int speed) {
        switch (slideDirection) {
        case SIDE_DIR_LEFT:
            Log.w(TAG, "left 602");
            sendKeyEvent(KECODE_SLIDELEFT);
            break;
        case SIDE_DIR_RIGHT:
            Log.w(TAG, "right 603");
            sendKeyEvent(KECODE_SLIDERIGHT);
            break;
        // Top and bottom slides send nothing.
        default:
            break;

        }
    }

    /**
     * Builds a press and a release of the same key with identical down and event times, both from
     * the virtual keyboard device with keyboard source and zero repeat and meta state.
     */
    private void sendKeyEvent(int keycode) {
        long when = SystemClock.uptimeMillis();

        final KeyEvent downEvent = new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keycode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD);
        // Injection waits for completion, so the down event is finished before the up event is
        // built and injected.
        injectKeyEvent(downEvent);
        final KeyEvent upEvent = new KeyEvent(when, when, KeyEvent.ACTION_UP, keycode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD);
        injectKeyEvent(upEvent);
    }

    /**
     * Uses wait-for-finish mode, so this call blocks until the input system reports that the event
     * has finished.
     */
    private void injectKeyEvent(KeyEvent event) {
        InputManager.getInstance().injectInputEvent(event,
                InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
    }

    /**
     * Fetches the default display rotation from the window manager; on RemoteException it falls
     * back to ROTATION_0, so slides are then mapped as if the screen were upright.
     */
    public static int getRotation() {
        int rotation;
        try {
            IWindowManager wm = IWindowManager.Stub
                    .asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            rotation = wm.getDefaultDisplayRotation();
        } catch (RemoteException e) {
            rotation = Surface.ROTATION_0;
            Log.w(TAG, "Unable to save auto-rotate setting");
        }
        return rotation;
    }
}

/*
 * Base class for gesture detectors. Subclasses implement initValue and updateGestureState and may
 * override the empty hooks. They report a recognised gesture through CatchTheGesture, which
 * forwards the simple class name, with an optional int, to the shared GestureData instance.
 */
package com.oppo.gesture.action;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.manager.GestureData;
import com.oppo.gesture.sensormanager.GestureSensor;

public abstract class Gesture {
    String TAG = "AbstractGesture";

    public abstract boolean initValue();

    public abstract void updateGestureState();

    public void updateToUnlocked() {
    };

    public boolean onDestory() {
        return false;
    };

    public void onDataChange(GestureSensor.GestureSensorEvent event) {
    };

    protected void CatchTheGesture() {
        dispathEvent();
    }

    protected void CatchTheGesture(int data) {
        dispathEvent(data);
    }

    /**
     * Returns the text after the last dot of the runtime class name. Example: a.b.Wave gives Wave,
     * while a nested class keeps its Outer$Inner form.
     */
    public String whichGesture() {
        String string = this.getClass().getName();
        String[] s = string.split("\\.");
        return s[s.length - 1];
    }

    private void dispathEvent(int data) {
        String gestureName = whichGesture();
        // When no GestureData instance exists, the event is only logged and then dropped.
        if (GestureData.getGestureData() != null) {
            Logger.Logv(TAG, "send event gesture = " + gestureName
                    + " data = " + data);
            GestureData.getGestureData().sendEvent(gestureName, data);
        } else {
            Logger.Logv(TAG, "gestureData is null gesture = " + gestureName
                    + " data = " + data);
        }
    }

    private void dispathEvent() {
        String gestureName = whichGesture();
        if (GestureData.getGestureData() != null) {
            Logger.Logv(TAG, "send event gesture = " + gestureName);
            GestureData.getGestureData().sendEvent(gestureName);
        } else {
            Logger.Logv(TAG, "gestureData is null gesture = " + gestureName);
        }
    }
}

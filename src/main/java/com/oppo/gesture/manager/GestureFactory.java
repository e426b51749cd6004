/*
 * Keeps a reference count for each gesture object, keyed by name. The first createGesture for a
 * name loads the class with that name from the action package by reflection, enables it in the
 * sensor manager and initializes it. Further creates only raise the count and call
 * updateToUnlocked. destroyGesture lowers the count and tears the gesture down once it reaches
 * zero. mGestureRecord and mGestureInstance always hold the same keys, and GestureManager reads
 * mGestureRecord directly.
 */
package com.oppo.gesture.manager;

import android.content.Context;

import com.oppo.gesture.action.Gesture;
import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.sensormanager.GestureSensorManager;

import java.util.HashMap;

public class GestureFactory{
    
	String TAG = "GestureFactory";
	private GestureSensorManager gsm ;
    /**
     * Maps a name to its live reference count; a key is present only while its count is at least
     * one.
     */
    HashMap<String, Integer> mGestureRecord = new HashMap<String, Integer>();
    private HashMap<String, Gesture> mGestureInstance = new HashMap<String, Gesture>();

	public GestureFactory(Context context){
		gsm = new GestureSensorManager(context);
	}

	/**
	 * Only the call that builds the object returns it, and repeat calls return null even though
	 * they succeed. For example, the first call returns the instance with count 1, and the second
	 * raises the count to 2 and returns null.
	 */
	public Gesture createGesture(String gesture){
        Logger.Logv(TAG, "createGesture "+gesture);
        Gesture resultGesture = null;
        if (mGestureRecord.get(gesture) != null && mGestureRecord.get(gesture) > 0){
            int count = mGestureRecord.get(gesture);
            mGestureRecord.put(gesture, ++count);
            resultGesture = mGestureInstance.get(gesture);
            resultGesture.updateToUnlocked();
            Logger.Logv(TAG, "createGesture = " + gesture + " count =" + String.valueOf(mGestureRecord.get(gesture)));
            resultGesture = null;
        }else{
            String packagename = "com.oppo.gesture.action." + gesture;
            
            Class<?> mClass;
            try {
                // newInstance calls the no-argument constructor, so the class must be a Gesture
                // with an accessible one.
                mClass = Class.forName(packagename);
                if (mClass != null) {
                    Logger.Logv(TAG, "create object success gesture = " + gesture);
                    resultGesture = (Gesture)mClass.newInstance();
                    // The count and instance are recorded before enableGesture and initValue run,
                    // so both maps already hold the gesture while those calls execute.
                    mGestureRecord.put(gesture, 1);
                    mGestureInstance.put(gesture, resultGesture);
                    gsm.enableGesture(gesture,resultGesture);
                    resultGesture.initValue();
                } else {
                    Logger.Logv(TAG, "create class faild " + packagename);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                resultGesture = null;
                Logger.Logv(TAG, e.toString());
            } catch (InstantiationException e) {
                e.printStackTrace();
                resultGesture = null;
                Logger.Logv(TAG, e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                resultGesture = null;
                Logger.Logv(TAG, e.toString());
            }
        }

		return resultGesture;
	}
	
	/**
	 * Always returns true, even for a name that was never created. For example, count 2 drops to 1
	 * and the gesture stays enabled. At count 1 the record is removed, onDestory runs, the gesture
	 * is disabled in the sensor manager, and only then is the instance dropped, so disableGesture
	 * still receives it.
	 */
	public boolean destroyGesture(String gesture){
        if (mGestureRecord.get(gesture) != null && mGestureRecord.get(gesture) > 0){
            int count = mGestureRecord.get(gesture);
            if ((--count) > 0){
                mGestureRecord.put(gesture, count);
                Gesture currGesture = mGestureInstance.get(gesture);
                currGesture.updateToUnlocked();
                Logger.Logv(TAG, "destroyGesture gesture=" + gesture + " record gesture size ="+ String.valueOf(mGestureRecord.get(gesture)));
            }else {
                Logger.Logv(TAG, "destroyGesture " + gesture);
                mGestureRecord.remove(gesture);
                mGestureInstance.get(gesture).onDestory();
                gsm.disableGesture(gesture, mGestureInstance.get(gesture));
                mGestureInstance.remove(gesture);
            }
        }else {
            Logger.Logv(TAG, "destroyGesture faild gesture=" + gesture + " record gesture size =" + String.valueOf(mGestureRecord.get(gesture)));
        }
		return true;
	}
}

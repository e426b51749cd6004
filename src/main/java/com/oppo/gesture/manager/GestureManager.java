/*
 * Tracks which gestures are running and turns run-state requests into GestureFactory create and
 * destroy calls. setGestureRunningState is the single entry point: a name with true or false
 * enables or disables that gesture, and a null name with false stops all of them.
 * mRunningGestureMap stores true only while the factory actually holds the gesture.
 */
package com.oppo.gesture.manager;

import android.content.Context;

import com.oppo.gesture.action.Gesture;
import com.oppo.gesture.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GestureManager{
    
	String TAG = "GestureManager";
	GestureFactory mgestureFactory ; 
	private Context mContext;
	HashMap<String,Boolean> mRunningGestureMap = new HashMap<String,Boolean>();
	
	public GestureManager(Context context){
        Logger.Logv(TAG, "GestureAppManager contruction");
        mContext = context;
        mgestureFactory = new GestureFactory(context);
	}
	
	/**
	 * Unknown names and names stored as false both give false.
	 */
	public boolean isGestureRunning(String gesture){
        Boolean result = mRunningGestureMap.get(gesture);
        if (result != null && result == true){
            return result;
        }else
            return false;
    }

    /**
     * Returns the new Gesture only when this call created it; in every other case it returns null.
     */
    public Gesture setGestureRunningState(String g, boolean isRunning) {
        Gesture gesture = null;

        // Keys are collected first and removed after the loop, because removing entries from
        // mRunningGestureMap while iterating its entry set would break the iterator. The inner
        // loop calls destroyGesture until the factory forgets the name, which releases every
        // outstanding reference at once.
        if (g == null && !isRunning) {
            Set<Map.Entry<String, Boolean>> set = mRunningGestureMap.entrySet();
            Iterator<Map.Entry<String, Boolean>> it = set.iterator();
            Vector<String> removeList = new Vector<String>();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> en = it.next();
                Logger.Logv(TAG, "en key = " + en.getKey() + " value=" + String.valueOf(en.getValue()));
                removeList.add(en.getKey());
                while (mgestureFactory.mGestureRecord.containsKey(en.getKey())) {
                    mgestureFactory.destroyGesture(en.getKey());
                }
            }

            for (int i = 0; i < removeList.size(); i++) {
                mRunningGestureMap.remove(removeList.get(i));
            }
        } else {
            if (isRunning) {
                Logger.Logv(TAG, "set " + g + " enable");
                gesture = mgestureFactory.createGesture(g);
            } else {
                Logger.Logv(TAG, "set " + g + " disable");
                mgestureFactory.destroyGesture(g);
            }
            // Stores false when creation failed, so a failed enable does not read as running.
            mRunningGestureMap.put(g, isRunning && mgestureFactory.mGestureRecord.containsKey(g));
        }
        return gesture;
    }

    public void notifyUnlocked(Gesture gesture){
        gesture.updateToUnlocked();
    }
}

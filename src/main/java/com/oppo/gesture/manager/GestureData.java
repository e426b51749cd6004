/*
 * Holds the process-wide gesture configuration and a routing table from gesture names to broadcast
 * actions. One instance, built on first request under a static lock, creates the phone,
 * background-service, foreground and screen-off helpers, lets each load its part of the XML
 * configuration, attaches their settings observers to one shared Handler, and registers a receiver
 * for learning actions sent by apps. PhoneGestureData adds and removes gesture/action pairs
 * through addGestureBroadcast and removeGestureBroadcast, and sendEvent later fires every action
 * mapped to a gesture. Incoming learning actions become ListenerEvents for the static listener,
 * which must be set before any of those broadcasts arrive.
 */
package com.oppo.gesture.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.monitor.Ilistener;
import com.oppo.gesture.monitor.ListenerEvent;

import java.util.HashMap;
import java.util.Vector;

public class GestureData{
    private String TAG = "GestureData";

    XMLTool mXmlTool;
    PhoneGestureData mPhoneGestureData;
    BackgroundServiceGestureData mBackServiceGestureData;
    ForegroundGestureData mForegroundGestureData;
    ScreenOffGestureData mScreenOffGestureData;

    /**
     * Created once by a context overload of getGestureData and never cleared in this class, so
     * every later call gets the same object.
     */
    private static GestureData mSingleInstance = null;
    private Context mContext = null;
    private FromAppReceiver mfromAppReceiver = new FromAppReceiver();

    /**
     * Guards singleton creation and every change to mGestureBroadcastMap; sendEvent reads the map
     * without taking it.
     */
    private static Object mMutex = new Object();
    /**
     * Static so it can be installed before the constructor runs, which passes the current value to
     * three helpers; PhoneGestureData stores its own copy of the reference, so a later setListener
     * reaches the receiver here but not that copy.
     */
    private static Ilistener mListener = null;

    private String telephonyGestureAction = "com.gesture.TelephonyGesture";
    private final String ACTION_SHAKE_STUDY = "oppo.kinect.start.ActionShake";
    public final String ACTION_SMART_VIDEO_FACE_DETECT = "com.gesture.videofacedetected.learn";

    public final String ACTION_INFRARED_PICKUP_STUDY_START = "com.oppo.intent.action.SKYGESTURE_GESTURE_ANSWER_START";
    public final String ACTION_START_INFRARED_AIR_SLIDING = "action_start_infrared_air_sliding";
    public final String ACTION_START_CAMERA_AIR_SLIDING = "action_start_camera_air_sliding";
    public final String ACTION_START_SIGHT_LINE_GESTURE_STUDY = "action_start_sight_line_gesture_study";

    private final String gestureBringToEar = "GestureBringToEar";
    private final String gestureTurn = "GestureTurn";

    private HashMap<String,Vector<String>> mActivityGestureMap = new HashMap<String,Vector<String>>();
	/**
	 * Replaced by the XML-derived map in initData, so this empty map only exists until
	 * construction finishes.
	 */
	private HashMap<String,Vector<Integer>> mGestureSensorMap = new HashMap<String,Vector<Integer>>();
    /**
     * Maps a gesture name to the actions broadcast for it; duplicates are kept, so each add needs
     * its own remove.
     */
    private HashMap<String, Vector<String>> mGestureBroadcastMap = new HashMap<String, Vector<String>>();

    /**
     * The helpers must exist before initData and updateSettingsObservers, which call into each of
     * them, and mListener must already be set because three helpers receive it here. The receiver
     * is registered last and without a handler, so onReceive runs on the main thread.
     */
    private GestureData(Context context){
        mContext = context;
        mXmlTool = new XMLTool(mContext);

        mPhoneGestureData = new PhoneGestureData(mContext,this,mListener);
        mBackServiceGestureData = new BackgroundServiceGestureData(mContext,this,mListener);
        mForegroundGestureData = new ForegroundGestureData(mContext,this);
        mScreenOffGestureData = new ScreenOffGestureData(mContext, this, mListener);

        initData();
        updateSettingsObservers();
        IntentFilter filter = new IntentFilter();
        filter.addAction(telephonyGestureAction);
        filter.addAction(ACTION_SHAKE_STUDY);
        filter.addAction(ACTION_INFRARED_PICKUP_STUDY_START);
        filter.addAction(ACTION_START_INFRARED_AIR_SLIDING);
        filter.addAction(ACTION_START_CAMERA_AIR_SLIDING);
        filter.addAction(ACTION_START_SIGHT_LINE_GESTURE_STUDY);
        filter.addAction(ACTION_SMART_VIDEO_FACE_DETECT);
        mContext.registerReceiver(mfromAppReceiver, filter);
    }

    /**
     * Loads the gesture-to-sensor table first, then lets each helper load its own part of the XML
     * configuration.
     */
    private void  initData(){
        mGestureSensorMap = mXmlTool.getGestureSensorsMap();
        mForegroundGestureData.initData();
        mPhoneGestureData.initData();
        mBackServiceGestureData.initData();
        mScreenOffGestureData.initData();
    }

    private void updateSettingsObservers() {
        // The no-argument Handler binds to the calling thread's Looper, so the singleton must be
        // built on a thread that has one; all four observers share this Handler.
        Handler h = new Handler();
        mForegroundGestureData.updateSettingsObservers(h);
        mPhoneGestureData.updateSettingsObservers(h);
        mBackServiceGestureData.updateSettingsObservers(h);
        mScreenOffGestureData.updateSettingsObservers(h);
    }
	
    /**
     * Creates the singleton without touching the listener, so events go to whatever mListener
     * already holds; later calls return the existing instance and ignore the context.
     */
    public static GestureData getGestureData(Context context){
        synchronized(mMutex){
            if (mSingleInstance == null){
                mSingleInstance = new GestureData(context);
            }
        }
        return mSingleInstance;
    }
    
    public static GestureData getGestureData(Context context,Ilistener listener){
        synchronized(mMutex){
            // The listener is installed only together with first creation. If an instance already
            // exists the argument is dropped; if setListener ran earlier while no instance
            // existed, nothing is created and null comes back.
            if (mSingleInstance == null && mListener == null){
                mListener = listener;
                mSingleInstance = new GestureData(context);
            }
        }
        return mSingleInstance;
    }

    /**
     * Returns null until a context overload has created the instance.
     */
    public static GestureData getGestureData(){
        return mSingleInstance;
    }
    
	public Context getContext(){
		return mContext;
	}

	public HashMap<String, Vector<String>> getActivityGestureMap(){
		return mActivityGestureMap;
	}

	/**
	 * Returns the live map itself, so changes made by callers reach this object.
	 */
	public HashMap<String, Vector<Integer>> getGestureSensorsMap(){
		return mGestureSensorMap;
	}

	public ForegroundGestureData getForegroundGestureData() {
		return mForegroundGestureData;
	}

	public Vector<ScreenOffSetting> getScreenOffGesture() {
		return mScreenOffGestureData.getScreenOffGesture();
	}

    /**
     * Appends the action to the gesture's list and creates the list on first use; duplicates are
     * kept and the result is always true. For example, adding b twice for g gives [b, b], which
     * takes two removes to empty.
     */
    boolean addGestureBroadcast(String gesture,String broadcast){
        synchronized (mMutex) {
            Logger.Logv(TAG, "add g-b map g=" + gesture + " b=" + broadcast);
            Vector<String> v = mGestureBroadcastMap.get(gesture);
            if (v == null) {
                v = new Vector<String>();
            }
            v.add(broadcast);
            mGestureBroadcastMap.put(gesture, v);
            return true;
        }
    }

    /**
     * Vector.remove drops only the first matching action. The method returns false when the
     * gesture has no list or the action is not in it. A list emptied this way stays in the map, so
     * sendEvent then sends nothing instead of logging a null list.
     */
    boolean removeGestureBroadcast(String gesture,String broadcast){
        synchronized (mMutex) {
            Vector<String> v = mGestureBroadcastMap.get(gesture);
            if (v == null) {
                Logger.Logv(TAG, "removeGestureBroadcast faild gesture = " + gesture);
                return false;
            } else {
                boolean result = v.remove(broadcast);
                Logger.Logv(TAG, "removeGestureBroadcast wil remove gesture = " + gesture
                        + " broadcast=" + broadcast + " result=" + result + "v.size=" + v.size());
                if (result){
                    mGestureBroadcastMap.put(gesture,v);
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(Ilistener listener){
        mListener = listener;
    }

    /**
     * Sends one broadcast per mapped action and reuses a single Intent, resetting its action each
     * pass. The speech-assistant startup action goes out only when it is the gesture's sole
     * action: [speechassistant, X] sends only X, while [speechassistant] sends it.
     */
    public void sendEvent(String gesture){
        Intent intent = new Intent();
        Vector<String> broadCast = mGestureBroadcastMap.get(gesture);
        if (broadCast != null){
            for(int i=0;i< broadCast.size();i++){
                intent.setAction(broadCast.get(i));
                if (broadCast.get(i).equals("com.gesture.speechassistant.startup") && (broadCast.size() != 1)) {
                    Logger.Logv(TAG, "Ingore broadcat " + intent);
                    continue;
                }
                mContext.sendBroadcast(intent);
                Logger.Logv(TAG, "send broadcat " + intent);
            }
        }else {
            Logger.Logv(TAG, "gesture = " + gesture + " broadcast is null");
        }
    }

    /**
     * Uses the same routing as sendEvent(String) but puts the int under the extra "values" and
     * does not skip the speech-assistant action; because the Intent is reused, each pass
     * overwrites the extra with the same value.
     */
    public void sendEvent(String gesture, int v) {
        Intent intent = new Intent();
        Vector<String> broadCast = mGestureBroadcastMap.get(gesture);
        if (broadCast != null) {
            for (int i = 0; i < broadCast.size(); i++) {
                intent.setAction(broadCast.get(i));
                intent.putExtra("values", v);
                mContext.sendBroadcast(intent);
                Logger.Logv(TAG, "send broadcat " + intent);
            }
        } else {
            Logger.Logv(TAG, "gesture = " + gesture + " broadcast is null");
        }
    }
	
	/**
	 * Turns each registered learning action into a ListenerEvent of type
	 * EVENT_TYPE_ACTIVITY_BROADCAST with isOn false that names the gesture to learn.
	 */
	class FromAppReceiver extends BroadcastReceiver{
		private String telGestureParam = "telephonyGestureParam";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.Logv(TAG, "in fromAppReceiver action = " +action);
			// Blocks the receiving thread for 100 ms before dispatch; with this registration that
			// thread is the main thread.
			SystemClock.sleep(100);
			if (telephonyGestureAction.equals(action)) {
				// A missing extra yields -1, which telGestureSettingLearn only logs.
				telGestureSettingLearn(intent.getIntExtra(telGestureParam, -1));
			}else if (ACTION_INFRARED_PICKUP_STUDY_START.equals(action)) {
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureInfraredPickUpPhone";
                event.isOn = false;
                // Reads the static mListener at delivery time, so it must be non-null before any
                // of these actions arrive.
                mListener.onEvent(event);
			}else if (ACTION_START_INFRARED_AIR_SLIDING.equals(action)){
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureInfraredSlide";
                event.isOn = false;
                mListener.onEvent(event);
			}else if (ACTION_START_CAMERA_AIR_SLIDING.equals(action)){
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureCameraSlide";
                event.isOn = false;
                mListener.onEvent(event);
			}else if (ACTION_START_SIGHT_LINE_GESTURE_STUDY.equals(action)){
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureSmartScreenOn";
                event.isOn = false;
                mListener.onEvent(event);
			}else if (ACTION_SHAKE_STUDY.equals(action)){
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureShake";
                event.isOn = false;
                mListener.onEvent(event);
			}else if (ACTION_SMART_VIDEO_FACE_DETECT.equals(action)) {
                ListenerEvent event = new ListenerEvent();
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = "GestureVideoFaceDetection";
                event.isOn = false;
                mListener.onEvent(event);
			}
		}
		
		/**
		 * Code 0 maps to GestureTurn, and codes 1, 2 and 3 all map to GestureBringToEar; any other
		 * value is logged and no event is sent.
		 */
		private void telGestureSettingLearn(int param){
            ListenerEvent event = new ListenerEvent();
			Logger.Logv(TAG, "param is "+param);
			switch(param){
			case 0:
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = gestureTurn;
                event.isOn = false;
                mListener.onEvent(event);

				break;
			case 1:
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = gestureBringToEar;
                event.isOn = false;
                mListener.onEvent(event);

				break;
			case 2:
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = gestureBringToEar;
                event.isOn = false;
                mListener.onEvent(event);

				break;
			case 3:
                event.eventType = ListenerEvent.EVENT_TYPE_ACTIVITY_BROADCAST;
                event.eventString = gestureBringToEar;
                event.isOn = false;
                mListener.onEvent(event);

				break;
			default:
				Logger.Logv(TAG, "telephonyGesture param error");
				break;
			}
		}
	}
}

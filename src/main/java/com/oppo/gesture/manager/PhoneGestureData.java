/*
 * Switches call-related gestures on and off as the phone call state changes. From XML it loads a
 * list of setting names and, for each setting, a gesture, the call state that activates it and the
 * broadcast to route. On each state change the phone-state listener adds or removes that
 * gesture/broadcast pair in GestureData and reports the change to the listener. A separate
 * leather-cover path adds the leather-dial gesture while the cover is closed during an off-hook
 * call; it is driven by both the call state and a settings observer on leather_state.
 */
package com.oppo.gesture.manager;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.monitor.GeminPhoneListener;
import com.oppo.gesture.monitor.Ilistener;
import com.oppo.gesture.monitor.ListenerEvent;
import com.oppo.gesture.monitor.PhoneStateMonitor;

import java.util.HashMap;
import java.util.Vector;

public class PhoneGestureData{
    String TAG = "PhoneGestureData";

    private final String mGestureLeatherDial = "GestureLeatherDial";
	private final String mGestureLeatherDialBroadcast = "com.oppo.gesture.leatherdial";
	
    /**
     * Index i in this list is bit i of stateRecord, and the three maps below are keyed by the same
     * setting names.
     */
    Vector<String> mPhoneGestureSettings = new Vector<String>();
    HashMap<String,String> mSettingGestureMap = new HashMap<String,String>();
    HashMap<String,Integer> mSettingPhonesateMap = new HashMap<String,Integer>();
    HashMap<String,String> mSettingbroadcastMap = new HashMap<String,String>();
    
    private XMLTool mXmlTool;
    private GestureData mGestureData;
    private Context mContext;

    PhoneStateMonitor mPoneStateMonitor;
    private Ilistener mListener;
    
    GeminPhoneListener mGeminPhoneStateListener = new GeminPhoneListener() {
        // Bit i set means the gesture of setting i is currently added. This lets the gesture be
        // removed when the call state moves on, even if its setting was switched off in the
        // meantime.
        int stateRecord = 0;

        @Override
        public void onGeminPhoneStateChange(int state) {
            mPhoneState = state;
            Logger.Logv(TAG, "onGeminPhoneStateChange phoneState = " + state);
            for (int i = 0; i < mPhoneGestureSettings.size(); i++) {
                // A setting is considered when it reads 1, where a missing setting counts as 0, or
                // when its gesture is currently active.
                if (Settings.System.getInt(mContext.getContentResolver(), mPhoneGestureSettings.get(i), 0) == 1 || (stateRecord & (1 << i)) != 0){
                    // Example: a setting mapped to CALL_STATE_OFFHOOK (2) sets bit i and adds its
                    // gesture on off-hook. A later CALL_STATE_IDLE (0) finds the bit set, removes
                    // one copy of the pair and clears the bit. Each repeated matching state adds
                    // the broadcast again, because GestureData keeps duplicates.
                    if (mSettingPhonesateMap.get(mPhoneGestureSettings.get(i)) == state) {
                        stateRecord = stateRecord | (1 << i);
                        addCallStateGesture(mSettingGestureMap.get(mPhoneGestureSettings.get(i)),mSettingbroadcastMap.get(mPhoneGestureSettings.get(i)));
                    } else {
                        if ((stateRecord & (1 << i)) != 0) {
                            removeCallStateGestuer(mSettingGestureMap.get(mPhoneGestureSettings.get(i)), mSettingbroadcastMap.get(mPhoneGestureSettings.get(i)));
                        }
                        stateRecord = stateRecord & ~(1 << i);
                    }
                }
            }

            // Because of mIsDialing, only the first off-hook after idle or ringing adds the
            // leather-dial gesture. Idle or ringing removes it while the cover is closed and
            // resets the flag.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mIsLeatherClose) {
                        removeCallStateGestuer(mGestureLeatherDial, mGestureLeatherDialBroadcast);
                    }
                    mIsDialing = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mIsLeatherClose && !mIsDialing) {
                        addCallStateGesture(mGestureLeatherDial, mGestureLeatherDialBroadcast);
                    }
                    mIsDialing = true;
                    break;
            }
        }
    };

   /**
    * Until initData runs, the settings list is empty, so state callbacks affect only the leather
    * path.
    */
   public PhoneGestureData(Context context,GestureData gestureData,Ilistener listener){
        mContext = context;
        mGestureData = gestureData;
        mXmlTool = new XMLTool(mContext);
        mListener = listener;
        
        mPoneStateMonitor= new PhoneStateMonitor(mContext,mGeminPhoneStateListener);
    }

    /**
     * Fills the four collections in place from the XML configuration.
     */
    public void initData(){
        mXmlTool.getPhoneStateGesture(mPhoneGestureSettings,
                mSettingGestureMap,mSettingPhonesateMap,mSettingbroadcastMap);
    }

    // leather mode
    private boolean mIsLeatherClose;
    public final int LID_OPENED = 0;
	public final int LID_CLOSED = 1;
    private SettingsObserver mLeatherSettingsObservers;
    /**
     * Stays -1 until the first call-state callback, so the observer adds nothing before a state is
     * known.
     */
    private int mPhoneState = -1;
	public final String LEATHER_STATE = "leather_state";
	boolean mIsDialing = false;
	
	/**
	 * True only when the stored value equals LID_CLOSED; an absent setting reads as LID_OPENED.
	 */
	public boolean isLeatherMode(Context context){
		int result = Settings.System.getInt(context.getContentResolver(), LEATHER_STATE, 0);
		return result == LID_CLOSED;
	}

    /**
     * mIsLeatherClose follows the setting only after this is called. The observer changes the
     * gesture only when the last call state was off-hook and leaves all other cases to the
     * call-state listener.
     */
    public void updateSettingsObservers(Handler h){
        mLeatherSettingsObservers = new SettingsObserver(mContext,h,LEATHER_STATE) {
        @Override
        void onUpdate(boolean v) {
               Logger.Logv(TAG, "leather state = " + v);
                if (v) {
                    mIsLeatherClose = true;
                    if (mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK){
                        addCallStateGesture(mGestureLeatherDial, mGestureLeatherDialBroadcast);
                    }
                }else {
                    mIsLeatherClose = false;
                    if (mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        removeCallStateGestuer(mGestureLeatherDial, mGestureLeatherDialBroadcast);
                    }
                }
            }
        };
    }

    /**
     * addGestureBroadcast always returns true, so every add is reported to the listener with isOn
     * true.
     */
    private void addCallStateGesture(String gesture,String broadcast){
        if (mGestureData.addGestureBroadcast(gesture,broadcast)){
            ListenerEvent event = new ListenerEvent();
            event.eventType = ListenerEvent.EVENT_TYPE_CALLSTATEGESTURE;
            event.eventString = gesture;
            event.isOn = true;
            mListener.onEvent(event);
        }
    }

    /**
     * Reports isOn false only when the broadcast was actually present; removing a pair that is
     * absent sends no event.
     */
    private void removeCallStateGestuer(String gesture,String broadcast){
        if (mGestureData.removeGestureBroadcast(gesture,broadcast)){
            ListenerEvent event = new ListenerEvent();
            event.eventType = ListenerEvent.EVENT_TYPE_CALLSTATEGESTURE;
            event.eventString = gesture;
            event.isOn = false;
            mListener.onEvent(event);
        }
    }
}

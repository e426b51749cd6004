/*
 * Loads background-service setting entries through XMLTool and creates one SettingsObserver per
 * entry, watching that entry's setting tag. When a setting changes, the entry's gesture and
 * broadcast pair is added to or removed from GestureData. The listener gets a setting-change event
 * only when GestureData reports a change. initData must run before updateSettingsObservers, since
 * it fills the list and sizes the observer array.
 */
package com.oppo.gesture.manager;

import android.content.Context;
import android.os.Handler;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.monitor.Ilistener;
import com.oppo.gesture.monitor.ListenerEvent;

import java.util.Vector;

public class BackgroundServiceGestureData{
	String TAG="BackgroundServiceGestureData";
	private Context mContext;
	private GestureData mGestureData;
	private XMLTool mXmlTool;
	private Ilistener mListener;
	
    /**
     * Empty until initData replaces it with the list from XMLTool.
     */
    Vector<BackgroundServiceSetting> mBackgroundServiceSettings = new Vector<BackgroundServiceSetting>();
    
    private SettingsObserver[] mBackServiceSettingsObservers;


	public BackgroundServiceGestureData(Context context , GestureData gs , Ilistener listener) {
		mContext = context;
		mGestureData = gs;
		mListener = listener;
		mXmlTool = new XMLTool(mContext);
	}

	public void initData() {
		mBackgroundServiceSettings = mXmlTool.getBackgroundServiceSettings();
		mBackServiceSettingsObservers = new SettingsObserver[mBackgroundServiceSettings.size()]; 
	}

	public void updateSettingsObservers(Handler mHandler) {
		int size = mBackgroundServiceSettings.size();
		// Observers are built only when the array from initData still matches the list size.
		if (size != mBackServiceSettingsObservers.length)
			Logger.Logv(TAG ,"error mBackServiceSettingsObservers.length is not match");
		else{
			for(int i=0;i<size;i++){
				mBackServiceSettingsObservers[i] = new SettingsObserver(mContext, mHandler, mBackgroundServiceSettings.get(i).mSettingTag){
					@Override
					void onUpdate(boolean add) {
						int ibacksetting = -1;
						// Finds the entry whose tag equals the observer's target; if several
						// match, the last one is used.
						for(int i=0;i<mBackgroundServiceSettings.size();i++){
							if(mBackgroundServiceSettings.get(i).mSettingTag.equals(mTarget)){
								ibacksetting = i;
							}
						}
						if(ibacksetting == -1)
							Logger.Logv(TAG ,"error can not find the backService setting "+mTarget);
						if(add){
							Logger.Logv(TAG, "add backService setting="+mTarget);
							addSettingGesture(mBackgroundServiceSettings.get(ibacksetting).mGesture, mBackgroundServiceSettings.get(ibacksetting).mBroadcast);
						}else{
							Logger.Logv(TAG, "remove backService setting="+mTarget);
							removeSettingGesture(mBackgroundServiceSettings.get(ibacksetting).mGesture, mBackgroundServiceSettings.get(ibacksetting).mBroadcast);
						}
					}
				};
			}
		}
	}
	private void addSettingGesture(String gestrue , String broadcast){
		// The event is sent only when GestureData reports that the pair was added.
		if(mGestureData.addGestureBroadcast(gestrue , broadcast)){
			ListenerEvent listenerEvent = new ListenerEvent();
			listenerEvent.eventType = ListenerEvent.EVENT_TYPE_SETTINGCHANGE;
			listenerEvent.eventString = gestrue;
			listenerEvent.isOn = true;
			mListener.onEvent(listenerEvent);
		}
	}
	/**
	 * Mirrors addSettingGesture: the event, with isOn false, is sent only when the removal reports
	 * success.
	 */
	private void removeSettingGesture(String gestrue , String broadcast){
		if(mGestureData.removeGestureBroadcast(gestrue , broadcast)){
			ListenerEvent listenerEvent = new ListenerEvent();
			listenerEvent.eventType = ListenerEvent.EVENT_TYPE_SETTINGCHANGE;
			listenerEvent.eventString = gestrue;
			listenerEvent.isOn = false;
			mListener.onEvent(listenerEvent);
		}
	}
}

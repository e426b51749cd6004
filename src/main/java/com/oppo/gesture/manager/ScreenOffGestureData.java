/*
 * Loads the screen-off gesture entries from an XML resource, watches the system setting named by
 * each entry, and keeps a vector of the entries whose setting is currently on. initData must run
 * before updateSettingsObservers, because the latter reads the observer array that initData
 * allocates, and that array is null on a new instance. Each observer's onUpdate finds its entry by
 * tag and adds it to mSettingOnGesture or removes it.
 */
package com.oppo.gesture.manager;

import android.content.Context;
import android.os.Handler;

import com.oppo.gesture.logger.Logger;
import com.oppo.gesture.monitor.Ilistener;

import java.util.Vector;

public class ScreenOffGestureData {
    private GestureData mGestureData;
    private Context mContext;
    private XMLTool mXmlTool;
    private SettingsObserver[] mScreenOffGestureSettingsObservers;
    String TAG = "ScreenOffGestureData";
    Vector<ScreenOffSetting>mScreenOffGestureSettings =  new Vector<ScreenOffSetting>();  
    /**
     * Entries whose setting is on, in the order the observers reported them; only onUpdate changes
     * it.
     */
    private Vector<ScreenOffSetting>mSettingOnGesture =  new Vector<ScreenOffSetting>(); 

    public ScreenOffGestureData(Context context, GestureData gestureData, Ilistener ilistener) {
        mContext = context;
        mGestureData = gestureData;
        mXmlTool = new XMLTool(mContext);       
    }

    public void initData(){
          mScreenOffGestureSettings = mXmlTool.getScreenOffGestureSettings();
          // One slot per entry; the slots stay null until updateSettingsObservers fills them.
          mScreenOffGestureSettingsObservers = new SettingsObserver[mScreenOffGestureSettings.size()];
    }
  
    public void updateSettingsObservers(Handler handler){
          int backServiceSize = mScreenOffGestureSettings.size();
          // The sizes match right after initData; on a mismatch no observer is created and only a
          // log line is written.
          if(backServiceSize != mScreenOffGestureSettingsObservers.length){
              Logger.Logv(TAG, "error mScreenOffGestureSettingsObservers.length is not match");
          } else {
              for(int i = 0; i < backServiceSize; i++) {
                  // The SettingsObserver constructor registers itself and reads the value at once,
                  // so an entry whose setting is already on is added here, before the loop moves
                  // on.
                  mScreenOffGestureSettingsObservers[i] = new SettingsObserver(mContext, handler, 
                          mScreenOffGestureSettings.get(i).mSettingTag) {
                      @Override
                      void onUpdate(boolean on) {
                          int index = -1;
                          // The scan does not stop at a match, so if two entries share a tag the
                          // last one is used.
                          for(int j = 0; j < mScreenOffGestureSettings.size(); j++){
                              if(mScreenOffGestureSettings.get(j).mSettingTag.equals(mTarget)){
                                  index = j;
                              }
                          }
                          if(index == -1){
                              Logger.Logv(TAG, "error can not find the screenOffGesture setting " + mTarget) ;
                          }

                          if(on){                             
                              Logger.Logv(TAG, "add screenOffGesture setting=" + mTarget);
                              mSettingOnGesture.add(mScreenOffGestureSettings.get(index));                              
                          } else {                           
                              // ScreenOffSetting keeps Object's equals, so this removes the very
                              // instance added earlier; result is false when it is not in the
                              // vector.
                              boolean result = mSettingOnGesture.remove(mScreenOffGestureSettings.get(index));
                              Logger.Logv(TAG, "remove screenOffGesture " + mScreenOffGestureSettings.get(index).mGesture +" "+result);                
                          }
                      
                      }
                  };
              }
          }
    }
    /**
     * Returns the live vector, so callers see later additions and removals.
     */
    public Vector<ScreenOffSetting> getScreenOffGesture(){
        return mSettingOnGesture;
    }
}

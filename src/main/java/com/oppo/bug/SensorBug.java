/*
 * Ties the proximity and light sensor wrappers to the phone's call state. A broadcast receiver for
 * phone-state and outgoing-call intents subscribes MyPhoneListener to call-state changes, and each
 * change is posted to mHandler, which starts or stops the wrappers. mChecked and SensorNum record
 * what is running: 2 after start, 1 after startLight, and 0 after either stop. The constructor may
 * also reset the wall clock through checkSystemTime, and it sets mIsBugVendor from the vendor
 * string of the default proximity sensor.
 */
package com.oppo.bug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

public class SensorBug {
    private static final String TAG = "SensorBug";
    private static final String bugVendor ="SHARP";
    private Context mcontext;
    private ProximityProblem mProximityProblem;
    private LightProblem mLightProblem;
    private MyPhoneListener mMyPhoneListener;
    private TelephonyManager telephony;
    private int SensorNum;
    private final int PHONE_IDLE = 0;
    private final int PHONE_OFFHOOK = 1;
    private final int PHONE_RINGING = 2;
    private SensorManager mSensorManager;
    private boolean mIsBugVendor = false;
    /**
     * Both branches make the same call-state subscription, so any intent matched by the filter
     * subscribes the listener; the branches differ only in their log line.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent mIntent) {
            if(mIntent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
                Log.d(TAG, "out call");
                telephony.listen(mMyPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                return;
            }else{
                Log.d(TAG, "in call");
                telephony.listen(mMyPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    };

   private boolean mChecked = false;

   /**
    * Built with the no-argument Handler constructor, so messages run on the looper of the thread
    * that constructed SensorBug.
    */
   private Handler mHandler =new Handler(){
       public void handleMessage(Message  msg) {
       super.handleMessage(msg);
       switch (msg.what){
           // IDLE tears down only what mChecked shows is running: SensorNum 1 is the light-only
           // path started on ringing for the matching vendor, and 2 is the full start.
           case PHONE_IDLE:
               if(mChecked){
                   Log.d(TAG, "IDLE stop");
                   if(SensorNum == 1 && mIsBugVendor){
                       stopLight();
                   }
                   if(SensorNum == 2){
                       stop();
                   }
               }
               break;
           // Answering a call on the matching vendor switches from light-only to full monitoring.
           // Example: RINGING sets SensorNum to 1; OFFHOOK then runs stopLight, which clears
           // mChecked, so start runs and leaves SensorNum at 2.
           case PHONE_OFFHOOK:
               if(SensorNum == 1 && mIsBugVendor){
                   stopLight();
               }
               if(!mChecked){
                   Log.d(TAG, "OFFHOOK start");
                   start();
               }
               break;
           // Ringing starts only the light wrapper, and only on the matching vendor; other devices
           // wait for OFFHOOK.
           case PHONE_RINGING:
               if(!mChecked){
                   if(mIsBugVendor){
                       Log.d(TAG, "RINGING start");
                       startLight();
                   }
               }
               break;
           default:
               break;
         }
       }

     };

    private class MyPhoneListener extends PhoneStateListener {
          public void onCallStateChanged(int state, String incomingNumber) {
             super.onCallStateChanged(state, incomingNumber);
             Message message = mHandler.obtainMessage();
             switch (state) {
                 case TelephonyManager.CALL_STATE_IDLE:
                     Log.d(TAG, "idle");
                     message.what = PHONE_IDLE;
                     // IDLE and OFFHOOK are handled 1000 ms later while RINGING is posted at once,
                     // so a ring is processed before an answer that follows it.
                     mHandler.sendMessageDelayed(message,1000);
                     break;
                 case TelephonyManager.CALL_STATE_OFFHOOK:
                     Log.d(TAG, "OFFHOOK");
                     message.what = PHONE_OFFHOOK;
                     mHandler.sendMessageDelayed(message,1000);
                     break;
                 case TelephonyManager.CALL_STATE_RINGING:
                     Log.d(TAG, " ring");
                     message.what = PHONE_RINGING;
                     mHandler.sendMessage(message);
                     break;
                 default:
                    break;
             }
         }
     }

     /**
      * The clock counts as lost when wall time is less than 10 seconds past the time since boot.
      * Example: cur 5000 and etime 3000 give 5000 < 13000, so the clock is lost. In that case, or
      * on first boot, the wall clock is set to a fixed calendar point plus the elapsed time since
      * boot.
      */
     private static void checkSystemTime() {
         long cur = System.currentTimeMillis();
         long etime = SystemClock.elapsedRealtime();
         boolean isTimeLost = cur < etime + 10000;
         Log.i(TAG, "currentTimeMillis = [" + cur + "] and elapsedRealtime = [" + etime + "]");
         // An unset property reads as "1", so a device without it counts as first boot; the
         // property is written "0" straight away, so later calls reset the clock only when it is
         // lost.
         boolean isFirstBoot = "1".equals(SystemProperties.get("persist.sys.device_first_boot", "1"));
         SystemProperties.set("persist.sys.device_first_boot", "0");
         if (isTimeLost || isFirstBoot) {
             Calendar c = Calendar.getInstance();
             c.set(2015, 0, 1, 0, 0, 0);
             SystemClock.setCurrentTimeMillis(c.getTimeInMillis() + SystemClock.elapsedRealtime());
             Log.w(TAG, "reset system time here, isTimeLost = [" + isTimeLost + "]" +
                 "isFirstBoot = [" + isFirstBoot + "]");
         }
     }

    public SensorBug(Context context) {
        checkSystemTime();
        mcontext = context;
        mMyPhoneListener= new MyPhoneListener();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mfilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mcontext.registerReceiver(mBroadcastReceiver, mfilter);
        telephony = (TelephonyManager)mcontext.getSystemService(Context.TELEPHONY_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only the vendor of the default proximity sensor decides mIsBugVendor, so a device
        // without that sensor never takes the light-only path.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if(sensor != null){
            String vendor = sensor.getVendor();
            mIsBugVendor = bugVendor.equals(vendor);
            Log.d(TAG, "vendor:" + vendor +", mIsBugVendor:" + mIsBugVendor);
        }else{
            mIsBugVendor = false;
            Log.e(TAG, "no proximity sensor is found, mIsBugVendor:" + mIsBugVendor);
        }
    }
    /**
     * Creates a new ProximityProblem on every call, plus a new LightProblem on the matching
     * vendor, and registers them; any earlier references are replaced.
     */
    public void start(){
        Log.d(TAG, "start mIsBugVendor:" + mIsBugVendor);
        mChecked = true;
        SensorNum = 2;
        mProximityProblem = new ProximityProblem(mSensorManager , mcontext);
        mProximityProblem.registerListener();
        if(mIsBugVendor){
            mLightProblem = new LightProblem(mSensorManager);
            mLightProblem.registerListener();
        }
    }
    public void startLight(){
        Log.d(TAG, "startLight mIsBugVendor:" + mIsBugVendor);
        mChecked = true;
        SensorNum = 1;
        mLightProblem = new LightProblem(mSensorManager);
        mLightProblem.registerListener();
    }
    /**
     * Requires an earlier startLight or start to have created mLightProblem.
     */
    public void stopLight(){
        Log.d(TAG, "stopLight mIsBugVendor:" + mIsBugVendor);
        mChecked = false;
        SensorNum = 0;
        mLightProblem.unregisterListener();
    }
    /**
     * Mirrors start: the light wrapper is unregistered only on the matching vendor, since only
     * there does start create it.
     */
    public void stop(){
        Log.d(TAG, "stop mIsBugVendor:" + mIsBugVendor);
        mChecked = false;
        SensorNum = 0;
        if(mIsBugVendor){
            mLightProblem.unregisterListener();
        }
        mProximityProblem.unregisterListener();
    }
}

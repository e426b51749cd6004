/*
 * Turns phone-state broadcasts into three call state codes and reports them through a Handler. The
 * receiver maps the EXTRA_STATE string to a code and sends it as a message. The handler, running
 * on the Looper of the thread that built the monitor, records whether the phone is ringing and
 * then calls the listener with the same code. Outgoing call broadcasts are only logged.
 */
package com.oppo.gesture.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateMonitor {
    private Context mcontext;
    GeminPhoneListener mListener;
    /**
     * True only from a ringing message until the next idle or off-hook message; written only on
     * the handler's thread.
     */
    private boolean mIsPickUp;
    /**
     * These codes are both the message what values and the values passed to
     * onGeminPhoneStateChange.
     */
    private final int PHONE_IDLE = 0;
    private final int PHONE_RINGING = 1;
    private final int PHONE_OFFHOOK = 2;
    private final String TAG = "InCallState";
    public PhoneStateMonitor(Context context, GeminPhoneListener listener){
        mcontext = context;
        mListener = listener;   
        IntentFilter mfilter = new IntentFilter();
	mfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	mfilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Field initializers run before the constructor body, so mBroadcastReceiver already exists
        // when it is registered here.
        mcontext.registerReceiver(mBroadcastReceiver, mfilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent){
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
                    Log.d(TAG , "out call");   
                }else{
                    Log.d(TAG , "in call");
                    // Only phone-state broadcasts reach doubleSimCallStateChanged; any other
                    // action falls through with just the log lines.
                    if(intent!= null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
                    Log.d(TAG , "double sim in call");
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    doubleSimCallStateChanged(state);
                }
            }
         }
    }; 

    // Applies the call state on the handler's thread and notifies the listener
    private Handler handler = new Handler(){  
            // Ringing sets the flag; idle and off-hook both clear it. The flag is updated before
            // the listener is called, so isRingState already agrees with the reported code.
            public void handleMessage(Message msg) { 
                super.handleMessage(msg);  
                switch (msg.what) {  
                case PHONE_RINGING: 
                Log.d(TAG, "RINGING start");
                updatePickUpLocked(true);
                mListener.onGeminPhoneStateChange(PHONE_RINGING);
                break;  
                case PHONE_IDLE: 
                Log.d(TAG, "IDLE stop" );
                updatePickUpLocked(false);
                mListener.onGeminPhoneStateChange(PHONE_IDLE);
                break;
                case PHONE_OFFHOOK: 
                Log.d(TAG, "OFFHOOK start" );
                updatePickUpLocked(false);
                mListener.onGeminPhoneStateChange(PHONE_OFFHOOK);
                break;
                }
            }
        }; 

    /**
     * For example, EXTRA_STATE_RINGING sends a message with what = 1. A missing or unknown state
     * matches no branch, so nothing is sent and the handler state stays as it was.
     */
    private void doubleSimCallStateChanged(String state) {
        Message message = new Message();
    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
        Log.d(TAG , " ring");
        message.what = PHONE_RINGING;
        handler.sendMessage(message);
    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
        Log.d(TAG , "idle");
        message.what = PHONE_IDLE;
        handler.sendMessage(message);
    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
        Log.d(TAG , "OFFHOOK");
        message.what =  PHONE_OFFHOOK;
        handler.sendMessage(message);
    }
    }
    
    private void updatePickUpLocked(boolean on) {
	mIsPickUp = on;
    }
    /**
     * Reads the flag set by the handler: true after a ringing message until an idle or off-hook
     * message arrives.
     */
    public boolean isRingState() {
	return mIsPickUp;
    }
}

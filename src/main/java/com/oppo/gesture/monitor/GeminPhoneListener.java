/*
 * Callback for the call state codes PhoneStateMonitor sends: 0 idle, 1 ringing, 2 off-hook.
 */
package com.oppo.gesture.monitor;

public interface GeminPhoneListener {
     void onGeminPhoneStateChange(int state);
}

/*
 * Robolectric tests of sensor listening during phone calls and of first-boot setup. Each test
 * builds a Probe, drives call states or reads the clock and system properties, then checks
 * proximity and light listener counts.
 */
package com.oppo.bug;

import static host.Probe.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.util.GregorianCalendar;
import java.util.Map;

import host.Phone;
import host.Probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorBugTest {
    /**
     * Sends the call broadcast through the probe and then sets the shadow TelephonyManager's call
     * state, so the broadcast and the telephony state report the same call phase.
     */
    private static void call(Probe phone, String extraState, int callState) {
        phone.call(extraState);
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(callState);
    }

    @Test
    public void offhookCallListensToProximityUntilIdle() {
        Probe phone = new Probe();
        call(phone, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_PROXIMITY) == 1));
        assertEquals(0, phone.listeners(Sensor.TYPE_LIGHT));

        call(phone, TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_PROXIMITY) == 0));
        // Once the call is idle, exactly one phone-state registration must remain in the shadow's
        // private map.
        Map<?, ?> callListeners = ReflectionHelpers.getField(
                shadowOf(phone.app.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
        assertEquals(1, callListeners.size());
    }

    @Test
    public void sharpProximitySensorKeepsTheLightSensorOnWhileRinging() {
        // The proximity sensor's vendor field is changed before the Probe is created, so the probe
        // starts with that vendor string already in place.
        ReflectionHelpers.setField(Phone.sensor(Sensor.TYPE_PROXIMITY), "mVendor", "SHARP");
        Probe phone = new Probe();
        call(phone, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_LIGHT) == 1));
        assertEquals(0, phone.listeners(Sensor.TYPE_PROXIMITY));
    }

    @Test
    public void firstBootSetsTheClockFrom2015() {
        new Probe();
        // The elapsed-realtime clock must be at least the instant the calendar builds, and the
        // first-boot property must read "0" afterwards.
        assertTrue(SystemClock.elapsedRealtime() >= new GregorianCalendar(2015, 0, 1).getTimeInMillis());
        assertEquals("0", SystemProperties.get("persist.sys.device_first_boot"));
    }
}

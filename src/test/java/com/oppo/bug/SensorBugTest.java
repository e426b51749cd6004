package com.oppo.bug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.GregorianCalendar;

import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorBugTest {
    private Application app;
    private SensorManager sm;

    private void call(String extraState, int callState) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState));
        Phone.idleUntil(() -> true, Duration.ZERO);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(callState);
    }

    private boolean listened(int type) {
        Sensor sensor = sm.getDefaultSensor(type);
        return shadowOf(sm).getListeners().stream().anyMatch(l -> shadowOf(sm).hasListener(l, sensor));
    }

    private void boot() {
        Phone.start();
        app = RuntimeEnvironment.getApplication();
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void offhookCallListensToProximityUntilIdle() {
        boot();
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(Phone.idleUntil(() -> listened(Sensor.TYPE_PROXIMITY), Duration.ofSeconds(20)));
        assertFalse(listened(Sensor.TYPE_LIGHT));

        call(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Phone.idleUntil(() -> !listened(Sensor.TYPE_PROXIMITY), Duration.ofSeconds(20)));
    }

    @Test
    public void sharpProximitySensorKeepsTheLightSensorOnWhileRinging() {
        ReflectionHelpers.setField(Phone.sensor(Sensor.TYPE_PROXIMITY), "mVendor", "SHARP");
        boot();
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Phone.idleUntil(() -> listened(Sensor.TYPE_LIGHT), Duration.ofSeconds(20)));
        assertFalse(listened(Sensor.TYPE_PROXIMITY));
    }

    @Test
    public void firstBootSetsTheClockFrom2015() {
        boot();
        assertTrue(SystemClock.elapsedRealtime() >= new GregorianCalendar(2015, 0, 1).getTimeInMillis());
        assertEquals("0", SystemProperties.get("persist.sys.device_first_boot"));
    }
}

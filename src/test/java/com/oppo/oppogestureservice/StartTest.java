package com.oppo.oppogestureservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import java.time.Duration;

import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsTheServiceWhoseControllerWorksFromTheXmlResources() {
        Service service = Phone.start();
        assertTrue(service instanceof OppoGestureEngineService);

        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Settings.System.putInt(app.getContentResolver(), "oppo_gesture_shake", 1);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue(Phone.idleUntil(() -> shadowOf(sm).getListeners().stream()
                .anyMatch(l -> shadowOf(sm).hasListener(l, acc)), Duration.ofSeconds(20)));
    }
}

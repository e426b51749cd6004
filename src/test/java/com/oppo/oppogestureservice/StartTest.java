/*
 * Starting the app starts the gesture service, and turning on the shake setting then registers one
 * accelerometer listener through the service's controller.
 */
package com.oppo.oppogestureservice;

import static host.Probe.await;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import host.Probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsTheServiceWhoseControllerWorksFromTheXmlResources() {
        Probe phone = new Probe();
        assertTrue(phone.service instanceof OppoGestureEngineService);
        phone.setting("oppo_gesture_shake", 1);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_ACCELEROMETER) == 1));
    }
}

/*
 * Checks how the controller decides which gestures run. Settings, screen on and off, user present,
 * the top activity, call state, volume broadcasts and study broadcasts each start or stop
 * gestures. The tests observe this through the running gestures, sensor listener counts and
 * broadcasts. phone.fire triggers a running gesture directly, so a test can check where its result
 * goes without building sensor input. The last tests reach into the controller and gesture manager
 * by reflection to check shutdown, bulk disabling and sensor sharing.
 */
package com.oppo.gesture.manager;

import static host.Probe.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import host.Phone;
import host.Probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * An activity whose presence on top runs the dial gesture.
     */
    private static final String PEOPLE = "com.android.contacts.activities.PeopleActivity";

    private static void shake() {
        // The same accelerometer pattern that the motion tests show to be enough for one shake.
        for (float x : new float[] {0, 10, -15, 15}) {
            Phone.sample(Sensor.TYPE_ACCELEROMETER, x, 0, 9.8f);
        }
    }

    private static void flip() {
        // Z goes from 9.8 through 0 to -9.8, the sign change the turn gesture needs, and is held
        // there for two samples.
        Phone.sample(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        Phone.sample(Sensor.TYPE_ACCELEROMETER, 4, 0, 0);
        Phone.sample(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
        Phone.sample(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
    }

    @Test
    public void backgroundSettingRunsItsGestureWhileTheScreenIsOn() {
        Probe phone = new Probe();
        phone.send(new Intent(Intent.ACTION_SCREEN_ON));
        phone.setting("oppo_gesture_shake", 1);
        // One accelerometer listener shows that the shake gesture is running and registered.
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_ACCELEROMETER) == 1));
        shake();
        assertEquals(1, phone.sent("com.oppo.gesture.shake").size());

        phone.send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off stops a background gesture, and screen on starts it again without any change
        // to the setting.
        assertTrue(await(() -> phone.running("GestureShake") == null));
        phone.send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(await(() -> phone.running("GestureShake") != null));
        // Turning the setting off removes the sensor listener as well as the gesture.
        phone.setting("oppo_gesture_shake", 0);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_ACCELEROMETER) == 0));
    }

    @Test
    public void foregroundSettingRunsItsGestureWhileItsActivityIsOnTop() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_dial", 1);
        Phone.setTopActivity(PEOPLE);
        assertTrue(await(() -> phone.running("GestureForDial") != null));
        phone.fire("GestureForDial");
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());

        // Another activity on top stops the foreground gesture.
        Phone.setTopActivity("com.android.settings.Settings");
        assertTrue(await(() -> phone.running("GestureForDial") == null));
    }

    @Test
    public void lockingStopsTheForegroundGestureAndUserPresentBringsItBack() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_dial", 1);
        Phone.setTopActivity(PEOPLE);
        assertTrue(await(() -> phone.running("GestureForDial") != null));

        phone.send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(await(() -> phone.running("GestureForDial") == null));
        // User present, not screen on, is what brings a foreground gesture back after locking.
        phone.send(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(await(() -> phone.running("GestureForDial") != null));
        phone.fire("GestureForDial");
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());
    }

    @Test
    public void callStateRunsTheGesturesOfThatState() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_turn_mute", 1);
        phone.call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(await(() -> phone.running("GestureTurn") != null));
        flip();
        assertEquals(1, phone.sent("com.oppo.gesture.mute_ringer").size());
        // Going idle stops the ringing gesture. Off-hook with the leather setting on then starts
        // the leather dial gesture, not the turn gesture.
        phone.call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(await(() -> phone.running("GestureTurn") == null));

        phone.setting("leather_state", 1);
        phone.call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(await(() -> phone.running("GestureLeatherDial") != null));
        assertNull(phone.running("GestureTurn"));
        phone.fire("GestureLeatherDial");
        assertEquals(1, phone.sent("com.oppo.gesture.leatherdial").size());
    }

    @Test
    public void screenOffGesturesRunFromVolumeDownToVolumeUp() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_screen_off_shake", 1);
        // The volume-down broadcast starts the gesture before send returns, so no wait is needed.
        // Its shake is sent under the screen-off action, not the plain shake action.
        phone.send(new Intent("oppo.kinect.Volume_down"));
        assertNotNull(phone.running("GestureShake"));
        shake();
        assertEquals(1, phone.sent("com.oppo.gesture.screen_off_shake").size());
        phone.send(new Intent("oppo.kinect.Volume_up"));
        assertNull(phone.running("GestureShake"));
    }

    @Test
    public void studyBroadcastStartsItsGestureForTheActivityOnTop() {
        Probe phone = new Probe();
        String study = "com.oppo.gestureguide.activity.GestureStudyActivity";
        Phone.setTopActivity(study);
        assertTrue(await(() -> study.equals(phone.top())));
        // A parameter of 4 starts neither gesture, checked right after the send. A parameter of 0
        // starts the turn gesture, whose result goes to the study broadcast.
        phone.send(new Intent("com.gesture.TelephonyGesture").putExtra("telephonyGestureParam", 4));
        assertNull(phone.running("GestureTurn"));
        assertNull(phone.running("GestureBringToEar"));

        phone.send(new Intent("com.gesture.TelephonyGesture").putExtra("telephonyGestureParam", 0));
        assertTrue(await(() -> phone.running("GestureTurn") != null));
        phone.fire("GestureTurn");
        assertEquals(1, phone.sent("com.oppo.gesture.study").size());
    }

    @Test
    public void stopEndsTheActivityMonitorThatEnablesOnce() {
        Probe phone = new Probe();
        Controller controller = ReflectionHelpers.getField(phone.service, "mController");
        HandlerThread monitor = ReflectionHelpers.getField(controller.mTopMonitor, "mHandlerThread");
        // A second enable keeps the same handler thread rather than making a new one.
        controller.mTopMonitor.enable();
        assertSame(monitor, ReflectionHelpers.getField(controller.mTopMonitor, "mHandlerThread"));

        // stop must end that thread and unregister the top-app change receiver.
        controller.stop();
        assertTrue(await(() -> !monitor.isAlive()));
        assertTrue(shadowOf(phone.app).getReceiversForIntent(new Intent("oppo_top_app_on_change")).isEmpty());
    }

    @Test
    public void managerCountsWhatItMadeAndDisablingAllEndsEachGesture() {
        Probe phone = new Probe();
        // With the infrared sensor removed, the manager is still asked to start the infrared
        // gestures.
        shadowOf(phone.sensors).removeSensor(phone.sensors.getDefaultSensor(Phone.TYPE_INFRARED));
        GestureManager manager = ReflectionHelpers.getField(
                ReflectionHelpers.getField(phone.service, "mController"), "mGestureManager");
        for (String gesture : new String[] {"Gesture", "GestureShake", "GestureInfraredSlide", "GestureInfraredPickUpPhone"}) {
            manager.setGestureRunningState(gesture, true);
        }
        // Starting two gestures a second time must not leave extra listeners behind once
        // everything is disabled.
        manager.setGestureRunningState("Gesture", true);
        manager.setGestureRunningState("GestureShake", true);

        // A null name with false ends every running gesture and leaves no accelerometer listener.
        manager.setGestureRunningState(null, false);
        assertNull(phone.running("GestureShake"));
        assertNull(phone.running("GestureInfraredPickUpPhone"));
        assertEquals(0, phone.listeners(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void gesturesShareASensorThatGoesWithTheLastOfThem() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_shake", 1);
        phone.setting("oppo_gesture_test", 1);
        assertTrue(await(() -> phone.running("GestureShake") != null && phone.running("TestGesture") != null));
        // Two gestures reading the same sensor share one listener.
        assertEquals(1, phone.listeners(Sensor.TYPE_ACCELEROMETER));

        phone.setting("oppo_gesture_shake", 0);
        assertTrue(await(() -> phone.running("GestureShake") == null));
        // The listener stays until the last gesture using it stops.
        assertEquals(1, phone.listeners(Sensor.TYPE_ACCELEROMETER));
        phone.setting("oppo_gesture_test", 0);
        assertTrue(await(() -> phone.listeners(Sensor.TYPE_ACCELEROMETER) == 0));
    }
}

/*
 * Feeds accelerometer, gyroscope and proximity samples to the motion gestures and checks the
 * broadcasts, setting values and log lines they produce. Each test enables a gesture through its
 * setting, and call-bound gestures also need a call state. The test then waits until the
 * controller reports the gesture running before sending samples. Probe.samples repeats one sample,
 * swing builds a sine wave on X, and leatherDial prepares a phone in an off-hook call with the
 * leather cover setting on.
 */
package com.oppo.gesture.action;

import static host.Probe.await;
import static host.Probe.samples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import host.Phone;
import host.Probe;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** GestureShake, GestureTurn, GestureLeatherDial, TestGesture and TestGesture2. */
@RunWith(RobolectricTestRunner.class)
public class MotionGesturesTest {
    private static final int ACC = Sensor.TYPE_ACCELEROMETER;

    /**
     * The flag chooses whether the probe's phone reports a gyroscope, which decides which sensor
     * the leather dial gesture reads.
     */
    private static Probe leatherDial(boolean gyroscope) {
        Probe phone = new Probe(gyroscope);
        phone.setting("leather_state", 1);
        phone.call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(await(() -> phone.running("GestureLeatherDial") != null));
        return phone;
    }

    @Test
    public void shakeNeedsASwingBothWays() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_shake", 1);
        // Four steady samples at X = 10 push in one direction only and must not count as a shake.
        for (float x : new float[] {0, 10, 10, 10, 10}) {
            Phone.sample(ACC, x, 0, 9.8f);
        }
        assertTrue(phone.sent("com.oppo.gesture.shake").isEmpty());
        // Swinging to -15 and back to 15 adds motion both ways and gives exactly one shake.
        for (float x : new float[] {10, -15, 15}) {
            Phone.sample(ACC, x, 0, 9.8f);
        }
        assertEquals(1, phone.sent("com.oppo.gesture.shake").size());

        // Two seconds of 3 Hz swinging is followed by two seconds at rest. Then a 0.5 s burst at 4
        // Hz, two full periods, must add exactly one shake. The count is taken before the burst,
        // so the test does not depend on how many shakes the long swing produced.
        swing(100, 12, 3);
        samples(100, ACC, 0, 0, 9.8f);
        int caught = phone.sent("com.oppo.gesture.shake").size();
        swing(25, 13, 4);
        assertEquals(caught + 1, phone.sent("com.oppo.gesture.shake").size());
    }

    /** X swings with this amplitude in m/s² and frequency in Hz, a sample each 20 ms. */
    private static void swing(int count, double amplitude, double hertz) {
        for (int i = 0; i < count; i++) {
            // The phase at sample i is 2π·hertz·i·0.02 s. For 4 Hz and i = 3 that is about 1.51
            // rad, which gives X ≈ 13.
            Phone.sample(ACC, (float) (amplitude * Math.sin(2 * Math.PI * hertz * i * 0.02)), 0, 9.8f);
        }
    }

    @Test
    public void turnNeedsZToChangeSign() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_turn_mute", 1);
        phone.call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(await(() -> phone.running("GestureTurn") != null));
        Phone.sample(ACC, 0, 0, 9.8f);
        // Z drops from 9.8 to 5 but stays positive, which is not enough to mute the ringer.
        Phone.sample(ACC, 4, 0, 5);
        samples(2, ACC, 0, 0, 5);
        assertTrue(phone.sent("com.oppo.gesture.mute_ringer").isEmpty());
        // Two samples with Z at -9.8 flip its sign and mute the ringer once.
        samples(2, ACC, 0, 0, -9.8f);
        assertEquals(1, phone.sent("com.oppo.gesture.mute_ringer").size());
    }

    @Test
    public void leatherDialWithGyroscopeSendsCoverClosedAndOpened() {
        Probe phone = leatherDial(true);
        int gyro = Sensor.TYPE_GYROSCOPE;
        Phone.sample(gyro, 0, 0, 0);
        // Rotation with zero X records nothing, even though Y and Z are large.
        samples(4, gyro, 0, 3, 10);
        assertTrue(phone.values("com.oppo.gesture.leatherdial").isEmpty());

        Phone.sample(gyro, 0, 0, 0);
        // A burst with positive X records 0, then a burst with negative X records 1; each burst
        // follows a still sample.
        samples(4, gyro, 5, 3, 10);
        Phone.sample(gyro, 0, 0, 0);
        samples(4, gyro, -5, 3, 10);
        assertEquals(List.of(0, 1), phone.values("com.oppo.gesture.leatherdial"));
    }

    @Test
    public void leatherDialWithoutGyroscopeSendsCoverClosedAndOpened() {
        Probe phone = leatherDial(false);
        Phone.sample(ACC, 0, 0, 9.8f);
        // A single flip straight after the first sample records nothing.
        samples(4, ACC, 0, 0, -9.8f);
        assertTrue(phone.values("com.oppo.gesture.leatherdial").isEmpty());

        // After 60 still face-up samples, a move with X and Y set and Z at -9.8 records 0. After
        // 60 face-down samples, a move back up with X at 7 records 1.
        samples(60, ACC, 0, 0, 9.8f);
        samples(4, ACC, 6, 5, -9.8f);
        samples(60, ACC, 0, 0, -9.8f);
        samples(2, ACC, 7, 0, 9.8f);
        assertEquals(List.of(0, 1), phone.values("com.oppo.gesture.leatherdial"));
    }

    @Test
    public void testGesturesLogTheirSamples() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_test", 1);
        phone.setting("oppo_gesture_test2", 1);
        Phone.sample(ACC, 1, 2, 3);
        Phone.sample(Sensor.TYPE_PROXIMITY, 5);
        // Sensor 1 is Sensor.TYPE_ACCELEROMETER, and the log prints each value with six decimals.
        String acc = "on datachange sensor = 1, data = 1.000000, 2.000000, 3.000000";
        assertTrue(ShadowLog.getLogsForTag("TestGesture").stream().anyMatch(l -> l.msg.equals(acc)));
        assertTrue(ShadowLog.getLogsForTag("TestGesture2").stream().anyMatch(l -> l.msg.equals(acc)));
        assertTrue(ShadowLog.getLogsForTag("test3").stream().anyMatch(l -> l.msg.equals("promixity = 5.0")));

        // Two samples in a row, before the dispatch thread takes either: each reaches the gesture.
        List<Looper> dispatch = ShadowLooper.getAllLoopers().stream()
                .filter(l -> l.getThread().getName().equals("DataDispatchHandler")).collect(Collectors.toList());
        // Pausing every dispatch looper lets both events queue before either one is handled.
        dispatch.forEach(l -> shadowOf(l).pause());
        Sensor sensor = phone.sensors.getDefaultSensor(ACC);
        for (float x : new float[] {4, 5}) {
            // Posts straight to the sensor manager's listeners, both events with timestamp 1, so
            // the two arrive back to back.
            shadowOf(phone.sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {x, 0, 0}).setTimestamp(1).build(), sensor);
        }
        dispatch.forEach(l -> shadowOf(l).unPause());
        Phone.settle();
        // The first of the two queued samples is logged, so the second did not overwrite it.
        String first = "on datachange sensor = 1, data = 4.000000, 0.000000, 0.000000";
        assertTrue(ShadowLog.getLogsForTag("TestGesture").stream().anyMatch(l -> l.msg.equals(first)));
    }
}

/*
 * Robolectric tests of three gesture actions that send a broadcast when the phone is raised to the
 * ear, each run with and without a gyroscope. Helpers build a Probe, enable the action's setting,
 * meet its start condition (a contacts activity on top for dial, an off-hook call for speaker
 * adjust) and wait until the action is running. Tests then feed accelerometer, gyroscope and
 * proximity samples and count the broadcasts sent for each action string.
 */
package com.oppo.gesture.action;

import static host.Probe.await;
import static host.Probe.samples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.telephony.TelephonyManager;

import com.oppo.gesture.sensormanager.GestureSensorManager;

import host.Phone;
import host.Probe;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GestureBringToEar, GestureForDial and GestureSpeakerAdjust: with a gyroscope and without. */
@RunWith(RobolectricTestRunner.class)
public class EarGesturesTest {
    /**
     * Short aliases for the three sensor types that the recognizers are fed.
     */
    private static final int ACC = Sensor.TYPE_ACCELEROMETER;
    private static final int GYRO = Sensor.TYPE_GYROSCOPE;
    private static final int NEAR = Sensor.TYPE_PROXIMITY;

    private static Probe bringToEar(boolean gyroscope) {
        Probe phone = new Probe(gyroscope);
        phone.setting("oppo_gesture_speech_assistant", 1);
        assertTrue(await(() -> phone.running("GestureBringToEar") != null));
        // Also checks that the sensor manager's static gyroscope flag follows the Probe's setting,
        // so each test really runs the branch it names.
        assertEquals(gyroscope, GestureSensorManager.hasGyor);
        return phone;
    }

    private static Probe forDial(boolean gyroscope) {
        Probe phone = new Probe(gyroscope);
        phone.setting("oppo_gesture_dial", 1);
        // The contacts activity is set on top in addition to the dial setting before the helper
        // waits for GestureForDial to be running.
        Phone.setTopActivity("com.android.contacts.activities.PeopleActivity");
        assertTrue(await(() -> phone.running("GestureForDial") != null));
        return phone;
    }

    private static Probe speakerAdjust(boolean gyroscope) {
        Probe phone = new Probe(gyroscope);
        phone.setting("oppo_gesture_speaker_adjust", 1);
        // The helper waits for speaker adjust only after an off-hook call broadcast has been sent.
        phone.call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(await(() -> phone.running("GestureSpeakerAdjust") != null));
        return phone;
    }

    /** Lifted from the table: X and Z swing, Y up. */
    private static void lift() {
        // Three samples with gravity on Z, then ten with Z at 0 and X, Y non-zero, give the
        // recognizer both a before and an after reading.
        samples(3, ACC, 0, 0, 9.8f);
        samples(10, ACC, 5, 8, 0);
    }

    /** Samples on, until the recognizer's own check has run and the broadcast is out. */
    private static boolean sentWhileHeld(Probe phone, String action) {
        // Each poll feeds one more held sample, so the recognizer keeps getting input until the
        // broadcast appears; the result is whatever await returns.
        return await(() -> {
            Phone.sample(ACC, 5, 8, 0);
            return !phone.sent(action).isEmpty();
        });
    }

    /** Proximity near; samples on once the position check that it started on a thread has ended. */
    private static void nearAndChecked() throws InterruptedException {
        // Live threads are recorded before the near sample, so any thread that this sample starts
        // can be told apart and joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Phone.sample(NEAR, 0);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits up to 20 000 ms for each new thread, then feeds the held samples whether
                // or not the thread has ended.
                thread.join(20_000);
            }
        }
        samples(5, ACC, 0, 8, 0);
    }

    /** Near while still in a pocket, out of it to the ear, then near again held still: the pocket counts once. */
    private static void pocketCountsOnce(Probe phone, String action) throws InterruptedException {
        // Gravity on negative Z, then a near and a far reading, bring the phone out of a pocket
        // before it is held at the ear and goes near.
        samples(5, ACC, 0, 0, -9.8f);
        Phone.sample(NEAR, 0);
        Phone.sample(NEAR, 5);
        samples(5, ACC, 0, 8, 0);
        Phone.sample(NEAR, 0);
        assertTrue(sentWhileHeld(phone, action));

        // The second near event follows the same held pose. After its position check has finished,
        // the count must still be one.
        Phone.sample(NEAR, 5);
        samples(5, ACC, 0, 8, 0);
        nearAndChecked();
        assertEquals(1, phone.sent(action).size());
    }

    @Test
    public void bringToEarWithGyroscopeNeedsTheTurn() {
        Probe phone = bringToEar(true);
        String action = "com.gesture.speechassistant.startup";
        // Without any gyroscope samples first, this accelerometer and near sequence must send
        // nothing.
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        samples(4, ACC, 0, 9.8f, 1);
        assertTrue(phone.sent(action).isEmpty());

        // After twenty gyroscope samples the identical sequence sends exactly once.
        samples(20, GYRO, 0, 1, 1);
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        samples(4, ACC, 0, 9.8f, 1);
        assertEquals(1, phone.sent(action).size());
    }

    @Test
    public void bringToEarWithoutGyroscopeNeedsTheLift() {
        Probe phone = bringToEar(false);
        String action = "com.gesture.speechassistant.startup";
        // A flat phone going near and staying flat sends nothing; only the far, lift, near order
        // that follows does.
        samples(10, ACC, 0, 0, 9.8f);
        Phone.sample(NEAR, 0);
        samples(30, ACC, 0, 0, 9.8f);
        assertTrue(phone.sent(action).isEmpty());

        Phone.sample(NEAR, 5);
        lift();
        Phone.sample(NEAR, 0);
        assertTrue(sentWhileHeld(phone, action));
    }

    @Test
    public void bringToEarWithoutGyroscopeFindsThePhoneInAPocketOnce() throws InterruptedException {
        pocketCountsOnce(bringToEar(false), "com.gesture.speechassistant.startup");
    }

    @Test
    public void forDialWithGyroscopeNeedsEnoughTurn() {
        Probe phone = forDial(true);
        // Twenty gyroscope samples are not enough for dial, while the same sequence after thirty
        // more gyroscope samples sends once.
        samples(20, GYRO, 0, 1, 1);
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        samples(8, ACC, 0, 9.8f, 1);
        assertTrue(phone.sent("com.oppo.gesture.dial").isEmpty());

        samples(30, GYRO, 0, 1, 1);
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        samples(8, ACC, 0, 9.8f, 1);
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());
    }

    @Test
    public void forDialWithoutGyroscopeChecksTheLiftTwentySamplesAfterNear() {
        Probe phone = forDial(false);
        lift();
        Phone.sample(NEAR, 0);
        // Nineteen samples after near send nothing and the twentieth sends, which pins the check
        // to exactly the twentieth sample after near.
        samples(19, ACC, 5, 8, 0);
        assertTrue(phone.sent("com.oppo.gesture.dial").isEmpty());
        Phone.sample(ACC, 5, 8, 0);
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());
    }

    @Test
    public void forDialWithoutGyroscopeFindsThePhoneInAPocketOnce() {
        Probe phone = forDial(false);
        samples(5, ACC, 0, 0, -9.8f);
        Phone.sample(NEAR, 0);
        samples(5, ACC, 0, 8, 0);
        Phone.sample(NEAR, 0);
        samples(20, ACC, 0, 8, 0);
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());

        // A far reading, the held pose, a second near and twenty more samples still leave a single
        // dial broadcast.
        Phone.sample(NEAR, 5);
        samples(5, ACC, 0, 8, 0);
        Phone.sample(NEAR, 0);
        samples(20, ACC, 0, 8, 0);
        assertEquals(1, phone.sent("com.oppo.gesture.dial").size());
    }

    @Test
    public void speakerAdjustWithGyroscopeNeedsTheTurn() {
        Probe phone = speakerAdjust(true);
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        assertTrue(phone.sent("com.oppo.gesture.speaker_adjust").isEmpty());

        samples(30, GYRO, 0, 1, 1);
        Phone.sample(ACC, 0, 9.8f, 1);
        Phone.sample(NEAR, 0);
        assertEquals(1, phone.sent("com.oppo.gesture.speaker_adjust").size());
    }

    @Test
    public void speakerAdjustWithoutGyroscopeNeedsTheLift() {
        Probe phone = speakerAdjust(false);
        // A tilted hold going near, then far, sends nothing across all its samples, because no
        // flat phase came before it.
        samples(10, ACC, 0.2f, 8.9f, 4.0f);
        Phone.sample(NEAR, 0);
        samples(20, ACC, 0.2f, 8.9f, 4.0f);
        Phone.sample(NEAR, 5);
        samples(70, ACC, 0.2f, 8.9f, 4.0f);
        assertTrue(phone.sent("com.oppo.gesture.speaker_adjust").isEmpty());

        // A flat phone going near also sends nothing; only the later far, lift, near sequence
        // sends.
        samples(10, ACC, 0, 0, 9.8f);
        Phone.sample(NEAR, 0);
        samples(30, ACC, 0, 0, 9.8f);
        assertTrue(phone.sent("com.oppo.gesture.speaker_adjust").isEmpty());

        Phone.sample(NEAR, 5);
        lift();
        Phone.sample(NEAR, 0);
        assertTrue(sentWhileHeld(phone, "com.oppo.gesture.speaker_adjust"));
    }

    @Test
    public void speakerAdjustWithoutGyroscopeFindsThePhoneInAPocketOnce() throws InterruptedException {
        pocketCountsOnce(speakerAdjust(false), "com.oppo.gesture.speaker_adjust");
    }
}

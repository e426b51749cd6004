/*
 * Checks the infrared slide and pick-up gestures by posting infrared direction samples through
 * Phone.sample and reading what comes out. Sliding is judged by the key events captured by the
 * input manager shadow, and pick-up by the answer or study broadcasts. Each test first enables the
 * gesture through its setting or a start broadcast, then waits until the controller reports it
 * running, so that no sample is sent before a gesture is there to receive it.
 */
package com.oppo.gesture.action;

import static host.Probe.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;

import host.Phone;
import host.Probe;
import host.ShadowInputManager;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

/** GestureInfraredSlide and GestureInfraredPickUpPhone. */
@RunWith(RobolectricTestRunner.class)
public class InfraredGesturesTest {
    /**
     * Direction bits carried in an infrared sample value. The slide test also combines them with
     * higher bits.
     */
    private static final int LEFT = 0x4;
    private static final int RIGHT = 0x8;
    private static final int TOP = 0x2;

    /**
     * Keeps only key-down events so each injected press counts once. Every injected event is cast
     * to KeyEvent.
     */
    private static List<Integer> keysDown() {
        return ShadowInputManager.INJECTED.stream().map(e -> (KeyEvent) e)
                .filter(k -> k.getAction() == KeyEvent.ACTION_DOWN)
                .map(KeyEvent::getKeyCode).collect(Collectors.toList());
    }

    @Test
    public void slideSendsLeftOrRightKeyTurnedByTheDisplayRotation() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_infrared_sliding_photos", 1);
        Phone.setTopActivity("com.oppo.gallery3d.app.Gallery");
        assertTrue(await(() -> phone.running("GestureInfraredSlide") != null));

        Phone.sample(Phone.TYPE_INFRARED, TOP);
        Phone.sample(Phone.TYPE_INFRARED, LEFT);
        // RIGHT | (0x2 << 4) is 0x28; the extra bits above the direction nibble still give a right
        // slide.
        Phone.sample(Phone.TYPE_INFRARED, RIGHT | (0x2 << 4));
        // Five samples yield four key-downs, and the display rotation changes which code a
        // direction produces. The expected list therefore pins both the codes and their order.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        Phone.sample(Phone.TYPE_INFRARED, LEFT);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Phone.sample(Phone.TYPE_INFRARED, TOP);
        assertEquals(List.of(216, 217, 217, 216), keysDown());
    }

    @Test
    public void pickUpInTheCallAppIsLeftThenRightWithinOneAndAHalfSeconds() {
        Probe phone = new Probe();
        phone.setting("oppo_smart_apperceive_gesture_answer", 1);
        Phone.setTopActivity("com.android.incallui.InCallActivity");
        assertTrue(await(() -> phone.running("GestureInfraredPickUpPhone") != null));

        Phone.sample(Phone.TYPE_INFRARED, LEFT);
        // Two seconds is past the 1.5 s window, so the right sample that follows does not pair
        // with the first left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.sample(Phone.TYPE_INFRARED, RIGHT);
        assertTrue(phone.sent("com.oppo.gesture.answer_call").isEmpty());
        // This left comes straight after the right and leads to exactly one answer broadcast.
        Phone.sample(Phone.TYPE_INFRARED, LEFT);
        assertEquals(1, phone.sent("com.oppo.gesture.answer_call").size());
    }

    @Test
    public void pickUpWithAnotherAppOnTopSendsNothing() {
        Probe phone = new Probe();
        String study = "com.oppo.gestureguide.activity.GestureStudyActivity";
        Phone.setTopActivity(study);
        // Waiting until the top activity has been seen makes the start broadcast get handled with
        // the study activity on top.
        assertTrue(await(() -> study.equals(phone.top())));
        phone.send(new Intent("com.oppo.intent.action.SKYGESTURE_GESTURE_ANSWER_START"));
        assertTrue(await(() -> phone.running("GestureInfraredPickUpPhone") != null));

        Phone.sample(Phone.TYPE_INFRARED, LEFT);
        Phone.sample(Phone.TYPE_INFRARED, RIGHT);
        assertTrue(phone.sent("com.oppo.gesture.study").isEmpty());
    }
}

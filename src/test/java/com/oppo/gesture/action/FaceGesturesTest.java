/*
 * Drives the smart-screen-on and video face gestures end to end, feeding uniform preview frames
 * through the Robolectric camera shadow and watching the camera state and broadcasts that result.
 * frame and frames build and deliver the images, smartScreenCamera reaches into the running
 * gesture for the camera it opened, and idle moves the main looper clock forward so timed
 * decisions fire. Every helper ends with Phone.settle, so queued work runs before the next
 * assertion reads any state.
 */
package com.oppo.gesture.action;

import static host.Probe.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;

import host.Phone;
import host.Probe;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** GestureSmartScreenOn and GestureVideoFaceDetection, with the face detector's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceGesturesTest {
    /**
     * Returns a 320×240 frame in a 12-bit-per-pixel YUV layout, 320*240*3/2 = 115200 bytes, with
     * every byte set to luma. Judged by the assertions, the gestures accept a frame at 200 and
     * reject one at 20.
     */
    private static byte[] frame(int luma) {
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) luma);
        return frame;
    }

    /**
     * Hands n frames to the camera's preview callback one at a time, settling after each so the
     * gesture handles every frame before the next one arrives.
     */
    private static void frames(Camera camera, int n, int luma) {
        for (int i = 0; i < n; i++) {
            shadowOf(camera).invokePreviewCallback(frame(luma));
            Phone.settle();
        }
    }

    private static Camera smartScreenCamera(Probe phone) {
        // Reads the camera through two private fields, first the face detect manager and then its
        // camera; the result is null while the gesture has no camera open.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(
                phone.running("GestureSmartScreenOn"), "mFaceDetectManager"), "mCamera");
    }

    @Test
    public void smartScreenOnLooksForAFaceUntilItFindsOneOrThirtyFramesPass() throws Exception {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_smart_screen_on", 1);
        Phone.setTopActivity("com.oppo.gestureguide.activity.SightDetectionDemoActivity");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(phone.app.getPackageManager()).installPackage(other);
        // The start broadcast sent from another installed package must leave the camera unopened,
        // while the same action sent by the probe opens it and starts the preview.
        phone.app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("action_start_smart_screen_on_face_detect"));
        Phone.settle();
        assertNull(smartScreenCamera(phone));

        phone.send(new Intent("action_start_smart_screen_on_face_detect"));
        Camera camera = smartScreenCamera(phone);
        assertTrue(shadowOf(camera).isPreviewing());
        // Twenty-nine rejected frames keep the preview going. The thirtieth makes the gesture give
        // up, release the camera and send no learn broadcast.
        frames(camera, 29, 20);
        assertTrue(shadowOf(camera).isPreviewing());
        frames(camera, 1, 20);
        assertTrue(await(() -> shadowOf(camera).isReleased()));
        assertTrue(phone.sent("action_sight_line_gesture_learn").isEmpty());

        phone.send(new Intent("action_start_smart_screen_on_face_detect"));
        Camera again = smartScreenCamera(phone);
        // A single accepted frame is enough: it sends one learn broadcast, releases the camera and
        // clears the field.
        frames(again, 1, 200);
        assertEquals(1, phone.sent("action_sight_line_gesture_learn").size());
        assertTrue(await(() -> shadowOf(again).isReleased()));
        assertNull(smartScreenCamera(phone));
    }

    @Test
    public void videoFaceDetectionSendsFaceHeldLostAndBack() {
        Probe phone = new Probe();
        phone.setting("oppo_gesture_video_face", 1);
        Phone.setTopActivity("com.android.gallery3d.app.MovieActivity");
        assertTrue(await(() -> phone.running("GestureVideoFaceDetection") != null));
        Camera camera = ReflectionHelpers.getField(phone.running("GestureVideoFaceDetection"), "mCamera");

        frames(camera, 3, 200);
        // After three accepted frames, nothing is written at 2.9 s and two values are written 0.2
        // s later, so the face has to be held for about 3 s.
        idle(Duration.ofMillis(2900));
        assertTrue(phone.values("com.oppo.gesture.video_face").isEmpty());
        idle(Duration.ofMillis(200));
        assertTrue(await(() -> phone.values("com.oppo.gesture.video_face").size() == 2));

        // Rejected frames, 1.1 s of quiet, then accepted frames again add two more values, so the
        // full sequence is 0, 1, 2, 1.
        frames(camera, 3, 20);
        idle(Duration.ofMillis(1100));
        frames(camera, 3, 200);
        idle(Duration.ofMillis(600));
        assertTrue(await(() -> phone.values("com.oppo.gesture.video_face").size() == 4));
        assertEquals(List.of(0, 1, 2, 1), phone.values("com.oppo.gesture.video_face"));
    }

    /**
     * Advances the main looper's clock by the given time, running the callbacks that fall due,
     * then lets the other threads settle.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Phone.settle();
    }
}

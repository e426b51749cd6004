/*
 * Robolectric test of the camera-sliding gesture setting. Turning the setting on must start the
 * engine with its activity list, and turning it off must stop the engine and end the running
 * action's handler thread.
 */
package com.oppo.gesture.action;

import static host.Probe.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import eyesight.service.common.ConstAndEnums;
import eyesight.service.gateway.EyeSightAPI;
import eyesight.service.service.EyeSightService;

import host.Phone;
import host.Probe;
import host.EyeCanRecorder;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSlideTest {
    @Test
    public void cameraSlidingSettingStartsTheEngineForItsActivitiesAndStopsIt() {
        Probe phone = new Probe();
        EyeCanRecorder app = new EyeCanRecorder();
        // Registering the recorder before the setting changes lets it capture the STATUS_START
        // message sent when the engine starts.
        EyeSightAPI.getInstance().RegisterEyeCanCallback(app);
        EyeSightService service = Phone.eyeSight;

        phone.setting("oppo_gesture_camera_sliding_photos", 1);
        assertTrue(await(() -> service.started && EyeSightAPI.getInstance().isRunning()
                && service.activities.size() == 5));
        assertEquals(4, service.echoFrames);
        // The activity key is a regular expression with escaped dots, so the lookup must use it
        // exactly as stored, backslashes included.
        assertEquals(Boolean.TRUE, service.activities.get("com\\.oppo\\.gallery3d\\.app\\.Gallery"));
        assertEquals(1, service.activities.values().stream().filter(on -> on).count());
        assertTrue(app.statuses.contains(ConstAndEnums.EyeCanMessage.STATUS_START));
        // The thread is captured while the action is still running, so that the test can still
        // check it after the setting is switched off.
        HandlerThread thread = ReflectionHelpers.getField(phone.running("GestureCameraSlide"), "mHandlerThread");

        phone.setting("oppo_gesture_camera_sliding_photos", 0);
        assertTrue(await(() -> !service.started && !EyeSightAPI.getInstance().isRunning()));
        assertTrue(await(() -> !thread.isAlive()));
    }
}

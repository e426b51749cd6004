/*
 * Sends kernel uevents to the screen switch observer that Phone.start registers, and checks the
 * screen sleeps and wake locks that follow.
 */
package com.oppo.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import java.time.Duration;

import host.Phone;
import host.ShadowUEventObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenSwitchObserverTest {
    @Test
    public void dispswitchUeventSleepsAndWakesTheScreenAndOtherDevicesDoNothing() {
        Phone.start();
        ScreenSwitchObserver observer = (ScreenSwitchObserver) ShadowUEventObserver.getObservers().get(0);
        PowerManager.WakeLock partial = ReflectionHelpers.getField(observer, "partial");
        PowerManager.WakeLock full = ReflectionHelpers.getField(observer, "full");

        // A uevent is a set of NUL-separated KEY=value pairs. A switch other than dispswitch must
        // not sleep the screen or take the partial lock.
        ShadowUEventObserver.sendUEvent("ACTION=change\0DEVPATH=/devices/virtual/switch/h2w\0SWITCH_STATE=1");
        assertEquals(0, Phone.SCREEN_SLEEPS.get());
        assertEquals(0, shadowOf(partial).getTimesHeld());

        ShadowUEventObserver.sendUEvent("ACTION=change\0DEVPATH=/devices/virtual/switch/dispswitch\0SWITCH_STATE=1");
        // A dispswitch change takes the full lock once and releases the partial lock, waiting up
        // to 20 s of idle time. In the end it has slept the screen once, taken the partial lock
        // once and holds neither lock.
        assertTrue(Phone.idleUntil(() -> shadowOf(full).getTimesHeld() == 1 && !partial.isHeld(),
                Duration.ofSeconds(20)));
        assertEquals(1, Phone.SCREEN_SLEEPS.get());
        assertFalse(full.isHeld());
        assertEquals(1, shadowOf(partial).getTimesHeld());
    }
}

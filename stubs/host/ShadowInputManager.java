/*
 * Stand-in for the phone's input system (not the product): a Robolectric shadow of
 * android.hardware.input.InputManager, named in robolectric.properties, that keeps each input
 * event injected into it, so that the host can see the keys an app sends.
 */
package host;

import android.hardware.input.InputManager;
import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(InputManager.class)
public class ShadowInputManager extends org.robolectric.shadows.ShadowInputManager {
    /** The events injected so far. */
    public static final List<InputEvent> INJECTED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        INJECTED.add(event);
        return true;
    }

    @Resetter
    public static void reset() {
        INJECTED.clear();
        org.robolectric.shadows.ShadowInputManager.reset();
    }
}

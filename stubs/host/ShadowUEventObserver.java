/*
 * Stand-in for the kernel's uevent socket (not the product): a Robolectric shadow of
 * android.os.UEventObserver. Observers are recorded with their match strings, without a thread;
 * the host hands in a uevent message through sendUEvent, and each observer whose match the
 * message holds gets onUEvent.
 */
package host;

import android.os.UEventObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(value = UEventObserver.class, isInAndroidSdk = false)
public class ShadowUEventObserver {
    private static final Map<UEventObserver, List<String>> observers = new LinkedHashMap<>();

    @RealObject
    private UEventObserver realObserver;

    @Implementation
    protected final void startObserving(String match) {
        synchronized (observers) {
            observers.computeIfAbsent(realObserver, o -> new ArrayList<>()).add(match);
        }
    }

    @Implementation
    protected final void stopObserving() {
        synchronized (observers) {
            observers.remove(realObserver);
        }
    }

    /** The kernel sends a uevent: keys and values as "KEY=value", separated by '\0'. */
    public static void sendUEvent(String message) {
        List<UEventObserver> matched = new ArrayList<>();
        synchronized (observers) {
            observers.forEach((observer, matches) -> {
                if (matches.stream().anyMatch(message::contains)) {
                    matched.add(observer);
                }
            });
        }
        for (UEventObserver observer : matched) {
            observer.onUEvent(new UEventObserver.UEvent(message));
        }
    }

    /** The observers now recorded, for a look at their state. */
    public static List<UEventObserver> getObservers() {
        synchronized (observers) {
            return new ArrayList<>(observers.keySet());
        }
    }

    @Resetter
    public static void reset() {
        synchronized (observers) {
            observers.clear();
        }
    }
}

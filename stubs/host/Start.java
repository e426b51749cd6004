/*
 * The start (stand-in for the phone's boot, not the product): brings the phone up under
 * Robolectric through Phone, sends the log to standard output, runs a few seconds and ends.
 */
package host;

import android.util.Log;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void boot() {
        ShadowLog.stream = System.out;
        Phone.start();
        Phone.idleUntil(() -> false, Duration.ofSeconds(3));
        Log.i("Start", "the phone ran; ending");
    }
}

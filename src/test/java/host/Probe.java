package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oppo.gesture.action.Gesture;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests look at on a phone brought up by Phone.start(). */
public final class Probe {
    public final Service service = Phone.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    public Probe() {
        this(true);
    }

    /** A phone with its gyroscope or, before a gesture asks for it, without. */
    public Probe(boolean gyroscope) {
        if (!gyroscope) {
            shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        }
    }

    public void setting(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
        Phone.settle();
    }

    /** The same sample, n times. */
    public static void samples(int n, int type, float... values) {
        for (int i = 0; i < n; i++) {
            Phone.sample(type, values);
        }
    }

    /** The phone's call state changes: TelephonyManager.EXTRA_STATE_IDLE, _RINGING or _OFFHOOK. */
    public void call(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    public void send(Intent intent) {
        app.sendBroadcast(intent);
        Phone.settle();
    }

    /** The activity on top, as the service's controller last heard of it. */
    public String top() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mController"), "mHandler"), "mlastApp");
    }

    /** The gesture that the service's manager runs under that name, or null. */
    public Gesture running(String name) {
        Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mController"), "mGestureManager");
        Map<String, Gesture> gestures = ReflectionHelpers.getField(
                ReflectionHelpers.getField(manager, "mgestureFactory"), "mGestureInstance");
        return gestures.get(name);
    }

    /** The running gesture catches its motion, as its recognizer would, once the controller has done its work. */
    public void fire(String name) {
        Phone.settle();
        ReflectionHelpers.callInstanceMethod(Gesture.class, running(name), "CatchTheGesture");
    }

    public List<Intent> sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /** The extra "values" of each broadcast sent with that action, in order. */
    public List<Integer> values(String action) {
        return sent(action).stream().map(i -> i.getIntExtra("values", -1)).collect(Collectors.toList());
    }

    /** How many listeners the sensor of that type has. */
    public long listeners(int type) {
        Sensor sensor = sensors.getDefaultSensor(type);
        return shadowOf(sensors).getListeners().stream()
                .filter(l -> shadowOf(sensors).hasListener(l, sensor)).count();
    }

    public static boolean await(BooleanSupplier condition) {
        return Phone.idleUntil(condition, Duration.ofSeconds(20));
    }
}

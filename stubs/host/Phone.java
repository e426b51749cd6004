/*
 * The host's part of the phone under Robolectric (stand-in, not the product): the hardware and
 * state that a phone gives the app, and the service start that the app asks for. The start
 * (Start) and every test bring the phone up through here.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IInterface;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.IWindowManager;

import com.oppo.gesture.action.GestureSmartScreenOn;
import com.oppo.gesture.manager.GestureData;
import com.oppo.gesture.monitor.TopActivityMonitor;
import com.oppo.gesture.sensormanager.GestureSensorManager;

import eyesight.service.common.EyeLogger;
import eyesight.service.gateway.EyeSightAPI;
import eyesight.service.gateway.EyeSightServiceGateway;
import eyesight.service.service.EyeSightService;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    public static final int TYPE_INFRARED = 33171014;
    public static final String LAUNCHER = "com.oppo.launcher.Launcher";
    static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, TYPE_INFRARED};
    static final String[] FEATURES = {"oppo.infrared.gesture.support",
            "eyesight.camera.gesture.music", "eyesight.camera.gesture.reader"};

    /** How often the power service was told to put the screen to sleep. */
    public static final AtomicInteger SCREEN_SLEEPS = new AtomicInteger();

    /** The EyeSight service app on the phone, bound for the gateway's intent. */
    public static EyeSightService eyeSight;

    private Phone() {
    }

    /**
     * Boots the phone: its sensors and its power and window services, then the app (its onCreate),
     * then what the phone holds (the task on top, the EyeSight service, cameras, screen brightness,
     * features), and last the service that the app asked to start.
     */
    public static Service start() {
        for (int type : SENSORS) {
            sensor(type);
        }
        SCREEN_SLEEPS.set(0);
        // A new process: the app's statics start empty, as on a boot.
        ReflectionHelpers.setStaticField(GestureData.class, "mSingleInstance", null);
        ReflectionHelpers.setStaticField(GestureData.class, "mListener", null);
        ReflectionHelpers.setStaticField(EyeSightAPI.class, "instance", null);
        ReflectionHelpers.setStaticField(EyeSightServiceGateway.class, "m_EyeService", null);
        ReflectionHelpers.setStaticField(EyeLogger.class, "m_enableLogs", false);
        EyeLogger.setM_bHasServiceLogs(true);
        GestureSensorManager.hasGyor = false;
        GestureSmartScreenOn.mIsStartDetect = false;
        GestureSmartScreenOn.mSmartScreenOnSwitch = false;
        ReflectionHelpers.setStaticField(TopActivityMonitor.class, "mIsRunning", false);
        // Robolectric runs no @Resetter of a shadow named in robolectric.properties: the last
        // boot's uevent observers and injected events go here.
        ShadowUEventObserver.reset();
        ShadowInputManager.reset();
        service(Context.POWER_SERVICE, IPowerManager.class, method -> {
            if (method.getName().equals("goToSleep")) {
                SCREEN_SLEEPS.incrementAndGet();
            }
            return null;
        });
        service(Context.WINDOW_SERVICE, IWindowManager.class,
                method -> method.getName().equals("getDefaultDisplayRotation")
                        ? ShadowDisplay.getDefaultDisplay().getRotation() : null);
        SystemProperties.set("persist.sys.assert.panic", "true");
        Application app = RuntimeEnvironment.getApplication();
        // The platform calls no onServiceDisconnected when an app unbinds; only when the service dies.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        setTopActivity(LAUNCHER);
        eyeSight = Robolectric.buildService(EyeSightService.class).create().get();
        Intent bind = new Intent("eyesight.service.service.EyeSightService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("eyesight.service.service", EyeSightService.class.getName()), eyeSight.onBind(bind));
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        for (String feature : FEATURES) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        Intent started = shadowOf(app).getNextStartedService();
        try {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service for " + started, e);
        }
    }

    /** A system service of the phone: it answers what the given function does, and the type's default else. */
    private static <T extends IInterface> void service(String name, Class<T> type, Function<Method, Object> answer) {
        ShadowServiceManager.addBinderService(name, type, type.cast(Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> {
                    Object value = answer.apply(method);
                    Class<?> returns = method.getReturnType();
                    return value != null || !returns.isPrimitive() || returns == void.class
                            ? value : Array.get(Array.newInstance(returns, 1), 0);
                })));
    }

    /** The phone's sensor of the given type; one is built in if the phone has none yet. */
    public static Sensor sensor(int type) {
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        SensorManager sensors = (SensorManager) system.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setName("sensor " + type);
            shadowOf(sensors).addSensor(sensor);
        }
        return sensor;
    }

    /** The running task on top is the given activity. */
    public static void setTopActivity(String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        String pkg = activity.substring(0, activity.lastIndexOf('.'));
        task.topActivity = new ComponentName(pkg, activity);
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** The sensor of that type gives a sample of at least 3 values, 20 ms after the last (50 Hz); the phone settles. */
    public static void sample(int type, float... values) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(Arrays.copyOf(values, Math.max(3, values.length)))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        settle();
    }

    /** Runs what is due on the main looper and on every other looper that runs. */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != main && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException e) {
                    // a thread that the app quit meanwhile takes no more work, and ends
                    if (!ended(looper.getThread())) {
                        throw e;
                    }
                }
            }
        }
        shadowOf(main).idle();
    }

    private static boolean ended(Thread thread) {
        try {
            thread.join(Duration.ofSeconds(20).toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    /**
     * Settles the phone, and lets the clock go on, until the condition holds or the deadline passes.
     * Once it holds, the phone settles again: the condition may have been seen in the middle of a thread's work.
     */
    public static boolean idleUntil(BooleanSupplier condition, Duration deadline) {
        long end = System.nanoTime() + deadline.toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
            if (condition.getAsBoolean()) {
                settle();
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}

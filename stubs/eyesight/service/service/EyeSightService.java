/*
 * Stand-in for the EyeSight camera-gesture service (not the product): that service is another app
 * on the phone, and camera gesture recognition is an engine that no served package gives. This
 * Service binds an IEyeSightService.Stub that keeps plain state: the callback, the engine's state
 * (told to the callback), the activity regexes and their states, and the settings as given.
 */
package eyesight.service.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import eyesight.service.common.ActivityConfig;
import eyesight.service.common.ConstAndEnums;
import eyesight.service.common.IEyeSightService;
import eyesight.service.common.IRemoteEyeCanCallback;
import eyesight.service.common.RemoteEyeCanMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EyeSightService extends Service {
    public static final String VERSION = "oppo-R829-android-3.2.0.3.9-12093-RC1__2014-01-27_12:44:01";

    public volatile String version = VERSION;
    public volatile IRemoteEyeCanCallback callback;
    public volatile boolean started;
    public final Map<String, Boolean> activities = new LinkedHashMap<>();
    public volatile int echoFrames;
    public volatile int[] mouseSpeed;
    public volatile float[] accCurve;
    public volatile float[] accSlope;
    public volatile String recordPath;
    public volatile boolean recording;
    public volatile boolean debug;
    public volatile boolean keyInject;
    public volatile boolean mouseControl;
    public volatile boolean feedback;
    public volatile int[] alertWindow;
    public volatile int[] displaySize;

    private void status(ConstAndEnums.EyeCanMessage message) throws RemoteException {
        if (callback != null) {
            callback.HandleEyeCanStatus(new RemoteEyeCanMessage(message.name()));
        }
    }

    private final IEyeSightService.Stub binder = new IEyeSightService.Stub() {
        public void StartEyeSightEngine(boolean bHasOutputWindow) throws RemoteException {
            started = true;
            status(ConstAndEnums.EyeCanMessage.STATUS_START);
        }

        public void StopEyeSightEngine() throws RemoteException {
            started = false;
            status(ConstAndEnums.EyeCanMessage.STATUS_STOP);
        }

        public boolean IsUserActionStart() {
            return started;
        }

        public void RegisterEyeServiceCallback(IRemoteEyeCanCallback cb) {
            callback = cb;
        }

        public void setActivityIntegrationState(String activity, boolean active) {
            synchronized (activities) {
                activities.put(activity, active);
            }
        }

        public List<String> getSupportedActivities() {
            List<String> enabled = new ArrayList<>();
            synchronized (activities) {
                activities.forEach((activity, on) -> {
                    if (on) {
                        enabled.add(activity);
                    }
                });
            }
            return enabled;
        }

        public ActivityConfig getActivityConfig(String activity) {
            synchronized (activities) {
                return Boolean.TRUE.equals(activities.get(activity))
                        ? new ActivityConfig(mouseControl, new ArrayList<ConstAndEnums.ActionType>()) : null;
            }
        }

        public void isKeyInjectOn(boolean bIsOn) {
            keyInject = bIsOn;
        }

        public void isMouseControllOn(boolean bIsOn) {
            mouseControl = bIsOn;
        }

        public void setAlertWindowPosition(int x, int y, int width, int height) {
            alertWindow = new int[] {x, y, width, height};
        }

        public void SetMouseAccelSpeed(int[] speed) {
            mouseSpeed = speed.clone();
        }

        public int[] GetMouseAccelSpeed() {
            return mouseSpeed;
        }

        public void RecordInternalMovie(boolean bIsContinuous) {
            recording = true;
        }

        public void StopRecording() {
            recording = false;
        }

        public void SaveRecording() throws RemoteException {
            if (callback != null) {
                callback.RecordingFinished();
            }
        }

        public void SetRecordPath(String path) {
            recordPath = path;
        }

        public void switchGesturesFeedbackON(boolean isON) {
            feedback = isON;
        }

        public void SetAccCurve(float[] curve, float[] slope) {
            accCurve = curve;
            accSlope = slope;
        }

        public void echoFilter(int nNumOfFrames) {
            echoFrames = nNumOfFrames;
        }

        public void stopEyeSightService() throws RemoteException {
            if (callback != null) {
                callback.unBindEyesightService();
            }
        }

        public void SetScreenDisplaySize(int width, int height) {
            displaySize = new int[] {width, height};
        }

        public String GetServiceVersion() {
            return version;
        }

        public void SetDebugOn(boolean bIsDebugOn) {
            debug = bIsDebugOn;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

/*
 * Bridges an app's EyeSightAPI calls to a remote EyeSight service bound over Binder, and turns the
 * service's callbacks back into calls on the app's EyeCanCallback. Most setters only store their
 * arguments in fields and add an EyeSightEngineTask to a blocking queue. The TaskThread worker
 * takes those tasks one at a time and makes the remote call with whatever the fields hold at that
 * moment. The worker is started from onServiceConnected, so tasks queued before the connection
 * wait until it is up. InitEyeSightEngine must run first, since it sets the context used for
 * binding, unbinding and the receiver. When the connection drops, onServiceDisconnected stops the
 * worker and ReConnectTaskThread rebinds and replays the setup.
 */
package eyesight.service.gateway;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import eyesight.service.common.ActivityConfig;
import eyesight.service.common.ConstAndEnums.EyeCanMessage;
import eyesight.service.common.EyeCanMultiUserOutput;
import eyesight.service.common.EyeLogger;
import eyesight.service.common.IEyeSightService;
import eyesight.service.common.IRemoteEyeCanCallback;
import eyesight.service.common.RemoteEyeCanMessage;
import eyesight.service.common.RemoteEyeCanOutput;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each queued setter writes the field or fields that the matching TaskThread case reads, and only
 * then enqueues the task. Keep the field write before the add, so the worker never takes a task
 * before its data is in place.
 */
public class EyeSightServiceGateway extends EyeSightAPI
{
    private final String TAG = "ServiceGateway";
    /**
     * Work items for the worker thread. Each mVal equals the constant's declaration position, from
     * 0 for START_EYESIGHT_ENGINE to 18 for SET_ECHO_FILTER. Inserting a constant in the middle
     * would shift the ordinals of later constants but not their hand-written values.
     */
    public enum EyeSightEngineTask
    {

        START_EYESIGHT_ENGINE(0), STOP_EYESIGHT_ENGINE(1), REGISTER_EYECAN_CALLBACK(2), PAUSE_SYSSIGHT_ENGINE(3), RESUME_SYSSIGHT_ENGINE(4), SUSPEND_SYSSIGHT_ENGINE(
                5), DESTROY_EYESIGHT_ENGINE(6), SET_INJECT_CONTROL(7), SET_SURFACE_OUTPUT(8), GET_SERVICE_VERSION(9), SET_MOUSE_ACCELERATION(
                10), START_RECORDING(11), STOP_RECORDING(12), SAVE_RECORDING(13),SET_RECORD_PATH(14),SWITCH_GESTURE_FEEDBACK(15), SET_MOUSE_ACC_CURVE(16), SET_ACTIVITY_STATE(17), SET_ECHO_FILTER(18);

        private final int            mVal;

        private EyeSightEngineTask(final int val)
        {
            mVal = val;
        }

        /**
         * Returns the number given in the declaration; it is not computed from ordinal().
         */
        public int Value()
        {
            return mVal;
        }
    }

    // Attributes
    private static IEyeSightService   m_EyeService            = null;
    /**
     * Loop condition of TaskThread. It is cleared by unBindEyesightService and set again in
     * onServiceConnected. Because it is public, outside code can also end the worker once its
     * current take() returns.
     */
    public boolean                    keepAlive               = true;

    /**
     * Set to true after every bindService call, whatever that call returns.
     */
    private boolean                   m_bHasBind              = false;
    /**
     * Sent as a pair by the SET_INJECT_CONTROL task: key injection first, then mouse control.
     */
    private boolean                   m_bHasMouseControl;
    private boolean                   m_bHasKeyInject;
    /**
     * Passed to RecordInternalMovie by the START_RECORDING task; StartRecording overwrites it
     * before queueing.
     */
    private boolean m_bIsContinuousRecording = true;  // defualt is taking a continuous movie
    /**
     * Read by the START task and by ReConnectTaskThread when it restarts recognition after a
     * reconnect.
     */
    private boolean                   m_bHasOutputWindow      = false;
    /**
     * Null until InitEyeSightEngine runs. Binding, unbinding, stopService and receiver
     * registration all dereference it.
     */
    public Context                    m_context               = null;
    /**
     * App-side listener. Every forwarding method of mCallback checks it for null and only logs
     * when none is set, so events arriving before RegisterEyeCanCallback are not delivered.
     */
    private EyeCanCallback            m_eyeCanCallBack;
    /**
     * Two entries, X then Y, as the setter's log lines show. The worker forwards the array only
     * when its length is exactly 2.
     */
    private int[]                     m_nMouseAccelSpeed;
    /**
     * Stored by reference in setAccCurve, not copied. Changes the caller makes to the arrays
     * before the worker runs SET_MOUSE_ACC_CURVE are what gets sent.
     */
    private float[] mAccCurve;
    private float[] mAccSlope;
    private Thread                    m_ReConnectTaskMachine;
    /**
     * Set true after a queued START reaches the service and false after a STOP.
     * ReConnectTaskThread reads it to decide whether to restart recognition after a reconnect.
     */
    private boolean m_bIsRecognitionActivated;
    /**
     * While null, a SET_RECORD_PATH task sends nothing.
     */
    private String m_sRecordPath;
    private boolean isGestureFeedbackON = true;
    /**
     * Device paths passed to SetEventDevices, but only by ReConnectTaskThread after a reconnect.
     */
    private String KEYBOARDDEV             = "/dev/input/event0";
    private String MOUSEDEV               = "/dev/input/event1";
    /**
     * Created without a capacity, so add() does not block callers. Producers are any caller
     * thread; the only consumer is TaskThread's take().
     */
    private LinkedBlockingQueue<EyeSightEngineTask> m_EyeSightBlockingQueue = new LinkedBlockingQueue<EyeSightEngineTask>();
    /**
     * Created unstarted by InitEyeSightEngine and started by onServiceConnected.
     * onServiceDisconnected nulls it after interrupting it, if it is still alive.
     */
    private Thread                    m_TaskMachine           = null;
    /**
     * Tracks the service's STATUS_START and STATUS_STOP reports, not the queued START and STOP
     * tasks.
     */
    private boolean                   m_bIsEngineRunning      = false;
    /**
     * FIFO of activity states. One entry is added before each SET_ACTIVITY_STATE task and each
     * such task removes one, so entries and tasks pair up in the same order.
     */
    private Queue m_qActivityState = new ConcurrentLinkedQueue<ActivityIntegrationState>();
    /**
     * Guards fgActivity. A binder thread writes it in HandleActivityChange, and app threads read
     * it in getCurrentActivityConfig.
     */
    private final Object mGetConfigLock = new Object();
    private ActivityConfig fgActivity;

    // Service's intent for binding
    private static final Intent       INTENT                  = new Intent("eyesight.service.service.EyeSightService");
    /**
     * One instance is reused for every HandleEyeCanOutput call, and only index 0 of its output
     * array is filled. A listener that keeps the reference sees it overwritten by the next frame.
     */
    private EyeCanMultiUserOutput     eyeCanOutput            = new EyeCanMultiUserOutput(1); // default value os 1.

    // Parameters to be passed to the Service when it starts
    private int                       m_nGravity              = 49; // centered horizontally, at the top
    /**
     * Defaults for the alert window. setAlertWindowPosition overwrites all four values, and
     * ReConnectTaskThread resends the last ones.
     */
    private int                       m_nOutputWindowWidth    = 160;
    private int                       m_nOutputWindowHeight   = 120;
    private int                       m_nOutputWindowPositionX = 160;
    private int                       m_nOutputWindowPositionY = 120;

    /** A flag that signals whether or not the version mismatch between the
     * library and the service was detected. This flag is set in
     * onServiceConnected and checked in GetVersion().
     */
    private boolean                   m_bVersionMismatch      = false;
    /**
     * Overwritten by echoFilter just before it queues SET_ECHO_FILTER; the worker sends whatever
     * value is here when the task runs.
     */
    private int m_nNumOfFrames=22;

    /**
     * Only fills in the default mouse speeds. Nothing is bound or started until InitEyeSightEngine
     * runs.
     */
    public EyeSightServiceGateway()
    {
        m_nMouseAccelSpeed = new int[2];
        m_nMouseAccelSpeed[0] = 120;
        m_nMouseAccelSpeed[1] = 170;
    }

    /**
     * Sets up logging and the context, creates a new worker Thread object without starting it, and
     * binds. The worker starts in onServiceConnected once the bind completes. A second call
     * replaces m_TaskMachine with another unstarted thread and binds again with the same
     * connection object.
     */
    @Override
    public void InitEyeSightEngine(Context aContext)
    {
        EyeLogger.init(aContext);
        EyeLogger.Log(TAG,"InitEyeSightEngine----ServiceGateway");
        m_context = aContext;

        EyeLogger.Log(TAG,"bef new thread  ----ServiceGateawy");
        m_TaskMachine = new Thread(new TaskThread());
        doBindService();
    }

    /**
     * Only the app listener is stored here. The queued task registers the gateway's own mCallback
     * stub with the service, and that stub relays events to this listener. onServiceConnected also
     * registers mCallback, so the service can receive the same registration twice.
     */
    @Override
    public void RegisterEyeCanCallback(EyeCanCallback aCallbackClient)
    {
        EyeLogger.Log(TAG,"RegisterEyeCanCallback----ServiceGateawy");

        m_eyeCanCallBack = aCallbackClient;
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.REGISTER_EYECAN_CALLBACK);
    }

    /**
     * The flag is stored first so the worker reads it when START runs. If the service is unbound
     * but a context is known, InitEyeSightEngine rebinds; the START task then waits in the queue
     * until the new connection starts a worker.
     */
    @Override
    public void StartEyeSightEngine(boolean bHasOutputWindow)
    {
        m_bHasOutputWindow = bHasOutputWindow;
        EyeLogger.Log(TAG,"StartEyeSightEngine----ServiceGateawy");

        if ((m_EyeService == null) && (m_context != null))
        { // Re Init here
            InitEyeSightEngine(m_context);
        }
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.START_EYESIGHT_ENGINE);
    }

    /**
     * Queued. After the remote stop returns, the worker waits 1200 ms before marking recognition
     * inactive and taking the next task.
     */
    @Override
    public void StopEyeSightEngine()
    {
        EyeLogger.Log(TAG,"StopEyeSightEngine----ServiceGateawy");
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.STOP_EYESIGHT_ENGINE);

    }

    /**
     * The only consumer of m_EyeSightBlockingQueue, so remote calls made through it run one at a
     * time in queue order. A RemoteException ends only the current task. An interrupt while
     * blocked, or any other exception, ends the thread.
     */
    class TaskThread implements Runnable
    {

        public TaskThread()
        {

        }

        @Override
        public void run()
        {
            EyeLogger.Log(TAG ,"Runnable run  ----TaskThread");
            try
            {
                EyeLogger.Log(TAG,"Runnable @@@ run  ----TaskThread");
                while (keepAlive)
                {
                    // Checked before each take(). If the proxy is null the thread returns and
                    // leaves the remaining tasks queued.
                    if (m_EyeService != null)
                    {
                        // Blocks until a task arrives. onServiceDisconnected and
                        // unBindEyesightService interrupt this wait to end the thread.
                        EyeSightEngineTask NextTask = m_EyeSightBlockingQueue.take();
                        try
                        {
                        EyeLogger.Log(TAG ,"get next task  ----TaskThread: " + NextTask);
                        switch (NextTask)
                        {
                            case START_EYESIGHT_ENGINE:
                                EyeLogger.Log(TAG ,"StartEyeSightEngine----TaskThread");
                                m_EyeService.StartEyeSightEngine(m_bHasOutputWindow);
                                // Set only when the remote start returns without a
                                // RemoteException.
                                m_bIsRecognitionActivated = true;

                                break;

                            case STOP_EYESIGHT_ENGINE:
                                EyeLogger.Log(TAG ,"StopEyeSightEngine----TaskThread");
                                m_EyeService.StopEyeSightEngine();
                                // Holds the worker, and every task queued behind it, for 1.2 s
                                // before the flag changes.
                                Thread.sleep(1200);
                                m_bIsRecognitionActivated = false;
                                break;

                            case REGISTER_EYECAN_CALLBACK:
                                EyeLogger.Log(TAG ,"RegisterEyeCanCallback----TaskThread");

                                // Registers the gateway's stub rather than m_eyeCanCallBack; the
                                // stub forwards to the app listener.
                                m_EyeService.RegisterEyeServiceCallback(mCallback);
                                break;

                            case SET_INJECT_CONTROL:
                                EyeLogger.Log(TAG ,"Setting Inject Control----TaskThread");

                                m_EyeService.isKeyInjectOn(m_bHasKeyInject);
                                m_EyeService.isMouseControllOn(m_bHasMouseControl);

                                break;

                            case SET_SURFACE_OUTPUT:
                                EyeLogger.Log(TAG ,"Surface Output  ----TaskThread");

                                // Waits 1.5 s before applying the stored position and size; other
                                // queued tasks wait behind it.
                                Thread.sleep(1500);

                                // Reads all four fields now. If setAlertWindowPosition ran twice
                                // before this task, both queued tasks send the second set of
                                // values.
                                m_EyeService.setAlertWindowPosition(m_nOutputWindowPositionX, m_nOutputWindowPositionY, m_nOutputWindowWidth,
                                        m_nOutputWindowHeight);

                                break;

                            case SET_MOUSE_ACCELERATION:
                                EyeLogger.Log(TAG ,"Setting Mouse Acceleration Speed----TaskThread");
                                // Example: a three-element array from SetMouseAccelSpeed is stored
                                // but never sent, since only a length of 2 passes this check.
                                if (m_nMouseAccelSpeed.length == 2)
                                    m_EyeService.SetMouseAccelSpeed(m_nMouseAccelSpeed);
                                break;

                             case START_RECORDING:
                                 EyeLogger.Log(TAG ,"Starting Recording----TaskThread");
                                 m_EyeService.RecordInternalMovie(m_bIsContinuousRecording);
                                 break;

                             case STOP_RECORDING:
                                 EyeLogger.Log(TAG ,"Stopping Recording----TaskThread");
                                 m_EyeService.StopRecording();
                                 break;

                             case SAVE_RECORDING:
                                 EyeLogger.Log(TAG ,"Saving Recording----TaskThread");
                                 m_EyeService.SaveRecording();
                                 break;

                            case SET_RECORD_PATH:
                                EyeLogger.Log(TAG ,"Setting Record Path----TaskThread");
                                if(m_sRecordPath != null)
                                {
                                    m_EyeService.SetRecordPath(m_sRecordPath);
                                }
                                break;
                            case SWITCH_GESTURE_FEEDBACK:
                                EyeLogger.Log(TAG ,"Switch gestures feedback ON :"+isGestureFeedbackON+"----TaskThread");
                                m_EyeService.switchGesturesFeedbackON(isGestureFeedbackON);
                                break;
                            case SET_MOUSE_ACC_CURVE:
                                EyeLogger.Log(TAG ,"Setting Mouse Acceleration Curve----TaskThread");
                                m_EyeService.SetAccCurve(mAccCurve, mAccSlope);
                                break;
                            case SET_ACTIVITY_STATE:
                                // remove() takes the oldest state and throws on an empty queue;
                                // the outer catch would then end the thread. Adding one entry per
                                // task keeps the queue non-empty at this point.
                                ActivityIntegrationState state = (ActivityIntegrationState)m_qActivityState.remove();
                                m_EyeService.setActivityIntegrationState(state.m_sActivityName, state.m_bActivityState);
                                break;

                        case SET_ECHO_FILTER:
                            EyeLogger.Log(TAG, "Setting the echo filter");
                            if (m_EyeService != null) {
                                m_EyeService.echoFilter(m_nNumOfFrames);
                            }

                        }
                        }
                        catch (RemoteException e)
                        {
                            // Logged and skipped; the loop continues with the next task.
                            EyeLogger.Log(TAG ,"exception thrown while running " + NextTask + "----TaskThread");
                        }

                    }
                    else
                    {
                        return;
                    }

                }
            }
            catch (InterruptedException e)
            {

                // Reached when onServiceDisconnected or unBindEyesightService interrupts the
                // blocked take(), or a Thread.sleep inside a task.
                EyeLogger.Log(TAG ,"Thread Interrupted----TaskThread");
            }
            catch (Exception e)
            {

                // Any other failure, such as remove() on an empty state queue, also ends the
                // thread rather than just the current task.
                EyeLogger.Log(TAG ,"General Thread Exception----TaskThread");
            }

        }

    }

    /**
     * Returns the library's Version.version unless onServiceConnected found the service reporting
     * a different string. In that case every call also sends ERR_VERSION_MISMTACH_DETECTED to the
     * listener again and returns a fixed text instead of a version.
     */
    @Override
    public String GetVersion()
    {

        String strVersion;
        if (m_bVersionMismatch)
        {
            if (m_eyeCanCallBack != null)
                m_eyeCanCallBack.HandleEyeCanError(EyeCanMessage.ERR_VERSION_MISMTACH_DETECTED);
            strVersion = "Version Mismatch found";
            EyeLogger.m_ServiceLog("ServiceGateway","Version Mismatch found");
        }
        else
            strVersion = Version.version;
        return strVersion;
    }

    /**
     * The log lines read indices 0 and 1, so an array shorter than 2 throws before anything is
     * stored. The values are copied into a new array, so later changes by the caller do not reach
     * the queued task.
     */
    @Override
    public void SetMouseAccelSpeed(int[] nMouseAccelSpeed)
    {
        EyeLogger.Log(TAG, "MouseAccelSpeedX is = "+nMouseAccelSpeed[0]);
        EyeLogger.Log(TAG, "MouseAccelSpeedY is = "+nMouseAccelSpeed[1]);

        m_nMouseAccelSpeed = new int[nMouseAccelSpeed.length];
        for(int ind = 0 ; ind < nMouseAccelSpeed.length ; ind++)
        {
            m_nMouseAccelSpeed[ind] = nMouseAccelSpeed[ind];
        }
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_MOUSE_ACCELERATION);
    }

    /**
     * The arrays are stored before queueing so the worker sends exactly these. The base
     * implementation is called after the task is queued.
     */
    @Override
    public void setAccCurve(float[] AccCurve, float[] AccSlope)
    {
        mAccCurve = AccCurve;
        mAccSlope = AccSlope;

        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_MOUSE_ACC_CURVE);

        super.setAccCurve(AccCurve, AccSlope);
    }

    /**
     * The state is added before the task, so the worker always finds a matching entry. Two quick
     * calls give two tasks that send both states in call order, unlike the single-field setters
     * where only the latest value is sent.
     */
    @Override
    public void setActivityIntegrationState(String activityClass, boolean active)
    {
        m_qActivityState.add(new ActivityIntegrationState(activityClass, active));
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_ACTIVITY_STATE);
    }

    /**
     * True between a STATUS_START and a STATUS_STOP from the service. A START that is still queued
     * does not change it.
     */
    @Override
    public boolean isRunning()
    {
        return m_bIsEngineRunning;
    }

    /**
     * A null path is stored and queued, but the worker then makes no remote call.
     */
    @Override
    public void SetRecordPath(String sRecordPath)
    {
        m_sRecordPath = sRecordPath;
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_RECORD_PATH);
    }

    /**
     * Queries the service directly on the calling thread, bypassing the queue. Returns null when
     * unbound, and the base class's value when the remote call throws.
     */
    @Override
    public int[] GetMouseAccelSpeed()
    {
        int[] nSpeed = null;
        if (m_EyeService == null)
        {
            return nSpeed;
        }
        try
        {
            nSpeed = m_EyeService.GetMouseAccelSpeed();
        }
        catch (RemoteException e)
        {
            EyeLogger.Log(TAG ,"exception thrown in GetMouseAccelSpeed");
            nSpeed = super.GetMouseAccelSpeed();
        }
        return nSpeed;
    }

	// Destroy engine (remove service)
	@Override
	public void DestroyEngine()
	{
		// Acts only while bound. It asks the service to stop itself, then calls stopService with
		// the shared intent carrying this app's package name. A RemoteException from the first
		// step is printed, and the second step still runs.
		if(m_EyeService != null)
		{
			try
			{
				m_EyeService.stopEyeSightService();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}

			// INTENT is static, so this extra is written into the single intent that every gateway
			// instance binds and stops with.
			INTENT.putExtra("PACKAGE_NAME",m_context.getPackageName());
			m_context.stopService(INTENT);
		}
		
	}

    /**
     * Stores position and size, then queues SET_SURFACE_OUTPUT. The worker waits 1.5 s before
     * sending them in the order x, y, width, height.
     */
    @Override
    public void setAlertWindowPosition(int nOutputWindowPositionX, int nOutputWindowPositionY, int width, int height)
    {
        m_nOutputWindowWidth = width;
        m_nOutputWindowHeight = height;
        m_nOutputWindowPositionX = nOutputWindowPositionX;
        m_nOutputWindowPositionY = nOutputWindowPositionY;
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_SURFACE_OUTPUT);
        EyeLogger.m_ServiceLog("ServiceLogs","Surface position in GW is set to " + nOutputWindowPositionX + "X" + nOutputWindowPositionY);
    }

    /**
     * A direct remote call, not queued. When unbound, only the base class receives the size, and
     * nothing here resends it to the service on a later connection.
     */
    @Override
    public void SetScreenDisplayResolution(int width, int height)
    {
        if(m_EyeService != null)
        {
            try
            {
                m_EyeService.SetScreenDisplaySize(width, height);
            }
            catch (RemoteException e)
            {
                EyeLogger.Log(TAG ,"exception thrown while setting display resolution in gateway");
            }
        }
        super.SetScreenDisplayResolution(width, height);
    }

    public void PauseEyeSightEngine(EyeCanCallback aCallbackClient)
    {
        EyeLogger.Log(TAG ,"PauseEyeSightEngine----ServiceGateawy");

        m_EyeSightBlockingQueue.add(EyeSightEngineTask.PAUSE_SYSSIGHT_ENGINE);
    }

    public void ResumeEyeSightEngine(EyeCanCallback aCallbackClient)
    {
        EyeLogger.Log(TAG ,"ResumeEyeSightEngine----ServiceGateawy");

        m_EyeSightBlockingQueue.add(EyeSightEngineTask.RESUME_SYSSIGHT_ENGINE);
    }

    public void SuspendEyeSightEngine()
    {
        EyeLogger.Log(TAG ,"SuspendEyeSightEngine----ServiceGateawy");

        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SUSPEND_SYSSIGHT_ENGINE);
    }

    /**
     * The flag is read when the task runs, so two quick toggles send the final value twice.
     */
    @Override
    public void switchGesturesFeedbackON(boolean isON)
    {
        isGestureFeedbackON = isON;
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SWITCH_GESTURE_FEEDBACK);
    }

    /**
     * Binder stub that the service calls into. Android runs incoming binder calls on the process's
     * binder thread pool, so these methods run off the main thread and can overlap with
     * TaskThread. Every method except HandleServiceMessage and unBindEyesightService forwards to
     * m_eyeCanCallBack when it is set.
     */
    private IRemoteEyeCanCallback mCallback = new IRemoteEyeCanCallback.Stub()
                                                     {

                                                         public void HandleServiceMessage(String sMessage) throws RemoteException
                                                         {

                                                         };

                                                         // Stores the config under the lock before
                                                         // forwarding, so getCurrentActivityConfig returns it
                                                         // even when no listener is registered.
                                                         public void HandleActivityChange(String sActivity, ActivityConfig ActivityCfg) throws RemoteException
                                                         {

                                                             synchronized (mGetConfigLock)
                                                             {
                                                                 fgActivity = ActivityCfg;
                                                             }
                                                             if (m_eyeCanCallBack == null)
                                                             {
                                                                 EyeLogger.Log(TAG ,"HandleActivityChange null == m_eyeCanCallBack ERROR !");
                                                             }
                                                             else
                                                             {
                                                                 m_eyeCanCallBack.HandleActivityChange(sActivity, ActivityCfg);
                                                             }
                                                         }

                                                         @Override
                                                         public void HandleEyeCanError(RemoteEyeCanMessage sClientMessage) throws RemoteException
                                                         {
                                                             if (m_eyeCanCallBack == null)
                                                             {
                                                                 EyeLogger.Log(TAG ,"HandleEyeCanError null == m_eyeCanCallBack ERROR !");
                                                             }
                                                             else
                                                             {
                                                                 if (sClientMessage != null)
                                                                 {
                                                                     // Maps the remote enum to the local EyeCanMessage by
                                                                     // position. If the remote constant's ordinal is 4,
                                                                     // values()[4] is chosen, so both enums must list
                                                                     // their constants in the same order and the local
                                                                     // one must be at least as long. A null message is
                                                                     // ignored.
                                                                     EyeCanMessage eyeEyeCanMessage = EyeCanMessage.values()[sClientMessage.nEyeCanMessage.ordinal()];
                                                                     m_eyeCanCallBack.HandleEyeCanError(eyeEyeCanMessage);
                                                                 }
                                                             }
                                                         }

                                                         // Copies one frame field by field into the shared
                                                         // eyeCanOutput, user slot 0 only. Hand 0 gets the
                                                         // remote fConfidenceLvl0 and hand 1 gets
                                                         // fConfidenceLvl1, and the remote hand array must
                                                         // hold at least two entries.
                                                         @Override
                                                         public void HandleEyeCanOutput(RemoteEyeCanOutput sOutput) throws RemoteException
                                                         {

                                                             // The same log line covers both a missing listener
                                                             // and a null frame.
                                                             if (m_eyeCanCallBack == null || null == sOutput)
                                                             {
                                                                 EyeLogger.Log(TAG ,"HandleEyeCanOutput null == m_eyeCanCallBack ERROR !");
                                                             }
                                                             else
                                                             {

                                                                 eyeCanOutput.nFps = sOutput.nFps;
                                                                 eyeCanOutput.nUserState = sOutput.nUserState;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.nHandsDistance = sOutput.nRHandsData.nHandsDistance;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.nHandsTheta = sOutput.nRHandsData.nHandsTheta;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.nMouseControllingIndex = sOutput.nRHandsData.nMouseControllingIndex;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].nObjectX = sOutput.nRHandsData.sRHandsDataOutput[0].nObjectX;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].nObjectY = sOutput.nRHandsData.sRHandsDataOutput[0].nObjectY;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].nObjectMapX = sOutput.nRHandsData.sRHandsDataOutput[0].nObjectMapX;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].nObjectMapY = sOutput.nRHandsData.sRHandsDataOutput[0].nObjectMapY;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].nObjectType = sOutput.nRHandsData.sRHandsDataOutput[0].nObjectType;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].mMetadata.nEndofFOV = sOutput.nRHandsData.sRHandsDataOutput[0].nEndofFOV;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].bIsLeftSide = sOutput.nRHandsData.sRHandsDataOutput[0].bIsLeftSide;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[0].fConfidenceLvl0 = sOutput.nRHandsData.sRHandsDataOutput[0].fConfidenceLvl0;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectX = sOutput.nRHandsData.sRHandsDataOutput[1].nObjectX;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectY = sOutput.nRHandsData.sRHandsDataOutput[1].nObjectY;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectMapX = sOutput.nRHandsData.sRHandsDataOutput[1].nObjectMapX;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectMapY = sOutput.nRHandsData.sRHandsDataOutput[1].nObjectMapY;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectType = sOutput.nRHandsData.sRHandsDataOutput[1].nObjectType;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].mMetadata.nEndofFOV = sOutput.nRHandsData.sRHandsDataOutput[1].nEndofFOV;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].bIsLeftSide = sOutput.nRHandsData.sRHandsDataOutput[1].bIsLeftSide;
                                                                 eyeCanOutput.aOutputArray[0].sTwoHandsData.sHandsData[1].fConfidenceLvl1 = sOutput.nRHandsData.sRHandsDataOutput[1].fConfidenceLvl1;
                                                                 eyeCanOutput.aOutputArray[0].nActionState = sOutput.nActionState;
                                                                 eyeCanOutput.aOutputArray[0].nActionType = sOutput.nActionType;
                                                                 // Passes the shared object, so the listener must
                                                                 // copy anything it keeps beyond this call.
                                                                 m_eyeCanCallBack.HandleEyeCanOutput(eyeCanOutput);
                                                             }

                                                         }

                                                         @Override
                                                         public void HandleEyeCanStatus(RemoteEyeCanMessage sClientMessage) throws RemoteException
                                                         {

                                                             if (m_eyeCanCallBack == null)
                                                             {
                                                                 EyeLogger.Log(TAG ,"HandleEyeCanStatus null == m_eyeCanCallBack ERROR !");
                                                             }
                                                             else
                                                             {
                                                                 if (sClientMessage != null)
                                                                 {
                                                                     EyeCanMessage eyeEyeCanMessage = EyeCanMessage.values()[sClientMessage.nEyeCanMessage.ordinal()];
                                                                     // m_bIsEngineRunning is updated before forwarding,
                                                                     // so isRunning already reflects the new status while
                                                                     // the listener runs.
                                                                     if (EyeCanMessage.STATUS_START == eyeEyeCanMessage)
                                                                     {
                                                                         m_bIsEngineRunning = true;
                                                                     }
                                                                     if (EyeCanMessage.STATUS_STOP == eyeEyeCanMessage)
                                                                     {
                                                                         m_bIsEngineRunning = false;
                                                                     }
                                                                     m_eyeCanCallBack.HandleEyeCanStatus(eyeEyeCanMessage);
                                                                 }

                                                             }
                                                         }

                                                         // Called by the service to drop the link. The proxy
                                                         // is nulled and keepAlive cleared first so the
                                                         // worker loop exits; the worker is then interrupted
                                                         // out of take(), the app unbinds, and pending tasks
                                                         // are discarded. Android does not call
                                                         // onServiceDisconnected for a client's own
                                                         // unbindService, so no reconnect starts from this
                                                         // path.
                                                         @Override
                                                         public void unBindEyesightService() throws RemoteException
                                                         {

                                                             m_EyeService = null;
                                                             keepAlive = false;
                                                             if (m_TaskMachine != null)
                                                             {
                                                                 m_TaskMachine.interrupt();
                                                             }

                                                             m_context.unbindService(EyeSightServiceConnection);

                                                             m_EyeSightBlockingQueue.clear();

                                                         }

                                                         @Override
                                                         public void RecordingFinished() throws RemoteException
                                                         {
                                                         
                                                         		if(m_eyeCanCallBack == null)
                                                         		{
                                                         			 EyeLogger.Log(TAG ,"RecordingFinished null == m_eyeCanCallBack ERROR !");
                                                         		}
                                                         		else
                                                         		{
                                                         			m_eyeCanCallBack.RecordingFinished();
                                                         		}
                                                         }

                                                     };

    /**
     * Both flags are stored before queueing. The worker sends key injection first and mouse
     * control second, as two separate remote calls.
     */
    @Override
    public void ControlInjectEvents(boolean bHasMouseControl, boolean bHasKeyInject)
    {
        EyeLogger.Log(TAG, "ControlInjectEvents----ServiceGateawy");

        m_bHasKeyInject = bHasKeyInject;
        m_bHasMouseControl = bHasMouseControl;

        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_INJECT_CONTROL);
        
        EyeLogger.m_ServiceLog("ServiceLogs","bHasMouseControl is: " + bHasMouseControl);
        EyeLogger.m_ServiceLog("ServiceLogs","bHasKeyInject is: " + bHasKeyInject);
    }
    
    
    @Override
    public void StartRecording(boolean bIsContinousRecording)
    {
    	// Read when START_RECORDING runs, so a second call before dispatch decides the mode for
    	// both tasks.
    	m_bIsContinuousRecording = bIsContinousRecording;
    	m_EyeSightBlockingQueue.add(EyeSightEngineTask.START_RECORDING);
    }
    
    
    /**
     * Queues the remote stop, then runs the base class's version at once without waiting for the
     * task.
     */
    @Override
    public void StopAutoRecording()
    {
    	m_EyeSightBlockingQueue.add(EyeSightEngineTask.STOP_RECORDING);
        super.StopAutoRecording();
    }
    
    
    @Override
    public void DumpRecording()
    {
    	m_EyeSightBlockingQueue.add(EyeSightEngineTask.SAVE_RECORDING);   	
    }

    /**
     * A direct call on the caller's thread. It does nothing when unbound, and the setting is not
     * kept for a later connection.
     */
    @Override
    public void isServiceDebugOn(boolean bIsdebugOn)
    {
        if(m_EyeService != null)
        {
            try
            {
                m_EyeService.SetDebugOn(bIsdebugOn);
            }
            catch (RemoteException e)
            {
                EyeLogger.Log(TAG ,"exception thrown while calling isServiceDebugOn");
            }
        }
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection EyeSightServiceConnection  = new ServiceConnection()
                                                         {
                                                             // Runs when a bind completes, including after each
                                                             // rebind. It stores the service proxy, re-arms the
                                                             // one-shot disconnection receiver, and starts the
                                                             // worker so queued tasks flow. It then registers
                                                             // mCallback and compares versions directly on this
                                                             // thread.
                                                             public void onServiceConnected(ComponentName className, IBinder service)
                                                             {

                                                                 // This is called when the connection with the service has
                                                                 // been
                                                                 // established, so we have to connect the interface and
                                                                 // to the
                                                                 // service object, and call the listener to inform the
                                                                 // app that
                                                                 // the session is established.

                                                                 m_EyeService = IEyeSightService.Stub.asInterface(service);

                                                                 try
                                                                 {
                                                                     m_context.unregisterReceiver(m_broadcastReceiver);
                                                                 }
                                                                 catch (IllegalArgumentException e)
                                                                 {
                                                                     // not registered: the last connection's receiver had its broadcast
                                                                 }
                                                                 // A fresh filter for the single action the receiver
                                                                 // is registered for.
                                                                 m_filter = new IntentFilter();
                                                                 m_filter.addAction("eyesight.service.service.SERVICE_READY_FOR_DISCONNECTION");
                                                                 m_context.registerReceiver(m_broadcastReceiver, m_filter);


                                                                 // Set again here because unBindEyesightService
                                                                 // clears it; without this, a new worker would exit
                                                                 // at once.
                                                                 keepAlive = true;
                                                                 // Null after onServiceDisconnected interrupted a
                                                                 // live worker; otherwise this is the thread that
                                                                 // InitEyeSightEngine created.
                                                                 if(m_TaskMachine == null)
                                                                 {
                                                                     m_TaskMachine = new Thread(new TaskThread());

                                                                 }

                                                                 if(!m_TaskMachine.isAlive())
                                                                 {
                                                                     EyeLogger.Log(TAG ,"calling START thread ----ServiceGateawy");
                                                                     m_TaskMachine.start();
                                                                 }
                                                                 else
                                                                 {
                                                                     EyeLogger.Log(TAG ,"onServiceConnected  ---- is alive");
                                                                 }
                                                                 
                                                                 try
                                                                 {
                                                                     // Registered directly here as well as through any
                                                                     // queued REGISTER task, so the service is linked
                                                                     // even if RegisterEyeCanCallback was never called.
                                                                     m_EyeService.RegisterEyeServiceCallback(mCallback);
                                                                     // check version compatibility
                                                                     String serverVersion = m_EyeService.GetServiceVersion();
                                                                     // Exact string match; any difference sets the
                                                                     // mismatch flag that GetVersion reports. The
                                                                     // listener is told now only if one is already
                                                                     // registered; otherwise it learns of the mismatch
                                                                     // through GetVersion.
                                                                     if (!serverVersion.equals(Version.version))
                                                                     {
                                                                         m_bVersionMismatch = true;
                                                                         if (m_eyeCanCallBack != null)
                                                                         {
                                                                             m_eyeCanCallBack.HandleEyeCanError(EyeCanMessage.ERR_VERSION_MISMTACH_DETECTED);
                                                                             EyeLogger.m_ServiceLog("ServiceGateway","ERR_VERSION_MISMTACH_DETECTED");
                                                                         }
                                                                     }
                                                                 }
                                                                 catch (RemoteException e)
                                                                 {
                                                                     EyeLogger.Log(TAG ,"exception thrown in onServiceConnected");
                                                                 }
                                                                 EyeLogger.m_ServiceLog("ServiceLogs","onServiceConnected");
                                                             }

                                                             // Stops the worker, clears the proxy and hands
                                                             // recovery to ReConnectTaskThread, so that rebinding
                                                             // and its pauses run off this callback's thread.
                                                             public void onServiceDisconnected(ComponentName className)
                                                             {
                                                                 // This is called when the connection with the service has
                                                                 // been
                                                                 // unexpectedly disconnected. It will be called only if
                                                                 // the
                                                                 // service crashes.
                                                                 EyeLogger.m_ServiceLog("ServiceLogs","onServiceDisconnected");
                                                                 
                                                                 // A live worker is interrupted out of take() and the
                                                                 // field nulled, so onServiceConnected builds a new
                                                                 // thread instead of reusing this one.
                                                                 if(m_TaskMachine.isAlive())
                                                                 {
                                                                     EyeLogger.Log("ServiceLogs","interrupt m_TaskMachine");
                                                                     m_TaskMachine.interrupt();
                                                                     m_TaskMachine = null;
                                                                 }
                                                                 
                                                                 try
                                                                 {
                                                                     Thread.sleep(1000);
                                                                 }
                                                                 catch (InterruptedException e)
                                                                 {
                                                                     EyeLogger.Log(TAG ,"exception thrown in onServiceDisconnected");
                                                                 }

                                                                 // Cleared only after the wait. Until then, direct
                                                                 // calls such as GetMouseAccelSpeed still use the
                                                                 // dead proxy, and Binder reports that as a
                                                                 // RemoteException in their catch paths.
                                                                 m_EyeService = null;

                                                                 m_ReConnectTaskMachine = new Thread(new ReConnectTaskThread());

                                                                 // The thread was just created, so this check always
                                                                 // passes and a reconnect starts on every
                                                                 // disconnection.
                                                                 if(!m_ReConnectTaskMachine.isAlive())
                                                                 {
                                                                     EyeLogger.Log(TAG ,"calling ReConnectTask thread ----ServiceGateawy");
                                                                     m_ReConnectTaskMachine.start();
                                                                 }

                                                             }
                                                         };

    /**
     * Replays the setup after losing the service: rebind, queue callback registration, set the
     * event devices, and, if recognition had been started, queue STOP, the last window placement
     * and START, in that order. Steps are 500 ms apart. The queued tasks run only once
     * onServiceConnected starts the new worker.
     */
    class ReConnectTaskThread implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                // Creates an unstarted worker and binds again with the same connection object.
                InitEyeSightEngine(m_context);

                Thread.sleep(500);
                RegisterEyeCanCallback(m_eyeCanCallBack);

                Thread.sleep(500);
                SetEventDevices(KEYBOARDDEV, MOUSEDEV);

                Thread.sleep(500);
                // Uses the flag as the last completed START or STOP task left it before the
                // disconnection.
                if(m_bIsRecognitionActivated)
                {
                    StopEyeSightEngine();
                    setAlertWindowPosition(m_nOutputWindowPositionX, m_nOutputWindowPositionY, m_nOutputWindowWidth, m_nOutputWindowHeight);
                    StartEyeSightEngine(m_bHasOutputWindow);
                }

            }
            catch (InterruptedException e)
            {
                EyeLogger.Log(TAG ,"exception thrown in ReConnectTaskThread");
            }

        }

    }

    /**
     * Attaches this app's package name to the shared intent and binds with BIND_AUTO_CREATE, which
     * has the system create the service if it is not running. The result is only logged, and
     * m_bHasBind is set either way.
     */
    private void doBindService()
    {

        INTENT.putExtra("PACKAGE_NAME", m_context.getPackageName());

        boolean res = m_context.bindService(INTENT, EyeSightServiceConnection, Context.BIND_AUTO_CREATE);
        m_bHasBind = true;
        EyeLogger.Log(TAG ,"doBindService res " + res + "----ServiceGateawy");
    }

    /**
     * A direct query. It returns false both when unbound and when the remote call throws, so false
     * does not tell these cases apart.
     */
    @Override
    public boolean IsGestureRecognitionActive()
    {

        boolean bFlag = false;
        try
        {
            EyeLogger.Log(TAG ,"IsGestureEnabled  ----");
            if (m_EyeService != null)
            {
                bFlag = m_EyeService.IsUserActionStart();
            }
        }
        catch (RemoteException e)
        {
            EyeLogger.Log(TAG ,"exception thrown while calling IsGestureRecognitionActive");
        }

        return bFlag;
    }

    /**
     * Null when unbound or on a RemoteException, which is distinct from an empty list returned by
     * the service.
     */
    @Override
    public List<String> getSupportedActivities()
    {
        List<String> activities = null;

        if (m_EyeService != null)
        {
            try
            {
                activities = m_EyeService.getSupportedActivities();
            }
            catch (RemoteException e)
            {
                EyeLogger.Log(TAG, "Catch getSupportedActivities" + e.getMessage());
            }
        }

        return activities;
    }

    /**
     * Gets an activity's config.
     * You should always check the return value for null before using the value!
     * @param sActivity
     * The activity name as returned from getSupportedActivities()
     */
    @Override
    public ActivityConfig getActivityConfig(String sActivity)
    {
        // There is no bound check here. When m_EyeService is null, the NullPointerException falls
        // into the same catch as remote failures, so null comes back in every failure case.
        ActivityConfig config = null;
        
        try
        {
            config = m_EyeService.getActivityConfig(sActivity);
        }
        catch(Exception e)
        {
            EyeLogger.Log(TAG, "Error getting ActivityConfig from Service");
        }
        
        return config;
    }
    
    /**
     * Obtains the store copy of the current activity config from the service.
     * not guaranteed to be up to date, depending on how often the application
     * updates the service with the foreground activity.
     * @return
     * null if there is no valid current activity, returns an ActivityConfig object otherwise.
     * You should always check the return value for null before using this object.
     */
    @Override
    public ActivityConfig getCurrentActivityConfig()
    {
        ActivityConfig fgCopy;
        
        // Reads under the same lock HandleActivityChange writes under, so callers see the latest
        // config the service pushed. The result is null until the first activity change arrives.
        synchronized(mGetConfigLock)
        {
            fgCopy = fgActivity;
        }
        
        return fgCopy;
    }

    /**
     * Rebuilt on every connection before the receiver is registered.
     */
    private IntentFilter            m_filter;

    /**
     * Registered in each onServiceConnected call, and unregisters itself after the first broadcast
     * it handles, whatever the action.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            EyeLogger.Log(TAG ,"onReceive start action "+action);
            // Matches any action containing the word, not only the exact action in the filter, and
            // then asks the system to kill the service package's background processes.
            if(action.contains("DISCONNECTION"))
            {
                ActivityManager manager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
                               manager.killBackgroundProcesses("eyesight.service.service");
            }
            EyeLogger.Log(TAG ,"onReceive end action "+action);
            // The receiver stays off until the next connection registers it again.
            m_context.unregisterReceiver(m_broadcastReceiver);
        }
    };

    /**
     * Stores the frame count and queues the task. The worker reads the field when it runs, so two
     * quick calls both send the latest count.
     */
    @Override
    public void echoFilter(int nNumOfFrames) {
        m_nNumOfFrames = nNumOfFrames;
        m_EyeSightBlockingQueue.add(EyeSightEngineTask.SET_ECHO_FILTER);
    }

}

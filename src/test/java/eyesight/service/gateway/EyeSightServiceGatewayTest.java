/*
 * Tests the gateway between an app and the EyeSight service. Calls on EyeSightAPI travel over a
 * bound IEyeSightService to Phone.eyeSight, and service callbacks come back to an EyeCanRecorder
 * that records statuses, outputs, errors, activities and recordings. bind registers the recorder
 * and then starts initialisation with the probe's app. Calls may be made before the binding
 * completes, so a test waits on a value set by its last call before checking the earlier ones. The
 * tests also cover a failing call, a version mismatch, teardown and reconnection after the service
 * goes away.
 */
package eyesight.service.gateway;

import static host.Probe.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.RemoteException;

import eyesight.service.common.ActivityConfig;
import eyesight.service.common.ConstAndEnums;
import eyesight.service.common.EyeCanMultiUserOutput;
import eyesight.service.common.IEyeSightService;
import eyesight.service.common.RemoteEyeCanMessage;
import eyesight.service.common.RemoteEyeCanOutput;
import eyesight.service.service.EyeSightService;

import host.EyeCanRecorder;
import host.Phone;
import host.Probe;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EyeSightServiceGatewayTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own probe and recorder. The
     * API object comes from getInstance.
     */
    private final Probe phone = new Probe();
    private final EyeSightService service = Phone.eyeSight;
    private final EyeCanRecorder app = new EyeCanRecorder();
    private final EyeSightAPI api = EyeSightAPI.getInstance();

    private void bind() {
        // Registers the recorder before InitEyeSightEngine starts the binding.
        api.RegisterEyeCanCallback(app);
        api.InitEyeSightEngine(phone.app);
    }

    @Test
    public void callsMadeBeforeTheBindingReachTheServiceInOrderOnceBound() {
        assertTrue(api instanceof EyeSightServiceGateway);
        bind();
        api.StartEyeSightEngine(false);
        api.SetMouseAccelSpeed(new int[] {3, 4});
        api.setActivityIntegrationState("a\\.B", true);
        api.setActivityIntegrationState("c\\.D", false);
        api.ControlInjectEvents(true, false);
        api.SetRecordPath("/sdcard/eyesight");
        api.DumpRecording();
        api.switchGesturesFeedbackON(true);
        api.echoFilter(7);
        // echoFilter is the last call made, so once the service reports 7 frames the earlier calls
        // have reached it too.
        assertTrue(await(() -> service.echoFrames == 7));

        // Start, feedback, mouse speed, activity list, record path and dump all took effect, and
        // the recorder saw a single start status.
        assertTrue(service.started && service.feedback && api.isRunning() && api.IsGestureRecognitionActive());
        assertEquals(List.of(ConstAndEnums.EyeCanMessage.STATUS_START), app.statuses);
        assertArrayEquals(new int[] {3, 4}, api.GetMouseAccelSpeed());
        assertEquals(List.of("a\\.B"), api.getSupportedActivities());
        assertTrue(api.getActivityConfig("a\\.B").isMouseControlEnabled());
        // Only the activity integrated with true is listed and has a config; the one set to false
        // has none.
        assertNull(api.getActivityConfig("c\\.D"));
        assertEquals("/sdcard/eyesight", service.recordPath);
        assertEquals(1, app.recordings);
        assertEquals(EyeSightService.VERSION, api.GetVersion());
        assertTrue(ShadowLog.getLogsForTag("ServiceGateway").stream()
                .anyMatch(l -> l.msg.equals("InitEyeSightEngine----ServiceGateway")));
    }

    @Test
    public void serviceCallbacksArePassedOnToTheApp() throws Exception {
        bind();
        // The service holds the gateway's callback once the binding completes, and the test drives
        // that callback directly from here.
        assertTrue(await(() -> service.callback != null));

        EyeCanMultiUserOutput.EyeCanOutput seen = new EyeCanMultiUserOutput(1).aOutputArray[0];
        seen.nActionType = ConstAndEnums.ActionType.LEFT;
        seen.sTwoHandsData.nHandsDistance = 40;
        seen.sTwoHandsData.sHandsData[1].nObjectX = 120;
        seen.sTwoHandsData.sHandsData[1].nObjectType = ConstAndEnums.ObjectType.PALM;
        // The remote output is unpacked into a one-entry multi-user output, with the frame rate 30
        // carried into nFps and the hand fields kept.
        service.callback.HandleEyeCanOutput(new RemoteEyeCanOutput(seen, 30));
        EyeCanMultiUserOutput out = app.outputs.get(0);
        assertEquals(30, out.nFps);
        assertEquals(ConstAndEnums.ActionType.LEFT, out.aOutputArray[0].nActionType);
        assertEquals(40, out.aOutputArray[0].sTwoHandsData.nHandsDistance);
        assertEquals(120, out.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectX);
        assertEquals(ConstAndEnums.ObjectType.PALM, out.aOutputArray[0].sTwoHandsData.sHandsData[1].nObjectType);

        service.callback.HandleEyeCanError(new RemoteEyeCanMessage("ERR_VERSION_MISMTACH_DETECTED"));
        assertEquals(List.of(ConstAndEnums.EyeCanMessage.ERR_VERSION_MISMTACH_DETECTED), app.errors);
        ActivityConfig config = new ActivityConfig(false, new ArrayList<ConstAndEnums.ActionType>());
        service.callback.HandleActivityChange("com.oppo.music", config);
        // The gateway keeps the very config object the service passed and tells the recorder the
        // activity name.
        assertSame(config, api.getCurrentActivityConfig());
        assertEquals(List.of("com.oppo.music"), app.activities);

        Thread task = ReflectionHelpers.getField(api, "m_TaskMachine");
        // Teardown unbinds the one connection, clears the mouse speed to null and ends the task
        // thread that was read beforehand.
        api.DestroyEngine();
        assertEquals(1, shadowOf(phone.app).getUnboundServiceConnections().size());
        assertNull(api.GetMouseAccelSpeed());
        assertTrue(await(() -> !task.isAlive()));
    }

    @Test
    public void aServiceCallThatFailsLeavesTheNextCallsToRun() {
        bind();
        assertTrue(await(() -> service.callback != null));
        IEyeSightService bound = ReflectionHelpers.getStaticField(EyeSightServiceGateway.class, "m_EyeService");
        // Wraps the bound service in a proxy that throws RemoteException on SetRecordPath and
        // passes every other call through by reflection.
        ReflectionHelpers.setStaticField(EyeSightServiceGateway.class, "m_EyeService", Proxy.newProxyInstance(
                IEyeSightService.class.getClassLoader(), new Class<?>[] {IEyeSightService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("SetRecordPath")) {
                        throw new RemoteException("the service died");
                    }
                    return method.invoke(bound, args);
                }));
        api.SetRecordPath("/sdcard/eyesight");
        // The failed call must not stop the calls queued after it: echoFilter still reaches the
        // service.
        api.echoFilter(7);
        assertTrue(await(() -> service.echoFrames == 7));
    }

    @Test
    public void anotherServiceVersionIsReportedAsAMismatch() {
        // A service reporting another version makes the gateway report a mismatch error and return
        // fixed text from GetVersion.
        service.version = "another version";
        bind();
        assertTrue(await(() -> !app.errors.isEmpty()));
        assertEquals("Version Mismatch found", api.GetVersion());
        assertEquals(ConstAndEnums.EyeCanMessage.ERR_VERSION_MISMTACH_DETECTED, app.errors.get(0));
    }

    @Test
    public void gatewayReconnectsAndRestartsTheEngineWhenTheServiceGoesAway() {
        bind();
        api.StartEyeSightEngine(false);
        assertTrue(await(() -> service.started));

        service.started = false;
        // Simulating a disconnect makes the gateway bind again, restart the engine and give the
        // service an alert window. started was cleared first, so the check sees the new start.
        shadowOf(phone.app).getBoundServiceConnections().get(0).onServiceDisconnected(
                new ComponentName("eyesight.service.service", EyeSightService.class.getName()));
        assertTrue(await(() -> service.started && service.alertWindow != null));
        assertNotNull(service.callback);
    }
}

package eyesight.service.gateway;

import android.content.Context;

import eyesight.service.common.ActivityConfig;
import eyesight.service.common.ConstAndEnums;
import eyesight.service.common.EyeCanMultiUserOutput;
import eyesight.service.common.EyeLogger;

import java.util.List;

public class EyeSightAPI {
	private static EyeSightAPI instance = null;
	
	private static final String TAG = "EyeSightAPI";
	
	/**
	 * returns an instance of the API
	 */
	public static EyeSightAPI getInstance() {
		if (instance == null) {
			EyeLogger.Log(TAG, "Get a fresh instance of EyeSightAPI");
			instance = new EyeSightServiceGateway();
		}
		else
		{
			EyeLogger.Log(TAG, "instance of EyeSightAPI is available, return it");
		}
		return instance;
	}

	/**
	 * sets up an alert window
	 * 
	 * @param nOutputWindowPositionX
	 *            the X axis position for the alert window
	 * @param nOutputWindowPositionY
	 *            the Y axis position for the alert window
	 */
	public void setAlertWindowPosition(int nOutputWindowPositionX,
			int nOutputWindowPositionY ,int nSurfaceViewWidth, int nSurfaceViewHeight) {
		// nothing to do
	}
	
	public void SetScreenDisplayResolution(int width, int height) {
		// nothing to do...
	}
	
	public void InitEyeSightEngine(Context context) {
		// nothing to do		
	}
	
	public void DestroyEngine() {
		// nothing to do		
	}
	
	public List<String> getSupportedActivities() {
		return null;
	}

	public void RegisterEyeCanCallback(EyeCanCallback mCallbackClient) {
		// nothing to do		
	}
	
	public interface EyeCanCallback {
		public void HandleEyeCanOutput(EyeCanMultiUserOutput multiUserOutput);
		public void HandleEyeCanError(ConstAndEnums.EyeCanMessage multiUserOutput);
		public void HandleEyeCanStatus(ConstAndEnums.EyeCanMessage multiUserOutput);
		public void RecordingFinished();
		public void HandleActivityChange(String sPackageName, ActivityConfig oActivityConfig);
	}
	
	public void StartEyeSightEngine(boolean bHasOutputWindow) {
		// nothing to do			
	}
	
	public boolean IsGestureRecognitionActive() {
		return false;
	}
	
	public void switchGesturesFeedbackON(boolean isON)
	{
		// nothing to do			
	}

	public void SetEventDevices(String keyboardDev, String mouseDev) {
		// nothing to do		
	}

	public void ControlInjectEvents(boolean bHasMouseControl, boolean bHasKeyInject) {
		// nothing to do		
	}

	public void setActivityIntegrationState(String regex, boolean enabled) {
		// nothing to do		
	}

	public ActivityConfig getActivityConfig(String activity) {
		// nothing to do		
		return null;
	}

	public ActivityConfig getCurrentActivityConfig() {
		// nothing to do		
		return null;
	}
	
	public void isServiceDebugOn(boolean bIsdebugOn) {
		// nothing to do		
	}

	/**
	 * stops the engine
	 */
	public void StopEyeSightEngine() {
		// nothing to do
	}
	
	/**
	 * sets the acceleration values for the mouse speed
	 * 
	 * @param nMouseAccelSpeed
	 *            the acceleration values
	 */
	public void SetMouseAccelSpeed(int[] nMouseAccelSpeed) {
		// nothing to do
	}

	/**
	 * checks if the service is on or off
	 * 
	 * @return whether the service is on or off
	 */
	public boolean isRunning() {
		return false;
	}
	
	/**
	 * sets the acceleration curve
	 * @param AccCurve
	 * @param AccSlope
	 */
	public void setAccCurve(float[] AccCurve, float[] AccSlope) {
		// nothing to do
	}
	
	public void SetRecordPath(String sRecordPath) {
		// nothing to do
	}
	
	/**
	 * gets the currently set acceleration values for the mouse speed 
	 * 
	 */
	public int[] GetMouseAccelSpeed() {
		// nothing to do
		return new int [] {0,0}; 
	}
	
	public String GetVersion() {
		return Version.version;
	}
	
	
	public void echoFilter(int nNumOfFrames)
	{
		// nothing to do
	}
	public void StartRecording(boolean bIsContinuousRecording)
	{
		// nothing to do
	}
	public void StopAutoRecording()
	{
		// nothing to do
	}
	public void DumpRecording()
	{
		// nothing to do
	}
}

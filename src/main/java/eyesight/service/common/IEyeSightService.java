/*
 * Defines the binder contract for a camera-gesture service along with both of its ends. A client
 * obtains a Proxy through Stub.asInterface, and the Proxy writes each call's arguments into a
 * Parcel and sends it under a numeric transaction code. A service extends Stub, and its onTransact
 * reads those arguments back in the same order, runs the matching abstract method and writes the
 * reply. The TRANSACTION_ constants are the only link between the two ends, so for each code the
 * proxy's write order and the stub's read order must agree argument by argument. Every call is
 * synchronous: the proxy blocks in transact, and readException then rethrows any exception the
 * service reported before a result is read.
 */
package eyesight.service.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The EyeSight camera-gesture service's binder interface, as EyeSightServiceGateway calls it.
 */
public interface IEyeSightService extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IEyeSightService {
		/**
		 * Interface token that every proxy call writes first and that enforceInterface checks on
		 * the stub side. It also keys attachInterface and queryLocalInterface, so if it changes on
		 * only one side, every call fails that check.
		 */
		private static final String DESCRIPTOR = "eyesight.service.common.IEyeSightService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
			// return it, which is how asInterface recognises a caller in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an eyesight.service.common.IEyeSightService interface,
		 * generating a proxy if needed.
		 */
		public static IEyeSightService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy, so callers must check the result
			// before calling through it.
			if ((obj == null)) {
				return null;
			}
			// In the service's own process queryLocalInterface returns the Stub itself. The
			// instanceof check then hands it back directly, so calls run as plain Java method
			// calls without any parceling.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IEyeSightService))) {
				return ((IEyeSightService) iin);
			}
			// Any other binder, such as one belonging to another process, is wrapped in a Proxy
			// that marshals each call into a transaction.
			return new IEyeSightService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, while Proxy.asBinder returns the remote handle; either
			// can be passed across with writeStrongBinder.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Dispatches on the code the proxy passed to transact. Each case checks the interface
			// token, reads the arguments in exactly the order the proxy wrote them, calls the
			// abstract method, and writes a no-exception header before any result.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// INTERFACE_TRANSACTION is the framework's descriptor query, so it is answered
				// with DESCRIPTOR without an enforceInterface check.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_StartEyeSightEngine: {
				// enforceInterface throws SecurityException when the token the caller wrote is not
				// DESCRIPTOR, so a mismatched client never reaches the method.
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints: any nonzero value reads as true, which matches the
				// proxy's 1/0 encoding.
				_arg0 = (0 != data.readInt());
				this.StartEyeSightEngine(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_StopEyeSightEngine: {
				data.enforceInterface(DESCRIPTOR);
				// No-argument calls carry only the token, so nothing is read after the check.
				this.StopEyeSightEngine();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_RegisterEyeServiceCallback: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteEyeCanCallback _arg0;
				// The callback arrives as a raw binder and is turned back into the callback
				// interface before registration, so the service can call into the client over that
				// binder.
				_arg0 = IRemoteEyeCanCallback.Stub.asInterface(data.readStrongBinder());
				this.RegisterEyeServiceCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isKeyInjectOn: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.isKeyInjectOn(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isMouseControllOn: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.isMouseControllOn(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAlertWindowPosition: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// The four ints are read in the order the proxy wrote them. A proxy call with (10,
				// 20, 300, 400) arrives as _arg0=10, _arg1=20, _arg2=300, _arg3=400; swapping any
				// two reads here exchanges the values silently rather than failing.
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				int _arg3;
				_arg3 = data.readInt();
				this.setAlertWindowPosition(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetMouseAccelSpeed: {
				data.enforceInterface(DESCRIPTOR);
				int[] _arg0;
				// createIntArray reads a length and then that many ints. A null array written by
				// the proxy comes back as null, so the method receives null in that case.
				_arg0 = data.createIntArray();
				this.SetMouseAccelSpeed(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_GetMouseAccelSpeed: {
				data.enforceInterface(DESCRIPTOR);
				// For calls that return a value, writeNoException must come first because the
				// proxy reads the exception header before it reads the array.
				int[] _result = this.GetMouseAccelSpeed();
				reply.writeNoException();
				reply.writeIntArray(_result);
				return true;
			}
			case TRANSACTION_RecordInternalMovie: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.RecordInternalMovie(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_StopRecording: {
				data.enforceInterface(DESCRIPTOR);
				this.StopRecording();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SaveRecording: {
				data.enforceInterface(DESCRIPTOR);
				this.SaveRecording();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetRecordPath: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.SetRecordPath(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_switchGesturesFeedbackON: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.switchGesturesFeedbackON(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetAccCurve: {
				data.enforceInterface(DESCRIPTOR);
				float[] _arg0;
				// The two float arrays are read curve first, then slope. Their lengths are
				// independent, and nothing here checks that they match.
				_arg0 = data.createFloatArray();
				float[] _arg1;
				_arg1 = data.createFloatArray();
				this.SetAccCurve(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setActivityIntegrationState: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The activity name is read before the flag; a null name written by the proxy is
				// read back as null.
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0 != data.readInt());
				this.setActivityIntegrationState(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_echoFilter: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.echoFilter(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopEyeSightService: {
				data.enforceInterface(DESCRIPTOR);
				this.stopEyeSightService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetScreenDisplaySize: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				this.SetScreenDisplaySize(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_GetServiceVersion: {
				data.enforceInterface(DESCRIPTOR);
				// A null version string from the service is written as a null string, and the
				// proxy's readString returns null for it.
				String _result = this.GetServiceVersion();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_SetDebugOn: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.SetDebugOn(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_IsUserActionStart: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.IsUserActionStart();
				reply.writeNoException();
				// The boolean result goes back as 1 or 0, and the proxy treats any nonzero int as
				// true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getSupportedActivities: {
				data.enforceInterface(DESCRIPTOR);
				// writeStringList writes a count and then each string; a null list is written as a
				// marker that the proxy's createStringArrayList reads back as null.
				List<String> _result = this.getSupportedActivities();
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getActivityConfig: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ActivityConfig _result = this.getActivityConfig(_arg0);
				reply.writeNoException();
				// A leading int flags presence: 0 means null and nothing follows, while 1 means a
				// parcelled ActivityConfig follows. The proxy reads this same flag before calling
				// CREATOR.
				if ((_result != null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
					// return value, which some Parcelables use to release resources once they are
					// written.
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			default: {
				// Unknown codes go to Binder's default handling, which covers the framework's own
				// codes and returns false for any others.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side implementation that turns each interface call into one two-way transaction
		 * on mRemote. It holds no state besides that binder.
		 */
		private static class Proxy implements IEyeSightService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote handle rather than this, so passing the proxy on to another
				// process forwards the service's own binder.
				return mRemote;
			}

			/**
			 * Reports the same token that the stub enforces.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void StartEyeSightEngine(boolean bHasOutputWindow) throws RemoteException {
				// Parcels come from the platform pool and are returned in the finally block even
				// when transact or readException throws, so none leak on a failed call.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// true is sent as 1 and false as 0, which the stub decodes with a nonzero
					// test.
					_data.writeInt(((bHasOutputWindow) ? (1) : (0)));
					// Flags 0 make this a two-way call: transact blocks until the service's
					// onTransact has filled the reply. It throws RemoteException if the service's
					// process has died.
					mRemote.transact(Stub.TRANSACTION_StartEyeSightEngine, _data, _reply, 0);
					// readException rethrows any exception the stub recorded in the reply. Because
					// the stub writes a no-exception header even on success, this read must happen
					// before any result can be read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void StopEyeSightEngine() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_StopEyeSightEngine, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void RegisterEyeServiceCallback(IRemoteEyeCanCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing on asBinder.
					_data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_RegisterEyeServiceCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void isKeyInjectOn(boolean bIsOn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((bIsOn) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_isKeyInjectOn, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void isMouseControllOn(boolean bIsOn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((bIsOn) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_isMouseControllOn, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setAlertWindowPosition(int x, int y, int width, int height) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(x);
					_data.writeInt(y);
					_data.writeInt(width);
					_data.writeInt(height);
					mRemote.transact(Stub.TRANSACTION_setAlertWindowPosition, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetMouseAccelSpeed(int[] speed) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The array is written as its length followed by its elements; a null array is
					// still sent and reaches the stub as null.
					_data.writeIntArray(speed);
					mRemote.transact(Stub.TRANSACTION_SetMouseAccelSpeed, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int[] GetMouseAccelSpeed() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_GetMouseAccelSpeed, _data, _reply, 0);
					_reply.readException();
					// The result is read only after readException, mirroring the stub, which
					// writes the header before the array. It is assigned inside try so the parcels
					// can be recycled before the value is returned.
					_result = _reply.createIntArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void RecordInternalMovie(boolean bIsContinuous) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((bIsContinuous) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_RecordInternalMovie, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void StopRecording() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_StopRecording, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SaveRecording() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_SaveRecording, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetRecordPath(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_SetRecordPath, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void switchGesturesFeedbackON(boolean isON) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((isON) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_switchGesturesFeedbackON, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetAccCurve(float[] accCurve, float[] accSlope) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The curve is written before the slope to match the stub's read order.
					_data.writeFloatArray(accCurve);
					_data.writeFloatArray(accSlope);
					mRemote.transact(Stub.TRANSACTION_SetAccCurve, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setActivityIntegrationState(String activity, boolean active) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The string is written before the flag to match the stub's read order.
					_data.writeString(activity);
					_data.writeInt(((active) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setActivityIntegrationState, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void echoFilter(int nNumOfFrames) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(nNumOfFrames);
					mRemote.transact(Stub.TRANSACTION_echoFilter, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopEyeSightService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopEyeSightService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetScreenDisplaySize(int width, int height) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(width);
					_data.writeInt(height);
					mRemote.transact(Stub.TRANSACTION_SetScreenDisplaySize, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String GetServiceVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_GetServiceVersion, _data, _reply, 0);
					_reply.readException();
					// The result may be null when the service returned null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void SetDebugOn(boolean bIsDebugOn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((bIsDebugOn) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_SetDebugOn, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean IsUserActionStart() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_IsUserActionStart, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int counts as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<String> getSupportedActivities() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSupportedActivities, _data, _reply, 0);
					_reply.readException();
					// createStringArrayList builds a new list from the reply, or returns null when
					// the service returned a null list.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ActivityConfig getActivityConfig(String activity) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ActivityConfig _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(activity);
					mRemote.transact(Stub.TRANSACTION_getActivityConfig, _data, _reply, 0);
					_reply.readException();
					// The stub's presence flag decides whether an ActivityConfig follows. A 0
					// means the service returned null, and nothing more is read.
					if ((0 != _reply.readInt())) {
						// CREATOR rebuilds the object from the bytes that writeToParcel put into
						// the reply on the service side.
						_result = ActivityConfig.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so both ends must be built
		 * from the same list. For example, if a method were inserted after index 9, a client still
		 * sending FIRST_CALL_TRANSACTION + 10 for SaveRecording would reach the inserted method
		 * instead.
		 */
		static final int TRANSACTION_StartEyeSightEngine = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_StopEyeSightEngine = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_RegisterEyeServiceCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isKeyInjectOn = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_isMouseControllOn = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setAlertWindowPosition = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_SetMouseAccelSpeed = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_GetMouseAccelSpeed = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_RecordInternalMovie = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_StopRecording = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_SaveRecording = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_SetRecordPath = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_switchGesturesFeedbackON = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_SetAccCurve = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setActivityIntegrationState = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_echoFilter = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_stopEyeSightService = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_SetScreenDisplaySize = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_GetServiceVersion = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_SetDebugOn = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_IsUserActionStart = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_getSupportedActivities = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_getActivityConfig = (IBinder.FIRST_CALL_TRANSACTION + 22);
	}

	/**
	 * Any of these methods can throw RemoteException through the Proxy when a transaction fails.
	 * Calls on an in-process Stub returned by asInterface are ordinary method calls.
	 */
	public void StartEyeSightEngine(boolean bHasOutputWindow) throws RemoteException;

	public void StopEyeSightEngine() throws RemoteException;

	public void RegisterEyeServiceCallback(IRemoteEyeCanCallback callback) throws RemoteException;

	public void isKeyInjectOn(boolean bIsOn) throws RemoteException;

	public void isMouseControllOn(boolean bIsOn) throws RemoteException;

	public void setAlertWindowPosition(int x, int y, int width, int height) throws RemoteException;

	/**
	 * The whole array is passed across, with whatever length the caller sent; no length check is
	 * made on either side.
	 */
	public void SetMouseAccelSpeed(int[] speed) throws RemoteException;

	public int[] GetMouseAccelSpeed() throws RemoteException;

	public void RecordInternalMovie(boolean bIsContinuous) throws RemoteException;

	public void StopRecording() throws RemoteException;

	public void SaveRecording() throws RemoteException;

	public void SetRecordPath(String path) throws RemoteException;

	public void switchGesturesFeedbackON(boolean isON) throws RemoteException;

	public void SetAccCurve(float[] accCurve, float[] accSlope) throws RemoteException;

	public void setActivityIntegrationState(String activity, boolean active) throws RemoteException;

	/**
	 * The frame count travels as one int, with no range check in the stub or the proxy.
	 */
	public void echoFilter(int nNumOfFrames) throws RemoteException;

	public void stopEyeSightService() throws RemoteException;

	public void SetScreenDisplaySize(int width, int height) throws RemoteException;

	public String GetServiceVersion() throws RemoteException;

	public void SetDebugOn(boolean bIsDebugOn) throws RemoteException;

	public boolean IsUserActionStart() throws RemoteException;

	public List<String> getSupportedActivities() throws RemoteException;

	/**
	 * May return null; the presence flag in the reply carries that case across the process
	 * boundary.
	 */
	public ActivityConfig getActivityConfig(String activity) throws RemoteException;
}

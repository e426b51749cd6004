/*
 * Defines a Binder callback channel that one process uses to send another tracking output, error
 * and status messages, service text, recording completion, activity changes and an unbind request.
 * The sending side wraps a remote IBinder in Proxy, which flattens each call's arguments into a
 * Parcel and sends it under a numbered transaction code. The receiving side extends Stub, whose
 * onTransact reads the arguments back in the same order and invokes the matching abstract method.
 * Every call except unBindEyesightService is one-way, so the caller does not wait for the handler
 * and does not learn whether it failed. Both sides must agree on the descriptor string, the codes
 * and each Parcelable's field order.
 */
package eyesight.service.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteEyeCanCallback extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IRemoteEyeCanCallback {
		/**
		 * Written as a token at the head of every request and checked by enforceInterface on
		 * receipt, so a transaction aimed at a different interface is rejected.
		 */
		private static final String DESCRIPTOR = "eyesight.service.common.IRemoteEyeCanCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in asInterface
			// find it when the caller lives in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an eyesight.service.common.IRemoteEyeCanCallback interface,
		 * generating a proxy if needed.
		 */
		public static IRemoteEyeCanCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the binder is the Stub itself, so calls reach it directly
			// without parceling; otherwise a Proxy forwards them across the process boundary.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteEyeCanCallback))) {
				return ((IRemoteEyeCanCallback) iin);
			}
			return new IRemoteEyeCanCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query by writing the descriptor string into the
			// reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_HandleEyeCanOutput: {
				data.enforceInterface(DESCRIPTOR);
				RemoteEyeCanOutput _arg0;
				// Each Parcelable argument is preceded by an int flag; zero means the sender
				// passed null, so no object body follows and the handler receives null.
				if ((0 != data.readInt())) {
					_arg0 = RemoteEyeCanOutput.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.HandleEyeCanOutput(_arg0);
				return true;
			}
			case TRANSACTION_HandleEyeCanError: {
				data.enforceInterface(DESCRIPTOR);
				RemoteEyeCanMessage _arg0;
				if ((0 != data.readInt())) {
					_arg0 = RemoteEyeCanMessage.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.HandleEyeCanError(_arg0);
				return true;
			}
			case TRANSACTION_HandleEyeCanStatus: {
				data.enforceInterface(DESCRIPTOR);
				RemoteEyeCanMessage _arg0;
				if ((0 != data.readInt())) {
					_arg0 = RemoteEyeCanMessage.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.HandleEyeCanStatus(_arg0);
				return true;
			}
			case TRANSACTION_HandleServiceMessage: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.HandleServiceMessage(_arg0);
				return true;
			}
			case TRANSACTION_RecordingFinished: {
				data.enforceInterface(DESCRIPTOR);
				this.RecordingFinished();
				return true;
			}
			case TRANSACTION_HandleActivityChange: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				// Argument order must mirror HandleActivityChange in Proxy: the name string first,
				// then the flag and the config body.
				ActivityConfig _arg1;
				if ((0 != data.readInt())) {
					_arg1 = ActivityConfig.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				this.HandleActivityChange(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_unBindEyesightService: {
				data.enforceInterface(DESCRIPTOR);
				this.unBindEyesightService();
				// Only this synchronous call writes a reply header, which readException in the
				// proxy consumes; the one-way cases send nothing back.
				reply.writeNoException();
				return true;
			}
			default: {
				// Codes not listed here are left to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		private static class Proxy implements IRemoteEyeCanCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void HandleEyeCanOutput(RemoteEyeCanOutput sEyeCanMultiOut) throws RemoteException {
				// Parcels come from a shared pool and go back through recycle in the finally
				// block, so they are released even when transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((sEyeCanMultiOut != null)) {
						_data.writeInt(1);
						sEyeCanMultiOut.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY with a null reply makes transact return once the request is
					// queued, without waiting for the handler to run.
					mRemote.transact(Stub.TRANSACTION_HandleEyeCanOutput, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void HandleEyeCanError(RemoteEyeCanMessage nError) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((nError != null)) {
						_data.writeInt(1);
						nError.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_HandleEyeCanError, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void HandleEyeCanStatus(RemoteEyeCanMessage nStatus) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((nStatus != null)) {
						_data.writeInt(1);
						nStatus.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_HandleEyeCanStatus, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void HandleServiceMessage(String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_HandleServiceMessage, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void RecordingFinished() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_RecordingFinished, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void HandleActivityChange(String name, ActivityConfig config) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					if ((config != null)) {
						_data.writeInt(1);
						config.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_HandleActivityChange, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unBindEyesightService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes this call block until the remote handler finishes, and
					// readException then rethrows here any exception the handler reported.
					mRemote.transact(Stub.TRANSACTION_unBindEyesightService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets 0 to 6 from FIRST_CALL_TRANSACTION in declaration order. Stub and
		 * Proxy must use the same numbers, so changing an existing number breaks any peer that
		 * still sends it.
		 */
		static final int TRANSACTION_HandleEyeCanOutput = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_HandleEyeCanError = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_HandleEyeCanStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_HandleServiceMessage = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_RecordingFinished = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_HandleActivityChange = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_unBindEyesightService = (IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	public void HandleEyeCanOutput(RemoteEyeCanOutput output) throws RemoteException;

	public void HandleEyeCanError(RemoteEyeCanMessage message) throws RemoteException;

	public void HandleEyeCanStatus(RemoteEyeCanMessage message) throws RemoteException;

	public void HandleServiceMessage(String message) throws RemoteException;

	public void RecordingFinished() throws RemoteException;

	public void HandleActivityChange(String name, ActivityConfig config) throws RemoteException;

	public void unBindEyesightService() throws RemoteException;
}

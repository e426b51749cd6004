/*
 * Carries one optional message enum across Binder as its constant name, with the text "NULL"
 * standing for an absent value.
 */
package eyesight.service.common;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteEyeCanMessage implements Parcelable {

	public ConstAndEnums.EyeCanMessage nEyeCanMessage;

	RemoteEyeCanMessage() {

	}

	public RemoteEyeCanMessage(String aEyeCanMessage) {
		if (aEyeCanMessage != null) {
			// Both the text "NULL" and a null string leave the field null. Any other text must
			// match a constant name exactly, or valueOf throws IllegalArgumentException.
			if ((("NULL").compareTo(aEyeCanMessage) == 0)) {
				nEyeCanMessage = null;
			} else
				nEyeCanMessage = ConstAndEnums.EyeCanMessage.valueOf(aEyeCanMessage);
		}

	}

	// Basic Parcelable boilerplate

	@SuppressWarnings("unused")
	private static final String TAG = "RemoteEyeCanMessage";

	public static final Parcelable.Creator<RemoteEyeCanMessage> CREATOR = new Parcelable.Creator<RemoteEyeCanMessage>() {
		public RemoteEyeCanMessage createFromParcel(Parcel in) {
			return new RemoteEyeCanMessage(in.readString());
		}

		public RemoteEyeCanMessage[] newArray(int size) {
			return new RemoteEyeCanMessage[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// A null field is written as "NULL" and read back through CREATOR as null.
		if (nEyeCanMessage == null) {
			dest.writeString(("NULL"));
		} else {
			dest.writeString(nEyeCanMessage.name());
		}
	}

}

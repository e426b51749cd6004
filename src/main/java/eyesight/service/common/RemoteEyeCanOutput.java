/*
 * Packs one tracking result into a Parcel for the callback interface: action state and type,
 * region center, frame rate and two-hand data. An instance is either built from the engine output
 * or rebuilt from a Parcel. Enum fields travel as their names, with "NULL" for none, and the hands
 * data nests as its own Parcelable.
 */
package eyesight.service.common;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteEyeCanOutput implements Parcelable {

	private final String TAG = "RemoteEyeCanOutput";
	public ConstAndEnums.ActionState nActionState;
	public ConstAndEnums.ActionType nActionType;
	public int nEyeCanRegionCenterX;
	public int nEyeCanRegionCenterY;
	public int nFps;
	public ConstAndEnums.SessionState nUserState;
	public RemoteHandsData nRHandsData;

	public RemoteEyeCanOutput() {
	}

	/**
	 * Copies action state and type and the given frame rate, and nests a RemoteHandsData built
	 * from the same output; the region center fields keep their default 0.
	 */
	public RemoteEyeCanOutput(EyeCanMultiUserOutput.EyeCanOutput sOutput, int Fps) {

		if (sOutput.nActionState != null) {
			// Only an enum constant whose name is exactly NULL lands here; it maps to a null
			// field, matching the text written for a missing value.
			if ((("NULL").compareTo(sOutput.nActionState.name()) == 0)) {
				nActionState = null;
			} else
				nActionState = sOutput.nActionState;
		}

		if (sOutput.nActionType != null) {
			if ((("NULL").compareTo(sOutput.nActionType.name()) == 0)) {
				nActionType = null;
			} else
				nActionType = sOutput.nActionType;
		}

		nFps = Fps;
		nRHandsData = new RemoteHandsData(sOutput.sTwoHandsData);
	}

	public RemoteEyeCanOutput(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel in) {

		// Read order must match writeToParcel exactly: state name, type name, center X, center Y,
		// fps, then the hands data.
		String ActState = in.readString();
		if (ActState != null) {
			if ((("NULL").compareTo(ActState) == 0)) {
				nActionState = null;
			} else
				nActionState = ConstAndEnums.ActionState.valueOf(ActState);
		}

		String ActType = in.readString();
		if (ActType != null) {
			if ((("NULL").compareTo(ActType) == 0)) {
				nActionType = null;
			} else
				nActionType = ConstAndEnums.ActionType.valueOf(ActType);
		}

		nEyeCanRegionCenterX = in.readInt();
		nEyeCanRegionCenterY = in.readInt();
		nFps = in.readInt();
		// A null nRHandsData written by writeParcelable comes back as null.
		nRHandsData = (RemoteHandsData) in.readParcelable(RemoteHandsData.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		if (nActionState == null) {
			dest.writeString(("NULL"));
		} else {
			dest.writeString(nActionState.name());
		}

		if (nActionType == null) {
			dest.writeString(("NULL"));
		} else {
			dest.writeString(nActionType.name());
		}

		dest.writeInt(nEyeCanRegionCenterX);
		dest.writeInt(nEyeCanRegionCenterY);
		dest.writeInt(nFps);
		dest.writeParcelable(nRHandsData, flags);

	}

	public static final Parcelable.Creator<RemoteEyeCanOutput> CREATOR = new Parcelable.Creator<RemoteEyeCanOutput>() {
		public RemoteEyeCanOutput createFromParcel(Parcel in) {
			return new RemoteEyeCanOutput(in);
		}

		public RemoteEyeCanOutput[] newArray(int size) {
			return new RemoteEyeCanOutput[size];
		}
	};
}

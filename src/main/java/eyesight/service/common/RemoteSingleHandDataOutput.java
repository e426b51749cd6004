/*
 * Describes one detected hand and carries it through a Parcel: object type, image and mapped
 * positions, two confidence levels, field-of-view edge state and side. The object type travels as
 * its enum name with "NULL" for none, the edge state as an int code, and the side as a byte.
 */
package eyesight.service.common;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteSingleHandDataOutput implements Parcelable {
	private final String TAG = "RemoteSingleHandDataOutput";
	public ConstAndEnums.ObjectType nObjectType;
	public int nObjectX;
	public int nObjectY;
	public int nObjectMapX;
	public int nObjectMapY;
	public float fConfidenceLvl0;
	public float fConfidenceLvl1;
	public ConstAndEnums.EndofFOVType nEndofFOV;
	public boolean bIsLeftSide;

	/**
	 * No constructor here sets these, and they are not parcelled, so they stay 0 after
	 * construction or unparcelling.
	 */
	public int nEyeCanRegionCenterX;
	public int nEyeCanRegionCenterY;

	public RemoteSingleHandDataOutput() {
	}

	public RemoteSingleHandDataOutput(Parcel in) {
		readFromParcel(in);
	}

	public RemoteSingleHandDataOutput(EyeCanMultiUserOutput.EyeCanOutput.TwoHandsDetectionData.HandDetectionData HandData) {

		if (HandData.nObjectType != null) {
			// Only a constant whose name is exactly NULL maps to a null field, matching the text
			// written for a missing type.
			if ((("NULL").compareTo(HandData.nObjectType.name()) == 0)) {
				nObjectType = null;
			} else
				nObjectType = HandData.nObjectType;
		}

		nObjectX = HandData.nObjectX;
		nObjectY = HandData.nObjectY;
		nObjectMapY = HandData.nObjectMapY;
		nObjectMapX = HandData.nObjectMapX;
		fConfidenceLvl0 = HandData.fConfidenceLvl0;
		fConfidenceLvl1 = HandData.fConfidenceLvl1;

		nEndofFOV = HandData.mMetadata.nEndofFOV;
		bIsLeftSide = HandData.bIsLeftSide;
	}

	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel in) {

		String handType = in.readString();
		if (handType != null) {
			if ((("NULL").compareTo(handType) == 0)) {
				nObjectType = null;
			} else
				nObjectType = ConstAndEnums.ObjectType.valueOf(handType);
		}

		fConfidenceLvl0 = in.readFloat();
		fConfidenceLvl1 = in.readFloat();
		nObjectX = in.readInt();
		nObjectY = in.readInt();
		nObjectMapX = in.readInt();
		nObjectMapY = in.readInt();
		// The int code written from Value() is mapped back to a constant by getEnumFromValue,
		// reached through the NONE constant.
		nEndofFOV = ConstAndEnums.EndofFOVType.NONE.getEnumFromValue(in.readInt());
		// A written 1 reads back as true, and any other byte, including 0, reads as false.
		bIsLeftSide = (in.readByte() == 1);
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The order that you write data to the Parcel must match
		// the order in which you read data from the Parcel.
		if (nObjectType == null) {
			dest.writeString(("NULL"));
		} else {
			dest.writeString(nObjectType.name());
		}

		dest.writeFloat(fConfidenceLvl0);
		dest.writeFloat(fConfidenceLvl1);

		dest.writeInt(nObjectX);
		dest.writeInt(nObjectY);
		dest.writeInt(nObjectMapX);
		dest.writeInt(nObjectMapY);
		// nEndofFOV must be set before writing, since a null value makes Value() throw
		// NullPointerException.
		dest.writeInt(nEndofFOV.Value());
		dest.writeByte((byte) (bIsLeftSide ? 1 : 0));
	}

	public static final Parcelable.Creator<RemoteSingleHandDataOutput> CREATOR = new Parcelable.Creator<RemoteSingleHandDataOutput>() {
		public RemoteSingleHandDataOutput createFromParcel(Parcel in) {
			return new RemoteSingleHandDataOutput(in);
		}

		public RemoteSingleHandDataOutput[] newArray(int size) {
			return new RemoteSingleHandDataOutput[size];
		}
	};
}

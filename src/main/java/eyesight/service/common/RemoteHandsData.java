/*
 * Holds the two-hand tracking summary (controlling hand index, distance between hands and angle)
 * plus two per-hand records, and moves it through a Parcel. Each hand record nests as its own
 * Parcelable, written and read in slot order 0 then 1.
 */
package eyesight.service.common;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteHandsData implements Parcelable {
	private final String TAG = "RemoteHandsData";

	public int nMouseControllingIndex;
	public int nHandsDistance;
	public int nHandsTheta;
	/**
	 * Created with length two, indexed 0 and 1; the converting constructor and readFromParcel fill
	 * both slots.
	 */
	public RemoteSingleHandDataOutput[] sRHandsDataOutput = new RemoteSingleHandDataOutput[2];

	public RemoteHandsData() {
	}

	public RemoteHandsData(Parcel in) {
		readFromParcel(in);
	}

	public RemoteHandsData(EyeCanMultiUserOutput.EyeCanOutput.TwoHandsDetectionData sHandsData) {
		nMouseControllingIndex = sHandsData.nMouseControllingIndex;
		nHandsDistance = sHandsData.nHandsDistance;
		nHandsTheta = sHandsData.nHandsTheta;
		// Reads only sHandsData[0] and [1], so the source must hold at least two hand entries.
		sRHandsDataOutput[0] = new RemoteSingleHandDataOutput(sHandsData.sHandsData[0]);
		sRHandsDataOutput[1] = new RemoteSingleHandDataOutput(sHandsData.sHandsData[1]);

	}

	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel in) {
		nMouseControllingIndex = in.readInt();
		nHandsDistance = in.readInt();
		nHandsTheta = in.readInt();
		// The class loader lets readParcelable find the nested type's CREATOR; a null slot written
		// by writeToParcel reads back as null.
		sRHandsDataOutput[0] = (RemoteSingleHandDataOutput) in.readParcelable(RemoteSingleHandDataOutput.class
				.getClassLoader());
		sRHandsDataOutput[1] = (RemoteSingleHandDataOutput) in.readParcelable(RemoteSingleHandDataOutput.class
				.getClassLoader());

	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nMouseControllingIndex);
		dest.writeInt(nHandsDistance);
		dest.writeInt(nHandsTheta);
		dest.writeParcelable(sRHandsDataOutput[0], flags);
		dest.writeParcelable(sRHandsDataOutput[1], flags);
	}

	public static final Parcelable.Creator<RemoteHandsData> CREATOR = new Parcelable.Creator<RemoteHandsData>() {
		public RemoteHandsData createFromParcel(Parcel in) {
			return new RemoteHandsData(in);
		}

		public RemoteHandsData[] newArray(int size) {
			return new RemoteHandsData[size];
		}
	};
}

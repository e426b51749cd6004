/*
 * Round-trips the parcelable EyeSight types through a Parcel and checks that each field comes
 * back. readBack writes with writeToParcel and reads with the type's CREATOR. The tests cover a
 * full output with hand data, an activity config, and messages built from enum names, including a
 * name that reads back as null.
 */
package eyesight.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelFormsTest {
    /**
     * Writes the object, rewinds, reads with the creator, then recycles the parcel. Without
     * setDataPosition(0), the read would start at the end of the written data.
     */
    private static <T> T readBack(Parcelable written, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void outputReadsBackWithItsHands() {
        EyeCanMultiUserOutput.EyeCanOutput seen = new EyeCanMultiUserOutput(1).aOutputArray[0];
        seen.nActionState = ConstAndEnums.ActionState.ACTION_DETECTED;
        seen.nActionType = ConstAndEnums.ActionType.WAVE_LEFT_RIGHT;
        seen.sTwoHandsData.nMouseControllingIndex = 1;
        seen.sTwoHandsData.nHandsTheta = 45;
        EyeCanMultiUserOutput.EyeCanOutput.TwoHandsDetectionData.HandDetectionData hand = seen.sTwoHandsData.sHandsData[1];
        hand.nObjectType = ConstAndEnums.ObjectType.FIST;
        hand.nObjectX = 10;
        hand.nObjectY = 20;
        hand.nObjectMapX = 30;
        hand.nObjectMapY = 40;
        hand.fConfidenceLvl0 = 0.5f;
        hand.fConfidenceLvl1 = 0.25f;
        hand.bIsLeftSide = true;
        hand.mMetadata.nEndofFOV = ConstAndEnums.EndofFOVType.RIGHT;

        // The frame rate 25 is given to the remote form's constructor separately from the output
        // and comes back as nFps.
        RemoteEyeCanOutput out = readBack(new RemoteEyeCanOutput(seen, 25), RemoteEyeCanOutput.CREATOR);
        assertEquals(ConstAndEnums.ActionState.ACTION_DETECTED, out.nActionState);
        assertEquals(ConstAndEnums.ActionType.WAVE_LEFT_RIGHT, out.nActionType);
        assertEquals(25, out.nFps);
        assertEquals(1, out.nRHandsData.nMouseControllingIndex);
        assertEquals(45, out.nRHandsData.nHandsTheta);
        // The second hand carries every field set above. The first hand was left untouched and
        // reads back with object type NONE.
        RemoteSingleHandDataOutput read = out.nRHandsData.sRHandsDataOutput[1];
        assertEquals(ConstAndEnums.ObjectType.FIST, read.nObjectType);
        assertEquals(List.of(10, 20, 30, 40), List.of(read.nObjectX, read.nObjectY, read.nObjectMapX, read.nObjectMapY));
        assertEquals(0.5f, read.fConfidenceLvl0, 0);
        assertEquals(0.25f, read.fConfidenceLvl1, 0);
        assertTrue(read.bIsLeftSide);
        assertEquals(ConstAndEnums.EndofFOVType.RIGHT, read.nEndofFOV);
        assertEquals(ConstAndEnums.ObjectType.NONE, out.nRHandsData.sRHandsDataOutput[0].nObjectType);
    }

    @Test
    public void activityConfigAndMessageReadBack() {
        ActivityConfig config = new ActivityConfig(true,
                List.of(ConstAndEnums.ActionType.LEFT, ConstAndEnums.ActionType.RIGHT));
        ActivityConfig read = readBack(config, ActivityConfig.CREATOR);
        // The config read back equals the original and keeps the mouse control flag.
        assertEquals(config, read);
        assertTrue(read.isMouseControlEnabled());

        // The message is built from the constant's name, which maps back to the matching enum
        // value.
        RemoteEyeCanMessage message = new RemoteEyeCanMessage("STATUS_STOP");
        assertEquals(ConstAndEnums.EyeCanMessage.STATUS_STOP,
                readBack(message, RemoteEyeCanMessage.CREATOR).nEyeCanMessage);
        // The name NULL reads back as a null message.
        assertNull(readBack(new RemoteEyeCanMessage("NULL"), RemoteEyeCanMessage.CREATOR).nEyeCanMessage);
    }
}

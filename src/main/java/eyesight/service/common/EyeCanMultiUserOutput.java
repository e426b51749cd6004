/*
 * Holds one frame of results from the detection algorithm: the user state, frame rate and
 * low-light flag, plus one EyeCanOutput per entry with face, finger and two-hand data. The nested
 * classes are inner, not static, so each EyeCanOutput needs an enclosing EyeCanMultiUserOutput,
 * and each hand record needs an enclosing TwoHandsDetectionData. The sized constructor fills every
 * array slot, so EyeSightOutputFlags can read aOutputArray[0] and its two hands without null
 * checks. The no-argument constructor leaves all of these fields unset.
 */
package eyesight.service.common;

import eyesight.service.common.ConstAndEnums.ActionState;
import eyesight.service.common.ConstAndEnums.ActionType;
import eyesight.service.common.ConstAndEnums.EndofFOVType;
import eyesight.service.common.ConstAndEnums.ObjectType;
import eyesight.service.common.ConstAndEnums.SessionState;

///////////////////// Output structure to get from algorithm ///////////////////

@SuppressWarnings("unused")
public class EyeCanMultiUserOutput {

    public class EyeCanOutput {

        public class FaceDetectionData {

            public boolean bFaceDetected = false;
            public int nFaceSizeInPixels = 10;
            public int nFaceCenterY = 10;
            public int nFaceCenterX = 10;
            public int nTheta;

        }

        public class FingerDetectionData {

            public int nYFinger = -1;
            public int nXFinger = -1;

        }

        public class TwoHandsDetectionData {

            public class HandMetadata {
                public EndofFOVType nEndofFOV = EndofFOVType.NONE;
            }

            public class HandDetectionData {

                public int nObjectScale = 0;
                public float fConfidenceLvl1 = 0;
                public float fConfidenceLvl0 = 0;
                public int nObjectX = -1;
                public int nObjectY = -1;
                public float fObjectX = -1;
                public float fObjectY = -1;
                public int nEyeCanEndY = -1;
                public int nEyeCanStartY = -1;
                public int nEyeCanEndX = -1;
                public int nEyeCanStartX = -1;
                public ObjectType nObjectType = ObjectType.NONE;
                public int nObjectMapX;
                public int nObjectMapY;
                public boolean bIsLeftSide = false;
                
                public HandMetadata mMetadata = new HandMetadata();

            }

            public int nMouseControllingIndex;

            /**
             * Field initializers run before this body, so sHandsData is already a two-element
             * array when the loop fills it, even though it is declared below.
             */
            public TwoHandsDetectionData() {
                for (int i = 0; i < 2; i++) {
                    sHandsData[i] = new HandDetectionData();
                }
                
                nHandsTheta = 0;
                nHandsDistance = 0;
                
            }
            
            public HandDetectionData[] sHandsData = new HandDetectionData[2];
            public int nHandsTheta = 0;
            public int nHandsDistance = 0;
        }

        public ActionState nActionState = ActionState.NO_ACTION;
        public ActionType nActionType = ActionType.UNDEFINED;
        public FaceDetectionData sFaceData = new FaceDetectionData();
        public FingerDetectionData sFingerData;
        public TwoHandsDetectionData sTwoHandsData;
        public int nTheta;

        public EyeCanOutput() {
            // This assigns the enclosing object's nUserState, not a field of EyeCanOutput, so
            // creating each entry resets the shared user state to INACTIVE.
            nUserState = SessionState.INACTIVE;
            sFingerData = new FingerDetectionData();
            sTwoHandsData = new TwoHandsDetectionData();
        }

    }

    public SessionState nUserState;
    public int nFps;
    public boolean bLowLight;
    public EyeCanOutput[] aOutputArray;
    
    public EyeSightOutputFlags aOutputFlags;
    
    public EyeCanMultiUserOutput() {
    	
    }

    public EyeCanMultiUserOutput(int p_nOutputArraySize) {
        nUserState = SessionState.INACTIVE;
        nFps = -1;
        bLowLight = false;
        // A size of zero leaves the array empty, and any reader that indexes element 0 will then
        // throw.
        aOutputArray = new EyeCanOutput[p_nOutputArraySize];
        EyeLogger.Log("", "");
        for (int i = 0; i < p_nOutputArraySize; i++)
            aOutputArray[i] = new EyeCanOutput();
    }
}

/*
 * Decides whether a frame of detector output should be acted on, using a table of on/off flags
 * indexed by OutputFlags ordinal. The constructor turns every flag on except MOUSE_COORDINATES.
 * Callers then adjust flags with setFlagValue or unsetFlags, run analyzeEyeSightOutput on each
 * EyeCanMultiUserOutput, and read the verdict with getFlagValue(OUTPUT). OUTPUT is both a table
 * entry and the result slot, so each analysis overwrites it.
 */
package eyesight.service.common;

import eyesight.service.common.ConstAndEnums.EndofFOVType;

public class EyeSightOutputFlags {
    private final String TAG = "EyeSightOutputFlags";

    /**
     * The array is sized from the enum, so every constant gets a slot, and adding a constant to
     * OutputFlags grows the array with it.
     */
    private boolean[] FlagsArry = new boolean[OutputFlags.values().length];

    private boolean m_bHasAbsoluteMouse = false;

    public EyeSightOutputFlags() {

        for (int i = 0; i < OutputFlags.values().length; i++) {
            FlagsArry[i] = true;
        }

        setFlagValue(OutputFlags.MOUSE_COORDINATES, false);
    }

    public void unsetFlags(OutputFlags[] flags) {
        for (int i = 0; i < flags.length; i++) {
            FlagsArry[flags[i].ordinal()] = false;
        }
    }

    public void analyzeEyeSightOutput(EyeCanMultiUserOutput sOutput) {

        // OUTPUT is cleared first so a result from the previous frame never carries over. Only the
        // first entry of aOutputArray is read, so it must exist and have its hand data filled in.
        FlagsArry[OutputFlags.OUTPUT.ordinal()] = false;

        // A recognised action passes only if its matching EYECAN flag is on, and both wave
        // directions share EYECAN_WAVE. TAP, COVER and UNDEFINED never set OUTPUT here, which
        // leaves the decision to the hand checks below.
        switch (sOutput.aOutputArray[0].nActionType) {
            case LEFT:
                if (FlagsArry[OutputFlags.EYECAN_LEFT.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case RIGHT:
                if (FlagsArry[OutputFlags.EYECAN_RIGHT.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case UP:
                if (FlagsArry[OutputFlags.EYECAN_UP.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case DOWN:
                if (FlagsArry[OutputFlags.EYECAN_DOWN.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case MUTE:
                if (FlagsArry[OutputFlags.EYECAN_MUTE.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case OPEN:
                if (FlagsArry[OutputFlags.EYECAN_OPEN.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case CLOSE:
                if (FlagsArry[OutputFlags.EYECAN_CLOSE.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case WAVE_LEFT_RIGHT:
            case WAVE_RIGHT_LEFT:
                if (FlagsArry[OutputFlags.EYECAN_WAVE.ordinal()])
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                break;
            case TAP:
            case COVER:
            case UNDEFINED:
            default:
                break;

        }

        if (!FlagsArry[OutputFlags.OUTPUT.ordinal()]) {

            for (int i = 0; i < 2; i++) {

                // Either hand is enough: the first hand that qualifies sets OUTPUT and returns, so
                // the second hand is then not examined.
                if (analyzeObjectOut(sOutput.aOutputArray[0].sTwoHandsData.sHandsData[i])) {
                    FlagsArry[OutputFlags.OUTPUT.ordinal()] = true;
                    return;
                }

            }

        }
    }

    public boolean getFlagValue(OutputFlags flag) {
        return FlagsArry[flag.ordinal()];
    }

    public void setFlagValue(OutputFlags flag, boolean val) {
        FlagsArry[flag.ordinal()] = val;
    }

    public boolean isAbsoluteMouse() {
        return m_bHasAbsoluteMouse;
    }

    public void setAbsoluteMouse(boolean m_bHasAbsoluteMouse) {

        this.m_bHasAbsoluteMouse = m_bHasAbsoluteMouse;

    }

    public enum OutputFlags {
        // GUI Actions
        OUTPUT,
        FAST_DRAG_AND_DROP,
        REAL_HAND_TO_FIST

        // Objects Actions
        ,
        MOUSE_COORDINATES,
        MOUSE_CONTROL,
        KEYBOARD_CONTROL

        // EyeCan Actions
        ,
        EYECAN_UP,
        EYECAN_DOWN,
        EYECAN_LEFT,
        EYECAN_RIGHT,
        EYECAN_WAVE,
        EYECAN_OPEN,
        EYECAN_CLOSE,
        EYECAN_MUTE

        // Objects Actions
        ,
        OBJECT_CLICK,
        OBJECT_WAVE,
        OBJECT_ONE_HAND_FIST,
        OBJECT_ONE_HAND_PALM,
        OBJECT_TWO_HANDS_PALM,
        OBJECT_TWO_HANDS_FIST,
        OBJECT_TWO_HANDS_ROTATE,
        OBJECT_TWO_HANDS_ZOOM

        // FOV
        , OUT_OF_FOV
    }

    /**
     * Returns true for any hand at an edge of the field of view, whatever its type. Inside the
     * view, CLICK, WAVE and the hand-transition types always qualify. PALM and FIST need
     * MOUSE_COORDINATES on and a positive X or Y: X=0, Y=5 qualifies, but X=0, Y=0 or the default
     * -1, -1 does not. NONE, UNDEFINED and MUTE never qualify.
     */
    private boolean analyzeObjectOut(EyeCanMultiUserOutput.EyeCanOutput.TwoHandsDetectionData.HandDetectionData handDetectionData) {
        boolean handleEyeSightOut = true;

        if (handDetectionData.mMetadata.nEndofFOV == EndofFOVType.NONE) {
            switch (handDetectionData.nObjectType) {

                case PALM:
                case FIST:
                    // handled only if mouse coordinates are enabled and the
                    // object has a valid position
                    if (FlagsArry[OutputFlags.MOUSE_COORDINATES.ordinal()] && (handDetectionData.nObjectY > 0 || handDetectionData.nObjectX > 0)) {
                        handleEyeSightOut = true;
                    } else {
                        handleEyeSightOut = false;
                    }
                    break;

                case CLICK:
                case HAND_TO_FIST:
                case FIST_TO_HAND:
                case HAND_UP:
                case HAND_DOWN:
                case WAVE:
                    handleEyeSightOut = true;
                    break;

                default:
                    handleEyeSightOut = false;

            }
        }

        return handleEyeSightOut;

    }
}

/*
 * Checks which EyeCan outputs analyzeEyeSightOutput lets through. It reads the OUTPUT flag after
 * each analysis of one output whose first entry is changed step by step.
 */
package eyesight.service.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eyesight.service.common.EyeSightOutputFlags.OutputFlags;

import org.junit.Test;

public class EyeSightOutputFlagsTest {
    /**
     * Analyzes the output and returns whether it was marked for output.
     */
    private static boolean passes(EyeSightOutputFlags flags, EyeCanMultiUserOutput output) {
        flags.analyzeEyeSightOutput(output);
        return flags.getFlagValue(OutputFlags.OUTPUT);
    }

    @Test
    public void enabledActionsPassAndHandObjectsPassByTheirType() {
        EyeSightOutputFlags flags = new EyeSightOutputFlags();
        EyeCanMultiUserOutput output = new EyeCanMultiUserOutput(1);
        EyeCanMultiUserOutput.EyeCanOutput seen = output.aOutputArray[0];
        // A fresh output with no action set does not pass.
        assertFalse(passes(flags, output));

        seen.nActionType = ConstAndEnums.ActionType.LEFT;
        assertTrue(passes(flags, output));
        flags.unsetFlags(new OutputFlags[] {OutputFlags.EYECAN_LEFT});
        assertFalse(passes(flags, output));

        // A CLICK object on the first hand passes even with the left action flag unset.
        seen.sTwoHandsData.sHandsData[0].nObjectType = ConstAndEnums.ObjectType.CLICK;
        assertTrue(passes(flags, output));
        seen.sTwoHandsData.sHandsData[0].nObjectType = ConstAndEnums.ObjectType.PALM;
        // A PALM at X 50 passes only once mouse coordinates are enabled.
        seen.sTwoHandsData.sHandsData[0].nObjectX = 50;
        assertFalse(passes(flags, output));
        flags.setFlagValue(OutputFlags.MOUSE_COORDINATES, true);
        assertTrue(passes(flags, output));
        seen.sTwoHandsData.sHandsData[0].nObjectType = ConstAndEnums.ObjectType.NONE;
        // An end-of-FOV value on the second hand passes when the first hand has no object.
        seen.sTwoHandsData.sHandsData[1].mMetadata.nEndofFOV = ConstAndEnums.EndofFOVType.TOP;
        assertTrue(passes(flags, output));
    }
}

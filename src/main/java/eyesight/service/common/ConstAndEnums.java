/*
 * Groups the integer codes the service shares. Each enum stores a fixed int that Value() returns,
 * so code passes and compares these numbers rather than ordinals. The class-level int constants
 * form a consecutive block of command codes.
 */
package eyesight.service.common;

public class ConstAndEnums {

	
	public enum CameraType{FRONT_CAMERA(0),BACK_CAMERA(1);
		private final int mVal;
		CameraType(int val)
		{
			mVal = val;
		}
		
		public int Value()
		{
			return mVal;
		}
	};
	
	/**
	 * Error codes run from 0 to 8 and status codes start at 21. The status numbers have gaps,
	 * since no constant carries 37, so never derive a code from ordinal().
	 */
	public enum EyeCanMessage{	
		
		ERR_PERMISSION_DENIED(0),
		ERR_CAM_INIT(1),
		ERR_CREATE_EYECAN_MODULE(2),
		ERR_CAM_ON(3),
		ERR_CAM_OFF(4),
		ERR_FRAME(5),
		ERR_LOW_FPS(6),
		ERR_ON_OPENNING_EVENT_DEVICES(7),
		ERR_VERSION_MISMTACH_DETECTED(8),
		
		STATUS_START(21),
		STATUS_STOP(22),
		STATUS_NOT_STABLE(23),
		STATUS_STABLE(24),
		STATUS_CAM_RELEASED(25),
		STATUS_CAM_GRABBED(26),		
		STATUS_CAMERA_PLUG_OUT(27),
		STATUS_CAMERA_PLUG_IN(28),
		STATUS_USER_ACTIVE(29),
		STATUS_USER_INACTIVE(30),		
		STATUS_LOWLIGHT(31),
		STATUS_LOWLIGHT_OFF(32),
		STATUS_USER_STOP(33),
		STATUS_USER_START(34),
		STATUS_RECORD_FINISHED(35),
		STATUS_ALREADY_STARTED(36),
		STATUS_ALREADY_STOPPED(38),
		STATUS_MOUSECONTROL_ACTIVE(39),
		STATUS_MOUSECONTROL_INACTIVE(40),
		STATUS_MULTITOUCH_ACTIVE(41),
		STATUS_MULTITOUCH_INACTIVE(42),
		STATUS_HOVER_ACTIVE(43),
		STATUS_HOVER_INACTIVE(44),
		STATUS_OUT_OF_FOV(45),
		STATUS_BACK_IN_FOV(46);		

		
		private final int mVal;
		EyeCanMessage(int val)
		{
			mVal = val;
		}
		
		public int Value()
		{
			return mVal;
		}
	};
	
	public enum SessionState {
        ACTIVE(1),
        INACTIVE(0);
        private final int mVal;
        SessionState(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }
    };
    
    /**
     * The codes differ from the ordinals: NONE is ordinal 0 but value -1, PALM is ordinal 1 but
     * value 0, and the values 4 and 10 are skipped.
     */
    public enum ObjectType {
        NONE(-1),
        PALM(0),
        FIST(1),
        CLICK(2),
        WAVE(3),  
        HAND_TO_FIST(5),  
        FIST_TO_HAND(6),  
        HAND_UP(7),
        HAND_DOWN(8),
        UNDEFINED(9),
        MUTE(11);
        private final int mVal;
        ObjectType(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }
    };
    
    public enum EndofFOVType {
    	NONE(-1),
		TOP(0),
		RIGHT(1),
		BOTTOM(2),
		LEFT(3);

    	private final int mVal;
        EndofFOVType(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }
        
        /**
         * Reverse lookup for 0 to 3. Any other input, including -1, yields NONE and never null. It
         * is an instance method, so it must be called on a constant; for example,
         * NONE.getEnumFromValue(2) returns BOTTOM.
         */
        public EndofFOVType getEnumFromValue(int val)
        {
        	EndofFOVType value = null;
        	
        	switch (val) {
			case 0:
				value = TOP;
				break;
			case 1:
				value = RIGHT;
				break;
			case 2:
				value = BOTTOM;
				break;
			case 3:
				value = LEFT;
				break;

			default:
				value = NONE;
				break;
			}
        	
        	return value;
			
        }
    };
    
    public enum GestureOrientationByDegree {
    	ORIENTATION_0(0),
    	ORIENTATION_90(90),
		ORIENTATION_180(180),
		ORIENTATION_270(270),
    	ORIENTATION_UNDEFINED(-1);
    	
        private final int mVal;
        GestureOrientationByDegree(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }

    };
	
	/**
	 * The direction codes reuse degree values (RIGHT 0, UP 90, LEFT 180, DOWN 270), matching
	 * GestureOrientationByDegree. The other actions use small or 11x codes outside that set.
	 */
	public enum ActionType {
		RIGHT(0),
		LEFT(180),
		COVER(1),
		TAP(2),
		WAVE_RIGHT_LEFT(11),
		WAVE_LEFT_RIGHT(13),
		UP(90),
		DOWN(270),
		OPEN(111),
		CLOSE(112),
		MUTE(12),
		UNDEFINED(-1);
		
        private final int mVal;
        ActionType(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }
	};
	
	public enum ActionState {
		
		NO_ACTION(0),
		ACTION_DETECTED(2);
        private final int mVal;
        
        ActionState(int val)
        {
                mVal = val;
        }

        public int Value()
        {
                return mVal;
        }
		
	};
	
	public enum Handedness{
		lEFT,
		RIGHT
	};
	
	/**
	 * The command codes run consecutively from 0x2B02 to 0x2B09, so a new code must not collide
	 * with them.
	 */
	public static final int SET_KEY_MAPPING = 0x2B02;
		
	public static final int START_CAMERA = 0x2B03;
	
	public static final int STOP_CAMERA = 0x2B04;
	
	public static final int RESUME_CAMERA = 0x2B05;
	
	public static final int PAUSE_CAMERA = 0x2B06;
	
	public static final int SET_FG_ACTIVITY = 0x2B07;

	public static final int SET_SCREN_ON = 0x2B08;
	
	public static final int SET_SCREN_OFF = 0x2B09;
}

/*
 * Enumerates gesture inputs, each carrying a fixed integer code returned by value().
 */
package eyesight.service.common;

public enum InputAction {
	ACT_LEFT(0), ACT_RIGHT(1), ACT_UP(2), ACT_DOWN(3), ACT_WAVE(4), ACT_COVER(5), ACT_CLICK(6), ACT_MUTE(
			7), ACT_HAND_ACQUIRED(8);

	private int val;

	private InputAction(int n) {
		val = n;
	}

	public int value() {
		return val;
	}
}

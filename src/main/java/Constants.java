/**
 * Holds key codes as mutable statics: negative codes for the soft, direction and fire keys, and
 * positive codes for the numbered and pound keys; subclasses share them.
 */
public class Constants {
	public static int KEY_RIGHT_SOFT = -7;
	public static int KEY_LEFT_SOFT = -6;

	public static int KEY_UP = -1;
	public static int KEY_DOWN = -2;
	public static int KEY_LEFT = -3;
	public static int KEY_RIGHT = -4;
	public static int KEY_FIRE = -5;

	public static int KEY_0 = 50;
	public static int KEY_1 = 51;
	public static int KEY_2 = 52;
	public static int KEY_3 = 53;
	public static int KEY_4 = 54;
	public static int KEY_5 = 55;
	public static int KEY_6 = 56;
	
	public static int KEY_POUND = 35;
}

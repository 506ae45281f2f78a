/**
 * Holds key codes as mutable statics: negative codes for the soft, direction and fire keys, and
 * positive codes for the numbered and pound keys; subclasses share them.
 */
public class Constants {
	public static int softKeySecondary = -7;
	public static int softKeyPrimary = -6;

	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire = -5;

	public static int keyUpAlt = 50;
	public static int keySelect = 51;
	public static int keyLeftAlt = 52;
	public static int keyFireAlt = 53;
	public static int keyRightAlt = 54;
	public static int keyMenu = 55;
	public static int keyDownAlt = 56;
	
	public static int keyClear = 35;
}

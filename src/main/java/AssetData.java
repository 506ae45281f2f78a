/**
 * Holds tuning values and lookup tables as public static fields that any class can read or
 * reassign without an instance; a few sizes and arrays are computed from other fields once, while
 * the class initializes.
 */
public final class AssetData {

	public static String RESOURCE_PATH = "/gfx_s60_high_176_208";


	public static int bannerWidth = 80;

	public static int bannerHeight = 30;


	public static byte cellSizeSmall = 5;

	public static byte cellSizeLarge = 18;


	public static int screenWidthHigh = 166;

	public static int screenHeightHigh = 166;


	public static int gridOffsetX = 50;

	public static int gridPadding = 4;

	public static int panelWidth = 70;

	public static int panelHeight = 130;

	public static int panelBorder = 3;



	public static byte frameDelay = 32;

	public static byte frameStep = 6;

	/**
	 * Colors are packed as 0x00RRGGBB with a zero top byte.
	 */
	public static int[] PALETTE = { 0x00c04040, 0x0040c040, 0x00c0c0c0, 0x00c0c040 };

	/**
	 * The twelve entries rise from 0 to 6, fall through 0 to -6 and climb back, so stepping
	 * through them cyclically returns to where it began.
	 */
	public static byte[] WAVE_OFFSETS = { 0, 3, 5, 6, 5, 3, 0, -3, -5, -6, -5, -3 };

	/**
	 * These are sized from frameDelay during class initialization, which works only because
	 * frameDelay is declared above them; later changes to frameDelay leave all three arrays at 32
	 * entries.
	 */
	public static int[] bufferA = new int[frameDelay];

	public static int[] bufferB = new int[frameDelay];

	public static int[] bufferC = new int[frameDelay];

	public static int timerStart = 30;

	public static int timerLimit = 120;

	public static int[] scoreTable = { 81, 0, 29, 7, 75, 21, 46, 72, 7, 90 };

	public static int speedLimit = 145;

	/**
	 * Five rows of 20 values each; enemyPatterns, bonusPatterns, jumpHeights and colorsA to
	 * colorsC also have five entries.
	 */
	public static int[][] levelLayouts = {
			{ -1, 63, 14, 44, 32, 31, 30, 9, 29, -7, 52, -2, 65, 21, 79, 5, 98, 14, 90, 37 },
			{ 12, 100, 25, 84, 21, 67, 40, 64, 46, 45, 72, 44, 67, 21, 87, 20, 103, 36, 103, 51 },
			{ 25, 72, 16, 59, 24, 44, 39, 32, 55, 39, 72, 48, 88, 53, 107, 54, 107, 72, 95, 87 },
			{ 13, 32, 32, 33, 49, 32, 58, 47, 74, 56, 60, 67, 61, 84, 81, 84, 100, 77, 130, 79 },
			{ 0, 93, 5, 79, 17, 68, 23, 56, 22, 37, 39, 35, 56, 34, 71, 35, 60, 21, 49, 8 } };

	public static byte[] stepSequence = { 0, 1, 2, 3, 0, 0, 0, 4, 0 };

	/**
	 * Row lengths 8, 6, 5, 9, 9, 9, 7, 11 and 10 equal the values in animDurations and the row
	 * lengths of tileIndices, and each collisionBoxes row holds exactly two values per entry, so
	 * these four tables stay parallel row by row.
	 */
	public static byte[][] spriteFrames = {
			{ 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 0, 1, 2, 3, 4, 5 },
			{ 0, 1, 2, 3, 4 },
			{ 0, 1, 2, 2, 1, 2, 2, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 2, 3, 4, 20, 4, 3, 2, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	public static byte[] animDurations = { 8, 6, 5, 9, 9, 9, 7, 11, 10 };

	public static byte[] jumpHeights = { 8, 6, 5, 3, 5 };

	/**
	 * Nine entries, one per row of spriteFrames, as in stepSequence.
	 */
	public static byte[] pauseFrames = { 13, 14, 14, 14, 13, 13, 13, 13, 13 };

	public static byte[][] collisionBoxes = {
			{ 12, 17, 16, 14, 12, 18, 13, 14, 12, 17, 15, 16, 23, 18, 9, 16 },
			{ 12, 17, 12, 17, 12, 18, 12, 18, 12, 17, 12, 17 },
			{ 11, 17, 11, 19, 11, 18, 11, 17, 12, 17 },
			{ 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17 },
			{ 12, 17, 12, 17, 12, 17, 12, 17, 12, 16, 12, 17, 12, 17, 12, 17, 12, 17 },
			{ 12, 17, 16, 17, 16, 16, 16, 17, 16, 16, 16, 17, 16, 16, 14, 17, 12, 17 },
			{ 12, 17, 12, 17, 12, 17, 12, 16, 12, 17, 12, 17, 12, 17 },
			{ 14, 15, 8, 13, 6, 14, 10, 11, 0, 0, 0, 0, 0, 0, 10, 11, 6, 14, 8, 13, 14, 15 },
			{ 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17 } };

	public static byte[][] tileIndices = {
			{ 0, 1, 2, 3, 4, 5, 5, 6 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0 },
			{ 7, 8, 9, 9, 8, 9, 9, 8, 7 },
			{ 0, 10, 11, 12, 12, 12, 11, 10, 0 },
			{ 0, 11, 12, 11, 12, 11, 12, 10, 0 },
			{ 0, 7, 2, 2, 2, 7, 0 },
			{ 0, 0, 2, 2, 20, 20, 20, 2, 2, 0, 0 },
			{ 10, 11, 10, 11, 12, 13, 14, 15, 15, 15 } };

	/**
	 * Taken from stepSequence's length (9) at initialization; reassigning stepSequence later does
	 * not update it.
	 */
	public static byte stepCount = (byte) stepSequence.length;

	public static byte tileSize = 4;

	public static byte[][] enemyPatterns = { { 5, 3, 5, 0 }, { 6, 3, 6, 0 }, { 6, 4, 4, 0 }, { 5, 4, 4, 0 }, { 6, 3, 10, 0 } };

	/**
	 * Twenty rows in five groups of four, each group ending in an empty row; five groups match the
	 * five rows of levelLayouts.
	 */
	public static byte[][] pathSegments = {
			{ 0, 1, 2, 3, 4 },
			{ 0, 1, 2 },
			{ 0, 0, 1, 2, 3 },
			{},
			{ 0, 1, 2, 3, 2, 1 },
			{ 0, 1, 2 },
			{ 0, 1, 2, 3, 2, 3 },
			{},
			{ 0, 1, 2, 3, 4, 5 },
			{ 0, 1, 2, 3 },
			{ 0, 1, 2, 3 },
			{},
			{ 0, 1, 2, 3, 1 },
			{ 0, 1, 2, 3 },
			{ 0, 1, 0, 1 },
			{},
			{ 0, 1, 2, 3, 2, 1 },
			{ 0, 1, 2 },
			{ 0, 1, 2, 0, 3, 4, 5, 4, 5, 0 },
			{} };

	public static byte[][] bonusPatterns = { { 5, 3, 4, 0 }, { 4, 3, 4, 0 }, { 6, 4, 4, 0 }, { 4, 4, 2, 0 }, { 4, 3, 6, 0 } };

	public static byte[] soundIds = { 4, 6 };

	public static int[] colorsA = { 0x000e0e0e, 0x0014042c, 0x00c0e1bc, 0x00bc723c, 0x00091704 };

	public static int[] colorsB = { 0x00776a36, 0x005c8bab, 0x008e6945, 0x00d4c69c, 0x00a8c82d };

	public static int[] colorsC = { 0x00000069, 0x00000087, 0x00000069, 0x00000069, 0x00000069 };

	public static byte gravity = 35;

	public static byte friction = 9;

	public static byte jumpSpeed = 17;

	public static byte rowHeight = 24;

	public static byte rowSpacing = 36;

	public static byte blockSize = 24;

	/**
	 * Computed once from blockSize, 24 / 2 = 12; changing blockSize later leaves it at 12.
	 */
	public static byte halfBlockSize = (byte) (blockSize / 2);

	/**
	 * 24 * 2 = 48 fits in a byte, but any blockSize above 63 would wrap past 127 when cast back to
	 * byte.
	 */
	public static byte doubleBlockSize = (byte) (blockSize * 2);

	public static byte borderSize = 20;

	/**
	 * Derived once from borderSize: 20 / 2 = 10.
	 */
	public static byte halfBorderSize = (byte) (borderSize / 2);

}

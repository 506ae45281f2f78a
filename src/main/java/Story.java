/*
 * Runs a scripted sequence of pictures with captions, loaded from a binary resource. loadScript
 * fills the static tables, and startSteps or startBranches picks one of two step lists. The caller
 * then calls updateSteps, updateBranches or updateTimer each frame, render to draw and onKey for
 * input. The byte state selects behaviour: 0 means the current image is being loaded, 1 and 3 play
 * the step and branch lists, 2 shows a chosen option image and 4 shows a text overlay. Entering
 * state 0 always records the state to return to in previousState, which updateStep restores once
 * the image is loaded.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Story
{
	/**
	 * Caption text with linesPerOption entries per image; the entry for image i in the current
	 * language is at i * linesPerOption + languageIndex, so image 3 with 2 entries and language 1
	 * is index 7.
	 */
	public static String[] lines;
	public static int languageIndex = 0;
	/**
	 * Length of imagePaths, which holds the captioned images first and then extraImageCount
	 * picture-only ones.
	 */
	public static byte sceneCount;
	public static byte linesPerOption;
	/**
	 * Number of captioned images; any image index at or above it is drawn without caption, label
	 * or text box and gets a shorter 1000 ms display time.
	 */
	public static byte imageCount;
	public static byte extraImageCount;
	public static boolean quitRequested = false;
	public static String pendingText;
	
	public static int bottomBarHeight = 24;
	public static int textBoxHeight = 28;
	/**
	 * Computed once when the class initialises, from the starting textBoxHeight: 28 / 3 - 2 = 7;
	 * later changes to textBoxHeight do not move it.
	 */
	public static final int textOffset = (textBoxHeight / 3) - 2;
    public static int screenWidth;
    public static int screenHeight;
	
	/**
	 * Up to three options; once one reads as disabled, every later one is disabled too.
	 */
	public static boolean[] optionEnabled;
    public static String[] labels;
    public static String[] optionLines;
    /**
     * Image index shown by selectOption when that option's text is empty.
     */
    public static byte[] optionTargets;
    public static String[] menuLabels = { " ", " ", " " };
    /**
     * When non-empty, selecting the option shows this text in the overlay instead of jumping to an
     * image.
     */
    public static String[] optionTexts;
	/**
	 * Indices into menuLabels of the two lines drawMenu prints; loadScript sets them to 1 and 2.
	 */
	public static int leftOption;
	public static int rightOption;
	/**
	 * Both flags are cleared at the start of every update and set again by the draw methods, so
	 * they describe the most recently drawn frame.
	 */
	public static boolean hasChoice = false;
	public static boolean showingChoiceBar = false;
	 
    public static String[] imagePaths;
	public static Image backgroundImage;
	/**
	 * First palette colour of the current image, used to fill the screen around it.
	 */
	public static int backgroundColor;

    public static byte state;
    /**
     * State to return to after loading in state 0, or on leaving the option image or the text
     * overlay.
     */
    public static byte previousState;
    
    private static final byte STATE_OPTION = 2;
    private static final byte STATE_MENU = 4;
    
    /**
     * Shared by the step and branch lists; only one list runs at a time.
     */
    public static int stepIndex = 0;
    /**
     * Per step: image index, relative jump taken on key 1001 (0 disables the key and hides the
     * arrow), and whether the step advances by itself once its time and caption scroll are done.
     */
    public static byte[] stepImage;
    public static byte[] stepJumps;
    public static boolean[] stepWaits;
    public static byte stepCount;
    
    /**
     * Same layout as the step arrays, used while state is 3.
     */
    public static byte[] branchImage;
    public static byte[] branchJumps;
    public static boolean[] branchWaits;
    public static byte branchCount;
    
	/**
	 * entering asks the next update to load the step's image; textDone marks that the caption fits
	 * or has scrolled fully off; finished ends the current list.
	 */
	public static boolean entering;
	public static boolean textDone;
	public static boolean bottomBarShown;
	public static boolean finished;
    
	/**
	 * remainingMillis counts down the display time; totalMillis holds its value at the last
	 * scroll, so their difference is time not yet turned into scrolling.
	 */
	public static long remainingMillis;
	public static long totalMillis;
	/**
	 * Unscrolled time in state 2; it starts negative to hold the caption still briefly.
	 */
	public static long scrollAccumulator;
	/**
	 * X position of a caption too wide for the screen; starts at 2 and drops 2 pixels per 10 ms.
	 */
	public static int captionX;
	/**
	 * Caption width estimated at 8 pixels per character.
	 */
	public static int textWidth;
	public static byte choiceIndex;

	public static String getOptionLine(int optionIndex, int lineIndex) {
		return optionLines[optionIndex * linesPerOption + lineIndex];
	}

	public static boolean isOptionEnabled(int optionIndex) {
		return optionEnabled[optionIndex];
	}

	/**
	 * Parses the script in a fixed order: a skipped header, the entry count per image, sceneCount
	 * and imageCount, then each captioned image's path, label and text entries, the picture-only
	 * paths, up to three options, and finally the step and branch lists. Any read failure is
	 * swallowed, leaving the tables filled as far as parsing got.
	 */
	public static void loadScript(String resourcePath, int width, int height) {
		screenWidth = width;
		screenHeight = height;

		try
		{
			DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePath));

			try
			{
				// header fields not used here
				stream.readByte();
				stream.readUTF();
				stream.readByte();
				stream.readBoolean();
				stream.readShort();
				stream.readShort();
				stream.readInt();
				linesPerOption = stream.readByte();
				sceneCount = stream.readByte();
				imageCount = stream.readByte();

				
				imagePaths = new String[sceneCount];
				labels = new String[imageCount];
				lines = new String[linesPerOption * imageCount];
				
				for (int scene = 0; scene < imageCount; scene++)
				{
					imagePaths[scene] = stream.readUTF();
					labels[scene] = stream.readUTF();

					// Entries for image n occupy n * linesPerOption up to, but not including, (n +
					// 1) * linesPerOption.
					for (int lineIndex = scene * linesPerOption; lineIndex < (scene + 1) * linesPerOption; lineIndex++)
						lines[lineIndex] = stream.readUTF();
				}
				
				extraImageCount = stream.readByte();
				
				// Picture-only paths follow the captioned ones, so their indices start at
				// imageCount.
				for (int extra = imageCount; extra < imageCount + extraImageCount; extra++)
					imagePaths[extra] = stream.readUTF();

				int option;
				optionLines = new String[3 * linesPerOption];

				optionEnabled = new boolean[3];
				optionTargets = new byte[3];
				optionTexts = new String[3];
				for (option = 0; option < 3; option++)
				{
					optionEnabled[option] = stream.readBoolean();

					if (optionEnabled[option])
					{
						optionTexts[option] = stream.readUTF();
						// An empty text makes the option a jump, so only then is a target byte
						// present in the stream.
						if(optionTexts[option].compareTo("")==0)
							optionTargets[option] = stream.readByte();

						for (int lineIndex = option * linesPerOption; lineIndex < (option + 1) * linesPerOption; lineIndex++)
							optionLines[lineIndex] = stream.readUTF();
					}
					else
					{
						for (int disable = option + 1; disable < 3; disable++)
							optionEnabled[disable] = false;

						// Setting the counter past 3 ends the loop at the first disabled option;
						// no further option records are read.
						option = 4;
					}
				}

				stepCount = stream.readByte();
				stepImage = new byte[stepCount];
				stepJumps = new byte[stepCount];
				stepWaits = new boolean[stepCount];
				// Each step record is three fields: image index, jump and wait flag.
				for (int step = 0; step < stepCount; step++)
				{
					stepImage[step] = stream.readByte();
					stepJumps[step] = stream.readByte();
					stepWaits[step] = stream.readBoolean();
				}

				branchCount = stream.readByte();
				branchImage = new byte[branchCount];
				branchJumps = new byte[branchCount];
				branchWaits = new boolean[branchCount];
				for (int branch = 0; branch < branchCount; branch++)
				{
					branchImage[branch] = stream.readByte();
					branchJumps[branch] = stream.readByte();
					branchWaits[branch] = stream.readBoolean();
				}

				stream.close();
			}
			catch (Exception readException)
			{
			}
		}
		catch (Exception openException)
		{
		}

		// Runs even if the script failed to load, so drawMenu always has label indices.
		setRightOption(2);
		setLeftOption(1, 0);
	}

	/**
	 * An empty list is marked finished at once. Otherwise state 0 plus entering makes the first
	 * update load the first image, and previousState = 1 makes it switch into step play
	 * afterwards.
	 */
	public static void startSteps() {
		if (stepCount == 0)
		{
			state = 0;
			finished = true;
			return;
		}

		stepIndex = 0;
		finished = false;
		resetTimers();
		previousState = 1;
		state = 0;
	}

	/**
	 * Same as startSteps for the branch list, returning to state 3 once the image is loaded.
	 */
	public static void startBranches() {
		if (branchCount == 0)
		{
			state = 0;
			finished = true;
			return;
		}

		stepIndex = 0;
		finished = false;
		resetTimers();
		previousState = 3;
		state = 0;
	}

	/**
	 * Advances the current step by deltaMillis and returns true once the list has ended, at which
	 * point the image is released.
	 */
	public static boolean updateSteps(long deltaMillis) {
		hasChoice = false;
		showingChoiceBar = false;

		if (!finished)
			updateStep(stepImage[stepIndex], stepWaits[stepIndex], deltaMillis);

		if (finished)
			backgroundImage = null;

		return finished;
	}

	public static boolean updateBranches(long deltaMillis) {
		hasChoice = false;
		showingChoiceBar = false;

		if (!finished)
			updateStep(branchImage[stepIndex], branchWaits[stepIndex], deltaMillis);

		if (finished)
			backgroundImage = null;

		return finished;
	}

	/**
	 * Nothing is drawn in state 0. drawChoiceBar runs before drawTextBox because it sets
	 * bottomBarShown, which decides whether the text box sits above the bar.
	 */
	public static void render(Graphics graphics) {
		switch (state)
		{
			case 1:
				drawSceneImage(graphics, stepImage[stepIndex], stepJumps[stepIndex]);
				drawChoiceBar(graphics, stepImage[stepIndex], stepJumps[stepIndex]);
				drawTextBox(graphics, stepImage[stepIndex]);
				break;
			case STATE_OPTION:
				drawSceneImage(graphics, choiceIndex, (byte) 1);
				drawTextBox(graphics, choiceIndex);
				drawBottomBar(graphics);
				break;
			case 3:
				drawSceneImage(graphics, branchImage[stepIndex], branchJumps[stepIndex]);
				drawChoiceBar(graphics, branchImage[stepIndex], branchJumps[stepIndex]);
				drawTextBox(graphics, branchImage[stepIndex]);
				break;
			case STATE_MENU:
				drawMenu(graphics);
				break;
		}
	}

	/**
	 * Key 1001 follows the step's relative jump: from step 2 with jump 3 the story goes to step 5
	 * and, if stepCount is 5, finishes. Key 1002 opens the image's label in the overlay, only when
	 * that label is non-empty. In the overlay, 1002 requests quit and 1001 returns to the saved
	 * state.
	 */
	public static void onKey(int key) {
		switch (state)
		{
			case 1:
				if (key == 1001)
				{
					// A zero jump ignores the key; such a step only moves on through its wait
					// flag.
					if (stepJumps[stepIndex] != 0)
					{
						previousState = state;
						state = 0;
						stepIndex += stepJumps[stepIndex];

						if (stepIndex >= stepCount)
							finished = true;
						else
							resetTimers();
					}
				}
				else if (key == 1002 && stepImage[stepIndex] < imageCount && labels[stepImage[stepIndex]].compareTo("") != 0)
					showText(labels[stepImage[stepIndex]]);
				break;
			case STATE_OPTION:
				if (key == 1001)
					state = previousState;
				break;
			case 3:
				if (key == 1001)
				{
					if (branchJumps[stepIndex] != 0)
					{
						previousState = state;
						state = 0;
						stepIndex += branchJumps[stepIndex];

						if (stepIndex >= branchCount)
							finished = true;
						else
							resetTimers();
					}
				}
				else if (key == 1002 && branchImage[stepIndex] < imageCount && labels[branchImage[stepIndex]].compareTo("") != 0)
					showText(labels[branchImage[stepIndex]]);
				break;
			case STATE_MENU:
				if (key == 1002)
					requestQuit();
				else if (key == 1001)
					state = previousState;
				break;
		}
	}

	public static void setLanguage(int languageIndex)
	{
		Story.languageIndex = languageIndex;
	}
	
	/**
	 * Sets the three menuLabels entries; drawMenu prints the two chosen by leftOption and
	 * rightOption.
	 */
	public static void setOptions(String primaryLabel, String leftLabel, String rightLabel)
	{
		menuLabels[0] = primaryLabel;
		menuLabels[1] = leftLabel;
		menuLabels[2] = rightLabel;
	}
	private static void setRightOption(int option1)
	{
		rightOption = option1;
	}

	private static void setLeftOption(int option1, int option2)
	{
		leftOption = option1;
	}

	/**
	 * An option with empty text jumps to its target image in state 2; one with text shows that
	 * text in state 4. previousState is saved either way, so key 1001 returns there.
	 */
	public static void selectOption(int optionIndex) {
		if(optionTexts[optionIndex].compareTo("")==0)
		{
			previousState = state;
			choiceIndex = optionTargets[optionIndex];
			resetTimers();
			loadImage(choiceIndex);
			//time to ignore
			scrollAccumulator = -100;
			state = STATE_OPTION;
		}
		else
		{
			previousState = state;
			showText(optionTexts[optionIndex]);
			state = STATE_MENU;
		}
	}

	/**
	 * In state 2, turns elapsed time into caption scroll: every whole 10 ms moves it 2 pixels left
	 * and the remainder is kept. With 35 ms pending, scrolled is 3, captionX drops by 6 and 5 ms
	 * stay. Returns true only while state is 0.
	 */
	public static boolean updateTimer(long deltaMillis) {
		hasChoice = false;
		showingChoiceBar = false;

		if (state == STATE_OPTION)
		{
			if (choiceIndex < imageCount)
			{
				scrollAccumulator += deltaMillis;
				int scrolled = (int) scrollAccumulator / 10;
				long leftover = scrollAccumulator % 10;

				if (scrolled >= 1)
				{
					captionX -= scrolled * 2;
					scrollAccumulator = leftover;

					// Once the right end passes the left edge, the caption restarts at x = 2 after
					// another 110 ms pause.
					if (textWidth + captionX < 0)
					{
						captionX = 2;
						scrollAccumulator = -100;
					}
				}
			}
		}

		if (state == 0)
			return true;
		else
			return false;
	}

	// reads the first palette entry (PLTE chunk) of a PNG resource as an RGB color
	private static int readColor (String path) {
		// Returns 0 if the resource cannot be read or no palette chunk is found, because the
		// resulting exception ends the search.
		int color = 0;
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
			int chunkType;
			int chunkLength = 0;

			// Skips the 8-byte PNG signature.
			stream.skip(8);

			do {
				stream.skip(chunkLength);
				chunkLength = stream.readInt();
				// Adds the 4-byte CRC so the next skip passes both the chunk data and its CRC; the
				// first pass skips 0 bytes.
				chunkLength += 4;

				chunkType = stream.readInt();
			}
			while (chunkType != 0x504c5445);

			for (int channel = 0; channel < 3; channel++)
				color = (color << 8) + stream.readUnsignedByte();

			stream.close();
		}
		catch (Exception exception)
		{
			try
			{
				stream.close();
			}
			catch (Exception closeException)
			{
			}
		}
		return color;
	}
	/**
	 * Fills the screen with the image's palette colour and centres the image in the space left
	 * above the text box and bar. With screenHeight 208, a captioned image with a jump or label is
	 * centred at (208 - 52) / 2 = 78; a picture-only image with no jump sits at 104.
	 */
	private static void drawSceneImage(Graphics graphics, byte imageIndex, byte jump) {
		if (backgroundImage != null)
		{
			// Earlier bar and text draws leave a narrow clip, so it is widened first.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			int centerY;
			int barHeight = bottomBarHeight;

			if (imageIndex < imageCount)
			{
				if (jump == 0 && labels[imageIndex].compareTo("") == 0)
					centerY = (screenHeight - textBoxHeight) / 2;
				else
					centerY = (screenHeight - (barHeight + textBoxHeight)) / 2;
			}
			else if (jump != 0)
			{
				centerY = (screenHeight - barHeight) / 2;
			}
			else
			{
				centerY = screenHeight / 2;
			}
			graphics.drawImage(backgroundImage, screenWidth / 2, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Loads the image and its palette colour; for captioned images it also sets textWidth, so 30
	 * characters give 240 pixels. Failures are swallowed and keep the previous image.
	 */
	private static void loadImage (byte imageIndex) {
		try
		{
			backgroundImage = Image.createImage("/" + imagePaths[imageIndex]);
			backgroundColor = readColor("/" + imagePaths[imageIndex]);
			if (imageIndex < imageCount)
				textWidth = 8 * lines[imageIndex * linesPerOption + languageIndex].length();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * While the text overlay is open nothing advances. On the first update after resetTimers it
	 * loads the image and restores previousState, giving captioned images 1200 ms and picture-only
	 * ones 1000 ms. Wide captions scroll 2 pixels per 10 ms; the step advances only when it waits,
	 * its caption is done and the time has run out.
	 */
	private static void updateStep(byte imageIndex, boolean waitForDone, long deltaMillis)
	{
		if (state != STATE_MENU)
		{
			if (entering)
			{
				loadImage(imageIndex);
				if (imageIndex < imageCount)
				{
					remainingMillis = 1200;
					// Being 100 below remainingMillis, it holds the caption still until about 110
					// ms have passed.
					totalMillis = 1100;
				}
				else
					remainingMillis = 1000;

				entering = false;
				state = previousState;
			}

			remainingMillis -= deltaMillis;

			if (imageIndex < imageCount && textWidth >= screenWidth)
			{
				int scrolled = (int) (totalMillis - remainingMillis) / 10;
				long leftover = (totalMillis - remainingMillis) % 10;

				if (scrolled >= 1)
				{
					captionX -= scrolled * 2;
					if (textWidth + captionX < 0)
					{
						captionX = 2;
						// Forcing the time to 0 lets a waiting step advance as soon as a long
						// caption has scrolled off.
						remainingMillis = 0;
						totalMillis = -100;
						textDone = true;
					}
					else
					{
						// Restarting the reference at the current count plus the leftover carries
						// partial milliseconds into the next scroll.
						totalMillis = (remainingMillis + leftover);
					}
				}
			}
			else
			{
				textDone = true;
			}

			if (waitForDone && textDone && remainingMillis <= 0)
			{
				previousState = state;
				state = 0;
				// Automatic advance always moves to the next index, never by the jump.
				stepIndex++;

				switch (previousState)
				{
					case 1:
						if (stepIndex >= stepCount)
						{
							state = 0;
							finished = true;
						}
						break;
					case 3:
						if (stepIndex >= branchCount)
						{
							state = 0;
							finished = true;
						}
						break;
				}

				// Sets entering, so the next update loads the new image while state is 0.
				resetTimers();
			}
		}
	}

	private static void resetTimers()
	{
		entering = true;
		textDone = false;
		captionX = 2;
	}

	/**
	 * Draws a strip above the bottom bar when bottomBarShown is set, otherwise at the screen
	 * bottom. Captions narrower than the screen are centred; wider ones are drawn at x = captionX
	 * so they scroll.
	 */
	private static void drawTextBox(Graphics graphics, byte imageIndex)
	{
		int stripHeight = textBoxHeight;

		if (imageIndex < imageCount)
		{
			int topY;
			int barHeight = bottomBarHeight;

			if (bottomBarShown)
				topY = screenHeight - (stripHeight + barHeight);
			else
				topY = screenHeight - stripHeight;

			graphics.setClip(0, topY, screenWidth, stripHeight);
			graphics.setColor(0xA7C2C8);
			graphics.fillRect(0, topY, screenWidth, stripHeight);
			graphics.setColor(0x0D1019);
			graphics.drawLine(0, topY, screenWidth, topY);
			graphics.drawLine(0, topY + stripHeight - 1, screenWidth, topY + stripHeight - 1);

			if (textWidth < screenWidth)
			{
				graphics.drawString(lines[imageIndex * linesPerOption + languageIndex], screenWidth / 2, topY + textOffset, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				graphics.drawString(lines[imageIndex * linesPerOption + languageIndex], captionX, topY + textOffset, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Shows the bar when the step has a jump or its image has a non-empty label. The >> mark
	 * appears only for a jump, and hasChoice is set only for a label, the same case in which key
	 * 1002 acts.
	 */
	private static void drawChoiceBar(Graphics graphics, byte imageIndex, byte jump) {
		int barHeight = bottomBarHeight;
		int choiceCount = 0;

		if (imageIndex < imageCount && labels[imageIndex].compareTo("") != 0)
			choiceCount++;

		if (jump == 0 && choiceCount == 0)
		{
			bottomBarShown = false;
			return;
		}
		bottomBarShown = true;
		int topY = screenHeight - barHeight;

		graphics.setClip(0, topY, screenWidth, barHeight);
		graphics.setColor(0x77150E);
		graphics.fillRect(0, topY, screenWidth, barHeight);
		graphics.setColor(0x0D1019);

		if (jump != 0)
			graphics.drawString(">>", screenWidth - 2, topY + 2, Graphics.RIGHT | Graphics.TOP);

		if (choiceCount != 0)
			hasChoice = true;
	}

	/**
	 * Used in state 2, where the bar is always shown and empty.
	 */
	private static void drawBottomBar(Graphics graphics) {
		int barHeight = bottomBarHeight;
		int topY = screenHeight - barHeight;

		bottomBarShown = true;
		graphics.setClip(0, topY, screenWidth, barHeight);
		graphics.setColor(0x77150E);
		graphics.fillRect(0, topY, screenWidth, barHeight);
		graphics.setColor(0x0D1019);
		showingChoiceBar = true;
	}

	/**
	 * Saves the current state so key 1001 in the overlay returns to it.
	 */
	private static void showText(String message) {
		previousState = state;
		state = STATE_MENU;
		pendingText = message;
	}

	private static void requestQuit()
	{
		quitRequested = true;
	}

	/**
	 * Greys the screen and draws a bordered panel from x = screenWidth / 8 spanning three quarters
	 * of the width. It prints the two menuLabels chosen by leftOption and rightOption 16 and 32
	 * pixels below the panel top, then draws the bottom bar.
	 */
	private static void drawMenu(Graphics graphics) {
		int barHeight = bottomBarHeight;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x5F6166);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xD7E7EA);
		graphics.fillRect(screenWidth / 8, (screenHeight - barHeight) / 8, 3 * screenWidth / 4, 3 * screenHeight / 4 - barHeight / 2);		
		graphics.setColor(0x0D1019);
		graphics.drawRect(screenWidth / 8, (screenHeight - barHeight) / 8, 3 * screenWidth / 4 - 1, 3 * screenHeight / 4 - barHeight / 2 - 1);
		Font oldFont = graphics.getFont();
		// The previous font is restored below.
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
			graphics.drawString(menuLabels[leftOption], screenWidth / 2, (screenHeight - barHeight) / 8 + 16, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(menuLabels[rightOption], screenWidth / 2, (screenHeight - barHeight) / 8 + 32, Graphics.HCENTER | Graphics.TOP);
		int topY = screenHeight - barHeight;
		graphics.setClip(0, topY, screenWidth, barHeight);
		graphics.setColor(0x77150E);
		graphics.fillRect(0, topY, screenWidth, barHeight);
		graphics.setColor(0x0D1019);
		graphics.setFont(oldFont);
		showingChoiceBar = true;
		hasChoice = true;

	}
}

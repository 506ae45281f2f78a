/*
 * Draws text from up to three horizontal strip images of glyphs. loadImages must run first,
 * because setCharTable does nothing while the first strip is missing, and setCharTable must run
 * before any width or draw call. Each character is looked up in the combined charset; its index
 * selects the strip, its x offset and its width, and drawing clips the Graphics to that glyph cell
 * and draws the whole strip shifted left, leaving the clip set to the last glyph. drawWrappedText
 * fills the shared lineStarts and lineEnds arrays, then draws each line through drawTextAligned.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * The three strips' characters joined in order; a character's index here also indexes
	 * charWidths and charOffsets.
	 */
	public String charset;

	public int charHeight;

	public int[] charWidths;

	public int[] charOffsets;

	public int charSpacing;

	/**
	 * First charset index that belongs to strip two; thirdImageStart marks strip three the same
	 * way.
	 */
	public int secondImageStart;

	public int thirdImageStart;

	public Image fontImageOne;

	public Image fontImageTwo;

	public Image fontImageThree;

	/**
	 * Filled by drawWrappedText, with inclusive end indexes; the fixed capacity of 35 bounds how
	 * many wrapped lines one call can record.
	 */
	public int lineCount;

	public int[] lineStarts = new int[35];

	public int[] lineEnds = new int[35];

	/**
	 * Loads the font strips; missing second or third strips are replaced by 1x1 images.
	 * Returns false if loading fails.
	 */
	public final boolean loadImages(final String pathOne, final String pathTwo, final String pathThree)
	{
		try
		{
			this.fontImageOne = Image.createImage(pathOne);

			if (pathTwo != null)
			{
				this.fontImageTwo = Image.createImage(pathTwo);
			}
			else
			{
				// A 1x1 placeholder keeps the image non-null, so the draw paths never need a null
				// check.
				this.fontImageTwo = Image.createImage(1, 1);
			}

			if (pathThree != null)
			{
				this.fontImageThree = Image.createImage(pathThree);
			}
			else
			{
				this.fontImageThree = Image.createImage(1, 1);
			}
			// The line height comes from strip one only and is used for every glyph clip.
			this.charHeight = this.fontImageOne.getHeight();

			return true;
		}
		catch (Exception exception)
		{
			// Clearing strip one makes setCharTable return early until a later load succeeds.
			this.fontImageOne = null;
		}

		return false;
	}

	/**
	 * Sets the characters of each strip and their x offsets inside the strip image.
	 * Nothing is changed if a character string and its offset table differ in length.
	 */
	public final void setCharTable(final String charsOne, final int[] offsetsOne, final String charsTwo, final int[] offsetsTwo,
			final String charsThree, final int[] offsetsThree, final int spacing)
	{
		if (this.fontImageOne == null)
		{
			return;
		}

		if ((charsOne.length() != offsetsOne.length) || (charsTwo.length() != offsetsTwo.length) || (charsThree.length() != offsetsThree.length))
		{
			return;
		}
		this.charset = charsOne + charsTwo + charsThree;

		// Example: three characters in strip one and two in strip two give secondImageStart 3 and
		// thirdImageStart 5.
		this.secondImageStart = offsetsOne.length;

		this.thirdImageStart = offsetsOne.length + offsetsTwo.length;
		this.charOffsets = new int[offsetsOne.length + offsetsTwo.length + offsetsThree.length];

		for (int i = 0; i < offsetsOne.length; ++i)
		{
			this.charOffsets[i] = offsetsOne[i];
		}

		for (int i = 0; i < offsetsTwo.length; ++i)
		{
			this.charOffsets[i + this.secondImageStart] = offsetsTwo[i];
		}

		for (int i = 0; i < offsetsThree.length; ++i)
		{
			this.charOffsets[i + this.thirdImageStart] = offsetsThree[i];
		}
		this.charWidths = new int[offsetsOne.length + offsetsTwo.length + offsetsThree.length];

		// Each width is the gap to the next offset, so offsets 0, 5, 9 give widths 5 and 4.
		for (int i = 0; i < this.charWidths.length - 1; ++i)
		{
			this.charWidths[i] = this.charOffsets[i + 1] - this.charOffsets[i];
		}
		// The last character of each strip has no following offset in its strip, so its width runs
		// to the right edge of its own strip's image.
		if (this.secondImageStart > 0)
		{
			this.charWidths[this.secondImageStart - 1] = this.fontImageOne.getWidth() - this.charOffsets[this.secondImageStart - 1];
		}

		if (this.thirdImageStart > this.secondImageStart)
		{
			this.charWidths[this.thirdImageStart - 1] = this.fontImageTwo.getWidth() - this.charOffsets[this.thirdImageStart - 1];
		}

		if (this.charWidths.length > this.thirdImageStart)
		{
			this.charWidths[this.charWidths.length - 1] = this.fontImageThree.getWidth() - this.charOffsets[this.charOffsets.length - 1];
		}
		this.charSpacing = spacing;
	}

	/**
	 * Returns the width of the text in pixels, or -1 if no character table is set.
	 */
	public final int getTextWidth(final String text)
	{
		if ((text == null) || (text.length() == 0))
		{
			return 0;
		}

		if (this.charWidths == null)
		{
			return -1;
		}
		int width = 0;

		for (int i = 0; i < text.length(); ++i)
		{
			int index;

			// Characters missing from charset are measured as the first character of strip one.
			if ((index = this.charset.indexOf(text.charAt(i))) == -1)
			{
				index = 0;
			}
			width += (this.charWidths[index] + this.charSpacing);
		}

		// Spacing is added after every character, so one copy is removed; widths 5 and 4 with
		// spacing 1 give (6 + 5) - 1 = 10.
		return width - this.charSpacing;
	}

	/**
	 * Draws the text starting at x.
	 */
	public final void drawTextLeft(final String text, final int x, final int y, final Graphics g)
	{
		int px = x;

		for (int i = 0; i < text.length(); ++i)
		{
			int index;

			if ((index = this.charset.indexOf(text.charAt(i))) == -1)
			{
				index = 0;
			}
			int imageToUse = 0;

			// Strips are chosen by index range, strip three being checked first.
			if (index >= this.thirdImageStart)
			{
				imageToUse = 2;
			}
			else
			{
				if (index >= this.secondImageStart)
				{
					imageToUse = 1;
				}
			}
			// Only this glyph cell is visible, so drawing the whole strip shifted left by the
			// offset shows just this glyph.
			g.setClip(px, y, this.charWidths[index], this.charHeight);

			if (imageToUse == 0)
			{
				g.drawImage(this.fontImageOne, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 1)
			{
				g.drawImage(this.fontImageTwo, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 2)
			{
				g.drawImage(this.fontImageThree, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}
			px += (this.charWidths[index] + this.charSpacing);
		}
	}

	/**
	 * Draws the text horizontally centered on x.
	 */
	public final void drawTextCentered(final String text, final int x, final int y, final Graphics g)
	{
		// Integer division halves the width, so a width of 10 starts 5 pixels left of x.
		int px = x - (getTextWidth(text) / 2);

		for (int i = 0; i < text.length(); ++i)
		{
			int index;

			if ((index = this.charset.indexOf(text.charAt(i))) == -1)
			{
				index = 0;
			}
			int imageToUse = 0;

			if (index >= this.thirdImageStart)
			{
				imageToUse = 2;
			}
			else
			{
				if (index >= this.secondImageStart)
				{
					imageToUse = 1;
				}
			}
			g.setClip(px, y, this.charWidths[index], this.charHeight);

			if (imageToUse == 0)
			{
				g.drawImage(this.fontImageOne, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 1)
			{
				g.drawImage(this.fontImageTwo, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 2)
			{
				g.drawImage(this.fontImageThree, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}
			px += (this.charWidths[index] + this.charSpacing);
		}
	}

	/**
	 * Draws the text aligned to x by the RIGHT or HCENTER bit of flags, else left aligned.
	 */
	private final void drawTextAligned(final String text, int x, final int y, final int flags, final Graphics g)
	{
		// RIGHT is tested before HCENTER, so it wins when both bits are set.
		if ((flags & Graphics.RIGHT) > 0)
		{
			x -= getTextWidth(text);
		}
		else
		{
			if ((flags & Graphics.HCENTER) > 0)
			{
				x -= (getTextWidth(text) >> 1);
			}
		}

		int px = x;

		for (int i = 0; i < text.length(); ++i)
		{
			int index;

			if ((index = this.charset.indexOf(text.charAt(i))) == -1)
			{
				index = 0;
			}
			int imageToUse = 0;

			if (index >= this.thirdImageStart)
			{
				imageToUse = 2;
			}
			else
			{
				if (index >= this.secondImageStart)
				{
					imageToUse = 1;
				}
			}
			g.setClip(px, y, this.charWidths[index], this.charHeight);

			if (imageToUse == 0)
			{
				g.drawImage(this.fontImageOne, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 1)
			{
				g.drawImage(this.fontImageTwo, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}

			if (imageToUse == 2)
			{
				g.drawImage(this.fontImageThree, px - this.charOffsets[index], y, Graphics.LEFT | Graphics.TOP);
			}
			px += (this.charWidths[index] + this.charSpacing);
		}
	}

	/**
	 * Wraps the text to maxWidth and draws the lines from startLine on (negative counts from the end).
	 * Returns the drawn height; it is negative if the lines were cut to fit, and 0 if they do not fit
	 * and failOnOverflow is set.
	 */
	public final int drawWrappedText(final String text, final int x, final int y, final int maxWidth, final int maxLines,
			int startLine, final boolean failOnOverflow, final int anchor, final Graphics g)
	{
		int i = 0;
		// One line more than maxLines fits: maxLines 3 with charHeight 10 gives 40, admitting four
		// lines.
		final int maxHeight = (maxLines + 1) * this.charHeight;
		final int length = text.length();

		int lineWidth = 0;
		this.lineCount = 0;
		this.lineStarts[0] = 0;
		// -2 stands for no break recorded, since a recorded end is at least -1.
		this.lineEnds[0] = -2;

		// A negative startLine keeps the scan going to the end, because the last lines must be
		// known; the scan also stops once the line arrays are full.
		while ((i < length) && (this.lineCount < this.lineStarts.length - 1) && (((((this.lineCount - startLine) * this.charHeight) <= maxHeight) || (startLine < 0))))
		{
			final char ch = text.charAt(i);

			// A single character's width already drops the spacing, so it is added back here.
			int glyphWidth = getTextWidth(String.valueOf(ch)) + this.charSpacing;

			// remember the last possible break before a space or newline
			if ((ch == ' ') || (ch == '\n'))
			{
				// The end is stored one before the separator, so the separator itself is never
				// drawn.
				this.lineEnds[this.lineCount] = i - 1;
			}

			// a newline always forces a break
			if (ch == '\n')
			{
				glyphWidth = maxWidth + 1;
			}

			if ((lineWidth + glyphWidth) > maxWidth)
			{
				if (this.lineEnds[this.lineCount] == -2)
				{
					// no break found: split at the current character
					i = (this.lineEnds[this.lineCount] = i - 1) + 1;
					this.lineStarts[++this.lineCount] = i;
					this.lineEnds[this.lineCount] = -2;
				}
				else
				{
					// continue after the remembered break, skipping the separator
					i = this.lineStarts[++this.lineCount] = this.lineEnds[this.lineCount - 1] + 2;
					// The new line starts with no break remembered.
					this.lineEnds[this.lineCount] = -2;
				}
				lineWidth = 0;
			}
			else
			{
				lineWidth += glyphWidth;
				++i;
			}
		}

		// Closes the trailing partial line; the post-increment leaves lineCount equal to the
		// number of lines.
		if (i > this.lineStarts[this.lineCount])
		{
			this.lineEnds[this.lineCount++] = i - 1;
		}

		if (startLine < 0)
		{
			// Example: startLine -2 with 5 lines becomes 3, drawing the last two.
			startLine += this.lineCount;
		}
		if (((this.lineCount - startLine) * this.charHeight) > maxHeight)
		{
			if (failOnOverflow)
			{
				return 0;
			}

			// Keeps only as many lines from startLine as maxHeight admits.
			this.lineCount = startLine + (maxHeight / this.charHeight);
			// lineWidth is no longer needed, so -1 is reused to mark the cut for the return value.
			lineWidth = -1;
		}

		for (int line = startLine; line < this.lineCount; ++line)
		{
			// The end index is inclusive, hence the + 1, and each line is placed one charHeight
			// below the previous one.
			drawTextAligned(text.substring(this.lineStarts[line], this.lineEnds[line] + 1), x, y + (this.charHeight * (line - startLine)), anchor, g);
		}
		final int textHeight = (this.lineCount - startLine) * this.charHeight;

		if (lineWidth == -1)
		{
			return -textHeight;
		}
		else
		{
			return textHeight;
		}
	}
}

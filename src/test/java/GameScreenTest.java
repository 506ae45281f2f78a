import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The start, config, languages, saves, menu and sound, through GameScreen as the MIDlet starts it.
 */
public class GameScreenTest {

    /** The record store of "--rms file", under the user.home that the build gives the tests. */
    private static Phone startWithFreshStore() throws Exception {
        new File(System.getProperty("user.home"), ".microemulator/suite-null/gbsave.rs").delete();
        return new Phone("--rms", "file");
    }

    @Test
    public void startPaintsTheSplash() throws Exception {
        Phone phone = new Phone();
        phone.waitForStart();
        assertEquals(0, Phone.number(phone.get("state")));
        assertEquals(0x203040, Phone.pixel(phone.paint(), 88, 104));
    }

    @Test
    public void aConfigValueThatDoesNotParseSkipsOnlyItsKey() throws Exception {
        Phone phone = new Phone("--appclasspath", "target/test-classes/swapped");
        // SPLASH_WAIT is "x" and keeps its default of 0, so the language list comes at once.
        phone.waitForState(1);
        assertEquals(0, Phone.number(phone.get("splashWait")));
        assertEquals(1, Phone.number(phone.get("fullScreen")));
        assertEquals(Boolean.TRUE, phone.get("softKeySwap"));
        assertEquals("Italiano", ((String[]) phone.get("langNames"))[1]);
        assertEquals(1, Phone.number(phone.get("maxSlot")));
    }

    @Test
    public void softKeySwapSwapsTheSoftKeys() throws Exception {
        Phone phone = new Phone("--appclasspath", "target/test-classes/swapped");
        phone.waitForState(1);
        // The left soft key now stands in slot 6, which chooses nothing; the right one chooses.
        phone.press(-6);
        assertEquals(1, Phone.number(phone.get("state")));
        phone.press(-7);
        phone.waitForState(2);
        assertEquals(0, Phone.number(phone.get("selectedSlot")));
    }

    @Test
    public void theLanguageChoiceIsSavedAndUsedOnTheNextStart() throws Exception {
        Phone first = startWithFreshStore();
        first.chooseLanguage(1);

        Phone next = new Phone("--rms", "file");
        next.waitForStart();
        next.press(-5);
        next.waitForState(2);
        assertEquals(1, Phone.number(next.get("selectedSlot")));
        String lines[] = (String[]) next.get("lines");
        assertEquals("Suono", lines[((byte[]) next.get("langTextLineIdx"))[1]]);
    }

    @Test
    public void aStoredRecordOutOfRangeIsCorrected() throws Exception {
        Phone first = startWithFreshStore();
        first.waitForStart();
        Phone.end(first.midlet);
        // mode, savedCount, selectedSlot, then the three saveList entries, as loadRecords reads them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int record[] = { 5, 5000, 7, 60, 3, -9 };
        for (int i = 0; i < record.length; i++) {
            out.writeInt(record[i]);
        }
        RecordStore store = RecordStore.openRecordStore("gbsave", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        Phone next = new Phone("--rms", "file");
        next.waitForStart();
        assertEquals(0, Phone.number(next.get("mode")));
        assertEquals(0, Phone.number(next.get("savedCount")));
        assertEquals(-1, Phone.number(next.get("selectedSlot")));
        // The second entry is in use, so the first is forced to 49; the third falls back to -1.
        assertArrayEquals(new byte[] { 49, 3, -1 }, (byte[]) next.get("saveList"));
        next.press(-5);
        next.waitForState(1);
    }

    @Test
    public void soundOnStartsTheTitleTrackAndOffStopsIt() throws Exception {
        Phone phone = new Phone();
        phone.chooseLanguage(0);
        Object saveData = phone.get("saveData");
        // The menu is Story, the two options, Sound and Exit; up from the top wraps to the end.
        phone.press(-1);
        phone.press(-1);
        phone.press(-5);
        Phone.waitFor("the title track", () -> {
            Player player = (Player) Phone.get(saveData, "player");
            return player != null && player.getState() == Player.STARTED;
        });
        assertEquals(1, Phone.number(Phone.get(saveData, "mode")));
        // The second track is missing, so it leaves no player; the title track queued after it still plays.
        Object before = Phone.get(saveData, "player");
        Phone.call(phone.type("SaveData"), "queuePlay", 1);
        Phone.call(phone.type("SaveData"), "queuePlay", 0);
        Phone.waitFor("the title track after a missing one", () -> {
            Player player = (Player) Phone.get(saveData, "player");
            return player != null && player != before && player.getState() == Player.STARTED;
        });
        phone.press(-5);
        Phone.waitFor("the title track to stop", () -> ((Player) Phone.get(saveData, "player")).getState() != Player.STARTED);
        assertEquals(0, Phone.number(phone.get("mode")));
    }

    @Test
    public void exitEndsTheMidletAndItsLoop() throws Exception {
        Phone phone = new Phone();
        phone.chooseLanguage(0);
        phone.press(-1);
        phone.press(-5);
        Phone.waitFor("the end of the game loop", () -> phone.get("active").equals(Boolean.FALSE));
        assertFalse(phone.midlet == org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void drawWrappedTextBreaksALongTextIntoLines() throws Exception {
        Phone phone = new Phone();
        phone.waitForStart();
        Object font = phone.get("font");
        Graphics g = Image.createImage(176, 220).getGraphics();
        // Glyphs are 7 pixels wide, so 42 pixels hold six of them.
        int height = (Integer) Phone.call(font, "drawWrappedText", "one two three", 0, 0, 42, 5, 0, false, Graphics.LEFT, g);
        assertEquals(3, Phone.number(Phone.get(font, "lineCount")));
        assertArrayEquals(new int[] { 0, 4, 8 }, java.util.Arrays.copyOf((int[]) Phone.get(font, "lineStarts"), 3));
        assertArrayEquals(new int[] { 2, 6, 12 }, java.util.Arrays.copyOf((int[]) Phone.get(font, "lineEnds"), 3));
        assertEquals(3 * Phone.number(Phone.get(font, "charHeight")), height);
        // A word split without a space must not reuse the break that the call above left in line 1.
        Phone.call(font, "drawWrappedText", "abcdefghijklmn", 0, 0, 42, 5, 0, false, Graphics.LEFT, g);
        assertArrayEquals(new int[] { 0, 6, 12 }, java.util.Arrays.copyOf((int[]) Phone.get(font, "lineStarts"), 3));
        assertArrayEquals(new int[] { 5, 11, 13 }, java.util.Arrays.copyOf((int[]) Phone.get(font, "lineEnds"), 3));
        // A newline at index 1 records a break at index 0.
        Phone.call(font, "drawWrappedText", "a\nb", 0, 0, 42, 5, 0, false, Graphics.LEFT, g);
        assertEquals(2, Phone.number(Phone.get(font, "lineCount")));
        assertArrayEquals(new int[] { 0, 2 }, java.util.Arrays.copyOf((int[]) Phone.get(font, "lineStarts"), 2));
        // One glyph a line and the last two lines asked for: more lines than the arrays hold.
        height = (Integer) Phone.call(font, "drawWrappedText", "abcdefghijklmnopqrstuvwxyzabcdefghijklmn", 0, 0, 7, 1, -2, false, Graphics.LEFT, g);
        assertEquals(2 * Phone.number(Phone.get(font, "charHeight")), height);
    }

    @Test
    public void theLastGlyphOfEachStripIsMeasuredToThatStripsEdge() throws Exception {
        Phone phone = new Phone();
        phone.waitForStart();
        Object font = phone.get("font");
        // Strip one is 665 pixels wide; strips two and three are the 1x1 placeholders.
        Phone.call(font, "setCharTable", "ab", new int[] { 0, 600 }, "c", new int[] { 0 }, "", new int[0], 0);
        assertArrayEquals(new int[] { 600, 65, 1 }, (int[]) Phone.get(font, "charWidths"));
    }

    @Test
    public void isqrtGivesTheFloorOfTheSquareRoot() {
        assertEquals(3, BaseGameCanvas.isqrt(10));
        assertEquals(9, BaseGameCanvas.isqrt(99));
        assertEquals(4, BaseGameCanvas.isqrt(16));
        assertEquals(0, BaseGameCanvas.isqrt(0));
        assertEquals(0, BaseGameCanvas.isqrt(-5));
    }
}

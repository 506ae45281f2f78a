/*
 * Abstract MIDP canvas base holding game state shared by subclasses: per-key input bits, a fixed
 * screen size, settings parsed from a config resource, and save fields kept in record 1 of the
 * "gbsave" record store. Key events write into keyStates: a press stores 3 (bits 0 and 1), and a
 * release clears only bit 1, so bit 0 stays set until clearKeys or resetState zeroes it and a
 * frame can still see a press released in between. fullScreen reaches the display only if
 * loadConfig has set it before initScreen runs. loadRecords reads the same 24-byte int layout that
 * saveRecords writes, then clamps it through validateSave; subclasses supply paint and run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class BaseGameCanvas extends Canvas implements Runnable {

    public BaseGameCanvas() {
    }

    /**
     * Zeroes all 14 slots, including the bit 0 left behind by keyReleased.
     */
    public final void clearKeys() {
        for (int i = 0; i < 14; i++) {
            keyStates[i] = 0;
        }
    }

    public final void initScreen() {
        if (fullScreen == 1) {
            setFullScreenMode(true);
        }
        // The size is fixed rather than read from the canvas, so the centre is always 88,104.
        screenWidth = 176;
        screenHeight = 208;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    public final void resetState(int originX, int originY) {
        clearKeys();
        this.originX = originX;
        this.originY = originY;
    }

    // Integer square root by Newton's iteration
    public static int isqrt(int n) {
        // Negative input is treated like zero; both give 0, which also keeps the n / x below from
        // dividing by zero.
        if (n < 0) {
            return 0;
        } else if (n == 0) {
            return 0;
        }
        int x = n;
        // Newton step x1 = (x + n/x) / 2, repeated while it still decreases; for n = 10: 10 -> 5
        // -> 3, then (3 + 3) >> 1 = 3 is not smaller, so 3 = floor(sqrt(10)) is returned.
        for (int x1; (x1 = (x + n / x) >> 1) < x; x = x1) {
        }
        return x;
    }

    // Reads "KEY value" lines from the configuration resource
    public final void loadConfig(String path) {
        byte[] data = readResource(path);
        int lineStart = 0;
        while (lineStart < data.length) {
            // keyEnd ends on the last space of the line, so the key is everything before it; with
            // no space it stays lineStart and the key is empty.
            int lineEnd = lineStart + 1;
            int keyEnd = lineStart;
            for (; lineEnd < data.length && data[lineEnd] != 10; lineEnd++) {
                if (data[lineEnd] == 32) {
                    keyEnd = lineEnd;
                }
            }

            // Without a trailing newline the end is pushed one past the data so the value formula
            // below still keeps the last character.
            if (lineEnd == data.length) {
                lineEnd++;
            }

            String key = new String(data, lineStart, keyEnd - lineStart);
            String value;
            if ((lineEnd - keyEnd) < 2) {
                value = "";
            } else {
                // The length drops one character before the newline, meant for a CR; for "FULLSCR
                // 1\r\n" the space is at 7, the newline at 10, giving value start 8, length 10 - 7
                // - 2 = 1, "1". At end of data, "SPLASH_WAIT 5" gives lineEnd 14, length 14 - 11 -
                // 2 = 1, "5".
                value = new String(data, keyEnd + 1, lineEnd - keyEnd - 2);
            }
            lineStart = lineEnd + 1;

            // A value that does not parse, such as an empty one, throws here and is swallowed,
            // leaving that field at its default while later lines are still read.
            try {
                if (key.compareTo("SPLASH_WAIT") == 0) {
                    // The byte cast keeps only the low 8 bits of the parsed number.
                    splashWait = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("FULLSCR") == 0) {
                    fullScreen = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("SOFTKEYSWAP") == 0) {
                    softKeySwap = Integer.valueOf(value).intValue() == 1;
                }

                if (key.compareTo("LANG0") == 0) {
                    langNames[0] = value;
                }

                if (key.compareTo("LANG0_TEXTLINE_IDX") == 0) {
                    langTextLineIdx[0] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG1") == 0) {
                    langNames[1] = value;
                }

                if (key.compareTo("LANG1_TEXTLINE_IDX") == 0) {
                    langTextLineIdx[1] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG2") == 0) {
                    langNames[2] = value;
                }

                if (key.compareTo("LANG2_TEXTLINE_IDX") == 0) {
                    langTextLineIdx[2] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG3") == 0) {
                    langNames[3] = value;
                }

                if (key.compareTo("LANG3_TEXTLINE_IDX") == 0) {
                    langTextLineIdx[3] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG4") == 0) {
                    langNames[4] = value;
                }

                if (key.compareTo("LANG4_TEXTLINE_IDX") == 0) {
                    langTextLineIdx[4] = (byte) Integer.valueOf(value).intValue();
                }
            } catch (Exception exception) {
            }
        }
    }

    public static boolean resourceExists(String name) {
        try {
            if (name == null) {
                return false;
            }
            // The name is resolved by Class.getResourceAsStream against the class of the Runtime
            // object; the stream is only opened to test for presence.
            InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(name);
            if (is != null) {
                is.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
        }
        return false;
    }

    public static byte[] readResource(String path) {
        try {
            if (path == null) {
                return null;
            }
            InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(path);
            if (is == null) {
                return null;
            }
            // the resource size is measured by skipping, up to 40000 bytes
            int length = (int) is.skip(40000L);
            is.close();
            // An empty resource yields null, as a missing one does.
            if (length < 1) {
                return null;
            }

            is = Runtime.getRuntime().getClass().getResourceAsStream(path);
            byte buffer[] = new byte[length];
            int soFar = 0;
            int read = 0;
            // A single read may return fewer bytes than asked, so reading repeats until the buffer
            // is full.
            do {
                read = is.read(buffer, soFar, buffer.length - soFar);
                soFar += read;

            } while (read != -1 && soFar < buffer.length);

            is.close();
            return buffer;
        } catch (Exception exception) {
        }
        return null;
    }

    public final int randomInt(int i) {
        // The magnitude is taken before the remainder; for example nextInt -17 with i = 5 gives 17
        // % 5 = 2.
        return Math.abs(random.nextInt()) % i;
    }

    public final int randomMod(int i) {
        // The sign of nextInt is kept, so -17 with i = 5 gives -2.
        return random.nextInt() % i;
    }

    /**
     * Returns false only when the store is disabled; a missing store (a first run) returns true
     * and leaves every field at its default.
     */
    public final boolean loadRecords() {
        if (!recordStoreEnabled) {
            return false;
        }
        try {
            // false means the store is opened only if it already exists.
            recordStore = RecordStore.openRecordStore("gbsave", false);
            try {
                byte record[] = recordStore.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                // Record order: mode, savedCount, selectedSlot, then one int per saveList entry; a
                // short or bad record keeps the fields read so far and validateSave repairs the
                // rest.
                mode = (byte) in.readInt();
                savedCount = in.readInt();
                selectedSlot = (byte) in.readInt();
                for (int i = 0; i < saveList.length; i++) {
                    saveList[i] = (byte) in.readInt();
                }

            } catch (Exception exception) {
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException exception) {
            return true;
        } catch (RecordStoreException exception) {
            return true;
        } catch (Exception exception) {
            return true;
        }
        validateSave();
        return true;
    }

    /**
     * Puts each loaded field back in range: mode 0..1, selectedSlot -1..maxSlot, savedCount
     * 0..1023, saveList entries 0..49 with -1 meaning unused (entry 0 falls back to 0).
     */
    public final void validateSave() {
        if (mode < 0 || mode > 1) {
            mode = 0;
        }
        if (selectedSlot < -1 || selectedSlot > maxSlot) {
            selectedSlot = -1;
        }
        if (savedCount < 0 || savedCount > 1023) {
            savedCount = 0;
        }
        if (saveList[0] < 0 || saveList[0] > 49) {
            saveList[0] = 0;
        }
        if (saveList[1] < 0 || saveList[1] > 49) {
            saveList[1] = -1;
        }
        if (saveList[2] < 0 || saveList[2] > 49) {
            saveList[2] = -1;
        }
        // A used later entry forces all earlier ones to 49; {10, -1, 7} becomes {10, 49, 7}, then
        // {49, 49, 7}.
        if (saveList[2] > -1) {
            saveList[1] = 49;
        }
        if (saveList[1] > -1) {
            saveList[0] = 49;
        }
    }

    /**
     * Returns false when disabled or when the record store fails; the first int written comes from
     * saveData.mode, while loadRecords reads it back into this canvas's mode.
     */
    public final boolean saveRecords() {
        if (!recordStoreEnabled) {
            return false;
        }
        try {
            // true creates the store on the first save.
            recordStore = RecordStore.openRecordStore("gbsave", true);
            int recordCount = recordStore.getNumRecords();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(saveData.mode);
                out.writeInt(savedCount);
                out.writeInt(selectedSlot);
                for (int j = 0; j < saveList.length; j++) {
                    out.writeInt(saveList[j]);
                }

                byte record[] = bytes.toByteArray();
                // A new store gets its first record added, which RMS numbers 1; later saves
                // overwrite record 1 in place.
                if (recordCount == 0) {
                    recordStore.addRecord(record, 0, record.length);
                } else {
                    recordStore.setRecord(1, record, 0, record.length);
                }
            } catch (IOException exception) {
            } catch (RecordStoreException exception) {
                recordStore.closeRecordStore();
                return false;
            }
            recordStore.closeRecordStore();
            return true;
        } catch (RecordStoreFullException exception) {
            return false;
        } catch (RecordStoreNotFoundException exception) {
            return false;
        } catch (RecordStoreException exception) {
            return false;
        }
    }

    // Reads a little-endian UTF-16 text resource (the first character is skipped),
    // unescaping \n and \\ and splitting lines at CR LF
    public static String[] readTextLines(String path) {
        // Bytes are paired low byte first, and k starts at 2 so the first character is dropped; an
        // odd trailing byte is ignored.
        byte data[] = readResource(path);
        int charCount = data.length / 2;
        // Both arrays have two spare slots, one for the end sentinel written after the loop.
        char chars[] = new char[charCount + 2];
        int lineStarts[] = new int[charCount + 2];
        int length = 0;
        int lineCount = 0;
        lineStarts[lineCount++] = 0;
        for (int k = 2; k < (charCount * 2); k += 2) {
            int code = (data[k] & 0xff) + ((data[k + 1] & 0xff) << 8);
            chars[length++] = (char) code;
            if (length > 1) {
                // An escape is resolved once its second character arrives: backslash n becomes one
                // newline, a doubled backslash becomes one backslash.
                if (chars[length - 2] == '\\') {
                    if (chars[length - 1] == 'n') {
                        chars[length - 2] = '\n';
                        length--;
                    } else if (chars[length - 1] == '\\') {
                        length--;
                    }
                } else if (chars[length - 2] == '\r' && chars[length - 1] == '\n') {
                    length -= 2;
                    lineStarts[lineCount++] = length;
                }
            }
        }

        // Sentinel so the last line ends at the final length.
        lineStarts[lineCount] = length;
        String result[] = new String[lineCount];
        for (int line = 0; line < lineCount; line++) {
            result[line] = "";
            for (int j = lineStarts[line]; j < lineStarts[line + 1]; j++) {
                result[line] += chars[j];
            }

        }

        return result;
    }

    public void keyPressed(int keyCode) {
        // Slot 10 is set for any key, even one that matches no mapping below.
        keyStates[10] = 3;
        if (keyCode == KeyCodes.keyUp || keyCode == KeyCodes.keyUpAlt) {
            keyStates[0] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyDown || keyCode == KeyCodes.keyDownAlt) {
            keyStates[1] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyRight || keyCode == KeyCodes.keyRightAlt) {
            keyStates[3] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyLeft || keyCode == KeyCodes.keyLeftAlt) {
            keyStates[2] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyFire || keyCode == KeyCodes.keyFireAlt) {
            keyStates[4] = 3;
            return;
        }
        if (keyCode == KeyCodes.keySelect) {
            keyStates[11] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyMenu) {
            keyStates[12] = 3;
            return;
        }
        if (keyCode == KeyCodes.softKeyPrimary) {
            // Slots 5 and 6 hold the two soft keys; SOFTKEYSWAP=1 in the config exchanges which
            // physical key fills which slot.
            keyStates[softKeySwap ? 6 : 5] = 3;
            return;
        }
        if (keyCode == KeyCodes.softKeySecondary) {
            keyStates[softKeySwap ? 5 : 6] = 3;
            return;
        }
        if (keyCode == KeyCodes.keyClear) {
            // -3 has bit 1 already clear, so keyReleased leaves it at -3 until clearKeys.
            keyStates[8] = -3;
        }
    }

    public void keyReleased(int keyCode) {
        // Masking bit 1 turns a held 3 into 1; slot 10 loses bit 1 on any release, even while
        // another key is still down.
        keyStates[10] &= 0xfffffffd;
        if (keyCode == KeyCodes.keyUp || keyCode == KeyCodes.keyUpAlt) {
            keyStates[0] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyDown || keyCode == KeyCodes.keyDownAlt) {
            keyStates[1] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyRight || keyCode == KeyCodes.keyRightAlt) {
            keyStates[3] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyLeft || keyCode == KeyCodes.keyLeftAlt) {
            keyStates[2] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyFire || keyCode == KeyCodes.keyFireAlt) {
            keyStates[4] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keySelect) {
            keyStates[11] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyMenu) {
            keyStates[12] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.softKeyPrimary) {
            keyStates[softKeySwap ? 6 : 5] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.softKeySecondary) {
            keyStates[softKeySwap ? 5 : 6] &= 0xfffffffd;
            return;
        }
        if (keyCode == KeyCodes.keyClear) {
            keyStates[8] &= 0xfffffffd;
        }
    }

    public abstract void paint(Graphics g);

    public abstract void run();

    public boolean active = true;
    public int frameCount;
    public int tickCount;
    public int frameDivisor = 13;
    /**
     * Computed once at construction: 256000 / 13 = 19692, >> 8 gives 76; changing frameDivisor
     * later does not update it.
     */
    public int timeStep = (256000 / frameDivisor) >> 8;
    public int speed = 100;
    public long startTime;
    public long lastTime;
    public byte fullScreen = 0;
    public byte splashWait = 0;
    public boolean softKeySwap = false;
    public static final byte keyCodesA[] = {
        15, 15, 17, 16, 19, 21, 29, 21, 28, 44, 15, 26, 25, 27, 58, 16, 25, 59, 23, 49,
        25, 39, 36, 29, 55, 45, 32, 45, 60, 60, 59, 34, 35, 65, 33, 30, 77, 28, 33, 33, 25, 24, 27, 39, 40, 35, 75,
        15, 25, 40
    };
    public static final byte keyCodesB[] = {
        12, 14, 21, 19, 24, 19, 23, 10, 49, 61, 13, 42, 21, 18, 60, 24, 39, 65, 17, 60,
        27, 49, 35, 17, 36, 48, 38, 45, 100, 85, 56, 45, 55, 72, 30, 34, 44, 23, 25, 42, 35, 32, 38, 34, 34, 50,
        100, 10, 40, 38
    };
    public Image images[] = new Image[5];
    /**
     * A 1x1 image created with the canvas itself, available before any real images are loaded.
     */
    public Image blankImage = Image.createImage(1, 1);
    public byte state = 0;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public String lines[];
    /**
     * Upper bound for selectedSlot in validateSave.
     */
    public int maxSlot = 1;
    public int selectedSlot = -1;
    public String langNames[] = {
        "", "", "", "", ""
    };
    public byte langTextLineIdx[] = {
        0, 0, 0, 0, 0
    };
    /**
     * Default save list: first entry 0, the other two unused (-1).
     */
    public byte saveList[] = {
        0, -1, -1
    };
    public int savedCount = 0;
    public int originX = -4;
    public byte musicOn = 1;
    public byte mode = 0;
    public byte soundOn = 0;
    public Random random = new Random();
    public byte sequence[] = {
        1, 2, 1, 11, 2, 2, 3, 12
    };
    public byte phase = 0;
    public int noInputTime = -1000000;
    /**
     * When false, both loadRecords and saveRecords return false without opening the record store.
     */
    public boolean recordStoreEnabled = true;
    /**
     * Indexed by the fixed slot numbers used in keyPressed and keyReleased; clearKeys loops over
     * exactly these 14.
     */
    public byte keyStates[] = new byte[14];
    public int originY;
    public byte maxLives = 3;
    public byte startLevel = 1;
    public SaveData saveData = new SaveData();
    /**
     * Reassigned on each load or save and closed before those methods return normally.
     */
    public RecordStore recordStore = null;
}

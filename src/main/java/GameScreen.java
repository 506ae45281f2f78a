import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: shows the splash, lists the languages on the first start, then runs the
 * title menu, from which Story plays its steps and branches or one of its options. run loads the
 * config, the save record, the texts, the font and the story script, then updates and repaints
 * once per frame. Every word shown comes from the chosen language's block of lines.
 */
public final class GameScreen extends BaseGameCanvas {

    private static final byte STATE_SPLASH = 0;
    private static final byte STATE_LANGUAGES = 1;
    private static final byte STATE_MENU = 2;
    private static final byte STATE_STEPS = 3;
    private static final byte STATE_BRANCHES = 4;
    private static final byte STATE_OPTION = 5;

    /**
     * Offsets of the words in a language's block of lines.
     */
    private static final int TEXT_SOUND = 0;
    private static final int TEXT_ON = 1;
    private static final int TEXT_OFF = 2;
    private static final int TEXT_EXIT = 3;
    private static final int TEXT_STORY = 4;
    /**
     * The words for Story's keys 1002 and 1001, shown at the ends of its bar.
     */
    private static final int TEXT_KEY_MENU = 5;
    private static final int TEXT_KEY_BACK = 6;
    /**
     * The first of the three labels handed to Story.setOptions.
     */
    private static final int TEXT_OPTION_LABELS = 7;

    /**
     * The font strip holds the printable ASCII characters, each in a cell of the same width.
     */
    private static final int GLYPH_WIDTH = 7;

    public GameScreen() {
    }

    public void run() {
        // The MIDlet starts this thread from its constructor. MicroEmulator finds images through
        // the MIDlet only once it has called startApp, just after, so run waits a frame for it.
        try {
            Thread.sleep(timeStep);
        } catch (Exception exception) {
        }
        loadConfig("/config.txt");
        // The highest language slot; validateSave drops a saved choice above it.
        maxSlot = -1;
        for (int i = 0; i < langNames.length; i++) {
            if (langNames[i].length() > 0) {
                maxSlot++;
            }
        }
        initScreen();
        Story.loadScript("/story.bin", screenWidth, screenHeight);
        loadRecords();
        saveData.mode = mode;
        saveData.soundOn = mode;
        lines = readTextLines("/text.txt");
        if (selectedSlot != -1) {
            setLanguage();
        }
        String chars = "";
        int offsets[] = new int[95];
        for (int i = 0; i < offsets.length; i++) {
            chars += (char) (32 + i);
            offsets[i] = i * GLYPH_WIDTH;
        }
        font.loadImages(AssetData.RESOURCE_PATH + "/font.png", null, null);
        font.setCharTable(chars, offsets, "", new int[0], "", new int[0], 0);
        try {
            images[0] = Image.createImage(AssetData.RESOURCE_PATH + "/splash.png");
        } catch (Exception exception) {
            images[0] = blankImage;
        }
        if (mode == 1) {
            SaveData.queuePlay(0);
        }

        startTime = System.currentTimeMillis();
        lastTime = startTime;
        while (active) {
            long now = System.currentTimeMillis();
            int elapsed = (int) (now - lastTime);
            lastTime = now;
            update(elapsed);
            repaint();
            serviceRepaints();
            long wait = timeStep - (System.currentTimeMillis() - now);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (Exception exception) {
                }
            }
        }
    }

    private void update(int elapsed) {
        if (state == STATE_SPLASH) {
            if (keyStates[10] != 0 || lastTime - startTime >= splashWait * 1000) {
                state = selectedSlot == -1 ? STATE_LANGUAGES : STATE_MENU;
            }
        } else if (state >= STATE_STEPS) {
            if (keyStates[4] != 0 || keyStates[6] != 0) {
                Story.onKey(1001);
            }
            if (keyStates[5] != 0) {
                Story.onKey(1002);
            }
            boolean done = false;
            if (state == STATE_OPTION) {
                done = Story.updateTimer(elapsed);
            } else {
                if (state == STATE_STEPS && Story.updateSteps(elapsed)) {
                    Story.startBranches();
                    state = STATE_BRANCHES;
                }
                if (state == STATE_BRANCHES) {
                    done = Story.updateBranches(elapsed);
                }
            }
            if (done || Story.quitRequested) {
                // State 0 makes an option opened later return here when it is left.
                Story.quitRequested = false;
                Story.state = 0;
                state = STATE_MENU;
            }
        } else {
            String items[] = menuItems();
            if (keyStates[0] != 0) {
                selectedItem = (selectedItem + items.length - 1) % items.length;
            }
            if (keyStates[1] != 0) {
                selectedItem = (selectedItem + 1) % items.length;
            }
            if (keyStates[4] != 0 || keyStates[11] != 0 || keyStates[5] != 0) {
                choose(selectedItem, items.length);
            }
        }
        // Each press acts once: what is read this frame is gone by the next.
        clearKeys();
    }

    private void choose(int item, int itemCount) {
        if (state == STATE_LANGUAGES) {
            selectedSlot = item;
            saveRecords();
            setLanguage();
            selectedItem = 0;
            state = STATE_MENU;
        } else if (item == 0) {
            Story.startSteps();
            state = STATE_STEPS;
        } else if (item < itemCount - 2) {
            Story.selectOption(item - 1);
            state = STATE_OPTION;
        } else if (item == itemCount - 2) {
            mode = (byte) (1 - mode);
            saveData.mode = mode;
            saveData.soundOn = mode;
            if (mode == 1) {
                SaveData.queuePlay(0);
            } else {
                SaveData.queueStop();
            }
            saveRecords();
        } else if (item == itemCount - 1) {
            saveRecords();
            active = false;
            ghostbusters.instance.notifyDestroyed();
        }
    }

    private void setLanguage() {
        Story.setLanguage(selectedSlot);
        Story.setOptions(text(TEXT_OPTION_LABELS), text(TEXT_OPTION_LABELS + 1), text(TEXT_OPTION_LABELS + 2));
    }

    private String text(int offset) {
        return lines[langTextLineIdx[selectedSlot] + offset];
    }

    private String[] menuItems() {
        if (state == STATE_LANGUAGES) {
            String names[] = new String[maxSlot + 1];
            System.arraycopy(langNames, 0, names, 0, names.length);
            return names;
        }
        int options = 0;
        while (options < 3 && Story.isOptionEnabled(options)) {
            options++;
        }
        String items[] = new String[options + 3];
        items[0] = text(TEXT_STORY);
        for (int i = 0; i < options; i++) {
            items[i + 1] = Story.getOptionLine(i, Story.languageIndex);
        }
        items[options + 1] = text(TEXT_SOUND) + " " + text(mode == 1 ? TEXT_ON : TEXT_OFF);
        items[options + 2] = text(TEXT_EXIT);
        return items;
    }

    protected void showNotify() {
        saveData.resumeTrack();
    }

    public void paint(Graphics g) {
        if (state >= STATE_STEPS) {
            // Story draws nothing while it loads a picture, so the last frame stays until then.
            Story.render(g);
            int barHeight = Story.bottomBarHeight;
            int y = screenHeight - barHeight + (barHeight - font.charHeight) / 2;
            if (Story.hasChoice) {
                font.drawTextLeft(text(TEXT_KEY_MENU), 2, y, g);
            }
            if (Story.showingChoiceBar) {
                String word = text(TEXT_KEY_BACK);
                font.drawTextLeft(word, screenWidth - 2 - font.getTextWidth(word), y, g);
            }
            if (Story.state == 4) {
                // Inside Story's panel, below the two labels it prints 16 and 32 pixels down.
                int top = (screenHeight - barHeight) / 8;
                int bottom = top + 3 * screenHeight / 4 - barHeight / 2;
                font.drawWrappedText(Story.pendingText, screenWidth / 8 + 4, top + 48, 3 * screenWidth / 4 - 8,
                        (bottom - top - 48) / font.charHeight - 1, 0, false, Graphics.LEFT, g);
            }
            return;
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (state == STATE_SPLASH) {
            if (images[0] != null) {
                g.drawImage(images[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        String items[] = menuItems();
        int rowHeight = font.charHeight + 6;
        int top = centerY - items.length * rowHeight / 2;
        for (int i = 0; i < items.length; i++) {
            int y = top + i * rowHeight;
            if (i == selectedItem) {
                // The font leaves the clip on its last glyph, so it is widened for the mark.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x77150E);
                g.fillRect(0, y, screenWidth, rowHeight);
            }
            font.drawTextCentered(items[i], centerX, y + 3, g);
        }
    }

    public BitmapFont font = new BitmapFont();
    public int selectedItem = 0;
}

/*
 * Plays the picture story through GameScreen's title menu. Each test starts a new MIDlet with
 * Phone, picks a language, sends key codes, and then polls Story's static fields by reflection
 * until the expected step or state appears. GameScreen states 2, 4 and 5 are the menu, the
 * branches and an option. In these tests, Story.state 1 marks a step's picture and 4 its text
 * overlay.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The picture story, played through GameScreen's title menu as the MIDlet starts it. The script
 * holds four steps (0: jump 2, waits; 1: a labelled picture, jump 1, stays; 2: a long caption;
 * 3: a picture alone) and two branches, a text option and a picture option.
 */
public class StoryTest {

    /**
     * A new Phone first ends any MIDlet still running, so each test starts from the splash.
     * Language 0 or 1 picks the first or second block of texts.
     */
    private static Phone inTheMenu(int language) throws Exception {
        Phone phone = new Phone();
        phone.chooseLanguage(language);
        return phone;
    }

    /** Waits until the step list shows the given step's picture. */
    private static void waitForStep(Phone phone, int step) throws Exception {
        // Both fields are checked because stepIndex alone does not show that the step's picture is
        // up. waitFor fails the test after 20 seconds.
        Phone.waitFor("step " + step, () -> Phone.number(phone.get("Story", "stepIndex")) == step
                && Phone.number(phone.get("Story", "state")) == 1);
    }

    /** Starts the Story item and waits for the first step's picture. */
    private static void startStory(Phone phone) throws Exception {
        // Pressing -5 on the menu's first item, Story, calls Story.startSteps and moves GameScreen
        // to state 3.
        phone.press(-5);
        waitForStep(phone, 0);
    }

    @Test
    public void theStoryItemPlaysTheStepsThenTheBranchesAndReturnsToTheMenu() throws Exception {
        Phone phone = inTheMenu(0);
        startStory(phone);
        // Step 0 waits and then moves on by itself. Step 1 stays, so the -5 press below is what
        // lets the steps end and the branches (state 4) run before the menu (state 2).
        waitForStep(phone, 1);
        phone.press(-5);
        phone.waitForState(4);
        phone.waitForState(2);
        assertEquals(0, Phone.number(phone.get("Story", "state")));
        assertEquals(Boolean.TRUE, phone.get("Story", "finished"));
    }

    @Test
    public void theJumpKeyMovesByTheStepsJump() throws Exception {
        Phone phone = inTheMenu(0);
        startStory(phone);
        // Step 0's jump is 2, so one press goes from step 0 straight to step 2 and skips step 1.
        phone.press(-5);
        assertEquals(2, Phone.number(phone.get("Story", "stepIndex")));
    }

    @Test
    public void theLabelOpensTheOverlayAndItsLeftKeyQuitsToTheMenu() throws Exception {
        Phone phone = inTheMenu(0);
        startStory(phone);
        waitForStep(phone, 1);
        // On the labelled step, -6 opens Story's overlay (state 4) with the label as pendingText.
        phone.press(-6);
        assertEquals(4, Phone.number(phone.get("Story", "state")));
        String label = (String) phone.get("Story", "pendingText");
        assertTrue(label.startsWith("A small house"));
        // paint wraps the label inside the panel, 124 pixels wide.
        phone.paint();
        Object font = phone.get("font");
        assertTrue(Phone.number(Phone.get(font, "lineCount")) > 2);
        // lineEnds[0] is the index of the first line's last glyph, so adding 1 makes the substring
        // cover the whole first line, which ends right after "A small house".
        assertEquals("A small house", label.substring(0, ((int[]) Phone.get(font, "lineEnds"))[0] + 1));

        // A second -6 quits to the menu. On the way, update clears quitRequested and resets
        // Story.state to 0.
        phone.press(-6);
        phone.waitForState(2);
        assertEquals(0, Phone.number(phone.get("Story", "state")));
        assertEquals(Boolean.FALSE, phone.get("Story", "quitRequested"));
    }

    @Test
    public void theTextOptionShowsItsTextAndReturnsToTheMenu() throws Exception {
        Phone phone = inTheMenu(0);
        // One -2 press moves past Story to the first option, the text option, which opens
        // GameScreen state 5 with Story's text overlay.
        phone.press(-2);
        phone.press(-5);
        phone.waitForState(5);
        assertEquals(4, Phone.number(phone.get("Story", "state")));
        assertTrue(((String) phone.get("Story", "pendingText")).startsWith("A short walk"));
        phone.press(-5);
        phone.waitForState(2);
    }

    @Test
    public void thePictureOptionShowsItsPictureAndReturnsToTheMenu() throws Exception {
        Phone phone = inTheMenu(0);
        // Two -2 presses reach the second option, the picture option.
        phone.press(-2);
        phone.press(-2);
        phone.press(-5);
        phone.waitForState(5);
        assertEquals(2, Phone.number(phone.get("Story", "state")));
        assertEquals(3, Phone.number(phone.get("Story", "choiceIndex")));
        assertNotNull(phone.get("Story", "backgroundImage"));
        // The fill around the picture is the first colour of its palette.
        assertEquals(0x4a7fc1, Phone.number(phone.get("Story", "backgroundColor")));
        phone.press(-7);
        phone.waitForState(2);
    }

    @Test
    public void aLongCaptionScrollsOffAndTheStepMovesOn() throws Exception {
        Phone phone = inTheMenu(0);
        startStory(phone);
        phone.press(-5);
        waitForStep(phone, 2);
        // The caption is wider than the 176-pixel screen, so it scrolls left. captionX below -100
        // while textDone is still false shows it is moving, and the step then reaches 3 without a
        // key.
        assertTrue(Phone.number(phone.get("Story", "textWidth")) > 176);
        Phone.waitFor("the caption to scroll", () -> Phone.number(phone.get("Story", "captionX")) < -100);
        assertFalse((Boolean) phone.get("Story", "textDone"));
        Phone.waitFor("the next step", () -> Phone.number(phone.get("Story", "stepIndex")) == 3);
    }

    @Test
    public void theSecondLanguagePicksTheSecondCaption() throws Exception {
        Phone phone = inTheMenu(1);
        assertEquals(1, Phone.number(phone.get("Story", "languageIndex")));
        startStory(phone);
        // Each caption glyph takes 8 pixels here, so the Italian caption's width is eight times
        // its length.
        assertEquals(8 * "Un campo verde.".length(), Phone.number(phone.get("Story", "textWidth")));
    }

    @Test
    public void getOptionLineGivesTheOptionsLineInEachLanguage() throws Exception {
        Phone phone = new Phone();
        phone.waitForStart();
        Class<?> story = phone.type("Story");
        // getOptionLine takes (option, language) and is called right after the splash, before any
        // language is chosen.
        assertEquals("About", Phone.call(story, "getOptionLine", 0, 0));
        assertEquals("Informazioni", Phone.call(story, "getOptionLine", 0, 1));
        assertEquals("Picture", Phone.call(story, "getOptionLine", 1, 0));
        assertEquals("Immagine", Phone.call(story, "getOptionLine", 1, 1));
    }
}

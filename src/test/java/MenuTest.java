/*
 * Drives the menu through Phone in stepped frames, one behaviour per test, checking the cursor,
 * each row's effect and what the saved record holds afterwards. The tests share one started
 * MIDlet, so each begins by bringing the game back to the menu.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The menu's rows: the cursor, START, LOAD, SCORE and SOUND.
 */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startStepped();
    }

    @Test
    public void upAndDownMoveTheCursorWithinTheRows() {
        Phone.toMenu();
        // Five presses reach row 0 from any of the five rows, and the assertion shows the cursor
        // stops there instead of wrapping.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, GameWorld.menuIndex);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(4, GameWorld.menuIndex);
        Phone.press(Phone.UP);
        assertEquals(3, GameWorld.menuIndex);
    }

    @Test
    public void startBeginsANewGameOnLevelOne() {
        Phone.startGame();
        // A cleared level and a lost life come first, so the second START has to reset level,
        // lives and score, not carry them on.
        Phone.clearLevel();
        Phone.loseALife();

        Phone.startGame();
        assertEquals(1, GameWorld.level);
        assertEquals(3, GameWorld.hero.lives);
        assertEquals(0, GameWorld.score);
        assertEquals(9, GameWorld.mapWidth);
        assertEquals(11, GameWorld.mapHeight);
    }

    @Test
    public void loadContinuesAtTheSavedLevelWithTheSavedLives() throws Exception {
        Phone.startGame();
        Phone.clearLevel();
        Phone.loseALife();
        Phone.toMenu();
        // The record is read at the menu, before LOAD, so bytes 0 and 1 give the level and lives
        // the game itself stored.
        byte[] saved = Phone.savedRecord();

        Phone.choose(1);
        Phone.framesUntil(4);
        assertEquals(saved[0], GameWorld.level);
        assertEquals(saved[1], GameWorld.hero.lives);
    }

    @Test
    public void scoreShowsTheTableUntilAKey() {
        Phone.choose(3);
        Phone.framesUntil(54);
        // Ten more frames without a key show the score screen, 54, stays put.
        Phone.frames(10);
        assertEquals(54, GameWorld.screen);
        Phone.press(Phone.SELECT);
        Phone.framesUntil(0);
    }

    @Test
    public void leftOrRightOnTheSoundRowSwitchesTheMusicAndSavesIt() throws Exception {
        Phone.toRow(2);
        // Byte 2 of saveData holds the sound setting as 0 or 1, so 1 - before is the other value;
        // the record must change on the press itself, with no exit needed.
        int before = GameWorld.saveData[2];
        Phone.press(Phone.RIGHT);
        assertEquals(1 - before, GameWorld.saveData[2]);
        assertEquals(1 - before, Phone.savedRecord()[2]);
        Phone.press(Phone.LEFT);
        assertEquals(before, GameWorld.saveData[2]);
        assertEquals(before, Phone.savedRecord()[2]);
    }
}

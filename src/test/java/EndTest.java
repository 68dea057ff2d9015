import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The end of a game: out of lives, with or without name entry, and the win after level 21.
 */
public class EndTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startStepped();
    }

    @Test
    public void outOfLivesATableScoreIsEnteredByNameInRankOrderElseTheMenu() throws Exception {
        // Below the table: back to the menu, the table as it was.
        int[] table = (int[]) GameWorld.highScores.clone();
        gameOverWith(0);
        Phone.framesUntil(0);
        assertArrayEquals(table, GameWorld.highScores);

        // A tie with the second score: name entry, and the name ranks above the older score.
        gameOverWith(table[1]);
        assertTrue(GameWorld.enteringName);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertEquals(1, GameWorld.nameCursor);
        Phone.press(Phone.SELECT);
        Phone.framesUntil(0);
        assertArrayEquals(new int[] {table[0], table[1], table[1]}, GameWorld.highScores);
        byte[] first = Phone.savedRecord();
        assertArrayEquals(entry(table[1], "BZA"), copy(first, 8));

        // A new top score: the entries below move down one place with their names.
        int top = table[0] + 1;
        gameOverWith(top);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.framesUntil(0);
        byte[] second = Phone.savedRecord();
        assertArrayEquals(entry(top, "CZA"), copy(second, 3));
        assertArrayEquals(copy(first, 3), copy(second, 8));
        assertArrayEquals(copy(first, 8), copy(second, 13));
    }

    @Test
    public void clearingLevelTwentyOneShowsTheWinScreenUntilAKey() {
        Phone.startGame();
        GameWorld.level = 21;
        Phone.eatLastDot();
        Phone.press(Phone.SELECT);
        Phone.framesUntil(11);
        Phone.frames(10);
        assertEquals(11, GameWorld.screen);
        Phone.press(Phone.SELECT);
        Phone.framesUntil(0);

        // A score that reaches the table is entered first.
        Phone.startGame();
        GameWorld.level = 21;
        GameWorld.score = GameWorld.highScores[2];
        Phone.eatLastDot();
        assertTrue(GameWorld.enteringName);
        Phone.frame();
        Phone.press(Phone.SELECT);
        Phone.framesUntil(11);
    }

    private static void gameOverWith(int score) {
        Phone.startGame();
        GameWorld.score = score;
        Phone.loseAllLives();
    }

    /** A score entry as the record holds it: hundreds, remainder and the name's letters. */
    private static byte[] entry(int score, String name) {
        return new byte[] {(byte) (score / 100), (byte) (score % 100),
                (byte) name.charAt(0), (byte) name.charAt(1), (byte) name.charAt(2)};
    }

    /** The score entry that starts at the given byte of the record. */
    private static byte[] copy(byte[] record, int from) {
        return Arrays.copyOfRange(record, from, from + 5);
    }
}

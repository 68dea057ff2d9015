import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the game keeps: the saved record across starts, and the game across pauseApp and startApp.
 */
public class KeepTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startStepped();
    }

    @Test
    public void aNewGameWorldReadsTheSavedRecordBack() {
        // Saved by the game's own saveData, then forgotten in memory.
        GameWorld.saveData[0] = 7;
        GameWorld.saveData[1] = 2;
        GameWorld.saveData[2] = 0;
        GameWorld.highScores = new int[] {1234, 567, 89};
        Phone.world.saveData();
        GameWorld.saveData = new byte[18];
        GameWorld.highScores = new int[3];

        new GameWorld();
        assertEquals(7, GameWorld.saveData[0]);
        assertEquals(2, GameWorld.saveData[1]);
        assertEquals(0, GameWorld.saveData[2]);
        assertArrayEquals(new int[] {1234, 567, 89}, GameWorld.highScores);
    }

    @Test
    public void pauseAppAndStartAppStopAndResumeTheFrameLoopWithTheGameKept() throws Exception {
        Phone.startGame();
        Phone.press(Phone.STAR);
        // The host resumes the MIDlet: its frame loop runs again.
        CrazyMIDlet.instance.startApp();
        Phone.waitUntil(() -> Phone.loopRunning());

        CrazyMIDlet.instance.pauseApp();
        Phone.waitUntil(() -> !Phone.loopRunning());
        int frame = GameWorld.frameCounter;
        CrazyMIDlet.instance.startApp();
        Phone.waitUntil(() -> GameWorld.frameCounter > frame + 2);
        assertEquals(4, GameWorld.screen);
        assertTrue(GameWorld.paused);
        assertEquals(1, GameWorld.level);

        Phone.canvas.stop();
        Phone.waitUntil(() -> !Phone.loopRunning());
    }
}

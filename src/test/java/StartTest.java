import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The MIDlet as the phone starts it, with its own frame loop running: a key at the intro opens
 * the menu, and START from there plays level 1.
 */
public class StartTest {

    @Test
    public void aKeyAtTheIntroOpensTheMenuAndStartPlaysLevelOne() throws Exception {
        Phone.start();
        Phone.waitUntil(() -> GameWorld.screen == -18);
        Phone.canvas.keyPressed(Phone.SELECT);
        Phone.waitUntil(() -> GameWorld.screen != -18);
        Phone.canvas.keyReleased(Phone.SELECT);
        assertTrue("left on the key, before 80 frames", GameWorld.frameCounter < 80);

        Phone.waitUntil(() -> GameWorld.screen == 0);
        Phone.canvas.keyPressed(Phone.SELECT);
        Phone.waitUntil(() -> GameWorld.screen != 0);
        Phone.canvas.keyReleased(Phone.SELECT);
        Phone.waitUntil(() -> GameWorld.screen == 4);
        assertEquals(1, GameWorld.level);
        assertEquals(9, GameWorld.mapWidth);
        assertEquals(11, GameWorld.mapHeight);
    }
}

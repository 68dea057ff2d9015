/*
 * Steps the intro with no key pressed and checks it reaches screen -17 at frame 81, then the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The intro without a key.
 */
public class IntroTest {

    @Test
    public void theIntroGivesWayToTheMenuAfterEightyFrames() throws Exception {
        Phone.startStepped();
        Phone.framesUntil(-17);
        assertEquals(81, GameWorld.frameCounter);
        Phone.framesUntil(0);
    }
}

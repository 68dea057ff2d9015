/*
 * Plays small maps fed in through Phone.loadMap, and one level resource, to check movement,
 * eating, enemies, scrolling, pause, CLEAR and the completed level. Each test starts a fresh game
 * on level 1 first, so the maps replace level 1 in play.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playing a level: the hero, the dots, the pill, the enemies, the view, pause, back and the
 * completed level; then the level format and the hero's wall look-up.
 */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startStepped();
    }

    @Before
    public void play() {
        Phone.startGame();
    }

    @Test
    public void theHeroMovesOverFloorEatsDotsAndStopsAtAWall() {
        // Tiles are 12 pixels, so the start cell 1 is x 12.
        Phone.loadMap(new String[] {"#####", "#.oO#", "#####"}, 1, 1);
        Phone.hold(Phone.RIGHT, 6);
        // 12 pixels in 6 held frames put the hero on the dot at cell 2, worth 1 point.
        assertEquals(24, GameWorld.hero.posX);
        assertEquals(1, GameWorld.score);
        Phone.hold(Phone.RIGHT, 14);
        // The hero stops on the big dot at cell 3, x 36, against the wall; the big dot brings the
        // score from 1 to 6.
        assertEquals(36, GameWorld.hero.posX);
        assertEquals(6, GameWorld.score);
    }

    @Test
    public void aPillSlowsTheEnemiesAndMakesThemHarmlessThenContactCostsALife() throws Exception {
        Phone.loadMap(new String[] {"######", "#P.oE#", "######"}, 1, 1);
        Phone.frames(10);
        // The enemy starts at cell 4, x 48, and has come 10 pixels closer after 10 frames.
        assertEquals(48 - 10, Phone.enemy(0).spriteX);
        Phone.frames(50);
        assertEquals(3, GameWorld.hero.lives);
        assertTrue(GameWorld.hero.alive);
        Phone.frames(60);
        assertEquals(2, GameWorld.hero.lives);
        assertTrue(GameWorld.hero.immunity > 0);
    }

    @Test
    public void theViewFollowsTheHeroOnALevelBiggerThanTheScreen() {
        // The map of level 17 is larger than the screen, so the view has to scroll.
        Phone.world.loadLevelFrom(GameWorld.class.getResourceAsStream("/17.bec"));
        int scrollX = GameWorld.scrollX;
        int scrollY = GameWorld.scrollY;
        Phone.hold(Phone.UP, 36);
        Phone.hold(Phone.LEFT, 20);
        assertTrue(GameWorld.scrollY < scrollY);
        assertTrue(GameWorld.scrollX < scrollX);
    }

    @Test
    public void starPausesTheHeroAndTheEnemiesUntilPressedAgain() throws Exception {
        Phone.loadMap(new String[] {"########", "#.oooE.#", "########"}, 1, 1);
        // STAR toggles pause; the second press below resumes.
        Phone.press(Phone.STAR);
        int heroX = GameWorld.hero.posX;
        int enemyX = Phone.enemy(0).spriteX;
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(heroX, GameWorld.hero.posX);
        assertEquals(enemyX, Phone.enemy(0).spriteX);

        Phone.press(Phone.STAR);
        Phone.hold(Phone.RIGHT, 2);
        assertTrue(GameWorld.hero.posX > heroX);
        assertTrue(Phone.enemy(0).spriteX != enemyX);
    }

    @Test
    public void theClearKeyLeavesTheGameForTheMenu() {
        Phone.press(Phone.CLEAR);
        Phone.framesUntil(0);
    }

    @Test
    public void aCompletedLevelWaitsForSelectThenGoesOnAndIsSaved() throws Exception {
        Phone.eatLastDot();
        Phone.frames(10);
        assertEquals(4, GameWorld.screen);
        Phone.press(Phone.SELECT);
        Phone.framesUntil(4);
        assertEquals(2, GameWorld.level);
        assertEquals(9, GameWorld.mapWidth);
        byte[] saved = Phone.savedRecord();
        assertEquals(2, saved[0]);
        assertEquals(3, saved[1]);
    }

    @Test
    public void theLevelFormatTurnsEnemyCellsIntoDotsAndCentresOrScrollsTheView() throws Exception {
        Phone.loadMap(Phone.CORRIDOR, 1, 1);
        // The enemy's cell, x 3 and y 1, holds 4, the code Phone.loadMap gives 'o', so a dot lies
        // under the enemy.
        assertEquals(4, GameWorld.grid[3][1]);
        assertTrue(Phone.enemy(0).active);
        assertEquals(36, Phone.enemy(0).spriteX);
        assertEquals(12, GameWorld.hero.posX);
        // Five columns of 12 pixels are 60, so (128 - 60) / 2 centres the map at 34; likewise 60
        // vertically.
        assertEquals((128 - 5 * 12) / 2, GameWorld.offsetX);
        assertEquals((160 - 3 * 12 - 4) / 2, GameWorld.offsetY);

        String[] rows = new String[20];
        for (int y = 0; y < 20; y++) {
            rows[y] = y == 0 || y == 19 ? "####################" : "#..................#";
        }
        // A 20 by 20 map is 240 pixels each way; with the hero near the far corner both scrolls
        // reach their ends, 112 and 100.
        Phone.loadMap(rows, 18, 18);
        assertEquals(0, GameWorld.offsetX);
        assertEquals(0, GameWorld.offsetY);
        assertEquals(20 * 12 - 128, GameWorld.scrollX);
        assertEquals(20 * 12 - 140, GameWorld.scrollY);
    }

    @Test
    public void theHeroTurnsBackFromHalfwayIntoACellAndStopsAtTheWall() {
        Phone.loadMap(new String[] {"#####", "#...#", "#####"}, 1, 1);
        // Three frames take the hero halfway into cell 2, x 18; holding LEFT returns it to x 12,
        // where the wall at cell 0 stops it.
        Phone.hold(Phone.RIGHT, 3);
        assertEquals(18, GameWorld.hero.posX);
        Phone.hold(Phone.LEFT, 10);
        assertEquals(12, GameWorld.hero.posX);
    }
}

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone of the tests: starts the MIDlet in MicroEmulator, headless, the way the application
 * manager starts it, and presses its keys by the codes that MicroEmulator delivers. Stepped, the
 * frame loop is stopped and the test runs each frame through GameCanvas.paint, as the loop does.
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, CLEAR = -8, STAR = 42;

    public static GameCanvas canvas;
    public static GameWorld world;
    private static Graphics graphics;

    /** Starts the MIDlet in MicroEmulator; its frame loop runs. */
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CrazyMIDlet"});
        canvas = CrazyMIDlet.instance.canvas;
        world = GameCanvas.state;
        graphics = Image.createImage(128, 160).getGraphics();
    }

    /** Starts the MIDlet and stops its frame loop, so that the test steps the frames. */
    public static void startStepped() throws Exception {
        start();
        canvas.stop();
        waitUntil(() -> !loopRunning());
    }

    /** One frame as the loop runs it: the frame counter advances, then the screen is painted. */
    public static void frame() {
        GameWorld.frameCounter++;
        canvas.paint(graphics);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Steps frames until the game shows the given screen, at most 3000. */
    public static void framesUntil(int screen) {
        for (int i = 0; i < 3000 && GameWorld.screen != screen; i++) {
            frame();
        }
        assertEquals(screen, GameWorld.screen);
    }

    /** Holds a key down for one frame, then lets it go for one frame. */
    public static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    /** Holds a key down for the given frames. */
    public static void hold(int key, int count) {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    /** Brings the game to the menu from the intro, play, the score table or the win screen. */
    public static void toMenu() {
        for (int i = 0; i < 3000 && GameWorld.screen != 0; i++) {
            if (GameWorld.screen == 4) {
                press(CLEAR);
            } else if (GameWorld.screen == 54 || GameWorld.screen == 11) {
                press(SELECT);
            } else {
                frame();
            }
        }
        assertEquals(0, GameWorld.screen);
    }

    /** Brings the game to the menu and its cursor to the given row. */
    public static void toRow(int row) {
        toMenu();
        for (int i = 0; i < 5 && GameWorld.menuIndex != row; i++) {
            press(GameWorld.menuIndex > row ? UP : DOWN);
        }
        assertEquals(row, GameWorld.menuIndex);
    }

    /** Selects the given row of the menu. */
    public static void choose(int row) {
        toRow(row);
        press(SELECT);
    }

    /** START from the menu, until play on level 1. */
    public static void startGame() {
        choose(0);
        framesUntil(4);
    }

    /**
     * Feeds GameWorld.loadLevelFrom a map in the level format: rows of tiles, '#' wall, '.' floor,
     * 'o' dot, 'O' big dot, 'P' pill, 'E' an enemy of kind 0; then the hero's start cell.
     */
    public static void loadMap(String[] rows, int heroX, int heroY) {
        int width = rows[0].length();
        int height = rows.length;
        byte[] data = new byte[2 + width * height + 2];
        data[0] = (byte) width;
        data[1] = (byte) height;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                char tile = rows[y].charAt(x);
                data[2 + x * height + y] = (byte) (tile == 'E' ? 20 : "#12.oOP".indexOf(tile));
            }
        }
        data[data.length - 2] = (byte) heroX;
        data[data.length - 1] = (byte) heroY;
        world.loadLevelFrom(new ByteArrayInputStream(data));
    }

    /** In play, the hero eats the one dot of a small map: LEVEL COMPLETED. */
    public static void eatLastDot() {
        loadMap(new String[] {"####", "#.o#", "####"}, 1, 1);
        hold(RIGHT, 8);
        assertTrue(!world.hasCollectibles());
    }

    /** In play, clears a level and goes on to the next. */
    public static void clearLevel() {
        eatLastDot();
        press(SELECT);
        framesUntil(4);
    }

    /** A corridor where an enemy comes and goes, and the hero waits at its end. */
    public static final String[] CORRIDOR = {"#####", "#.oE#", "#####"};

    /** In play, the hero waits in the corridor until it loses a life. */
    public static void loseALife() {
        int lives = GameWorld.hero.lives;
        loadMap(CORRIDOR, 1, 1);
        for (int i = 0; i < 100 && GameWorld.hero.lives == lives; i++) {
            frame();
        }
        assertEquals(lives - 1, GameWorld.hero.lives);
    }

    /** In play, the hero waits in the corridor until out of lives. */
    public static void loseAllLives() {
        loadMap(CORRIDOR, 1, 1);
        for (int i = 0; i < 3000 && GameWorld.screen == 4 && !GameWorld.enteringName; i++) {
            frame();
        }
        assertEquals(0, GameWorld.hero.lives);
    }

    /** The enemy in the given slot of GameWorld. */
    public static Pickup enemy(int slot) throws Exception {
        Field field = GameWorld.class.getDeclaredField("enemies");
        field.setAccessible(true);
        return ((Pickup[]) field.get(null))[slot];
    }

    /** Record 1 of the game's record store, as the host keeps it. */
    public static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("PM1034", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** Whether a thread runs GameCanvas.run, the frame loop. */
    public static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().equals("GameCanvas") && element.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits up to 20 seconds for the condition. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}

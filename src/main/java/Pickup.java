import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Objekt vykreslovaný zo spritesheetu /priserka.png.
 */
public class Pickup implements Drawable {

    public int spriteX;
    public int spriteY;
    public boolean active;
    public int direction;
    public int kind;
    /** Spoločný spritesheet */
    public static Image spriteSheet;
    public static int powerTime;

    /**
     * Statický konštruktor - načíta spritesheet.
     */
    static {
        // Runs once, when the class is first used; every instance shares this image, which may be
        // null if loading failed.
        spriteSheet = CrazyMIDlet.loadImage("/priserka.png");
        powerTime = 0;
    }

    /**
     * Konštruktor.
     */
    public Pickup() {
        spriteX = 0;
        spriteY = 0;
        active = false;
        direction = 0;
        kind = 0;
    }

    /**
     * Vykreslí 12x12 políčko spritesheetu na obrazovke.
     *
     * @param g - grafický kontext
     * @param x - X pozícia
     * @param y - Y pozícia
     * @param col - stĺpec na spritesheete
     * @param row - riadok na spritesheete
     */
    public void drawIcon(Graphics g, int x, int y, int col, int row) {
        // Each icon is a 12x12 cell; for example col 2, row 1 shifts the sheet 24 px left and 12
        // px up.
        g.setClip(x, y, 12, 12);
        g.drawImage(spriteSheet, x - 12 * col, y - 12 * row, 0);
        g.setClip(0, 0, 128, 160);
    }
}

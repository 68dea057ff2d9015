import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trieda reprezentujúca jednu tile (dlažbu/sprite) herného sveta.
 * Obsahuje odkaz na obrázok a metódu na vykreslenie.
 */
public class Tile implements Drawable {

    /** Obrázok tile-ov (spritesheet) */
    private Image image;

    /**
     * Konštruktor - načíta obrázok tile-u z JAR súboru.
     * @param path - cesta k obrázku
     */
    public Tile(String path) {
        image = CrazyMIDlet.loadImage(path);
    }

    /**
     * Vykreslí konkrétny tile zo spritesheeta na danú pozíciu.
     * @param g - grafický kontext
     * @param x - X pozícia na obrazovke
     * @param y - Y pozícia na obrazovke
     * @param spriteCol - index stĺpca v spritesheete (0, 1, 2, ...)
     */
    public void drawTile(Graphics g, int x, int y, int spriteCol) {
        // The sheet is a single row of 12x12 tiles; for example spriteCol 3 shifts the image 36 px
        // left.
        g.setClip(x, y, 12, 12);
        g.drawImage(image, x - 12 * spriteCol, y, 0);
        g.setClip(0, 0, 128, 160);
    }
}

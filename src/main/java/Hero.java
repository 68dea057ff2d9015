import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trieda reprezentujúca hlavného hrdinu.
 * Spravuje pozíciu, smer, animáciu a pohyb postavy.
 */
public class Hero implements Drawable {

    /** Obrázok hrdinu */
    private Image image;

    public int immunity;
    /** Počítadlo framov pre animáciu */
    public int frameCounter;
    /** Smer pohybu: 0=vľavo, 1=vpravo, 2=hore, 3=dole */
    public int direction;

    /** Absolútna X pozícia v pixeloch */
    public int posX;
    /** Absolútna Y pozícia v pixeloch */
    public int posY;

    public int lives;
    /** Veľkosť kroku pri pohybe */
    public int step;
    public boolean alive;
    public boolean turnLeft;
    public boolean turnRight;
    public boolean turnUp;
    public boolean turnDown;

    public int tileX;   // Tile column = (posX+6)/12
    public int tileY;   // Tile row = (posY+6)/12
    public int tileCol; // posX/12
    public int tileRow; // posY/12
    public int offsetX; // posX%12
    public int offsetY; // posY%12

    /**
     * Konštruktor hrdinu.
     */
    public Hero() {
        direction = 3;   // Smer dole
        // 36 px is tile 3 on each axis with zero offset.
        posX = 36;
        posY = 36;
        lives = 3;
        step = 2;
        alive = true;
        turnLeft = false;
        turnRight = false;
        turnUp = false;
        turnDown = false;
        image = CrazyMIDlet.loadImage("/chlap.png");
        immunity = 0;
        frameCounter = 0;
        tileX = 0;
        tileY = 0;
        tileCol = 0;
        tileRow = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Aktualizuje tile pozíciu hrdinu.
     */
    public void updateTile() {
        // Adding 6 gives the tile holding the sprite's centre, while tileCol and tileRow give the
        // tile holding its top-left corner. For example posX 42 gives tileX 4, tileCol 3, offsetX
        // 6. Negative positions truncate toward zero.
        tileX = (posX + 6) / 12;
        tileY = (posY + 6) / 12;
        tileCol = posX / 12;
        tileRow = posY / 12;
        offsetX = posX % 12;
        offsetY = posY % 12;
    }

    /**
     * Vykreslí animovanú postavu hrdinu.
     * Riadok spritesheetu sa mení podľa frameCounter (0, 1, 2, 1).
     */
    public void draw(Graphics g, int x, int y) {
        int frameRow = 0;

        // Smer určuje stĺpec v spritesheete
        int col = direction;
        // Direction 4 reuses the column for direction 3.
        if (direction == 4) {
            col = 3;
        }

        // Only frameCounter values 0 to 7 select a row (giving the cycle 0, 1, 2, 1); any other
        // value stays on row 0.
        switch (frameCounter / 2) {
            case 0:
                frameRow = 0;
                break;
            case 1:
                frameRow = 1;
                break;
            case 2:
                frameRow = 2;
                break;
            case 3:
                frameRow = 1;
                break;
        }

        g.setClip(x, y, 12, 12);
        if (alive) {
            // The column is selected by direction and the row by animation frame, each 12 px
            // apart.
            g.drawImage(image, x - 12 * col, y - 12 * frameRow, 0);
        } else {
            // Stĺpec 4 spritesheetu
            g.drawImage(image, x - 12 * 4, y - 12 * (frameCounter / 2), 0);
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Presunie hrdinu v danom smere.
     */
    public void move(int dir) {
        direction = dir;
        // Any other dir only updates direction and leaves the position unchanged.
        switch (dir) {
            case 0: posX -= step; break;
            case 1: posX += step; break;
            case 2: posY -= step; break;
            case 3: posY += step; break;
        }
    }
}

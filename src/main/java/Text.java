/*
 * Draws strings with a bitmap font. For each glyph it clips to one cell and draws the whole font
 * image shifted so that glyph lands in the cell. Glyphs are 9 pixels tall and sit in two rows,
 * letters at y 0 and digits and symbols at y 9, and most are 7 pixels wide. drawText and
 * measureText use the same widths and the same one-pixel overlap, so measureText returns exactly
 * the advance drawText applies.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trieda na vykreslovanie textu z bitmapového fontu.
 * Font obsahuje veľké písmená A-Z, čísla 0-9 a niektoré špeciálne znaky.
 */
public class Text implements Drawable {

    /** Obrázok fontu (f.png) */
    private Image fontImage;

    /**
     * Konštruktor - načíta obrázok fontu.
     */
    public Text() {
        fontImage = CrazyMIDlet.loadImage("/f.png");
    }

    /**
     * Vykreslí text na zadanú pozíciu.
     * Znak mimo fontu použije naposledy zvolený stĺpec fontu.
     * @param x - X pozícia (horný ľavý roh)
     * @param y - Y pozícia
     * @param str - text na vykreslenie
     * @param g - grafický kontext
     */
    public void drawText(int x, int y, String str, Graphics g) {
        // charX lives outside the loop, so a character not in the switch reuses the previous
        // column. charY and charW reset each pass, though, so it draws from row 0 at width 7.
        // After a space, charX stays -1, so the character draws nothing.
        int charX = 0;
        int px = 0;

        for (int i = 0; i < str.length(); i++) {
            int charW = 7;
            int charY = 0;
            char c = str.charAt(i);

            switch (c) {
                case 'A': charX = 0; break;
                case 'B': charX = 7; break;
                case 'C': charX = 14; break;
                case 'D': charX = 21; break;
                case 'E': charX = 28; break;
                case 'F': charX = 35; break;
                case 'G': charX = 42; break;
                case 'H': charX = 49; break;
                case 'I': charX = 56; charW = 4; break;
                case 'J': charX = 60; break;
                case 'K': charX = 67; break;
                case 'L': charX = 74; break;
                case 'M': charX = 81; break;
                case 'N': charX = 88; break;
                case 'O': charX = 95; break;
                case 'P': charX = 102; break;
                case 'Q': charX = 109; break;
                case 'R': charX = 116; break;
                case 'S': charX = 123; break;
                case 'T': charX = 130; charW = 8; break;
                case 'U': charX = 138; break;
                case 'V': charX = 145; break;
                case 'W': charX = 152; charW = 8; break;
                case 'X': charX = 160; break;
                case 'Y': charX = 167; break;
                case 'Z': charX = 174; break;
                case '0': charX = 0; charY = 9; break;
                case '1': charX = 7; charY = 9; break;
                case '2': charX = 14; charY = 9; break;
                case '3': charX = 21; charY = 9; break;
                case '4': charX = 28; charY = 9; break;
                case '5': charX = 35; charY = 9; break;
                case '6': charX = 42; charY = 9; break;
                case '7': charX = 49; charY = 9; break;
                case '8': charX = 56; charY = 9; break;
                case '9': charX = 63; charY = 9; break;
                case '.': charX = 74; charY = 9; charW = 4; break;
                case ':': charX = 70; charY = 9; charW = 4; break;
                case '_': charX = 92; charY = 9; break;
                case '<': charX = 109; charY = 9; charW = 10; break;
                case '>': charX = 99; charY = 9; charW = 10; break;
                case '-': charX = 78; charY = 9; break;
                case '*': charX = 85; charY = 9; break;
                case '#': charX = 119; charY = 9; break;
                // -1 marks a blank: nothing is drawn, but the pen still advances 3 pixels.
                case ' ': charX = -1; charW = 4; break;
                default: break;
            }

            if (charX > -1) {
                g.setClip(x + px, y, charW, 9);
                // Shifting the image left by charX and up by charY puts the glyph at (x+px, y).
                // For example, 'B' at x 10 with px 0 draws the image at 3, so its column 7 shows
                // at 10.
                g.drawImage(fontImage, (x + px) - charX, y - charY, 0);
            }
            px = px + charW - 1;
        }
        // Restores a 128x160 clip so later drawing is not confined to the last glyph cell.
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Vypočíta šírku textu v pixeloch.
     */
    public int measureText(String str) {
        // Any character not listed, including lowercase, counts as 7 wide, matching drawText's
        // default. "AI" gives 6 + 3 = 9, and an empty string gives 0.
        int w = 0;
        for (int i = 0; i < str.length(); i++) {
            int charW = 7;
            char c = str.charAt(i);
            switch (c) {
                case 'I': charW = 4; break;
                case 'T': charW = 8; break;
                case 'W': charW = 8; break;
                case ' ': charW = 4; break;
                case '.': charW = 4; break;
                case ':': charW = 4; break;
                case '<': charW = 10; break;
                case '>': charW = 10; break;
                default: charW = 7; break;
            }
            w = w + charW - 1;
        }
        return w;
    }
}

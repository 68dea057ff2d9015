/*
 * Runs the MIDlet lifecycle. The constructor builds the single game canvas, startApp shows it and
 * starts its loop, and pauseApp and destroyApp stop that loop. quit stops the loop and then tells
 * the platform the MIDlet is finished.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * CrazyMIDlet – hlavná trieda MIDletu.
 */
public class CrazyMIDlet extends MIDlet {

    public GameCanvas canvas;
    public static CrazyMIDlet instance;

    /**
     * Konštruktor
     */
    public CrazyMIDlet() {
        // The static instance is set before the canvas is built, so it is already available to
        // anything reached during that construction.
        instance = this;
        canvas = new GameCanvas(instance, Display.getDisplay(instance));
    }

    /**
     * Spustenie aplikácie
     */
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    /**
     * Pozastavenie aplikácie
     */
    public void pauseApp() {
        canvas.stop();
    }

    /**
     * Zničenie aplikácie
     */
    public void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    /**
     * Ukončenie MIDletu
     */
    public void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Načíta PNG obrázok z JAR súboru, pri chybe vráti null
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            // An IOException, such as a missing resource, is turned into a null return.
            img = null;
        }
        return img;
    }
}

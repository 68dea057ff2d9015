/*
 * Runs the game on its own thread, aiming for one frame every 80 ms. Each pass bumps a wrapping
 * frame counter and then forces a synchronous repaint. paint advances a screen state machine keyed
 * on the static GameWorld.screen, and most loading, game updates, transitions, saving and quitting
 * happen inside it. Key events only set or clear the static held-key flags in GameWorld. The
 * midlet, display and world are kept in static fields shared with the rest of the program.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Hlavná trieda herného canvasu.
 * Obsahuje herný cyklus, obsluhu vstupov a vykreslovanie.
 */
public class GameCanvas extends Canvas implements Runnable, Drawable {

    public static CrazyMIDlet midlet;
    public static Display display;
    /**
     * Volatile so the loop in run sees start or stop replacing it; a running thread leaves its
     * loop once this field no longer refers to it.
     */
    private volatile Thread thread = null;
    public static GameWorld state;
    /**
     * Re-entry guard for paint: a paint call that arrives while another is still inside the switch
     * skips the whole frame instead of running a state step twice.
     */
    public static boolean painting = false;

    /**
     * Konštruktor canvasu.
     */
    public GameCanvas(CrazyMIDlet m, Display d) {
        midlet = m;
        display = d;
        state = new GameWorld();
        setFullScreenMode(true);
        // -20 is the first intro state, so the first painted frame loads the background image.
        GameWorld.screen = -20;
    }

    /**
     * Spustenie herného vlákna.
     */
    public synchronized void start() {
        // Each start creates a fresh thread; an earlier thread still looping sees the field change
        // and exits its loop.
        thread = new Thread(this);
        thread.start();
        // Clearing every held flag on start keeps a key that was down when the app was paused from
        // staying pressed after it resumes.
        GameWorld.fireHeld = false;
        GameWorld.backHeld = false;
        GameWorld.startHeld = false;
        GameWorld.leftHeld = false;
        GameWorld.rightHeld = false;
        GameWorld.upHeld = false;
        GameWorld.downHeld = false;
        GameWorld.selectHeld = false;
        GameWorld.menuHeld = false;
        GameWorld.pauseHeld = false;
    }

    /**
     * Zastavenie herného vlákna.
     */
    public synchronized void stop() {
        // Replacing the field with null is the stop signal; nothing here notifies the wait in run,
        // so the thread ends after its current frame and wait finish, up to 80 ms later.
        thread = null;
        // Same clearing as in start, so no key stays recorded as held while the loop is stopped.
        GameWorld.fireHeld = false;
        GameWorld.backHeld = false;
        GameWorld.startHeld = false;
        GameWorld.leftHeld = false;
        GameWorld.rightHeld = false;
        GameWorld.upHeld = false;
        GameWorld.downHeld = false;
        GameWorld.selectHeld = false;
        GameWorld.menuHeld = false;
        GameWorld.pauseHeld = false;
    }

    /**
     * Hlavná slučka vlákna.
     * Vykonáva tick() a překresľuje obrazovku.
     */
    public void run() {
        Thread current = Thread.currentThread();
        try {
            while (current == thread) {
                long startTime = System.currentTimeMillis();

                tick();

                // Prekresliť celú obrazovku
                repaint(0, 0, getWidth(), getHeight());
                // serviceRepaints blocks until the pending paint has run, so the state step inside
                // paint is included in the measured frame time.
                serviceRepaints();

                long elapsed = System.currentTimeMillis() - startTime;
                // Frames are paced to 80 ms: a tick plus paint taking 30 ms waits 50 ms, while a
                // frame taking 80 ms or more only yields, so slow frames are not made up.
                if (elapsed < 80L) {
                    synchronized (this) {
                        // wait needs this object's monitor, hence the synchronized block; wait
                        // releases the monitor, so the synchronized start and stop can run
                        // meanwhile.
                        wait(80L - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {
            // Prerušenie ukončí slučku
        }
    }

    /**
     * Jeden tik herného cyklu - zvýš frame counter.
     */
    private void tick() {
        GameWorld.frameCounter++;
        // Wraps to 0 once it passes 20000; intro state -20 also resets it.
        if (GameWorld.frameCounter > 20000) {
            GameWorld.frameCounter = 0;
        }
    }

    /**
     * Spracovanie stlačenia klávesy.
     * Kódy kláves sa kontrolujú len ak klávesa nemá hernú akciu.
     */
    public void keyPressed(int keyCode) {
        // Game actions are checked first, so a key the device maps to UP, LEFT, RIGHT or DOWN
        // never reaches the raw-code switch; FIRE and other actions fall through to the raw codes.
        switch (getGameAction(keyCode)) {
            case UP:
                GameWorld.upHeld = true;
                break;
            case LEFT:
                GameWorld.leftHeld = true;
                break;
            case RIGHT:
                GameWorld.rightHeld = true;
                break;
            case DOWN:
                GameWorld.downHeld = true;
                break;
            default:
                switch (keyCode) {
                    // Raw key codes equal to the game action constants map the same way as the
                    // actions above.
                    case LEFT:
                    case KEY_NUM4:
                        GameWorld.leftHeld = true;
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        GameWorld.rightHeld = true;
                        break;
                    case DOWN:
                    case KEY_NUM8:
                        GameWorld.downHeld = true;
                        break;
                    case UP:
                    case KEY_NUM2:
                        GameWorld.upHeld = true;
                        break;
                    // The negative raw codes -5, -6 and -8 are matched literally; KEY_NUM5 shares
                    // the select flag with -5.
                    case -5:
                    case KEY_NUM5:
                        GameWorld.selectHeld = true;
                        break;
                    case -6:
                        GameWorld.fireHeld = true;
                        break;
                    case -8:
                        GameWorld.backHeld = true;
                        break;
                    case KEY_STAR:
                        GameWorld.pauseHeld = true;
                        break;
                    case KEY_POUND:
                        GameWorld.menuHeld = true;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Spracovanie uvoľnenia klávesy.
     */
    public void keyReleased(int keyCode) {
        // Releasing any key clears all of these flags at once, so if two keys are held and one is
        // released, the other also reads as released until it is pressed again.
        GameWorld.fireHeld = false;
        GameWorld.backHeld = false;
        GameWorld.selectHeld = false;
        GameWorld.upHeld = false;
        GameWorld.downHeld = false;
        GameWorld.leftHeld = false;
        GameWorld.rightHeld = false;
        GameWorld.menuHeld = false;
        GameWorld.pauseHeld = false;
    }

    /**
     * Hlavná metóda vykreslovania.
     * Vykonáva sa podľa aktuálneho stavu obrazovky (screen).
     */
    public void paint(Graphics g) {
        if (!painting) {
            painting = true;
            switch (GameWorld.screen) {

                // ====== INTRO ======
                case -20: // Načítanie pozadia
                    // Runs for a single frame: it resets the frame counter, replaces the
                    // background with /b.png (null if it cannot be loaded) and moves straight on
                    // to -19.
                    GameWorld.frameCounter = 0;
                    state.background = null;
                    state.background = CrazyMIDlet.loadImage("/b.png");
                    GameWorld.screen = -19;
                    break;

                case -19: // Zobrazenie + prechod von
                    state.drawWin(g);
                    // Transition methods are called every frame, and the screen advances only on
                    // the frame one returns true.
                    if (state.transitionOut(g)) {
                        GameWorld.screen = -18;
                    }
                    break;

                case -18:
                    state.drawWin(g);
                    // This state sets no new screen value here; it stays at -18 until
                    // GameWorld.screen is changed elsewhere.
                    state.updateIntro();
                    break;

                case -17: // Prechod dnu
                    state.drawWin(g);
                    if (state.transitionIn(g)) {
                        GameWorld.screen = -2;
                    }
                    break;

                // ====== MENU ======
                case -2: // Inicializácia menu
                    // -2 is a one-frame setup: one transition step, then the menu image loads,
                    // sound 2 plays and control passes to -1, which reveals the menu.
                    state.transitionIn(g);
                    state.loadMenuImage();
                    GameWorld.playSound(2);
                    GameWorld.screen = -1;
                    break;

                case -1: // Prechod von do menu
                    state.updateMenu();
                    state.drawMenu(g);
                    if (state.transitionOut(g)) {
                        GameWorld.screen = 0;
                    }
                    break;

                case 0: // Interaktívne menu
                    // The interactive menu updates and then draws every frame, and this switch
                    // never leaves state 0 by itself.
                    state.updateMenu();
                    state.drawMenu(g);
                    break;

                case 1: // Prechod dnu z menu
                    state.drawMenu(g);
                    if (state.transitionIn(g)) {
                        // Leaving the menu goes to 2, which loads a level.
                        GameWorld.screen = 2;
                    }
                    break;

                // ====== LEVEL ======
                case -5: // Ďalší level a uloženie
                    state.drawGame(g);
                    if (state.transitionIn(g)) {
                        // The level advances only on the frame the transition finishes. Level and
                        // hero lives are cast into the first two save bytes, so values above 127
                        // become negative; saveData then runs before level loading at 2.
                        GameWorld.level++;
                        GameWorld.saveData[0] = (byte) GameWorld.level;
                        GameWorld.saveData[1] = (byte) GameWorld.hero.lives;
                        state.saveData();
                        GameWorld.screen = 2;
                    }
                    break;

                case 2: // Načítanie levelu
                    // resetState runs before loadLevel, and sound stops, all in one frame; state 3
                    // then reveals the level before play starts at 4.
                    state.resetState();
                    state.loadLevel();
                    GameWorld.stopSound();
                    GameWorld.screen = 3;
                    break;

                case 3: // Prechod von pred hrou
                    state.drawGame(g);
                    if (state.transitionOut(g)) {
                        GameWorld.screen = 4;
                    }
                    break;

                case 4: // Hlavná herná slučka
                    // Each play frame runs the game update, then the enemy update, then drawing,
                    // so the picture shows both updates.
                    state.updateGame();
                    state.updateEnemies();
                    state.drawGame(g);
                    break;

                case -3:
                    // Unlike 8, -3 keeps calling updateGame while covering the screen, but not
                    // updateEnemies, then returns to menu setup at -2.
                    state.updateGame();
                    state.drawGame(g);
                    if (state.transitionIn(g)) {
                        GameWorld.screen = -2;
                    }
                    break;

                case 8:
                    state.drawGame(g);
                    if (state.transitionIn(g)) {
                        // States 8 to 12 form one sequence: cover the game, then at 9 load the
                        // menu image and play sound 3, reveal at 10, show at 11, cover again at 12
                        // and return to menu setup.
                        GameWorld.screen = 9;
                    }
                    break;

                case 9:
                    state.loadMenuImage();
                    GameWorld.playSound(3);
                    GameWorld.screen = 10;
                    GameWorld.actionPending = true;
                    break;

                case 10:
                    state.drawWin(g);
                    if (state.transitionOut(g)) {
                        GameWorld.screen = 11;
                    }
                    break;

                case 11:
                    state.updateIntro();
                    state.drawWin(g);
                    break;

                case 12:
                    state.drawWin(g);
                    if (state.transitionIn(g)) {
                        GameWorld.screen = -2;
                    }
                    break;

                // ====== SKORE ======
                case 51: // Prechod dnu pre skóre
                    state.drawMenu(g);
                    if (state.transitionIn(g)) {
                        GameWorld.screen = 52;
                    }
                    break;

                case 52:
                    // 52 passes straight to 53 without drawing anything that frame.
                    GameWorld.screen = 53;
                    break;

                case 53: // Prechod von pre skóre
                    state.drawScores(g);
                    if (state.transitionOut(g)) {
                        GameWorld.screen = 54;
                    }
                    break;

                case 54: // Interaktívne skóre
                    state.updateScores();
                    state.drawScores(g);
                    break;

                case 55: // Prechod dnu po skóre
                    state.drawScores(g);
                    if (state.transitionIn(g)) {
                        GameWorld.screen = 56;
                    }
                    break;

                case 56: // Návrat do menu
                    // 56 draws one more transition step and goes to -1, so the menu is revealed
                    // again without reloading its image at -2.
                    state.transitionIn(g);
                    GameWorld.screen = -1;
                    break;

                // ====== KONIEC ======
                case 98:
                    state.updateMenu();
                    state.drawMenu(g);
                    // Unlike state 1, 98 keeps updating the menu while the screen is covered.
                    if (state.transitionIn(g)) {
                        GameWorld.screen = 99;
                    }
                    break;

                case 99: // Ukončenie aplikácie
                    // Saves, stops sound and quits in one frame; quit also stops this loop through
                    // destroyApp.
                    state.saveData();
                    GameWorld.stopSound();
                    midlet.quit();
                    break;
            }
            painting = false;
        }
    }
}

/*
 * Runs the game's model and screens: menus, level loading, hero and enemy movement, scoring,
 * high-score entry, sound and drawing, all on static state shared with the rest of the program.
 * Each update method reads the *Held input flags and moves to another screen only by setting
 * screen, and the draw methods paint the state the updates leave. The constructor restores
 * settings and the three best scores from a record store. resetState must run before loadLevel,
 * because loadLevel draws with the tile sheet resetState picks. A level is kept as tile codes in
 * grid and prerendered once into mapImage, which pickups then patch cell by cell.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so the constructor replaces the shared grid, enemies, hero and text
 * renderer each time it runs.
 */
public class GameWorld  implements Drawable{
    public static Random random = new Random();
    public static Text textRenderer;
    public static Hero hero;
    /**
     * Edge latch for input: set once a press has acted, and cleared by the update methods only
     * when every key they watch is up, so holding a key acts once.
     */
    public static boolean actionPending=false;
    /**
     * Row under the menu cursor, 0 to 4, in the order drawMenu lays out START, LOAD, SOUND, SCORE
     * and EXIT.
     */
    public static int menuIndex=0;
    public Image background;
    public static Tile tiles;
    /**
     * Tile codes indexed [column][row]; only the first mapWidth by mapHeight cells belong to the
     * level. Codes at or above floorTile are walkable, 4 and 5 are collectibles and 6 adds power
     * time.
     */
    public static byte[][] grid;
    /**
     * Pixel position of the view inside mapImage; drawGame draws the map at minus this value.
     */
    public static int scrollX=0;
    public static int scrollY=0;
    public static int mapWidth=0;
    public static int mapHeight=0;
    /**
     * Margin that centers a map smaller than the screen; 0 when the map is as large or larger.
     */
    public static int offsetX=0;
    public static int offsetY=0;
    /**
     * Ten fixed enemy slots; a slot is live while active is true, and loadLevelFrom clears every
     * slot before spawning.
     */
    private static Pickup[] enemies;
    /**
     * Prerendered level, one 12-pixel square per cell, painted through mapGraphics; pickups redraw
     * single cells into it.
     */
    public static Image mapImage;
    public static Graphics mapGraphics;
    public static boolean paused=false;
    /**
     * Pause has its own latch, apart from actionPending, so one press toggles pause once even
     * while other keys are held.
     */
    public static boolean pauseLatched=false;
    /**
     * Shared by both transitions: transitionIn raises it to 27 and transitionOut lowers it to -1,
     * so each run starts where the other stopped.
     */
    public static int fadeStep= 27;
    public static int screen=0;
    public static int frameCounter=1;
    /**
     * resetState picks the tile sheet from it, loadLevel reads the map named after it, and
     * clearing level 21 ends the game.
     */
    public static int level=1;
    public static int score=0;
    public static boolean fireHeld=false;
    public static boolean backHeld=false;
    public static boolean startHeld=false;
    public static boolean leftHeld=false;
    public static boolean rightHeld=false;
    public static boolean upHeld=false;
    public static boolean downHeld=false;
    public static boolean selectHeld=false;
    public static boolean menuHeld=false;
    public static boolean pauseHeld=false;
    public int floorTile=3;
    public static boolean enteringName=false;
    /**
     * The three best scores, best first; each is stored in saveData as a hundreds byte and a
     * remainder byte.
     */
    public static int[] highScores={100,10,1};
    public static int scratch=0;
    public static int nameCursor=0;
    /**
     * Indices into nameAlphabet for the name being typed; only entries 0 to 2 are read or written.
     */
    public static int[] nameLetters={0,0,0,0};
    /** Letters A to Z of name entry; nameLetters index into it. */
    public static final char[] nameAlphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * Byte 0 is the level and byte 1 the lives used by LOAD, byte 2 is sound on (1) or off (0),
     * then three 5-byte score entries start at byte 3, each a hundreds byte, a remainder byte and
     * three name characters.
     */
    public static byte[] saveData={1,1,1,0,102,84,65,90,0,101,84,65,90,0,100,84,65,90};
    public RecordStore recordStore=null;

    /**
     * Index 0 must come first, since it creates the three-slot sounds array. Indices 0 and 1 are
     * loaded and prefetched from songPaths; index 2 only leaves its slot for playSound to fill. A
     * failed load leaves the slot null, which playSound skips.
     */
    public void loadSound(int index) {
        if(index==0)
            sounds=new Player[3];
        if(index < 2) {
            InputStream stream = null;
            try
            {
                stream = CrazyMIDlet.instance.getClass().getResourceAsStream(songPaths[index] + ".mid");
                sounds[index] = Manager.createPlayer(stream, "audio/midi");
                sounds[index].prefetch();
            }
            catch (Exception exception){}
        }
    }

    /**
     * Does nothing while saveData[2] is not 1. Index 2 or 3 stops only slot 2 before rebuilding
     * it; index 0 or 1 stops the player named by currentSound first. currentSound then records the
     * slot started.
     */
    public static final void playSound(int index)
    {
        if(saveData[2] == 1){
            if(index > 1){
                InputStream stream = null;
                try {
                    // Indices 2 and 3 share slot 2, which is rebuilt from its file on every call; 0
                    // and 1 use the players loaded at start.
                    if(sounds[2] != null && sounds[2].getState() == Player.STARTED)
                        sounds[2].stop();
                    if(sounds[2] != null)
                        sounds[2].close();
                    sounds[2] = null;
                    stream = CrazyMIDlet.instance.getClass().getResourceAsStream(songPaths[index] + ".mid");
                    sounds[2] = Manager.createPlayer(stream, "audio/midi");
                    sounds[2].prefetch();
                    sounds[2].start();
                    currentSound = 2;
                }
                catch(Exception exception1){}
            }
            else{
                try {
                    // Player errors are swallowed, so a failing device stays silent instead of
                    // ending the update.
                    if(currentSound > -1 && sounds[currentSound] != null && sounds[currentSound].getState() == Player.STARTED)
                    sounds[currentSound].stop();
                    }
                    catch(Exception exception2){}
                    if(sounds[index] != null)
                        try
                        {
                            sounds[index].start();
                            currentSound = index;
                        }
                        catch(Exception exception3) { }
            }
        }
    }

    /**
     * Stops the player in currentSound if it is running, reading 3 as slot 2, where indices 2 and
     * 3 share a player. currentSound keeps its value.
     */
    public static final void stopSound()
    {
        if(saveData[2] == 1 && currentSound > -1)
            try
            {
                if(currentSound == 3)
                    currentSound = 2;
                if(sounds[currentSound] != null && sounds[currentSound].getState() == Player.STARTED)
                    sounds[currentSound].stop();
            }
            catch(Exception exception2) { }
    }

    /**
     * Opens the store, creating it on first run; an empty store receives the default saveData as
     * record 1, otherwise record 1 replaces the defaults. Any store error is swallowed and the
     * defaults stay.
     */
    public GameWorld() {
        try {
            recordStore = RecordStore.openRecordStore("PM1034", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(saveData, 0, saveData.length);
            } else {
                saveData = recordStore.getRecord(1);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
        }
        // Each score is hundreds times 100 plus remainder, so bytes 2 and 50 give 250.
        highScores[0]=(saveData[3]*100 + saveData[4]);
        highScores[1]=(saveData[8]*100 + saveData[9]);
        highScores[2]=(saveData[13]*100 + saveData[14]);
        // Fixed size, so a level may have at most 32 columns and 32 rows.
        grid=new byte[32][32];
        enemies=new Pickup[10];
        for(int index=0; index<10; index++)
            enemies[index]=new Pickup();
        hero=new Hero();
        textRenderer=new Text();
        mapImage=null;
        mapGraphics=null;
        for(int index=0; index<3; index++)
             loadSound(index);
    }
    /**
     * Splits each score into hundreds and remainder, for example 1234 into 12 and 34, and writes
     * the whole array over record 1, which the constructor adds on first run. The hundreds part
     * must fit a signed byte, so scores round-trip up to 12799. Store errors are ignored.
     */
    public void saveData()
    {
       saveData[3]=(byte)(highScores[0]/100);
       saveData[4]=(byte)(highScores[0]-highScores[0]/100*100);
       saveData[8]=(byte)(highScores[1]/100);
       saveData[9]=(byte)(highScores[1]-highScores[1]/100*100);
       saveData[13]=(byte)(highScores[2]/100);
       saveData[14]=(byte)(highScores[2]-highScores[2]/100*100);
       try
       {
         recordStore=RecordStore.openRecordStore("PM1034", true);
         recordStore.setRecord(1, saveData, 0, saveData.length);
         recordStore.closeRecordStore();
       }
       catch(Exception ex)
       {

       }
    }

     /**
      * Clearing the sign bit keeps the remainder non-negative, giving 0 to maxValue - 1; maxValue
      * must be positive.
      */
     public int randomInt(int maxValue)
    {
        return (random.nextInt() & Integer.MAX_VALUE) % maxValue;
    }

    private void spawnEnemy(int x, int y, int direction, int kind) {
      int i = 0;
      // A slot with active true is in use. The scan stops at index 9, so with all ten slots taken
      // a further spawn overwrites slot 9.
      for(; enemies[i].active && i < 9; i++);
      enemies[i].active=true;
      enemies[i].spriteX=x;
      enemies[i].spriteY=y;
      enemies[i].direction=direction;
      enemies[i].kind=kind;
    }


    /**
     * Prepares a level start: unpauses, zeroes scroll and the frame count, clears the held-key
     * flags other than startHeld, reloads the status-bar image and picks the tile sheet that
     * loadLevel then draws with.
     */
    public void resetState() {
        paused=false;
        scrollX=0;
        scrollY=0;
        frameCounter=0;
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        selectHeld = false;
        fireHeld = false;
        backHeld = false;
        menuHeld = false;
        pauseHeld = false;
        background=null;
        background=CrazyMIDlet.loadImage("/p.png");
        tiles=null;
        // One sheet per four levels, 1 to 4 using g1 up to 17 to 20 using g5; any other level, 21
        // included, uses g6.
        if(level==1 || level==2 || level==3 || level==4)
        tiles=new Tile("/g1.png");
        else if (level==5 || level==6 || level==7 || level==8)
        tiles=new Tile("/g2.png");
        else if (level==9 || level==10 || level==11 || level==12)
        tiles=new Tile("/g3.png");
        else if (level==13 || level==14 || level==15 || level==16)
        tiles=new Tile("/g4.png");
        else if (level==17 || level==18 || level==19 || level==20)
        tiles=new Tile("/g5.png");
        else tiles=new Tile("/g6.png");
    }
    public void loadMenuImage()
    {
        background=null;
        background=CrazyMIDlet.loadImage("/m.png");
    }
    /**
     * Up and down move the cursor one row per press. START, LOAD and EXIT act on select, fire or
     * start, SOUND toggles on left or right, and SCORE opens the score table. The menuIndex tests
     * keep the actions exclusive.
     */
    public void updateMenu() {
      if (!leftHeld && !rightHeld && !upHeld && !(downHeld || fireHeld || backHeld || startHeld || selectHeld))
        actionPending = false;
      if (!actionPending)
        if (upHeld) {
          // Up moves the cursor to a lower index and down to a higher one, within 0..4. Rows
          // are drawn 12 px apart from y 66 in this order.
          if (menuIndex > 0) {
            menuIndex--;
            actionPending = true;
          }
        }
        if (!actionPending)
            if (downHeld && menuIndex < 4) {
                menuIndex++;
                actionPending = true;
            }
        if (!actionPending)
            if ((selectHeld || fireHeld || startHeld) && menuIndex == 0) {
                // A new game starts at level 1 with three lives and no score.
                level=1;
                hero.lives=3;
                score=0;
                screen=1;//game
            }
        if (!actionPending)
            if ((selectHeld || fireHeld || startHeld) && menuIndex == 1) {
                // LOAD resumes with the level and lives stored in saveData bytes 0 and 1, with the
                // score restarting at 0.
                level=saveData[0];
                hero.lives=saveData[1];
                score=0;
                screen=1;//game
            }
        if (!actionPending)
            if ((leftHeld || rightHeld) && menuIndex == 2) {
                // Saves at once so the setting survives a restart; switching on starts sound index
                // 2.
                if(saveData[2] == 0)
                {
                  saveData[2] = 1;
                  playSound(2);
                }
                else
                {
                   stopSound();
                   saveData[2] = 0;
                }
                saveData();
                actionPending = true;
            }
        if (!actionPending)
            if ((selectHeld || fireHeld || startHeld) && menuIndex == 3) {
                screen=51;//scores
                actionPending = true;
            }
            if (!actionPending)
            if ((selectHeld || fireHeld || startHeld) && menuIndex == 4) {
                saveData();
                screen=98;//exit
            }
    }

    /**
     * On screen -18 any key, latched or not, or a frame count above 80 moves to -17; on any other
     * screen a fresh press of select, fire, back or start moves to 12.
     */
    public void updateIntro()
    {
        if(!leftHeld && !rightHeld && !upHeld && !downHeld && !fireHeld && !backHeld && !startHeld && !selectHeld)
            actionPending = false;
        if(screen!=-18 && !actionPending && (selectHeld || fireHeld || backHeld || startHeld))
            screen = 12;
        if(screen==-18 && (selectHeld || fireHeld || backHeld || startHeld || leftHeld || rightHeld || upHeld || downHeld || frameCounter > 80))
            screen = -17;
    }

    /**
     * A fresh press of select, fire, back or start leaves the score table for screen 55.
     */
    public void updateScores()
    {
        if(!leftHeld && !rightHeld && !upHeld && !downHeld && !fireHeld && !backHeld && !startHeld && !selectHeld)
            actionPending = false;
        if(!actionPending && (selectHeld || fireHeld || backHeld || startHeld))
            screen = 55;
    }

    /**
     * Left and right move the cursor within 0 to 2, up and down step its letter with wrap-around
     * between Z and A, and a confirm key inserts the score into the table and saves. Each action
     * is latched, one per press.
     */
    public void updateNameEntry() {
      if (!leftHeld && !rightHeld && !upHeld && !downHeld && !fireHeld && !backHeld && !startHeld && !selectHeld) {
        actionPending = false;
      }
      if (!actionPending && (fireHeld || backHeld || startHeld || selectHeld)) {
        enteringName = false;

        // Picks the highest-ranked entry the score reaches, and a tie ranks above the older score.
        // Relies on score >= highScores[2], which holds wherever enteringName is set true;
        // otherwise slot stays 0.
        int slot=0;
        // With scores 100, 10, 1 and score 50, i=2 and i=1 both match and i=0 does not, so slot
        // becomes 1.
        for(int i=2; i>-1; i--)
        if(score>=highScores[i])
          slot=i;

        // Moves the entries below slot down one place, dropping the last. Names move inside
        // saveData; score bytes are rewritten from highScores by saveData(). In the example, 10
        // moves to place 2 and the table ends as 100, 50, 10.
        for(int i=2; i>slot; i--) {
          highScores[i]=highScores[i-1];
          saveData[5+i*5]=saveData[i*5];
          saveData[6+i*5]=saveData[i*5+1];
          saveData[7+i*5]=saveData[i*5+2];
        }

        // Letters are stored as character bytes, which drawScores casts back to char.
        saveData[5+slot*5]=(byte)nameAlphabet[nameLetters[0]];
        saveData[6+slot*5]=(byte)nameAlphabet[nameLetters[1]];
        saveData[7+slot*5]=(byte)nameAlphabet[nameLetters[2]];
        highScores[slot]=score;
        // Clearing score stops the same score from qualifying again at the end-of-game checks.
        score=0;
        saveData();
        nameCursor=0;
        actionPending = true;
      }
      if (!actionPending && leftHeld) {
        if (nameCursor > 0) {
          nameCursor--;
        }
        actionPending = true;
      }
      if (!actionPending && rightHeld) {
        if (nameCursor < 2) {
          nameCursor++;
        }
        actionPending = true;
      }
      if (!actionPending && upHeld) {
        nameLetters[nameCursor]++;
        if (nameLetters[nameCursor]>=26) {
          nameLetters[nameCursor]=0;
        }
        actionPending = true;
      }
      if (!actionPending && downHeld) {
        nameLetters[nameCursor]--;
        if (nameLetters[nameCursor] < 0) {
          nameLetters[nameCursor]=25;
        }
        actionPending = true;
      }
    }

    /**
     * Back and pause are handled first, name entry takes over when active, then end-of-level
     * checks run. Unless paused or entering a name, the hero is steered and moved or its death
     * handled. Animation, immunity, scrolling and pickup collection run on every update, paused or
     * not.
     */
    public void updateGame() {
      if (!leftHeld && !rightHeld && !upHeld && !downHeld && !fireHeld && !backHeld && !startHeld && !selectHeld && !menuHeld && !pauseHeld) {
        actionPending = false;
      }
      if (!actionPending && backHeld) {
        screen=-3;
      }
      if (!pauseHeld) {
        pauseLatched = false;
      }
      if (!pauseLatched && pauseHeld) {
        paused=!paused;
        pauseLatched = true;
      }
      if (enteringName) {
        updateNameEntry();
      }
      // Level 21 is the last: clearing it opens name entry if the score reaches the table,
      // otherwise a confirm key sets screen 8. Clearing any other level waits for a confirm key
      // and sets screen -5.
      if (level == 21 && !hasCollectibles()) {
      if (!enteringName) {
          if (score>=highScores[2]) {
              enteringName = true;
          }
          else if (fireHeld || startHeld || selectHeld)
              screen = 8;
          }
      }
        else if (!hasCollectibles() && (fireHeld || startHeld || selectHeld)) {
            screen = -5;
        }

      if (!paused && !enteringName) {
        hero.updateTile();
        // Keys only record a wanted turn; later tests win, so down beats up, right and left when
        // several are held.
        if (leftHeld) {
          hero.turnLeft = true;
          hero.turnRight = false;
          hero.turnUp = false;
          hero.turnDown = false;
        }
        if (rightHeld) {
          hero.turnLeft = false;
          hero.turnRight = true;
          hero.turnUp = false;
          hero.turnDown = false;
        }
        if (upHeld) {
          hero.turnLeft = false;
          hero.turnRight = false;
          hero.turnUp = true;
          hero.turnDown = false;
        }
        if (downHeld) {
          hero.turnLeft = false;
          hero.turnRight = false;
          hero.turnUp = false;
          hero.turnDown = true;
        }
        // A wanted turn takes effect only when hero.offsetY is 0 for left and right, or
        // hero.offsetX is 0 for up and down. Direction 4 matches none of the moves below, so the
        // hero stands until a turn applies.
        if (hero.offsetY == 0 && hero.turnLeft) {
          hero.direction = 0;
        }
        if (hero.offsetY == 0 && hero.turnRight) {
          hero.direction = 1;
        }
        if (hero.offsetX == 0 && hero.turnUp) {
          hero.direction = 2;
        }
        if (hero.offsetX == 0  && hero.turnDown) {
          hero.direction = 3;
        }
        if (hero.alive) {
            // Tests the two cells the leading edge would enter. For left, (posX + 11) / 12 - 1
            // gives column 1 at posX 24 and column 2 at posX 25. The rows are hero.tileRow and
            // (posY + 11) / 12, the row of the bottom pixel, so a hero across two rows needs both
            // walkable.
            if (hero.direction == 0 && grid[(hero.posX + 12 - 1) / 12 - 1][hero.tileRow] >= floorTile && grid[(hero.posX + 12 - 1) / 12 - 1][(hero.posY + 12 - 1) / 12] >= floorTile) {
                hero.move(0);
            }
            else if (hero.direction == 1 && grid[hero.tileCol + 1][hero.tileRow] >= floorTile && grid[hero.tileCol + 1][(hero.posY + 12 - 1) / 12] >= floorTile) {
                hero.move(1);
            }
            else if (hero.direction == 2 && grid[hero.tileCol][(hero.posY + 12 - 1) / 12 - 1] >= floorTile && grid[(hero.posX + 12 - 1) / 12][(hero.posY + 12 - 1) / 12 - 1] >= floorTile) {
                hero.move(2);
            }
            else if (hero.direction == 3 && grid[hero.tileCol][hero.tileRow + 1] >= floorTile && grid[(hero.posX + 12 - 1) / 12][hero.tileRow + 1] >= floorTile) {
                hero.move(3);
            }
        } else {
          // Death pause. hero.frameCounter also advances further down, so it rises by two per
          // update here. Each death costs one life (shown as LIFE) and gives 80 updates of
          // blinking immunity without moving the hero.
          hero.frameCounter++;
          // Counting from 0 at the hit, the value here is 1, 3, 5, 7 on successive updates, so the
          // check passes on the fourth.
          if (hero.frameCounter > 5) {
            if (hero.lives > 0) {
              hero.lives--;
              hero.frameCounter = 0;
              hero.immunity = 80;
              hero.alive = true;
              hero.turnLeft = false;
              hero.turnRight = false;
              hero.turnUp = false;
              hero.turnDown = false;
              hero.direction = 4;
            } else {
              hero.frameCounter = 5;
              if (!enteringName) {
                if (score >= highScores[2]) {
                  enteringName = true;
                } else {
                  screen = -3;
                }
              }
            }
          }
        }
      }
      if (!enteringName) {
        hero.frameCounter++;
      }
      // Keeps the hero animation counter within 0 to 7.
      if (hero.frameCounter > 7) {
        hero.frameCounter = 0;
      }
      if (hero.immunity > 0) {
        hero.immunity--;
      }
      // Only maps over 11 cells wide scroll. Each of eight passes shifts one pixel if the hero's
      // screen x exceeds a threshold rising by 6 per pass, so speed grows with distance: screen x
      // 90 passes at 70, 76 and 82 and stops at 88, a 3-pixel shift. The view stays within 0 to
      // mapWidth*12 - 128.
      if (mapWidth > 11) {
        int maxScrollX=mapWidth*12-132+4;
        for (int j = 0; j < 8; j++) {
          if (hero.posX - scrollX > 70 + j * 6)
            if (scrollX < maxScrollX)
              scrollX++;
          if (hero.posX - scrollX < 46 - j * 6)
            if (scrollX > 0)
              scrollX--;
        }
      }
      // Same rule vertically for maps over 12 rows, with thresholds from 86 downward and 62
      // upward, kept within 2 to mapHeight*12 - 140.
      if (mapHeight > 12) {
        int maxScrollY=mapHeight*12-144+4;
        for (int j = 0; j < 8; j++) {
          if (hero.posY - scrollY > 86 + j * 6)
            if (scrollY < maxScrollY)
              scrollY++;
          if (hero.posY - scrollY < 62 - j * 6)
            if (scrollY > 2)
              scrollY--;
        }
      }
        // Tile 4 scores 1, tile 5 scores 5 with sound 0, and tile 6 adds 100 power ticks. Each
        // becomes floor 3 in grid and is redrawn into mapImage so the prerendered map matches.
        if (grid[hero.tileX][hero.tileY] == 4) {
          score++;
          grid[hero.tileX][hero.tileY] = 3;
          tiles.drawTile(mapGraphics, hero.tileX * 12, hero.tileY * 12, 3);
        }
      if (grid[hero.tileX][hero.tileY] == 5) {
        playSound(0);
        score+=5;
        grid[hero.tileX][hero.tileY] = 3;
        tiles.drawTile(mapGraphics, hero.tileX * 12, hero.tileY * 12, 3);
      }
      if (grid[hero.tileX][hero.tileY] == 6) {
        playSound(0);
        Pickup.powerTime+=100;
        grid[hero.tileX][hero.tileY] = 3;
        tiles.drawTile(mapGraphics, hero.tileX * 12, hero.tileY * 12, 3);
      }
    }

    /**
     * Moves every active enemy one step and tests contact with the hero. Nothing moves while
     * paused or once no collectibles remain. powerTime drops by one per call after all enemies
     * have moved.
     */
    public void updateEnemies() {
      if (!paused && hasCollectibles()) {
        int newDirection = 0;
        for (int i = 0; i < 10; i++) {
          if (enemies[i].active) {
            int col = enemies[i].spriteX / 12;
            int row = enemies[i].spriteY / 12;
            // Directions are chosen only at cell corners. direction 0 to 3 moves by -x, +x, -y,
            // +y, as in the step switch below. Lookups at col-1 and row-1 need walkable cells to
            // stay off the map border, or index -1 is read.
            if (enemies[i].spriteX % 12 == 0 && enemies[i].spriteY % 12 == 0)
              if ((enemies[i].direction == 0 && grid[col][row - 1] >= floorTile) || (enemies[i].direction == 0 && grid[col][row + 1] >= floorTile) || (enemies[i].direction == 1 && grid[col][row - 1] >= floorTile) || (enemies[i].direction == 1 && grid[col][row + 1] >= floorTile) || (enemies[i].direction == 2 && grid[col - 1][row] >= floorTile) || (enemies[i].direction == 2 && grid[col + 1][row] >= floorTile) || (enemies[i].direction == 3 && grid[col - 1][row] >= floorTile) || (enemies[i].direction == 3 && grid[col + 1][row] >= floorTile)) {
                // A side opening crosses the heading, so picks repeat until one is walkable and
                // not the reverse of the heading; the side opening is such a pick, so the loop
                // ends.
                boolean turned = false;
                do {
                  // Outside powered mode the enemy chases with chance 1 in (8 - kind). kind is 0
                  // to 2 from spawn tiles 20 to 22, giving 1 in 8, 7 or 6. A chase takes the axis
                  // with the larger distance to the hero, vertical on a tie; a blocked pick is
                  // retried with a fresh roll.
                  if (Pickup.powerTime == 0 && randomInt(8 - enemies[i].kind) == 0) {
                    // Hero at (24, 60) and enemy at (60, 36): the hero is left and below, dx 36
                    // exceeds dy 24, so the pick is 0, toward -x.
                    if (hero.posX <= enemies[i].spriteX && hero.posY <= enemies[i].spriteY && enemies[i].spriteX - hero.posX<=enemies[i].spriteY-hero.posY)
                      newDirection = 2;
                    else if (hero.posX<=enemies[i].spriteX && hero.posY<=enemies[i].spriteY && enemies[i].spriteX-hero.posX>enemies[i].spriteY-hero.posY)
                      newDirection = 0;
                    else if (hero.posX<=enemies[i].spriteX && hero.posY>enemies[i].spriteY && enemies[i].spriteX-hero.posX<=hero.posY-enemies[i].spriteY)
                      newDirection = 3;
                    else if (hero.posX<=enemies[i].spriteX && hero.posY>enemies[i].spriteY && enemies[i].spriteX-hero.posX>hero.posY-enemies[i].spriteY)
                      newDirection = 0;
                    else if (hero.posX>enemies[i].spriteX && hero.posY<=enemies[i].spriteY && hero.posX - enemies[i].spriteX <= enemies[i].spriteY-hero.posY)
                      newDirection = 2;
                    else if (hero.posX>enemies[i].spriteX && hero.posY<=enemies[i].spriteY && hero.posX - enemies[i].spriteX >enemies[i].spriteY-hero.posY)
                      newDirection = 1;
                    else if (hero.posX>enemies[i].spriteX && hero.posY>enemies[i].spriteY && hero.posX - enemies[i].spriteX <= hero.posY-enemies[i].spriteY)
                      newDirection = 3;
                    else if (hero.posX>enemies[i].spriteX && hero.posY>enemies[i].spriteY && hero.posX - enemies[i].spriteX >hero.posY-enemies[i].spriteY)
                      newDirection = 1;
                  }
                  else
                      newDirection = randomInt(4);
                  switch (newDirection) {
                  default:
                    break;
                  case 0:
                    if (grid[col - 1][row] >= floorTile && enemies[i].direction != 1)
                      turned = true;
                    break;
                  case 1:
                    if (grid[col + 1][row] >= floorTile && enemies[i].direction != 0)
                      turned = true;
                    break;
                  case 2:
                    if (grid[col][row - 1] >= floorTile && enemies[i].direction != 3)
                      turned = true;
                    break;
                  case 3:
                    if (grid[col][row + 1] >= floorTile && enemies[i].direction != 2)
                      turned = true;
                    break;
                  }
                  if (turned) {
                    enemies[i].direction=newDirection;
                  }
                }
                while (!turned);
              }
              else if ((enemies[i].direction == 0 && grid[col - 1][row] < floorTile) || (enemies[i].direction == 1 && grid[col + 1][row] < floorTile) || (enemies[i].direction == 2 && grid[col][row - 1] < floorTile) || (enemies[i].direction == 3 && grid[col][row + 1] < floorTile)) {
                // No side opening and the way ahead is blocked, so any walkable direction is
                // accepted, reversal included, and a dead end turns the enemy back. At least one
                // neighbour must be walkable for the loop to end.
                boolean turned = false;

                do {
                  enemies[i].direction=randomInt(4);
                  switch (enemies[i].direction) {
                    default:
                      break;
                    case 0:
                      if (grid[col - 1][row] >= floorTile) {
                        turned = true;
                      }
                      break;
                    case 1:
                      if (grid[col + 1][row] >= floorTile) {
                        turned = true;
                      }
                      break;
                    case 2:
                      if (grid[col][row - 1] >= floorTile) {
                        turned = true;
                      }
                      break;
                    case 3:
                      if (grid[col][row + 1] >= floorTile) {
                        turned = true;
                      }
                      break;
                  }
                }
                while (!turned);
              }
            // Two pixels per update, one while powered; from multiples of 12, 2-pixel steps land
            // on every cell corner.
            int enemyStep = 2;

            if (Pickup.powerTime > 0) {
              enemyStep = 1;
            }
            switch (enemies[i].direction) {
              case 0:
                enemies[i].spriteX-=enemyStep;
                break;
              case 1:
                enemies[i].spriteX+=enemyStep;
                break;
              case 2:
                enemies[i].spriteY-=enemyStep;
                break;
              case 3:
                enemies[i].spriteY+=enemyStep;
                break;
            }
            // Contact means less than 6 pixels apart on both axes, counted only outside power time
            // and immunity. It plays sound 1 and starts the death pause from frame 0.
            if (Pickup.powerTime == 0 && hero.alive && hero.immunity==0 && enemies[i].spriteX - hero.posX < 12 / 2 && enemies[i].spriteX - hero.posX > -12 / 2 && enemies[i].spriteY - hero.posY < 12 / 2 && enemies[i].spriteY - hero.posY > -12 / 2 && hasCollectibles()) {
                playSound(1);
                    hero.alive=false;
                    hero.frameCounter=0;
            }
          }
        }
        if (Pickup.powerTime>0) {
            Pickup.powerTime--;
        }

      }
    }

    /**
     * The arrows bounce with frameCounter % 6: > sits at x 6, 7, 8, then 9, 8, 7, and < mirrors it
     * from 76 to 73 and back.
     */
    public void drawMenu(Graphics g)
    {
        g.drawImage(background, 0, 0, 0);
        if(frameCounter%6 < 3)
        {
            textRenderer.drawText(6 + frameCounter%6, 66 + menuIndex * 12, ">", g);
            textRenderer.drawText(76 - frameCounter%6, 66 + menuIndex * 12, "<", g);
        }
        else
        {
            textRenderer.drawText(12 - frameCounter%6, 66 + menuIndex * 12, ">", g);
            textRenderer.drawText(70 + frameCounter%6, 66 + menuIndex * 12, "<", g);
        }
        textRenderer.drawText(31, 66, "START", g);
        textRenderer.drawText(34, 78, "LOAD", g);
        if (saveData[2] == 0) {
            textRenderer.drawText(20, 90, "SOUND OFF", g);
        }
        else  {
            textRenderer.drawText(23, 90, "SOUND ON", g);
        }
        textRenderer.drawText(31, 102, "SCORE", g);
        textRenderer.drawText(35, 114, "EXIT", g);
    }
    /**
     * Layers: black fill for maps smaller than the screen, the map shifted by scroll, enemies,
     * hero, then status bar and one overlay. The centering translation covers only the map layers
     * and is undone before the status bar at y 147.
     */
    public void drawGame(Graphics g) {
        if(offsetX > 0 || offsetY > 0)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 128, 160);
        }
        if(offsetX > 0)
            g.translate(offsetX, 0);
        if(offsetY > 0)
            g.translate(0, offsetY);
        g.drawImage(mapImage, -scrollX, -scrollY, 0);
        // Enemy animation frame 0 to 3, advancing every second frame.
        int frame=frameCounter/2%4;
        for(int j=0; j<10; j++)
        {
            if(enemies[j].active){
                // Powered enemies use icon 3; in the last 20 ticks they show their own icon one
                // frame in three.
                if(Pickup.powerTime > 0 && (Pickup.powerTime > 20 || frameCounter % 3 < 2))
                    enemies[j].drawIcon(g, enemies[j].spriteX-scrollX, enemies[j].spriteY-scrollY, frame, 3);
                else
                    enemies[j].drawIcon(g, enemies[j].spriteX-scrollX, enemies[j].spriteY-scrollY, frame, enemies[j].kind);
            }
        }
        // An immune hero is skipped one frame in three, so it blinks.
        if(hero.immunity==0 || frameCounter % 3 < 2)
            hero.draw(g, hero.posX - scrollX, hero.posY - scrollY);
        if(offsetX > 0)
        {
            g.translate(-offsetX, 0);
            g.setClip(0, 0, 128, 160);
        }
        if(offsetY > 0)
            g.translate(0, -offsetY);
        g.drawImage(background, 0,147, 0);
        // Two-digit levels start 3 pixels further left.
        if(level<10)
        textRenderer.drawText(64, 149, "<" + level + ">", g);
        else
        textRenderer.drawText(61, 149, "<" + level + ">", g);
        textRenderer.drawText(2, 149, "SCORE:" + score, g);
        textRenderer.drawText(95, 149, "LIFE:" + hero.lives, g);
        // One overlay at most: name entry, then pause, then the completion text.
        if(enteringName) {
          drawNameEntry(78, g);
        }
        else if(paused)
        textRenderer.drawText((128 - textRenderer.measureText("*PAUSE*")) >> 1, 80, "*PAUSE*", g);
        else if(!hasCollectibles())
        textRenderer.drawText((128- textRenderer.measureText("LEVEL COMPLETED")) >> 1, 80, "LEVEL COMPLETED", g);
    }

    /**
     * The win text shows only on screens 8 to 12.
     */
    public void drawWin(Graphics g)
    {
        g.drawImage(background, 0, 0, 0);
        if(screen>=8 && screen<=12) {
          textRenderer.drawText(2, 78, "CONGRATULATIONS", g);
          textRenderer.drawText(26, 102, "YOU WON", g);
        }
    }

    /**
     * Rows are best first: three name bytes cast to characters, dots, then the score.
     */
    public void drawScores(Graphics g)
    {
        g.drawImage(background, 0, 0, 0);
        textRenderer.drawText(31, 66, "SCORE", g);
        textRenderer.drawText(23, 90, "" + (char)(saveData[5]) + (char)(saveData[6]) + (char)(saveData[7]) + "..." + highScores[0], g);
        textRenderer.drawText(23, 102, "" + (char)(saveData[10]) + (char)(saveData[11]) + (char)(saveData[12]) + "..." + highScores[1], g);
        textRenderer.drawText(23, 114, "" + (char)(saveData[15]) + (char)(saveData[16]) + (char)(saveData[17]) + "..." + highScores[2], g);
    }

    /**
     * When frameCounter / 2 % 3 is 0, two frames in every six, the letter under nameCursor becomes
     * an underscore, so it blinks.
     */
    public void drawNameEntry(int y, Graphics g) {
      if (nameCursor==0 && frameCounter/2%3==0) {
        textRenderer.drawText(9, y, "ENTER YOUR NAME: _" +nameAlphabet[nameLetters[1]]+nameAlphabet[nameLetters[2]], g);
      }
      else if (nameCursor==1 && frameCounter/2%3==0) {
        textRenderer.drawText(9, y, "ENTER YOUR NAME: " +nameAlphabet[nameLetters[0]]+"_"+nameAlphabet[nameLetters[2]], g);
      }
      else if (nameCursor==2 && frameCounter/2%3==0) {
        textRenderer.drawText(9, y, "ENTER YOUR NAME: " +nameAlphabet[nameLetters[0]]+nameAlphabet[nameLetters[1]]+"_", g);
      }
      else {
        textRenderer.drawText(9, y, "ENTER YOUR NAME: " + nameAlphabet[nameLetters[0]]+nameAlphabet[nameLetters[1]] +nameAlphabet[nameLetters[2]], g);
      }
    }

    /**
     * Scans only the level's cells and stops at the first 4 or 5; tile 6 does not count. With
     * mapWidth or mapHeight 0 it returns false.
     */
    public boolean hasCollectibles() {
      boolean found = false;
      for (int i = 0; i < mapWidth && !found; i++) {
        for (int j = 0; j < mapHeight && !found; j++) {
          if ((grid[i][j] == 4) || (grid[i][j] == 5)) {
            found = true;
          }
        }
      }
      return found;
    }

    /**
     * Paints a 10 by 10 grid of black squares 16 pixels apart, each fadeStep minus half its
     * diagonal index wide, so the top-left grows first; sizes of 0 or less draw nothing. At
     * fadeStep 20, square (0,0) is 20 pixels and fills its cell while (9,9) is 11. Returns true
     * once fadeStep is 27, where the smallest square, 18 pixels, still fills its cell.
     */
    public boolean transitionIn(Graphics g)
  {
    g.setColor(0, 0, 0);
    for(int i = 0; i < 10; i++) {
      for(int j = 0; j < 10; j++) {
        g.fillRect(i * 16, j * 16, fadeStep - (i+j)/2, fadeStep - (i+j)/2);
      }
    }
    if(fadeStep < 27)
      fadeStep++;
    if(fadeStep == 27)
      return true;
    else
      return false;
  }

  /**
   * Each square is anchored to its cell's bottom-right corner and shrinks as fadeStep falls, so
   * bottom-right cells clear first. Returns true once fadeStep reaches -1, where every size is 0
   * or less.
   */
  public boolean transitionOut(Graphics g)
  {
    g.setColor(0, 0, 0);
    for(int i = 0; i < 10; i++) {
      for(int j = 0; j < 10; j++) {
        g.fillRect(i * 16 + 16 - fadeStep + (i+j)/2, j * 16 + 16 - fadeStep + (i+j)/2, fadeStep - (i+j)/2, fadeStep - (i+j)/2);
      }
    }
    if(fadeStep > -1)
      fadeStep--;
    if(fadeStep == -1)
      return true;
    else
      return false;
  }

    /**
     * Reads width, height, width*height tile bytes column by column, then the hero's start column
     * and row. Enemies and power time are reset first. It then centers small maps and runs the
     * follow rule 60 times so the view starts on the hero. An IOException is printed and leaves
     * the level partly loaded.
     */
    public void loadLevelFrom(InputStream stream)
  {
    int enemyDirection = 3;
        Pickup.powerTime = 0;
    for(int j = 0; j < 10; j++)
      enemies[j].active = false;

    try{
      // Each dimension is read as a signed byte and must be at most 32 to fit grid.
      mapWidth=(byte)stream.read();
            mapHeight=(byte)stream.read();

        for(int k=0; k<mapWidth; k++)
            for(int j = 0; j<  mapHeight; j++) {
                grid[k][j]=(byte)stream.read();
                // Tiles 20 to 22 spawn an enemy heading +y of kind 0 to 2 and leave a 4 in the
                // cell.
                if (grid[k][j] >= 20 && grid[k][j] <= 22) {
                        spawnEnemy(k*12,j*12,enemyDirection,grid[k][j]-20);
                        grid[k][j] = 4;
                    }
                }

        // The start is stored in cells and converted to pixels.
        hero.posX=stream.read()*12;
        hero.posY=stream.read()*12;
        hero.direction=4;
        hero.alive=true;
        hero.turnLeft=false;
        hero.turnRight=false;
        hero.turnUp=false;
        hero.turnDown=false;
        scrollX=0;
            if(mapHeight>12)
        scrollY=2;
            else
                scrollY=0;
        // 8 columns give (128 - 96) >> 1 = 16; 10 rows give (160 - 120 - 4) >> 1 = 18. Larger maps
        // clamp to 0.
        offsetX=(128-mapWidth*12)>>1;
            if(offsetX < 0)
                offsetX = 0;
            offsetY=(160-mapHeight*12-4)>>1;
            if(offsetY<0)
                offsetY=0;
        // An 11-column map is 132 pixels, 4 wider than the screen, and the follow rule does not
        // scroll it, so a fixed scroll of 2 trims 2 pixels per side. A 12-row map gets a fixed
        // scrollY of 4.
        if(mapWidth==11)
            scrollX=2;
        if(mapHeight==12)
            scrollY=4;


            // Sixty passes of up to 8 pixels let the view reach the hero's start before the first
            // frame.
            for(int y=0; y<60; y++) {
      if(mapWidth>11) {
          int maxScrollX=mapWidth*12-132+4;
          for(int b= 0; b<8; b++) {
                if(hero.posX-scrollX>70+b*6)
              if(scrollX<maxScrollX)
                    scrollX++;
              if(hero.posX-scrollX<46-b*6)
              if(scrollX>0)
                scrollX--;
            }
        }
      if(mapHeight>12) {
          int maxScrollY=mapHeight*12-144+4;
          for(int b= 0; b<8; b++) {
              if(hero.posY-scrollY>86+b*6)
              if(scrollY<maxScrollY)
                   scrollY++;
              if(hero.posY-scrollY<62-b*6)
              if(scrollY>2)
                scrollY--; }
        } }

    } catch(IOException e){
      e.printStackTrace();
  }
  }

  /**
   * Loads /<level>.bec and renders the map into a new mapImage. A missing resource skips loading,
   * so the previous grid and sizes are rendered again.
   */
  public void loadLevel() {
      InputStream stream = null;
      try {
      stream = getClass().getResourceAsStream("/" + level + ".bec");
      if (stream != null) {
        loadLevelFrom(stream);
                stream.close();
            }
    } catch (IOException e) {
    }

    mapImage=null;
        mapGraphics=null;
        // Fills black first; cells of 20 or more stay black, and spawn codes 20 to 22 were already
        // replaced by 4.
        mapImage=Image.createImage(mapWidth*12, mapHeight*12);
        mapGraphics=mapImage.getGraphics();
        mapGraphics.setColor(0, 0, 0);
        mapGraphics.fillRect(0, 0, mapWidth*12, mapHeight*12);

        for(int x=0; x<mapWidth; x++)
            for(int y=0; y<mapHeight; y++)
                if(grid[x][y]<20)
                    tiles.drawTile(mapGraphics, x*12, y*12, grid[x][y]);
    }
    /**
     * Slots 0 and 1 hold songPaths 0 and 1; slot 2 is rebuilt by playSound for songPaths 2 and 3.
     */
    public static Player[] sounds;
    /**
     * Slot last started by playSound, -1 before any.
     */
    public static int currentSound = -1;
    /**
     * Resource names without the .mid extension, indexed by the sound index given to loadSound and
     * playSound.
     */
    public static final String songPaths[]={"/ok", "/naraz", "/1", "/2"};
}

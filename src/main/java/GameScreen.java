/*
 * Runs a MIDP full-screen game as a state machine on one thread: each pass of run() calls update()
 * and then repaint(), and paint() draws whatever the static state and subState select. State 1
 * waits for the first paint to supply a Graphics, then loads images, sound, high scores and
 * settings; states 2 to 4 show the title and main menu; state 5 paints a level briefing while
 * update() builds the level; state 6 runs play and its sub-screens; 7 is the pause menu; 9 tears a
 * run down and returns to the menu through 3. Much of the game state sits in public static fields
 * shared with the other game classes, and keyPressed() and hideNotify() switch states between
 * passes. Three record stores keep the top five scores, the sound, music and language settings,
 * and a saved run that is written at each level change and read back when a run is resumed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A Nokia FullCanvas so the whole screen, soft-key area included, is drawn here and the soft keys
 * arrive as raw key codes; Runnable supplies the game loop started by start().
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * Counts run() passes within the current one-second window and goes back to 0 when more than a
     * second has passed since lastFpsTime, which marks the window start.
     */
    private int fps;
    private long lastFpsTime = 0;
    /**
     * Top-level screen as used by update(), paint() and keyPressed(): 1 loading, 2 title, 3 menu
     * setup, 4 main menu, 5 level loading, 6 inside a level, 7 pause, 9 teardown.
     */
    public static int state;
    /**
     * Chooses the screen inside state 6, judging by what paint() draws: 1 level briefing, 2 play,
     * 3 level done, 4 upgrade shop, 5 game over.
     */
    public static int subState;
    /**
     * The run loop keeps going only while this still refers to the running thread, so stop() ends
     * the loop by clearing it; volatile makes that write seen by the game thread.
     */
    private volatile Thread thread = null;
    private boolean running = true;
    /**
     * Cleared by hideNotify() and set by showNotify(); while false, run() keeps looping and
     * sleeping but skips update() and repaint(), so the game stands still.
     */
    private boolean visible = true;
    /**
     * Static even though the constructor assigns it through this, so the pause menu's exit goes to
     * the MIDlet passed to the most recently constructed screen.
     */
    public static GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The Graphics from the latest paint() call; it is null until the first paint, and state 1
     * waits on that before it builds the image cache around it.
     */
    public static Graphics paintGraphics = null;
    /**
     * Recomputed from the scroll position on every play tick, so it only holds a current value
     * while subState 2 is running.
     */
    public static int centreX = 0;
    public static int centreY = 0;
    public static int level = 1;
    /**
     * In play it counts 0 to 89 and wraps; the title screen reuses it as a 12-step blink counter,
     * and the low-timer bar blink toggles on values divisible by 3.
     */
    public static int frameCount = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static BitmapFont font;
    private MenuScreen mainMenu;
    private UpgradeShop shop;
    public static ColonyBoard board;
    public static Spinner spinner;
    /**
     * Ticks left before the next shot may be fired; each shot sets it back to reloadDelay and each
     * play tick lowers it by one until 0.
     */
    private int reloadTicks = 5;
    /**
     * Shot interval in ticks; it is saved and restored with a run and set back to 5 by teardown.
     */
    public static int reloadDelay = 5;
    public static int nextProjectile = 0;
    private int projectileCount = 0;
    /**
     * Length of the turret pool once state 5 creates it; every turret loop in update(), paint()
     * and nextLevel() is bounded by it.
     */
    public static int turretCount = 0;
    public static int nextTurret = 0;
    public static Particle[] projectiles;
    public static Abilities abilities;
    public static WaveSpawner waveManager;
    public static Turret[] turrets;
    /**
     * Ticks the play loop keeps running after gameOver is set before subState switches to
     * nextState; it starts at 70 and after teardown, but nextLevel() sets it to 50.
     */
    private int gameOverTimer = 70;
    /**
     * Counts down the ticks the first title picture stays up; a key press in state 2 sets it to 0
     * to skip the wait.
     */
    private int introTimer = 0;
    public static int score = 0;
    /**
     * A tenth of this is added to score when a run ends on the game-over screen.
     */
    public static int budget = 0;
    public static int killCount = 0;
    /**
     * One row per level, read at index level - 1; the briefing shows column 0 as the wave count
     * and column 1 as enemies per wave, and all four columns go to the WaveSpawner constructor.
     */
    public static int[][] levelTable;
    public static ImageCache sprites;
    /**
     * Three strips pre-rendered by loadBackgrounds() and placed around the board by
     * drawBackground(); teardown drops them.
     */
    public static Image[] backgroundTiles;
    /**
     * Small off-screen HUD images built in state 5 and redrawn only when the value they show
     * changes, so a play frame just copies them to the screen.
     */
    private Image hudAbilitiesImage;
    private Image hudScoreImage;
    private Image hudLevelImage;
    /**
     * True while the first title picture is shown; once false, state 2 shows the second picture
     * with the blinking prompt and the next key moves on to the menu.
     */
    private boolean titleShowing = true;
    /**
     * Checked and then cleared on every play tick, so a shot fires only when some other code sets
     * it again before a tick whose reload count has reached 0; it starts true.
     */
    public static boolean fireRequested;
    /**
     * Set by other game code when the ability counts or selection change; drawAbilitiesIcon()
     * clears it after redrawing.
     */
    public static boolean refreshAbilities;
    /**
     * Set by other game code when the score changes; drawScoreIcon() clears it after redrawing the
     * six digits.
     */
    public static boolean refreshScore;
    public static boolean gameOver;
    /**
     * The subState entered when gameOverTimer runs out; the value 5 selects the game-over screen
     * and also triggers the budget bonus, the deletion of the saved run and the high-score update.
     */
    public static int nextState;
    /**
     * Set by paint() in state 5 and checked by update(), which builds the level only after that
     * paint has happened; teardown clears it.
     */
    private boolean playing = false;
    /**
     * Polled only in main-menu state 4, where it triggers one saveSettings() call and is then
     * cleared.
     */
    public static boolean saveRequested;
    /**
     * When true, state 5 resumes the stored run instead of deleting it; a successful
     * loadContinue() clears it.
     */
    public static boolean hasContinue;
    /**
     * Index 0 to 2 into pauseLabels; up and down wrap at both ends, and FIRE, key 5 or the right
     * soft key act on the entry under it.
     */
    private int pauseCursor;
    public static String[] pauseLabels;
    /**
     * Toggled while the spinner timer runs low, so the warning sprite near the timer bar flashes;
     * nextLevel() turns it off.
     */
    private boolean blinkOn = false;
    public static boolean musicOn;
    public static int language;
    /**
     * The five best scores in descending order, with the matching date strings at the same index
     * in highscoreDates.
     */
    public static int[] highscoreValues;
    public static String[] highscoreDates;
    /**
     * Each of the three stores is opened, used and closed within one method; a non-null field only
     * records that an earlier open succeeded, which the save methods use to decide whether to
     * delete the old store first.
     */
    private RecordStore highscoreStore;
    private RecordStore settingsStore;
    private RecordStore continueStore;
    public static SoundManager audio;

    static {
        // The game starts in loading state 1 with the briefing sub-screen, and fireRequested
        // starts true so the first play tick may fire once reload allows it.
        state = 1;
        subState = 1;
        // wave settings for the first ten levels
        levelTable = new int[][] { { 2, 2, 0, 0 }, { 3, 2, 0, 0 }, { 2, 3, 0, 0 }, { 2, 3, 1, 2 }, { 3, 3, 0, 0 }, { 2, 4, 0, 0 }, { 2, 4, 1, 2 }, { 3, 4, 0, 0 }, { 3, 4, 1, 2 }, { 2, 5, 0, 0 } };
        sprites = null;
        fireRequested = true;
        gameOver = false;
        nextState = 0;
        saveRequested = false;
        hasContinue = false;
        // The order matches keyPressed() in state 7: index 0 resumes, 1 tears the run down to the
        // main menu, 2 exits. These labels are German whatever language is set.
        pauseLabels = new String[] { "WEITER", "HAUPTMEN\u00dc", "BEENDEN" };
        musicOn = true;
        // 1 selects the English texts until loadSettings() reads a stored value.
        language = 1;
    }

    /**
     * Canvas size is read once here and every layout calculation uses these two fields.
     */
    public GameScreen(final GameMIDlet midlet) {
        this.midlet = midlet;
        GameScreen.screenWidth = this.getWidth();
        GameScreen.screenHeight = this.getHeight();
        GameScreen.font = new BitmapFont();
    }

    /**
     * One logic tick for the current state, called by run() right before each repaint; states 1
     * and 5 only move on after paint() has supplied a Graphics or set playing.
     */
    public final void update() {
        switch (GameScreen.state) {
            case 1: {
                // Nothing happens until paint() has run once, because the image cache is built
                // around that Graphics.
                if (GameScreen.paintGraphics != null) {
                    GameScreen.sprites = new ImageCache(GameScreen.paintGraphics);
                    // Only images 0 to 2 and 26 to 27 are loaded now; images 3 to 25 wait for the
                    // level load in state 5.
                    GameScreen.sprites.loadImages(0, 2);
                    GameScreen.sprites.loadImages(26, 27);
                    // The sound manager must exist before loadSettings(), which writes
                    // audio.soundEnabled.
                    GameScreen.audio = new SoundManager();
                    GameScreen.audio.loadMusic();
                    // With every loop pass sleeping at least 62 ms, 50 ticks keep the first title
                    // picture up for more than 3 seconds.
                    this.introTimer = 50;
                    // Slots start at score 0 with the text "nan", so any slot with no stored
                    // record still holds something to save and show.
                    GameScreen.highscoreValues = new int[5];
                    GameScreen.highscoreDates = new String[5];
                    for (int i = 0; i < 5; ++i) {
                        GameScreen.highscoreValues[i] = 0;
                        GameScreen.highscoreDates[i] = "nan";
                    }
                    this.loadHighscores();
                    this.loadSettings();
                    this.mainMenu = new MenuScreen();
                    GameScreen.state = 2;
                    break;
                }
                break;
            }
            case 2: {
                // While the countdown runs nothing else happens; once it ends, or a key zeroes it,
                // the second title picture shows and playMusic() is called on every tick that
                // state 2 lasts.
                if (this.introTimer > 0) {
                    --this.introTimer;
                    break;
                }
                this.titleShowing = false;
                GameScreen.audio.playMusic();
                break;
            }
            case 3: {
                // Frees images 0 and 1, which are drawn only by the title screen in state 2.
                GameScreen.sprites.unloadImages(0, 1);
                if (this.mainMenu == null) {
                    this.mainMenu = new MenuScreen();
                }
                // Opening without create fails for a missing store and is caught and printed, so
                // the menu flags a saved run only when continueStore ends up non-null.
                try {
                    this.continueStore = RecordStore.openRecordStore("Continue", false);
                }
                catch (RecordStoreException ex) {
                    System.out.println(ex);
                }
                if (this.continueStore != null) {
                    this.mainMenu.hasSavedGame = true;
                    try {
                        // The store is closed and the field cleared at once, since this step only
                        // checks that a saved run exists.
                        this.continueStore.closeRecordStore();
                        this.continueStore = null;
                    }
                    catch (RecordStoreException ex2) {
                        System.out.println(ex2);
                    }
                }
                GameScreen.state = 4;
                break;
            }
            case 4: {
                // The settings are written once per request and the flag cleared, so one menu
                // change costs one record-store write.
                if (GameScreen.saveRequested) {
                    this.saveSettings();
                    GameScreen.saveRequested = false;
                    break;
                }
                break;
            }
            case 5: {
                // Waits until paint() has drawn the briefing and set playing, so the slow setup
                // below starts after a loading screen is already on screen.
                if (!this.playing) {
                    break;
                }
                // The menu is dropped and the music released before the level images 3 to 25 are
                // loaded; sound clips 2 to 8 are loaded only when sound is on.
                this.mainMenu = null;
                GameScreen.sprites.loadImages(3, 25);
                GameScreen.audio.releaseMusic();
                if (GameScreen.audio.soundEnabled) {
                    GameScreen.audio.loadSoundRange(2, 8);
                }
                this.loadBackgrounds();
                GameScreen.board = new ColonyBoard();
                GameScreen.spinner = new Spinner();
                GameScreen.abilities = new Abilities();
                // Levels 1 to 10 read their spawner settings from levelTable. From level 11 a
                // formula applies: level 11 gives WaveSpawner(3, 5, 1, 3, 1) and level 12 gives
                // (4, 5, 0, 3, 0), so the odd levels pass 1 in the third and fifth places.
                if (GameScreen.level <= 10) {
                    GameScreen.waveManager = new WaveSpawner(GameScreen.levelTable[GameScreen.level - 1][0], GameScreen.levelTable[GameScreen.level - 1][1], GameScreen.levelTable[GameScreen.level - 1][2], GameScreen.levelTable[GameScreen.level - 1][3], 0);
                }
                else {
                    GameScreen.waveManager = new WaveSpawner(GameScreen.level - 8, 5, GameScreen.level % 2, 3, GameScreen.level % 2);
                }
                // projectileCount is set to projectiles.length and bounds every loop over the pool.
                GameScreen.projectiles = new Particle[18];
                this.projectileCount = GameScreen.projectiles.length;
                for (int i = 0; i < this.projectileCount; ++i) {
                    GameScreen.projectiles[i] = new Particle(1);
                }
                // Five turrets are pre-allocated and reused; nextTurret is the index other code
                // hands out next.
                GameScreen.turrets = new Turret[5];
                GameScreen.turretCount = GameScreen.turrets.length;
                for (int i = 0; i < GameScreen.turretCount; ++i) {
                    GameScreen.turrets[i] = new Turret();
                }
                // This is the same drawing as drawAbilitiesIcon(). The HUD images are created here
                // once per level load and later redrawn in place, and paint() only blits them.
                this.hudAbilitiesImage = Image.createImage(24, 21);
                final Graphics graphics = this.hudAbilitiesImage.getGraphics();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 24, 21);
                GameScreen.sprites.drawOn(graphics, 15, 4, 0);
                // The marker sits at y = 1 + selected * 8, and each of the three counts is drawn
                // at x 20 on rows 8 pixels apart, so selection 2 puts the marker at y 17.
                GameScreen.sprites.drawOn(graphics, 9, 0, 1 + GameScreen.abilities.selected * 8);
                for (int i = 0; i < 3; ++i) {
                    GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.abilities.counts[i], 20, i * 8);
                }
                // Six digit slots 4 pixels apart all start as frame 0, so the score reads 000000
                // until drawScoreIcon() runs.
                this.hudScoreImage = Image.createImage(23, 5);
                final Graphics graphics2 = this.hudScoreImage.getGraphics();
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 23, 5);
                for (int i = 0; i < 6; ++i) {
                    GameScreen.sprites.drawFrameOn(graphics2, 16, 0, i * 4, 0);
                }
                // The level is drawn as two digits: level 7 gives frames 0 and 7, level 12 gives 1
                // and 2.
                this.hudLevelImage = Image.createImage(7, 5);
                final Graphics graphics3 = this.hudLevelImage.getGraphics();
                graphics3.setColor(0);
                graphics3.fillRect(0, 0, 7, 5);
                GameScreen.sprites.drawFrameOn(graphics3, 16, GameScreen.level / 10, 0, 0);
                GameScreen.sprites.drawFrameOn(graphics3, 16, GameScreen.level % 10, 4, 0);
                this.shop = new UpgradeShop();
                // A resumed run was already given its level by peekContinue() during the briefing
                // paint, so the spawner and level image above used the saved level; loadContinue()
                // then restores the rest, and the ability and score images are redrawn to match.
                if (GameScreen.hasContinue) {
                    this.loadContinue();
                    this.drawAbilitiesIcon();
                    this.drawScoreIcon();
                }
                // subState is 1 at startup and after teardown, so play begins on the level
                // briefing.
                GameScreen.state = 6;
                break;
            }
            case 6: {
                switch (GameScreen.subState) {
                    case 1: {
                        // During the briefing only the spinner moves; enemies, towers and
                        // projectiles wait until FIRE or the right soft key switches to subState
                        // 2.
                        GameScreen.spinner.update();
                        break;
                    }
                    case 2: {
                        // Order within a play tick: spinner, enemies, towers, firing, projectile
                        // movement, reload countdown, turrets, active abilities, HUD refresh,
                        // game-over countdown, then the colony centre and frame counter.
                        GameScreen.spinner.update();
                        GameScreen.waveManager.updateEnemies();
                        GameScreen.board.updateTowers();
                        // A shot needs a pending request, a finished reload, an active spinner and
                        // no game over. With reloadDelay 5 a shot on tick t sets the count to 5
                        // and the decrement below makes it 4, so it reaches 0 at t+4 and the next
                        // shot can fire at t+5: one shot per reloadDelay ticks.
                        if (GameScreen.fireRequested && this.reloadTicks <= 0 && GameScreen.spinner.active && !GameScreen.gameOver) {
                            // Particles are reused in turn from a fixed pool of 18. nextProjectile
                            // is the next one handed out and wraps to 0 after the last.
                            GameScreen.projectiles[GameScreen.nextProjectile].spawn(GameScreen.scrollX - GameScreen.screenWidth / 2, GameScreen.scrollY - GameScreen.screenHeight / 2, GameScreen.spinner.angle);
                            this.reloadTicks = GameScreen.reloadDelay;
                            ++GameScreen.nextProjectile;
                            if (GameScreen.nextProjectile >= GameScreen.projectiles.length) {
                                GameScreen.nextProjectile = 0;
                            }
                        }
                        // All 18 projectiles are updated every tick, whether or not they are in
                        // flight.
                        for (int i = 0; i < this.projectileCount; ++i) {
                            GameScreen.projectiles[i].update();
                        }
                        if (this.reloadTicks > 0) {
                            --this.reloadTicks;
                        }
                        for (int i = 0; i < GameScreen.turretCount; ++i) {
                            GameScreen.turrets[i].update();
                        }
                        if (GameScreen.abilities.busy) {
                            GameScreen.abilities.update();
                        }
                        GameScreen.fireRequested = false;
                        // Each HUD image is redrawn at most once per tick, and only when its flag
                        // was raised.
                        if (GameScreen.refreshScore) {
                            this.drawScoreIcon();
                        }
                        if (GameScreen.refreshAbilities) {
                            this.drawAbilitiesIcon();
                        }
                        // With gameOverTimer at 70 the field keeps running for 70 more ticks after
                        // gameOver is set, then switches to nextState; the switch leaves subState
                        // 2, so this countdown stops being reached.
                        if (GameScreen.gameOver) {
                            --this.gameOverTimer;
                            if (this.gameOverTimer <= 0) {
                                GameScreen.subState = GameScreen.nextState;
                                if (GameScreen.nextState == 5) {
                                    // The bonus is added once here. With score 1200 and budget 350
                                    // the total becomes 1235, and the game-over screen shows 1200,
                                    // then 35, then 1235.
                                    GameScreen.score += GameScreen.budget / 10;
                                    try {
                                        // The saved run is deleted so an ended run cannot be
                                        // resumed from the menu; the high-score table is updated
                                        // with the final total.
                                        RecordStore.deleteRecordStore("Continue");
                                    }
                                    catch (RecordStoreException ex3) {
                                        System.out.println(ex3);
                                    }
                                    this.continueStore = null;
                                    this.recordHighscore();
                                }
                            }
                        }
                        // The colony centre that enemies aim at follows the scroll position at a
                        // fixed offset of (84, 100).
                        GameScreen.centreX = GameScreen.scrollX + 96 - 12;
                        GameScreen.centreY = GameScreen.scrollY + 112 - 12;
                        // The counter wraps after 90 ticks, keeping it within 0 to 89 for the
                        // modulo checks in paint().
                        ++GameScreen.frameCount;
                        if (GameScreen.frameCount >= 90) {
                            GameScreen.frameCount = 0;
                        }
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 5: {
                        break;
                    }
                }
                break;
            }
            case 7: {
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                // Teardown drops the level objects and HUD images so they can be collected, puts
                // counters, timers and flags back to fresh-run values, and returns to state 3,
                // which rebuilds the main menu and checks again for a saved run.
                GameScreen.waveManager = null;
                GameScreen.projectiles = null;
                GameScreen.turrets = null;
                GameScreen.abilities = null;
                GameScreen.spinner = null;
                GameScreen.scrollY = 0;
                GameScreen.scrollX = 0;
                GameScreen.backgroundTiles = null;
                this.hudAbilitiesImage = null;
                this.hudLevelImage = null;
                this.hudScoreImage = null;
                GameScreen.fireRequested = false;
                GameScreen.refreshAbilities = false;
                GameScreen.refreshScore = false;
                this.pauseCursor = 0;
                GameScreen.score = 0;
                GameScreen.budget = 0;
                this.introTimer = 0;
                GameScreen.nextProjectile = 0;
                GameScreen.nextTurret = 0;
                this.playing = false;
                GameScreen.gameOver = false;
                this.gameOverTimer = 70;
                GameScreen.reloadDelay = 5;
                GameScreen.level = 1;
                GameScreen.subState = 1;
                GameScreen.state = 3;
                // A hint to collect the freed level objects before the menu is built again.
                System.gc();
                break;
            }
        }
    }

    public final void paint(final Graphics paintGraphics) {
        // Stored first, because the image cache, font, spinner, enemies and other game objects
        // draw through the static paintGraphics.
        GameScreen.paintGraphics = paintGraphics;
        switch (GameScreen.state) {
            case 1: {
                break;
            }
            case 2: {
                // The first title picture is drawn on a white screen; after it, the second picture
                // is drawn with a prompt in the language set.
                if (this.titleShowing) {
                    GameScreen.paintGraphics.setColor(255, 255, 255);
                    GameScreen.paintGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    GameScreen.sprites.draw(0, GameScreen.screenWidth / 2 - 60, GameScreen.screenHeight / 2 - 35);
                    break;
                }
                GameScreen.sprites.draw(1, 0, 0);
                // The prompt blinks: the counter runs 1 to 12 and the text is drawn from 5 onward,
                // so it shows on 8 of every 12 paints.
                if (++GameScreen.frameCount >= 5) {
                    if (GameScreen.language == 0) {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "WEITER MIT 5", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + GameScreen.screenHeight / 4);
                    }
                    else {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "PRESS 5 TO PROCEED", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + GameScreen.screenHeight / 4);
                    }
                }
                if (GameScreen.frameCount >= 12) {
                    GameScreen.frameCount = 0;
                    break;
                }
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // Menu background, then the menu itself, then frames 0 and 1 of image 27 in the
                // bottom-right and bottom-left corners, the same corner pair drawn on most screens
                // below.
                GameScreen.sprites.draw(2, 0, 0);
                this.mainMenu.draw();
                GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                break;
            }
            case 5: {
                // This block runs on every paint while state 5 lasts, which may be more than once
                // before update() builds the level.
                GameScreen.audio.stopMusic();
                if (GameScreen.hasContinue) {
                    // A resumed run only needs its level here for the briefing text; a new game
                    // deletes any saved run, and the error thrown when none exists is caught and
                    // printed.
                    this.peekContinue();
                }
                else {
                    try {
                        RecordStore.deleteRecordStore("Continue");
                    }
                    catch (RecordStoreException ex) {
                        System.out.println(ex);
                    }
                }
                // update() only builds the level once this flag is set, so the loading screen is
                // painted at least once before the slow image and object setup starts, and a
                // resumed run's level is read before that.
                this.playing = true;
                GameScreen.sprites.draw(2, 0, 0);
                if (GameScreen.language == 0) {
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("LEVEL ").append(GameScreen.level).toString(), GameScreen.screenWidth / 2, 80);
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "VERNICHTE ALLE GEGNER!!!", GameScreen.screenWidth / 2, 105);
                    // Below level 10 the wave and enemy numbers come from levelTable; from 10 on
                    // they come from the same formula update() uses, so level 10 reads 2 waves of
                    // 5 either way. The kamikaze line shows on even levels from 10.
                    if (GameScreen.level < 10) {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][0]).append(" WELLEN").toString(), GameScreen.screenWidth / 2, 120);
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("PRO WELLE ").append(GameScreen.levelTable[GameScreen.level - 1][1]).append(" GEGNER").toString(), GameScreen.screenWidth / 2, 132);
                    }
                    else if (GameScreen.level >= 10) {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.level - 8).append(" WELLEN").toString(), GameScreen.screenWidth / 2, 120);
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "PRO WELLE 5 GEGNER", GameScreen.screenWidth / 2, 132);
                        if ((GameScreen.level + 1) % 2 == 1) {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                        }
                    }
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "L\u00c4DT...", GameScreen.screenWidth / 2, 165);
                }
                else {
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("LEVEL ").append(GameScreen.level).toString(), GameScreen.screenWidth / 2, 80);
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "DESTROY ALL ENEMIES!!!", GameScreen.screenWidth / 2, 105);
                    if (GameScreen.level < 10) {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][0]).append(" WAVES").toString(), GameScreen.screenWidth / 2, 120);
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][1]).append(" ENEMIES PER WAVE").toString(), GameScreen.screenWidth / 2, 132);
                    }
                    else if (GameScreen.level >= 10) {
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.level - 8).append(" WAVES").toString(), GameScreen.screenWidth / 2, 120);
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "5 ENEMIES PER WAVE", GameScreen.screenWidth / 2, 132);
                        if ((GameScreen.level + 1) % 2 == 1) {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                        }
                    }
                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "LOADING...", GameScreen.screenWidth / 2, 165);
                }
                GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                break;
            }
            case 6: {
                switch (GameScreen.subState) {
                    case 1: {
                        // Same briefing as the loading screen, except that under level 10 the
                        // kamikaze line also shows for levels 4 and 7.
                        GameScreen.sprites.draw(2, 0, 0);
                        if (GameScreen.language == 0) {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("LEVEL ").append(GameScreen.level).toString(), GameScreen.screenWidth / 2, 80);
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "VERNICHTE ALLE GEGNER!!!", GameScreen.screenWidth / 2, 105);
                            if (GameScreen.level < 10) {
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][0]).append(" WELLEN").toString(), GameScreen.screenWidth / 2, 120);
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("PRO WELLE ").append(GameScreen.levelTable[GameScreen.level - 1][1]).append(" GEGNER").toString(), GameScreen.screenWidth / 2, 132);
                                if (GameScreen.level % 3 == 1 && GameScreen.level > 1) {
                                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                                }
                            }
                            else if (GameScreen.level >= 10) {
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.level - 8).append(" WELLEN").toString(), GameScreen.screenWidth / 2, 120);
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "PRO WELLE 5 GEGNER", GameScreen.screenWidth / 2, 132);
                                if ((GameScreen.level + 1) % 2 == 1) {
                                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                                }
                            }
                        }
                        else {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer("LEVEL ").append(GameScreen.level).toString(), GameScreen.screenWidth / 2, 80);
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "DESTROY ALL ENEMIES!!!", GameScreen.screenWidth / 2, 105);
                            if (GameScreen.level < 10) {
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][0]).append(" WAVES").toString(), GameScreen.screenWidth / 2, 120);
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.levelTable[GameScreen.level - 1][1]).append(" ENEMIES PER WAVE").toString(), GameScreen.screenWidth / 2, 132);
                                if (GameScreen.level % 3 == 1 && GameScreen.level > 1) {
                                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                                }
                            }
                            else if (GameScreen.level >= 10) {
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.level - 8).append(" WAVES").toString(), GameScreen.screenWidth / 2, 120);
                                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "5 ENEMIES PER WAVE", GameScreen.screenWidth / 2, 132);
                                if ((GameScreen.level + 1) % 2 == 1) {
                                    GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "+ KAMIKAZE", GameScreen.screenWidth / 2, 150);
                                }
                            }
                        }
                        GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                        GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                        break;
                    }
                    case 2: {
                        // Draw order puts the board first and the background strips next to it,
                        // then the spinner, enemies, projectiles, turrets and ability effects,
                        // then the indicators and HUD frames on top.
                        GameScreen.board.render(GameScreen.scrollX, GameScreen.scrollY);
                        this.drawBackground();
                        GameScreen.spinner.draw();
                        GameScreen.waveManager.drawEnemies();
                        for (int i = 0; i < this.projectileCount; ++i) {
                            GameScreen.projectiles[i].draw();
                        }
                        for (int i = 0; i < GameScreen.turretCount; ++i) {
                            GameScreen.turrets[i].draw();
                        }
                        if (GameScreen.abilities.busy) {
                            GameScreen.abilities.render();
                        }
                        GameScreen.waveManager.drawIndicators();
                        GameScreen.sprites.draw(7, 0, GameScreen.screenHeight - 31);
                        GameScreen.sprites.draw(10, 0, 0);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each HUD image is placed
                        // by its top-left corner.
                        GameScreen.paintGraphics.drawImage(this.hudAbilitiesImage, 143 + 4, GameScreen.screenHeight - 26, 20);
                        GameScreen.paintGraphics.drawImage(this.hudLevelImage, 12 + 4, GameScreen.screenHeight - 20, 20);
                        GameScreen.paintGraphics.drawImage(this.hudScoreImage, 23 + 4, 4, 20);
                        // Above 240 the bar slides in from the right inside a clip 120 wide: timer
                        // 300 puts the image at x = 15 - 150 + 120 = -15, and at 240 it reaches x
                        // 15 and fills the clip.
                        if (GameScreen.spinner.timer > 240) {
                            GameScreen.paintGraphics.setClip(15, GameScreen.screenHeight - 10, 120, 6);
                            GameScreen.sprites.draw(14, 15 - GameScreen.spinner.timer / 2 + 120, GameScreen.screenHeight - 10);
                            break;
                        }
                        // Below 60 the warning sprite flips on or off every third frame count, so
                        // it flashes until the timer reaches 0.
                        if (GameScreen.spinner.timer < 60 && GameScreen.spinner.timer > 0 && GameScreen.frameCount % 3 == 0) {
                            this.blinkOn = !this.blinkOn;
                        }
                        if (this.blinkOn && GameScreen.spinner.timer > 0) {
                            GameScreen.sprites.draw(25, 14, GameScreen.screenHeight - 11);
                        }
                        // From 240 down the bar shrinks by clipping its width to half the timer:
                        // timer 240 shows 120 pixels, timer 100 shows 50, timer 0 shows nothing.
                        GameScreen.paintGraphics.setClip(15, GameScreen.screenHeight - 10, GameScreen.spinner.timer / 2, 6);
                        GameScreen.sprites.draw(14, 15, GameScreen.screenHeight - 10);
                        break;
                    }
                    case 3: {
                        // Level-done screen: score and budget at this point, with FIRE or the
                        // right soft key opening the shop.
                        GameScreen.sprites.draw(2, 0, 0);
                        if (GameScreen.language == 0) {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "LEVEL BEENDET", GameScreen.screenWidth / 2, 80);
                        }
                        else {
                            GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "LEVEL DONE", GameScreen.screenWidth / 2, 80);
                        }
                        GameScreen.font.drawText(GameScreen.paintGraphics, "SCORE:", 10, 105);
                        GameScreen.font.drawTextRight(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.score).toString(), GameScreen.screenWidth - 10, 105);
                        GameScreen.font.drawText(GameScreen.paintGraphics, "BUDGET:", 10, 120);
                        GameScreen.font.drawTextRight(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.budget).toString(), GameScreen.screenWidth - 10, 120);
                        GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                        GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                        break;
                    }
                    case 4: {
                        GameScreen.sprites.draw(2, 0, 0);
                        // The shop background is centred using a 120 by 128 size before the shop
                        // draws itself over it.
                        GameScreen.sprites.draw(22, GameScreen.screenWidth / 2 - 120 / 2, GameScreen.screenHeight / 2 - 128 / 2);
                        this.shop.render();
                        GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                        GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                        break;
                    }
                    case 5: {
                        GameScreen.sprites.draw(2, 0, 0);
                        GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "GAME OVER", GameScreen.screenWidth / 2, 80);
                        GameScreen.font.drawText(GameScreen.paintGraphics, "SCORE:", 15 + 10, 100);
                        // update() has already added the bonus to score, so the first line
                        // subtracts it again to show the score before the bonus.
                        GameScreen.font.drawTextRight(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.score - GameScreen.budget / 10).toString(), GameScreen.screenWidth - 15 - 10, 100);
                        GameScreen.font.drawText(GameScreen.paintGraphics, "+ 10% BUDGET:", 15 + 15, 115);
                        GameScreen.font.drawTextRight(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.budget / 10).toString(), GameScreen.screenWidth - 15 - 10, 115);
                        if (GameScreen.language == 0) {
                            GameScreen.font.drawText(GameScreen.paintGraphics, "GESAMT:", 15 + 10, 135);
                        }
                        else {
                            GameScreen.font.drawText(GameScreen.paintGraphics, "TOTAL:", 15 + 10, 135);
                        }
                        GameScreen.font.drawTextRight(GameScreen.paintGraphics, new StringBuffer().append(GameScreen.score).toString(), GameScreen.screenWidth - 15 - 10, 135);
                        GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                        GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                        break;
                    }
                }
                break;
            }
            case 7: {
                GameScreen.sprites.draw(2, 0, 0);
                GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "PAUSE", GameScreen.screenWidth / 2, 80);
                // The selected entry starts 40 pixels left of centre and the others 20, so it
                // stands out from the rest.
                for (int i = 0; i < 3; ++i) {
                    int plusPos = 20;
                    if (i == this.pauseCursor) {
                        plusPos = 40;
                    }
                    GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.pauseLabels[i], GameScreen.screenWidth / 2 - plusPos, 115 + i * 15);
                }
                GameScreen.sprites.drawFrame(27, 0, GameScreen.screenWidth - 22, GameScreen.screenHeight - 20);
                GameScreen.sprites.drawFrame(27, 1, 4, GameScreen.screenHeight - 20);
                break;
            }
        }
    }

    private void loadBackgrounds() {
        // Each strip is filled with 32 by 32 cells, each a frame of image 3 picked by
        // GameMath.randomInRange(0, 5): the 96 by 64 strip gets 3 by 2 cells, the 192 by 64 strip
        // 6 by 2, and the 96 by 224 strip 3 by 7.
        GameScreen.backgroundTiles = new Image[3];
        GameScreen.backgroundTiles[0] = Image.createImage(96, 64);
        GameScreen.backgroundTiles[1] = Image.createImage(192, 64);
        GameScreen.backgroundTiles[2] = Image.createImage(96, 224);
        for (int i = 0; i < GameScreen.backgroundTiles.length; ++i) {
            final Graphics graphics = GameScreen.backgroundTiles[i].getGraphics();
            for (int j = 0; j < GameScreen.backgroundTiles[i].getWidth() / 32; ++j) {
                for (int k = 0; k < GameScreen.backgroundTiles[i].getHeight() / 32; ++k) {
                    GameScreen.sprites.drawFrameOn(graphics, 3, GameMath.randomInRange(0, 5), j * 32, k * 32);
                }
            }
        }
    }

    private void drawBackground() {
        // The strips surround a 192 by 224 area whose top-left is (scrollX, scrollY) and leave
        // that area untouched. With scrollX 10 and scrollY -5 the tall strip goes to (-86, -5),
        // the corner to (-86, 219) and the wide strip to (10, 219).
        if (GameScreen.scrollX > 0) {
            GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[2], GameScreen.scrollX - 96, GameScreen.scrollY, 20);
            if (GameScreen.scrollY > 0) {
                GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[0], GameScreen.scrollX - 96, GameScreen.scrollY - 64, 20);
            }
            else {
                GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[0], GameScreen.scrollX - 96, GameScreen.scrollY + 224, 20);
            }
        }
        else {
            GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[2], GameScreen.scrollX + 192, GameScreen.scrollY, 20);
            if (GameScreen.scrollY > 0) {
                GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[0], GameScreen.scrollX + 192, GameScreen.scrollY - 64, 20);
            }
            else {
                GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[0], GameScreen.scrollX + 192, GameScreen.scrollY + 224, 20);
            }
        }
        if (GameScreen.scrollY > 0) {
            GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[1], GameScreen.scrollX, GameScreen.scrollY - 64, 20);
        }
        else {
            GameScreen.paintGraphics.drawImage(GameScreen.backgroundTiles[1], GameScreen.scrollX, GameScreen.scrollY + 224, 20);
        }
    }

    /**
     * Called when refreshAbilities is set and after each level change. The flag is cleared once the
     * image is redrawn.
     */
    private void drawAbilitiesIcon() {
        // Rebuilds the same picture state 5 creates: black fill, frame image 15 at x 4, the
        // selection marker from image 9, and the three ability counts as digit frames.
        final Graphics graphics = this.hudAbilitiesImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 24, 21);
        GameScreen.sprites.drawOn(graphics, 15, 4, 0);
        GameScreen.sprites.drawOn(graphics, 9, 0, 1 + GameScreen.abilities.selected * 8);
        for (int i = 0; i < 3; ++i) {
            GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.abilities.counts[i], 20, i * 8);
        }
        GameScreen.refreshAbilities = false;
    }

    private void drawScoreIcon() {
        // Writes the score as six digits, most significant first. Score 4072 gives frames 0, 0, 4,
        // 0, 7, 2; a score of 1234567 keeps only its last six digits, 234567.
        final Graphics graphics = this.hudScoreImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 23, 5);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score / 100000 % 10, 0, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score / 10000 % 10, 4, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score / 1000 % 10, 8, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score / 100 % 10, 12, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score / 10 % 10, 16, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.score % 10, 20, 0);
        GameScreen.refreshScore = false;
    }

    public final void nextLevel() {
        // level still holds the finished level here, so levelTable[level] is the row of the level
        // about to start: finishing level 3 builds from row {2, 3, 1, 2} with last argument 4 % 3
        // = 1. Finishing level 10 or higher uses the formula, level 10 giving WaveSpawner(3, 5, 1,
        // 3, 1) for level 11.
        if (GameScreen.level < 10) {
            GameScreen.waveManager = new WaveSpawner(GameScreen.levelTable[GameScreen.level][0], GameScreen.levelTable[GameScreen.level][1], GameScreen.levelTable[GameScreen.level][2], GameScreen.levelTable[GameScreen.level][3], (GameScreen.level + 1) % 3);
        }
        else {
            GameScreen.waveManager = new WaveSpawner(GameScreen.level - 7, 5, (GameScreen.level + 1) % 2, 3, (GameScreen.level + 1) % 2);
        }
        // Incremented after the spawner is built and before the level image is redrawn, so the HUD
        // shows the new number.
        ++GameScreen.level;
        final Graphics graphics = this.hudLevelImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 7, 5);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.level / 10, 0, 0);
        GameScreen.sprites.drawFrameOn(graphics, 16, GameScreen.level % 10, 4, 0);
        GameScreen.abilities.reset();
        this.drawAbilitiesIcon();
        // Projectiles and turrets still in flight from the last level are switched off instead of
        // being reallocated.
        for (int i = 0; i < this.projectileCount; ++i) {
            GameScreen.projectiles[i].active = false;
        }
        for (int i = 0; i < GameScreen.turretCount; ++i) {
            GameScreen.turrets[i].active = false;
        }
        this.blinkOn = false;
        GameScreen.gameOver = false;
        this.gameOverTimer = 50;
        GameScreen.spinner.angle = 0;
        GameScreen.killCount = 0;
        // The run is saved after the reset with the new level number, so resuming it starts at
        // this level's briefing.
        this.saveContinue();
        GameScreen.subState = 1;
    }

    public final void recordHighscore() {
        // Inserts the score into the descending top five, pushing lower entries down one slot and
        // dropping the fifth. With {500, 400, 300, 200, 100} a score of 350 gives {500, 400, 350,
        // 300, 200}; an equal score goes above the one it ties.
        if (GameScreen.score >= GameScreen.highscoreValues[0]) {
            GameScreen.highscoreValues[4] = GameScreen.highscoreValues[3];
            GameScreen.highscoreValues[3] = GameScreen.highscoreValues[2];
            GameScreen.highscoreValues[2] = GameScreen.highscoreValues[1];
            GameScreen.highscoreValues[1] = GameScreen.highscoreValues[0];
            GameScreen.highscoreValues[0] = GameScreen.score;
            GameScreen.highscoreDates[4] = GameScreen.highscoreDates[3];
            GameScreen.highscoreDates[3] = GameScreen.highscoreDates[2];
            GameScreen.highscoreDates[2] = GameScreen.highscoreDates[1];
            GameScreen.highscoreDates[1] = GameScreen.highscoreDates[0];
            GameScreen.highscoreDates[0] = this.currentDate();
        }
        else if (GameScreen.score >= GameScreen.highscoreValues[1]) {
            GameScreen.highscoreValues[4] = GameScreen.highscoreValues[3];
            GameScreen.highscoreValues[3] = GameScreen.highscoreValues[2];
            GameScreen.highscoreValues[2] = GameScreen.highscoreValues[1];
            GameScreen.highscoreValues[1] = GameScreen.score;
            GameScreen.highscoreDates[4] = GameScreen.highscoreDates[3];
            GameScreen.highscoreDates[3] = GameScreen.highscoreDates[2];
            GameScreen.highscoreDates[2] = GameScreen.highscoreDates[1];
            GameScreen.highscoreDates[1] = this.currentDate();
        }
        else if (GameScreen.score >= GameScreen.highscoreValues[2]) {
            GameScreen.highscoreValues[4] = GameScreen.highscoreValues[3];
            GameScreen.highscoreValues[3] = GameScreen.highscoreValues[2];
            GameScreen.highscoreValues[2] = GameScreen.score;
            GameScreen.highscoreDates[4] = GameScreen.highscoreDates[3];
            GameScreen.highscoreDates[3] = GameScreen.highscoreDates[2];
            GameScreen.highscoreDates[2] = this.currentDate();
        }
        else if (GameScreen.score >= GameScreen.highscoreValues[3]) {
            GameScreen.highscoreValues[4] = GameScreen.highscoreValues[3];
            GameScreen.highscoreValues[3] = GameScreen.score;
            GameScreen.highscoreDates[4] = GameScreen.highscoreDates[3];
            GameScreen.highscoreDates[3] = this.currentDate();
        }
        else if (GameScreen.score >= GameScreen.highscoreValues[4]) {
            GameScreen.highscoreValues[4] = GameScreen.score;
            GameScreen.highscoreDates[4] = this.currentDate();
        }
        // The table is saved every time, even when the score did not place.
        this.saveHighscores();
    }

    public final String currentDate() {
        final Calendar instance = Calendar.getInstance();
        // Day, month and year joined by dots; Calendar.MONTH counts from 0, hence the + 1, and day
        // and month are not zero padded.
        return instance.get(Calendar.DAY_OF_MONTH) + "." + (instance.get(Calendar.MONTH) + 1) + "." + instance.get(Calendar.YEAR);
    }

    public final boolean loadHighscores() {
        // Record IDs 1, 2, ... map to slots 0, 1, ...; empty records are skipped and leave the
        // slot's default. A missing store throws on open and returns false, leaving the defaults
        // and a null highscoreStore.
        try {
            this.highscoreStore = RecordStore.openRecordStore("Highscore", false);
            for (int i = 1; i <= this.highscoreStore.getNumRecords(); ++i) {
                if (this.highscoreStore.getRecordSize(i) > 0) {
                    final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.highscoreStore.getRecord(i)));
                    GameScreen.highscoreValues[i - 1] = dataInputStream.readInt();
                    GameScreen.highscoreDates[i - 1] = dataInputStream.readUTF();
                    dataInputStream.close();
                }
            }
            this.highscoreStore.closeRecordStore();
            return true;
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
            return false;
        }
        catch (IOException ex2) {
            System.out.println(ex2);
            return false;
        }
    }

    public final void saveHighscores() {
        try {
            // The store is deleted and made again so the five new records get IDs 1 to 5 and line
            // up with the slots loadHighscores() reads; the delete is skipped when no earlier open
            // succeeded.
            if (this.highscoreStore != null) {
                RecordStore.deleteRecordStore("Highscore");
            }
            this.highscoreStore = RecordStore.openRecordStore("Highscore", true);
            for (int i = 1; i <= 5; ++i) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(GameScreen.highscoreValues[i - 1]);
                dataOutputStream.writeUTF(GameScreen.highscoreDates[i - 1]);
                dataOutputStream.flush();
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                this.highscoreStore.addRecord(byteArray, 0, byteArray.length);
            }
            this.highscoreStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        catch (IOException ex2) {
            System.out.println(ex2);
        }
    }

    /**
     * The settings record holds three ints: audio.soundEnabled, musicOn (1 on, 0 off) and
     * language. On load only 0 turns a flag off; any other value leaves it on. language 0 selects
     * the German texts, any other value English.
     */
    public final void loadSettings() {
        // Reads only record 1, in the order saveSettings() writes it; a missing store throws on
        // open, is caught and printed, and keeps the defaults.
        try {
            this.settingsStore = RecordStore.openRecordStore("Settings", false);
            if (this.settingsStore != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.settingsStore.getRecord(1)));
                if (dataInputStream.readInt() == 0) {
                    GameScreen.audio.soundEnabled = false;
                }
                if (dataInputStream.readInt() == 0) {
                    GameScreen.musicOn = false;
                }
                GameScreen.language = dataInputStream.readInt();
                dataInputStream.close();
            }
            this.settingsStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        catch (IOException ex2) {
            System.out.println(ex2);
        }
    }

    public final void saveSettings() {
        try {
            // Deleted and made again so the single settings record is always record 1, the one
            // loadSettings() reads.
            if (this.settingsStore != null) {
                RecordStore.deleteRecordStore("Settings");
            }
            this.settingsStore = RecordStore.openRecordStore("Settings", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Flags are stored as 1 or 0, and the language value as it stands.
            if (GameScreen.audio.soundEnabled) {
                dataOutputStream.writeInt(1);
            }
            else {
                dataOutputStream.writeInt(0);
            }
            if (GameScreen.musicOn) {
                dataOutputStream.writeInt(1);
            }
            else {
                dataOutputStream.writeInt(0);
            }
            dataOutputStream.writeInt(GameScreen.language);
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            this.settingsStore.addRecord(byteArray, 0, byteArray.length);
            this.settingsStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        catch (IOException ex2) {
            System.out.println(ex2);
        }
    }

    public final void saveContinue() {
        try {
            // Any older saved run is deleted first so the new record is record 1, the one
            // loadContinue() and peekContinue() read.
            if (this.continueStore != null) {
                RecordStore.deleteRecordStore("Continue");
            }
            this.continueStore = RecordStore.openRecordStore("Continue", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Record layout, one int each: level, score, budget, reloadDelay, four spinner values,
            // buildingCount, then 21×4 slot values, 4 tower levels, 9 shop levels and 3 counts.
            // That is 109 ints, or 436 bytes. loadContinue() must read the same fields in the same
            // order.
            dataOutputStream.writeInt(GameScreen.level);
            dataOutputStream.writeInt(GameScreen.score);
            dataOutputStream.writeInt(GameScreen.budget);
            dataOutputStream.writeInt(GameScreen.reloadDelay);
            dataOutputStream.writeInt(GameScreen.spinner.timer);
            dataOutputStream.writeInt(GameScreen.spinner.initialTime);
            dataOutputStream.writeInt(GameScreen.spinner.acceleration);
            dataOutputStream.writeInt(GameScreen.spinner.maxSpeed);
            dataOutputStream.writeInt(GameScreen.board.buildingCount);
            for (int i = 0; i < 21; ++i) {
                for (int j = 0; j < 4; ++j) {
                    dataOutputStream.writeInt(GameScreen.board.slots[i][j]);
                }
            }
            for (int k = 0; k < 4; ++k) {
                dataOutputStream.writeInt(GameScreen.board.towerLevels[k]);
            }
            for (int l = 0; l < 9; ++l) {
                dataOutputStream.writeInt(this.shop.levels[l]);
            }
            dataOutputStream.writeInt(GameScreen.abilities.counts[0]);
            dataOutputStream.writeInt(GameScreen.abilities.counts[1]);
            dataOutputStream.writeInt(GameScreen.abilities.counts[2]);
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            this.continueStore.addRecord(byteArray, 0, byteArray.length);
            this.continueStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        catch (IOException ex2) {
            System.out.println(ex2);
        }
    }

    /**
     * board, spinner, abilities and shop must already exist, so this is called from state 5
     * after they are created.
     */
    public final boolean loadContinue() {
        // Any read or store error returns false and leaves hasContinue set; success clears it and
        // then passes the restored board data on through board.restoreTowers().
        try {
            this.continueStore = RecordStore.openRecordStore("Continue", false);
            if (this.continueStore == null) {
                return false;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.continueStore.getRecord(1)));
            GameScreen.level = dataInputStream.readInt();
            GameScreen.score = dataInputStream.readInt();
            GameScreen.budget = dataInputStream.readInt();
            GameScreen.reloadDelay = dataInputStream.readInt();
            GameScreen.spinner.timer = dataInputStream.readInt();
            GameScreen.spinner.initialTime = dataInputStream.readInt();
            GameScreen.spinner.acceleration = dataInputStream.readInt();
            GameScreen.spinner.maxSpeed = dataInputStream.readInt();
            GameScreen.board.buildingCount = dataInputStream.readInt();
            for (int i = 0; i < 21; ++i) {
                for (int j = 0; j < 4; ++j) {
                    GameScreen.board.slots[i][j] = dataInputStream.readInt();
                }
            }
            for (int k = 0; k < 4; ++k) {
                GameScreen.board.towerLevels[k] = dataInputStream.readInt();
            }
            for (int l = 0; l < 9; ++l) {
                this.shop.levels[l] = dataInputStream.readInt();
            }
            GameScreen.abilities.counts[0] = dataInputStream.readInt();
            GameScreen.abilities.counts[1] = dataInputStream.readInt();
            GameScreen.abilities.counts[2] = dataInputStream.readInt();
            dataInputStream.close();
            this.continueStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
            return false;
        }
        catch (IOException ex2) {
            System.out.println(ex2);
            return false;
        }
        GameScreen.hasContinue = false;
        GameScreen.board.restoreTowers();
        return true;
    }

    public final void peekContinue() {
        // Reads only the first int of the saved run, the level, so the loading screen can show the
        // right briefing before the rest is restored; if the store is missing the error is caught
        // and level stays as it was.
        try {
            this.continueStore = RecordStore.openRecordStore("Continue", false);
            if (this.continueStore != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.continueStore.getRecord(1)));
                GameScreen.level = dataInputStream.readInt();
                dataInputStream.close();
            }
            this.continueStore.closeRecordStore();
            // Cleared after closing so a later save sees no open store to delete.
            this.continueStore = null;
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        catch (IOException ex2) {
            System.out.println(ex2);
        }
    }

    /**
     * The raw key codes -6 and -7 are the FullCanvas soft keys KEY_SOFTKEY1 and KEY_SOFTKEY2.
     */
    public final void keyPressed(final int keyCode) {
        // Key presses change state and sub-screen directly; the next update() and paint() act on
        // the new values.
        final int gameAction = this.getGameAction(keyCode);
        switch (GameScreen.state) {
            case 2: {
                // The first key on the title skips the countdown, and the next one moves on to
                // menu setup in state 3.
                if (this.titleShowing) {
                    this.titleShowing = false;
                    this.introTimer = 0;
                    break;
                }
                GameScreen.state = 3;
                break;
            }
            case 4: {
                // FIRE or the right soft key sends code 1 to the menu; left, right, up and down
                // send 2, 3, 4 and 5; the left soft key sends 7.
                if (gameAction != Canvas.FIRE && keyCode != -7) {
                    if (gameAction == Canvas.LEFT || gameAction == Canvas.KEY_NUM4) {
                        this.mainMenu.handleKey(2);
                        break;
                    }
                    if (gameAction == Canvas.RIGHT || gameAction == Canvas.KEY_NUM6) {
                        this.mainMenu.handleKey(3);
                        break;
                    }
                    if (gameAction == Canvas.UP || gameAction == Canvas.KEY_NUM2) {
                        this.mainMenu.handleKey(4);
                        break;
                    }
                    if (gameAction == Canvas.DOWN || gameAction == Canvas.KEY_NUM8) {
                        this.mainMenu.handleKey(5);
                        break;
                    }
                    if (keyCode == -7) {
                        this.mainMenu.handleKey(1);
                        break;
                    }
                    if (keyCode == -6) {
                        this.mainMenu.handleKey(7);
                        break;
                    }
                    break;
                }
                else {
                    this.mainMenu.handleKey(1);
                    break;
                }
            }
            case 6: {
                // FIRE per sub-screen: briefing starts play, play passes code 1 to the abilities,
                // level done opens the shop after refreshing it, the shop gets code 1, and game
                // over goes to teardown.
                if (gameAction == Canvas.FIRE) {
                    if (GameScreen.subState == 1) {
                        GameScreen.subState = 2;
                        break;
                    }
                    if (GameScreen.subState == 2) {
                        GameScreen.abilities.onKey(1);
                        break;
                    }
                    if (GameScreen.subState == 3) {
                        this.shop.refresh();
                        GameScreen.subState = 4;
                        break;
                    }
                    if (GameScreen.subState == 4) {
                        this.shop.onKey(1);
                        break;
                    }
                    if (GameScreen.subState == 5) {
                        GameScreen.state = 9;
                        break;
                    }
                    break;
                }
                else if (keyCode == -7) {
                    // The right soft key acts like FIRE except in play, where it does nothing, and
                    // in the shop, where it leaves for the next level.
                    if (GameScreen.subState == 1) {
                        GameScreen.subState = 2;
                        break;
                    }
                    if (GameScreen.subState == 3) {
                        this.shop.refresh();
                        GameScreen.subState = 4;
                        break;
                    }
                    if (GameScreen.subState == 5) {
                        GameScreen.state = 9;
                        break;
                    }
                    if (GameScreen.subState != 4) {
                        break;
                    }
                    this.nextLevel();
                    break;
                }
                else {
                    if (GameScreen.subState == 2) {
                        // In play, left and right start the spinner turning until keyReleased()
                        // stops it, down and up pass codes 5 and 4 to the abilities, and the left
                        // soft key opens the pause menu with the cursor on the first entry.
                        if (gameAction == Canvas.LEFT) {
                            GameScreen.spinner.spin(-1);
                        }
                        else if (gameAction == Canvas.RIGHT) {
                            GameScreen.spinner.spin(1);
                        }
                        else if (gameAction == Canvas.DOWN || gameAction == Canvas.KEY_NUM8) {
                            GameScreen.abilities.onKey(5);
                        }
                        else if (gameAction == Canvas.UP || gameAction == Canvas.KEY_NUM2) {
                            GameScreen.abilities.onKey(4);
                        }
                        else if (keyCode == -6) {
                            GameScreen.state = 7;
                            this.pauseCursor = 0;
                        }
                    }
                    if (GameScreen.subState == 4) {
                        // In the shop the four directions pass codes 4, 5, 3 and 2 to it, and the
                        // left soft key pauses.
                        if (gameAction == Canvas.UP) {
                            this.shop.onKey(4);
                            break;
                        }
                        if (gameAction == Canvas.DOWN) {
                            this.shop.onKey(5);
                            break;
                        }
                        if (gameAction == Canvas.RIGHT) {
                            this.shop.onKey(3);
                            break;
                        }
                        if (gameAction == Canvas.LEFT) {
                            this.shop.onKey(2);
                            break;
                        }
                        if (keyCode == -6) {
                            GameScreen.state = 7;
                            this.pauseCursor = 0;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            case 7: {
                // The left soft key resumes play at once; FIRE, key 5 or the right soft key act on
                // the entry under pauseCursor, and up or down move it with wrap-around.
                if (keyCode == -6) {
                    GameScreen.state = 6;
                    break;
                }
                if (gameAction != Canvas.FIRE && gameAction != Canvas.KEY_NUM5 && keyCode != -7) {
                    if (gameAction == Canvas.UP || gameAction == Canvas.KEY_NUM2) {
                        --this.pauseCursor;
                        if (this.pauseCursor < 0) {
                            this.pauseCursor = 2;
                            break;
                        }
                        break;
                    }
                    else {
                        if (gameAction == Canvas.DOWN || gameAction == Canvas.KEY_NUM8) {
                            ++this.pauseCursor;
                            if (this.pauseCursor > 2) {
                                this.pauseCursor = 0;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                else if (this.pauseCursor == 0) {
                    GameScreen.state = 6;
                    break;
                }
                else {
                    if (this.pauseCursor == 1) {
                        GameScreen.state = 9;
                        break;
                    }
                    this.midlet.exit();
                    break;
                }
            }
        }
    }

    public final void keyReleased(final int keyCode) {
        // Only play listens for releases: letting go of left or right stops the spinner that
        // keyPressed() set turning.
        final int gameAction = this.getGameAction(keyCode);
        switch (GameScreen.state) {
            case 2: {
                break;
            }
            case 4: {
                break;
            }
            case 6: {
                if (gameAction == Canvas.LEFT) {
                    GameScreen.spinner.stop();
                    break;
                }
                if (gameAction == Canvas.RIGHT) {
                    GameScreen.spinner.stop();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Each call starts a new loop thread and makes it the current one, so a loop still running
     * from before ends on its next check.
     */
    public final synchronized void start() {
        (this.thread = new Thread(this)).start();
    }

    public final synchronized void stop() {
        // Clearing the field ends run()'s loop at its next check; the game state is left as it is.
        this.thread = null;
    }

    public final void run() {
        // Each pass runs one update and queues one repaint while visible, then sleeps, so game
        // speed depends on the pass length and not on wall-clock time.
        while (this.running && this.thread == Thread.currentThread()) {
            if (this.visible) {
                this.update();
                this.repaint();
            }
            final long startTime = System.currentTimeMillis();
            if (System.currentTimeMillis() - this.lastFpsTime > 1000L) {
                this.lastFpsTime = System.currentTimeMillis();
                this.fps = 0;
            }
            else {
                ++this.fps;
            }
            // delta is zero or negative, so every pass sleeps at least 62 ms on top of the time
            // spent updating and painting.
            final long delta = startTime - System.currentTimeMillis();
            // The pass pauses for at least 62 ms, which keeps play to about 16 ticks a second or
            // fewer.
            if (delta < 62L) {
                try {
                    Thread.sleep(62L - delta);
                }
                catch (InterruptedException ex) {}
            }
        }
    }

    public final void showNotify() {
        // Lets run() resume updating and repainting from where it stopped.
        this.visible = true;
    }

    public final void hideNotify() {
        // The loop stops updating while hidden, and active play is switched to the pause menu so
        // it does not carry on at once when the screen comes back; other screens return as they
        // were.
        this.visible = false;
        if (GameScreen.state == 6 && GameScreen.subState == 2) {
            GameScreen.state = 7;
        }
    }
}

/*
 * Plays a single run on the shared handset, each test picking up the game exactly where the
 * previous one left it, so they must run in name order and none can run alone. State flows through
 * GameScreen's static fields and the "Continue" and "Highscore" record stores: t5 saves the run
 * when the shop closes, t6 advances it to level 4, t8 reads it back, and t9 and t10 end fresh
 * games. Helpers read private fields by reflection and steer the cannon by holding keys for set
 * times rather than setting angles directly.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * A run through the game as a player makes it: a new game, play, special weapons, the end of a
 * level, the shop, pause, continuing a saved run and game over. The methods build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
  /**
   * The wave manager's private array; entries can be null, so every helper checks for that.
   */
  static Enemy[] enemies()
  {
    return Handset.get(GameScreen.waveManager, "enemies");
  }

  /**
   * Counts non-null enemies with health above 0; the tests use a count above 0 as the sign that a
   * wave is on the field.
   */
  static int alive()
  {
    int alive = 0;
    for(Enemy enemy : enemies())
      if(enemy != null && enemy.health > 0)
        alive++;
    return alive;
  }

  /**
   * First living enemy marked visible, or null when none is on screen.
   */
  static Enemy visibleEnemy()
  {
    for(Enemy enemy : enemies())
      if(enemy != null && enemy.health > 0 && enemy.visible)
        return enemy;
    return null;
  }

  /**
   * Sum of the first value of every slot, the building health; a drop means enemy fire hit the
   * colony.
   */
  static int health()
  {
    int health = 0;
    for(int[] slot : GameScreen.board.slots)
      health += slot[0];
    return health;
  }

  static void turnToAnEnemy()
  {
    // Turns right in 150 ms holds, at most 100 of them, until a living enemy is visible.
    Handset.waitFor("enemies", () -> alive() > 0);
    for(int i = 0; i < 100 && visibleEnemy() == null; i++)
      Handset.hold(Handset.RIGHT, 150);
    assertNotNull(visibleEnemy());
  }

  static void choose(int weapon)
  {
    // Three presses cycle through all three weapons, as t3 shows DOWN going 0 to 1 and UP wrapping
    // 0 to 2, so the loop reaches any weapon from any start.
    for(int i = 0; i < 3 && GameScreen.abilities.selected != weapon; i++)
      Handset.press(Handset.DOWN);
    assertEquals(weapon, GameScreen.abilities.selected);
  }

  /** Gives one airstrike, calls it and waits until it has swept past. */
  static void airstrike()
  {
    // A single charge is granted, so the press must use it up and the count drops to 0.
    GameScreen.abilities.counts[2] = 1;
    choose(2);
    Handset.press(Handset.FIRE);
    assertEquals(0, GameScreen.abilities.counts[2]);
    // The wait also ends on gameOver because killing the last wave ends the level while the strike
    // may still be flagged active.
    Handset.waitFor("the airstrike to end", () -> !GameScreen.abilities.active[2] || GameScreen.gameOver);
  }

  /** Plays the level in progress to its end with heat seekers and airstrikes and opens the shop. */
  static void finishLevel()
  {
    // Remembered to prove the level number only rises after the shop, not when the level ends.
    int level = GameScreen.level;
    Handset.press(Handset.FIRE);
    Handset.waitFor("play", () -> GameScreen.subState == 2);
    while(!GameScreen.gameOver)
    {
      Handset.waitFor("enemies", () -> alive() > 0 || GameScreen.gameOver);
      if(GameScreen.gameOver)
        break;
      // Heat seekers are used while fewer than five drones have flown this level, then airstrikes
      // take over.
      if(GameScreen.abilities.droneCount < 5)
      {
        int killed = GameScreen.score;
        GameScreen.abilities.counts[1] = 1;
        choose(1);
        Handset.press(Handset.FIRE);
        // Ends on a score rise or when the drone is no longer active, so a miss does not hang the
        // loop.
        Handset.waitFor("the heat seeker's hit", () -> GameScreen.score > killed || !GameScreen.abilities.active[1]);
      }
      else
        airstrike();
    }
    Handset.waitFor("the level done", () -> GameScreen.subState == 3);
    assertEquals(level, GameScreen.level);
    Handset.press(Handset.FIRE);
    // FIRE on the level-done view opens the shop, subState 4.
    assertEquals(4, GameScreen.subState);
  }

  static boolean kamikazeLineShown()
  {
    // Rows 146 to 158 of the level intro hold a line that t6 shows first appears on level 4.
    return Handset.textShown(146, 158);
  }

  @Test
  public void t1_newGameLoadsAndShowsTheLevelIntro()
  {
    Handset.mainMenu();
    // FIRE on START opens the start choices, where the cursor begins on NEW GAME.
    Handset.press(Handset.FIRE);
    // Without a saved run the cursor skips CONTINUE.
    Handset.press(Handset.DOWN);
    assertEquals(2, (int)Handset.<Integer>get(Handset.menu(), "cursor"));
    // UP from 2 returns to 0, skipping CONTINUE the same way.
    Handset.press(Handset.UP, Handset.FIRE);
    Handset.waitFor("the level intro", () -> GameScreen.state == 6 && GameScreen.subState == 1);
    assertEquals(1, GameScreen.level);
    // Level 1's intro already has its two enemies placed.
    assertEquals(2, alive());
    assertTrue(Handset.textShown(116, 140));
    assertFalse(kamikazeLineShown());
    // FIRE leaves the intro and starts play, subState 2.
    Handset.press(Handset.FIRE);
    assertEquals(2, GameScreen.subState);
  }

  @Test
  public void t2_turningScrollsAndTheCannonShootsAnEnemyInItsLine()
  {
    // Holding RIGHT both turns the cannon and scrolls the view.
    int scrollX = GameScreen.scrollX;
    Handset.hold(Handset.RIGHT, 400);
    assertNotEquals(0, GameScreen.spinner.angle);
    assertNotEquals(scrollX, GameScreen.scrollX);

    int slots = health();
    // A 90 s limit; the assertion below reports state and score if no kill happens in time.
    long end = System.currentTimeMillis() + 90000;
    boolean exploded = false;
    while(GameScreen.score == 0 && System.currentTimeMillis() < end)
    {
      // Shots leave the screen centre opposite to the angle's table direction. Without an enemy in
    // sight, the cannon turns on.
      Enemy target = visibleEnemy();
      // turn is how far the cannon must still turn right, 0 to 359; the 12 aims at a point 12
      // pixels in from the enemy's corner.
      int turn = target == null ? 90 : GameMath.normalizeAngle(GameMath.findDirection(GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, target.screenX + 12, target.screenY + 12) - GameScreen.spinner.angle);
      // Within 3 degrees either way the cannon waits for its shot; e.g. turn 200 holds LEFT for
      // 250 ms, turn 340 only 70 ms, since 20 degrees is a short way.
      if(turn > 3 && turn <= 180)
        Handset.hold(Handset.RIGHT, turn > 30 ? 250 : 70);
      else if(turn > 180 && turn < 357)
        Handset.hold(Handset.LEFT, turn < 330 ? 250 : 70);
      else
        Handset.sleep(100);
      // Accumulated every pass so a flag that is set only briefly is still caught.
      for(Turret explosion : GameScreen.turrets)
        exploded |= explosion.active;
    }
    // Each kill gives 25 points, so one or two enemies fell before the loop noticed.
    assertTrue("score " + GameScreen.score + " in state " + GameScreen.state + "/" + GameScreen.subState, GameScreen.score == 25 || GameScreen.score == 50);
    // Each kill also adds 100 to the budget, four times its 25 points.
    assertEquals(GameScreen.score * 4, GameScreen.budget);
    assertTrue(exploded);

    Handset.waitFor("enemy fire on the colony", () -> health() < slots);
  }

  @Test
  public void t3_specialWeapons()
  {
    // No charge, no effect.
    Handset.press(Handset.FIRE);
    // With no charges, FIRE starts no special weapon.
    assertFalse(GameScreen.abilities.busy);
    Handset.press(Handset.DOWN);
    assertEquals(1, GameScreen.abilities.selected);
    Handset.press(Handset.UP, Handset.UP);
    assertEquals(2, GameScreen.abilities.selected);

    turnToAnEnemy();
    // Weapon 0 stuns every visible living enemy at once.
    GameScreen.abilities.counts[0] = 1;
    choose(0);
    Handset.press(Handset.FIRE);
    assertEquals(0, GameScreen.abilities.counts[0]);
    for(Enemy enemy : enemies())
      if(enemy != null && enemy.visible && enemy.health > 0)
        assertTrue(enemy.stunned);

    int score = GameScreen.score;
    GameScreen.abilities.counts[1] = 1;
    choose(1);
    Handset.press(Handset.FIRE);
    assertEquals(0, GameScreen.abilities.counts[1]);
    Handset.waitFor("the heat seeker's hit", () -> GameScreen.score > score);
  }

  @Test
  public void t4_airstrikesDestroyTheWavesAndTheLastEndsTheLevelWithTheBonus()
  {
    // score and killed keep their values from the last pass, the strike that emptied the final
    // wave.
    int score = 0, killed = 0;
    while(!GameScreen.gameOver)
    {
      Handset.waitFor("enemies", () -> alive() > 0);
      score = GameScreen.score;
      killed = alive();
      airstrike();
      assertEquals(0, alive());
      Handset.waitFor("the next wave", () -> alive() > 0 || GameScreen.gameOver);
    }
    // nextState 3 is the level-done transition, as opposed to 5 for game over.
    assertEquals(3, GameScreen.nextState);
    Handset.waitFor("the level done", () -> GameScreen.subState == 3);
    assertEquals(1, GameScreen.level);
    int standing = 0;
    // Slots 1, 8, 12 and 19 hold towers and 10 is the centre; only the other sixteen count for the
    // bonus.
    for(int slot = 0; slot < 21; slot++)
      if(slot != 1 && slot != 8 && slot != 10 && slot != 12 && slot != 19 && GameScreen.board.slots[slot][0] > 0)
        standing++;
    // Last strike's kills at 25 each, a flat 200 and 50 per standing building; e.g. score 300, 3
    // killed and 14 standing give 300 + 75 + 200 + 700 = 1275.
    assertEquals(score + 25 * killed + 200 + 50 * standing, GameScreen.score);
  }

  static int price(UpgradeShop shop, int item)
  {
    return Handset.<int[]>get(shop, "prices")[item];
  }

  /** Buys the selected item and checks that its price was taken. */
  static void buy(UpgradeShop shop, int item)
  {
    assertEquals(item, (int)Handset.<Integer>get(shop, "selected"));
    int budget = GameScreen.budget, price = price(shop, item), level = shop.levels[item];
    Handset.press(Handset.FIRE);
    assertEquals(level + 1, shop.levels[item]);
    assertEquals(budget - price, GameScreen.budget);
  }

  static void refused(UpgradeShop shop)
  {
    int budget = GameScreen.budget;
    int[] levels = shop.levels.clone();
    Handset.press(Handset.FIRE);
    assertArrayEquals(levels, shop.levels);
    assertEquals(budget, GameScreen.budget);
  }

  @Test
  public void t5_theShopSellsWithinTheBudgetAndStartsTheNextLevel()
  {
    // The shop shows item 2's level as the stun charge count, so setting 2 here is checked against
    // the shop next.
    GameScreen.abilities.counts[0] = 2;
    Handset.press(Handset.FIRE);
    assertEquals(4, GameScreen.subState);
    UpgradeShop shop = Handset.get(Handset.screen, "shop");
    assertEquals(2, shop.levels[2]);
    assertEquals(GameScreen.board.buildingCount, shop.levels[4]);

    // The selection moves over the 3x3 grid with wrap-around.
    Handset.press(Handset.UP);
    // UP from 0 wraps to 6 on the bottom row.
    assertEquals(6, (int)Handset.<Integer>get(shop, "selected"));
    Handset.press(Handset.LEFT);
    // LEFT and RIGHT step through the nine items in order: 6 goes left to 5, and later 8 goes
    // right to 0.
    assertEquals(5, (int)Handset.<Integer>get(shop, "selected"));
    Handset.press(Handset.DOWN, Handset.RIGHT);
    assertEquals(0, (int)Handset.<Integer>get(shop, "selected"));

    GameScreen.budget = 0;
    // With no money the press changes neither levels nor budget.
    refused(shop);
    GameScreen.budget = 30000;
    Handset.sleep(200);
    buy(shop, 0);
    assertEquals(3, GameScreen.reloadDelay);
    // A second reload upgrade is refused even with 30000 left.
    refused(shop);

    Handset.press(Handset.RIGHT);
    // Energy refill is only sold when the cannon's energy is below its full value; otherwise the
    // press is refused.
    if(GameScreen.spinner.timer < GameScreen.spinner.initialTime)
    {
      buy(shop, 1);
      assertEquals(GameScreen.spinner.initialTime, GameScreen.spinner.timer);
    }
    else
      refused(shop);
    Handset.press(Handset.RIGHT);
    buy(shop, 2);
    assertEquals(3, GameScreen.abilities.counts[0]);
    Handset.press(Handset.RIGHT);
    buy(shop, 3);
    assertEquals(14, GameScreen.spinner.maxSpeed);
    assertEquals(2, GameScreen.spinner.acceleration);
    Handset.press(Handset.RIGHT);
    // A building is only sold while fewer than 21 slots stand.
    if(GameScreen.board.buildingCount < 21)
    {
      int buildings = GameScreen.board.buildingCount;
      buy(shop, 4);
      assertEquals(buildings + 1, GameScreen.board.buildingCount);
    }
    else
      refused(shop);
    Handset.press(Handset.RIGHT);
    buy(shop, 5);
    assertEquals(1, GameScreen.abilities.counts[1]);
    Handset.press(Handset.RIGHT);
    buy(shop, 6);
    assertEquals(480, GameScreen.spinner.initialTime);
    assertEquals(480, GameScreen.spinner.timer);
    Handset.press(Handset.RIGHT);
    assertEquals(0, GameScreen.board.countActiveTowers());
    // With one tower slot left standing, the tower bought is paid at the price shown, not the next.
    boolean kept = false;
    // The first standing tower slot in this order is kept, and each later standing one is
    // destroyed with 400 damage aimed at its centre on screen.
    for(int slot : new int[]{8, 19, 12, 1})
      if(GameScreen.board.slots[slot][0] > 0 && kept)
        GameScreen.board.hitSlot(GameScreen.scrollX + GameScreen.board.slots[slot][1] + 12, GameScreen.scrollY + GameScreen.board.slots[slot][2] + 12, 400);
      else
        kept |= GameScreen.board.slots[slot][0] > 0;
    buy(shop, 7);
    assertEquals(4150, price(shop, 7));
    assertEquals(1, GameScreen.board.countActiveTowers());
    Handset.press(Handset.RIGHT);
    buy(shop, 8);
    assertEquals(1, GameScreen.abilities.counts[2]);

    // The left soft key pauses the shop too.
    Handset.press(Handset.SOFT_LEFT);
    // SOFT_LEFT pauses, state 7, and SOFT_LEFT again resumes, state 6.
    assertEquals(7, GameScreen.state);
    Handset.press(Handset.SOFT_LEFT);
    assertEquals(6, GameScreen.state);

    // SOFT_RIGHT leaves the shop for the next level's intro and writes the run to the "Continue"
    // store.
    Handset.press(Handset.SOFT_RIGHT);
    assertEquals(1, GameScreen.subState);
    assertEquals(2, GameScreen.level);
    int[] saved = Handset.record("Continue");
    // Record layout, as t8 rebuilds it: level, score, budget and six more scalars, then slots,
    // tower levels, shop levels and weapon counts, 109 ints.
    assertEquals(109, saved.length);
    assertEquals(2, saved[0]);
    assertEquals(GameScreen.budget, saved[2]);
    assertFalse(kamikazeLineShown());
  }

  @Test
  public void t6_levelsTwoAndThreeLeadToTheKamikazeLevel()
  {
    finishLevel();
    Handset.press(Handset.SOFT_RIGHT);
    assertEquals(3, GameScreen.level);
    assertFalse(kamikazeLineShown());
    finishLevel();
    Handset.press(Handset.SOFT_RIGHT);
    assertEquals(4, GameScreen.level);
    // Level 4 is the first whose intro shows the kamikaze line.
    assertTrue(kamikazeLineShown());
  }

  @Test
  public void t7_pauseContinuesReturnsToTheMenuAndComesWithHidingAndPausingTheMIDlet() throws Exception
  {
    Handset.press(Handset.FIRE);
    assertEquals(2, GameScreen.subState);
    Handset.press(Handset.SOFT_LEFT);
    assertEquals(7, GameScreen.state);
    // DOWN then UP returns to the first pause entry, so FIRE resumes play.
    Handset.press(Handset.DOWN, Handset.UP, Handset.FIRE);
    assertEquals(6, GameScreen.state);

    // A call pauses the MIDlet and takes the display; afterwards the MIDlet starts again and shows
    // the game.
    MIDletAccess access = MIDletBridge.getMIDletAccess(GameScreen.midlet);
    access.pauseApp();
    Display display = Display.getDisplay(GameScreen.midlet);
    display.setCurrent(new Form("away"));
    // Hiding the game's display is enough for it to enter the pause menu by itself.
    Handset.waitFor("the pause", () -> GameScreen.state == 7);
    access.startApp();
    Handset.sleep(300);
    // Starting the MIDlet again leaves it paused until the player picks an entry.
    assertEquals(7, GameScreen.state);

    Handset.press(Handset.FIRE);
    assertEquals(6, GameScreen.state);
    // Resuming must not start a second game loop thread.
    assertEquals(1, Handset.gameLoops());
    int frame = GameScreen.frameCount;
    Handset.waitFor("the game to play on", () -> GameScreen.frameCount != frame);
    Handset.press(Handset.SOFT_LEFT);
    assertEquals(7, GameScreen.state);

    // The second pause entry returns to the main menu and resets level to 1 and score to 0.
    Handset.press(Handset.DOWN, Handset.FIRE);
    Handset.waitFor("the main menu", () -> GameScreen.state == 4);
    assertEquals(1, GameScreen.level);
    assertEquals(0, GameScreen.score);
  }

  @Test
  public void t8_continueRestoresTheSavedRun()
  {
    int[] saved = Handset.record("Continue");
    // The save written when t6 left the shop for level 4.
    assertEquals(4, saved[0]);
    Handset.mainMenu();
    assertTrue(Handset.menu().hasSavedGame);
    Handset.press(Handset.FIRE, Handset.DOWN);
    // With a saved run, DOWN now stops on CONTINUE instead of skipping it.
    assertEquals(1, (int)Handset.<Integer>get(Handset.menu(), "cursor"));
    Handset.press(Handset.FIRE);
    Handset.waitFor("the level intro", () -> GameScreen.state == 6 && GameScreen.subState == 1);
    // Loading the run clears the flag that a saved run is waiting.
    assertFalse(GameScreen.hasContinue);

    UpgradeShop shop = Handset.get(Handset.screen, "shop");
    // Rebuilt in the record's own order so the whole saved state is compared in one assertion.
    int[] now = new int[109];
    int i = 0;
    for(int value : new int[]{GameScreen.level, GameScreen.score, GameScreen.budget, GameScreen.reloadDelay, GameScreen.spinner.timer, GameScreen.spinner.initialTime, GameScreen.spinner.acceleration, GameScreen.spinner.maxSpeed, GameScreen.board.buildingCount})
      now[i++] = value;
    for(int[] slot : GameScreen.board.slots)
      for(int value : slot)
        now[i++] = value;
    for(int value : GameScreen.board.towerLevels)
      now[i++] = value;
    for(int value : shop.levels)
      now[i++] = value;
    for(int value : GameScreen.abilities.counts)
      now[i++] = value;
    assertArrayEquals(saved, now);
    // The one tower bought in t5 comes back with the run.
    assertEquals(1, GameScreen.board.countActiveTowers());
  }

  @Test
  public void t9_enemyFireEndsTheGame()
  {
    // A fixed first wave: the enemies stop and keep their aim, so a wave whose shots pass beside
    // the centre once the slots in their line are gone would never end the game.
    GameMath.random = new Random(1);
    Handset.newGame();
    // No saved run remains when this new game starts.
    assertNull(Handset.record("Continue"));
    Handset.press(Handset.FIRE);
    // Left alone, the enemies shoot their way to the colony centre or drain the cannon's energy.
    Handset.waitFor("the colony or the cannon lost", 240, () -> GameScreen.gameOver);
    // nextState 5 marks game over, unlike the level-done 3.
    assertEquals(5, GameScreen.nextState);
    // Either the centre slot 10 fell or the cannon ran out of energy.
    assertTrue(GameScreen.board.slots[10][0] <= 0 || !GameScreen.spinner.active);
    endsTheGame();
  }

  /** After its delay the game-over view adds budget / 10, records the highscore and drops the run. */
  static void endsTheGame()
  {
    // Set before the delay passes, so the bonus is exactly 1230 / 10 = 123.
    GameScreen.budget = 1230;
    int score = GameScreen.score;
    Handset.waitFor("game over", () -> GameScreen.subState == 5);
    assertEquals(score + 123, GameScreen.score);
    // Waits until the stored top score matches the in-memory top, proving the table was written.
    Handset.waitFor("the highscore saved", () -> Handset.record("Highscore") != null && Arrays.equals(new int[]{GameScreen.highscoreValues[0]}, new int[]{Handset.record("Highscore")[0]}));
    // Rank among the top three, used to find the date saved with this score.
    int rank = Arrays.asList(GameScreen.highscoreValues[0], GameScreen.highscoreValues[1], GameScreen.highscoreValues[2]).indexOf(GameScreen.score);
    assertEquals(Handset.screen.currentDate(), GameScreen.highscoreDates[rank]);
    assertNull(Handset.record("Continue"));
    Handset.press(Handset.FIRE);
    Handset.waitFor("the main menu", () -> GameScreen.state == 4);
  }

  @Test
  public void t10_runningOutOfEnergyEndsTheGame()
  {
    Handset.newGame();
    Handset.press(Handset.FIRE);
    // A fresh spinner with no energy ends the game on its first update, through the same static
    // gameOver and nextState that the running game uses.
    Spinner cannon = new Spinner();
    cannon.timer = 0;
    cannon.update();
    assertFalse(cannon.active);
    assertTrue(GameScreen.gameOver);
    assertEquals(5, GameScreen.nextState);
    endsTheGame();
  }
}

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game's rules, one part at a time, on the running handset.
 */
public class RulesTest
{
  @Test
  public void gameMathAnglesDirectionsAndOddRoots()
  {
    assertEquals(330, GameMath.normalizeAngle(-30));
    assertEquals(5, GameMath.normalizeAngle(725));
    assertEquals(0, GameMath.findDirection(0, 99, 0, 0));
    // The earliest of the overlapping circle points wins: 87 rather than 90.
    assertEquals(87, GameMath.findDirection(-7, 0, 0, 0));
    assertEquals(0, GameMath.findDirection(4, 4, 4, 4));
    // A short vector along +x points to about 270 too.
    assertEquals(267, GameMath.findDirection(10, 0, 0, 0));
    assertEquals(5, GameMath.ceilOddSqrt(3, 4));
    assertEquals(11, GameMath.ceilOddSqrt(6, 8));
    assertEquals(11, GameMath.ceilOddSqrtDist(1, 2, 7, 10));
    assertEquals(1, GameMath.ceilOddSqrtDist(3, 3, 3, 3));
    Set<Integer> drawn = new HashSet<Integer>();
    for(int i = 0; i < 300; i++)
      drawn.add(GameMath.randomInRange(3, 5));
    assertEquals(new HashSet<Integer>(java.util.Arrays.asList(3, 4, 5)), drawn);
  }

  static int textWidth(String text)
  {
    Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
    GameScreen.font.drawText(image.getGraphics(), text, 0, 10);
    int[] row = new int[GameScreen.screenWidth];
    image.getRGB(row, 0, row.length, 0, 10, row.length, 1);
    int width = 0;
    for(int pixel : row)
      if((pixel & 0xffffff) == 0xf0f0f0)
        width++;
    return width;
  }

  @Test
  public void bitmapFontWidthsAndTheSkipEscape()
  {
    Handset.start();
    assertEquals(14, GameScreen.font.measureWidth("AB"));
    assertEquals(18, GameScreen.font.measureWidth("A B"));
    assertEquals(7 + 3 + 7, GameScreen.font.measureWidth("A1\u0001A"));
    assertEquals(14, textWidth("AB"));
    // A backslash and b skip themselves and the next character.
    assertEquals(14, textWidth("A\\bXB"));
    assertEquals(7 + 5 + 7, textWidth("A\\B"));
  }

  @Test
  public void recordHighscoreInsertsAboveTiesAndDropsTheLast()
  {
    Handset.start();
    int[] values = GameScreen.highscoreValues.clone();
    String[] dates = GameScreen.highscoreDates.clone();
    int score = GameScreen.score;
    try
    {
      GameScreen.highscoreValues = new int[]{500, 400, 300, 200, 100};
      GameScreen.highscoreDates = new String[]{"a", "b", "c", "d", "e"};
      GameScreen.score = 300;
      Handset.screen.recordHighscore();
      assertArrayEquals(new int[]{500, 400, 300, 300, 200}, GameScreen.highscoreValues);
      assertArrayEquals(new String[]{"a", "b", Handset.screen.currentDate(), "c", "d"}, GameScreen.highscoreDates);
      GameScreen.score = 600;
      Handset.screen.recordHighscore();
      assertArrayEquals(new int[]{600, 500, 400, 300, 300}, GameScreen.highscoreValues);
      GameScreen.score = 50;
      Handset.screen.recordHighscore();
      assertArrayEquals(new int[]{600, 500, 400, 300, 300}, GameScreen.highscoreValues);
      assertEquals(600, Handset.record("Highscore")[0]);
    }
    finally
    {
      GameScreen.highscoreValues = values;
      GameScreen.highscoreDates = dates;
      GameScreen.score = score;
      Handset.screen.saveHighscores();
    }
  }

  static Enemy[] enemies(WaveSpawner spawner)
  {
    return Handset.get(spawner, "enemies");
  }

  static void killWave(WaveSpawner spawner)
  {
    Enemy[] wave = enemies(spawner);
    for(int id = 0; id < wave.length; id++)
      spawner.onEnemyKilled(id);
  }

  @Test
  public void waveSpawnerRunsTheWavesThenTheExtraWaveThenEndsTheLevel()
  {
    Handset.newGame();
    int level = GameScreen.level;
    try
    {
      WaveSpawner spawner = new WaveSpawner(2, 3, 1, 4, 0);
      assertEquals(3, enemies(spawner).length);
      killWave(spawner);
      assertEquals(3, enemies(spawner).length);
      assertFalse(GameScreen.gameOver);
      killWave(spawner);
      assertEquals(4, enemies(spawner).length);
      for(Enemy enemy : enemies(spawner))
        assertNotNull(enemy);
      assertFalse(GameScreen.gameOver);
      killWave(spawner);
      assertTrue(GameScreen.gameOver);
      assertEquals(3, GameScreen.nextState);

      assertEquals(1, (int)Handset.<Integer>get(new WaveSpawner(2, 2, 0, 0, 1), "kamikazeQuota"));
      GameScreen.level = 11;
      assertEquals(2, (int)Handset.<Integer>get(new WaveSpawner(2, 2, 0, 0, 1), "kamikazeQuota"));
      GameScreen.level = 16;
      assertEquals(3, (int)Handset.<Integer>get(new WaveSpawner(2, 2, 0, 0, 1), "kamikazeQuota"));

      // After level 10 the next level's waves are derived from its own number: 11 - 8.
      GameScreen.level = 10;
      Handset.screen.nextLevel();
      assertEquals(11, GameScreen.level);
      assertEquals(3, (int)Handset.<Integer>get(GameScreen.waveManager, "waveLimit"));
      assertTrue(Handset.<Boolean>get(GameScreen.waveManager, "hasBonusWave"));
    }
    finally
    {
      GameScreen.level = level;
      Handset.mainMenu();
    }
  }

  @Test
  public void anEnemyHitByTwoShotsAtOnceDiesOnce()
  {
    Handset.newGame();
    try
    {
      Enemy enemy = new Enemy(0, 0, 1);
      enemy.health = 10;
      for(int i = 0; i < 2; i++)
      {
        GameScreen.projectiles[i].active = true;
        GameScreen.projectiles[i].screenX = GameScreen.scrollX + enemy.posX + 12;
        GameScreen.projectiles[i].screenY = GameScreen.scrollY + enemy.posY + 12;
      }
      int budget = GameScreen.budget, score = GameScreen.score;
      enemy.update();
      assertEquals(budget + 100, GameScreen.budget);
      assertEquals(score + 25, GameScreen.score);
    }
    finally
    {
      Handset.mainMenu();
    }
  }

  @Test
  public void colonyBoardHitsLossesRepairsAndTowers()
  {
    Handset.newGame();
    try
    {
      ColonyBoard board = new ColonyBoard();
      // Slot 0 stands at (35, 84) on the board, which is scrolled on screen.
      assertFalse(board.hitSlot(GameScreen.scrollX + 10, GameScreen.scrollY + 10, 10));
      assertTrue(board.hitSlot(GameScreen.scrollX + 40, GameScreen.scrollY + 90, 10));
      assertEquals(120, board.slots[0][0]);

      board.activateTower();
      board.activateTower();
      assertTrue(board.towers[0].enabled && board.towers[1].enabled);
      assertEquals(4000, board.getTowerPrice());
      // Losing slot 8 disables the tower on it for good.
      board.hitSlot(GameScreen.scrollX + 90, GameScreen.scrollY + 65, 400);
      assertEquals(20, board.buildingCount);
      assertFalse(board.towers[0].enabled);
      assertEquals(0, board.towerLevels[0]);
      board.restoreTowers();
      assertFalse(board.towers[0].enabled);
      assertTrue(board.towers[1].enabled);

      // Repair heals damaged slots, then rebuilds one lost slot, the inner 3x3 first.
      board.hitSlot(GameScreen.scrollX + 40, GameScreen.scrollY + 140, 130);
      board.hitSlot(GameScreen.scrollX + 90, GameScreen.scrollY + 90, 130);
      assertEquals(18, board.buildingCount);
      assertEquals(19, board.repairBuildings());
      assertEquals(130, board.slots[9][0]);
      assertEquals(0, board.slots[2][0]);
      assertEquals(130, board.slots[0][0]);
      assertEquals(400, board.slots[19][0]);
      assertEquals(20, board.repairBuildings());
      assertEquals(130, board.slots[2][0]);
      assertEquals(21, board.repairBuildings());
      assertEquals(21, board.repairBuildings());

      board.activateTower();
      board.activateTower();
      board.activateTower();
      assertEquals(4, board.countActiveTowers());
      assertEquals(400, board.slots[8][0]);
      assertEquals(4150, board.getTowerPrice());
      // A tower whose slot was lost comes back with its slot, which stands again.
      board.hitSlot(GameScreen.scrollX + 90, GameScreen.scrollY + 65, 400);
      assertEquals(20, board.buildingCount);
      board.activateTower();
      assertTrue(board.towers[0].enabled);
      assertEquals(21, board.buildingCount);

      // Losing the centre ends the game.
      board.hitSlot(GameScreen.scrollX + 90, GameScreen.scrollY + 115, 350);
      assertEquals(0, board.slots[10][0]);
      assertTrue(GameScreen.gameOver);
      assertEquals(5, GameScreen.nextState);
    }
    finally
    {
      Handset.mainMenu();
    }
  }

  @Test
  public void towersAimAtEnemiesInTheirSectorAndFire()
  {
    Handset.newGame();
    try
    {
      ColonyBoard board = new ColonyBoard();
      board.activateTower();
      board.activateTower();
      board.activateTower();
      // An enemy heading 0 lies in tower 2's sector; tower 3 is not bought.
      board.fireAt(0, 40, 40, true);
      assertTrue(board.towers[2].tracking);
      assertFalse(board.towers[0].tracking || board.towers[1].tracking);
      board.fireAt(90, 40, 40, true);
      assertFalse(board.towers[3].tracking);

      int shot = GameScreen.nextProjectile;
      for(int i = 0; i < 21; i++)
        board.towers[2].update();
      assertFalse(board.towers[2].tracking);
      assertTrue(GameScreen.projectiles[shot].active);

      // Tower 0 turns through 0 both ways, one degree per update.
      HomingMissile tower = board.towers[0];
      tower.aim(83, -40, false);
      for(int i = 0; i < 20; i++)
        tower.update();
      assertEquals(5, (int)Handset.<Integer>get(tower, "angle"));
      tower.aim(-17, 60, false);
      for(int i = 0; i < 5; i++)
        tower.update();
      assertEquals(0, (int)Handset.<Integer>get(tower, "angle"));
      // A start angle below 5 is kept above 359 and still turns the short way.
      tower = new HomingMissile(83, 60, 0, 110, 8);
      tower.enabled = true;
      tower.aim(83 - GameMath.circlePoints[11][0], 60 - GameMath.circlePoints[11][1], false);
      tower.update();
      assertEquals(399, (int)Handset.<Integer>get(tower, "angle"));
      tower.aim(83 - GameMath.circlePoints[20][0], 60 - GameMath.circlePoints[20][1], false);
      tower.update();
      tower.update();
      assertEquals(41, (int)Handset.<Integer>get(tower, "angle"));
    }
    finally
    {
      Handset.mainMenu();
    }
  }

  @Test
  public void specialWeaponChargesAndLimits()
  {
    Handset.newGame();
    try
    {
      Abilities abilities = new Abilities();
      abilities.onKey(4);
      assertEquals(2, abilities.selected);
      abilities.onKey(5);
      assertEquals(0, abilities.selected);

      abilities.selected = 1;
      abilities.counts[1] = 6;
      for(int i = 0; i < 6; i++)
        abilities.onKey(1);
      // Only five drones fly in a level.
      assertEquals(5, abilities.droneCount);
      assertEquals(1, abilities.counts[1]);

      abilities.selected = 2;
      abilities.counts[2] = 2;
      abilities.onKey(1);
      abilities.onKey(1);
      // A running airstrike cannot be called again.
      assertEquals(1, abilities.counts[2]);
      abilities.reset();
      assertEquals(0, abilities.selected);
      abilities.selected = 2;
      abilities.onKey(1);
      assertEquals(0, abilities.counts[2]);
    }
    finally
    {
      Handset.mainMenu();
    }
  }
}

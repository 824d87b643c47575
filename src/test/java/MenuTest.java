/*
 * Drives the shared handset with the key codes a player sends and checks the menu's private fields
 * through reflection, record stores and the pixels on the display. The tests run in name order and
 * rely on it: t1 needs the title still up, so it must come before anything calls mainMenu, and t4
 * and t5 expect the Settings and Highscore stores to be absent at first. Every later test first
 * returns to the main menu with the cursor on START, so each starts from the same place. Screen
 * numbers seen here are 1 for the list, 3 instructions, 4 options, 5 highscore and 6 info.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title, the main menu and its screens, through the keys a player presses. Runs first, on a
 * handset with empty record stores.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
  /**
   * The menu's current screen, read through reflection, so it reflects the state after the last
   * press and its 150 ms wait.
   */
  static int screen()
  {
    return Handset.<Integer>get(Handset.menu(), "screen");
  }

  /**
   * Cursor index in the main list; the tests below show six entries, 0 to 5, with wrap-around at
   * both ends.
   */
  static int cursor()
  {
    return Handset.<Integer>get(Handset.menu(), "cursor");
  }

  @Test
  public void t1_titleThenSplashThenAnyKeyOpensTheMenu()
  {
    Handset.start();
    assertEquals(2, GameScreen.state);
    assertTrue(Handset.<Boolean>get(Handset.screen, "titleShowing"));
    // The first key only takes the title away; the game stays in state 2 and shows the splash
    // until a second key.
    Handset.press(Handset.RIGHT);
    assertFalse(Handset.<Boolean>get(Handset.screen, "titleShowing"));
    assertEquals(2, GameScreen.state);
    // The music starts on the title.
    Handset.waitFor("the music", () -> Handset.<Boolean>get(GameScreen.audio, "musicPlaying"));
    Handset.press(Handset.UP);
    Handset.waitFor("the main menu", () -> GameScreen.state == 4);
    assertEquals(1, screen());
  }

  @Test
  public void t2_cursorWrapsAndLeftSoftKeyJumpsToQuit()
  {
    // Cursor starts at 0: UP wraps to 5, DOWN wraps back to 0, and two more DOWNs reach 2 before
    // the soft key.
    Handset.mainMenu();
    Handset.press(Handset.UP);
    assertEquals(5, cursor());
    Handset.press(Handset.DOWN);
    assertEquals(0, cursor());
    Handset.press(Handset.DOWN, Handset.DOWN);
    assertEquals(2, cursor());
    Handset.press(Handset.SOFT_LEFT);
    assertEquals(5, cursor());
    assertEquals(1, screen());
  }

  @Test
  public void t3_instructionsChangePagesAndScrollWithinEachPage()
  {
    Handset.mainMenu();
    // From START, one DOWN is the instructions entry.
    Handset.press(Handset.DOWN, Handset.FIRE);
    assertEquals(3, screen());
    // From the starting page, LEFT lands on 3 and two RIGHTs on 1, which is the page with 17
    // lines.
    Handset.press(Handset.LEFT);
    assertEquals(3, (int)Handset.<Integer>get(Handset.menu(), "helpPage"));
    Handset.press(Handset.RIGHT, Handset.RIGHT);
    assertEquals(1, (int)Handset.<Integer>get(Handset.menu(), "helpPage"));
    for(int i = 0; i < 14; i++)
      Handset.press(Handset.DOWN);
    // 17 lines, 7 on the page: the last page starts at line 10.
    assertEquals(10, (int)Handset.<Integer>get(Handset.menu(), "scrollOffset"));
    Handset.press(Handset.UP);
    assertEquals(9, (int)Handset.<Integer>get(Handset.menu(), "scrollOffset"));
    Handset.press(Handset.RIGHT);
    assertEquals(0, (int)Handset.<Integer>get(Handset.menu(), "scrollOffset"));
    // The next page stops at offset 4 after eight DOWN presses, so it is shorter than page 1.
    for(int i = 0; i < 8; i++)
      Handset.press(Handset.DOWN);
    assertEquals(4, (int)Handset.<Integer>get(Handset.menu(), "scrollOffset"));
    Handset.press(Handset.FIRE);
    assertEquals(1, screen());
  }

  @Test
  public void t4_optionsToggleAndBackSavesTheSettings()
  {
    Handset.mainMenu();
    Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE);
    assertEquals(4, screen());
    // FIRE toggles sound, DOWN then RIGHT toggles music, DOWN then LEFT switches the language to
    // 0, which the German labels confirm.
    Handset.press(Handset.FIRE, Handset.DOWN, Handset.RIGHT, Handset.DOWN, Handset.LEFT);
    assertFalse(GameScreen.audio.soundEnabled);
    assertFalse(GameScreen.musicOn);
    assertEquals(0, GameScreen.language);
    assertEquals("HAUPTMEN\u00dc", GameScreen.pauseLabels[1]);
    assertEquals("ANLEITUNG", Handset.<String[]>get(Handset.menu(), "menuLabels")[1]);
    // Toggling alone writes nothing; the record appears only after BACK.
    assertNull(Handset.record("Settings"));
    Handset.press(Handset.DOWN, Handset.FIRE);
    Handset.waitFor("the settings record", () -> Handset.record("Settings") != null);
    // The record holds three ints, all 0 here after every option was switched off.
    assertArrayEquals(new int[]{0, 0, 0}, Handset.record("Settings"));
    assertEquals(1, screen());

    // Leaving without BACK keeps the record, and loading it restores the saved language.
    Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE, Handset.DOWN, Handset.DOWN, Handset.FIRE, Handset.SOFT_LEFT);
    // The soft key left the options with the language changed but unsaved, so loadSettings can
    // bring back the stored 0.
    assertEquals(1, GameScreen.language);
    assertEquals("MAIN MENU", GameScreen.pauseLabels[1]);
    Handset.screen.loadSettings();
    assertEquals(0, GameScreen.language);

    // Enter the options, switch sound, music and language back one at a time, then BACK to write
    // the record again.
    Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE, Handset.FIRE, Handset.DOWN, Handset.FIRE, Handset.DOWN, Handset.FIRE, Handset.DOWN, Handset.FIRE);
    // Waiting on the first int alone is enough to know the rewrite has happened, since it was 0
    // before.
    Handset.waitFor("the settings saved again", () -> Handset.record("Settings")[0] == 1);
    assertArrayEquals(new int[]{1, 1, 1}, Handset.record("Settings"));
    assertTrue(GameScreen.audio.soundEnabled);
    assertTrue(GameScreen.musicOn);
  }

  @Test
  public void t5_highscoreShowsNoEntriesThenTheEntries()
  {
    Handset.mainMenu();
    // From START, UP three times wraps to 5, 4, then 3, the highscore entry.
    Handset.press(Handset.UP, Handset.UP, Handset.UP, Handset.FIRE);
    assertEquals(5, screen());
    // "NO ENTRIES" stands at baseY + 40, the first entry at baseY + 15.
    assertTrue(Handset.textShown(121, 133));
    assertFalse(Handset.textShown(96, 108));

    // Score is put back to 0 right after recording so the play tests begin from zero.
    GameScreen.score = 700;
    Handset.screen.recordHighscore();
    GameScreen.score = 0;
    assertTrue(Handset.textShown(96, 108));
    // The record's first int is the top score.
    assertEquals(700, Handset.record("Highscore")[0]);
    Handset.press(Handset.FIRE);
    assertEquals(1, screen());
  }

  @Test
  public void t6_infoOpensAndSelectReturns()
  {
    Handset.mainMenu();
    // Two UPs reach cursor 4, the info entry.
    Handset.press(Handset.UP, Handset.UP, Handset.FIRE);
    assertEquals(6, screen());
    assertTrue(Handset.textShown(100, 112));
    Handset.press(Handset.FIRE);
    assertEquals(1, screen());
  }
}

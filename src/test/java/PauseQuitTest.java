import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * QUIT in the pause menu destroys the MIDlet and ends the game loop. Runs in a fork of its own,
 * since the MIDlet is gone afterwards.
 */
public class PauseQuitTest
{
  @Test
  public void quitDestroysTheMIDletAndEndsTheGameLoop()
  {
    Handset.newGame();
    Handset.press(Handset.FIRE, Handset.SOFT_LEFT);
    assertEquals(7, GameScreen.state);
    assertNotNull(MIDletBridge.getMIDletContext(GameScreen.midlet));
    Handset.press(Handset.UP, Handset.FIRE);
    Handset.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(GameScreen.midlet) == null);
    Handset.waitFor("the game loop to end", () -> Handset.gameLoops() == 0);
  }
}

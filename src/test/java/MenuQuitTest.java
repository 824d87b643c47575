import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * QUIT in the main menu destroys the MIDlet. Runs in a fork of its own, since the MIDlet is gone
 * afterwards.
 */
public class MenuQuitTest
{
  @Test
  public void quitDestroysTheMIDlet()
  {
    Handset.mainMenu();
    assertNotNull(MIDletBridge.getMIDletContext(GameScreen.midlet));
    Handset.press(Handset.SOFT_LEFT, Handset.FIRE);
    Handset.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(GameScreen.midlet) == null);
  }
}

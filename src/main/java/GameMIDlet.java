/*
 * Ties the MIDP application lifecycle to a single GameScreen canvas. Starting shows the canvas and
 * calls its start, while pausing and destroying both call its stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

  //==========================================================================
  // Members
  //==========================================================================

  private final GameScreen canvas = new GameScreen(this);

  //==========================================================================
  // Methods
  //==========================================================================

  public final void startApp()
  {
    // Show the game screen.

    Display.getDisplay(this).setCurrent(canvas);

    // Start the game.

    canvas.start();
  }

  public final void pauseApp()
  {
    canvas.stop();
  }

  public final void destroyApp(boolean arg0)
  {
    canvas.stop();
  }

  public final void exit()
  {
    // Runs the same stop as the platform's destroy callback before notifyDestroyed tells the
    // application manager the MIDlet has ended.
    destroyApp(false);
    notifyDestroyed();
  }

}

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real GameMIDlet once per test run in MicroEmulator's headless mode, presses keys with
 * the codes the emulator sends, and waits for what the game shows in its own state.
 */
final class Handset
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  static GameScreen screen;

  static synchronized GameScreen start()
  {
    if(screen == null)
    {
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      waitFor("the title", () -> GameScreen.midlet != null && GameScreen.state >= 2);
      screen = (GameScreen)Display.getDisplay(GameScreen.midlet).getCurrent();
    }
    return screen;
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess(GameScreen.midlet).getDisplayAccess();
  }

  /** Presses and releases a key, then lets the game run a few ticks. */
  static void press(int... keys)
  {
    for(int key : keys)
    {
      // Taken once: a key that quits drops the MIDlet's display before its release.
      DisplayAccess display = display();
      display.keyPressed(key);
      display.keyReleased(key);
      sleep(150);
    }
  }

  static void hold(int key, int millis)
  {
    display().keyPressed(key);
    sleep(millis);
    display().keyReleased(key);
    sleep(150);
  }

  static void sleep(int millis)
  {
    try { Thread.sleep(millis); } catch(InterruptedException e) { throw new RuntimeException(e); }
  }

  static void waitFor(String what, BooleanSupplier condition)
  {
    waitFor(what, 60, condition);
  }

  static void waitFor(String what, int seconds, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while(!condition.getAsBoolean())
    {
      if(System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what + " in state " + GameScreen.state + "/" + GameScreen.subState);
      sleep(20);
    }
  }

  /** The number of threads running GameScreen.run(). */
  static long gameLoops()
  {
    return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run"))).count();
  }

  /** Reads a private field of the game's own objects. */
  @SuppressWarnings("unchecked")
  static <T> T get(Object owner, String name)
  {
    try
    {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return (T)field.get(owner);
    }
    catch(ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  static MenuScreen menu()
  {
    return get(screen, "mainMenu");
  }

  /** Brings the game to the main menu with the cursor on START. */
  static void mainMenu()
  {
    start();
    if(GameScreen.state == 2)
    {
      press(FIRE);
      press(FIRE);
    }
    if(GameScreen.state == 6 && GameScreen.subState == 5)
      press(FIRE);
    else if(GameScreen.state == 6 || GameScreen.state == 7)
    {
      if(GameScreen.state == 6 && (GameScreen.subState == 1 || GameScreen.subState == 3))
        press(SOFT_RIGHT);
      if(GameScreen.state == 6)
        press(SOFT_LEFT);
      press(DOWN);
      press(FIRE);
    }
    waitFor("the main menu", () -> GameScreen.state == 4 && menu() != null);
    while((Integer)get(menu(), "screen") != 1)
      press(SOFT_LEFT);
    if((Integer)get(menu(), "cursor") != 0)
      press(SOFT_LEFT, DOWN);
  }

  /** Starts a new game from the menu and waits for the level intro. */
  static void newGame()
  {
    mainMenu();
    press(FIRE, FIRE);
    waitFor("the level intro", () -> GameScreen.state == 6 && GameScreen.subState == 1);
  }

  /** Whether the display shows text (the placeholder font's colour) between rows top and bottom. */
  static boolean textShown(int top, int bottom)
  {
    sleep(150);
    BufferedImage shown = (BufferedImage)((J2SEMutableImage)DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    for(int y = top; y < bottom; y++)
      for(int x = 0; x < shown.getWidth(); x++)
        if((shown.getRGB(x, y) & 0xffffff) == 0xf0f0f0)
          return true;
    return false;
  }

  /** The ints of a record store's first record, or null when the store does not exist. */
  static int[] record(String store)
  {
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore(store, false);
      byte[] data = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      int[] values = new int[data.length / 4];
      for(int i = 0; i < values.length; i++)
        values[i] = in.readInt();
      return values;
    }
    catch(RecordStoreNotFoundException e)
    {
      return null;
    }
    catch(Exception e)
    {
      throw new AssertionError(e);
    }
  }
}

/*
 * Stand-in for the Nokia handset API, which no registry serves: only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole display, so getWidth() and getHeight() give the full screen. The
 * emulator delivers the soft keys to it as key codes -6 and -7.
 */
public abstract class FullCanvas extends Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}

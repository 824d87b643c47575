/*
 * Loads up to 28 PNG sprite sheets on demand by index from the resource root and draws them,
 * either whole or one frame at a time, onto GameScreen's shared Graphics or onto a given one. Each
 * sheet is a horizontal strip, and loadImage divides its width evenly by the frame count.
 * drawFrame then clips to one frame width and shifts the strip so the wanted frame lands at the
 * target point. An index must be loaded before it is drawn, and unloading only drops the
 * reference, so a later load reads the file again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache 
{
  private Image[] images;
  /**
   * Frames per sheet; loadImage sets 1 unless its switch gives another count.
   */
  private int[]   frameCounts;//anzahl frames im Bild
  private int[]   frameWidths;
   
  public ImageCache(Graphics g)
  {
    images = new Image[28];
    frameCounts = new int[28];
    frameWidths = new int[28];
  }
  
  public final void loadImage(int i)
  {
    // Indexes from 28 up are reported and ignored, and an index that is already loaded is left as
    // it is.
    if(i>=28)
    {
      System.out.println("Bild nicht vorhanden: Bild "+i);
      return;
    }
    Image img = null;
    String imageName = null;
    if(images[i]==null)
    {
      frameCounts[i]=1;
      switch(i)
      {
        case 0:
          imageName = "logo";
          break;
        case 1:
          imageName = "splash";
          break;
        case 2:
          imageName = "Menu_bg";
          break;
       case 3:
          imageName = "Boden";
          frameCounts[i]=6;
          break;
       case 4:
          imageName = "groundforce";
          break;
       case 5:
          imageName = "base";
          frameCounts[i]=2;
          break;
       case 6:
          imageName = "gun";
          frameCounts[i]=36;//36
          break;
       case 7:
          imageName = "HUD";
          break;
       case 8:
          imageName = "dots";
          frameCounts[i]=2;//2
          break;
       case 9:
          imageName = "hudPos";
          break;
       case 10:
          imageName = "HUD_Oben";
          break;
       case 11:
          imageName = "ring";
          break;
       case 12:
            imageName = "pfeile";
            frameCounts[i]=8;
            break; 
       case 13:
            imageName = "base_klein";
            frameCounts[i]=2;
            break; 
       case 14:
            imageName = "energy";
            break; 
       
       case 15:
            imageName = "sp_weapon";
            break; 
       
       case 16:
            imageName = "zahlen";
            frameCounts[i]=11;
            break; 
       case 17:
            imageName = "emp";
            frameCounts[i]=4;
            break; 
       case 18:
            imageName = "emp_nebel";
            break;     
       case 19:
            imageName = "emp_welle";
            frameCounts[i]=2;
            break;     
       case 20:
            imageName = "flyer";
            break;     
       case 21:
            imageName = "flyer_schatten";
            break;    
       case 22:
            imageName = "upgrade_menu";
            break;   
       case 23:
            imageName = "explosion";
            frameCounts[i]=10;
            break;
       case 24:
             imageName = "menu_dkl";
             frameCounts[i]=2;
             break;  
       case 25:
             imageName = "energy_warning";
             break;          
       case 26:
             imageName = "strich";
             break;
       case 27: imageName ="ingame_icons";
                frameCounts[i]=2;
                break;             
       default:
                return;
      }
      try{
          // Each name maps to "/name.png" at the resource root, so index 6 loads "/gun.png".
          images[i] = Image.createImage("/"+imageName+".png");
         }catch (IOException e)
         {
          System.out.println("Bild konnte nicht geladen werden: "+imageName);
         }
         finally
         {
          // The frame width uses integer division: a 720-pixel strip with 36 frames gives 20, and
          // any leftover pixels are never shown.
          frameWidths[i] = images[i].getWidth()/frameCounts[i];
         }
    }
  }
  /**
   * Both bounds are inclusive.
   */
  public final void loadImages(int first, int last)
  {
    for(int i=first;i<=last;i++)
      loadImage(i);
  }
  public final void unloadImage(int i)
  {
    if(i>=28)
      return;
    images[i] = null;
  }
  public final void unloadImages(int first, int last)
  {
    for(int i=first;i<=last;i++)
      unloadImage(i);
  }
  public final void draw(int i, int x, int y)
  {
    if(i<28&&images[i]!=null)
      GameScreen.paintGraphics.drawImage(images[i], x, y, Graphics.TOP|Graphics.LEFT);
    else
      System.out.println("Zeichenfehler: Bild "+i);
  }
  public final void drawFrame(int i, int frame, int x, int y)
  {
    if(i<28&&images[i]!=null&&frame<frameCounts[i])
    {
      // The clip is one frame wide and runs from y to the bottom of the screen, and the strip is
      // drawn shifted left by whole frames. For example, frame 3 of a 20-pixel sheet at x 100
      // draws the strip at 40, so only its pixels 60 to 79 show. The clip is then reset to the
      // full screen, which replaces any clip the caller had set.
      GameScreen.paintGraphics.setClip(x,y,frameWidths[i],GameScreen.screenHeight-y);//clipping
      GameScreen.paintGraphics.drawImage(images[i],x-(frame*frameWidths[i]), y, Graphics.TOP|Graphics.LEFT);
      GameScreen.paintGraphics.setClip(0,0,GameScreen.screenWidth, GameScreen.screenHeight);//unclip
    }
    else
    {
      if(frame>=frameCounts[i])
        System.out.println("Frame existiert nicht: "+frame);
      System.out.println("Zeichenfehler: Bild "+i);
    }
  }
  /**
   * Same as draw, but onto the given Graphics instead of GameScreen's.
   */
  public final void drawOn(Graphics g, int i, int x, int y)
  {
    if(i<28&&images[i]!=null)
      g.drawImage(images[i], x, y, Graphics.TOP|Graphics.LEFT);
    else
      System.out.println("Zeichenfehler: Bild "+i);
  }
  /**
   * Like drawFrame on the given Graphics, except that the clip runs down to row 224 rather than
   * the screen height; afterwards the clip is still reset to the full screen size.
   */
  public final void drawFrameOn(Graphics g, int i, int frame, int x, int y)
  {
    if(i<28&&images[i]!=null&&frame<frameCounts[i])
    {
      g.setClip(x,y,frameWidths[i],224-y);//clipping
      g.drawImage(images[i],x-(frame*frameWidths[i]), y, Graphics.TOP|Graphics.LEFT);
      g.setClip(0,0,GameScreen.screenWidth, GameScreen.screenHeight);//unclip
    }
    else
    {
      if(frame>=frameCounts[i])
        System.out.println("Frame existiert nicht: "+frame);
      System.out.println("Zeichenfehler: Bild "+i);
    }
  }
  public final Image getImage(int i)
  {
    return images[i];
  }
}

/**
 * Keeps three special abilities, indexed 0 to 2, each with a stock of charges in counts and a
 * running flag in active. onKey moves the selection or calls activate, which spends one charge,
 * plays a sound and sets the flag. update then advances every running ability once per tick and
 * sets busy while any is running, and render draws their effects from GameScreen's scroll position
 * and screen size. Index 0 stuns enemies at once and animates for four ticks, index 1 launches one
 * of five drones per use, and index 2 sweeps a strike across the screen that calls destroyEnemies
 * once on its way.
 */
public final class Abilities
{
                     // Special ability system
  public int     selected;
  public int[]   counts;
  public boolean[] active;
  public boolean   busy;
  /**
   * Ticks of the index 0 animation; update counts it from 0 to 3 and render shows frame timer/2,
   * so each of the two frames stays up for two ticks.
   */
  private int      timer;
  /**
   * Horizontal offset of the strike, -400 while idle; update advances it and render adds it to the
   * scroll position.
   */
  private int      offsetX;
  private int      offsetY;
  /**
   * Screen positions of the five strike shadows, rebuilt by render on every frame.
   */
  private int[]    targetXs;
  private int[]    targetYs;
  private boolean triggered;
  public HomingShot[] drones;                                       // Heatseeking Drone
  /**
   * Drones launched since the last reset; it only grows in activate, so no more than five launches
   * happen until reset clears it, even after earlier drones have finished.
   */
  public int droneCount;

  public Abilities()
  {
    selected = 0;
    active = new boolean[3];
    busy = false;
    timer = 0;
    offsetX = -400;
    offsetY = 0;
    triggered = false;

    counts = new int[3];                                                   //sp_weap
    counts[0] = 0;
    counts[1] = 0;
    counts[2] = 0;
    
    targetXs = new int[5];
    targetYs = new int[5];

    droneCount = 0;                                                       // Heatseeker
    drones = new HomingShot[5];
    for(int i=0;i<5;i++)
      drones[i] = new HomingShot();
  }

  /**
   * Keys 4 and 5 step the selection down or up with wrap-around, so 0 minus one gives 2, and flag
   * the display for refresh; key 1 activates the selection only while it still has charges.
   */
  public final void onKey(int key)
  {
    switch(key)
    {
      case 4:
              selected--;
              if(selected<0)
                selected=2;
              GameScreen.refreshAbilities = true;
              break;
      case 5:
              selected++;
              if(selected>2)
                selected=0;
              GameScreen.refreshAbilities = true;
              break;
      case 1:
              if(counts[selected]>0)
                activate();
              break;
    }
  }

  public final void render()
  {
      if(active[0]==true)
      {
        GameScreen.sprites.drawFrame(19, timer/2, 0,  0);
        GameScreen.sprites.draw     (18           ,   0,  0);
      }
      if(active[1]==true)
      {
        for(int i=0;i<5;i++)
          if(drones[i].active == true)
            drones[i].draw();
      }
      if(active[2]==true)
      {
        // The five shadows form a zigzag with x offsets -50, 0, 50, 0, -50 and y offsets from -20
        // to 220 in steps of 60, all shifted by the sweep offset.
        targetXs[0] = GameScreen.scrollX + offsetX -50;
        targetYs[0] = GameScreen.scrollY + offsetY - 20;
        targetXs[1] = GameScreen.scrollX + offsetX;
        targetYs[1] = GameScreen.scrollY + offsetY + 40;
        targetXs[2] = GameScreen.scrollX + offsetX + 50;
        targetYs[2] = GameScreen.scrollY + offsetY + 100;
        targetXs[3] = GameScreen.scrollX + offsetX;
        targetYs[3] = GameScreen.scrollY + offsetY + 160;
        targetXs[4] = GameScreen.scrollX + offsetX -50;
        targetYs[4] = GameScreen.scrollY + offsetY + 220;
        
        GameScreen.sprites.draw(21, targetXs[0]  ,   targetYs[0]);
        GameScreen.sprites.draw(21, targetXs[1]  ,   targetYs[1]);
        GameScreen.sprites.draw(21, targetXs[2]  ,   targetYs[2]);
        GameScreen.sprites.draw(21, targetXs[3]  ,   targetYs[3]);
        GameScreen.sprites.draw(21, targetXs[4]  ,   targetYs[4]);
        
        for(int i=0;i<5;i++)
        {
          // Each flyer is pushed away from the screen centre by a third of its shadow's horizontal
          // distance and a quarter of the vertical one, then moved 8 pixels up and left; a shadow
          // 60 pixels right of centre puts its flyer 20 - 8 = 12 pixels further right.
          int flyerX = targetXs[i]  +(targetXs[i]-GameScreen.screenWidth/2)/3 - 8;
          int flyerY = targetYs[i]  +(targetYs[i]-GameScreen.screenHeight/2)/4 - 8;
          GameScreen.sprites.draw(20, flyerX, flyerY);
        }
      }
  }

  public final void update()
  {
    // busy is recomputed on every tick and stays false unless some ability is still running.
    busy = false;
    if(active[0]==true)                                                  // EMP
    {
      busy = true;
      timer++;
      if(timer>=4)
      {
        timer = 0;
        active[0] = false;
      }
    }
    if(active[1]==true)                                                  // Heat Seeker
    {
      busy          = true;
      // The flag is cleared and then set again by any drone that is still active, so the ability
      // ends on the first tick after its last drone finishes.
      active[1]     = false;
      for(int i=0;i<5;i++)
      {
        if(drones[i].active == true)
        {
          drones[i].update();
          active[1] = true;
        }
      }
    }
    if(active[2]==true)                                                  // Strike
    {
      busy = true;
      // The strike sweeps 4 pixels per update from -400. It destroys the enemies after 125
      // updates, when it reaches 100, and triggered keeps that from repeating. It ends after 176
      // updates, once past 300.
      offsetX+=4;
      if(offsetX>=100 && triggered == false)
      {
        GameScreen.waveManager.destroyEnemies();
        triggered = true;
      }
      if(offsetX>300)
      {
        active[2] = false;
        offsetX = -400;
      }
    }
  }

  /**
   * Stops all abilities and drones and restores the selection and strike state; the charge counts
   * are kept.
   */
  public final void reset()
  {
    active[0] = false;
    active[1] = false;
    active[2] = false;
    busy = false;
    triggered = false;
    offsetX = -400;
    timer = 0;
    selected = 0;

    droneCount = 0;

    for(int i=0;i<5;i++)
      drones[i].active = false;
  }

  /**
   * Each case checks the stock of the current selection before spending a charge. Index 0 stuns
   * enemies right here. Index 1 also needs droneCount below 5 and launches the next drone at the
   * spinner's angle. Index 2 is refused while a strike is already sweeping, and it clears
   * triggered so the new sweep can destroy enemies once.
   */
  public final void activate()
  {
    switch(selected)
    {
      case 0:
              if(counts[selected]>0)
              {
                GameScreen.audio.playSound(3);
                GameScreen.waveManager.stunEnemies();
                counts[selected]--;
                active[selected] = true;
                busy = true;
                GameScreen.refreshAbilities = true;
              }
              break;
      case 1:
              if(counts[selected]>0&&droneCount<5)
              {
                GameScreen.audio.playSound(4);
                counts[selected]--;

                active[selected] = true;
                busy = true;
                GameScreen.refreshAbilities = true;
                drones[droneCount].launch(GameScreen.spinner.angle);
                droneCount++;
              }
              break;
      case 2:
              if(counts[selected]>0&&active[2]==false)                   // Strike
              {
                GameScreen.audio.playSound(5);
                counts[selected]--;
                triggered = false;
                active[selected] = true;
                busy = true;
                GameScreen.refreshAbilities = true;

              }
              break;
    }
  }
}
